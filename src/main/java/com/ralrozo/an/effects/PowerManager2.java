/*
 * Drives the board's power pieces. A target icon flies from a fixed screen point to a chosen cell,
 * and on arrival a power of the current powerType is placed there using a free slot from one of
 * five fixed pools of ten effect objects. A tap on a powered cell goes through usePower, which
 * starts that slot's effect and sets powersDirty. updatePowers then ticks the powerType pool each
 * frame and, once no slot is running, resets every cell flagged hitByPower and applies
 * pendingClears. markExploding and drawPowerEffects separately fade out cells; all state is static
 * and shared with Board and the mode classes, and createPowers must run before any pool is
 * touched.
 */
package com.ralrozo.an.effects;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.board.CatchTheFlagMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.RegionFinder;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.SoundPlayer;
import com.ralrozo.tappedgeo.Layers;

public class PowerManager2
{
	public static boolean powerSelected;
	/** active power type (1-5) */
	public static int powerType;
	public static int powerCount;
	/** true when a target icon is waiting for auto-activation */
	public static boolean targetActive;
	/** disables power achievement tracking */
	public static boolean achievementsOff;
	/**
	 * Count handed to Board.applySliceCount when the powers finish, except in level type 12; it is
	 * reset to zero after every clear either way.
	 */
	public static int pendingClears;
	/** true while fading/exploding cells remain */
	public static boolean hasExploding;
	public static final PointF tapPosition = new PointF();

	/**
	 * Flight of the target icon: start and end screen positions, the duration and elapsed progress
	 * in the same units, the rotation angle, and the interpolated position drawn each frame.
	 */
	private static float startX;
	private static float startY;
	private static float endX;
	private static float endY;
	private static float duration;
	private static float elapsed;
	private static float spin;
	private static float curX;
	private static float curY;

	/**
	 * Cell the target icon flies to, with targetRow as the first board index; both are set to -1
	 * after activation unless GemModeLogic.spinning is set.
	 */
	public static int targetRow = 0;
	public static int targetCol = 0;
	public static int targetFrames = 0;
	/**
	 * Set by usePower; cleared by updatePowers only after every slot of the current pool is idle
	 * and the powered cells have been reset.
	 */
	public static boolean powersDirty = false;
	private static int activePowers = 0;

	/**
	 * One pool of ten reusable effects per power type: 1 monkey, 2 santa, 3 vertical, 4
	 * horizontal, 5 angel. A cell's powerIndex selects the slot in the pool matching its kind, and
	 * each pool marks a free slot with its own flag (ready, finished or idle).
	 */
	private static final CellSpreadEffect[] angelPowers = new CellSpreadEffect[10];
	private static final IceBreakSweep[] verticalPowers = new IceBreakSweep[10];
	private static final ColumnSweepEffect[] horizontalPowers = new ColumnSweepEffect[10];
	private static final IceBreakEffect[] santaPowers = new IceBreakEffect[10];
	private static final SpreadAnimator[] monkeyPowers = new SpreadAnimator[10];

	/**
	 * Incremented on each power use while the three-tap achievement is not yet completed.
	 */
	public static int tapAchievementCount = 0;

	/**
	 * Fills every slot of all five pools with a new object, dropping any state the earlier objects
	 * held.
	 */
	public static void createPowers()
	{
		for (int i = 0; i < 10; i++)
		{
			angelPowers[i] = new CellSpreadEffect();
			monkeyPowers[i] = new SpreadAnimator();
			verticalPowers[i] = new IceBreakSweep();
			horizontalPowers[i] = new ColumnSweepEffect();
			santaPowers[i] = new IceBreakEffect();
		}
	}

	public static void setPowerType(int type)
	{
		powerType = type;
	}

