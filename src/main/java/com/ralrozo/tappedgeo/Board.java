package com.ralrozo.tappedgeo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.ralrozo.an.animation.BeeSwarm;
import com.ralrozo.an.animation.ParticleEmitter;
import com.ralrozo.an.animation.SliceEffect;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.StarRatings;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.board.CatchTheFlagMode;
import com.ralrozo.an.board.ChainFinder;
import com.ralrozo.an.board.FreezingCandyMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.board.LevelLoader;
import com.ralrozo.an.board.LevelTable;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.an.board.ScoreAdjuster;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.effects.BoardController;
import com.ralrozo.an.effects.BoardLogic;
import com.ralrozo.an.effects.FloodFill;
import com.ralrozo.an.effects.KnifeTrail;
import com.ralrozo.an.effects.MonsterSweep;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.Shooter;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.effects.WaterEffects;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The level screen. It owns the 9x9 board of GameState cells (row first) and the state of the
 * level being played, runs the selected mode (levelType 1 to 13) and the powers, spells, banner
 * and result screen around it. GameRenderer keeps one instance (levelScreen) and drives it through
 * init, setScreen, startLevel, renderFrame and onTouch; everything the modes share is static.
 * The score of the running level is kept in preference 99.
 */
public class Board {
	/** Board top; the modes use the same literal. */
	private static final float BOARD_TOP = 124f;

	public static final GameState[][] cells = new GameState[9][9];
	/** Second copy of the board, written beside cells by the modes and the powers. */
	public static final GameState[][] liveCells = new GameState[9][9];
	/** Cells of the last tapped group, [i][0] row and [i][1] column. */
	public static final int[][] pathCells = new int[81][2];
	public static int pathLength;
	/** First and last board column of each row, last board row of each column. */
	public static final int[] rangeStart = new int[9], rangeEnd = new int[9], laneRow = new int[9];
	/** Tile types of the level; row 0 is copied into activeColors. */
	public static final int[][] colorSets = {{0, 1, 2, 3, 4, 5, 6, 7}};
	/** Tile type given to LevelTable weight slot j. */
	public static final int[] activeColors = {0, 1, 2, 3, 4, 5, 6, 7};
	/** Texture id per tile type: 0-7 written by FruitLayout per level, 8-12 the Bring Me Down pieces. */
	public static final int[] textureIds = {0, 0, 0, 0, 0, 0, 0, 0, -1309121069, -1308197548, -1307274027,
			-1306350506, -1305426985};
	/** Glow frame per tile type, written by FruitLayout per level. */
	public static final String[] boardGlows = new String[8];
	/** Board shapes, "row-col-row-col..." of the cells on the board, indexed by levelNumber - 1. */
	public static final List<String> cellLayouts = new ArrayList<String>();

	/** Cell pitch, drawn tile size and board left edge, in the 320x480 reference space. */
	public static int cellWidth = 34, cellHeight = 34, tileWidth = 32, tileHeight = 32;
	public static int boardLeft = 7;
	public static float spriteHalfWidth = 17f, spriteHalfHeight = 17f;
	public static float startScale = 32f, boardScale = 30f, burstAmplitude = 6f;

	public static final Random random = new Random();

	public static LevelLoader mode1;
	public static ButterflyMode mode2;
	public static GemManiaModes mode3;
	public static WordManiaGame mode4;
	public static MiningGems mode5;
	public static SnowFallMode mode6;
	public static FreezingCandyMode mode7;
	public static BringMeDownMode mode8;
	public static GemModeLogic mode9;
	public static RevealItMode mode10;
	public static ReducingCandyMode mode11;
	public static CatchTheFlagMode mode12;
	public static SpiderMode mode13;

	/** Selected mode, 1 to 13. */
	public static int levelType = 1;
	/** 0 while the banner may show "LEVEL UP"; the pause menu opens only at 0. */
	public static int state;
	/** Above 0 while the level is in play; the modes set it to 0 on a loss. */
	public static int playState;
	/** 0 in play, 1 won, 2 lost; written by the mode's end check. */
	public static int levelResult;
	/** LevelTable row (tile variety, 0 to 39), its start value and the kinds it holds. */
	public static int currentIndex, baseIndex, levelTotal;
	/** Level field 16: board shape and the mode's level option. */
	public static int levelNumber;
	public static int targetScore, startTargetScore, maxScore;
	public static int totalMoves, movesLeft;
	public static int starCount, lastStarCount, ratingMode, maxHeight, fillHeight;
	/** Difficulty inputs of ScoreAdjuster. */
	public static int completion, settingValue, maxValue, maxLevel, minLevel, startCount;
	public static float spawnRate = 20f;
	public static int turnCounter, streakCount, actionCount, comboCount, colorCount, reactionCount;
	public static int playableCellCount, iAmountFruits;

	public static final Tween progressTimer = new Tween(), scoreTween = new Tween(),
			sliceTimer = new Tween();
	public static final SpriteAnimator alertSprite = new SpriteAnimator(false),
			starGlow = new SpriteAnimator(false);

	public static boolean animating, animating2, animating3, animationDone, boardCleared,
			boardLocked, busy, paused, transitioning, inputLocked, menuOpen, tutorialShown;
	public static boolean iceBroken, iceParticlesActive, breakSoundPending, soundEnabled = true;
	public static boolean autoPlay, allHighlighted, allowLocked, hintsVisible, instantIce,
			gameOver2, powerInProgress, timedOut;
	public static boolean actionPerformed, refreshPending, bottomBarHidden;
	public static boolean unlockEnabled = true, pendingLeftUnlock, pendingRightUnlock;

