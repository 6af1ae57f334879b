/*
 * Holds either a group of matching board cells or a scored fallback move, along with the orderings
 * used to rank them. The seven-argument constructor records a group's size, team counts, bonus
 * flag and start cell. The two-argument constructor records only a chain index and a diff score,
 * and leaves point null. Natural ordering puts larger groups first, and ChainOrder supplies a diff
 * comparator plus helpers that ChainFinder combines to sort fallbacks by largest diff.
 */
package com.ralrozo.an.board;

import android.graphics.Point;

import java.util.Comparator;

public class Chain implements Comparable {

	/**
	 * Position of the matching chain in ChainFinder.chains; set only by the two-argument
	 * constructor.
	 */
	private int index;
	/**
	 * Score of a simulated move; set only by the two-argument constructor.
	 */
	private int diff;
	private Point point;
	private int size;
	private int oneCount;
	private int twoCount;
	private int zeroCount;
	/**
	 * Copied from isValid; ChainFinder passes whether the group reached a cell valued 1 to 5.
	 */
	boolean valid;

	enum ChainOrder implements Comparator<Chain> {
		DIFF {
			@Override
			public int compare(Chain o1, Chain o2) {
				return compareDiff(o1, o2);
			}

			public int compareDiff(Chain c1, Chain c2) {
				return Integer.valueOf(c1.getDiff()).compareTo(c2.getDiff());
			}
		};

		/**
		 * Negates the wrapped comparator's result, so ascending diff becomes descending diff.
		 */
		public static Comparator<Chain> reversedOrder(
				final Comparator<Chain> comparator) {
			return new Comparator<Chain>() {
				@Override
				public int compare(Chain o1, Chain o2) {
					return compareReversed(o1, o2);
				}

				public int compareReversed(Chain o1, Chain o2) {
					return comparator.compare(o1, o2) * -1;

				}

			};
		}

		/**
		 * Consults each order in sequence and returns the first nonzero result, so later orders
		 * only break ties; with no orders every pair compares equal.
		 */
		public static Comparator<Chain> combineOrders(
				final ChainOrder... orders) {
			return new Comparator<Chain>() {
				@Override
				public int compare(Chain o1, Chain o2) {
					return compareCombined(o1, o2);
				}

				public int compareCombined(Chain o1, Chain o2) {
					for (ChainOrder order : orders) {
						final int result = order.compare(o1, o2);
						if (result != 0) {
							return result;
						}
					}
					return 0;

				}

			};
		}
	};

	/**
	 * The cast is unchecked, so comparing against anything but a Chain throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return compareBySize((Chain) another);
	}

	public Chain(int size, int oneCount, int twoCount, int zeroCount,
			boolean isValid, int rowComponent, int colComponent) {
		point = new Point();
		this.size = size;
		this.oneCount = oneCount;
		this.twoCount = twoCount;
		this.zeroCount = zeroCount;
		valid = isValid;
		point.x = rowComponent;
		point.y = colComponent;
	}

	public Chain(int counter, int best) {
		index = counter;
		diff = best;
	}

	/**
	 * @return the size
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * @return the point
	 */
	public final Point getPoint() {
		return point;
	}

	/**
	 * @return the oneCount
	 */
	private final int getOneCount() {
		return oneCount;
	}

	/**
	 * @return the diff
	 */
	public final int getDiff() {
		return diff;
	}

	/**
	 * @return the index
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * @return the twoCount
	 */
	private final int getTwoCount() {
		return twoCount;
	}

	/**
	 * Returns -1 when this chain is the larger one, so a natural-order sort puts the largest group
	 * first; for example, sizes 5 and 3 give -1 for the 5.
	 */
	public int compareBySize(Chain chain) {
		if (chain.getSize() == this.size)
			return 0;
		return chain.getSize() < this.size ? -1 : 1;
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder("[");
		// A chain built by the two-argument constructor has no point, so "null" is printed after
		// RC.
		output.append("Chain:").append(this.getSize()).append(" P1:")
				.append(this.getOneCount()).append(" P2:")
				.append(this.getTwoCount()).append(" Index:")
				.append(this.getIndex()).append(" Diff:").append(this.getDiff())
				.append(" RC:").append(this.getPoint()).append("]");
		return output.toString();
	}
}