	/**
	 * Called once per frame; does nothing until startTarget has armed the icon.
	 */
	public static void updateTarget()
	{
		if(!targetActive)
		{
			return;
		}
		float time = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		spin = spin + 0.72F * time;
		// Progress grows by 13/800 of the frame delta. With a delta of 16 that is 0.26 per frame,
		// so the icon reaches the cell (duration 8) after about 31 frames and activates once
		// elapsed passes 13, after about 50 frames.
		elapsed = elapsed + time / 800.0F * 13.0F;
		// The extra 5 units keep the icon resting on the cell for a while before the power is
		// placed.
		if(elapsed > duration + 5.0F)
		{
			activatePower(targetRow, targetCol);
			targetFrames = 0;
			targetActive = false;
			NegativePowerMode.checkAutoAdvance();
			NegativePowerMode.setAutoAdvance(false);
			// While gems are spinning the target cell is kept rather than reset to -1.
			if(!GemModeLogic.spinning)
			{
				targetCol = -1;
				targetRow = -1;
			}
		}
		// Linear interpolation; for example elapsed 4 of duration 8 puts the icon halfway between
		// (140, 100) and the cell centre.
		if(elapsed < duration)
		{
			curX = startX + (endX - startX) * elapsed / duration;
			curY = startY + (endY - startY) * elapsed / duration;
		}
		else if(elapsed >= duration)
		{
			curX = endX;
			curY = endY;
		}
		// The icon is still drawn on the frame that activates the power, because targetActive is
		// only tested at entry.
		SpriteRenderer2.drawSpriteTransformed(-523795896, spin, true, new float[] {curX, curY, 30.0F, 30.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.5F});
	}

	/**
	 * targetRow and targetCol must be set first. Arms the icon to fly from (140, 100) to that cell
	 * over duration 8, moves the gem cursor to the same cell and plays the entry sound when sound
	 * is on.
	 */
	public static void startTarget()
	{
		int row = targetRow;
		int col = targetCol;
		startX = 140.0F;
		startY = 100.0F;
		endX = Board.columnX(col);
		endY = Board.rowY(row);
		duration = 8.0F;
		elapsed = 0.0F;
		spin = 0.0F;
		targetActive = true;
		GemModeLogic.cursorX = Board.columnX(targetCol);
		GemModeLogic.cursorY = Board.rowY(targetRow);
		if(MainMenuScreen.isSoundOn())
		{
			SoundPlayer.playSound(R.raw.powerentry_sud2);
		}
	}

	/**
	 * Returns the lowest free index in the pool for powerType. Throws a RuntimeException when all
	 * ten slots are taken or powerType is outside 1-5, so an eleventh simultaneous power of one
	 * type fails.
	 */
	private static int findFreePowerSlot()
	{
		int slot = -1;
		switch(powerType)
		{
			case 1: // monkey
				for(int i = 0; i < 10; i++)
				{
					if(monkeyPowers[i].ready)
					{
						slot = i;
						break;
					}
				}
				break;
			case 2: // santa
				for(int i = 0; i < 10; i++)
				{
					if(santaPowers[i].finished)
					{
						slot = i;
						break;
					}
				}
				break;
			case 3:
				for(int i = 0; i < 10; i++)
				{
					if(verticalPowers[i].ready)
					{
						slot = i;
						break;
					}
				}
				break;
			case 4:
				for(int i = 0; i < 10; i++)
				{
					if(horizontalPowers[i].idle)
					{
						slot = i;
						break;
					}
				}
				break;
			case 5: // angel
				for(int i = 0; i < 10; i++)
				{
					if(angelPowers[i].idle)
					{
						slot = i;
						break;
					}
				}
				break;
			default:
				break;
		}
		if(slot < 0)
		{
			throw new RuntimeException("Monkey Array Not Empty");
		}
		return slot;
	}