	public static float touchX, touchY, collectX, collectY, waveX, waveY;
	public static int handRow, handCol;
	public static long nextCutSoundTime, lastSoundTime;

	/** Screen step of the level: 1 intro banner, 3 play, 2 result banner, 4 result screen, 7 ended. */
	private static int screen;
	private static boolean opened;
	private static final boolean[][] marked = new boolean[9][9], refilled = new boolean[9][9];
	private static final ParticleEmitter iceParticles = new ParticleEmitter(50);

	static {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				cells[i][j] = new GameState();
				liveCells[i][j] = new GameState();
			}
		}
	}

	/****************************** Screen and level ******************************/

	public void init(Context context) {
		loadLayouts(context);
		FruitLayout.loadFruits();
		SliceEffect.init();
		BoardLogic.initialize();
		BoardController.init();
		WaterEffects.initArrays();
		// The genie's shot pool, one shot per board cell.
		for (int i = 0; i < Shooter.shots.length; i++) {
			Shooter.shots[i] = new Shooter();
		}
		ResultScreen.initialize(context);
		SpellPowers.loadTextures();
		PowerManager2.createPowers();
		LevelBanner.initGoals();
		mode2.loadTextures();
		BeeSwarm.allocate();
		mode5.loadTextures();
		mode6.loadParticleTexture();
		mode8.loadTextures();
		mode9.loadAssets();
		// The level's top bar, 320 by 90: the 64 Gems orbit turns about (160, 30) on it.
		GemModeLogic.panelRect = new float[] {0f, 0f, 320f, 90f};
		mode10.loadTextures();
		mode11.loadTextures();
		mode12.preloadTextures();
		mode13.loadTextures();
	}

	/** Level layouts are optional; without the file every level is played on the full board. */
	private static void loadLayouts(Context context) {
		cellLayouts.clear();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("Game/Mode_LevelFiles/Layouts.txt")));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("//") && line.trim().length() != 0) {
					cellLayouts.add(line.trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	public void setScreen(int modeId) {
		levelType = modeId;
		// StarRatings numbers its cases by the mode each reads: Bring Me Down's is 5, Mining Gems' 8.
		ratingMode = modeId == 5 ? 8 : modeId == 8 ? 5 : modeId;
	}

	/**
	 * Clears the last level, builds the board of the level's shape, lets the selected mode load its
	 * level (targets, moves, its own cell state) and starts the Ready/Go banner.
	 */
	public void startLevel(boolean direct) {
		IGT_GameActivity.preferences.setInt(99, 0, true);
		levelResult = 0;
		playState = 1;
		timedOut = false;
		turnCounter = 0;
		// Bee levels count no moves; the other modes set their own.
		totalMoves = movesLeft = 0;
		starCount = lastStarCount = 0;
		pathLength = 0;
		paused = inputLocked = busy = animating = false;
		CoinManager.resetCoins();
		// The last level's result screen is left behind (retry, or a new level from the map).
		ResultScreen.active = false;
		PowerManager2.enableAllPowers();
		LevelBanner.reset();
		LevelBanner.hideScore();
		String[] parts = GameProgress.getPointsParts(GateRenderer.getSelectedLevelId());
		levelNumber = Integer.parseInt(parts[16]);
		resetBoard();
		// The obstacles start clear; the mode's start sets this level's one going.
		NegativePowerMode.updateModes();
		switch (levelType) {
		case 1: mode1.loadCurrentLevel(); break;
		case 2: mode2.startLevel(); ButterflyMode.spawnNewCells(); break;
		case 3: mode3.startLevel(); break;
		case 4: mode4.startLevel(); break;
		case 5: mode5.startLevel(); break;
		case 6: mode6.startLevel(); break;
		case 7: mode7.setupLevel(); break;
		case 8: mode8.resetGame(); break;
		case 9: mode9.startLevel(); break;
		case 10: mode10.loadLevel(); break;
		case 11: mode11.loadLevel(); ReducingCandyMode.spawnInitialFruits(); break;
		case 12: mode12.startGame(); break;
		case 13: mode13.startLevel(); break;
		}
		if (levelType >= 5 && levelType <= 7) {
			// These modes set the level's tile kinds only now: the board is filled with them anew.
			for (int i = 0; i < 81; i++) {
				cells[i / 9][i % 9].tileType = -1;
			}
		}
		// Some modes clear the board flags while they load; the level's shape is laid again.
		applyLayout();
		refill(false);
		// Snow Fall: the ice grows up from the board's last row and must not freeze its first.
		for (int i = 0; i < 9; i++) {
			if (rangeEnd[i] >= 0) {
				SnowFallMode.bottomRow = i;
			}
			if (rangeEnd[8 - i] >= 0) {
				SnowFallMode.currentLevel = 8 - i;
			}
		}
		if (NegativePowerMode.modeActive) {
			// The obstacle's pieces come onto the new board.
			NegativePowerMode.resetLane(NegativePowerMode.mode);
		}
		PowerManager2.loadPowerTextures();
		maxScore = Integer.parseInt(parts[27]);
		maxValue = maxScore;
		maxLevel = maxHeight = totalMoves;
		minLevel = movesLeft;
		fillHeight = 0;
		LevelBanner.mode = 1;
		LevelBanner.readyPhase = 1;
		LevelBanner.fadeTimer = 255;
		state = 1;
		screen = 1;
		opened = true;
	}

	public static int getMode() {
		return screen;
	}

	public static void setMode(int mode) {
		screen = mode;
	}

	/** True while a level screen is shown. */
	public static boolean isOpen() {
		return opened && GameRenderer.getGameState() == GameRenderer.GAME_STATE_LEVEL_RUNNING;
	}

	public void renderFrame() {
		float elapsed = GameRenderer.getElapsedTime();
		waveX = (float) Math.sin(GameRenderer.currentFrameTime / 300.0) * 4f;
		waveY = (float) Math.cos(GameRenderer.currentFrameTime / 300.0) * 4f;
		moveCells(elapsed);
		drawBoard();
		drawMode();
		if (screen == 3 && !paused) {
			updateMode();
			checkResult();
			if (actionPerformed && isIdle() && !GemModeLogic.selectionMade) {
				// The level's obstacle takes its turn once the move has settled.
				actionPerformed = false;
				NegativePowerMode.checkAutoAdvance();
				NegativePowerMode.setAutoAdvance(false);
			}
		}
		PowerManager2.updatePowers();
		PowerManager2.updateTarget();
		PowerManager2.refreshActive();
		if (PowerManager2.hasExploding && !Shooter.spawnEnabled) {
			// The power tiles a spell or power hit fade out (the genie's aim draws them itself).
			PowerManager2.drawPowerEffects();
		}
		NegativePowerMode.updateEffects();
		// The obstacle's own character runs beside it.
		switch (NegativePowerMode.mode) {
		case 1: BoardController.updateState(); break;
		case 2: MonsterSweep.process(); break;
		case 3: FloodFill.update(); FloodFill.advance(); break;
		}
		NegativePowerMode.drawSlotAnimations();
		NegativePowerMode.drawPieces();
		SpellPowers.update();
		if (SpellPowers.spellCast && !Shooter.shooting && !Shooter.spawnEnabled && !WaterEffects.running
				&& !KnifeTrail.cutting) {
			// The spell has played out; the bar takes the next pick.
			SpellPowers.spellCast = false;
			SpellPowers.selectSpell(100);
		}
		SpellPowers.drawPowerBar(screen == 3);
		LevelBanner.updateScore();
		LevelBanner.updateGoal();
		// The result screen draws the banner itself while it is up.
		if (!ResultScreen.active) {
			LevelBanner.draw();
		}
		switch (screen) {
		case 1:
			// The banner drops its mode to 0 once "Go..." has faded.
			if (LevelBanner.mode == 0) {
				state = 0;
				screen = 3;
			}
			break;
		case 2:
			if (LevelBanner.mode == 0) {
				ResultScreen.start();
				screen = 4;
			}
			break;
		case 7:
			ResultScreen.start();
			screen = 4;
			break;
		}
		if (ResultScreen.active) {
			ResultScreen.updateResult();
			ResultScreen.drawTimerHud();
		}
	}

	/** Runs the mode's end check and turns a result into the result banner. */
	private static void checkResult() {
		switch (levelType) {
		case 1: mode1.updateUnlockState(); break;
		case 2: mode2.checkLevelStatus(); break;
		case 3: mode3.checkLevelState(); break;
		case 4: mode4.checkLevelState(); break;
		case 5: mode5.updateState(); break;
		case 6: mode6.updateGameStatus(); break;
		case 7: mode7.checkLevelState(); break;
		case 8: mode8.checkWin(); break;
		case 9: mode9.updateHintState(); break;
		case 10: mode10.updateLevelState(); break;
		case 11: mode11.updateLevelState(); break;
		case 12: mode12.checkWinCondition(); break;
		case 13: mode13.updateStatus(); break;
		}
		// The map point keeps the result: a win opens the next points, a loss costs a life.
		if (levelResult != 0 && !EndpointMapScreen.mapActive) {
			LevelMap.completePoint(GateRenderer.getSelectedLevelId(), levelResult == 1);
		}
		// A ladder level keeps a win in its ladder instead, which opens the ladder's next level.
		if (levelResult == 1 && EndpointMapScreen.mapActive) {
			EndpointMapScreen.completeLevel(GateRenderer.getSelectedLevelId());
		}
		// Achievements the level completed are queued for the result screen to pay out.
		if (levelResult != 0) {
			AchievementManager.updateAll(AppContext.getContext(), false);
		}
		// Catch The Flag ends a lost game itself (screen 7), without the banner.
		if (screen != 3) {
			return;
		}
		if (levelResult == 1) {
			playState = 0;
			// The result screen's blade slices a fruit for each move left.
			iAmountFruits = movesLeft;
			StarRatings.updateStarRating();
			LevelBanner.finishLevel();
		} else if (levelResult == 2) {
			playState = 0;
			LevelBanner.startFail();
		}
	}

	/** Per-frame updates of the selected mode, in play only. */
	private static void updateMode() {
		switch (levelType) {
		case 3: GemManiaModes.updateAnimations(); break;
		case 4: WordManiaGame.animateTiles(); break;
		case 5: MiningGems.countGems(); MiningGems.updateGems(); break;
		case 6: SnowFallMode.updateSnowflakes(); break;
		case 7: FreezingCandyMode.updateFreezing(); FreezingCandyMode.spawnAndGrow(); break;
		case 8: BringMeDownMode.updateEffects(); break;
		case 9:
			GemModeLogic.animateMove();
			if (GemModeLogic.moving) {
				GemModeLogic.animateSelectedGem();
			}
			break;
		case 10:
			RevealItMode.updateScores();
			RevealItMode.updateTiles();
			RevealItMode.updateRegions();
			RevealItMode.updateFlipping();
			// Once the whole picture is uncovered a ring sweeps it and ends the level.
			if (RevealItMode.cueDone) {
				RevealItMode.animateRevealSweep();
			}
			break;
		case 11: ReducingCandyMode.updateFallingStars(); ReducingCandyMode.updateBoard(); break;
		case 12:
			CatchTheFlagMode.updateGame();
			CatchTheFlagMode.updateCellPulses();
			// The red side plays its turn once its banner has passed.
			if (CatchTheFlagMode.turnPhase == 2 && !CatchTheFlagMode.isAnimating()
					&& !CatchTheFlagMode.bannerShowing && isIdle()) {
				ChainFinder.reset();
				Point tap = ChainFinder.findBestTap();
				handRow = tap.x;
				handCol = tap.y;
				tapGroup(tap.x, tap.y);
			}
			break;
		case 13: SpiderMode.update(); SpiderMode.updatePieces(); SpiderMode.movePieces(); break;
		}
	}

	/** The mode's drawing over the tiles, in the order the result screen uses too. */
	private static void drawMode() {
		switch (levelType) {
		case 2: ButterflyMode.updateAnimations(); BeeSwarm.updateAndDraw(); mode2.render(); break;
		case 3: GemManiaModes.drawCounters(); break;
		case 4:
			WordManiaGame.flashPending();
			WordManiaGame.drawWordLetters();
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					WordManiaGame.drawPaperTile(i, j);
				}
			}
			break;
		case 5: MiningGems.drawAllGems(); MiningGems.drawFalling(); break;
		case 6: SnowFallMode.refreshAllCubes(); break;
		case 7: FreezingCandyMode.drawAllIceCubes(); FreezingCandyMode.drawWaterDrops(); break;
		case 8: BringMeDownMode.spawnEffects(); BringMeDownMode.drawTicks(14); break;
		case 9:
			GemModeLogic.updateCells();
			// The star spins on the merged gem once its group has landed.
			if (GemModeLogic.spinning) {
				GemModeLogic.drawSelector();
			}
			GemModeLogic.drawHud();
			break;
		case 10: RevealItMode.drawTiles(); RevealItMode.drawSparkles(); RevealItMode.drawPercent(); RevealItMode.drawSpinner(); break;
		case 11: ReducingCandyMode.drawSlots(); ReducingCandyMode.drawBasketGlow(); ReducingCandyMode.drawBonusAnimation(); break;
		case 12:
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					CatchTheFlagMode.drawFlagCell(i, j);
				}
			}
			CatchTheFlagMode.drawHandHint();
			break;
		case 13: SpiderMode.drawPieces(); SpiderMode.drawPlacedPieces(); SpiderMode.drawGrowing(); break;
		}
	}

	/**
	 * A tap on the board: with a spell selected the touch is queued for SpellPowers, which replays
	 * it on its next update; otherwise a release on a cell fires the cell's power or takes its group.
	 */
	public void onTouch(float x, float y, MotionEvent event) {
		touchX = x;
		touchY = y;
		if (screen != 3 || paused || ResultScreen.active) {
			return;
		}
		// The spell bar under the board: a tap on a spell the player holds picks it; on one held
		// none of, it opens that spell's purchase panel, which AdControl then answers.
		if (y > BOARD_TOP + 9 * cellHeight && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			int i = Math.round((x - 120f) / 80f);
			boolean onSpell = i >= 0 && i < 3 && Math.abs(x - MainMenuScreen.powerIconPositions[i].x) < 20
					&& SpellPowers.getSelectedSpell() == 100;
			if (onSpell && SpellPowers.getPowerCount(101 + i) > 0) {
				SpellPowers.selectSpell(101 + i);
				SpellPowers.barAnimating[i] = true;
				SpellPowers.cooldowns[i] = 1;
				Layers.trailLayers[i].restart(false);
			} else if (onSpell) {
				AdControl.selectedItem = 101 + i;
				SpellPowers.enabled = true;
			}
			return;
		}
		int row = rowAt(y);
		int col = columnAt(x);
		if (!isInBounds(row, col)) {
			return;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Spell 100 is "none".
		if (SpellPowers.getSelectedSpell() != 100) {
			PowerManager2.targetRow = row;
			PowerManager2.targetCol = col;
			PowerManager2.tapPosition.set(x, y);
			PowerManager2.powerCount = action == MotionEvent.ACTION_DOWN ? 0
					: action == MotionEvent.ACTION_UP ? 1 : 2;
			refreshPending = true;
			return;
		}
		if (action != MotionEvent.ACTION_UP || inputLocked || !isIdle()) {
			return;
		}
		// 64 Gems: one group at a time, until it has merged and its gem has reached the top bar.
		if (levelType == 9 && (GemModeLogic.selectionMade || GemModeLogic.spinning || GemModeLogic.moving
				|| GemModeLogic.collecting)
				|| levelType == 12 && (CatchTheFlagMode.turnPhase != 1 || CatchTheFlagMode.isAnimating())) {
			return;
		}
		int power = cells[row][col].kind;
		if (power >= 1 && power <= 5 && cells[row][col].enabled) {
			PowerManager2.usePower(power, row, col);
			return;
		}
		tapGroup(row, col);
	}

	/****************************** Board ******************************/

	/**
	 * Builds the board for a new level: the shape of layout levelNumber, every cell reset and
	 * filled by LevelTable's weights of currentIndex, the row and column ranges recounted.
	 */
	public static void resetBoard() {
		System.arraycopy(colorSets[0], 0, activeColors, 0, 8);
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				emptyCell(i, j, cells);
				emptyCell(i, j, liveCells);
			}
		}
		applyLayout();
		refill(false);
	}

	/** Marks the cells of layout levelNumber as board cells and recounts the ranges. */
	private static void applyLayout() {
		String layout = levelNumber >= 1 && levelNumber <= cellLayouts.size()
				? cellLayouts.get(levelNumber - 1) : null;
		boolean[][] onBoard = new boolean[9][9];
		if (layout == null) {
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					onBoard[i][j] = true;
				}
			}
		} else {
			String[] split = layout.split("-");
			for (int i = 0; i + 1 < split.length; i += 2) {
				onBoard[Integer.parseInt(split[i])][Integer.parseInt(split[i + 1])] = true;
			}
		}
		playableCellCount = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				cells[i][j].enabled = liveCells[i][j].enabled = onBoard[i][j];
				if (onBoard[i][j]) {
					playableCellCount++;
				}
			}
		}
		for (int i = 0; i < 9; i++) {
			rangeStart[i] = 9;
			rangeEnd[i] = -1;
			laneRow[i] = -1;
			for (int j = 0; j < 9; j++) {
				if (onBoard[i][j]) {
					rangeStart[i] = Math.min(rangeStart[i], j);
					rangeEnd[i] = j;
				}
				if (onBoard[j][i]) {
					laneRow[i] = j;
				}
			}
		}
	}

	/** Puts every cell back at its place on the board and stops its fall. */
	public static void resetGrid() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				placeCell(cells[i][j], i, j);
				placeCell(liveCells[i][j], i, j);
			}
		}
	}

	private static void placeCell(GameState cell, int row, int col) {
		cell.cellX = cell.drawX = cell.centerX = columnX(col);
		cell.cellY = cell.drawY = cell.centerY = rowY(row);
		cell.isDropping = false;
	}

	/**
	 * Puts one cell of the given grid back at its place, its target there too, keeping its tile and
	 * state: the effects call it on cells they are about to burst, spread or turn round a fruit
	 * piece, which still draw and keep their tile (and a Reveal It cell its part of the picture).
	 */
	public static void refreshCell(int row, int col, GameState[][] grid) {
		placeCell(grid[row][col], row, col);
		grid[row][col].targetX = columnX(col);
		grid[row][col].targetY = rowY(row);
	}

	/** Resets one cell of the given grid to an empty board cell at its place. */
	private static void emptyCell(int row, int col, GameState[][] grid) {
		boolean onBoard = grid[row][col].enabled;
		grid[row][col].reset();
		grid[row][col].enabled = onBoard;
		grid[row][col].tileType = -1;
		grid[row][col].kind = -1;
		grid[row][col].powerIndex = -1;
		grid[row][col].occupied = false;
		grid[row][col].visited = false;
		grid[row][col].hasCoin = false;
		// No Word Mania letter shown or waiting; a blank letter is ' '.
		grid[row][col].slotA.set(' ', 0, false);
		grid[row][col].slotB.set(' ', 0, false);
		placeCell(grid[row][col], row, col);
	}

	/**
	 * After a move or a power: the tiles of each column fall into the emptied board cells below
	 * them, the cells left empty at the top are refilled, and the group marks are cleared.
	 */
	public static void refreshBoard() {
		if (levelType == 10) {
			// Reveal It uncovers the picture under the cells emptied by the move or power.
			RevealItMode.revealTiles();
		}
		for (int j = 0; j < 9; j++) {
			for (int i = 8; i >= 0; i--) {
				if (!cells[i][j].enabled || cells[i][j].tileType >= 0) {
					continue;
				}
				for (int above = i - 1; above >= 0; above--) {
					if (cells[above][j].enabled && cells[above][j].tileType >= 0) {
						moveTile(above, i, j);
						break;
					}
				}
			}
		}
		refill(true);
		clearSelection();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				liveCells[i][j].tileType = cells[i][j].tileType;
				liveCells[i][j].kind = cells[i][j].kind;
				liveCells[i][j].powerIndex = cells[i][j].powerIndex;
				liveCells[i][j].occupied = cells[i][j].occupied;
			}
		}
	}

	private static void moveTile(int from, int to, int col) {
		GameState src = cells[from][col], dst = cells[to][col];
		dst.tileType = src.tileType;
		dst.kind = src.kind;
		dst.powerIndex = src.powerIndex;
		dst.value = src.value;
		dst.hasCoin = src.hasCoin;
		dst.coinIndex = src.coinIndex;
		dst.occupied = src.occupied;
		dst.drawY = src.drawY;
		dst.isDropping = true;
		src.tileType = -1;
		src.kind = -1;
		src.powerIndex = -1;
		src.value = -1;
		src.hasCoin = false;
		src.occupied = false;
		// A Word Mania letter travels with its tile; a tile landing on a waiting cell shows its letter.
		WordManiaGame.copyCell(src, dst);
		src.slotA.set(' ', 0, false);
		if (levelType == 4 && dst.slotA.key == ' ') {
			WordManiaGame.revealCell(to, col);
		}
	}

	/**
	 * Fills the empty board cells with tile types drawn by LevelTable's weights of currentIndex,
	 * never the weight slot drawn just before in the same column. New tiles drop in from above
	 * the board when drop is set.
	 */
	private static void refill(boolean drop) {
		if (levelType == 11 && drop) {
			// Reducing Candy refills only through its bonus stars.
			return;
		}
		int variety = Math.max(0, Math.min(39, currentIndex));
		for (int j = 0; j < 9; j++) {
			int previous = -1;
			int fresh = 0;
			for (int i = 8; i >= 0; i--) {
				if (!cells[i][j].enabled || cells[i][j].tileType >= 0) {
					continue;
				}
				int slot = pickSlot(variety, previous);
				previous = slot;
				cells[i][j].tileType = activeColors[slot];
				cells[i][j].kind = -1;
				cells[i][j].occupied = true;
				if (levelType == 9) {
					// A new 64 Gems gem counts one.
					cells[i][j].value = 1;
				}
				liveCells[i][j].tileType = cells[i][j].tileType;
				if (drop) {
					CoinManager.spawnCoin(i, j);
					fresh++;
					cells[i][j].drawY = BOARD_TOP - fresh * cellHeight;
					cells[i][j].isDropping = true;
					if (levelType == 3) {
						GemManiaModes.randomizeCount(i, j);
					}
					if (levelType == 4) {
						WordManiaGame.revealCell(i, j);
					}
				} else {
					placeCell(cells[i][j], i, j);
				}
				refilled[i][j] = levelType == 8;
			}
		}
		if (levelType == 8) {
			// Bring Me Down puts its pieces into liveCells among the new tiles.
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					liveCells[i][j].tileType = cells[i][j].tileType;
				}
			}
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					// Before resetGame has read the level there is nothing to place.
					if (refilled[i][j] && BringMeDownMode.remaining > 0) {
						BringMeDownMode.assignPiece(i, j);
					}
					refilled[i][j] = false;
				}
			}
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					cells[i][j].tileType = liveCells[i][j].tileType;
				}
			}
		}
	}

	private static int pickSlot(int variety, int previous) {
		int kinds = LevelTable.getTotal(variety);
		int slot = previous;
		// A row with one kind cannot avoid a repeat.
		while (slot == previous) {
			int roll = nextRandom() % 100;
			int sum = 0;
			for (slot = 0; slot < 7; slot++) {
				sum += LevelTable.getCount(variety, slot);
				if (sum > roll) {
					break;
				}
			}
			if (kinds <= 1) {
				break;
			}
		}
		return slot;
	}

	/** Falling tiles move toward their cells at a cell height per 60 ms. */
	private static void moveCells(float elapsed) {
		boolean moving = false;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				GameState cell = cells[i][j];
				if (!cell.isDropping) {
					continue;
				}
				cell.cellX = cell.drawX = columnX(j);
				cell.cellY = rowY(i);
				cell.drawY += cellHeight * elapsed / 60f;
				if (cell.drawY >= cell.cellY) {
					cell.drawY = cell.cellY;
					cell.isDropping = false;
				} else {
					moving = true;
				}
			}
		}
		animating3 = moving;
	}

	/** Draws the tiles of the board cells. */
	public static void drawBoard() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				GameState cell = cells[i][j];
				if (!cell.enabled || cell.tileType < 0 || cell.tileType > 7) {
					continue;
				}
				SpriteRenderer2.drawSprite(textureIds[cell.tileType], cell.drawX, cell.drawY, tileWidth,
						tileHeight, 0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f);
				if (cell.hasCoin) {
					CoinManager.drawCoin(i, j);
				}
			}
		}
		if (SliceEffect.active) {
			updateSliceParticles();
		}
	}

	/** True while no tile falls, no power, water burst or obstacle runs and no group is being taken. */
	public static boolean isIdle() {
		return !animating3 && !busy && !PowerManager2.powersDirty && !PowerManager2.targetActive
				&& !PowerManager2.hasExploding && !WaterEffects.running && !BoardLogic.animating
				&& !BoardLogic.solutionReady && !MonsterSweep.active && !MonsterSweep.finished
				&& !FloodFill.animating && !FloodFill.fading;
	}

	/** True if some group of at least minGroup same-type tiles is left to tap. */
	public static boolean hasMoves(int minGroup) {
		clearMarks();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (!marked[i][j] && canClear(i, j) && markGroup(i, j, cells[i][j].tileType) >= minGroup) {
					return true;
				}
			}
		}
		return false;
	}

	private static void clearMarks() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				marked[i][j] = false;
			}
		}
	}

	/** Marks the eight-way connected same-type group at (row, col), returns its size. */
	private static int markGroup(int row, int col, int type) {
		if (!isInBounds(row, col) || marked[row][col] || !canClear(row, col)
				|| cells[row][col].tileType != type) {
			return 0;
		}
		marked[row][col] = true;
		int size = 1;
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				size += markGroup(row + i, col + j, type);
			}
		}
		return size;
	}

	/** A board cell holding a plain tile. */
	public static boolean canClear(int row, int col) {
		return isInBounds(row, col) && cells[row][col].enabled && cells[row][col].tileType >= 0
				&& cells[row][col].tileType < 8 && !cells[row][col].isLocked
				&& !cells[row][col].isBlocked;
	}

	/**
	 * Takes the group at (row, col) if it holds at least two tiles: each cell goes through the
	 * mode's tap hook, is cleared and scored, a move is spent and the board settles.
	 */
	private static void tapGroup(int row, int col) {
		if (!canClear(row, col)) {
			return;
		}
		int type = cells[row][col].tileType;
		clearMarks();
		int size = markGroup(row, col, type);
		if (size < 2) {
			return;
		}
		// The tapped cell comes first: 64 Gems merges the group into it.
		pathCells[0][0] = row;
		pathCells[0][1] = col;
		pathLength = 1;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (marked[i][j] && (i != row || j != col)) {
					pathCells[pathLength][0] = i;
					pathCells[pathLength][1] = j;
					pathLength++;
				}
			}
		}
		actionPerformed = true;
		turnCounter++;
		// Butterfly and Catch The Flag have no move limit.
		if (levelType != 2 && levelType != 12) {
			movesLeft--;
		}
		fillHeight = totalMoves - movesLeft;
		minLevel = movesLeft;
		NegativePowerMode.advanceIdleTimers();
		NegativePowerMode.advanceTick();
		NegativePowerMode.setAutoAdvance(true);
		if (levelType == 9) {
			// The chain flies into the tapped cell; the mode commits the board when it lands.
			PowerManager2.targetRow = row;
			PowerManager2.targetCol = col;
			GemModeLogic.startMove(size);
			addScore(size, columnX(col), rowY(row));
			return;
		}
		if (levelType == 11) {
			// The bonus slots under the group pay out as falling stars once the board has settled.
			ReducingCandyMode.updateBonusTarget();
			ReducingCandyMode.restartRequested = true;
		}
		for (int k = 0; k < pathLength; k++) {
			int r = pathCells[k][0], c = pathCells[k][1];
			PowerManager2.onCellTapped(r, c);
			onCellCleared(r, c);
			cells[r][c].tileType = -1;
			cells[r][c].occupied = false;
			liveCells[r][c].tileType = -1;
		}
		if (levelType == 3) {
			GemManiaModes.fillCells(type, size);
		}
		addScore(size, columnX(col), rowY(row));
		refreshBoard();
		switch (levelType) {
		case 2: ButterflyMode.dropCells(); break;
		case 4: WordManiaGame.ticking = true; WordManiaGame.tickTiles(); break;
		case 6: SnowFallMode.updateIceStates(); break;
		case 8: BringMeDownMode.clearMatches(); break;
		case 10: RevealItMode.checkBonus(); break;
		case 11: ReducingCandyMode.updateSlots(); break;
		case 12: CatchTheFlagMode.endTurn(); break;
		case 13: SpiderMode.advanceTurn(); break;
		}
		if (levelType == 12) {
			// The red side's share of the flags it needs, read as the threat on the player.
			completion = CatchTheFlagMode.teamCounts[2] * 100 / Math.max(1, CatchTheFlagMode.flagsToWin);
		}
		if (size >= 10 && PowerManager2.powerType > 0 && !PowerManager2.targetActive) {
			// A chain of ten or more summons the level's power onto the tapped cell.
			PowerManager2.targetRow = row;
			PowerManager2.targetCol = col;
			PowerManager2.startTarget();
		}
		StarRatings.updateStarRating();
		ScoreAdjuster.updateByMode();
	}

	/** A group of n tiles scores n * n * 10. */
	private static void addScore(int count, float x, float y) {
		int points = count * count * 10;
		IGT_GameActivity.preferences.setInt(99, IGT_GameActivity.preferences.getInt(99, 0, false)
				+ points, true);
		LevelBanner.scoreDelta = points;
		LevelBanner.showScore(x, y);
	}

	/** Tiles cleared by a spell or power: scored like a group of that many. */
	public static void applySliceCount(int count) {
		if (count > 0) {
			addScore(count, 160f, 240f);
			StarRatings.updateStarRating();
		}
	}

	/** Board part of a tapped cell in the modes that route it here: a taken tile thaws its neighbours. */
	public static void tapCell(int row, int col) {
		if (levelType == 7) {
			FreezingCandyMode.thawNeighbors(row, col);
		}
	}

	/** The burst of one cleared cell. */
	public static void onCellCleared(int row, int col) {
		if (cells[row][col].tileType >= 0 && cells[row][col].tileType < 8) {
			spawnEffect(R.drawable.fruit_slice, cells[row][col].tileType, columnX(col), rowY(row), 0, 1f);
		}
		onCellCleared();
	}

	public static void onCellCleared() {
		breakSoundPending = true;
		if (MainMenuScreen.isSoundOn() && System.currentTimeMillis() >= nextCutSoundTime) {
			SoundPlayer.playSound(R.raw.knifecut_sud);
			nextCutSoundTime = System.currentTimeMillis() + 100;
		}
	}

	/** Starts the grow-and-shrink pulse of one cell. */
	public static void pulseCell(int row, int col) {
		cells[row][col].isPulsing = true;
		cells[row][col].pendingTween.resetProgress();
	}

	/** Drops the group and hint marks of every cell. */
	public static void clearSelection() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				cells[i][j].visited = false;
				cells[i][j].isSelected = false;
				cells[i][j].showHint = false;
				cells[i][j].hintShown = false;
			}
		}
	}

	/** Slice particles of a tile of type index, flying off (x, y). */
	public static void spawnEffect(int texture, int index, float x, float y, int layer, float scale) {
		SliceEffect.spawn(texture, index, x, y);
		iceBroken = true;
	}

	/** Shards of the atlas frame, bursting from (x, y). */
	public static void spawnEffect(int texture, String frame, float x, float y, int layer, float scale) {
		iceParticles.spawn(texture, frame, x, y, 0.5f * scale, scale, 0.2f * scale, 1f, 10, 10, 4f, 4);
		iceParticlesActive = true;
	}

	public static void addBurst(int texture, float x, float y, int layer, float scale) {
		iceParticles.spawnBurst(x, y, 20, 20, 4f, 10f, 2, 4, 1, texture, texture);
		iceParticlesActive = true;
	}

	public static void updateSliceParticles() {
		SliceEffect.updateAndDraw();
		iceBroken = SliceEffect.active;
	}

	public static void updateIceParticles() {
		iceParticles.update();
		iceParticles.render(GameRenderer.getElapsedTime());
		iceParticlesActive = iceParticles.redrawNeeded;
	}

	/** Enables or blocks taps on the board. */
	public static void setEnabled(boolean enabled) {
		inputLocked = !enabled;
	}

	/** While the pause panel is up, play stops and the power bar (with the pause button) is hidden. */
	public static void setPanelVisible(boolean visible) {
		paused = visible;
		bottomBarHidden = visible;
	}

	/** Marks the privacy notice as read, so the menu stops showing it. */
	public static void openPrivacyPolicy() {
		IGT_GameActivity.preferences.setBoolean("privacypolicy", true, true);
		GameRenderer.levelRunning = false;
	}

	public static void drawPrivacyBanner() {
		FontStyles.readyGoStyle.drawTextBlock(15, "Privacy Policy", 160f, 440f, 300.0f, 60.0f, 0.35f,
				-4.0f, -1, 255.0f, 0);
	}

	/****************************** Geometry ******************************/

	public static boolean isInBounds(int row, int col) {
		return row >= 0 && row < 9 && col >= 0 && col < 9;
	}

	/** Screen x of the centre of column col. */
	public static int columnX(int col) {
		return boardLeft + col * cellWidth + cellWidth / 2;
	}

	/** Screen y of the centre of row row. */
	public static int rowY(int row) {
		return (int) BOARD_TOP + row * cellHeight + cellHeight / 2;
	}

	/** Column under screen x; -1 or 9 off the board. */
	public static int columnAt(float x) {
		return x < boardLeft ? -1 : Math.min(9, (int) ((x - boardLeft) / cellWidth));
	}

	public static int rowAt(float y) {
		return y < BOARD_TOP ? -1 : Math.min(9, (int) ((y - BOARD_TOP) / cellHeight));
	}

	/** Quadratic Bezier point at t from (x0, y0) through (cx, cy) to (x1, y1). */
	public static PointF bezierPoint(float t, float x0, float y0, float cx, float cy, float x1, float y1) {
		float u = 1 - t;
		return new PointF(u * u * x0 + 2 * u * t * cx + t * t * x1, u * u * y0 + 2 * u * t * cy + t * t * y1);
	}

	/** Cubic Bezier point at t from (x0, y0) through (c1x, c1y) and (c2x, c2y) to (x1, y1). */
	public static PointF bezierPoint(float t, float x0, float y0, float c1x, float c1y, float c2x,
			float c2y, float x1, float y1) {
		float u = 1 - t;
		float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
		return new PointF(a * x0 + b * c1x + c * c2x + d * x1, a * y0 + b * c1y + c * c2y + d * y1);
	}

	/**
	 * Point at t on the Bezier curve of the (x, y) pairs in points, by repeated interpolation;
	 * with reverse the curve is run from its end.
	 */
	public static PointF curvePoint(float t, float[][] points, boolean reverse) {
		if (reverse) {
			t = 1 - t;
		}
		float[][] p = new float[points.length][];
		for (int i = 0; i < p.length; i++) {
			p[i] = points[i].clone();
		}
		for (int k = p.length - 1; k > 0; k--) {
			for (int i = 0; i < k; i++) {
				p[i][0] += (p[i + 1][0] - p[i][0]) * t;
				p[i][1] += (p[i + 1][1] - p[i][1]) * t;
			}
		}
		return new PointF(p[0][0], p[0][1]);
	}

	/** Point at angle degrees on the circle of radius around (x, y). */
	public static PointF arcPoint(float x, float y, float radius, int degrees) {
		double a = Math.toRadians(degrees);
		return new PointF(x + (float) (radius * Math.cos(a)), y + (float) (radius * Math.sin(a)));
	}

	/****************************** Random ******************************/

	/** 0 to n - 1; 0 for n below 1. */
	public static int randomInt(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** A draw below range, taken modulo mod. */
	public static int randomInt(int mod, int range) {
		return randomInt(range) % mod;
	}

	public static int nextRandom() {
		return random.nextInt(32768);
	}

	public static int nextRandom(int n) {
		return randomInt(n);
	}

	public static int random(int n) {
		return randomInt(n);
	}

	/** The same seed gives the same fills, so a level replays the same. */
	public static void setLevelSeed(int seed) {
		random.setSeed(seed);
	}
}
