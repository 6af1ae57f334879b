/*
 * Runs two board pieces held in fruits and the ring-rotation effect they set off on the 9x9 grid,
 * all through static state. The spawn methods put pieces on random cells. searchSolution scores
 * every rotation of the occupied ring around a cell on Board.liveCells by flood fill, keeps the
 * lowest, and sets phase and stage. updatePhase then plays the activation animation, and
 * updateFrame, called each frame, slides Board.cells one step per pass until stage passes are
 * applied, then may send the piece to a random cell that updatePieces flies it to. initialize must
 * run before any other call.
 */
package com.ralrozo.an.effects;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.GameState;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class BoardLogic {
	/**
	 * Step of the activation sequence: searchSolution sets 1, updatePhase moves it 1 to 2 to 3 and
	 * back to 0, and 0 means idle.
	 */
	public static int phase = 0;

	/**
	 * Ring of occupied neighbours per search pass, as [pass][position][0 row, 1 column, 2 tile
	 * type]; up to eight positions, only the first pathLength filled. Ring 0 is the one
	 * rebuildPaths and updateFrame use.
	 */
	private static final int[][][] pathNeighbors = new int[8][8][4];
	/**
	 * scores[0] is the total for the rotation being scored and scores[1] the lowest total so far,
	 * with 0 standing for none yet.
	 */
	private static final int[] scores = new int[3];
	/**
	 * Coordinates gathered by the current flood fill; fillCount is the number of rows in use.
	 */
	private static final int[][] floodCells = new int[85][2];

	/**
	 * Degrees added per unit of frame time to glowAngle and pulsePhase in drawGlow.
	 */
	private static final float GLOW_SPEED = 0.18f;
	private static final float PULSE_SPEED = 0.09f;
	/**
	 * The pulse adds up to PULSE_RANGE to GLOW_SIZE, so the pulsing sprite spans 40 to 50.
	 */
	private static final float PULSE_RANGE = 10.0f;
	private static final float GLOW_SIZE = 40.0f;

	/**
	 * Shared by every drawGlow call of type 5 or more, so each such call in a frame advances them
	 * again; glowAngle stays in [0, 360) and pulsePhase in [0, 180).
	 */
	private static float glowAngle = 0.0f;
	private static float pulsePhase = 0.0f;

	private static int fillCount;

	/**
	 * Set once a rotation has been chosen; cleared by reset and when the rotation effect ends.
	 */
	private static boolean solved;
	/**
	 * Number of one-step passes updateFrame applies: the chosen shift count plus pathLength.
	 */
	private static int stage = 0;
	/**
	 * Length of the current ring; -1 after reset until collectNeighbors runs.
	 */
	private static int pathLength = -1;

	/**
	 * Set when a finished rotation hands over to a jump, cleared when updatePieces lands a jump or
	 * on reset.
	 */
	public static boolean animating = false;

	/**
	 * The two piece slots; a cell's controllerIndex holds the slot index of the piece on it.
	 */
	public static final NegativePowerMode[] fruits = new NegativePowerMode[2];

	/**
	 * Pieces placed since reset; 0 selects the starting stage of 3 and clears
	 * NegativePowerMode.progress.
	 */
	public static int placedCount = 0;
	/**
	 * State each ring cell takes once its pass completes, filled by rebuildPaths and copied in by
	 * updateFrame.
	 */
	private static final GameState[][] cellSnapshot = new GameState[9][9];

	public static final SpriteAnimator bounceTween = new SpriteAnimator(false);
	public static final SpriteAnimator slideTween = new SpriteAnimator(false);
	public static final SpriteAnimator fadeTween = new SpriteAnimator(false);

	private static final SpriteAnimator returnTween = new SpriteAnimator(false);
	private static final SpriteAnimator scaleTween = new SpriteAnimator(false);

	private static final PointF[] startPoints = new PointF[4];
	private static final PointF[] endPoints = new PointF[4];

	private static int pendingCount;
	/**
	 * Passes started after the first one, compared with stage in updateFrame.
	 */
	private static int refreshCount = 0;

	/**
	 * True from a successful searchSolution until its rotation effect finishes.
	 */
	public static boolean solutionReady = false;

	/**
	 * Allocates the objects held in the static arrays; reset, the spawn methods and the rotation
	 * code dereference them, so this must run first.
	 */
	public static void initialize() {
		for (int i = 0; i < 2; i++) {
			fruits[i] = new NegativePowerMode();
		}

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				cellSnapshot[i][j] = new GameState();
			}
		}

		for (int i = 0; i < 4; i++) {
			startPoints[i] = new PointF();
			endPoints[i] = new PointF();
		}
	}

	/**
	 * Returns the effect state to idle and clears every snapshot; fruits, phase, refreshCount and
	 * solutionReady are left as they are.
	 */
	static void reset() {
		animating = false;
		solved = false;
		placedCount = 0;
		stage = 0;
		pathLength = -1;
		fillCount = 0;
		pendingCount = 0;

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				cellSnapshot[i][j].reset();
			}
		}
	}

	/**
	 * Places every inactive slot on a random cell. The first piece since reset gets stage 3 and
	 * each later one the other slot's stage minus 3, so filling both slots from empty gives slot 0
	 * stage 3 and slot 1 stage 0.
	 */
	public static void spawnPieces() {
		int choice = Board.nextRandom(20000) % 2;

		if (placedCount == 0) {
			NegativePowerMode.progress = 0;
		}

		for (int i = 0; i < 2; i++) {
			if (!fruits[i].active) {
				Point cell = NegativePowerMode.pickRandomCell();
				placePiece(i, cell.x, cell.y, -1, -1);

				// Only this batch form resets idleTicks; spawnPiece leaves it unchanged.
				fruits[i].idleTicks = -1;
				if (placedCount <= 0) {
					fruits[i].stage = 3;
				} else if (i == 0) {
					fruits[i].stage = fruits[1].stage - 3;
				} else {
					fruits[i].stage = fruits[0].stage - 3;
				}

				placedCount++;
			}
		}
	}

	/**
	 * Single-slot form of spawnPieces with the same stage rule; does nothing if the slot already
	 * holds an active piece.
	 */
	public static void spawnPiece(int slot) {
		if (placedCount == 0) {
			NegativePowerMode.progress = 0;
		}

		if (!fruits[slot].active) {
			Point cell = NegativePowerMode.pickRandomCell();
			placePiece(slot, cell.x, cell.y, -1, -1);

			if (placedCount <= 0) {
				fruits[slot].stage = 3;
			} else if (slot == 0) {
				fruits[slot].stage = fruits[1].stage - 3;
			} else {
				fruits[slot].stage = fruits[0].stage - 3;
			}

			placedCount++;
		}
	}

	/**
	 * Activates the slot at (row, col) and records it on that cell. fromRow and fromCol name the
	 * cell the piece leaves and are stored in tileRow and tileCol; -1 in either means there is no
	 * old cell to clear. The cell's move tweens and the slot's sprites and effects are reset so
	 * the next animation starts fresh.
	 */
	private static void placePiece(int slot, int row, int col, int fromRow, int fromCol) {
		fruits[slot].jumping = false;
		fruits[slot].active = true;
		fruits[slot].gridRow = row;
		fruits[slot].gridCol = col;
		fruits[slot].tileRow = fromRow;
		fruits[slot].tileCol = fromCol;

		Board.cells[row][col].hasNegativePiece = true;
		Board.cells[row][col].controllerIndex = slot;

		if (Board.levelType == 9) {
			Board.cells[row][col].variant = 1;
		}

		if (fromRow != -1 && fromCol != -1) {
			Board.cells[fromRow][fromCol].hasNegativePiece = false;
			Board.cells[fromRow][fromCol].controllerIndex = -1;
		}

		Board.cells[row][col].moveTweens[0].reset();
		Board.cells[row][col].moveTweens[1].reset();
		fruits[slot].bodySprites[0].reset();
		fruits[slot].bodySprites[1].reset();
		fruits[slot].effects[0].reset();
		fruits[slot].effects[1].reset();
	}

	/**
	 * Plays the activation animation at the last placed piece, only while NegativePowerMode.mode
	 * is 4. Each step draws the glow and a timed animation and advances once that call returns
	 * false; with no last placed slot each step ends at once, so phase reaches 0 after three
	 * calls.
	 */
	public static void updatePhase() {
		if (NegativePowerMode.mode == 4) {
			if (phase == 1) {
				boolean animating1 = false;
				if (NegativePowerMode.lastPlacedSlot != -1) {
					drawGlow(6, fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY);
					animating1 = returnTween.drawEightFramesTimed(-1264954993, fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY, 40.0f, 40.0f, 700.0f);
				}
				if (!animating1) {
					phase = 2;
				}
			} else if (phase == 2) {
				boolean animating2 = false;
				if (NegativePowerMode.lastPlacedSlot != -1) {
					drawGlow(6, fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY);
					animating2 = scaleTween.drawEightFramesTimed(870057531, fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY, 40.0f, 40.0f, 1200.0f);
				}
				if (!animating2) {
					phase = 3;
				}
			} else if (phase == 3) {
				boolean animating3 = false;
				if (NegativePowerMode.lastPlacedSlot != -1) {
					drawGlow(6, fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY);
					animating3 = scaleTween.drawSixteenFrameTimed(-862248859, fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY, 40.0f, 40.0f, 0.5f, 0.5f, 1000.0f);
				}
				if (!animating3) {
					phase = 0;
				}
			}
		}
	}

	/**
	 * Animates each jumping piece: the tile of its new cell travels along arcPointsB while the
	 * piece travels along arcPointsA, and the new cell stays locked meanwhile. When both tweens
	 * finish, the tile moves into the cell the piece left and placePiece moves the piece's marker,
	 * which also clears jumping.
	 */
	public static void updatePieces() {
		PointF anchor = new PointF();
		for (int i = 0; i < 2; i++) {
			if (!fruits[i].jumping) continue;
			int r = fruits[i].gridRow;
			int c = fruits[i].gridCol;

			// The tween on the destination cell gives the progress along the curve; placePiece
			// reset it, so it starts from the beginning.
			float t = Board.cells[r][c].moveTweens[0].easeFixed(4.0f, 0.0f, 100.0f, 4.0f, 28);
			anchor.set(NegativePowerMode.evaluateCurve(NegativePowerMode.arcPointsB, t));

			if (Board.cells[r][c].tileType >= 0) {
				SpriteRenderer2.drawSprite(
						Board.textureIds[Board.cells[r][c].tileType],
						new float[]{
								anchor.x,
								anchor.y,
								Board.tileWidth,
								Board.tileHeight,
								0.0f,
								0.0f,
								0.125f,
								1.0f,
								0.5f,
								0.5f
						}
				);
			}

			t = fruits[i].bodySprites[0].easeFixed(4.0f, 0.0f, 100.0f, 4.0f, 28);
			PointF p2 = NegativePowerMode.evaluateCurve(NegativePowerMode.arcPointsA, t);
			drawGlow(6, p2.x, p2.y);
			// effects is indexed by the slot, so each slot plays its own copy.
			fruits[i].effects[i].drawSixteenFrameOnce(-862248859, true, p2.x, p2.y, 40.0f, 40.0f, 1.0f, 0.5f, 0.5f, 16.0f);
			Board.cells[r][c].isLocked = true;

			if (fruits[i].bodySprites[0].isFinished() && Board.cells[r][c].moveTweens[0].isFinished()) {
				// tileRow and tileCol still hold the cell the piece left, set by the earlier
				// placePiece.
				Board.cells[fruits[i].tileRow][fruits[i].tileCol].tileType = Board.cells[r][c].tileType;
				Board.cells[r][c].isLocked = false;

				// The new cell keeps the piece, so after handing its own value to the old cell its
				// variant, or its flag in level 3, becomes 1.
				if (Board.levelType == 9) {
					Board.cells[fruits[i].tileRow][fruits[i].tileCol].variant = Board.cells[r][c].variant;
					Board.cells[r][c].variant = 1;
				}

				if (Board.levelType == 3) {
					Board.cells[fruits[i].tileRow][fruits[i].tileCol].flag = Board.cells[r][c].flag;
					Board.cells[r][c].flag = 1;
				}

				placePiece(i, fruits[i].gridRow, fruits[i].gridCol, fruits[i].tileRow, fruits[i].tileCol);
				fruits[i].effects[i].reset();
				// Clearing lastPlacedSlot stops updatePhase from drawing at this piece.
				animating = false;
				NegativePowerMode.lastPlacedSlot = -1;

				if (Board.levelType == 8) {
					BringMeDownMode.clearMatches();
				}
			}
		}
	}

	/**
	 * Draws a piece's glow at (x, y). Types 5 and up pulse and spin from frame time, type 4 draws
	 * a fixed glow, and lower types draw nothing.
	 */
	public static void drawGlow(int type, float x, float y) {
		float deltaTime = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		if (type >= 5) {
			glowAngle += deltaTime * GLOW_SPEED;
			pulsePhase += deltaTime * PULSE_SPEED;

			if (glowAngle >= 360.0f) {
				glowAngle = 0.0f;
			}
			if (pulsePhase >= 180.0f) {
				pulsePhase = 0.0f;
			}

			// pulsePhase stays within 0 to 180 degrees, where sine runs 0 to 1 and back, so the
			// size goes 40 to 50 and back; at 90 degrees it is 40 + 10 = 50.
			float pulse = (float) (Math.sin(Math.toRadians(pulsePhase)) * PULSE_RANGE) + GLOW_SIZE;
			SpriteRenderer2.drawSprite(-1827336784, new float[]{x, y, pulse, pulse, 0.5f, 0.5f});
			// During the later result screen phases the glow frame is drawn without rotation.
			if (ResultScreen.active && ResultScreen.phase >= 3) {
				SpriteRenderer2.drawAtlasFrame(-1770283475, "fruit_glow1.png", true, x, y, GLOW_SIZE, GLOW_SIZE, 0.5f, 0.5f);
			} else {
				SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "fruit_glow1.png", glowAngle, false, x, y, GLOW_SIZE, GLOW_SIZE, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f);
			}
		} else if (type == 4) {
			SpriteRenderer2.drawSprite(-1827336784, new float[]{x, y, GLOW_SIZE, GLOW_SIZE, 0.7f, 0.5f, 0.5f});
			SpriteRenderer2.drawAtlasFrame(-1770283475, "fruit_glow1.png", false, x, y, GLOW_SIZE, GLOW_SIZE, 0.7f, 0.5f, 0.5f);
		}
	}

	// Recursively marks the connected filled cells of the same tile type that hold no piece,
	// then stores the region size on every collected cell.
	private static int floodFill(int row, int col) {
		// The three scanned rows take in the diagonals and the cell itself, so an unvisited
		// starting cell counts in its own region. Each cell is marked visited before the recursive
		// call, so none is collected twice.
		int r, c;
		r = row - 1;
		if (r >= 0 && r < 9) {
			for (c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9) {
					if (Board.liveCells[r][c].tileType == Board.liveCells[row][col].tileType) {
						if (Board.liveCells[r][c].occupied && !Board.liveCells[r][c].visited && !Board.liveCells[r][c].hasNegativePiece) {
							floodCells[fillCount][0] = r;
							floodCells[fillCount][1] = c;
							Board.liveCells[r][c].visited = true;
							fillCount++;
							floodFill(r, c);
						}
					}
				}
			}
		}

		r = row;
		if (r >= 0 && r < 9) {
			for (c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9) {
					if (Board.liveCells[r][c].tileType == Board.liveCells[row][col].tileType) {
						if (Board.liveCells[r][c].occupied && !Board.liveCells[r][c].visited && !Board.liveCells[r][c].hasNegativePiece) {
							floodCells[fillCount][0] = r;
							floodCells[fillCount][1] = c;
							Board.liveCells[r][c].visited = true;
							fillCount++;
							floodFill(r, c);
						}
					}
				}
			}
		}

		r = row + 1;
		if (r >= 0 && r < 9) {
			for (c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9) {
					if (Board.liveCells[r][c].tileType == Board.liveCells[row][col].tileType) {
						if (Board.liveCells[r][c].occupied && !Board.liveCells[r][c].visited && !Board.liveCells[r][c].hasNegativePiece) {
							floodCells[fillCount][0] = r;
							floodCells[fillCount][1] = c;
							Board.liveCells[r][c].visited = true;
							fillCount++;
							floodFill(r, c);
						}
					}
				}
			}
		}

		// Every recursion level writes its running count here, but the outermost call finishes
		// last, so the final size wins: two touching cells of one type both end with regionSize 2.
		for (int i = 0; i < fillCount; i++) {
			r = floodCells[i][0];
			c = floodCells[i][1];
			Board.liveCells[r][c].regionSize = fillCount;
		}

		// visited stays set between calls within one rotation, so a region reached again from
		// another ring cell returns 0 and is counted once.
		return fillCount;
	}

	// Collects the occupied neighbours of (row, col) in clockwise order around the cell.
	private static void collectNeighbors(int row, int col, int index) {
		// The scan covers the row above left to right, the right cell, the row below right to
		// left, then the left cell, so consecutive entries lie next to each other around the
		// centre. Unoccupied cells and negative tile types are skipped and the ring closes over
		// the gap; the centre itself is never included.
		int count = 0;
		int r, c;

		r = row - 1;
		if (r >= 0 && r < 9) {
			for (c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9) {
					if (Board.liveCells[r][c].occupied && Board.liveCells[r][c].tileType >= 0) {
						pathNeighbors[index][count][0] = r;
						pathNeighbors[index][count][1] = c;
						pathNeighbors[index][count][2] = Board.liveCells[r][c].tileType;
						count++;
					}
				}
			}
		}

		r = row;
		c = col + 1;
		if (r >= 0 && r < 9) {
			if (c >= 0 && c < 9) {
				if (Board.liveCells[r][c].occupied && Board.liveCells[r][c].tileType >= 0) {
					pathNeighbors[index][count][0] = r;
					pathNeighbors[index][count][1] = c;
					pathNeighbors[index][count][2] = Board.liveCells[r][c].tileType;
					count++;
				}
			}
		}

		r = row + 1;
		if (r >= 0 && r < 9) {
			for (c = col + 1; c >= col - 1; c--) {
				if (c >= 0 && c < 9) {
					if (Board.liveCells[r][c].occupied && Board.liveCells[r][c].tileType >= 0) {
						pathNeighbors[index][count][0] = r;
						pathNeighbors[index][count][1] = c;
						pathNeighbors[index][count][2] = Board.liveCells[r][c].tileType;
						count++;
					}
				}
			}
		}

		r = row;
		c = col - 1;
		if (r >= 0 && r < 9) {
			if (c >= 0 && c < 9) {
				if (Board.liveCells[r][c].occupied && Board.liveCells[r][c].tileType >= 0) {
					pathNeighbors[index][count][0] = r;
					pathNeighbors[index][count][1] = c;
					pathNeighbors[index][count][2] = Board.liveCells[r][c].tileType;
					count++;
				}
			}
		}

		// pathLength is shared, so it always reflects the last ring collected.
		pathLength = count;
	}

	// Shifts every tile type one step forward around the ring of neighbours.
	private static void propagateColors(int row, int col, int index) {
		// Types are read from the copy in pathNeighbors, not from the board, so writing one cell
		// does not change a later read: ring types A, B, C become C, A, B.
		collectNeighbors(row, col, index);
		int src = 0;
		int dst = 0;
		for (int i = 0; i < pathLength; i++) {
			dst++;
			if (dst >= pathLength) {
				dst = 0;
			}

			int tr = pathNeighbors[index][dst][0];
			int tc = pathNeighbors[index][dst][1];
			Board.liveCells[tr][tc].tileType = pathNeighbors[index][src][2];
			src++;
		}
	}

	// Tries successive rotations of the ring around the start cell and keeps the one
	// with the smallest total region size.
	public static void searchSolution(int startRow, int startCol) {
		scores[1] = 0;
		scores[2] = 0;
		// liveCells is rotated in place on each pass, so pass i scores i + 1 one-step shifts;
		// every pass collects the same positions, with the types before that pass's shift.
		for (int i = 0; i < 8; i++) {
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					Board.liveCells[r][c].visited = false;
					Board.liveCells[r][c].regionSize = 0;
				}
			}

			propagateColors(startRow, startCol, i);
			// A ring of n cells has n distinct rotations, so scoring stops after n passes.
			if (i >= pathLength) {
				break;
			}

			scores[0] = 0;
			int r;
			int c;
			for (int j = 0; j < pathLength; j++) {
				r = pathNeighbors[i][j][0];
				c = pathNeighbors[i][j][1];
			}

			// Flood fill from each ring cell sums the sizes of the same-type regions the ring now
			// touches; fillCount is reset for each cell while visited is not.
			for (int j = 0; j < pathLength; j++) {
				r = pathNeighbors[i][j][0];
				c = pathNeighbors[i][j][1];
				fillCount = 0;
				int b = floodFill(r, c);
				scores[0] += b;
			}

			// A lower total replaces the best; a stored best of 0 counts as none, so the first
			// pass always sets it.
			if (scores[1] == 0) {
				solved = true;
				scores[1] = scores[0];
				stage = i + 1;
			} else if (scores[1] > scores[0]) {
				solved = true;
				scores[1] = scores[0];
				stage = i + 1;
			}
		}

		// stage gains pathLength, a whole extra lap of one-step passes, so the animation ends on
		// the chosen rotation: a ring of 5 whose best is 2 shifts gives stage 7. rebuildPaths
		// starts the first pass here.
		if (solved) {
			rebuildPaths();
			solutionReady = true;
			refreshCount = 0;
			stage += pathLength;
			phase = 1;

			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSoundOn(R.raw.goblin_activate_sud, true);
			}
		}
	}

	// Snapshots each ring cell's state from its predecessor and starts moving it from the next cell's target.
	private static void rebuildPaths() {
		// The shift matches propagateColors: ring cell ci takes the state of cell ci - 1, and cell
		// 0 takes the last cell's.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				Board.refreshCell(i, j, Board.cells);
			}
		}

		// Ring 0 suffices because every ring collected in one search has the same positions.
		final int path = 0;
		for (int ci = 0; ci < pathLength; ci++) {
			int cr = pathNeighbors[path][ci][0];
			int cc = pathNeighbors[path][ci][1];

			int prev = ci - 1;
			if (prev >= 0) {
				cellSnapshot[cr][cc].tileType = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].tileType;
				cellSnapshot[cr][cc].glowColor = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].glowColor;
				cellSnapshot[cr][cc].shadeColor = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].shadeColor;
				cellSnapshot[cr][cc].spinTimer = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].spinTimer;
				cellSnapshot[cr][cc].bounceCount = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].bounceCount;
				cellSnapshot[cr][cc].hasNegativePiece = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].hasNegativePiece;
				cellSnapshot[cr][cc].controllerIndex = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].controllerIndex;
				cellSnapshot[cr][cc].regionSize = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].regionSize;
				cellSnapshot[cr][cc].phaseStart = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].phaseStart;
				cellSnapshot[cr][cc].phaseEnd = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].phaseEnd;

				if (Board.levelType == 3) {
					cellSnapshot[cr][cc].flag = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].flag;
				}

				if (Board.levelType == 4) {
					cellSnapshot[cr][cc].slotA.set(
							Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].slotA.key,
							Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].slotA.index,
							Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].slotA.pressed
					);
				}

				if (Board.levelType == 9) {
					cellSnapshot[cr][cc].variant = Board.cells[pathNeighbors[path][prev][0]][pathNeighbors[path][prev][1]].variant;
				}
			} else {
				// With ci at 0, last - ci is simply the last ring index, which wraps the ring.
				int last = pathLength - 1;
				cellSnapshot[cr][cc].tileType = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].tileType;
				cellSnapshot[cr][cc].glowColor = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].glowColor;
				cellSnapshot[cr][cc].shadeColor = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].shadeColor;
				cellSnapshot[cr][cc].spinTimer = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].spinTimer;
				cellSnapshot[cr][cc].bounceCount = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].bounceCount;
				cellSnapshot[cr][cc].hasNegativePiece = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].hasNegativePiece;
				cellSnapshot[cr][cc].controllerIndex = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].controllerIndex;
				cellSnapshot[cr][cc].regionSize = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].regionSize;
				cellSnapshot[cr][cc].phaseStart = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].phaseStart;
				cellSnapshot[cr][cc].phaseEnd = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].phaseEnd;

				if (Board.levelType == 3) {
					cellSnapshot[cr][cc].flag = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].flag;
				}

				if (Board.levelType == 4) {
					char letter = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].slotA.key;
					int number = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].slotA.index;
					cellSnapshot[cr][cc].slotA.set(
							letter,
							number,
							Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].slotA.pressed
					);
				}

				if (Board.levelType == 9) {
					cellSnapshot[cr][cc].variant = Board.cells[pathNeighbors[path][last - ci][0]][pathNeighbors[path][last - ci][1]].variant;
				}
			}

			// Each ring cell starts at its own centre, computed from the grid with a top offset of
			// 124, and slides towards the target of the next ring cell, or of the first for the
			// last cell; travelLength is that distance.
			int next = ci + 1;
			if (next < pathLength) {
				Board.cells[cr][cc].isLocked = true;
				Board.cells[cr][cc].isMoving = true;
				Board.refreshCell(cr, cc, Board.cells);
				Board.cells[cr][cc].originX = Board.cells[pathNeighbors[path][next][0]][pathNeighbors[path][next][1]].targetX;
				Board.cells[cr][cc].originY = Board.cells[pathNeighbors[path][next][0]][pathNeighbors[path][next][1]].targetY;
				Board.cells[cr][cc].posX = Board.cellWidth * cc + Board.boardLeft + Board.cellWidth / 2;
				Board.cells[cr][cc].posY = Board.cellHeight * cr + 124 + Board.cellHeight / 2;

				float sx = Board.cells[cr][cc].originX;
				float sy = Board.cells[cr][cc].originY;
				float ex = Board.cells[cr][cc].posX;
				float ey = Board.cells[cr][cc].posY;
				float dx = (ex - sx) * (ex - sx);
				float dy = (ey - sy) * (ey - sy);
				float len = (float) Math.sqrt(dx + dy);
				Board.cells[cr][cc].travelLength = len;
			} else {
				Board.cells[cr][cc].isLocked = true;
				Board.cells[cr][cc].isMoving = true;
				Board.refreshCell(cr, cc, Board.cells);
				Board.cells[cr][cc].originX = Board.cells[pathNeighbors[path][0][0]][pathNeighbors[path][0][1]].targetX;
				Board.cells[cr][cc].originY = Board.cells[pathNeighbors[path][0][0]][pathNeighbors[path][0][1]].targetY;
				Board.cells[cr][cc].posX = Board.cellWidth * cc + Board.boardLeft + Board.cellWidth / 2;
				Board.cells[cr][cc].posY = Board.cellHeight * cr + 124 + Board.cellHeight / 2;

				float sx = Board.cells[cr][cc].originX;
				float sy = Board.cells[cr][cc].originY;
				float ex = Board.cells[cr][cc].posX;
				float ey = Board.cells[cr][cc].posY;
				float dx = (ex - sx) * (ex - sx);
				float dy = (ey - sy) * (ey - sy);
				float len = (float) Math.sqrt(dx + dy);
				Board.cells[cr][cc].travelLength = len;
			}
		}
	}

	/**
	 * Runs once per frame during a rotation: moves and draws each ring cell and, once no cell
	 * moved in a frame, commits the settled cells' snapshots and starts the next pass until stage
	 * passes are applied. After the last pass it unlocks the ring and, if the last placed piece is
	 * inactive, sends it on a jump to a random cell.
	 */
	public static void updateFrame() {
		float dt = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		boolean allDone = true;
		for (int i = 0; i < pathLength; i++) {
			int r = pathNeighbors[0][i][0];
			int c = pathNeighbors[0][i][1];

			if (Board.cells[r][c].isMoving) {
				float dx = Board.cells[r][c].targetX - Board.cells[r][c].originX;
				float dy = Board.cells[r][c].targetY - Board.cells[r][c].originY;
				float distSq = dx * dx + dy * dy;
				// Keeps the later division by dist away from zero when the two points coincide.
				if (distSq <= 0.0f) distSq = 1.0f;
				float dist = (float) Math.sqrt(distSq);

				// (stage * 50) / stage is 50 for any non-zero stage, so a cell moves dist / 50 per
				// unit of frame time and covers any distance in 50 units; with dist 100 and dt 16
				// it moves 32 per frame.
				float dt2 = dist / ((stage * 50.0f) / stage);
				float dm = dt2 * dt;
				float dox = Board.cells[r][c].originX - Board.cells[r][c].targetX;
				float doy = Board.cells[r][c].originY - Board.cells[r][c].targetY;
				Board.cells[r][c].posX += (dox / dist) * dm;
				Board.cells[r][c].posY += (doy / dist) * dm;

				float ex = Board.cells[r][c].originX;
				float ey = Board.cells[r][c].originY;
				float sx = Board.cells[r][c].posX;
				float sy = Board.cells[r][c].posY;
				// Non-positive projection means the cell has reached or passed its start point
				float dprod = (dx * (sx - ex)) + (dy * (sy - ey));
				if (dprod <= 0.0f) {
					Board.cells[r][c].drawWidth = Board.tileWidth;
					Board.cells[r][c].drawHeight = Board.tileHeight;
					Board.cells[r][c].isMoving = false;
					Board.cells[r][c].settled = true;

					Board.cells[r][c].posX = Board.cells[r][c].originX;
					Board.cells[r][c].posY = Board.cells[r][c].originY;
				}

				// Also set on the arrival frame, so snapshots are committed on the frame after the
				// last cell arrives.
				allDone = false;
			}

			// Types 0 to 7 use the textured form and 8 to 12 the plain form, level 4 type 13 draws
			// a letter label, and other types are not drawn.
			if (Board.cells[r][c].occupied) {
				if (Board.levelType == 4 && Board.cells[r][c].tileType == 13) {
					WordManiaGame.drawCellLabel(r, c, Board.cells[r][c].slotA.key, Board.cells[r][c].slotA.index);
				} else if (Board.cells[r][c].tileType >= 0 && Board.cells[r][c].tileType <= 7) {
					SpriteRenderer2.drawSprite(
							Board.textureIds[Board.cells[r][c].tileType],
							new float[]{
									Board.cells[r][c].posX,
									Board.cells[r][c].posY,
									Board.tileWidth,
									Board.tileHeight,
									0.0f,
									0.0f,
									0.125f,
									1.0f,
									0.5f,
									0.5f
							}
					);
				} else if (Board.cells[r][c].tileType >= 8 && Board.cells[r][c].tileType <= 12) {
					SpriteRenderer2.drawSprite(
							Board.textureIds[Board.cells[r][c].tileType],
							new float[]{
									Board.cells[r][c].posX,
									Board.cells[r][c].posY,
									Board.tileWidth,
									Board.tileHeight,
									0.5f,
									0.5f
							}
					);
				}
			}
		}

		// All 81 cells are visited: settled flags and snapshots are cleared everywhere, and only
		// settled cells take their snapshot.
		if (allDone) {
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					if (Board.cells[i][j].settled) {
						Board.cells[i][j].tileType = cellSnapshot[i][j].tileType;
						Board.cells[i][j].glowColor = cellSnapshot[i][j].glowColor;
						Board.cells[i][j].shadeColor = cellSnapshot[i][j].shadeColor;
						Board.cells[i][j].spinTimer = cellSnapshot[i][j].spinTimer;
						Board.cells[i][j].bounceCount = cellSnapshot[i][j].bounceCount;
						Board.cells[i][j].hasNegativePiece = cellSnapshot[i][j].hasNegativePiece;
						Board.cells[i][j].controllerIndex = cellSnapshot[i][j].controllerIndex;
						Board.cells[i][j].regionSize = cellSnapshot[i][j].regionSize;
						Board.cells[i][j].phaseStart = cellSnapshot[i][j].phaseStart;
						Board.cells[i][j].phaseEnd = cellSnapshot[i][j].phaseEnd;

						if (Board.levelType == 3) {
							Board.cells[i][j].flag = cellSnapshot[i][j].flag;
						}

						if (Board.levelType == 4) {
							Board.cells[i][j].slotA.set(
									cellSnapshot[i][j].slotA.key,
									cellSnapshot[i][j].slotA.index,
									cellSnapshot[i][j].slotA.pressed
							);
						}

						if (Board.levelType == 9) {
							Board.cells[i][j].variant = cellSnapshot[i][j].variant;
						}
					}

					Board.cells[i][j].settled = false;
					cellSnapshot[i][j].reset();
				}
			}

			// Each completed pass starts another until refreshCount reaches stage.
			if (refreshCount < stage) {
				rebuildPaths();
				refreshCount++;
			}

			if (refreshCount >= stage) {
				for (int i = 0; i < pathLength; i++) {
					int r = pathNeighbors[0][i][0];
					int c = pathNeighbors[0][i][1];

					Board.cells[r][c].isMoving = false;
					Board.cells[r][c].isLocked = false;
				}

				// Only an inactive piece is moved; its new cell goes to gridRow and gridCol, while
				// tileRow and tileCol keep the cell updatePieces will hand the tile to.
				if (!fruits[NegativePowerMode.lastPlacedSlot].active) {
					if (Board.levelType == 8) {
						int br = fruits[NegativePowerMode.lastPlacedSlot].gridRow;
						int bc = fruits[NegativePowerMode.lastPlacedSlot].gridCol;
						// In level 8 each of the three columns around the piece is marked used
						// when it holds an occupied tile of type 8 to 12, and unmarked otherwise.
						for (int i = -1; i <= 1; i++) {
							int col = bc + i;
							boolean found = false;
							for (int row = 0; row < 9; row++) {
								// Board.isInBounds filters columns beside the grid edge, so found is
								// only true for an in-range column. The else branch checks the
								// range itself before indexing used.
								if (Board.isInBounds(row, col) && Board.cells[row][col].occupied && Board.cells[row][col].tileType >= 8 && Board.cells[row][col].tileType <= 12) {
									found = true;
								}
							}
							if (found) {
								BringMeDownMode.used[col] = true;
							} else {
								if (col >= 0 && col < 9 && BringMeDownMode.used[col]) {
									BringMeDownMode.used[col] = false;
								}
							}
						}
					}

					Point cell = NegativePowerMode.pickRandomCell();
					// pickRandomCell's x is taken as the row and y as the column, as in the spawn
					// methods.
					fruits[NegativePowerMode.lastPlacedSlot].gridRow = cell.x;
					fruits[NegativePowerMode.lastPlacedSlot].gridCol = cell.y;
					fruits[NegativePowerMode.lastPlacedSlot].screenX = Board.columnX(cell.y);
					fruits[NegativePowerMode.lastPlacedSlot].screenY = Board.rowY(cell.x);
					fruits[NegativePowerMode.lastPlacedSlot].jumping = true;
					// Arc A carries the piece to the new cell and arc B carries that cell's tile
					// back to the piece, the curves updatePieces follows.
					NegativePowerMode.setArcA(fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY, fruits[NegativePowerMode.lastPlacedSlot].screenX, fruits[NegativePowerMode.lastPlacedSlot].screenY);
					NegativePowerMode.setArcB(fruits[NegativePowerMode.lastPlacedSlot].screenX, fruits[NegativePowerMode.lastPlacedSlot].screenY, fruits[NegativePowerMode.lastPlacedSlot].worldX, fruits[NegativePowerMode.lastPlacedSlot].worldY);
				}

				// animating stays set until updatePieces lands the jump or reset clears it.
				animating = true;
				solutionReady = false;
				solved = false;
				Board.refreshBoard();

				// In level 4, unless every word is found, WordManiaGame steps its tiles and places
				// its starting letters after the rotation.
				if (Board.levelType == 4) {
					if (!WordManiaGame.allWordsFound()) {
						WordManiaGame.tickTiles();
						WordManiaGame.placeStartingLetters();
					}
				}

			}
		}
	}
}