	/** resets the cells hit by powers once every power has finished */
	private static void clearPoweredCells()
	{
		// Every cell loses its selection and trail progress; the rest of the reset applies only to
		// cells flagged hitByPower.
		for(int y = 0; y < 9; y++)
		{
			for(int x = 0; x < 9; x++)
			{
				Board.cells[y][x].isSelected = false;
				Board.cells[y][x].trailTweens[0].resetProgress();
				Board.cells[y][x].trailTweens[1].resetProgress();
				if(Board.cells[y][x].hitByPower)
				{
					// In level type 4 an occupied tile of type 13 has its label redrawn from slotA
					// before the cell is reset.
					if(Board.levelType == 4 && Board.cells[y][x].occupied && Board.cells[y][x].tileType == 13)
					{
						WordManiaGame.drawCellLabel(y, x, Board.cells[y][x].slotA.key, Board.cells[y][x].slotA.index);
					}
					if(SpiderMode.isPlaced(y, x) || Board.cells[y][x].occupancy >= 1)
					{
						SpiderMode.removePiece(y, x);
					}
					if(NegativePowerMode.mode != 2 && Board.cells[y][x].hasNegativePiece)
					{
						NegativePowerMode.removePiece(y, x);
					}
					Board.cells[y][x].hitTimer = 0.0F;
					Board.cells[y][x].hitByPower = false;
					// Tile types 0-14 are saved in lastId before the piece is removed.
					if(Board.cells[y][x].tileType >= 0 && Board.cells[y][x].tileType < 15)
					{
						Board.cells[y][x].lastId = Board.cells[y][x].tileType;
					}
					// In level type 4 only tile types 0-7 are emptied and other tiles keep their
					// type and kind; every other level type clears only kind.
					if(Board.levelType == 4)
					{
						if(Board.cells[y][x].tileType >= 0 && Board.cells[y][x].tileType <= 7)
						{
							Board.cells[y][x].tileType = -1;
							Board.cells[y][x].kind = -1;
						}
					}
					else
					{
						Board.cells[y][x].kind = -1;
					}
				}
			}
		}
		Board.refreshBoard();
		// Level type 12 ends the turn only in turn phase 1 and never applies the slice count,
		// though pendingClears is still zeroed below.
		if(Board.levelType == 12)
		{
			if(CatchTheFlagMode.turnPhase == 1)
			{
				CatchTheFlagMode.endTurn();
			}
		}
		else
		{
			Board.applySliceCount(pendingClears);
		}
		pendingClears = 0;
	}

	/**
	 * Counts occupied cells that are not fading, and asks the pool slot at each cell's powerIndex
	 * to draw its highlight for that cell. Kinds outside 1-5 are counted but draw nothing.
	 */
	private static void countActive()
	{
		activePowers = 0;
		for(int y = 0; y < 9; y++)
		{
			for(int x = 0; x < 9; x++)
			{
				if(!Board.cells[y][x].occupied || Board.cells[y][x].isFaded)
				{
					continue;
				}
				activePowers++;
				int index = Board.cells[y][x].powerIndex;
				switch(Board.cells[y][x].kind)
				{
					case 1:
						monkeyPowers[index].highlight(y, x);
						break;
					case 2:
						santaPowers[index].drawHighlight(y, x);
						break;
					case 3:
						verticalPowers[index].emitTileEffect(y, x);
						break;
					case 4:
						horizontalPowers[index].draw(y, x);
						break;
					case 5:
						angelPowers[index].drawCell(y, x);
						break;
				}
			}
		}
	}

	public static void refreshActive()
	{
		countActive();
	}

	/**
	 * Runs each frame while powersDirty is set. done counts slots of the powerType pool that are
	 * not running; for example, with 2 of 10 slots active done ends at 8 and nothing is cleared.
	 */
	public static void updatePowers()
	{
		if(powersDirty)
		{
			int done = 0;
			// Only the pool of the current powerType is ticked here.
			switch(powerType)
			{
				case 1:
					for(int i = 0; i < 10; i++)
					{
						done++;
						if(monkeyPowers[i].active)
						{
							done--;
							monkeyPowers[i].update();
						}
					}
					break;
				case 2:
					for(int i = 0; i < 10; i++)
					{
						done++;
						if(santaPowers[i].active)
						{
							done--;
							santaPowers[i].update();
						}
					}
					break;
				case 3:
					for(int i = 0; i < 10; i++)
					{
						done++;
						if(verticalPowers[i].sweeping)
						{
							done--;
							verticalPowers[i].update();
						}
					}
					break;
				case 4:
					for(int i = 0; i < 10; i++)
					{
						done++;
						if(horizontalPowers[i].busy)
						{
							done--;
							horizontalPowers[i].update();
						}
					}
					break;
				case 5:
					for(int i = 0; i < 10; i++)
					{
						done++;
						if(angelPowers[i].busy)
						{
							done--;
							angelPowers[i].update();
						}
					}
			}
			if(done >= 10)
			{
				clearPoweredCells();
				powersDirty = false;
			}
		}
	}

