/*
 * Runs a gem-collecting level mode on the 9x9 Board. Up to three slots each pair a gem type with a
 * remaining target, and matching cells fly to their slot and subtract their stack count from it.
 * init builds 21 LevelInfo records from a tilde-separated asset file and, on first run, stores a
 * default level string for each through GameProgress; generateLevel derives harder variants from
 * those defaults. startLevel fills the static slot arrays from the selected level, assignCell or
 * fillCells start flights, updateAnimations draws and settles them each frame, and checkLevelState
 * turns the remaining counts and moves into a result. All slot and flight state is static and
 * shared by these methods.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.KnifeTrail;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.Shooter;
import com.ralrozo.an.effects.WaterEffects;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GemManiaModes {
	/**
	 * Filled by init with 21 records in the order loadLevels reads data lines; serializeLevel
	 * reads entry pos-1.
	 */
	public static LevelInfo[] levels;
	
	/**
	 * Per slot: [0] gem type taken from Board.activeColors (-1 when unset), [1] starting target,
	 * [2] remaining count, which arrivals lower and clamp at zero.
	 */
	public static final int[][] slots = new int[3][3];
	
	/**
	 * Number of active slots, read from part 24 in startLevel; every slot loop is bounded by it.
	 */
	public static int slotCount;
	
	
	/**
	 * One tween per active slot, rebuilt in startLevel and restarted whenever a gem lands in that
	 * slot, which drives the icon pulse.
	 */
	public static final ArrayList<Tween> slotAnimators = new ArrayList<Tween>();
	
	/**
	 * Horizontal slot positions set in startLevel; flights and icons both use slotX plus 10.5.
	 */
	public static final int[] slotX = new int[3];
	
	public static int stage;
	
	/**
	 * Set when any flight starts and cleared by updateAnimations only once nothing flies;
	 * checkLevelState decides no result while it is true.
	 */
	public static boolean moving;
	private static final  ArrayList<Object> pendingObjects = new ArrayList<Object>();
	
	/**
	 * Set once every slot is complete; only startLevel clears it, so it stays true for the rest of
	 * the level.
	 */
	public static boolean allMatched;

	/**
	 * Applies the selected level's parts at the start of startLevel, before this class reads them.
	 */
	private static final ScoreAdjuster levelLoader = new ScoreAdjuster();

	
	/**
	 * Draws the stack count over each occupied, visible, unblocked cell stacking more than one
	 * gem, offset about a third of a cell inward; nothing is drawn while water effects run.
	 */
	public static void drawCounters() {
		for (int i=0;i<9;i++)
			for (int j=0;j<9;j++) {
				if (Board.cells[i][j].occupied && !Board.cells[i][j].isHidden) {
					if (!Board.cells[i][j].isBlocked && Board.cells[i][j].stackCount>1) {
						if (!WaterEffects.running)
							FontStyles.scoreDigitStyle.drawTextBlock(
								5,"" + Board.cells[i][j].stackCount, Board.cells[i][j].posX + Board.cellWidth*0.32f, Board.cells[i][j].posY
									+ Board.cellHeight*0.31f, 200, 100, 0.3f, -4.0f, 
									Color.WHITE,255.0f,0);
					}
				}
			}
	}

	public static void drawSlotIcons(int y) {
		for (int i=0;i<slotCount;i++) {
			int direction = 180;
			// t is the sine of the slot tween's eased value read as degrees; at t = 1 icons grow
			// by 5 units and the count's text scale by 0.1.
			float t = (float) Math.sin(Math.toRadians(slotAnimators.get(i).ease(1000, 1.0f, 0.0f, direction, 1.0f, 4)));
			// The backing sprite shows only while the slot's tween runs, that is, just after
			// updateAnimations restarted it for a landing.
			if (!slotAnimators.get(i).isDone()) {
				SpriteRenderer2.drawSpriteScaled(-646044808,true,
						new float[] {slotX[i] + 10.5f, y, 32 + t*5, 32+t*5 ,0.5f,0.5f});
			}
			// The icon comes from the slot's gem type, so slot order follows the first active
			// colours.
			int spriteId = Board.textureIds[slots[i][0]];
			SpriteRenderer2.drawSpriteScaled(spriteId,true,
					new float[] {slotX[i] + 10.5f, y, 16 + t*5, 16 + t*5, 0.0f,0.0f,0.125f,1.0f,0.5f,0.5f});
			
			FontStyles.merkinNumberStyle.drawTextBlock(
					5," " + slots[i][2], slotX[i] + 27, y, 200, 100, 0.33f + t*0.1f, -2.0f, 
					Color.YELLOW,255.0f,0);
			
			// Remaining counts are clamped at zero on arrival, so the tick appears exactly once a
			// slot is complete.
			if (slots[i][2]<=0) {
				SpriteRenderer2.drawAtlasFrame(-1053373691,"tick.png",false,
					new float[] {slotX[i] + 10.5f, y, 25+t*5, 25+t*5 ,0.5f,0.5f});
			}
			
		}	
	}
	
	
	public static void assignCell(int i, int j) {
		// Blocked cells never fly; non-matching cells also fall through the loop unchanged.
		if (Board.cells[i][j].isBlocked)
			return;
		
		// The first slot whose gem type matches wins; break keeps one cell from feeding two slots.
		for (int s = 0; s < slotCount ; s ++) {
			if (Board.cells[i][j].tileType == slots[s][0]) {
				Board.cells[i][j].flyingGem = Board.cells[i][j].tileType;
				// slotTable row s records what updateAnimations will subtract from slot s when
				// this flight lands, then clears.
				Board.cells[i][j].slotTable[s][0] = Board.cells[i][j].tileType;
				Board.cells[i][j].slotTable[s][1] = Board.cells[i][j].stackCount;
                Board.cells[i][j].flying = true;
				Board.cells[i][j].collected = true;
				// Restarting the cell's tween makes flyProgress begin again from zero.
				Board.cells[i][j].flyTween.resetProgress();
				Board.cells[i][j].targetX = slotX[s] + 10.5f;
				Board.cells[i][j].flyProgress = 0.0f;
				// The bezier in updateAnimations starts from this stored origin, not from the
				// cell's live position.
				Board.cells[i][j].originX = Board.cells[i][j].posX;
				Board.cells[i][j].originY = Board.cells[i][j].posY;
				moving = true;
				break;
			}
		}
	}
	
	public static void updateAnimations()
	{
		long d = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		// Stays true only if no cell is flying this frame.
		boolean isDone=true;
		for (int i=0;i<9;i++)
		{
			for (int j=0;j<9;j++)
			{
	 			if (Board.cells[i][j].flying) {
					// The cell's own tween supplies progress; reaching 1.0 ends the flight below.
					Board.cells[i][j].flyProgress = Board.cells[i][j].flyTween.ease(1200,1.0f,0.0f,1.0f,1.0f,11);
					float mid = 0.5f;
					// r is the y every flight ends at and (x2, y2) is the control point; at
					// progress 0.5 the gem sits at a quarter of origin, half of control and a
					// quarter of end, for example y = 0.25*originY + 50 + 3.5.
					float r = 14.0f;
					float x2 = 160.0f;
					float y2 = 100.0f;

					// quadratic bezier from the cell towards the slot
					float p = Board.cells[i][j].originX * (1 - Board.cells[i][j].flyProgress) * (1 - Board.cells[i][j].flyProgress)
						+ x2 * 2 * (1 - Board.cells[i][j].flyProgress) * Board.cells[i][j].flyProgress
                        + Board.cells[i][j].targetX * Board.cells[i][j].flyProgress * Board.cells[i][j].flyProgress;
				
					float q = Board.cells[i][j].originY * (1 - Board.cells[i][j].flyProgress) * (1 - Board.cells[i][j].flyProgress)
						+ y2 * 2 * (1 - Board.cells[i][j].flyProgress) * Board.cells[i][j].flyProgress
						+ r * Board.cells[i][j].flyProgress * Board.cells[i][j].flyProgress;

					// Size shrinks linearly from a full cell to 18 units: with cellWidth 50 and
					// progress 0.5, width = (int)(0.5*32) + 18 = 34.
					int width = (int)( (1.0f - Board.cells[i][j].flyProgress) * (Board.cellWidth - 18) ) + 18;
					int height = (int)( (1.0f - Board.cells[i][j].flyProgress) * (Board.cellHeight - 18) ) + 18;
					
					SpriteRenderer2.drawSpriteScaled(Board.textureIds[Board.cells[i][j].flyingGem],false,new float[] {p,q,width,height,0.0f,0.0f,0.125f,1.0f,mid,mid});
					
					
					

					// On arrival every slot whose recorded row holds its gem type loses the
					// recorded stack count; with 3 remaining and a stack of 5 the count goes to -2
					// and is clamped to 0.
					if (Board.cells[i][j].flyProgress>=1.0f) {
						for (int l = 0; l < slotCount ; l ++) {
							if (Board.cells[i][j].slotTable[l][0] == slots[l][0]) {
								slots[l][2] -= Board.cells[i][j].slotTable[l][1];
								Board.cells[i][j].slotTable[l][0] = -1;
								Board.cells[i][j].slotTable[l][1] = 0;
								slotAnimators.get(l).resetProgress();
								if (slots[l][2]<=0) {
									slots[l][2] = 0;
								}
							}
						}
						// Clearing flying and the gem stops the cell being drawn next frame and
						// frees it for a new flight.
						Board.cells[i][j].flyProgress = 0.0f;
						Board.cells[i][j].flying = false;
						Board.cells[i][j].flyingGem = -1;
						Board.cells[i][j].flyTween.resetProgress();
					}

					
					
					// A cell that flew this frame, even one that just landed, keeps moving true
					// for at least one more frame.
					isDone = false;
				}
			}
		}
		// moving is cleared only when no flight ran this frame and no knife cut or shot is in
		// progress.
		if (isDone && !KnifeTrail.cutting && !Shooter.shooting) {  
			
			moving = false;
			
			
			// A board refresh held back while the shooter was paused runs once flights settle,
			// then the pause ends.
			if (Shooter.paused) {
				Board.refreshBoard();
				Shooter.paused = false;
			}
		}
		
	}
	
	/**
	 * Sends the first count entries of Board.pathCells toward the slot whose gem type equals
	 * icon. An icon of -1 and active water effects send nothing, and in those cases stack counts
	 * are left untouched.
	 */
	public static void fillCells(int icon,int count) {
		
		if (icon==-1) 
			return;
		if (WaterEffects.running) {
			return;
		}
		
		// count must not exceed the rows of Board.pathCells filled for this path.
		for (int i=0;i<count;i++)
		{
		int r = Board.pathCells[i][0];
			int c = Board.pathCells[i][1];
			boolean assigned = false;
			for (int s=0;s<slotCount;s++) {
				if (icon == slots[s][0]) {

					Board.cells[r][c].slotTable[s][0]=icon;
					Board.cells[r][c].slotTable[s][1] = Board.cells[r][c].stackCount;
					Board.cells[r][c].flyingGem=icon;
                    Board.cells[r][c].flying = true;
                    Board.cells[r][c].targetX = slotX[s] + 10.5f;
					Board.cells[r][c].flyProgress = 0.0f;
					Board.cells[r][c].originX = Board.cells[r][c].posX;
					Board.cells[r][c].originY = Board.cells[r][c].posY;
					assigned = true;
					moving = true;
					break;
				}
			}
			// A cell matching no slot has its progress zeroed but is not set flying.
			if (!assigned) {
				Board.cells[r][c].flyProgress=0.0f;
			}
			// Every path cell drops to a stack of 1 after its count was recorded, whether or not
			// it matched a slot.
			Board.cells[r][c].stackCount = 1;
		}
		
	}
	


	/**
	 * Gives a live cell of a slot's gem type a stack of 2 plus randomInt(3) when the draw's
	 * residue mod 100 is 0 to 15, that is 16 residues out of 100.
	 */
	public static void randomizeCount(int i, int j) {
		for (int k = 0; k < slotCount ; k ++) {
			if (Board.liveCells[i][j].tileType == slots[k][0]) {
				if (Board.randomInt(10000) % 100 <= 15) {
					Board.liveCells[i][j].stackCount = 2 + Board.randomInt(3);
					break;
				}
			}
		}
		
	}

    /**
     * Creates 21 empty records for loadLevels to fill and resets slot rows below slotCount to no
     * gem and zero targets.
     */
    public void init(Context context) {
        levels = new LevelInfo[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelInfo();
        }

        for (int i = 0; i < slotCount; i++) {
            slots[i][0] = -1;
            slots[i][1] = 0;
            slots[i][2] = 0;
        }

        loadLevels(context);
    }

	/**
	 * Reads the asset file line by line, skipping blank lines and lines starting with //; each
	 * other line is split on ~ and fills the next record. A parse error or a 22nd data line
	 * throws, is caught, and leaves later records at their defaults.
	 */
	public void loadLevels(Context context) {

	 AssetManager am = context.getAssets();
	 InputStream is = null;
	 InputStreamReader in = null;
	 
	 try {
		 is = am.open("Game/Mode_LevelFiles/GemMania.txt");	 
	  
		 in = new InputStreamReader(is);
		 BufferedReader br = new BufferedReader(in);
	  
		 String read;
		 int i = 0;
		 do {
			 read = br.readLine();
			 if (read!=null && !read.startsWith("//")) {
				 if (read.trim().length() > 0) {
					 String[] levelParts = read.split("~");
					 levels[i].levelNumber = Integer.parseInt(levelParts[0]);
					 levels[i].limitValue = Integer.parseInt(levelParts[1]);
					 levels[i].powerType = Integer.parseInt(levelParts[2]);
					 levels[i].extraParams[0] = Integer.parseInt(levelParts[3]);
					 levels[i].extraParams[1] = Integer.parseInt(levelParts[4]);
					 levels[i].extraParams[2] = Integer.parseInt(levelParts[5]);
					 levels[i].extraParams[3] = Integer.parseInt(levelParts[6]);
					 levels[i].extraParams[4] = Integer.parseInt(levelParts[7]);
					 levels[i].extraParams[5] = Integer.parseInt(levelParts[8]);
					 levels[i].slotCount = Integer.parseInt(levelParts[9]);
					 levels[i].slotTargets[0] = Integer.parseInt(levelParts[10]);
					 levels[i].slotTargets[1] = Integer.parseInt(levelParts[11]);
					 levels[i].slotTargets[2] = Integer.parseInt(levelParts[12]);
					 // Max targets are the targets times 1.4, rounded: 10 gives 14 and 7 gives 10.
					 levels[i].maxSlotTargets[0] = Math.round(levels[i].slotTargets[0]*1.4f);
					 levels[i].maxSlotTargets[1] = Math.round(levels[i].slotTargets[1]*1.4f);
					 levels[i].maxSlotTargets[2] = Math.round(levels[i].slotTargets[2]*1.4f);
					 levels[i].moves = Integer.parseInt(levelParts[13]);
					 levels[i].optionValue = Integer.parseInt(levelParts[14]);
					 levels[i].rewardId = Integer.parseInt(levelParts[15]);
					 // Field 16 is read only when the reward id is 1, so other lines may carry 16
					 // fields.
					 if (levels[i].rewardId==1) {
						 levels[i].rewardAmount = Integer.parseInt(levelParts[16]);
					 }
					 levels[i].displayNumber = levels[i].levelNumber;
					 i++;
				 }
			 }
		 } while(read!=null);
	  
		 	is.close();
		 	in.close();
	 }
	 catch(Exception exception) {
		 exception.printStackTrace();
		 System.err.println (exception.toString());
	 }
	 finally {
		 try {
			 if (in != null) in.close();
			 if (is != null) is.close();
		 }
		 catch(Exception exception) {
			 exception.printStackTrace();
		 }
	 }
	 
	 
	 // Runs only until the DefModes3 flag is saved: each of the 21 levels gets a 14-field prefix
	 // with its position at field 4, then serializeLevel's 22 fields, stored as both pre-generated
	 // and default mode 3 data.
	 if (!IGT_GameActivity.preferences.getBoolean("DefModes3",false,false)) {
		for (int i = 0; i < 21; i++) {
			String level = "0~0~0~3~".concat(String.valueOf(i+1)).concat(
					"~false~false~false~0~0~false~-1~-1~0~");
			level += serializeLevel(0,i+1);
			GameProgress.putPreGen(3,i+1,level,false);
			GameProgress.putDefLevel(3,i+1,level,false);
		}
		// Setting the flag and committing keeps the defaults from being rewritten on later starts.
		IGT_GameActivity.preferences.setBoolean("DefModes3",true,true);
		GameProgress.commitLevels();
	}
}

