package com.ralrozo.an.effects;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.an.animation.AnimationPresets;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.Arrays;

/**
 * Controls the two launchers that jump between grid cells:
 * chooses moves, animates the jumps and steps the furball's
 * animation phases.
 */
public class BoardController {
	// ---- Game state ----
	public static boolean animating = false;
	public static int launchCount = 0;

	// ---- Flood-fill accumulators ----
	private static int groupSize = 0;
	/**
	 * Running total shared by every level of countGroup recursion.
	 */
	private static int floodCount = 0;
	/**
	 * First inRegion cell in row-major order, used as the flood start in pickTarget.
	 */
	private static int seedRow;
	private static int seedColumn;
	/**
	 * Color with the fewest cells; ties go to the lowest index, and the value is -1 until found.
	 */
	private static int minColor;
	private static float currentRatio = 0;
	private static float bestRatio = 0;

	// ---- Phase state machine ----
	public static int phase = 0;
	public static boolean launchPending = false;
	public static boolean showingResult = false;

	// ---- Best move: {sourceRow, sourceCol, groupSize, targetRow, targetCol} ----
	public static final int[] bestMove = new int[5];

	// ---- Color histogram for flood-fill ----
	private static final int[] colorCounts = new int[8];
	/**
	 * Per-color counts indexed by color after chooseMove; colorCounts then holds them in sorted
	 * order.
	 */
	private static int[] sortedCounts = new int[8];

	// ---- Launcher pool ----
	public static final NegativePowerMode[] launchers = new NegativePowerMode[2];
	public static final SpriteAnimator[] sprites = new SpriteAnimator[2];

	// ---- Shared cursor animation ----
	private static final SpriteAnimator cursorSprite = new SpriteAnimator(false);

	// ---- Seed flag for pickTarget ----
	private static boolean moveStarted = false;

	/**
	 * Initializes all launcher objects.
	 */
	public static void init() {
		// Must run before any other method here, because every other method dereferences these
		// slots.
		for (int i = 0; i < 2; i++) {
			launchers[i] = new NegativePowerMode();
			sprites[i] = new SpriteAnimator(false);
		}
	}

	/**
	 * Resets all negative-mode state to defaults.
	 */
	static void resetState() {
		// phase, launchPending and showingResult are left as they are.
		animating = false;
		launchCount = 0;
		groupSize = 0;
		floodCount = 0;
		seedRow = -1;
		seedColumn = -1;
		minColor = -1;
		currentRatio = 0;
		bestRatio = 0;
	}