	/**
	 * Cancels the icon flight without placing a power; targetRow and targetCol keep their values.
	 */
	public static void stopTarget()
	{
		targetActive = false;
	}

	/**
	 * Loads only the textures for the current powerType. The ids passed here are the ones
	 * drawPowerEffects draws for each fadeKind, and types 3 and 4 share the same sprite sheet id.
	 */
	public static void loadPowerTextures()
	{
		switch(powerType)
		{
			case 1:
				SpriteRenderer2.loadAssetTexture(561003157, "Game/LevelPowers/Monkey/monkey_static.png", false);
				SpriteRenderer2.loadAssetTexture(-268652616, "Game/LevelPowers/Monkey/monkey_anim.png", false);
				break;
			case 2:
				SpriteRenderer2.loadAssetTexture(33100414, "Game/LevelPowers/WitchMini/santa_anim.png", false);
				SpriteRenderer2.loadAssetTexture(-1512111141, "Game/LevelPowers/WitchMini/santa_static.png", false);
				SpriteRenderer2.loadAssetTexture(1664585539, "Game/LevelPowers/Horizontal/light_hozr.png", false);
				SpriteRenderer2.loadAssetTexture(-218161931, "Game/LevelPowers/Vertical/light_vert.png", false);
				break;
			case 3:
				SpriteRenderer2.loadAssetTexture(1530573696, "Game/LevelPowers/Horizontal/sprite.png", false);
				SpriteRenderer2.loadAssetTexture(-107975740, "Game/LevelPowers/Horizontal/bk2.png", false);
				SpriteRenderer2.loadAssetTexture(-400804215, "Game/LevelPowers/Horizontal/smoke_hori.png", false);
				break;
			case 4:
				SpriteRenderer2.loadAssetTexture(1530573696, "Game/LevelPowers/Horizontal/sprite.png", false);
				SpriteRenderer2.loadAssetTexture(-908366703, "Game/LevelPowers/Horizontal/splash_hori.png", false);
				SpriteRenderer2.loadAssetTexture(-2046206788, "Game/LevelPowers/Vertical/smoke_vert.png", false);
				SpriteRenderer2.loadAssetTexture(1633903648, "Game/LevelPowers/Vertical/blade_vert_64.png", false);
				break;
			case 5:
				SpriteRenderer2.loadAssetTexture(-2019162713, "Game/LevelPowers/Chimp/angel_static.png", false);
				SpriteRenderer2.loadAssetTexture(-856811702, "Game/LevelPowers/Chimp/angel_anim.png", false);
			default:
				break;
		}
	}

	/**
	 * True when (x, y) is one of the first Board.pathLength entries of Board.pathCells; in level
	 * type 5 that cell must also hold no pieces.
	 */
	public static boolean hasTargetAt(int x, int y)
	{
		for(int i = 0; i < Board.pathLength; i++)
		{
			if(x == Board.pathCells[i][0] && y == Board.pathCells[i][1])
			{
				return Board.levelType != 5 || Board.cells[x][y].pieceCount < 1;
			}
		}
		return false;
	}

