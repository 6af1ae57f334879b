/*
 * Scans the 9 by 9 Board.cells grid for groups of same-type tiles and picks a cell to tap. Each
 * scan starts a depth-first flood fill from every eligible unvisited cell, growing through the
 * eight neighbours and marking cells visited. Meanwhile, static counters collect the current
 * group's size, bonus flag and team counts. findChains keeps groups of three or more that reach a
 * cell valued 1 to 5. findBestTap keeps groups of two or more, tracks the largest, and in level
 * type 12 hands off to planRound to test each group on a SimulatedBoard. Visited flags persist in
 * the shared board, so reset must run before each scan.
 */
package com.ralrozo.an.board;

import android.graphics.Point;

import com.ralrozo.tappedgeo.Board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChainFinder {
	/**
	 * Shared result object; the finders write into it and return it, while planRound may replace
	 * it with a chain's own Point.
	 */
	private static Point tapPoint = new Point();
	private static int colorOneCount = 0;
	private static int colorTwoCount = 0;
	private static int colorZeroCount = 0;
	/**
	 * Groups found since the last reset, in row-major order of their start cells; planRound
	 * reaches them through fallback indexes.
	 */
	public static final List<Chain> chains;
	/**
	 * Holds one entry for each chain that planRound simulated without choosing it, with the
	 * chain's index and its chooseBestMove score.
	 */
	private final static List<Chain> fallbacks;

	private static int chainSize = 0;

	/**
	 * In findChains, bestX and bestY hold the last bonus cell met by expandChain; in findBestTap,
	 * they hold the start cell of the largest group, whose size is bestSize.
	 */
	private static int bestX, bestY, bestSize;
	private static boolean hasBonus;

	static {
		chains = new ArrayList<Chain>();
		fallbacks = new ArrayList<Chain>();
	}

	/**
	 * Clears the found chains and fallbacks and resets the visited flag of
	 * every cell on the board.
	 */
	public static void reset() {
		chains.clear();
		fallbacks.clear();
		bestSize = 0;
		chainSize = 0;
		// Without clearing visited, the next scan would skip every cell the previous one reached.
		for (int ir = 0; ir < 9; ir++) {
			for (int ic = 0; ic < 9; ic++) {
				Board.cells[ir][ic].visited = false;
			}
		}
	}

	/**
	 * find chains of at least three cells that contain a bonus cell
	 * 
	 * @return the bonus cell of the last such chain found, or (-1, -1) if
	 *         there is none
	 */
	public static Point findChains() {
		for (int firstRow = 0; firstRow < 9; firstRow++) {
			for (int firstCol = 0; firstCol < 9; firstCol++) {
				// A cell can seed a group only if its type is nonnegative, it is enabled and
				// unvisited, its stackCount is below 2 and its height is below 3; expansion
				// applies the same limits to neighbours and adds a type match.
				if (Board.cells[firstRow][firstCol].tileType >= 0
						&& Board.cells[firstRow][firstCol].enabled
						&& !Board.cells[firstRow][firstCol].visited
						&& Board.cells[firstRow][firstCol].stackCount < 2
						&& Board.cells[firstRow][firstCol].height < 3) {
					chainSize = 0;
					colorOneCount = 0;
					colorTwoCount = 0;
					colorZeroCount = 0;
					hasBonus = false;
					// The seed is not marked before expanding, but the middle-row pass of the fill
					// includes the seed itself, so it is counted exactly once and an isolated cell
					// yields size 1.
					expandChain(firstRow,firstCol);

					if (chainSize >= 3) {
						Chain c = new Chain(chainSize, colorOneCount,
								colorTwoCount, colorZeroCount, hasBonus,
								firstRow, firstCol);
						// valid is the bonus flag, so only groups containing a cell valued 1 to 5
						// are kept; hasBonus is reset per group, so bestX and bestY here belong to
						// this group.
						if (c.valid) {
							chains.add(c);
							tapPoint.x = bestX;
							tapPoint.y = bestY;

						}
					}
				}
			}
		}

		// tapPoint ends at the bonus cell of the last qualifying group in scan order.
		if (chains.size() > 0) {
			return tapPoint;
		}
		tapPoint.x = -1;
		tapPoint.y = -1;
		return tapPoint;
	}

	/**
	 * Find the best thing to tap -- look for the largest chain on the board.
	 * In game mode 12 the move is planned on simulated boards instead.
	 * 
	 * @return the point to tap
	 */
	public static Point findBestTap() {
		for (int firstRow = 0; firstRow < 9; firstRow++) {
			for (int firstCol = 0; firstCol < 9; firstCol++) {
				if (Board.cells[firstRow][firstCol].tileType >= 0
						&& Board.cells[firstRow][firstCol].enabled
						&& !Board.cells[firstRow][firstCol].visited
						&& Board.cells[firstRow][firstCol].stackCount < 2
						&& Board.cells[firstRow][firstCol].height < 3) {
					chainSize = 0;
					colorOneCount = 0;
					colorTwoCount = 0;
					colorZeroCount = 0;
					hasBonus = false;
					// The counting fill tallies teams and bonus only when Board.levelType is 12,
					// and it never moves bestX or bestY.
					expandChainCounting(firstRow,firstCol);

					if (chainSize >= 2) {
						Chain c = new Chain(chainSize, colorOneCount,
								colorTwoCount, colorZeroCount, hasBonus,
								firstRow, firstCol);
						chains.add(c);
					}
					// The strict comparison keeps the first largest group in row-major order when
					// sizes tie; for example, sizes 4, 6, 6 keep the start cell of the first 6.
					if (bestSize < chainSize) {
						bestX = firstRow;
						bestY = firstCol;
						bestSize = chainSize;
					}

				}
			}
		}
		if (Board.levelType == 12) {
			planRound();
		} else {
			tapPoint.x = bestX;
			tapPoint.y = bestY;
			for (int fc = 1; fc <= 18 && fc < bestSize; fc++) {
			}

		}

		return tapPoint;
	}

	@SuppressWarnings("unused")
	private final static void planRound() {

		// One simulated board per chain, indexed like chains.
		SimulatedBoard bt[] = new SimulatedBoard[chains.size()];
		// Static settings shared by every SimulatedBoard, each set one above the corresponding
		// game value.
		SimulatedBoard.seed = CatchTheFlagMode.randomDelay + 1;
		SimulatedBoard.threat = Board.completion + 1;

		for (int firstRow = 0; firstRow < 9; firstRow++) {
			for (int firstCol = 0; firstCol < 9; firstCol++) {
				if (Board.cells[firstRow][firstCol].enabled) {
					int pp = Board.cells[firstRow][firstCol].team;
				}
			}
		}

		boolean found = false;
		// Chains are tried in the order they were found; the first chain that meets a rule ends
		// the loop, and each chain that meets none adds a fallback.
		for (int i = 0; i < chains.size(); i++) {
			bt[i] = new SimulatedBoard();
			bt[i].initGrid();
			Chain ch = chains.get(i);
			tapPoint = ch.getPoint();
			found = bt[i].tryMove(tapPoint.x, tapPoint.y, ch.valid);
			// At difficulty level 0, a successful tryMove is ignored and the bonus and size rules
			// below are skipped, so every chain becomes a fallback.
			if (CatchTheFlagMode.difficultyLevel == 0)
				found = false;
			if (found)
				break;
			if (CatchTheFlagMode.difficultyLevel != 0
					&& ch.valid && ch.getSize() >= 3) {
				found = true;
				tapPoint = ch.getPoint();
				break;
			}
			// At nonzero difficulty, a group of ten or more taps the cell returned by the
			// simulated board's pickStartPoint rather than the group's start cell.
			if (CatchTheFlagMode.difficultyLevel != 0
					&& ch.getSize() >= 10) {
				found = true;
				tapPoint = bt[i].pickStartPoint();
				break;
			}
			// Remember the simulated result of this chain as a fallback

			int c1 = bt[i].chooseBestMove();
			Chain ce = new Chain(i, c1);
			fallbacks.add(ce);
		}

		// turnCount stays -1 when a rule picked the move; the fallback path below sets it to 0.
		CatchTheFlagMode.turnCount = -1;

		// If no rule fired, the loop visited every chain and added a fallback each time, so an
		// empty fallback list means chains is empty.
		if (!found && fallbacks.isEmpty()) {
			// No chain to simulate: tap the start cell of the largest group
			tapPoint = new Point(bestX, bestY);
		} else if (!found) {
			int rvv = Board.nextRandom(1000) % 100;
			// Take the fallback with the largest diff
			Collections.sort(
					fallbacks,
					Chain.ChainOrder.reversedOrder(Chain.ChainOrder
							.combineOrders(Chain.ChainOrder.DIFF)));

			CatchTheFlagMode.turnCount = 0;
			CatchTheFlagMode.turnEnded = false;
			// Example: fallback diffs 3, 7, 5 for chains 0, 1, 2 sort to 7, 5, 3, so chain 1's
			// start cell is tapped; Collections.sort is stable, so equal diffs keep the lower
			// chain index first.
			tapPoint = chains.get(fallbacks.get(0).getIndex())
					.getPoint();
		}

	}

	/**
	 * Depth-first fill over the rows above, at and below the cell, testing three columns in each;
	 * each matching neighbour is marked visited before recursing, which stops cycles. Any matching
	 * cell valued 1 to 5 sets hasBonus and moves bestX and bestY to it, so the last such cell
	 * reached wins.
	 */
	private final static void expandChain(int firstRow, int firstCol) {

		if (firstRow - 1 >= 0 && firstRow - 1 < 9) {

			for (int ir = firstCol - 1; ir <= firstCol + 1; ir++) {

				if (ir >= 0 && ir < 9) {

					if (Board.cells[firstRow - 1][ir].tileType == Board.cells[firstRow][firstCol].tileType
							&& Board.cells[firstRow - 1][ir].enabled
							&& !Board.cells[firstRow - 1][ir].visited
							&& Board.cells[firstRow - 1][ir].stackCount < 2
							&& Board.cells[firstRow - 1][ir].height < 3) {
						if (Board.cells[firstRow - 1][ir].enabled
								&& Board.cells[firstRow - 1][ir].value >= 1
								&& Board.cells[firstRow - 1][ir].value <= 5) {
							hasBonus = true;
							bestX = firstRow - 1;
							bestY = ir;
						}

						Board.cells[firstRow - 1][ir].visited = true;
						chainSize++;
						expandChain(firstRow - 1, ir);

					}

				}
			}
		}

		// The middle row covers the left neighbour, the cell itself and the right neighbour.
		if (firstRow >= 0 && firstRow < 9) {
			for (int ic = firstCol - 1; ic <= firstCol + 1; ic++) {
				if (ic >= 0 && ic < 9) {
					if (Board.cells[firstRow][ic].tileType == Board.cells[firstRow][firstCol].tileType
							&& Board.cells[firstRow][ic].enabled
							&& !Board.cells[firstRow][ic].visited
							&& Board.cells[firstRow][ic].stackCount < 2
							&& Board.cells[firstRow][ic].height < 3) {
						if (Board.cells[firstRow][ic].enabled
								&& Board.cells[firstRow][ic].value >= 1
								&& Board.cells[firstRow][ic].value <= 5) {
							hasBonus = true;
							bestX = firstRow;
							bestY = ic;
						}
						Board.cells[firstRow][ic].visited = true;

						chainSize++;

						expandChain(firstRow, ic);

					}

				}
			}
		}

		if (firstRow + 1 >= 0 && firstRow + 1 < 9) {
			for (int ir = firstCol - 1; ir <= firstCol + 1; ir++) {
				if (ir >= 0 && ir < 9) {
					if (Board.cells[firstRow + 1][ir].tileType == Board.cells[firstRow][firstCol].tileType
							&& Board.cells[firstRow + 1][ir].enabled
							&& !Board.cells[firstRow + 1][ir].visited
							&& Board.cells[firstRow + 1][ir].stackCount < 2
							&& Board.cells[firstRow + 1][ir].height < 3) {
						if (Board.cells[firstRow + 1][ir].enabled
								&& Board.cells[firstRow + 1][ir].value >= 1
								&& Board.cells[firstRow + 1][ir].value <= 5) {
							hasBonus = true;
							bestX = firstRow + 1;
							bestY = ir;
						}
						Board.cells[firstRow + 1][ir].visited = true;
						chainSize++;

						expandChain(firstRow + 1, ir);

					}

				}
			}
		}

	}

	/**
	 * Same fill and neighbour rules as expandChain; in level type 12 it also sets hasBonus for
	 * cells valued 1 to 5 and counts cells of team 0, 1 and 2, ignoring any other team value.
	 */
	private final static void expandChainCounting(int firstRow, int firstCol) {

		if (firstRow - 1 >= 0 && firstRow - 1 < 9) {

			for (int ir = firstCol - 1; ir <= firstCol + 1; ir++) {

				if (ir >= 0 && ir < 9) {

					if (Board.cells[firstRow - 1][ir].tileType == Board.cells[firstRow][firstCol].tileType
							&& Board.cells[firstRow - 1][ir].enabled
							&& !Board.cells[firstRow - 1][ir].visited
							&& Board.cells[firstRow - 1][ir].stackCount < 2
							&& Board.cells[firstRow - 1][ir].height < 3) {

						// Outside level type 12 only the size is gathered, and the team counts
						// stay 0.
						if (Board.levelType == 12) {
							if (Board.cells[firstRow - 1][ir].enabled
									&& Board.cells[firstRow - 1][ir].value >= 1
									&& Board.cells[firstRow - 1][ir].value <= 5) {
								hasBonus = true;
							}
							if (Board.cells[firstRow - 1][ir].team == 2)
								colorTwoCount++;
							if (Board.cells[firstRow - 1][ir].team == 1)
								colorOneCount++;
							if (Board.cells[firstRow - 1][ir].team == 0)
								colorZeroCount++;
						}
						Board.cells[firstRow - 1][ir].visited = true;
						chainSize++;
						expandChainCounting(firstRow - 1, ir);

					}

				}
			}
		}

		if (firstRow >= 0 && firstRow < 9) {
			for (int ic = firstCol - 1; ic <= firstCol + 1; ic++) {
				if (ic >= 0 && ic < 9) {
					if (Board.cells[firstRow][ic].tileType == Board.cells[firstRow][firstCol].tileType
							&& Board.cells[firstRow][ic].enabled
							&& !Board.cells[firstRow][ic].visited
							&& Board.cells[firstRow][ic].stackCount < 2
							&& Board.cells[firstRow][ic].height < 3) {

						if (Board.levelType == 12) {
							if (Board.cells[firstRow][ic].enabled
									&& Board.cells[firstRow][ic].value >= 1
									&& Board.cells[firstRow][ic].value <= 5) {
								hasBonus = true;
							}
							if (Board.cells[firstRow][ic].team == 2)
								colorTwoCount++;
							if (Board.cells[firstRow][ic].team == 1)
								colorOneCount++;
							if (Board.cells[firstRow][ic].team == 0)
								colorZeroCount++;
						}
						Board.cells[firstRow][ic].visited = true;

						chainSize++;

						expandChainCounting(firstRow, ic);

					}

				}
			}
		}

		if (firstRow + 1 >= 0 && firstRow + 1 < 9) {
			for (int ir = firstCol - 1; ir <= firstCol + 1; ir++) {
				if (ir >= 0 && ir < 9) {
					if (Board.cells[firstRow + 1][ir].tileType == Board.cells[firstRow][firstCol].tileType
							&& Board.cells[firstRow + 1][ir].enabled
							&& !Board.cells[firstRow + 1][ir].visited
							&& Board.cells[firstRow + 1][ir].stackCount < 2
							&& Board.cells[firstRow + 1][ir].height < 3) {

						if (Board.levelType == 12) {
							if (Board.cells[firstRow + 1][ir].enabled
									&& Board.cells[firstRow + 1][ir].value >= 1
									&& Board.cells[firstRow + 1][ir].value <= 5) {
								hasBonus = true;
							}
							if (Board.cells[firstRow + 1][ir].team == 2)
								colorTwoCount++;
							if (Board.cells[firstRow + 1][ir].team == 1)
								colorOneCount++;
							if (Board.cells[firstRow + 1][ir].team == 0)
								colorZeroCount++;
						}
						Board.cells[firstRow + 1][ir].visited = true;
						chainSize++;

						expandChainCounting(firstRow + 1, ir);

					}

				}
			}
		}

	}

}