public void release() {
}
	
	
	/**
	 * Order matters here: the board is reset and activeColors copied before slots take their gem
	 * types from it.
	 */
	public void startLevel() {
		int pointId = GateRenderer.getSelectedLevelId();
		String[] parts = GameProgress.getPointsParts(pointId);
		levelLoader.applyLevel(pointId, parts);

		allMatched = false;
		
		// Part 31 holds the moves and part 16 the level number in the layout serializeLevel
		// writes.
		Board.totalMoves=Integer.parseInt(parts[31]);
		Board.movesLeft = Board.totalMoves;
		Board.levelNumber=Integer.parseInt(parts[16]);

		Board.resetBoard();
		pendingObjects.clear();
		
		Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
		
		PowerManager2.powerType = Integer.parseInt(parts[17]);
		
		
		// The first 8 entries of colour set 0 become active; the first slotCount of them become
		// slot gem types below.
		System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
		
		GameFlow.modeIndex = -1;
		GameFlow.refresh();
		if (GameFlow.tutorialMode) {
			GameFlow.modeIndex = 0;
			GameFlow.showStep(0);
		}
		
		// Tweens are rebuilt to match slotCount because drawSlotIcons indexes slotAnimators per
		// slot.
		slotCount = Integer.parseInt(parts[24]);
		slotAnimators.clear();
		for (int i = 0; i < slotCount; i++) {
			slotAnimators.add(new Tween());
		}
		// All three targets are read from parts 25 to 27 even when fewer slots are used.
		slots[0][1] = Integer.parseInt(parts[25]);
		slots[1][1] = Integer.parseInt(parts[26]);
		slots[2][1] = Integer.parseInt(parts[27]);
		NegativePowerMode.mode = -1;
		NegativePowerMode.modeActive = false;
		// Part 14 equal to 1 starts NegativePowerMode with part 15 as its mode; otherwise it stays
		// off.
		if (Integer.parseInt(parts[14])==1) {
			NegativePowerMode.modeActive = true;
			NegativePowerMode.mode = Integer.parseInt(parts[15]);
			NegativePowerMode.start(Integer.parseInt(parts[14]),
					Integer.parseInt(parts[15]));
		}

		for (int i=0;i<slotCount;i++) {
			slots[i][2] = slots[i][1];
		}
		
		for (int i = 0;i<slotCount;i++) {
			slots[i][0]  = Board.activeColors[i];
			
		}

		// One slot sits at 120, two at 80 and 140, three at 65, 115 and 165.
		int x = 120;
		int offset = 0;
		
		if (slotCount==2) {
			x=80;
			offset=60;
		}
		else if (slotCount==3) {
			x=65;
			offset=50;
		}
		
		for (int i=0;i<slotCount;i++) {
			slotX[i] = x + offset*i;
		}

		
		// Every cell restarts grounded with a stack of 1 before random stacks of 3 plus
		// randomInt(4) are given.
		for (int i = 0;i< 9;i++) {
			for (int j = 0;j<9;j++) {
                Board.cells[i][j].flying = false;
				Board.cells[i][j].flyTween.resetProgress();
				Board.cells[i][j].stackCount = 1;
				if (Board.cells[i][j].occupied) {
					// gives some cells of a slot's gem type a random stack
					if (Board.randomInt(20)<3) {
						for (int s = 0; s < slotCount ; s ++) {
							Board.cells[i][j].slotTable[s][0] = -1;
							Board.cells[i][j].slotTable[s][1] = 0;
							if (Board.cells[i][j].tileType == slots[s][0]) {
								Board.cells[i][j].stackCount = 3 + Board.randomInt(4);
								break;
							}
						}
					}
				}
			}
		}
		
	}


	/**
	 * Counts completed slots, once per activeColors entry equal to the slot's gem type; with
	 * slotCount 0 the count of 0 already meets the test.
	 */
	public void checkLevelState() {
		if (Board.playState>0) {			
			int comp = 0;

			for (int j = 0; j < slotCount; j++) {
				if (slots[j][0]<0) {
					continue;
				}
				for (int k = 0; k < 8; k++) {
					if (Board.activeColors[k] == slots[j][0]  && slots[j][2]<=0) {
						comp++;
					}
				}
			}
			if (comp>=slotCount) {
				allMatched = true;
			}
			
			// A win is reported only once the board is idle and no gem is flying, so the last
			// flights finish first.
			if (allMatched && Board.isIdle() && !moving) {
				
				Board.levelResult = 1;
				
			} else {
				Board.levelResult = 0;
			}
		}

		// A loss needs no moves left or hasMoves(2) false, the slots not all complete, an idle
		// board and no flight.
		if ((Board.movesLeft<=0 || !Board.hasMoves(2)) && !allMatched && Board.isIdle() && !moving) {
			Board.playState = 0;
			Board.levelResult = 2;
		}
		
	}

	/**
	 * Joins record pos-1 into 22 fields that become parts 14 to 35 after the loadLevels prefix:
	 * reward id 14, slot count 24, targets 25 to 27, max targets 28 to 30, moves 31.
	 */
	public String serializeLevel(int level, int pos) {
		String s = levels[pos-1].rewardId + "~" + levels[pos-1].rewardAmount + "~" + levels[pos-1].limitValue + "~" +
		levels[pos-1].powerType + "~" + levels[pos-1].extraParams[0] + "~" +
		levels[pos-1].extraParams[1] + "~" + levels[pos-1].extraParams[2] + "~" +
		levels[pos-1].extraParams[3] + "~" + levels[pos-1].extraParams[4] + "~" +
		levels[pos-1].extraParams[5] + "~" + levels[pos-1].slotCount + "~" + 
		levels[pos-1].slotTargets[0] + "~" + levels[pos-1].slotTargets[1] + "~" +
		levels[pos-1].slotTargets[2] + "~" + levels[pos-1].maxSlotTargets[0] + "~" +
		levels[pos-1].maxSlotTargets[1] + "~" + levels[pos-1].maxSlotTargets[2] + "~" +
		levels[pos-1].moves + "~" + levels[pos-1].optionValue + "~"
		+ levels[pos-1].displayNumber + "~" + levels[pos-1].extraValue + "~" + levels[pos-1].finalValue;
		// Level 0 only returns the string; otherwise the stored MapPoint also gets the moves and
		// the three targets.
		if (level!=0) {
			MapPoint mp = GameProgress.getLevel(level);
			mp.mapIndex = levels[pos-1].moves;
			mp.sortKey = 0;
			mp.colorIndex =  levels[pos-1].slotTargets[0];
			mp.moveCount = levels[pos-1].slotTargets[1];
			mp.lastScore = levels[pos-1].slotTargets[2];
			GameProgress.putLevel(level, mp);
		}
		return s;
	}

	/**
	 * Raises the default slot targets once per page step up to DifficultyManager.currentPage, then
	 * scales the moves by the same ratio. Example: count 2, base {10,8}, cap 14, pageIndex 2 gives
	 * {12,8}, then {12,10}, then slot 0 reaches 14, is clamped, and spills 2 to slot 1, giving
	 * {14,12}. Moves of 20 become round(26/18*20) = 29.
	 */
	public String generateLevel(int pos, MapPoint mp) {
		int[] levelSlots = new int[3];
		int[] nextSlots = new int[3];
		int[] baseSlots = new int[3];
		int[] progressionSlots = new int[3];

		String result = null;
		
		// The mode 3 default for this position supplies every base value below.
		String[] parts1 = GameProgress.getDefLevel(3, pos);
		
		boolean rewarded = (Integer.parseInt(parts1[14]) >= 1);
		int rewardTotal = Integer.parseInt(parts1[15]);
		
		mp.hasReward = rewarded;
		mp.rewardValue = rewardTotal;
		
		int targetTotal = Integer.parseInt(parts1[31]);
		
		// set base values for each slot
		
		baseSlots[0] = Integer.parseInt(parts1[25]);
		baseSlots[1] = Integer.parseInt(parts1[26]);
		baseSlots[2] = Integer.parseInt(parts1[27]);
		
		progressionSlots[0] = Integer.parseInt(parts1[28]);
		progressionSlots[1] = Integer.parseInt(parts1[29]);
		progressionSlots[2] = Integer.parseInt(parts1[30]);
		
		// count must be at least 1, since slot indices are taken modulo count.
		int count = Integer.parseInt(parts1[24]);
		
		
		levelSlots[0] = baseSlots[0];
		levelSlots[1] = baseSlots[1];
		levelSlots[2] = baseSlots[2];
		
		// raise the slot targets two at a time, spilling over to the next slot at the cap
		
		for (int j=0;j<DifficultyManager.currentPage + 1;j++) {
			// The inner loop runs once with i = j, so step j raises slot j % count.
			for (int i=j;i<j+1;i++) {
				int index = i % count;
				levelSlots[index] += 2;
				// Only field 28, the max target of slot 0, is used as the cap for every slot.
				if (levelSlots[index]>progressionSlots[0]) {
					levelSlots[index] = progressionSlots[0];
					// The overflow goes, 2 at a time, to the first following slot that stays
					// within the cap; if none can take it, it is dropped.
					for (int k=0;k<count;k++) {
						int index2 = (index+k+1) % count;
						if (levelSlots[index2]+2<=progressionSlots[0]) {
							levelSlots[index2]+=2;
							break;
						}
					}
				}
			}
			nextSlots[0] = levelSlots[0];
			nextSlots[1] = levelSlots[1];
			nextSlots[2] = levelSlots[2];
		}
		
		int ratioBaseTotal = 0;
		int ratioLevelTotal = 0;
		
		for (int i=0;i<count;i++) {
			ratioLevelTotal  += nextSlots[i];
			ratioBaseTotal += baseSlots[i];
		}
		
		// Only the first count slots enter the ratio; the MapPoint receives the scaled moves and
		// the new targets.
		mp.mapIndex = targetTotal = Math.round((ratioLevelTotal/(float)ratioBaseTotal)*targetTotal);
		mp.sortKey = 0;
		mp.colorIndex = nextSlots[0];
		mp.moveCount = nextSlots[1];
		mp.lastScore = nextSlots[2];
		
		StringBuilder builder = new StringBuilder();
		
		
		// Rebuilds the default from part 14 onward with the new moves and targets, giving
		// serializeLevel's layout without the prefix; the last part has no trailing ~.
		for (int i=14;i<parts1.length;i++) {
			if (i<parts1.length-1) {
				if (i==31) {
					builder.append("").append(targetTotal).append("~");
				}
				else if (i==25) {
					builder.append("").append(nextSlots[0]).append("~");
				}
				else if (i==26) {
					builder.append("").append(nextSlots[1]).append("~");
				}
				else if (i==27) {
					builder.append("").append(nextSlots[2]).append("~");
				}
				else {
					builder.append("").append(parts1[i]).append("~");
					
				}
			}
			else {
				builder.append("").append(parts1[i]);
			}
				
		}
		result = builder.toString();
		
		
		return result;
	}

    /**
     * Draws the level banner, then for each slot a gem icon and its target from parts 25 onward;
     * the local slots count shadows the static array.
     */
    public static void drawLevelPreview(MapPoint mp,String[] parts) {
        int totalScore = Integer.parseInt(parts[31]);
        int slots = Integer.parseInt(parts[24]);
        GameScreen.drawAlertBanner(3,slots,totalScore,Integer.parseInt(parts[17]),Integer.parseInt(parts[14]),Integer.parseInt(parts[15]),
                null);
        int sX = 0;

        // Slot x is 65 for one slot, 45 and 85 for two, and 33, 65 and 97 for three.
        for (int i = 0; i < slots; i ++) {
            if (slots == 1) {
                sX = 65;
            }
            else if (slots == 2) {
                sX = 45 + i*40;
            }
            else if (slots == 3) {
                sX = 33 + i*32;
            }
            // The shake sine swings the icon size by up to 5 units either way.
            float t = (float) Math.sin(GameScreen.alertShake)*5;
            // Icons use the first textures in slot order, matching the gem types startLevel takes
            // from the first active colours.
            int spriteId = Board.textureIds[i];
            float[] aiRect = SpriteRenderer2.drawSpriteScaled(spriteId,false,
                    new float[] {AlertLayouts.squareAlertMedium.xAt(sX),
                            AlertLayouts.squareAlertMedium.yAt(210),
                            AlertLayouts.squareAlertMedium.scaledWidthFor(20 + t),
                            AlertLayouts.squareAlertMedium.scaledHeightFor(20 + t),
                            0.0f,0.0f,0.125f,1.0f,0.5f,0.5f});

            int targetAtSlot = Integer.parseInt(parts[25 + i]);
            // The target text is centred on the icon using the rectangle returned by the sprite
            // draw.
            FontStyles.blankMerkinStyle.drawTextBlock(5,"" + targetAtSlot,aiRect[0] + aiRect[2] * 0.5f,AlertLayouts.squareAlertMedium.yAt(226),
                    AlertLayouts.squareAlertMedium.scaledWidthFor(32),
                    AlertLayouts.squareAlertMedium.scaledHeightFor(32)
                    ,AlertLayouts.squareAlertMedium.getScaleFactor(GameScreen.alertShake + 0.33f),-3,  Color.WHITE, 255.0f,0);



        }


    }
	
}