	/** use a power at the given board position */
	public static void usePower(int type, int x, int y)
	{
		int slot;
		// Each case starts the slot recorded in the cell's powerIndex, so activatePower must
		// already have placed a power there; the cell's kind is then cleared.
		switch(type)
		{
			case 1: // monkey
				powersDirty = true;
				slot = Board.cells[x][y].powerIndex;
				monkeyPowers[slot].spreadFrom(type, x, y);
				Board.cells[x][y].kind = -1;
				if(MainMenuScreen.isSoundOn())
				{
					SoundPlayer.playSoundOn(R.raw.monkey_sud, true);
				}
				break;
			case 2: // santa
				powersDirty = true;
				slot = Board.cells[x][y].powerIndex;
				santaPowers[slot].startBreak(type, x, y);
				Board.cells[x][y].kind = -1;
				if(MainMenuScreen.isSoundOn())
				{
					SoundPlayer.playSoundOn(R.raw.santa_sud5, true);
				}
				break;
			case 3:
				powersDirty = true;
				slot = Board.cells[x][y].powerIndex;
				verticalPowers[slot].startSweep(type, x, y);
				// The vertical sweep gets its pivot after startSweep, while the horizontal effect
				// gets its centre before trigger; keep these orders when editing.
				verticalPowers[slot].pivotIndex = y;
				Board.cells[x][y].kind = -1;
				if(MainMenuScreen.isSoundOn())
				{
					SoundPlayer.playSoundOn(R.raw.horizontal_power, true);
				}
				break;
			case 4:
				powersDirty = true;
				slot = Board.cells[x][y].powerIndex;
				horizontalPowers[slot].centerIndex = x;
				horizontalPowers[slot].trigger(type, x, y);
				Board.cells[x][y].kind = -1;
				if(MainMenuScreen.isSoundOn())
				{
					SoundPlayer.playSoundOn(R.raw.horizontal_power, true);
				}
				break;
			case 5: // angel
				powersDirty = true;
				slot = Board.cells[x][y].powerIndex;
				angelPowers[slot].trigger(type, x, y);
				Board.cells[x][y].kind = -1;
				if(MainMenuScreen.isSoundOn())
				{
					// The angel sound plays only if trigger left the slot busy.
					if(!angelPowers[slot].busy)
					{
						break;
					}
					SoundPlayer.playSoundOn(R.raw.rat_sud, true);
				}
				break;
		}
		// Usage is tracked for any type of 1 or more unless achievementsOff is set; in level type
		// 12 it is tracked only during turn phase 1.
		if(type >= 1 && !achievementsOff)
		{
			if(Board.levelType == 12)
			{
				if(CatchTheFlagMode.turnPhase == 1)
				{
					if(!AchievementManager.isCompleted(AppContext.getContext().getString(R.string.achievement_3_tap_power)))
					{
						tapAchievementCount++;
					}
					// The hundred-use counter is kept in preferences, so it survives restarts.
					if(!AchievementManager.isCompleted(AppContext.getContext().getString(R.string.achievement_100_tap_power)))
					{
						addPowerUsage(1);
					}
				}
			}
			else
			{
				if(!AchievementManager.isCompleted(AppContext.getContext().getString(R.string.achievement_3_tap_power)))
				{
					tapAchievementCount++;
				}
				if(!AchievementManager.isCompleted(AppContext.getContext().getString(R.string.achievement_100_tap_power)))
				{
					addPowerUsage(1);
				}
			}
		}
		// Tile types 0-7 are saved in lastId and the tapped cell is emptied.
		if(Board.cells[x][y].tileType >= 0 && Board.cells[x][y].tileType < 8)
		{
			Board.cells[x][y].lastId = Board.cells[x][y].tileType;
			Board.cells[x][y].tileType = -1;
			Board.cells[x][y].kind = -1;
		}
	}

	/** mark a cell as exploding */
	public static void markExploding(int x, int y)
	{
		// hasExploding is cleared by drawPowerEffects once no cell is still fading.
		hasExploding = true;
		Board.cells[x][y].isFaded = true;
		Board.cells[x][y].fadeTween.resetProgress();
		Board.cells[x][y].alphaFade = 1.0F;
		// fadeKind keeps the power kind, so the matching sprite keeps drawing after
		// drawPowerEffects sets kind to -1.
		Board.cells[x][y].fadeKind = Board.cells[x][y].kind;
	}

