/*
 * Runs a board mode in which spiders land on a 9x9 grid, leave webs on the cells they visit and
 * are removed when their cells are cleared. Board.cells occupancy holds the web state: 1 marks a
 * web, and 2 marks a web with no free neighbour. The static pieces and reserved arrays hold spider
 * state by cell, and every static method reads or writes them. Each turn, advanceTurn gives each
 * placed spider a target and may call placeNextPiece to add one. Each frame, update, movePieces,
 * animatePiece, drawGrowing and updateBursts move and draw the spiders. The constructor must fill
 * pieces before any static method runs, and initialize must run before startLevel; hasPlayableMove
 * and updateStatus then decide whether the level is won or lost.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class SpiderMode {

	/**
	 * Holds 21 entries filled by initialize and loadLevelFile; exportLevel reads them with a
	 * 1-based level number, so entry 0 is level 1.
	 */
	public static LevelInfo[] levels;

	/**
	 * Direction of the idle horizontal swing drawn in update: true moves the hanging spider right,
	 * false moves it left.
	 */
	private static boolean swingUp = false;

	// Shared helpers
	private static final Random RNG = new Random();
	private static final Paint PAINT = new Paint();

	// Active creatures on the board
	public final static Piece[][] pieces = new Piece[9][9];
	/**
	 * Cells already claimed as a target during the current advanceTurn call, so two spiders in one
	 * turn cannot choose the same cell; advanceTurn clears it at its start.
	 */
	private static final boolean[][] reserved = new boolean[9][9];
	/**
	 * Receives the stored level fields in startLevel.
	 */
	private static final ScoreAdjuster levelData = new ScoreAdjuster();

	private static Path linePath;
	/**
	 * Top y of the hanging line; each placement sets it to -1.
	 */
	private static float lineY;
	/**
	 * Set by removePiece when a placed spider starts bursting and cleared by updateBursts once no
	 * bursts remain; while it is set, advanceTurn gives no spider a move.
	 */
	public static boolean dropPending = false;
	/**
	 * True while a new spider flies along its Bezier curve toward its cell in update; isIdle reads
	 * it.
	 */
	public static boolean placing = false;
	/**
	 * Recomputed on every movePieces call: true only if some piece was still moving in that call.
	 */
	public static boolean moving = false;
	/**
	 * Screen centre of the cell chosen by placeNextPiece; copied into the landing piece when the
	 * flight ends.
	 */
	private static float targetX;
	private static float targetY = 0.0f;
	/**
	 * Column x of the chosen cell; after landing, the line is drawn here while it retracts.
	 */
	public static float startX;
	/**
	 * Set when the placement flight ends and cleared when the retract tween finishes, so update
	 * draws the three phases in turn: flight, retract, idle swing.
	 */
	public static boolean retracting = false;
	/**
	 * Results of the two passes in hasPlayableMove; each holds the size of the last region
	 * measured.
	 */
	private static int matchSize = 0;
	private static int chainSize = 0;
	/**
	 * Running counter shared by the recursive measureRegion and measureChain calls; it must be
	 * reset before each new start cell.
	 */
	private static int regionCount = 0;
	/**
	 * Upper limit on the spider count for spawning in advanceTurn; startLevel sets it to 6.
	 */
	private static int levelCap;
	/**
	 * Cell that receives the spider when the placement flight ends in update.
	 */
	private static int placeRow;

	private static int placeCol;

	// Helper components reused across frames
	private static final Tween tween = new Tween();
	/**
	 * Draws the idle hanging spider as a wrapping sprite strip.
	 */
	private static final SpriteAnimator pulse = new SpriteAnimator(false);
	/**
	 * Three control points of the quadratic Bezier used in the placement flight: points[0] is the
	 * swinging spider, points[1] is a fixed control point at (160, 80), and points[2] is the
	 * target cell centre.
	 */
	public static final float[][] points = new float[3][2];
	// Per-cell spider state
	public class Piece {
		/**
		 * The array is indexed by cell, not by spider, so a move clears this flag on the source
		 * and sets it on the destination piece.
		 */
		public boolean placed = false;
		/**
		 * Refreshed by countPlaced every turn; movePieces adds offsets to them to find the
		 * destination cell.
		 */
		public int row;
		public int col;
		/**
		 * Screen position used for drawing while wandering or moving.
		 */
		public float posX;
		public float posY;
		/**
		 * Floor of spinPhase, from 0 to 4; selects a column of the six-column sprite strip.
		 */
		public float frame;
		/**
		 * Wander direction on each axis, set in animatePiece to Board.randomInt(3) - 1.
		 */
		float velocityX;
		float velocityY;
		/**
		 * True from the moment advanceTurn gives this spider a target until movePieces lands it.
		 */
		public boolean moving = false;
		/**
		 * Offset from the position to the target, taken when the turn starts; movePieces moves by
		 * remain/500 per unit of frame time.
		 */
		public float remainX = 0;
		public float remainY = 0;
		public float targetY = 0;
		public float targetX = 0;
		/**
		 * Drawing rotation in degrees: 0 faces up (row - 1), 90 right, 180 down, 270 left, with
		 * the diagonals in between.
		 */
		public int angle = 0;
		/**
		 * Neighbour index from chooseDirection: 0 up-left, 1 up, 2 up-right, 3 left, 4 right, 5
		 * down-left, 6 down, 7 down-right; -1 means a jump to a random free cell.
		 */
		public int direction = -1;
		/**
		 * Drives the scale pulse in drawGrowing; spinAngle runs from 0 to 180.
		 */
		public boolean spinning = false;
		public float spinAngle = 0;
		/**
		 * Position of the spider during the second, sliding stage of a burst.
		 */
		public float screenX;
		public float screenY;
		/**
		 * A burst has two stages: burstTime from 0 to 1 is the bounce, and past 1 the spider
		 * slides off.
		 */
		public boolean bursting = false;
		public float burstTime = 0.0f;
		/**
		 * Wander phase; animatePiece adds 0.002 per unit of frame time and resets it once frame
		 * reaches 4.
		 */
		public float spinPhase = 0.0f;

		/**
		 * Per-piece tweens used for jump moves and the burst slide; countPlaced and the end of a
		 * burst reset them.
		 */
		final Tween xTween = new Tween();
		final Tween yTween = new Tween();

		/**
		 * Texture coordinates of the current wander frame.
		 */
		float uvLeft;
		float uvTop;

		float uvRight;
		float uvBottom;
	}

	// Creates the board-sized grid of piece holders
	public SpiderMode() {
		// Piece is a non-static inner class, so it can only be created through an instance; every
		// static method that reads pieces depends on this constructor having run once.
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				pieces[row][col] = new Piece();
			}
		}

	}
	// Removes spiders row by row until the given number of rows with active cells is reached
	public static void removeGroups(final int count) {
		// Counts the rows that contain at least one enabled cell, calls removePiece on every
		// enabled cell of each such row, and stops after the row that makes the count equal count.
		// Example: with count 2 and rows 0 and 1 fully disabled, rows 2 and 3 are cleared and the
		// loop stops.
		int groups = 0;

		for (int row = 0; row < 9; row++) {
			boolean counted = false;
			for (int col = 0; col < 9; col++) {
				if (Board.cells[row][col].enabled) {
					if (!counted) {
						groups++;
						counted = true;
					}
					removePiece(row, col);
				}
			}
			if (groups == count) {
				break;
			}
		}
	}
	// Checks whether player still has a move to make
	public static boolean hasPlayableMove() {
		// Pass one looks for at least two connected cells of one tile type without webs; pass two
		// allows webbed cells (occupancy 1) and needs at least three. The visited flags on
		// Board.cells stay set after the call.
		matchSize = 0;
		chainSize = 0;

		// The measure functions only set visited, so the flags must be cleared before each pass.
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				Board.cells[row][col].visited = false;

			}

		}

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (Board.cells[row][col].tileType >= 0 && Board.cells[row][col].enabled
						&& !Board.cells[row][col].visited
						&& Board.cells[row][col].occupancy == 0) {

					// Reset here because the recursive calls add to the shared counter and never
					// reset it.
					regionCount = 0;
					chainSize = measureChain(row, col);
				}
				// Checked after the if, so the last measured size also stops the scan.
				if (chainSize >= 2) {
					break;
				}
			}
			if (chainSize >= 2) {
				break;
			}
		}

		if (chainSize >= 2) {
			return true;
		}

		// Cleared again because pass two uses a looser rule (occupancy up to 1); cells marked in
		// pass one would otherwise be skipped.
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				Board.cells[row][col].visited = false;

			}

		}

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (Board.cells[row][col].tileType >= 0 && Board.cells[row][col].enabled
						&& !Board.cells[row][col].visited
						&& Board.cells[row][col].occupancy <= 1
						&& !pieces[row][col].placed) {

					regionCount = 0;
					// Pass two starts only from a cell without a spider, but measureRegion does
					// not check pieces, so its neighbours may hold spiders.
					matchSize = measureRegion(row, col);
				}
				if (matchSize >= 3) {
					break;
				}
			}
			if (matchSize >= 3) {
				break;
			}
		}

		return matchSize >= 3;

	}

	// Counts connected same-color cells for move availability checks
	private static int measureRegion(final int row, final int col) {
		if (row - 1 >= 0 && row - 1 < 9) {
			for (int offset = -1; offset <= 1; offset++) {
				final int nc = col + offset;
				if (nc >= 0 && nc < 9) {
					if (Board.cells[row - 1][nc].tileType == Board.cells[row][col].tileType
							&& Board.cells[row - 1][nc].enabled
							&& !Board.cells[row - 1][nc].visited
							&& Board.cells[row - 1][nc].occupancy <= 1) {
						Board.cells[row - 1][nc].visited = true;
						regionCount++;
						measureRegion(row - 1, nc);
					}
				}
			}
		}

		if (row >= 0 && row < 9) {

			for (int offset = -1; offset <= 1; offset++) {
				final int nc = col + offset;
				if (nc >= 0 && nc < 9) {
					if (Board.cells[row][nc].tileType == Board.cells[row][col].tileType
							&& Board.cells[row][nc].enabled
							&& !Board.cells[row][nc].visited
							&& Board.cells[row][nc].occupancy <= 1) {
						Board.cells[row][nc].visited = true;
						regionCount++;
						measureRegion(row, nc);
					}
				}
			}
		}

		if (row + 1 >= 0 && row + 1 < 9) {
			for (int offset = -1; offset <= 1; offset++) // For each neighbor

			{

				final int nc = col + offset;
				if (nc >= 0 && nc < 9) {
					if (Board.cells[row + 1][nc].tileType == Board.cells[row][col].tileType
							&& Board.cells[row + 1][nc].enabled
							&& !Board.cells[row + 1][nc].visited
							&& Board.cells[row + 1][nc].occupancy <= 1) {
						Board.cells[row + 1][nc].visited = true;

						regionCount++;

						measureRegion(row + 1, nc);
					}
				}
			}
		}

		return regionCount;
	}

	// Counts connected same-color cells that carry no web
	private static int measureChain(final int row, final int col) {

		if (row - 1 >= 0 && row - 1 < 9) {
			for (int offset = -1; offset <= 1; offset++) {
				final int nc = col + offset;
				if (nc >= 0 && nc < 9) {
					if (Board.cells[row - 1][nc].tileType == Board.cells[row][col].tileType
							&& Board.cells[row - 1][nc].enabled
							&& !Board.cells[row - 1][nc].visited
							&& Board.cells[row - 1][nc].occupancy == 0) {
						Board.cells[row - 1][nc].visited = true;
						regionCount++;
						measureChain(row - 1, nc);
					}
				}
			}
		}

		if (row >= 0 && row < 9) {

			for (int offset = -1; offset <= 1; offset++) {
				final int nc = col + offset;
				if (nc >= 0 && nc < 9) {
					if (Board.cells[row][nc].tileType == Board.cells[row][col].tileType
							&& Board.cells[row][nc].enabled
							&& !Board.cells[row][nc].visited
							&& Board.cells[row][nc].occupancy == 0) {
						Board.cells[row][nc].visited = true;

						regionCount++;

						measureChain(row, nc);
					}
				}
			}
		}

		if (row + 1 >= 0 && row + 1 < 9) {
			for (int offset = -1; offset <= 1; offset++) // For each neighbor

			{

				final int nc = col + offset;
				if (nc >= 0 && nc < 9) {
					if (Board.cells[row + 1][nc].tileType == Board.cells[row][col].tileType
							&& Board.cells[row + 1][nc].enabled
							&& !Board.cells[row + 1][nc].visited
							&& Board.cells[row + 1][nc].occupancy == 0) {
						Board.cells[row + 1][nc].visited = true;
						regionCount++;
						measureChain(row + 1, nc);
					}
				}
			}
		}

		return regionCount;
	}

	// Chooses one free slot for the next falling creature
	public static void placeNextPiece() {


		// Tutorial placement always targets row 5, column 2, and presets webs on row 1: columns 1
		// and 3 get occupancy 1 and column 6 gets occupancy 2. It returns before the random choice
		// and the sound.
		if (GameFlow.tutorialMode) {
			placing = true;
			tween.resetProgress();
			startX = Board.columnX(2);
			lineY = -1f;
			targetX = startX;
			targetY = Board.rowY(5);
			placeRow = 5;
			placeCol = 2;
			points[1][0] = 80f * 2f;
			points[1][1] = 40f * 2f;

			points[2][0] = targetX;
			points[2][1] = targetY;


			Board.cells[1][1].occupancy = 1;
			Board.cells[1][3].occupancy = 1;
			Board.cells[1][6].occupancy = 2;
			return;

		}


		// A cell is free when it is enabled, not reserved, holds no spider and has no web.
		int freeCells = 0;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (!reserved[row][col] && !pieces[row][col].placed
						&& Board.cells[row][col].occupancy == 0
						&& Board.cells[row][col].enabled) {
					freeCells++;
				}
			}
		}

		// With no free cell nothing is placed and placing stays false, so update keeps showing the
		// idle swing.
		if (freeCells < 1) {
			return;
		}

		// The target is a 1-based rank among free cells in row-major order. Example: if target is
		// 3 and the free cells in order are (0,4), (0,5) and (2,1), the spider goes to (2,1).
		int target = Board.randomInt(freeCells) + 1;



		if (GameFlow.tutorialMode) {
			target = 24;
		}

		int seen = 0;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (!reserved[row][col] && !pieces[row][col].placed
						&& Board.cells[row][col].occupancy == 0
						&& Board.cells[row][col].enabled) {
					seen++;
				}
				// seen only grows on free cells, so the first cell where it equals target is the
				// free cell with that rank.
				if (seen == target) {

					if (MainMenuScreen.isSoundOn()) {
						SoundPlayer.playSound(R.raw.spider_squeek_sud);
					}


					placing = true;
					tween.resetProgress();
					startX = Board.columnX(col);
					lineY = -1f;
					targetX = startX;
					targetY = Board.rowY(row);
					placeRow = row;
					placeCol = col;
					// Fixed control point (160, 80) that bends the flight curve between the swing
					// position and the target.
					points[1][0] = 80f * 2f;
					points[1][1] = 40f * 2f;

					points[2][0] = targetX;
					points[2][1] = targetY;


					// Leaves the inner loop; the matching check below leaves the outer one.
					break;
				}
			}
			if (seen == target) {
				break;
			}
		}


	}

	// Advances placement and retraction animations
	public static void update() {

		// Once Board.gameOver2 is set, nothing here is drawn or advanced.
		if (Board.gameOver2) {
			return;
		}

		// Elapsed time since the last frame, used only by the idle swing branch here.
		float delta = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);

		if (placing) {

			// Progress t along the flight, from 0 to 1; it feeds the Bezier from points[0] to
			// points[2].
			float t = tween
					.ease(1000, 1f, 0, 1f,
							1, 11);

			final PointF point = new PointF();
			point.set(Board.bezierPoint(t, points[0][0], points[0][1], points[1][0],
					points[1][1], points[2][0], points[2][1]));

			// Makes the sprite grow and shrink during the flight. Example: at t = 0.5, sin(90°) =
			// 1, so the sprite is 54 wide; at t = 0 and t = 1 it is 24.
			float add = (float) Math.sin(Math.toRadians(t * 180)) * (30);



			SpriteRenderer2.drawSpriteScaled(-1027067837,
					true, new float[]{point.x, point.y, 24 + add, 24 + add, 0,
							0, 0.166f, 1f, 0.5f, 0.5f});





			// On landing, the piece is marked placed and its cell webbed, and the same tween is
			// reset for the retract phase; without the reset, the retract would see a finished
			// tween.
			if (tween.isDone()) {

				pieces[placeRow][placeCol].placed = true;
				Board.cells[placeRow][placeCol].occupancy = 1;
				placing = false;

				pieces[placeRow][placeCol].posX = targetX;
				pieces[placeRow][placeCol].posY = targetY;

				retracting = true;
				tween.resetProgress();
			}

		} else if (retracting) {

			// Gives the y of the line end and spider as they are pulled back at column startX.
			float val = tween
					.easeFixed(1, -1, 100, 0.5f, 30);


			SpriteRenderer2.drawSprite(1187524911, new float[]{startX, val, 0.5f, val,
					0, 0, 0.5f, 1, 0.5f, 1});



			SpriteRenderer2.drawSpriteScaled(-1027067837,
					true, new float[]{startX, val, 24, 24, 0, 0, 0.16f, 1f,
							0.5f, 0.5f});


			if (tween.isDone()) {
				// The idle swing resumes from the column where the spider was dropped.
				points[0][0] = startX;
				retracting = false;




			}

		} else {
			// The swing bounces between x = 80 and x = 240, moving delta / 2000 * 100 per frame.
			// Example: a delta of 16 moves it 0.8.
			if (points[0][0] > 80 * 3) {
				swingUp = false;
			}

			if (points[0][0] < 80 * 1) {
				swingUp = true;
			}

			if (swingUp) {
				points[0][0] += (float) (delta / 2000 * 100);
			} else {
				points[0][0] -= (float) (delta / 2000 * 100);
			}


			// Hanging line from lineY, 100 tall, above the swinging spider.
			SpriteRenderer2.drawSprite(1187524911, points[0][0], lineY, 0.5f,
					100, 0, 0, 0.5f, 1);



			pulse.drawStripWrapping(-1027067837, points[0][0], points[0][1], 24, 24, 4, 6);

		}

	}
	// Draws the web overlay of every visible cell
	public static void drawPieces() {
		// Skips cells flagged skipRender; in tutorial mode it also skips fixedTile cells, because
		// the condition reduces to "not tutorial or not fixed".
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (!Board.cells[row][col].skipRender) {
					if (!GameFlow.tutorialMode
							|| (GameFlow.tutorialMode && !Board.cells[row][col].fixedTile)) {
						drawCell(row, col);
					}
				}
			}

		}
	}



	// Draws the web on one cell
	public static void drawCell(final int row, final int col) {

		// Occupancy 1 draws the left half of the web texture (u from 0 to 0.5), and occupancy 2
		// draws the right half (u from 0.5 to 1); any other value draws nothing.
		if (Board.cells[row][col].occupancy == 1 && Board.cells[row][col].enabled) {

			SpriteRenderer2.drawSprite(76956639, new float[]{Board.cells[row][col].centerX, Board.cells[row][col].centerY, Board.cellWidth,
					Board.cellHeight, 0.0f, 0.0f, 0.5f, 1.0f, 0.5f, 0.5f});




		}


		if (Board.cells[row][col].occupancy == 2 && Board.cells[row][col].enabled) {

			SpriteRenderer2.drawSprite(76956639, new float[]{Board.cells[row][col].centerX, Board.cells[row][col].centerY, Board.cellWidth,
					Board.cellHeight, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f});




		}


	}
	// Draws active spiders sitting on the board
	public static void drawPlacedPieces() {



		// Moving pieces are skipped here because drawGrowing draws them.
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (!pieces[row][col].moving) {
					if (pieces[row][col].placed
							&& !Board.cells[row][col].skipRender) {
						if (!GameFlow.tutorialMode
								|| (GameFlow.tutorialMode && !Board.cells[row][col].fixedTile)) {
							drawPieceAt(row, col);
						}
					}
				}

			}

		}





	}
	// Animates idle crawling of each active spider
	public static void updatePieces() {
		// Each enabled cell goes to animatePiece, which both moves and draws its spider.
		long delta = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (Board.cells[row][col].enabled) {
					animatePiece(row, col);
				}
			}

		}

	}
	// Advances one spider sprite wander step
	public static void animatePiece(final int row, final int col) {



		// Only placed spiders that are not moving wander; the wander is drawn here, not in
		// drawPlacedPieces.
		final float delta = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);



		if (!pieces[row][col].moving && pieces[row][col].placed) {

			// Position changes by sin(spinPhase) times the velocity, so over a phase from 0 to 4
			// the spider drifts forward and then partly back. The clamps below keep it within 10
			// of its cell centre on each axis.
			pieces[row][col].spinPhase += delta * 0.002f;
			pieces[row][col].posX += Math.sin(pieces[row][col].spinPhase) * pieces[row][col].velocityX;
			pieces[row][col].posY += Math.sin(pieces[row][col].spinPhase) * pieces[row][col].velocityY;

			if (pieces[row][col].posX >= Board.columnX(col) + 10)
				pieces[row][col].posX = Board.columnX(col) + 10;
			if (pieces[row][col].posX <= Board.columnX(col) - 10)
				pieces[row][col].posX = Board.columnX(col) - 10;
			if (pieces[row][col].posY >= Board.rowY(row) + 10)
				pieces[row][col].posY = Board.rowY(row) + 10;
			if (pieces[row][col].posY <= Board.rowY(row) - 10)
				pieces[row][col].posY = Board.rowY(row) - 10;
			// Frame is 0 to 4; it reaches 4 after the phase grows by 4, which is 2000 units of
			// frame time at 0.002 per unit.
			pieces[row][col].frame = (float) Math.floor(pieces[row][col].spinPhase);

			// Each frame takes one sixth of the strip width. Example: frame 2 gives u from 0.333
			// to 0.5.
			if (pieces[row][col].frame < 5) {
				pieces[row][col].uvTop = 0f;
				pieces[row][col].uvBottom = 1f;


				pieces[row][col].uvLeft = pieces[row][col].frame == 0 ? 0f : pieces[row][col].frame / 6;

				pieces[row][col].uvRight = pieces[row][col].uvLeft + (1f / 6f) + (0);
			}

			// The end of a wander cycle resets the phase and picks a new direction on each axis.
			if (pieces[row][col].frame >= 4) {

				pieces[row][col].frame = 0;
				pieces[row][col].spinPhase = 0.0f;
				final float newX = (int) Math.ceil(Board.randomInt(3) + 1 - 2);
				final float newY = (int) Math.ceil(Board.randomInt(3) + 1 - 2);
				// The angle follows the same map as movePieces: negative y is up (0), positive x
				// is right (90), and the diagonals are 45, 135, 225 and 315; no movement keeps
				// angle 0.
				if (newX == 0f && newY == 0f) {
					pieces[row][col].angle = 0;
				}
				if (newX == 0f && newY < 0f) {
					pieces[row][col].angle = 0;
				}
				if (newX == 0f && newY > 0f) {
					pieces[row][col].angle = 180;
				}
				if (newX < 0f && newY == 0f) {
					pieces[row][col].angle = 270;
				}
				if (newX < 0f && newY < 0f) {
					pieces[row][col].angle = 315;
				}
				if (newX < 0f && newY > 0f) {
					pieces[row][col].angle = 225;
				}
				if (newX > 0f && newY > 0f) {
					pieces[row][col].angle = 135;
				}
				if (newX > 0f && newY == 0f) {
					pieces[row][col].angle = 90;
				}
				if (newX > 0f && newY < 0f) {
					pieces[row][col].angle = 45;
				}

				pieces[row][col].velocityX = newX;
				pieces[row][col].velocityY = newY;
			}



			// Rotates about the spider's own position; endScene must follow each beginScene.
			SpriteRenderer2.beginScene(pieces[row][col].angle, pieces[row][col].posX, pieces[row][col].posY, 0, 0, 0, 1);
			SpriteRenderer2.drawSpriteScaled(-1027067837, true, new float[]{pieces[row][col].posX, pieces[row][col].posY, 24, 24, pieces[row][col].uvLeft, pieces[row][col].uvTop, pieces[row][col].uvRight, pieces[row][col].uvBottom, 0.5f, 0.5f});

			SpriteRenderer2.endScene();



		}


	}

	// Draws one spider facing the correct direction
	public static void drawPieceAt(final int row, final int col) {

		// Cell centre with the board's top offset of 124, the same formula countPlaced uses.
		// Example: with boardLeft 10, cellWidth 40 and column 2, x = 10 + 80 + 20 = 110.
		final float x = Board.boardLeft + col * Board.cellWidth + Board.cellWidth
				/ 2;
		final float y = row * Board.cellHeight + 124 + Board.cellHeight
				/ 2;

		// While the result screen is in phase 3 or later, spiders are drawn without rotation.
		if (ResultScreen.active && ResultScreen.phase >= 3) {



			SpriteRenderer2.drawSpriteScaled(-1027067837,
					true, new float[]{x, y, 24, 24, 0, 0, 0.16f, 1f, 0.5f, 0.5f});


		} else {



			SpriteRenderer2.beginScene(pieces[row][col].angle, x, y, 0, 0, 0, 1);
			SpriteRenderer2.drawSpriteScaled(-1027067837,
					true, new float[]{x, y, 24, 24, 0, 0, 0.16f, 1f, 0.5f, 0.5f});


			SpriteRenderer2.endScene();



		}

	}

	// Moves active spiders toward their assigned targets
	public static void movePieces() {

		float delta = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);

		// Starts false and is set again only if a piece is still moving, so isIdle sees the mode
		// as idle once all spiders have landed.
		moving = false;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (pieces[row][col].moving) {
					moving = true;

					// Straight moves cover remain/500 per unit of frame time, so they take about
					// 500 units whatever the distance. Example: remainX = -40 and delta = 16 give
					// -1.28 per frame.
					float vx = pieces[row][col].remainX / 500 * delta;
					float vy = pieces[row][col].remainY / 500 * delta;

					// Each case moves along its axes until the target is passed, then hands the
					// spider to the neighbouring piece: placed moves there, its cell gets
					// occupancy 1 and the source piece is reset. The source cell keeps its web,
					// which is how webs spread.
					switch (pieces[row][col].direction) {
						case 0:
							pieces[row][col].angle = 315;
							pieces[row][col].posX += vx;
							pieces[row][col].posY += vy;

							// Both coordinates must pass the target, because up-left movement
							// decreases both.
							if (pieces[row][col].posX <= pieces[row][col].targetX
									&& pieces[row][col].posY <= pieces[row][col].targetY) {

								pieces[row - 1][col - 1].angle = 315;

								pieces[row - 1][col - 1].posX = pieces[row][col].targetX;
								pieces[row - 1][col - 1].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row - 1][col - 1].placed = true;

								// Uses the row and col stored by countPlaced, which match this
								// cell for a spider that was placed at the start of the turn.
								Board.cells[pieces[row][col].row - 1][pieces[row][col].col - 1].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;

								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}
							break;
						case 1:

							pieces[row][col].angle = 0;

							pieces[row][col].posY += vy;

							if (pieces[row][col].posY <= pieces[row][col].targetY) {

								pieces[row - 1][col].angle = 0;

								pieces[row - 1][col].posX = pieces[row][col].targetX;
								pieces[row - 1][col].posY = pieces[row][col].targetY;

								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row - 1][col].placed = true;

								Board.cells[pieces[row][col].row - 1][pieces[row][col].col].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}
							break;
						case 2:
							pieces[row][col].angle = 45;
							pieces[row][col].posX += vx;
							pieces[row][col].posY += vy;

							if (pieces[row][col].posX >= pieces[row][col].targetX
									&& pieces[row][col].posY <= pieces[row][col].targetY) {

								pieces[row - 1][col + 1].angle = 45;

								pieces[row - 1][col + 1].posX = pieces[row][col].targetX;
								pieces[row - 1][col + 1].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row - 1][col + 1].placed = true;

								Board.cells[pieces[row][col].row - 1][pieces[row][col].col + 1].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}
							break;
						case 3:
							pieces[row][col].angle = 270;
							pieces[row][col].posX += vx;

							if (pieces[row][col].posX <= pieces[row][col].targetX) {

								pieces[row][col - 1].angle = 270;

								pieces[row][col - 1].posX = pieces[row][col].targetX;
								pieces[row][col - 1].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row][col - 1].placed = true;

								Board.cells[pieces[row][col].row][pieces[row][col].col - 1].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}


							break;
						case 4:

							pieces[row][col].angle = 90;
							pieces[row][col].posX += vx;

							if (pieces[row][col].posX >= pieces[row][col].targetX) {

								pieces[row][col + 1].angle = 90;

								pieces[row][col + 1].posX = pieces[row][col].targetX;
								pieces[row][col + 1].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row][col + 1].placed = true;

								Board.cells[pieces[row][col].row][pieces[row][col].col + 1].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}



							break;
						case 5:
							pieces[row][col].angle = 225;
							pieces[row][col].posX += vx;
							pieces[row][col].posY += vy;

							if (pieces[row][col].posX <= pieces[row][col].targetX
									&& pieces[row][col].posY >= pieces[row][col].targetY) {

								pieces[row][col].angle = 315;

								pieces[row + 1][col - 1].angle = 225;

								pieces[row + 1][col - 1].posX = pieces[row][col].targetX;
								pieces[row + 1][col - 1].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row + 1][col - 1].placed = true;

								Board.cells[pieces[row][col].row + 1][pieces[row][col].col - 1].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}



							break;
						case 6:
							pieces[row][col].angle = 180;
							pieces[row][col].posY += vy;

							if (pieces[row][col].posY >= pieces[row][col].targetY) {

								pieces[row + 1][col].angle = 180;

								pieces[row + 1][col].posX = pieces[row][col].targetX;
								pieces[row + 1][col].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row + 1][col].placed = true;

								Board.cells[pieces[row][col].row + 1][pieces[row][col].col].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}



							break;
						case 7:
							pieces[row][col].angle = 135;
							pieces[row][col].posX += vx;
							pieces[row][col].posY += vy;

							if (pieces[row][col].posX >= pieces[row][col].targetX
									&& pieces[row][col].posY >= pieces[row][col].targetY) {

								pieces[row + 1][col + 1].angle = 135;

								pieces[row + 1][col + 1].posX = pieces[row][col].targetX;
								pieces[row + 1][col + 1].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[row + 1][col + 1].placed = true;

								Board.cells[pieces[row][col].row + 1][pieces[row][col].col + 1].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}



							break;
						// Direction -1: a jump to any free cell, eased by the per-piece tweens
						// from the cell centre to the target, not by the remainX step.
						default:

							final float x2 = Board.columnX(col);
							final float y2 = Board.rowY(row);

							pieces[row][col].posX = pieces[row][col].xTween.ease(
									1000, 1, x2, pieces[row][col].targetX, 1, 30);
							pieces[row][col].posY = pieces[row][col].yTween.ease(
									1000, 1, y2, pieces[row][col].targetY, 1, 30);


							float yDiff = pieces[row][col].targetY - y2;
							float xDiff = pieces[row][col].targetX - Board.columnX(col);

							// atan2 in degrees plus 90 makes 0 face up. Example: a target straight
							// right gives 0 + 90 = 90, and a target straight up gives -90 + 90 =
							// 0.
							pieces[row][col].angle = (int) ((Math.atan2(yDiff, xDiff)) * 57.29577951308232) + 90;
							// Java's % keeps the sign, so an up-left target such as atan2(-1,-1)
							// gives -45, the same rotation as 315.
							pieces[row][col].angle %= 360;

							if (pieces[row][col].xTween.isDone() && pieces[row][col].yTween.isDone()) {

								// Inverts the cell centre formula with integer truncation.
								// Example: targetX = boardLeft + 2.5 * cellWidth gives column 2.
								final int cellCol = (int) ((pieces[row][col].targetX - Board.boardLeft) / Board.cellWidth);
								final int cellRow = (int) ((pieces[row][col].targetY - 124.0f)

										/ Board.cellHeight);



								pieces[cellRow][cellCol].posX = pieces[row][col].targetX;
								pieces[cellRow][cellCol].posY = pieces[row][col].targetY;

								pieces[row][col].posX = pieces[row][col].targetX;
								pieces[row][col].posY = pieces[row][col].targetY;

								pieces[row][col].placed = false;
								pieces[cellRow][cellCol].placed = true;

								Board.cells[cellRow][cellCol].occupancy = 1;
								pieces[row][col].moving = false;
								pieces[row][col].angle = 180;


								pieces[row][col].spinPhase = 0f;
								pieces[row][col].frame = 0f;
								pieces[row][col].velocityX = 0;
								pieces[row][col].velocityY = 0;
							}
					}
				}
			}
		}


	}

	// Draws moving spiders with a short scale pulse
	public static void drawGrowing() {

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				// Only moving spiders with an active pulse are drawn here.
				if (pieces[row][col].moving && pieces[row][col].spinning) {

					float delta = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);

					// A neighbour move reaches 180 after 180 / 0.36 = 500 units, matching the
					// straight move time; a jump grows at half that rate and takes 1000 units.
					if (pieces[row][col].direction >= 0 && pieces[row][col].direction < 8) {
						pieces[row][col].spinAngle += delta * 0.36f;
					} else {
						pieces[row][col].spinAngle += delta * 0.18f;
					}

					// Clamped at 180, where sin gives 0, so the sprite ends at its base size of
					// 24.
					if (pieces[row][col].spinAngle >= 180) {
						pieces[row][col].spinAngle = 180;
						pieces[row][col].spinning = false;
					}

					// Size peaks at 34 when spinAngle is 90.
					final float myScale = 24 + (float) (Math.sin(Math.toRadians(pieces[row][col].spinAngle)) * 10);
					final float myScaleY = 24 + (float) (Math.sin(Math.toRadians(pieces[row][col].spinAngle)) * 10);



					SpriteRenderer2.beginScene(pieces[row][col].angle, pieces[row][col].posX, pieces[row][col].posY, 0, 0, 0, 1);
					SpriteRenderer2.drawSpriteScaled(-1027067837, true, new float[]{pieces[row][col].posX, pieces[row][col].posY, myScale, myScaleY, 0, 0, 0.16f, 1f, 0.5f, 0.5f});

					SpriteRenderer2.endScene();



				}

			}
		}

	}

	// Decides the next move for every placed spider
	public static void advanceTurn() {

		// countPlaced must run first: it snaps spiders to their cell centres, refreshes row and
		// col, and resets the tweens that the move code uses.
		final int activeCreatures = countPlaced();

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				reserved[row][col] = false;
			}
		}

		boolean movedAny = false;

		// While a burst is still pending, no spider gets a move this turn.
		if (!dropPending) {

			if (activeCreatures > 0) {

				for (int r = 0; r < 9; r++) {
					for (int c = 0; c < 9; c++) {
						if (pieces[r][c].placed) {

							// chooseDirection returns a neighbour that is already free, or -1 when
							// 20 tries fail. The case checks below still matter in tutorial mode,
							// where direction 2 is forced without that test.
							int lastRand = chooseDirection(r, c);

							if (GameFlow.tutorialMode) {
								pieces[r][c].direction = 2;
								lastRand = 2;
							} else {
								pieces[r][c].direction = lastRand;
							}

							// Each case sets the target to the neighbour's cell centre, starts the
							// pulse, marks the piece moving and reserves the cell.
							switch (lastRand) {
								case 0:

									if (r - 1 >= 0 && c - 1 >= 0 && !pieces[r - 1][c - 1].placed
											&& Board.cells[r - 1][c - 1].occupancy == 0
											&& Board.cells[r - 1][c - 1].enabled
											&& !reserved[r - 1][c - 1]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r - 1][c - 1].centerX;
										pieces[r][c].targetY = Board.cells[r - 1][c - 1].centerY;
										pieces[r][c].moving = true;

										reserved[r - 1][c - 1] = true;
										movedAny = true;
									}

									break;
								case 1:

									if (r - 1 >= 0 && !pieces[r - 1][c].placed
											&& Board.cells[r - 1][c].occupancy == 0
											&& Board.cells[r - 1][c].enabled
											&& !reserved[r - 1][c]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r - 1][c].centerX;
										pieces[r][c].targetY = Board.cells[r - 1][c].centerY;
										pieces[r][c].moving = true;

										reserved[r - 1][c] = true;
										movedAny = true;
									}

									break;
								case 2:

									if (r - 1 >= 0 && c + 1 < 9
											&& !pieces[r - 1][c + 1].placed
											&& Board.cells[r - 1][c + 1].occupancy == 0
											&& Board.cells[r - 1][c + 1].enabled
											&& !reserved[r - 1][c + 1]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r - 1][c + 1].centerX;
										pieces[r][c].targetY = Board.cells[r - 1][c + 1].centerY;
										pieces[r][c].moving = true;

										reserved[r - 1][c + 1] = true;
										movedAny = true;
									}

									break;
								case 3:

									if (c - 1 >= 0 && !pieces[r][c - 1].placed
											&& Board.cells[r][c - 1].occupancy == 0
											&& Board.cells[r][c - 1].enabled
											&& !reserved[r][c - 1]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r][c - 1].centerX;
										pieces[r][c].targetY = Board.cells[r][c - 1].centerY;
										pieces[r][c].moving = true;

										reserved[r][c - 1] = true;
										movedAny = true;
									}

									break;
								case 4:

									if (c + 1 < 9 && !pieces[r][c + 1].placed
											&& Board.cells[r][c + 1].occupancy == 0
											&& Board.cells[r][c + 1].enabled
											&& !reserved[r][c + 1]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r][c + 1].centerX;
										pieces[r][c].targetY = Board.cells[r][c + 1].centerY;
										pieces[r][c].moving = true;

										reserved[r][c + 1] = true;
										movedAny = true;
									}

									break;
								case 5:

									if (r + 1 < 9 && c - 1 >= 0
											&& !pieces[r + 1][c - 1].placed
											&& Board.cells[r + 1][c - 1].occupancy == 0
											&& Board.cells[r + 1][c - 1].enabled
											&& !reserved[r + 1][c - 1]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r + 1][c - 1].centerX;
										pieces[r][c].targetY = Board.cells[r + 1][c - 1].centerY;
										pieces[r][c].moving = true;

										reserved[r + 1][c - 1] = true;
										movedAny = true;
									}

									break;
								case 6:

									if (r + 1 < 9 && !pieces[r + 1][c].placed
											&& Board.cells[r + 1][c].occupancy == 0
											&& Board.cells[r + 1][c].enabled && !reserved[r + 1][c]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r + 1][c].centerX;
										pieces[r][c].targetY = Board.cells[r + 1][c].centerY;
										pieces[r][c].moving = true;

										reserved[r + 1][c] = true;
										movedAny = true;
									}

									break;
								case 7:

									if (r + 1 < 9 && c + 1 < 9
											&& !pieces[r + 1][c + 1].placed
											&& Board.cells[r + 1][c + 1].occupancy == 0
											&& Board.cells[r + 1][c + 1].enabled
											&& !reserved[r + 1][c + 1]) {
										pieces[r][c].spinAngle = 0;
										pieces[r][c].spinning = true;
										pieces[r][c].targetX = Board.cells[r + 1][c + 1].centerX;
										pieces[r][c].targetY = Board.cells[r + 1][c + 1].centerY;
										pieces[r][c].moving = true;

										reserved[r + 1][c + 1] = true;
										movedAny = true;
									}

									break;
								// Jump case: picks a free cell anywhere on the board by 1-based
								// rank in row-major order, the same way placeNextPiece does.
								default:

									int freeCells = 0;

									for (int i = 0; i < 9; i++) {
										for (int j = 0; j < 9; j++) {
											if (Board.cells[i][j].occupancy == 0 && !reserved[i][j]
													&& !pieces[i][j].placed
													&& Board.cells[i][j].enabled) {
												freeCells++;
											}
										}
									}

									if (freeCells > 0) {

										final int selectedCell = Board.randomInt(freeCells)
												+ 1;
										int count = 0;

										for (int row2 = 0; row2 < 9; row2++) {
											for (int col2 = 0; col2 < 9; col2++) {
												if (Board.cells[row2][col2].occupancy == 0
														&& !reserved[row2][col2]
														&& !pieces[row2][col2].placed
														&& Board.cells[row2][col2].enabled) {
													count++;
												}
												if (count == selectedCell) {
													pieces[r][c].spinning = true;
													pieces[r][c].spinAngle = 0;
													pieces[r][c].targetX = Board.cells[row2][col2].centerX;
													pieces[r][c].targetY = Board.cells[row2][col2].centerY;
													pieces[r][c].moving = true;

													reserved[row2][col2] = true;
													movedAny = true;
													break;
												}

											}

											if (count == selectedCell) {
												break;
											}

										}

									}

									break;
							}

							// Computed for every placed spider, but movePieces reads it only for
							// pieces marked moving.
							pieces[r][c].remainX = pieces[r][c].targetX - pieces[r][c].posX;
							pieces[r][c].remainY = pieces[r][c].targetY - pieces[r][c].posY;


						}
					}
				}
			}
		}

		// Counts enabled cells that carry a web of either kind.
		int envSpaces = 0;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (Board.cells[row][col].enabled) {
					if (Board.cells[row][col].occupancy >= 1) {
						envSpaces++;
					}

				}
			}
		}

		// Spiders given a move are still placed until they land, so this count matches the one
		// taken at the start of the turn.
		int placedCreatures = countPlaced();

		// With no spider left, one is always added, except when the selected level id is 78.
		if (placedCreatures <= 0) {
			if (GateRenderer.getSelectedLevelId() != 78) {

				placeNextPiece();
			}
		}

		// One or two spiders: a new one comes when webbed cells / 2 is at least the count. Three
		// up to levelCap - 1: it needs webbed cells / 4. Example: 3 spiders with 12 webbed cells
		// give 12 / 4 - 3 = 0, so one is added; with 11 webbed cells, 2 - 3 < 0, so none is added.
		if (placedCreatures >= 1 && placedCreatures < 3) {
			if (envSpaces / 2 - placedCreatures >= 0) {
				if (GateRenderer.getSelectedLevelId() != 78) {

					placeNextPiece();
				}
			}
		} else if (placedCreatures >= 3 && placedCreatures < levelCap) {
			if (envSpaces / 4 - placedCreatures >= 0) {
				if (GateRenderer.getSelectedLevelId() != 78) {

					placeNextPiece();
				}
			}
		}

		// Runs after targets are chosen, while the target cells still have occupancy 0, so a cell
		// next to an incoming spider is not sealed yet.
		markSealed();

		// Plays one sound per turn, however many spiders moved.
		if (movedAny) {
			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSound(R.raw.spider_squeek_sud);
			}
		}


	}

	// Counts placed spiders and snaps them back to their cell centres
	private static int countPlaced() {
		// Besides counting, sets row and col, snaps positions to cell centres and resets the
		// tweens; spiders on disabled cells are neither counted nor snapped.
		int count = 0;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (pieces[row][col].placed && Board.cells[row][col].enabled) {

					pieces[row][col].row = row;
					pieces[row][col].col = col;

					pieces[row][col].posX = Board.boardLeft + col * Board.cellWidth
							+ Board.cellWidth / 2;
					pieces[row][col].posY = row * Board.cellHeight + 124
							+ Board.cellHeight / 2;
					pieces[row][col].xTween.resetProgress();
					pieces[row][col].yTween.resetProgress();

					count++;
				}
			}
		}
		return count;
	}

	// Chooses a wander direction for a spider
	private static int chooseDirection(int row, int col) {
		// Random trial of up to 20 picks, so -1 can come back even when a neighbour is free.
		// Example: with one free neighbour, all 20 picks miss with chance (7/8)^20, about 0.07.
		int guard = 0;

		do {
			final int selectedRand = RNG.nextInt(8);
			switch (selectedRand) {
				case 0:

					if (row - 1 >= 0 && col - 1 >= 0
							&& !pieces[row - 1][col - 1].placed
							&& Board.cells[row - 1][col - 1].occupancy == 0
							&& Board.cells[row - 1][col - 1].enabled
							&& !reserved[row - 1][col - 1]) {

						return selectedRand;

					}

					break;
				case 1:

					if (row - 1 >= 0 && !pieces[row - 1][col].placed
							&& Board.cells[row - 1][col].occupancy == 0
							&& Board.cells[row - 1][col].enabled
							&& !reserved[row - 1][col]) {
						return selectedRand;
					}

					break;
				case 2:

					if (row - 1 >= 0 && col + 1 < 9
							&& !pieces[row - 1][col + 1].placed
							&& Board.cells[row - 1][col + 1].occupancy == 0
							&& Board.cells[row - 1][col + 1].enabled
							&& !reserved[row - 1][col + 1]) {
						return selectedRand;
					}

					break;
				case 3:

					if (col - 1 >= 0 && !pieces[row][col - 1].placed
							&& Board.cells[row][col - 1].occupancy == 0
							&& Board.cells[row][col - 1].enabled
							&& !reserved[row][col - 1]) {
						return selectedRand;
					}

					break;
				case 4:

					if (col + 1 < 9 && !pieces[row][col + 1].placed
							&& Board.cells[row][col + 1].occupancy == 0
							&& Board.cells[row][col + 1].enabled
							&& !reserved[row][col + 1]) {
						return selectedRand;
					}

					break;
				case 5:

					if (row + 1 < 9 && col - 1 >= 0
							&& !pieces[row + 1][col - 1].placed
							&& Board.cells[row + 1][col - 1].occupancy == 0
							&& Board.cells[row + 1][col - 1].enabled
							&& !reserved[row + 1][col - 1]) {
						return selectedRand;
					}

					break;
				case 6:

					if (row + 1 < 9 && !pieces[row + 1][col].placed
							&& Board.cells[row + 1][col].occupancy == 0
							&& Board.cells[row + 1][col].enabled && !reserved[row + 1][col]) {
						return selectedRand;
					}

					break;
				case 7:

					if (row + 1 < 9 && col + 1 < 9
							&& !pieces[row + 1][col + 1].placed
							&& Board.cells[row + 1][col + 1].occupancy == 0
							&& Board.cells[row + 1][col + 1].enabled
							&& !reserved[row + 1][col + 1]) {
						return selectedRand;
					}

					break;
			}
			guard++;
			if (guard >= 20) {
				return -1;
			}

		} while (true);

	}

	// Marks webbed cells that have no free neighbour left
	private static void markSealed() {

		// A webbed cell becomes sealed (occupancy 2) when no enabled cell with occupancy 0 lies in
		// its 3x3 block; disabled and off-board cells count as blocked. Sealed cells with a power
		// get passed to PowerManager2.markExploding.
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (Board.cells[row][col].occupancy == 1) {

					boolean sealed = true;

					for (int i = -1; i <= 1; i++) {
						final int r = row + i;
						for (int j = -1; j <= 1; j++) {
							final int c = col + j;

							if (r >= 0 && r < 9 && c >= 0 && c < 9
									&& Board.cells[r][c].occupancy < 1
									&& Board.cells[r][c].enabled
									&& Board.cells[r][c].enabled
									&& Board.cells[r][c].occupancy == 0) {
								sealed = false;
								break;
							}
						}
						if (!sealed) {
							break;
						}
					}

					if (sealed) {
						Board.cells[row][col].occupancy = 2;

						if (Board.cells[row][col].powerIndex != -1) {
							PowerManager2.markExploding(row, col);
						}
					}
				}
			}
		}

	}

	// Updates bounce and slide effects for falling spiders after clears
	public static void updateBursts() {
		// The bounce stage grows burstTime by delta * 0.001; the slide stage grows it four times
		// as fast and eases the spider one cell to the right and to y = 500.
		final float delta = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);
		final float speedFactor = delta / 1000 * 4;
		final float speedFactor2 = delta * 0.001f;

		final PointF balloonPlusPoint = new PointF();

		boolean allFinished = true;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (pieces[row][col].bursting) {
					if (pieces[row][col].burstTime <= 1) {
						pieces[row][col].burstTime += speedFactor2;
						final float myX = col * Board.cellWidth + Board.boardLeft
								+ Board.cellWidth / 2;
						final float myY = row * Board.cellHeight + 124
								+ Board.cellHeight / 2;

						float elastic = Tween.easeOutBounce(pieces[row][col].burstTime, 0,
								40, 1);

						SpriteRenderer2.drawSpriteScaled(-1027067837,
								true, new float[]{myX, myY, 10 + elastic, 10 + elastic,
										0, 0, 0.16f, 1, 1, 0.5f, 0.5f});




					} else if (pieces[row][col].burstTime > 1) {

						final float myX = col * Board.cellWidth + Board.boardLeft
								+ Board.cellWidth / 2;
						final float myY = row * Board.cellHeight + 124
								+ Board.cellHeight / 2;

						pieces[row][col].screenX = pieces[row][col].xTween.ease(
								800, 1, myX, myX + Board.cellWidth, 1,
								0);
						pieces[row][col].screenY = pieces[row][col].yTween.ease(
								800, 1, myY, 500, 1, 0);

						pieces[row][col].burstTime += speedFactor;

						SpriteRenderer2.drawSpriteScaled(-1027067837,
								true, new float[]{pieces[row][col].screenX, pieces[row][col].screenY, 24f + 6f, 24f + 6f, 0, 0, 0.16f, 1f, 1f, 0.5f, 0.5f});




						// The burst ends when both slide tweens finish; they are reset so the next
						// jump or burst starts from zero.
						if (pieces[row][col].xTween.isDone() && pieces[row][col].yTween.isDone()) {
							pieces[row][col].bursting = false;
							pieces[row][col].xTween.resetProgress();
							pieces[row][col].yTween.resetProgress();
						}

					}

					// Any bursting piece keeps allFinished false this frame, including one that
					// finished just now.
					allFinished = false;
				}

			}
		}

		// dropPending is cleared only on a frame with no bursts while the board is not paused.
		if (allFinished) {
			if (!Board.paused) {
				dropPending = false;
			}
		}
	}

	// Starts destroying one creature and its animation
	public static void removePiece(final int r, final int c) {

		// Acts only on cells with a web: Board.onCellCleared runs first and then the web is
		// removed. A spider on the cell starts a burst, while a cell with only a web is simply
		// cleared.
		if (Board.cells[r][c].occupancy >= 1) {
			Board.onCellCleared(r, c);
			Board.cells[r][c].occupancy = 0;
			if (pieces[r][c].placed) {
				pieces[r][c].placed = false;
				pieces[r][c].bursting = true;
				dropPending = true;
				pieces[r][c].burstTime = 0;
				if (MainMenuScreen.isSoundOn()) {
					SoundPlayer.playSound(R.raw.spider_squeek_sud);

				}

			}

		}

	}

	// Reports whether a spider is currently placed on a cell
	public static boolean isPlaced(final int r, final int c) {
		return pieces[r][c].placed;
	}

	// Loads level definitions for the mode
	public void initialize(final Context context) {

		linePath = new Path();
		linePath.moveTo(0, 40);
		linePath.lineTo(0, 200);
		// Entries are created before loading so that any field the file leaves unset keeps its
		// default.
		levels = new LevelInfo[21];

		for (int i = 0; i < levels.length; i++) {
			levels[i] = new LevelInfo();
		}

		loadLevelFile(context);

	}

	// Reads level data from the asset file
	public void loadLevelFile(final Context context) {
		// Each data line holds "~"-separated integers in this order: kind, group, variant, six
		// params, bonus, limit, slots, startMode and rewardId, plus rewardAmount only when
		// rewardId is 1. Any exception is printed and loading stops, keeping the levels read so
		// far; the finally block closes both streams.
		final AssetManager assetManager = context.getAssets();

		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		try {
			inputStream = assetManager.open("Game/Mode_LevelFiles/Spider.txt");
			inputStreamReader = new InputStreamReader(
					inputStream);
			final BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			int i = 0;
			String line;

			do {

				line = bufferedReader.readLine();

				// Comment lines and blank lines are skipped without advancing i; a null line also
				// reaches the loop condition and ends the loop.
				if (line == null || line.startsWith("//")
						|| line.trim().length() == 0) {

					continue;
				}

				final String[] parts = line.split("~");

				levels[i].kind = Integer.parseInt(parts[0]);
				levels[i].group = Integer.parseInt(parts[1]);
				levels[i].variant = Integer.parseInt(parts[2]);
				levels[i].params[0] = Integer.parseInt(parts[3]);
				levels[i].params[1] = Integer.parseInt(parts[4]);
				levels[i].params[2] = Integer.parseInt(parts[5]);
				levels[i].params[3] = Integer.parseInt(parts[6]);
				levels[i].params[4] = Integer.parseInt(parts[7]);
				levels[i].params[5] = Integer.parseInt(parts[8]);
				levels[i].bonus = Integer.parseInt(parts[9]);
				levels[i].limit = Integer.parseInt(parts[10]);
				levels[i].slots = Integer.parseInt(parts[11]);
				levels[i].startMode = Integer.parseInt(parts[12]);
				levels[i].rewardId = Integer.parseInt(parts[13]);

				if (levels[i].rewardId == 1) {
					levels[i].rewardAmount = Integer.parseInt(parts[14]);
				}

				levels[i].originalKind = levels[i].kind;

				i++;

			} while (line != null);

			inputStream.close();
			inputStreamReader.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println(ex.toString());
		} finally {
			try {
				if (inputStreamReader != null) inputStreamReader.close();
				if (inputStream != null) inputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}


		// One-time setup, guarded by the "DefModes13" preference: for levels 1 to 21 it builds a
		// header followed by exportLevel(0, i), stores it under mode 13 as both the pre-generated
		// and the default level, then sets the flag and commits.
		if (!IGT_GameActivity.preferences.getBoolean("DefModes13", false,
				false)) {
			int i = 0;
			String result;
			while (i < 21) {
				// Incremented first so i runs from 1 to 21, matching exportLevel's 1-based level
				// number.
				i++;

				result = "0~0~0~13~" + i + "~false~false~false~0~0~false~-1~-1~0~";
				// Slot 0 makes exportLevel return the string without touching any MapPoint.
				result += exportLevel(0, i);

				GameProgress.putPreGen(13, i, result, false);
				GameProgress.putDefLevel(13, i, result, false);
			}
			IGT_GameActivity.preferences.setBoolean("DefModes13", true, true);
			GameProgress.commitLevels();


		}

	}

	// Initializes session state and current level rules
	public void startLevel() {

		// The stored level fields used here: parts[25] moves, parts[16] level number, parts[24]
		// target score, parts[17] power type, and parts[14] and parts[15] the negative-power flag
		// and mode.
		final int currentSlot = GateRenderer.getSelectedLevelId();

		final String[] parts = GameProgress.getPointsParts(currentSlot);

		levelData.applyLevel(currentSlot, parts);



		PAINT.setColor(Color.WHITE);
		PAINT.setStrokeWidth(1);

		// Clears every animation flag so isIdle reports true at the start of the level.
		placing = false;
		dropPending = false;
		moving = false;
		retracting = false;

		GameFlow.modeIndex = -1;
		GameFlow.refresh();



		if (GameFlow.tutorialMode) {
			GameFlow.modeIndex = 0;
			GameFlow.showStep(0);
		}

		Board.totalMoves = Integer.parseInt(parts[25]);
		Board.movesLeft = Board.totalMoves;


		Board.levelNumber = Integer.parseInt(parts[16]);
		Board.levelTotal = LevelTable.getTotal(Board.currentIndex);

		Board.targetScore = Integer.parseInt(parts[24]);

		PowerManager2.powerType = Integer.parseInt(parts[17]);


		levelCap = 6;

		Board.startTargetScore = Board.targetScore;

		NegativePowerMode.mode = -1;
		NegativePowerMode.modeActive = false;

		if (Integer.parseInt(parts[14]) == 1) {
			NegativePowerMode.modeActive = true;
			NegativePowerMode.mode = Integer.parseInt(parts[15]);
			NegativePowerMode.start(Integer.parseInt(parts[14]),
					Integer.parseInt(parts[15]));

		}



		// Here x is the row index and y the column.
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				pieces[x][y].posX = 0;
				pieces[x][y].posY = 0;
				pieces[x][y].targetX = 0;
				pieces[x][y].targetY = 0;
				pieces[x][y].angle = 180;
				pieces[x][y].moving = false;
				pieces[x][y].bursting = false;
				pieces[x][y].burstTime = 0.0f;
			}
		}

		// Removes all webs and spiders so no state from the previous level remains.
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				Board.cells[x][y].occupancy = 0;
				pieces[x][y].placed = false;

			}
		}

		// Copies the first eight colours of set 0 into the active palette.
		System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);


	}

	// Passes the stored level values on to the game screen
	public static void recordResult(final MapPoint mapPoint,
									final String[] parts) {

		// Passes mode 13 and the stored target score, moves, power type and negative-power fields
		// to the alert banner.
		GameScreen.drawAlertBanner(13, Integer.parseInt(parts[24]), Integer.parseInt(parts[25]), Integer.parseInt(parts[17]), Integer.parseInt(parts[14]), Integer.parseInt(parts[15]), null);

	}

	// Sets the pending bonus or end-of-level action when appropriate
	public void updateStatus() {

		// A win (levelResult 1) needs the preference value read with key 99 to reach the target
		// score, the board and this mode to be idle, and no pending power changes.
		if (Board.playState > 0) {
			if (IGT_GameActivity.preferences.getInt(99, 0,
					false) >= Board.targetScore
					&& Board.isIdle()
					&& !PowerManager2.powersDirty
					&& isIdle()
			) {
				Board.levelResult = 1;
			} else {
				Board.levelResult = 0;
			}
		}



		// A loss needs moves used up, no playable move or no Board.hasMoves(2), plus a score below
		// target and both idle. Because of short-circuiting, hasPlayableMove runs only while moves
		// remain.
		if ((Board.movesLeft <= 0

				|| !hasPlayableMove() || !Board.hasMoves(2))
				&& IGT_GameActivity.preferences.getInt(99, 0,
				false) < Board.targetScore
				&& Board.isIdle()
				&& isIdle()
		) {
			Board.playState = 0;
			Board.levelResult = 2;
		}

	}

	// Converts runtime mode data back to a storable string
	public String exportLevel(final int saveSlot, final int levelNumber) {
		// levelNumber is 1-based. The field order differs from the file: rewardId and rewardAmount
		// come first, then group through startMode, then originalKind, pinned and pinnedCount.
		final String definition = levels[levelNumber - 1].rewardId + "~"
				+ levels[levelNumber - 1].rewardAmount + "~"
				+ levels[levelNumber - 1].group + "~"
				+ levels[levelNumber - 1].variant + "~"
				+ levels[levelNumber - 1].params[0] + "~"
				+ levels[levelNumber - 1].params[1] + "~"
				+ levels[levelNumber - 1].params[2] + "~"
				+ levels[levelNumber - 1].params[3] + "~"
				+ levels[levelNumber - 1].params[4] + "~"
				+ levels[levelNumber - 1].params[5] + "~"
				+ levels[levelNumber - 1].bonus + "~"
				+ levels[levelNumber - 1].limit + "~"
				+ levels[levelNumber - 1].slots + "~"
				+ levels[levelNumber - 1].startMode + "~"
				+ levels[levelNumber - 1].originalKind + "~"
				+ levels[levelNumber - 1].pinned + "~"
				+ levels[levelNumber - 1].pinnedCount;

		// A non-zero slot also copies limit and bonus into that slot's MapPoint and clears its
		// progress fields.
		if (saveSlot != 0) {

			final MapPoint mapPoint = GameProgress.getLevel(saveSlot);
			mapPoint.mapIndex = levels[levelNumber - 1].limit;
			mapPoint.sortKey = levels[levelNumber - 1].bonus;
			mapPoint.colorIndex = 0;
			mapPoint.moveCount = 0;
			mapPoint.lastScore = 0;

			GameProgress.putLevel(saveSlot, mapPoint);
		}

		return definition;
	}

	// Fills in target score and reward for a level
	public String prepareLevel(final int targetLevel, final MapPoint mapPoint) {
		// Caps the bonus score at (currentPage + 1) * 1000 + parts[24] and scales the move limit
		// by the same ratio. Example: parts[24] = 2000, parts[25] = 30, parts[27] = 5000 and page
		// 1 give a cap of 4000, so the bonus is 4000 and the limit is round(4000 / 2000 * 30) =
		// 60.
		final String[] parts = GameProgress.getDefLevel(13,
				targetLevel);

		final boolean hasReward = Integer.parseInt(parts[14]) >= 1;
		final int rewardValue = Integer.parseInt(parts[15]);

		mapPoint.hasReward = hasReward;
		mapPoint.rewardValue = rewardValue;

		int resultLimit = Integer.parseInt(parts[25]);
		int resultLimit2 = Integer.parseInt(parts[24]);

		int computedBonusScore = Integer.parseInt(parts[27]);
		int computedBonusScore2 = (DifficultyManager.currentPage + 1) * 1000
				+ resultLimit2;

		if (computedBonusScore2 < computedBonusScore) {
			computedBonusScore = computedBonusScore2;
		}

		resultLimit = Math.round(computedBonusScore
				/ (float) resultLimit2 * resultLimit);

		mapPoint.mapIndex = resultLimit;
		mapPoint.sortKey = computedBonusScore;
		mapPoint.colorIndex = 0;
		mapPoint.moveCount = 0;
		mapPoint.lastScore = 0;

		final StringBuilder levelDefintion = new StringBuilder();
		// Rebuilds the definition from field 14 onward with fields 24 and 25 replaced, so input
		// field k lands at position k - 14; the last field gets no trailing "~".
		for (int i = 14; i < parts.length; i++) {
			if (i < parts.length - 1) {
				if (i == 25) {
					levelDefintion.append("").append(resultLimit).append("~");
				} else if (i == 24) {
					levelDefintion.append("").append(computedBonusScore).append("~");
				} else {
					levelDefintion.append("").append(parts[i]).append("~");
				}

			} else {
				levelDefintion.append("").append(parts[i]);
			}
		}

		return levelDefintion.toString();
	}

	/**
	 * Idle means neither a placement flight nor any spider move is running; updateStatus requires
	 * it for both a win and a loss.
	 */
	private static boolean isIdle() {

		return !placing && !moving;

	}

	// Load all textures for this mode
	public void loadTextures() {
		// Binds each texture id to its asset file; the draw calls in this class refer to these
		// ids.
		SpriteRenderer2.loadAssetTexture(-1093807543, "Game/GameTextures/spider_2f.png", false);
		SpriteRenderer2.loadAssetTexture(-1027067837, "Game/GameTextures/spider_static.png", false);
		SpriteRenderer2.loadAssetTexture(76956639, "Game/GameTextures/spider_mesh6_2f.png", false);
		SpriteRenderer2.loadAssetTexture(1187524911, "Game/GameTextures/line.png", false);
		SpriteRenderer2.loadAssetTexture(-2026279962, "Game/GameTextures/spiderblast_128.png", false);
	}

}