	/**
	 * AI: finds the best move by analyzing color groups.
	 * With a 70% chance picks the largest same-color group and a target
	 * inside it; otherwise, or if that target is unusable, picks a random cell.
	 * Stores result in {@link #bestMove}.
	 */
	public static void chooseMove() {
		groupSize = 0;
		minColor = -1;

		for (int i = 0; i < bestMove.length; i++) {
			bestMove[i] = 0;
		}

		for (int i = 0; i < colorCounts.length; i++) {
			colorCounts[i] = 0;
			sortedCounts[i] = 0;
		}

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				Board.cells[r][c].visited = false;
				Board.cells[r][c].showHint = false;

				for (int j = 0; j < 8; j++) {
					if (Board.cells[r][c].tileType == j)
						colorCounts[j]++;
				}
			}
		}

		// sortedCounts keeps the per-color counts in color order, while colorCounts is sorted
		// ascending in place. Example: counts {0,5,3,0,0,0,0,0} become sortedCounts {0,5,3,0,...}
		// and colorCounts {0,0,0,0,0,0,3,5}.
		sortedCounts = Arrays.copyOf(colorCounts, colorCounts.length);
		Arrays.sort(colorCounts);

		// Picks the lowest color index whose count equals the smallest nonzero count; for the
		// example above, minColor = 2. At least one cell must hold a color 0..7 for the
		// zero-skipping scan to stop inside the array.
		for (int i = 0; i < sortedCounts.length; i++) {
			int firstNonZero = 0;
			while (colorCounts[firstNonZero] == 0)
				firstNonZero++;
			if (colorCounts[firstNonZero] == sortedCounts[i]) {
				minColor = i;
				break;
			}
		}

		// Values 0..6 of 10 give the 70% branch.
		int roll = Board.nextRandom() % 10;

		if (roll < 7) {
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					if (Board.cells[r][c].tileType >= 0 && Board.cells[r][c].enabled && !Board.cells[r][c].visited) {
						floodCount = 0;
						groupSize = countGroup(r, c);
						// Strict comparison keeps the first group found in row-major order on
						// ties.
						if (bestMove[2] < groupSize) {
							// Only the current best group may carry inRegion, because pickTarget
							// scans every flagged cell.
							for (int cr = 0; cr < 9; cr++) {
								for (int cc = 0; cc < 9; cc++) {
									Board.cells[cr][cc].showHint = false;
								}
							}
							markGroup(r, c);
							bestMove[0] = r;
							bestMove[1] = c;
							bestMove[2] = groupSize;
						}
					}
				}
			}

			pickTarget();
		}

		// The AI target is kept only if it is usable; otherwise a random cell is tried. If that
		// cell is rejected too, bestMove keeps whatever it already held.
		if (roll < 7) {
			if (Board.cells[bestMove[3]][bestMove[4]].tileType <= 7
					&& Board.cells[bestMove[3]][bestMove[4]].cooldown <= 0
					&& !Board.cells[bestMove[3]][bestMove[4]].hasNegativePiece
					&& (Board.levelType != 4 || !Board.cells[bestMove[3]][bestMove[4]].marked)) {
				return;
			}
		}

		Point p = NegativePowerMode.pickRandomCell();
		int px = p.x;
		int py = p.y;

		if (Board.cells[px][py].tileType < 0 || Board.cells[px][py].tileType > 7 || !Board.cells[px][py].enabled
				|| Board.cells[px][py].visited)
			return;

		bestMove[0] = px;
		bestMove[1] = py;
		bestMove[2] = 1;
		bestMove[3] = px;
		bestMove[4] = py;
	}

	/**
	 * Recursively counts all connected cells of the same color, diagonals included.
	 * Sets visited flag on each counted cell to prevent double-counting;
	 * the total accumulates in {@link #floodCount}.
	 */
	private static int countGroup(int row, int col) {
		if (row - 1 >= 0 && row - 1 < 9) {
			for (int n = -1; n <= 1; n++) {
				if (col + n >= 0 && col + n < 9 && Board.cells[row - 1][col + n].tileType == Board.cells[row][col].tileType
						&& Board.cells[row - 1][col + n].enabled && !Board.cells[row - 1][col + n].visited
						&& !Board.cells[row - 1][col + n].hasNegativePiece) {
					Board.cells[row - 1][col + n].visited = true;
					floodCount++;
					countGroup(row - 1, col + n);
				}
			}
		}

		if (row >= 0 && row < 9) {
			for (int n = -1; n <= 1; n++) {
				// With n = 0 this includes the cell itself, so the seed is counted and marked when
				// it is active and unoccupied. A lone cell gives 1.
				if (col + n >= 0 && col + n < 9 && Board.cells[row][col + n].tileType == Board.cells[row][col].tileType
						&& Board.cells[row][col + n].enabled && !Board.cells[row][col + n].visited
						&& !Board.cells[row][col + n].hasNegativePiece) {
					Board.cells[row][col + n].visited = true;
					floodCount++;
					countGroup(row, col + n);
				}
			}
		}

		if (row + 1 >= 0 && row + 1 < 9) {
			for (int n = -1; n <= 1; n++) {
				if (col + n >= 0 && col + n < 9 && Board.cells[row + 1][col + n].tileType == Board.cells[row][col].tileType
						&& Board.cells[row + 1][col + n].enabled && !Board.cells[row + 1][col + n].visited
						&& !Board.cells[row + 1][col + n].hasNegativePiece) {
					Board.cells[row + 1][col + n].visited = true;
					floodCount++;
					countGroup(row + 1, col + n);
				}
			}
		}

		// Returns the shared running total, not the size of this call's subtree. Callers must zero
		// floodCount first, and visited flags left set keep a cell in at most one group.
		return floodCount;
	}

	/**
	 * Recursively marks all connected cells of the same color.
	 * Sets inRegion flag.
	 */
	private static void markGroup(int row, int col) {
		if (row - 1 >= 0 && row - 1 < 9) {
			for (int n = -1; n <= 1; n++) {
				if (col + n >= 0 && col + n < 9 && Board.cells[row - 1][col + n].tileType == Board.cells[row][col].tileType
						&& Board.cells[row - 1][col + n].enabled && !Board.cells[row - 1][col + n].showHint
						&& !Board.cells[row - 1][col + n].hasNegativePiece) {
					Board.cells[row - 1][col + n].showHint = true;
					markGroup(row - 1, col + n);
				}
			}
		}

		if (row >= 0 && row < 9) {
			for (int n = -1; n <= 1; n++) {
				if (col + n >= 0 && col + n < 9 && Board.cells[row][col + n].tileType == Board.cells[row][col].tileType
						&& Board.cells[row][col + n].enabled && !Board.cells[row][col + n].showHint
						&& !Board.cells[row][col + n].hasNegativePiece) {
					Board.cells[row][col + n].showHint = true;
					markGroup(row, col + n);
				}
			}
		}

		if (row + 1 >= 0 && row + 1 < 9) {
			for (int n = -1; n <= 1; n++) {
				if (col + n >= 0 && col + n < 9 && Board.cells[row + 1][col + n].tileType == Board.cells[row][col].tileType
						&& Board.cells[row + 1][col + n].enabled && !Board.cells[row + 1][col + n].showHint
						&& !Board.cells[row + 1][col + n].hasNegativePiece) {
					Board.cells[row + 1][col + n].showHint = true;
					markGroup(row + 1, col + n);
				}
			}
		}
	}

	/**
	 * Picks the target cell within the marked source group whose blocking
	 * splits the group most evenly.
	 * Falls back to a random active cell if no suitable target.
	 * <p>
	 * Modifies {@link #bestMove}[3..4].
	 */
	private static void pickTarget() {
		moveStarted = false;
		bestRatio = 0;
		bestMove[3] = 0;
		bestMove[4] = 0;

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				Board.cells[r][c].visited = false;
			}
		}

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (!Board.cells[i][j].showHint)
					continue;

				if (!moveStarted) {
					// The seed is the first region cell in row-major order and stays fixed for
					// every blocked candidate.
					seedRow = i;
					seedColumn = j;
					moveStarted = true;
				}

				floodCount = 0;
				Board.cells[i][j].visited = true;
				// Each region cell is blocked in turn by marking it visited, then the group is
				// re-flooded from the fixed seed. The count from the seed's side is folded to the
				// smaller side, so ratios near one half win.
				int count = countGroup(seedRow, seedColumn);

				// For a group of 10, reaching 7 cells gives 10 - 7 = 3, ratio 0.3; reaching 4
				// gives 0.4. Integer halving lets odd sizes exceed one half: size 5 with count 2
				// folds to 3, ratio 0.6.
				if (count >= bestMove[2] / 2) {
					count = bestMove[2] - count;
				}

				currentRatio = (float) count / bestMove[2];

				// Strict comparison with bestRatio starting at 0 means that, if every ratio is 0,
				// the target stays at (0,0).
				if (bestRatio < currentRatio) {
					bestMove[3] = i;
					bestMove[4] = j;
					bestRatio = currentRatio;
				}

				// Clears the block and the flood marks so the next candidate starts from a clean
				// grid.
				for (int r = 0; r < 9; r++) {
					for (int c = 0; c < 9; c++) {
						Board.cells[r][c].visited = false;
					}
				}

				currentRatio = 0;
			}
		}

		if (Board.cells[bestMove[3]][bestMove[4]].tileType != minColor
				&& !Board.cells[bestMove[3]][bestMove[4]].isFrozen
				&& !Board.cells[bestMove[3]][bestMove[4]].hasNegativePiece
				&& !Board.cells[bestMove[3]][bestMove[4]].isLocked) {
			return;
		}

		int ax;
		int ay;
		int attempts = 0;

		do {
			ax = Board.nextRandom() % 9;
			ay = Board.nextRandom() % 9;
		} while (++attempts < 100
				&& (!Board.cells[ax][ay].enabled
						|| Board.cells[ax][ay].isLocked
						|| Board.cells[ax][ay].hasNegativePiece
						|| Board.cells[ax][ay].isFrozen
						|| Board.cells[ax][ay].tileType == minColor));

		if (attempts >= 100) {
			// Takes the first usable cell of the last row that has one
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					if (Board.cells[r][c].enabled && !Board.cells[r][c].isLocked
							&& !Board.cells[r][c].hasNegativePiece
							&& !Board.cells[r][c].isFrozen
							&& Board.cells[r][c].tileType >= 0
							&& Board.cells[r][c].tileType < 8) {
						ax = r;
						ay = c;
						break;
					}
				}
			}
		}

		// When this returns, bestMove[3..4] still holds the rejected target, and chooseMove
		// validates it again.
		if (Board.cells[ax][ay].tileType < 0 || !Board.cells[ax][ay].enabled || Board.cells[ax][ay].visited)
			return;

		bestMove[0] = ax;
		bestMove[1] = ay;
		bestMove[2] = 1;
		bestMove[3] = ax;
		bestMove[4] = ay;
	}

	/**
	 * Launches every inactive launcher at a random cell.
	 */
	public static void fireAll() {
		Point center;
		int fired = 0;

		for (int i = 0; i < 2; i++) {
			if (!launchers[i].active) {
				center = NegativePowerMode.pickRandomCell();
				launchCount++;

				launchers[i].shadowSprites[0].resetProgress();
				launchers[i].shadowSprites[1].resetProgress();
				launchers[i].captured = true;
				showingResult = false;
				// A thrown furball counts no idle moves until it is taken off again.
				launchers[i].idleTicks = -1;

				placePiece(i, center.x, center.y, -1, -1);
				launchPending = true;
				fired = 1;
			}
		}

		// Phase 4 is entered only if at least one launcher was launched.
		if (fired != 1)
			return;

		phase = 4;
	}

	/**
	 * Launches a single launcher at a random cell if it is inactive.
	 * Clears its inPlay flag unless the other launcher is active
	 * without being in play.
	 *
	 * @param index launcher index to fire
	 */
	public static void fire(int index) {
		Point center;
		int fired = 1;

		if (!launchers[index].active) {
			if (index == 0) {
				if (launchers[1].active && launchers[1].inPlay)
					launchers[index].inPlay = false;
				else if (!launchers[1].active)
					launchers[index].inPlay = false;
			} else if (index == 1) {
				if (launchers[0].active && launchers[0].inPlay)
					launchers[index].inPlay = false;
				else if (!launchers[0].active)
					launchers[index].inPlay = false;
			}

			center = NegativePowerMode.pickRandomCell();
			launchCount++;

			launchers[index].shadowSprites[0].resetProgress();
			launchers[index].shadowSprites[1].resetProgress();
			launchers[index].captured = true;
			showingResult = false;
			launchers[index].idleTicks = -1;

			placePiece(index, center.x, center.y, -1, -1);
			launchPending = true;
		} else {
			fired = 0;
		}

		if (fired != 1)
			return;

		phase = 4;
	}

	/**
	 * Updates and renders all jumping launchers along their arcs,
	 * together with the piece they carry. When a jump finishes, copies the
	 * piece's color to the released cell and places the launcher again.
	 */
	public static void updateLaunchers() {
		int gc;
		int gr;
		PointF curveA = new PointF();
		PointF pos;

		for (int idx = 0; idx < 2; idx++) {
			if (!launchers[idx].jumping)
				continue;

			gr = launchers[idx].gridRow;
			gc = launchers[idx].gridCol;

			// For the first four frames only the launcher is drawn, held at the start of arc A.
			if (cursorSprite.getFrame() <= 4.0f) {
				pos = NegativePowerMode.evaluateCurve(NegativePowerMode.arcPointsA, 0.0f);
			} else {
				float aT = Board.cells[gr][gc].animators[0].easeFixed(4.0f, 0.0f, 100.0f, 4.0f, 28);

				curveA = NegativePowerMode.evaluateCurve(NegativePowerMode.arcPointsB, aT);
				SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[gr][gc].tileType],
					new float[]{curveA.x, curveA.y, Board.cellWidth, Board.cellHeight, 0, 0, 0.125f, 1, 0.5f, 0.5f});

				aT = launchers[idx].bodySprites[0].easeFixed(4.0f, 0.0f, 100.0f, 4.0f, 28);

				pos = NegativePowerMode.evaluateCurve(NegativePowerMode.arcPointsA, aT);
				SpriteRenderer2.drawSpriteScaled(1939081855, true,
					new float[]{pos.x, pos.y, 32.0f, 32.0f, 0, 0, 0.125f, 1, 0.5f, 0.5f});
			}

			cursorSprite.drawStripClamped(1939081855, true, pos.x, pos.y,
				32.0f, 32.0f, 8.0f, 8);

			if (!launchers[idx].bodySprites[0].isDone())
				continue;

			// Copies the carried piece's color onto the cell being released before placePiece
			// frees it.
			Board.cells[launchers[idx].tileRow][launchers[idx].tileCol].tileType =
					Board.cells[gr][gc].tileType;

			// Re-places the launcher on the same cell and releases the tile cell. placePiece
			// clears jumping, so this branch runs once per jump.
			placePiece(idx, launchers[idx].gridRow, launchers[idx].gridCol,
				launchers[idx].tileRow, launchers[idx].tileCol);

			if (idx == 0 && launchers[1].active)
				launchers[1].inPlay = false;
			else if (idx == 1 && launchers[0].active)
				launchers[0].inPlay = false;
		}
	}

	/**
	 * Renders the markers that move from each captured launcher's cell
	 * to the furball's position.
	 * When none is left moving, switches to phase 5.
	 */
	private static void animateBars() {
		float barMax = AnimationPresets.hurtFrames.getValue();
		float barWidth = AnimationPresets.hurtFrames.getSecondaryValue();
		float startX, startY;
		boolean allDone = true;

		for (int i = 0; i < 2; i++) {
			if (!launchers[i].captured) {
				continue;
			}

			// allDone only holds if no launcher was still captured at the start of this tick. A
			// marker that finishes now moves to phase 5 on the next tick.
			allDone = false;
			startX = Board.columnX(launchers[i].gridCol);
			startY = Board.rowY(launchers[i].gridRow);

			SpriteRenderer2.drawSpriteScaled(-952759878, true,
				new float[]{
					launchers[i].shadowSprites[0].ease(500.0f, 10.0f, barMax, startX, 10.0f, 30),
					launchers[i].shadowSprites[1].ease(500.0f, 10.0f, barWidth, startY, 10.0f, 30),
					32.0f, 32.0f,
					0.0f, 0.0f, 0.125f, 0.5f, 0.5f, 0.5f});

			if (launchers[i].shadowSprites[0].isDone()
					&& launchers[i].shadowSprites[1].isDone()) {
				launchers[i].captured = false;
			}
		}

		if (allDone) {
			showingResult = false;
			phase = 5;
		}
	}

	/**
	 * Game-tick phase state machine.
	 * Responsible for advancing animation sequences each tick.
	 */
	public static void updateState() {
		// Flow: 1 → 6 (waits for x ≥ 240) → 4 (waits for animation 11 at frame 16) → 3 → 0. After
		// the markers finish: 5 → 2 → 0. Launching always enters at 4.
		switch (phase) {
			case 1:
				AnimationPresets.hurtFrames.switchTrack(12, 2, 10, 240);
				AnimationPresets.hurtFrames.startKeyframe(12);
				AnimationPresets.hurtFrames.configureKeyframe(
						-952759878, 1, 16, true, 1, 16.0f, false, false);
				phase = 6;
				AnimationPresets.hurtFrames.setValues(200.0f, 100.0f);
				break;

			case 4:
				if (AnimationPresets.hurtFrames.getRoundedValue() >= 16
						&& AnimationPresets.hurtFrames.getTrackType() == 11) {
					AnimationPresets.hurtFrames.switchTrack(13, 3, 240, 240);
					AnimationPresets.hurtFrames.startKeyframe(-1151050490);
					AnimationPresets.hurtFrames.configureKeyframe(
							-1151050490, 1, 4, false, 0, 10.0f, false, true);
					phase = 3;
				}
				break;

			case 5:
				if (AnimationPresets.hurtFrames.getRoundedValue() >= 12
						&& AnimationPresets.hurtFrames.getTrackType() == 13) {
					AnimationPresets.hurtFrames.switchTrack(13, 3, 240, 240);
					AnimationPresets.hurtFrames.startKeyframe(-1151050490);
					AnimationPresets.hurtFrames.configureKeyframe(
							-1151050490, 13, 16, false, 0, 10.0f, false, true);
					phase = 2;
				}
				break;

			case 6:
				if (AnimationPresets.hurtFrames.getValue() >= 240.0f) {
					AnimationPresets.hurtFrames.switchTrack(11, 3, 240, 240);
					AnimationPresets.hurtFrames.configureKeyframe(
							-952759878, 1, 16, false, -1, 20.0f, false, false);
					phase = 4;
				}
				break;

			case 2:
				AnimationPresets.hurtFrames.switchTrack(11, 3, 240, 240);
				AnimationPresets.hurtFrames.startKeyframe(-952759878);
				AnimationPresets.hurtFrames.configureKeyframe(
						-952759878, 1, 16, true, -1, 10.0f, false, true);
				phase = 0;
				break;

			case 3:
				AnimationPresets.hurtFrames.switchTrack(13, 3, 240, 240);
				AnimationPresets.hurtFrames.startKeyframe(-1151050490);
				AnimationPresets.hurtFrames.configureKeyframe(
						-1151050490, 5, 12, true, -1, 10.0f, false, true);
				phase = 0;
				break;

			default:
				break;
		}

		AnimationPresets.hurtFrames.updateTrack(false);

		// Fires once per launch, when animation 13 reaches frame 11. Clearing launchPending stops
		// the sound repeating, and showingResult starts the marker animation.
		if (AnimationPresets.hurtFrames.getTrackType() == 13
				&& AnimationPresets.hurtFrames.getRoundedValue() >= 11
				&& launchPending) {
			launchPending = false;
			showingResult = true;

			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSoundOn(R.raw.furballjump_sud, true);
			}
		}

		if (showingResult) {
			animateBars();
		}
	}

	/**
	 * Places a launcher's piece on the grid and updates
	 * piece state, tile state, and animators.
	 *
	 * @param launcherIndex launcher slot
	 * @param gridRow       target row
	 * @param gridCol       target column
	 * @param tileRow       row of the cell to release (-1 for none)
	 * @param tileCol       column of the cell to release (-1 for none)
	 */
	private static void placePiece(int launcherIndex, int gridRow, int gridCol, int tileRow, int tileCol) {
		launchers[launcherIndex].jumping = false;
		launchers[launcherIndex].active = true;
		launchers[launcherIndex].gridRow = gridRow;
		launchers[launcherIndex].gridCol = gridCol;
		launchers[launcherIndex].tileRow = tileRow;
		launchers[launcherIndex].tileCol = tileCol;

		Board.cells[gridRow][gridCol].hasNegativePiece = true;
		Board.cells[gridRow][gridCol].controllerIndex = launcherIndex;

		// -1 marks a fresh launch with no previous cell to release.
		if (tileRow != -1 && tileCol != -1) {
			Board.cells[tileRow][tileCol].hasNegativePiece = false;
			Board.cells[tileRow][tileCol].controllerIndex = -1;
			// Copied before the mode-9 reset below, so the released cell gets the value the target
			// held before it was set to 1.
			Board.cells[tileRow][tileCol].value =
					Board.cells[gridRow][gridCol].value;
		}

		if (Board.levelType == 9) {
			Board.cells[gridRow][gridCol].value = 1;
		}

		animating = false;
		Board.cells[gridRow][gridCol].animators[0].resetProgress();
		Board.cells[gridRow][gridCol].animators[1].resetProgress();
		launchers[launcherIndex].bodySprites[0].resetProgress();
		launchers[launcherIndex].bodySprites[1].resetProgress();
		cursorSprite.reset();
	}
}