	/** call when a cell is tapped */
	public static void onCellTapped(int x, int y)
	{
		// Each level type has its own tap handler, and because levelType holds a single value only
		// one of these branches runs.
		if(Board.levelType == 13)
		{
			SpiderMode.removePiece(x, y);
		}
		if(Board.levelType == 2)
		{
			ButterflyMode.clearCell(x, y);
		}
		if(Board.levelType == 3)
		{
			GemManiaModes.assignCell(x, y);
			Board.cells[x][y].markState = 1;
		}
		if(Board.levelType == 12)
		{
			CatchTheFlagMode.claimCell(x, y);
		}
		if(Board.levelType == 6)
		{
			SnowFallMode.breakCube(x, y);
		}
		if(Board.levelType == 5)
		{
			// In level types 5 and 4 the refresh flag is cleared only while WaterEffects is not
			// running.
			if(!WaterEffects.running)
			{
				WordManiaGame.needsRefresh = false;
			}
			MiningGems.tapGem(x, y);
		}
		if(Board.levelType == 4)
		{
			if(!WaterEffects.running)
			{
				WordManiaGame.needsRefresh = false;
			}
			Board.tapCell(x, y);
		}
		if(Board.levelType == 7)
		{
			Board.tapCell(x, y);
		}
		// Negative pieces are removed unless NegativePowerMode is in mode 2, the same rule
		// clearPoweredCells applies.
		if(NegativePowerMode.mode != 2)
		{
			NegativePowerMode.removePiece(x, y);
		}
		if(Board.cells[x][y].hasCoin)
		{
			CoinManager.collectCoin(x, y);
			MainMenuScreen.addCoinEffect(1, 1);
		}
	}

	/**
	 * Read-modify-write of the persisted counter; for example a stored 41 with offset 1 is saved
	 * as 42.
	 */
	private static void addPowerUsage(int offset)
	{
		int usage = getPowerUsage();
		usage += offset;
		IGT_GameActivity.preferences.setInt("levelpowerusedcount", usage, true);
	}

	/**
	 * Returns 0 when no count has been stored yet.
	 */
	public static int getPowerUsage()
	{
		return IGT_GameActivity.preferences.getInt("levelpowerusedcount", 0, false);
	}

