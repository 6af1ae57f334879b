/*
 * Looks ahead in Catch The Flag for player 2 on a private copy of Board.cells. tryMove copies the
 * live board and claims player 2's group into player2Cells. Unless that already wins, it clears
 * and refills the group with a seeded draw. chooseBestMove then tries each region as a player 1
 * reply, scoreCurrentPlan rates each reply by player 2's best answer after a second seeded refill,
 * and the lowest rating is returned. initGrid must run first, as the constructor creates no Cell
 * objects.
 */
package com.ralrozo.an.board;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simulates moves on a 9x9 copy of com.ralrozo.tappedgeo.Board.cells; backupGrid is scratch
 * space for collapsing, savedGrid keeps tile types across candidate moves.
 */
class SimulatedBoard {
	/**
	 * Read by tileVariety: the higher it is, the lower the LevelTable row used for refills.
	 */
	public static int threat = 0;
	/**
	 * Static, so every instance shares both lists of claimed cells, held as (row, column) in x and
	 * y.
	 */
	private static final List<Point> player1Cells = new ArrayList<Point>();
	private static final List<Point> player2Cells = new ArrayList<Point>();
	/**
	 * Player 2's refills reseed with this and player 1's with seed + 1, so repeated searches draw
	 * the same tiles.
	 */
	public static int seed = 100;
	private final Cell[][] grid;
	private final Cell[][] backupGrid;
	private final Cell[][] savedGrid;

	/**
	 * Active cells by owner, indexed by owner 0 to 2.
	 */
	private final int[] counts;
	/**
	 * Side that floodFill and markCell claim for and refillBoard clears for; while it is 0,
	 * markCell changes nothing.
	 */
	private int currentPlayer;
	/**
	 * Tallies of the region collectRegion is walking; findRegions zeroes them per region and
	 * passes them to its Chain.
	 */
	private int playerOneCount;
	private int playerTwoCount;
	private int emptyCount;
	private int regionSize;
	/**
	 * Cells claimed by fills since pickStartPoint last zeroed it.
	 */
	private int placedCount;
	private boolean hasSpecialTile;

	public SimulatedBoard() {
		grid = new Cell[9][9];
		backupGrid = new Cell[9][9];
		savedGrid = new Cell[9][9];
		counts = new int[3];
		currentPlayer = 0;
		playerOneCount = 0;
		playerTwoCount = 0;
		emptyCount = 0;
		regionSize = 0;
		placedCount = 0;
	}