	/**
	 * Places a power of powerType at first index x, second index y. It returns early if
	 * Board.canClear refuses the cell or powerType is 0 or below. Otherwise it claims a free slot,
	 * initialises that slot at the cell, and either hands it to BringMeDownMode in level type 8 or
	 * writes kind and slot into both cells and liveCells so usePower can find it.
	 */
	private static void activatePower(int x, int y)
	{
		int slot;
		if(!Board.canClear(x, y))
		{
			return;
		}
		if(powerType <= 0)
		{
			return;
		}
		switch(powerType)
		{
			case 1: // monkey
				slot = findFreePowerSlot();
				monkeyPowers[slot].start(x, y);
				if(Board.levelType == 8)
				{
					BringMeDownMode.setCellTarget(x, y, powerType, slot);
				}
				else
				{
					Board.liveCells[x][y].kind = powerType;
					Board.cells[x][y].kind = powerType;
					Board.liveCells[x][y].powerIndex = slot;
					Board.cells[x][y].powerIndex = slot;
					// In the tutorial, if a region of at least three cells is found, the timer
					// layer is reset, the monkey hint message starts and every region cell is
					// marked to show a hint.
					if(GameFlow.tutorialMode)
					{
						RegionFinder.findRegionIfValid();
						if(RegionFinder.regionPoints.size() >= 3)
						{
							if(Layers.timerLayer.isLooping())
							{
								Layers.timerLayer.reset();
							}
							GameFlow.chainActive = true;
							GameFlow.messageStart = System.currentTimeMillis();
							GameFlow.messageLine1 = "Tap over monkey";
							GameFlow.messageLine2 = "to activate it";
							for(int i = 0; i < RegionFinder.regionPoints.size(); i++)
							{
								Point p = RegionFinder.regionPoints.get(i);
								Board.cells[p.x][p.y].showHint = true;
								if(Board.cells[p.x][p.y].occupied && Board.cells[p.x][p.y].kind >= 1 && Board.cells[p.x][p.y].kind <= 5)
								{
									// scratchPoint stores the coordinates swapped, with its x
									// taking the cell's second index.
									RegionFinder.scratchPoint.x = p.y;
									RegionFinder.scratchPoint.y = p.x;
									Board.cells[p.x][p.y].hintShown = true;
								}
							}
						}
					}
				}
				break;
			case 2: // santa
				slot = findFreePowerSlot();
				santaPowers[slot].init(x, y);
				if(Board.levelType == 8)
				{
					BringMeDownMode.setCellTarget(x, y, powerType, slot);
				}
				else
				{
					Board.liveCells[x][y].kind = powerType;
					Board.cells[x][y].kind = powerType;
					Board.liveCells[x][y].powerIndex = slot;
					Board.cells[x][y].powerIndex = slot;
				}
				break;
			case 3:
				slot = findFreePowerSlot();
				verticalPowers[slot].initEmitters(x, y);
				if(Board.levelType == 8)
				{
					BringMeDownMode.setCellTarget(x, y, powerType, slot);
				}
				else
				{
					Board.liveCells[x][y].kind = powerType;
					Board.cells[x][y].kind = powerType;
					Board.liveCells[x][y].powerIndex = slot;
					Board.cells[x][y].powerIndex = slot;
				}
				break;
			case 4:
				slot = findFreePowerSlot();
				horizontalPowers[slot].initialize(x, y);
				if(Board.levelType == 8)
				{
					BringMeDownMode.setCellTarget(x, y, powerType, slot);
				}
				else
				{
					Board.liveCells[x][y].kind = powerType;
					Board.cells[x][y].kind = powerType;
					Board.liveCells[x][y].powerIndex = slot;
					Board.cells[x][y].powerIndex = slot;
				}
				break;
			case 5: // angel
				slot = findFreePowerSlot();
				angelPowers[slot].initialize(x, y);
				if(Board.levelType == 8)
				{
					BringMeDownMode.setCellTarget(x, y, powerType, slot);
				}
				else
				{
					Board.liveCells[x][y].kind = powerType;
					Board.cells[x][y].kind = powerType;
					Board.liveCells[x][y].powerIndex = slot;
					Board.cells[x][y].powerIndex = slot;
				}
				break;
		}
		// Runs after every case, setting both grids to visual state 3 with a blank slotA.
		Board.liveCells[x][y].visualState = 3;
		Board.liveCells[x][y].slotA.set(' ', 0, false);
		Board.cells[x][y].visualState = 3;
		Board.cells[x][y].slotA.set(' ', 0, false);
		// In the tutorial the selection is kept so the hinted region stays visible.
		if(!GameFlow.tutorialMode)
		{
			Board.clearSelection();
		}
	}