	/**
	 * Copies the live board, owners included, and claims the group at (row, col) for player 2. A
	 * claim reaching flagsToWin returns true at once, without the refill; otherwise the claim is
	 * cleared and refilled from seed. player2Cells keeps the claim for chooseBestMove.
	 */
	public boolean tryMove(int row, int col, boolean flood) {
		currentPlayer = 2;
		CatchTheFlagMode.showHandHint = true;
		player2Cells.clear();

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j].tileType = com.ralrozo.tappedgeo.Board.cells[i][j].tileType;
				grid[i][j].active = com.ralrozo.tappedgeo.Board.cells[i][j].enabled;
				grid[i][j].owner = com.ralrozo.tappedgeo.Board.cells[i][j].team;
				grid[i][j].value = com.ralrozo.tappedgeo.Board.cells[i][j].value;
				grid[i][j].visited = false;
			}
		}
		// floodFill claims the start cell too when it is active, since its own-row pass includes
		// offset 0.
		floodFill(row, col, true);
		countCells();
		if (counts[2] >= CatchTheFlagMode.flagsToWin) {
			return true;
		}
		this.refillBoard(SimulatedBoard.seed);
		return false;
	}

	/**
	 * Inactive cells and owners outside 0 to 2 are counted nowhere.
	 */
	private void countCells() {
		counts[0] = 0;
		counts[1] = 0;
		counts[2] = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (grid[i][j].owner == 1 && grid[i][j].active) {
					counts[1]++;
				} else if (grid[i][j].owner == 2 && grid[i][j].active) {
					counts[2]++;
				} else if (grid[i][j].owner == 0 && grid[i][j].active) {
					counts[0]++;
				}
			}
		}
	}

	/**
	 * Allocates all three grids' cells and copies tile, value and active flag; owners stay 0 until
	 * tryMove copies them.
	 */
	public void initGrid() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j] = new Cell();
				backupGrid[i][j] = new Cell();
				savedGrid[i][j] = new Cell();
				grid[i][j].tileType = com.ralrozo.tappedgeo.Board.cells[i][j].tileType;
				grid[i][j].value = com.ralrozo.tappedgeo.Board.cells[i][j].value;
				grid[i][j].active = com.ralrozo.tappedgeo.Board.cells[i][j].enabled;
			}
		}
	}

	/**
	 * Resets owners and active flags from the live board and lays player 2's claim on top, so each
	 * player 1 reply starts from the board after player 2's move; tile types are restored
	 * separately.
	 */
	private void applyPlayerTwoPlan() {
		int i;
		for (i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j].active = com.ralrozo.tappedgeo.Board.cells[i][j].enabled;
				grid[i][j].owner = com.ralrozo.tappedgeo.Board.cells[i][j].team;
				grid[i][j].visited = false;
			}
		}
		for (i = 0; i < player2Cells.size(); i++) {
			Point tempPoint = player2Cells.get(i);
			grid[tempPoint.x][tempPoint.y].owner = 2;
		}
		player1Cells.clear();
	}

	/**
	 * As applyPlayerTwoPlan, but player1Cells is kept and laid on last, so a cell in both lists
	 * ends with owner 1.
	 */
	private void applyPlans() {
		int i;
		for (i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j].active = com.ralrozo.tappedgeo.Board.cells[i][j].enabled;
				grid[i][j].owner = com.ralrozo.tappedgeo.Board.cells[i][j].team;
				grid[i][j].visited = false;
			}
		}
		for (i = 0; i < player2Cells.size(); i++) {
			Point tempPoint = player2Cells.get(i);
			grid[tempPoint.x][tempPoint.y].owner = 2;
		}
		for (i = 0; i < player1Cells.size(); i++) {
			Point tempPoint = player1Cells.get(i);
			grid[tempPoint.x][tempPoint.y].owner = 1;
		}
	}

	// claims every connected cell of the same tile type for the current player
	private void floodFill(int row, int col, boolean gameBoard) {
		// Eight-way recursive fill: the row above, the row below and the own row, each at col - 1
		// to col + 1, joined when the tile type matches and the cell is active and not visited.
		// visited keeps each cell claimed once, so recursion stays under 81 deep. Owners change
		// either way; only with gameBoard true is the cell added to the current player's list.
		for (int i = -1; i <= 1; i++) {
			int above = row - 1;
			int neighbourCol = i + col;
			if (neighbourCol >= 0 && neighbourCol < 9 && above >= 0 && above < 9) {
				if (grid[above][neighbourCol].tileType == grid[row][col].tileType
						&& grid[above][neighbourCol].active && !grid[above][neighbourCol].visited) {

					markCell(above, neighbourCol);
					grid[above][neighbourCol].visited = true;
					if (currentPlayer == 1 && gameBoard) {
						Point tempPoint = new Point(above, neighbourCol);
						player1Cells.add(tempPoint);
					}
					if (currentPlayer == 2 && gameBoard) {
						Point tempPoint = new Point(above, neighbourCol);
						player2Cells.add(tempPoint);
					}

					placedCount++;
					floodFill(above, neighbourCol, gameBoard);
				}
			}
		}

		for (int j = -1; j <= 1; j++) {
			int below = row + 1;
			int neighbourCol = j + col;
			if (neighbourCol >= 0 && neighbourCol < 9 && below >= 0 && below < 9) {
				if (grid[below][neighbourCol].tileType == grid[row][col].tileType
						&& grid[below][neighbourCol].active && !grid[below][neighbourCol].visited) {

					markCell(below, neighbourCol);
					grid[below][neighbourCol].visited = true;
					if (currentPlayer == 1 && gameBoard) {
						Point tempPoint = new Point(below, neighbourCol);
						player1Cells.add(tempPoint);
					}
					if (currentPlayer == 2 && gameBoard) {
						Point tempPoint = new Point(below, neighbourCol);
						player2Cells.add(tempPoint);
					}

					placedCount++;
					floodFill(below, neighbourCol, gameBoard);
				}
			}
		}

		for (int k = -1; k <= 1; k++) {
			int neighbourCol = k + col;
			if (neighbourCol >= 0 && neighbourCol < 9 && row >= 0 && row < 9) {
				if (grid[row][neighbourCol].tileType == grid[row][col].tileType
						&& grid[row][neighbourCol].active && !grid[row][neighbourCol].visited) {

					markCell(row, neighbourCol);
					grid[row][neighbourCol].visited = true;
					if (currentPlayer == 1 && gameBoard) {
						Point tempPoint = new Point(row, neighbourCol);
						player1Cells.add(tempPoint);
					}
					if (currentPlayer == 2 && gameBoard) {
						Point tempPoint = new Point(row, neighbourCol);
						player2Cells.add(tempPoint);
					}

					placedCount++;
					floodFill(row, neighbourCol, gameBoard);
				}
			}
		}
	}

	private void markCell(int row, int col) {
		if (currentPlayer == 1) {
			grid[row][col].owner = 1;
		}
		if (currentPlayer == 2) {
			grid[row][col].owner = 2;
		}
	}

	/**
	 * Reseeds the shared Board.random, so the same seed and board give the same refill. A claimed
	 * cell is cleared only if Board.canClear allows it on the live board. The shift and fill work
	 * in backupGrid, and only tile types and values come back; owners and active flags stay.
	 */
	private void refillBoard(int seed) {
		com.ralrozo.tappedgeo.Board.random.setSeed(seed);
		int i;
		if (currentPlayer == 2) {
			for (i = 0; i < player2Cells.size(); i++) {
				Point tempPoint = player2Cells.get(i);
				if (com.ralrozo.tappedgeo.Board.canClear(tempPoint.x,
						tempPoint.y)) {
					grid[tempPoint.x][tempPoint.y].tileType = -1;
					grid[tempPoint.x][tempPoint.y].value = -1;
				}
			}
		}
		if (currentPlayer == 1) {
			for (i = 0; i < player1Cells.size(); i++) {
				Point tempPoint = player1Cells.get(i);
				if (com.ralrozo.tappedgeo.Board.canClear(tempPoint.x,
						tempPoint.y)) {
					grid[tempPoint.x][tempPoint.y].tileType = -1;
					grid[tempPoint.x][tempPoint.y].value = -1;
				}
			}
		}
		for (i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				backupGrid[i][j].tileType = grid[i][j].tileType;
				backupGrid[i][j].value = grid[i][j].value;
				backupGrid[i][j].active = grid[i][j].active;
			}
		}
		collapseAndRefill();
		for (i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j].tileType = backupGrid[i][j].tileType;
				grid[i][j].value = backupGrid[i][j].value;
			}
		}
	}

	private void collapseAndRefill() {
		// let the remaining tiles of each column fall into the emptied cells
		for (int j = 0; j < 9; j++) {
			int i = 8;
			do {
				if (i < 0)
					break;
				// An empty active cell swaps with the nearest filled active cell above, skipping
				// inactive cells. With rows 5 and 6 filled, 7 and 8 emptied and nothing filled
				// higher, row 8 takes row 6's tile and row 7 takes row 5's.
				if (backupGrid[i][j].tileType < 0 && backupGrid[i][j].active) {
					for (int above = i; above >= 0; above--) {
						if (backupGrid[above][j].tileType >= 0
								&& backupGrid[above][j].active) {
							int tileType = backupGrid[i][j].tileType;
							int value = backupGrid[i][j].value;
							backupGrid[i][j].tileType = backupGrid[above][j].tileType;
							backupGrid[i][j].value = backupGrid[above][j].value;
							backupGrid[above][j].tileType = tileType;
							backupGrid[above][j].value = value;
							break;
						}
					}

				}
				i--;
			} while (true);
		}

		// fill the cells still empty with random tiles, never repeating the tile picked just before in the column
		int var = tileVariety();
		for (int k = 0; k < 9; k++) {
			int prevRand = -1;
			for (int i = 8; i >= 0; i--)
				if (backupGrid[i][k].tileType < 0 && backupGrid[i][k].active) {
					int j = prevRand;
					// Cumulative draw: with weights 40, 30 and 30 in slots 0 to 2 and randVal 55,
					// the sums run 40 then 70, so slot 1 is taken; j starts at prevRand so at
					// least one draw is made.
					while (j == prevRand) {
						int randVal = com.ralrozo.tappedgeo.Board
								.nextRandom() % 100;
						int sumProbability = 0;
						for (j = 0; j < 8; j++) {
							sumProbability += LevelTable.getCount(var, j);
							if (sumProbability > randVal) {
								break;
							}
						}

					}
					// Only the tile type is set; the cell's value stays as it was.
					backupGrid[i][k].tileType = com.ralrozo.tappedgeo.Board.activeColors[j];
					prevRand = j;
				}
		}

	}

	/**
	 * Steps down from Board.baseIndex as threat passes each threshold, by 10 at most, then clamps
	 * to 8 to 39. threat is an int, so >= 30.000002F acts as >= 31 and >= 60.000004F as >= 61.
	 * baseIndex 30 with threat 45 loses 1, 1, 2 and 2: 24.
	 */
	private int tileVariety() {
		int tileVariety = com.ralrozo.tappedgeo.Board.baseIndex;
		float threitAverage = threat;
		if (threitAverage > 10.0F) {
			tileVariety--;
		}
		if (threitAverage > 20.0F) {
			tileVariety--;
		}
		if (threitAverage >= 30.000002F) {
			tileVariety -= 2;
		}
		if (threitAverage >= 40F) {
			tileVariety -= 2;
		}
		if (threitAverage >= 50F) {
			tileVariety -= 2;
		}
		if (threitAverage >= 60.000004F) {
			tileVariety--;
		}
		if (threitAverage >= 80F) {
			tileVariety--;
		}
		if (tileVariety <= 8) {
			tileVariety = 8;
		}
		if (tileVariety >= 39) {
			tileVariety = 39;
		}
		return tileVariety;
	}

	/**
	 * Resets regionVisited, floodFill's visited flags and regionSize.
	 */
	private void clearVisited() {
		regionSize = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j].regionVisited = false;
				grid[i][j].visited = false;
			}
		}
	}

	/**
	 * Returns the first cell of player2Cells whose player 1 fill claims three or more cells, start
	 * included; failing that, the last cell tried, or (0, 0) for an empty list. Each try leaves
	 * its owners in grid and its cells in player1Cells.
	 */
	public Point pickStartPoint() {
		currentPlayer = 1;
		Point tempPoint = new Point();
		for (int i = 0; i < player2Cells.size(); i++) {
			clearVisited();
			tempPoint = player2Cells.get(i);
			placedCount = 0;
			floodFill(tempPoint.x, tempPoint.y, true);
			if (placedCount >= 3) {
				return tempPoint;
			}
		}

		return tempPoint;
	}

	public int chooseBestMove() {
		clearVisited();
		List<Chain> playerRegions = new ArrayList<Chain>();
		playerRegions = findRegions();
		List<Integer> scores = new ArrayList<Integer>();
		// savedGrid keeps the board after player 2's refill, since scoring each reply refills
		// grid.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				savedGrid[i][j].tileType = grid[i][j].tileType;
			}
		}

		for (int i = 0; i < playerRegions.size(); i++) {
			applyPlayerTwoPlan();
			restoreSavedGrid();
			currentPlayer = 1;
			Point tempPoint = playerRegions.get(i).getPoint();
			floodFill(tempPoint.x, tempPoint.y, true);
			countCells();
			// A player 1 win scores -100, below any difference, and ends the search.
			if (counts[1] >= CatchTheFlagMode.flagsToWin) {
				scores.add(-100);
				break;
			}
			scores.add(scoreCurrentPlan());
		}
		// Lowest score is returned, player 1's best reply. Differences never exceed 81, so a win
		// sorts first: [5, -3, -100] returns -100.
		if (scores.isEmpty()) {
			// No region to reply with: the lead from the last countCells.
			return counts[2] - counts[1];
		}
		Collections.sort(scores);
		return scores.get(0);
	}

	private void restoreSavedGrid() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j].tileType = savedGrid[i][j].tileType;
			}
		}
	}

	/**
	 * Refills player 1's claim from seed + 1, reseeded per call so every reply meets the same
	 * draws. Each region of that board is then tried as player 2's answer with gameBoard false,
	 * leaving both plans unchanged, and the highest counts[2] - counts[1] is returned; without a
	 * region, the current lead.
	 */
	private int scoreCurrentPlan() {
		refillBoard(SimulatedBoard.seed + 1);
		regionSize = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j].regionVisited = false;
			}
		}

		List<Chain> playerRegions = new ArrayList<Chain>();
		playerRegions = findRegions();
		List<Integer> scores = new ArrayList<Integer>();
		for (int i = 0; i < playerRegions.size(); i++) {
			applyPlans();
			currentPlayer = 2;
			CatchTheFlagMode.showHandHint = true;
			Point tempPoint = playerRegions.get(i).getPoint();
			floodFill(tempPoint.x, tempPoint.y, false);
			countCells();
			if (counts[2] >= CatchTheFlagMode.flagsToWin) {
				System.out.println("===Log Future System Can Win");
			}
			scores.add(counts[2] - counts[1]);
		}
		if (scores.isEmpty()) {
			return counts[2] - counts[1];
		}
		Collections.sort(scores);
		Collections.reverse(scores);
		return scores.get(0);
	}

	/**
	 * Row-major scan; regionVisited is not reset here, so each cell joins one region per scan and
	 * callers clear it first. regionSize includes the start cell, which the walk reaches like any
	 * neighbour, so the size 2 test drops lone cells.
	 */
	private List<Chain> findRegions() {
		List<Chain> regions = new ArrayList<Chain>();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (grid[i][j].tileType >= 0 && grid[i][j].active
						&& !grid[i][j].regionVisited) {
					regionSize = 0;
					playerOneCount = 0;
					playerTwoCount = 0;
					emptyCount = 0;
					hasSpecialTile = false;
					collectRegion(i, j);
					if (regionSize >= 2) {
						regions.add(new Chain(regionSize, playerOneCount,
								playerTwoCount, emptyCount, hasSpecialTile, i,
								j));
					}
				}
			}
		}
		return regions;
	}

	/**
	 * The same eight-way walk as floodFill, marking regionVisited and changing no owner; a cell
	 * with value 1 to 5 sets hasSpecialTile, and owners are tallied only when Board.levelType is
	 * 12.
	 */
	private void collectRegion(int row, int col) {
		int above = row - 1;

		if (above >= 0 && above < 9) {
			for (int i = -1; i <= 1; i++) {
				int neighbourCol = i + col;
				if (neighbourCol < 0 || neighbourCol >= 9 || grid[above][neighbourCol].tileType != grid[row][col].tileType
						|| !grid[above][neighbourCol].active || grid[above][neighbourCol].regionVisited) {
					continue;
				}
				if (grid[above][neighbourCol].active && grid[above][neighbourCol].value >= 1
						&& grid[above][neighbourCol].value <= 5) {
					hasSpecialTile = true;
				}
				if (com.ralrozo.tappedgeo.Board.levelType == 12) {
					if (grid[above][neighbourCol].owner == 2) {
						playerTwoCount++;
					}
					if (grid[above][neighbourCol].owner == 1) {
						playerOneCount++;
					}
					if (grid[above][neighbourCol].owner == 0) {
						emptyCount++;
					}
				}
				grid[above][neighbourCol].regionVisited = true;
				regionSize++;
				collectRegion(above, neighbourCol);
			}

		}

		for (int j = -1; j <= 1; j++) {
			int neighbourCol = j + col;
			if (neighbourCol < 0 || neighbourCol >= 9 || row < 0 || row >= 9
					|| grid[row][neighbourCol].tileType != grid[row][col].tileType
					|| !grid[row][neighbourCol].active || grid[row][neighbourCol].regionVisited) {
				continue;
			}
			if (grid[row][neighbourCol].active && grid[row][neighbourCol].value >= 1
					&& grid[row][neighbourCol].value <= 5) {
				hasSpecialTile = true;
			}
			if (com.ralrozo.tappedgeo.Board.levelType == 12) {
				if (grid[row][neighbourCol].owner == 2) {
					playerTwoCount++;
				}
				if (grid[row][neighbourCol].owner == 1) {
					playerOneCount++;
				}
				if (grid[row][neighbourCol].owner == 0) {
					emptyCount++;
				}
			}
			grid[row][neighbourCol].regionVisited = true;
			regionSize++;
			collectRegion(row, neighbourCol);
		}

		int below = row + 1;
		if (below >= 0 && below < 9) {
			for (int j = -1; j <= 1; j++) {
				int neighbourCol = j + col;
				if (neighbourCol >= 0 && neighbourCol < 9 && grid[below][neighbourCol].tileType == grid[row][col].tileType
						&& grid[below][neighbourCol].active
						&& !grid[below][neighbourCol].regionVisited) {
					if (grid[below][neighbourCol].active && grid[below][neighbourCol].value >= 1
							&& grid[below][neighbourCol].value <= 5) {
						hasSpecialTile = true;
					}
					if (com.ralrozo.tappedgeo.Board.levelType == 12) {
						if (grid[below][neighbourCol].owner == 2) {
							playerTwoCount++;
						}
						if (grid[below][neighbourCol].owner == 1) {
							playerOneCount++;
						}
						if (grid[below][neighbourCol].owner == 0) {
							emptyCount++;
						}
					}
					grid[below][neighbourCol].regionVisited = true;
					regionSize++;
					collectRegion(below, neighbourCol);
				}
			}

		}
	}

}