	/**
	 * Draws every fading cell each frame: the power icon shrinks as fadeTween runs, then a glow
	 * fades out as alphaFade drops, and the cell stops fading when alphaFade reaches zero.
	 */
	public static void drawPowerEffects()
	{
		float tweenValue = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		int doneCount = 0;
		for(int y = 0; y < 9; y++)
		{
			for(int x = 0; x < 9; x++)
			{
				if(!Board.cells[y][x].isFaded)
				{
					continue;
				}
				float x2 = Board.columnX(x);
				float y2 = Board.rowY(y);
				// The icon size is 60 times the eased tween value, and the glow size is 70 times
				// alphaFade; for example alphaFade 0.5 gives a glow of 35.
				float sizeAnim = 60.0F * Board.cells[y][x].fadeTween.ease(500.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0);
				float size2 = 70.0F * Board.cells[y][x].alphaFade;
				// The glow appears only once the icon has shrunk below 5 units.
				if(sizeAnim < 5.0F)
				{
					float offsetX = 0.0F;
					float offsetY = Board.waveY * 0.15F;
					// Kinds 1, 2 and 5 also sway sideways with the board wave.
					if(Board.cells[y][x].fadeKind == 1 || Board.cells[y][x].fadeKind == 5 || Board.cells[y][x].fadeKind == 2)
					{
						offsetX = Board.waveX * 0.375F;
					}
					SpriteRenderer2.drawSprite(R.drawable.glow3, new float[] {x2 + offsetX, y2 + offsetY, size2, size2, 0.5F, 0.5F});
				}
				if(!Board.cells[y][x].fadeTween.isDone())
				{
					switch(Board.cells[y][x].fadeKind)
					{
						case 1:
							SpriteRenderer2.drawSprite(561003157, new float[] {x2 + Board.waveX * 0.375F, y2 + Board.waveY / 2, sizeAnim, sizeAnim, 0.0F, 0.0F, 0.125F, 0.5F, 0.5F, 1.0F});
							break;
						case 2:
							SpriteRenderer2.drawSprite(-1512111141, new float[] {x2 + Board.waveX * 0.375F, y2 + Board.waveY / 2, sizeAnim, sizeAnim, 0.0F, 0.0F, 0.125F, 0.5F, 0.5F, 1.0F});
							break;
						case 3:
							SpriteRenderer2.drawSpriteScaled(1530573696, true, new float[] {x2, y2, 0.6F * sizeAnim, 0.6F * sizeAnim, 0.0F, 0.0F, 0.125F, 1.0F, 0.5F, 0.5F});
							SpriteRenderer2.drawSprite(-400804215, new float[] {x2, y2, sizeAnim * 0.8F, sizeAnim * 0.8F, 0.0F, 0.5F, 0.125F, 1.0F, 0.5F, 0.5F});
							break;
						case 4:
							SpriteRenderer2.drawSpriteScaled(1530573696, true, new float[] {x2, y2, 0.6F * sizeAnim, 0.6F * sizeAnim, 0.0F, 0.0F, 0.125F, 1.0F, 0.5F, 0.5F});
							SpriteRenderer2.drawSprite(-2046206788, new float[] {x2, y2, sizeAnim * 0.8F, sizeAnim * 0.8F, 0.0F, 0.0F, 0.125F, 0.5F, 0.5F, 0.5F});
							break;
						case 5:
							SpriteRenderer2.drawSprite(-2019162713, new float[] {x2 + Board.waveX * 0.375F, y2 + Board.waveY / 2, sizeAnim, sizeAnim, 0.0F, 0.0F, 0.125F, 0.5F, 0.5F, 1.0F});
							break;
					}
				}
				// After the tween ends, alphaFade drops by 0.002 per unit of frame delta; from 1.0
				// with a delta of 16 it falls 0.032 per frame and reaches zero in about 32 frames.
				if(Board.cells[y][x].fadeTween.isDone())
				{
					Board.cells[y][x].kind = -1;
					Board.cells[y][x].alphaFade -= 0.002F * tweenValue;
					if(Board.cells[y][x].alphaFade <= 0.0F)
					{
						Board.cells[y][x].alphaFade = 0.0F;
						Board.cells[y][x].isFaded = false;
						Board.cells[y][x].fadeKind = -1;
					}
				}
				// Records that at least one cell was still fading during this frame.
				doneCount = 1;
			}
		}
		if(doneCount == 0)
		{
			hasExploding = false;
		}
	}

	/**
	 * Marks every slot in all five pools as free, so findFreePowerSlot can hand out any of them.
	 */
	public static void enableAllPowers()
	{
		for(int i = 0; i < 10; i++)
		{
			angelPowers[i].idle = true;
			monkeyPowers[i].ready = true;
			verticalPowers[i].ready = true;
			horizontalPowers[i].idle = true;
			santaPowers[i].finished = true;
		}
	}
}
