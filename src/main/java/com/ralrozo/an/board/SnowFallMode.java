/*
 * Runs a falling-snow board mode on the shared 9 by 9 grid in Board.cells. Ice grows up from
 * bottomRow through connected cells, and clearing rows breaks it. The level fails when a cell of
 * row currentLevel reaches ice level 3, when moves run out, or when no group can be played.
 * initLevels fills 21 LevelInfo slots from an asset file and writes default level strings once,
 * and startLevel later clears the grid and reads one stored string by index. Each frame,
 * updateSnowflakes moves and draws a pool of 200 particles whose sideways drift follows a wind
 * value cycled through static tweens and ParticleRegistry.lastTick.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.an.animation.Particle;
import com.ralrozo.an.animation.ParticleRegistry;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SnowFallMode
{
	/**
	 * Fixed pool of 200 flakes, filled once by initSnowflakes and afterwards only reset in place
	 * when a flake passes endY, a level starts or rows break.
	 */
	public static final Particle[] snowflakes = new Particle[200];	
	/**
	 * One LevelInfo per level: 21 slots allocated in initLevels and indexed by level number minus
	 * one in buildLevelString.
	 */
	public static LevelInfo[] levels;
	/**
	 * Row index that hasReadyCell checks and that breakRows starts from; startLevel sets it back
	 * to -1.
	 */
	public static int currentLevel = -1;
	/**
	 * Row that updateIceStates starts from, and the row whose cells it seeds with ice.
	 */
	public static int bottomRow;
	/**
	 * Running total shared by both flood fills; callers zero it before each top-level fill, and
	 * the recursive calls add to it.
	 */
	public static int floodCount=0;
	/**
	 * Group size found by the second pass of hasAvailableMove, which counts cells below ice level
	 * 3.
	 */
	public static int matchSize = 0;
	/**
	 * Group size found by the first pass of hasAvailableMove, which counts ice-free cells.
	 */
	public static int connectedSize = 0;
	
    private static final ScoreAdjuster loader = new ScoreAdjuster();

	/**
	 * Peak horizontal wind for the current cycle; it is negative when scrollsLeft is set and is
	 * picked in startLevel and again at every wind cycle.
	 */
	private static float windSpeed = 0.0f;
	/**
	 * Set per level from the parity of the level id; chooses both the wind sign and which screen
	 * edge flakes wrap from.
	 */
	private static boolean scrollsLeft = false;
	/**
	 * windRamp is eased between 0 and windSpeed, and windGust between windSpeed and 0; both are
	 * reset together at level start and at each wind cycle.
	 */
	private static final Tween windRamp = new Tween();
	private static final Tween windGust = new Tween();

	/**
	 * True when any of the nine cells in row currentLevel has ice level 3 or more;
	 * updateGameStatus treats this as a losing condition. The loop does not stop early, it only
	 * latches the flag.
	 */
	public static boolean hasReadyCell()
	{
		boolean cValue = false;
		for (int x = 0; x < 9; x++)
		{
			if (Board.cells[currentLevel][x].iceLevel >= 3) cValue = true;
		}
		return cValue;
	}
	
	/**
	 * Each flake gets a random x across the 320-wide span, a size of Board.randomInt(6)+4 and a
	 * delay of 100 plus a multiple of 10. Its start time is 300 ms after the previous flake's, so
	 * flake 199 appears about 59.7 s after flake 0.
	 */
	private static void initSnowflakes() {
		for (int i = 0; i < snowflakes.length; i++) {
			float startX = Board.randomInt(320);
			int timeScale = Board.randomInt(6)+4;
			float delay = (Board.randomInt(20)*10)+100;
			long startTime=System.currentTimeMillis()+(i*300);
			snowflakes[i] = new Particle(startX, 0.0f, timeScale, 1.0f, 10.0f, 
					delay, startTime);
		}
	}
	
	public static void updateSnowflakes() {
		float cloudX1=0;
		// Frame time difference that scales each flake's step, so motion keeps pace with wall time
		// whatever the frame rate.
		float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		// The wind schedule runs relative to lastTick, which is set 8000 ms ahead of now. With
		// lastTick = T+8000, the ramp starts at T+11000 (difference 3000), the gust takes over at
		// T+28000 (difference 20000) and the cycle resets at T+36000 (difference 28000). Before
		// the ramp, cloudX1 stays 0, so flakes fall straight down.
		if ((System.currentTimeMillis()-ParticleRegistry.lastTick)>=3000) {
			cloudX1 = windRamp.ease(5000, 1, 0, windSpeed, 1, 15);
			if ((System.currentTimeMillis()-ParticleRegistry.lastTick)>=20000) {
				cloudX1 = windGust.ease(5000, 1, windSpeed, 0, 1, 16);
			}
		}
		// The batch is sized to the pool; quads are added in the loop, and startBatch and
		// drawBatchTexture run after it, drawing with the texture id loaded by
		// loadParticleTexture.
		SpriteRenderer2.selectBatch(2000, snowflakes.length, true);
		for (int i = 0; i < snowflakes.length; i++) {
			// Flakes whose staggered start time has not arrived are neither moved nor drawn.
			if (System.currentTimeMillis()>=snowflakes[i].startTime) {
				//Move based on lifeStart (velocityX, velocityY) and scale with delta
				snowflakes[i].startX=snowflakes[i].startX+((snowflakes[i].lifeStart/snowflakes[i].delay)*cloudX1*delta);
				// A larger delay slows a flake: with the same lifeEnd, a flake with delay 290
				// falls 2.9 times slower than one with delay 100. The horizontal step above uses
				// the same kind of ratio multiplied by the current wind.
				snowflakes[i].startY=snowflakes[i].startY+((snowflakes[i].lifeEnd/snowflakes[i].delay)*delta);
				// Wrapping is checked only once the wind phase has begun. The edge depends on
				// direction: leftward wind wraps x at or below 0 back to 320, and rightward wind
				// wraps 320 back to 0.
				if ((System.currentTimeMillis()-ParticleRegistry.lastTick)>=3000) {
					if (scrollsLeft) {
						if (snowflakes[i].startX<=0f) {
							snowflakes[i].startX=320;
						}					
					} else {
						if (snowflakes[i].startX>=320) {
							snowflakes[i].startX=0f;
						}
					}
				}
				SpriteRenderer2.addBatchQuad(2000, true, snowflakes[i].startX, snowflakes[i].startY, 
						snowflakes[i].timeScale, snowflakes[i].timeScale, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f);
				// A flake that reaches its endY restarts at the top with a new random x, size and
				// delay. It then waits i*300 ms before reappearing, the same stagger as
				// initSnowflakes.
				if (snowflakes[i].startY>=snowflakes[i].endY) {
					snowflakes[i].startY=0f;
					snowflakes[i].startX = Board.randomInt(320);
					snowflakes[i].timeScale = Board.randomInt(6)+4;
					snowflakes[i].delay = (Board.randomInt(20)*10)+100;
					snowflakes[i].startTime=System.currentTimeMillis()+(i*300);
				}
			}
		}
		SpriteRenderer2.startBatch(2000, true);
		SpriteRenderer2.drawBatchTexture(2000, -1905502527, 1.0f);
		
		//Update for "wind" change
		if ((System.currentTimeMillis()-ParticleRegistry.lastTick)>=28000) {
			windRamp.resetProgress();
			windGust.resetProgress();
			ParticleRegistry.lastTick=System.currentTimeMillis()+8000;
			// Board.randomInt(4) picks a base of 2, 5, 10 or 20, and Board.randomInt(5) is added
			// to it. The result is negated when scrollsLeft is set, so the wind sign matches the
			// wrap edge checked above.
			if (scrollsLeft) {
				int val = Board.randomInt(4);
				if (val==0) {
					windSpeed=-2-Board.randomInt(5);
				} else if (val==1) {
					windSpeed=-5-Board.randomInt(5);
				} else if (val==2) {
					windSpeed=-10-Board.randomInt(5);
				} else {
					windSpeed=-20-Board.randomInt(5);
				}				
			} else {
				int val = Board.randomInt(4);
				if (val==0) {
					windSpeed=2+Board.randomInt(5);
				} else if (val==1) {
					windSpeed=5+Board.randomInt(5);
				} else if (val==2) {
					windSpeed=10+Board.randomInt(5);
				} else {
					windSpeed=20+Board.randomInt(5);
				}				
			}
		}	
	}
	
	/**
	 * Decides whether the player can still move. The first pass looks for any group of two or more
	 * same-type, enabled cells with no ice. Failing that, the visited flags are cleared and a
	 * second pass looks for a group of three or more whose ice level is below 3. Visited flags
	 * persist within a pass, so each group is counted once, and each pass stops at the first group
	 * that is large enough. The visited flags on Board.cells stay modified after the call.
	 */
	public static boolean hasAvailableMove()
	{
		// Both sizes are zeroed so that a result from an earlier call cannot satisfy the checks
		// below.
		matchSize = 0;
		connectedSize = 0;
		for (int rz = 0; rz < 9; rz++) {
			for (int rx = 0; rx < 9; rx++) {
				Board.cells[rz][rx].visited = false;
			}
		}	
		for (int innerRx = 0; innerRx < 9; innerRx++)
		{
			if (connectedSize >= 2)
			{
				break;
			}
			for (int innerRy = 0; innerRy < 9; innerRy++)
			{
				if ((Board.cells[innerRx][innerRy].tileType >= 0) && 
						(Board.cells[innerRx][innerRy].enabled))
				{
					if ((!Board.cells[innerRx][innerRy].visited))
					{
						// Only ice-free cells start a fill here. The starting cell is counted by
						// the fill itself when its middle-row step reaches it, so a lone cell
						// returns 1 and misses the threshold of 2.
						if (Board.cells[innerRx][innerRy].iceLevel == 0)
						{
							floodCount = 0;
							connectedSize = floodFillIce(innerRx,innerRy);
						}
					}
				}
				if (connectedSize >= 2)
				{
					break;
				}
			}
		}
		if (connectedSize >= 2)
		{
			return true;
		} else {
			for (int rz = 0; rz < 9; rz++) {
				for (int rx = 0; rx < 9; rx++) {
					Board.cells[rz][rx].visited = false;
				}
			}
			for (int rx = 0; rx < 9; rx++) {
				for (int ry = 0; ry < 9; ry++) {
					if ((Board.cells[rx][ry].tileType >= 0) && 
							(Board.cells[rx][ry].enabled)) {
						if ((!Board.cells[rx][ry].visited)) {
							// Cells at ice level 3 are excluded; partly frozen cells may still
							// join a group.
							if (Board.cells[rx][ry].iceLevel<3) { 
								floodCount = 0;
								matchSize = floodFillBelowThree(rx, ry);
							}
						}
					}
					if (matchSize>=3) break;
				}
				if (matchSize>=3) break;
			}
			if (matchSize>=3) {
				return true;
			} else { 
				return false;
			}
		}
	}
	
	/**
	 * Depth-first fill over the three rows and three columns around the cell, the cell itself
	 * included. It counts unvisited, enabled cells of the same tileType with ice level 0, and
	 * marks each one visited before recursing, so no cell is counted twice. It returns floodCount,
	 * the total since the caller last zeroed it, not just what this call added; on a full board
	 * the recursion can go 81 deep.
	 */
	public static int floodFillIce(int rx, int ry)  { 
		int ty = rx - 1;
		if ((ty >= 0) && (ty < 9)) {
			for (int y3 = -1; y3 <= 1; y3++) {
				//Horizontal
				int tx3 = ry + y3;
				if ((tx3 >= 0) && (tx3 < 9)) {
					if ((Board.cells[ty][tx3].tileType == Board.cells[rx][ry].tileType) && (Board.cells[ty][tx3].enabled)) {
						if ((!Board.cells[ty][tx3].visited)) {
							if (Board.cells[ty][tx3].iceLevel == 0) {								
								Board.cells[ty][tx3].visited = true;
								floodCount++;
								floodFillIce(ty, tx3);
							}
						}
					}
				}				
			}
		}
		// For a valid cell rx is always in range, so this middle-row block covers the left and
		// right neighbours and the cell itself.
		if ((rx >= 0) && (rx < 9)) {
			for (int y3 = -1; y3 <= 1; y3++) {
				//Horizontal
				int tx3 = ry + y3;
				if ((tx3 >= 0) && (tx3 < 9)) {
					if ((Board.cells[rx][tx3].tileType == Board.cells[rx][ry].tileType) && (Board.cells[rx][tx3].enabled)) {
						if ((!Board.cells[rx][tx3].visited)) {
							if (Board.cells[rx][tx3].iceLevel == 0) {								
								Board.cells[rx][tx3].visited = true;
								floodCount++;
								floodFillIce(rx, tx3);
							}
						}
					}
				}				
			}
		}
		ty = rx + 1;
		if ((ty >= 0) && (ty < 9)) {
			for (int y3 = -1; y3 <= 1; y3++) {
				//Horizontal
				int tx3 = ry + y3;
				if ((tx3 >= 0) && (tx3 < 9)) {
					if ((Board.cells[ty][tx3].tileType == Board.cells[rx][ry].tileType) && (Board.cells[ty][tx3].enabled)) {
						if ((!Board.cells[ty][tx3].visited)) {
							if (Board.cells[ty][tx3].iceLevel == 0) {								
								Board.cells[ty][tx3].visited = true;
								floodCount++;
								floodFillIce(ty, tx3);
							}
						}
					}
				}				
			}
		}
		return floodCount;
	}
	
	/**
	 * Uses the same traversal as floodFillIce but accepts any ice level below 3. It shares
	 * floodCount and the visited flags, so the caller zeroes floodCount before each start, and a
	 * cell visited earlier in the pass is not counted again.
	 */
	public static int floodFillBelowThree(int rx, int ry)  { //counts connected same-color cells with ice level below 3
		int ty = rx - 1;
		if ((ty >= 0) && (ty < 9)) {
			for (int y3 = -1; y3 <= 1; y3++) {
				//Horizontal
				int tx3 = ry + y3;
				if ((tx3 >= 0) && (tx3 < 9)) {
					if ((Board.cells[ty][tx3].tileType == Board.cells[rx][ry].tileType) && 
							(Board.cells[ty][tx3].enabled)) {
						if ((!Board.cells[ty][tx3].visited)) {
							if ((Board.cells[ty][tx3].iceLevel) < 3) {								
								Board.cells[ty][tx3].visited = true;
								floodCount++;
								floodFillBelowThree(ty, tx3);
							}
						}
					}
				}				
			}
		}
		if ((rx >= 0) && (rx < 9)) {
			for (int y3 = -1; y3 <= 1; y3++) {
				//Horizontal
				int tx3 = ry + y3;
				if ((tx3 >= 0) && (tx3 < 9)) {
					if ((Board.cells[rx][tx3].tileType == Board.cells[rx][ry].tileType) && 
							(Board.cells[rx][tx3].enabled)) {
						if ((!Board.cells[rx][tx3].visited)) {
							if ((Board.cells[rx][tx3].iceLevel) < 3) {								
								Board.cells[rx][tx3].visited = true;
								floodCount++;
								floodFillBelowThree(rx, tx3);
							}
						}
					}
				}				
			}
		}
		ty = rx + 1;
		if ((ty >= 0) && (ty < 9)) {
			for (int y3 = -1; y3 <= 1; y3++) {
				//Horizontal
				int tx3 = ry + y3;
				if ((tx3 >= 0) && (tx3 < 9)) {
					if ((Board.cells[ty][tx3].tileType == Board.cells[rx][ry].tileType) && 
							(Board.cells[ty][tx3].enabled)) {
						if ((!Board.cells[ty][tx3].visited)) {
							if ((Board.cells[ty][tx3].iceLevel) < 3) {
								Board.cells[ty][tx3].visited = true;
								floodCount++;
								floodFillBelowThree(ty, tx3);
							}
						}
					}
				}				
			}
		}
		return floodCount;
	}

	/**
	 * Breaks every enabled cell in up to forRows rows, starting at currentLevel and moving down,
	 * and stops after row 8. Only rows that held an enabled cell count toward forRows: with
	 * currentLevel 2, forRows 2 and row 3 empty, rows 2 and 4 are broken.
	 */
	public static void breakRows(int forRows) {
		int layerCount = 0;
		boolean foundMatch = false;
		for (int rx = SnowFallMode.currentLevel; (layerCount < forRows) && (rx < 9); rx++) {
			foundMatch = false;
			for (int ry = 0; ry < 9; ry++) {
				if (Board.cells[rx][ry].enabled) {
					if (!foundMatch) foundMatch = true;
					breakCube(rx, ry);
				}
			}
			if (foundMatch) layerCount++;
		}
		// All flakes restart from the top with the usual 300 ms stagger.
		for (int i = 0; i < snowflakes.length; i++) {
			snowflakes[i].startTime=System.currentTimeMillis()+(i*300);
			snowflakes[i].startY=0f;
		}
		// The break sound plays only in level type 6, and only when both the board flag and the
		// menu sound setting are on.
		if ((Board.soundEnabled) && (Board.levelType == 6)) {
			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.releaseSound(R.raw.ice_break_sud);
				SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
			}
		}
	}
	
	/**
	 * Advances ice by one step, from bottomRow up to row 0. Connected cells below level 3 gain one
	 * level per call, so a connected cell at 0 needs three calls to reach 3. At level 3 it is
	 * marked exploding when its kind is not -1, and later calls skip it. Connection spreads from a
	 * level-3 cell below, or sideways when the cell below is disabled.
	 */
	public static void updateIceStates() {
		for(int x = bottomRow; x >= 0; x--) {
			for (int z = 0; z < 9; z++) {
				//Increment connected ice cube growth
				if ((Board.cells[x][z].enabled) && (Board.cells[x][z].iceLevel<3)) {
	           		 if ((Board.cells[x][z].iceConnected) && (Board.cells[x][z].iceLevel<3)) {
	           			 // Growth happens before the connection checks below, so a cell connected
	           			 // during this call first grows on the next call.
	           			 Board.cells[x][z].iceLevel++;
	           			 if ((Board.cells[x][z].iceLevel == 3) && (Board.cells[x][z].kind!=-1)) {
		           			 //cube is "exploding"
		           			 PowerManager2.markExploding(x, z);
	           			 }
	           		 }
				} else {
					continue;
				}
	        	//Will determine if the current cube is part of a row
	        	//that touches the bottom
	        	if (Board.isInBounds(x+1, z) && Board.cells[x+1][z].iceLevel>=3) {
	        		Board.cells[x][z].iceConnected = true;
	        	}
		        //check adjacent cells when the cell below is empty
	            if (Board.isInBounds(x+1, z) && !Board.cells[x+1][z].enabled
	            		&& !Board.cells[x][z].iceConnected && Board.cells[x][z].enabled) {
                    if (Board.isInBounds(x, z-1) && Board.cells[x][z-1].iceConnected) {
                    	Board.cells[x][z].iceConnected = true;
                    } else if (Board.isInBounds(x, z+1) && Board.cells[x][z+1].iceConnected) {
                    	Board.cells[x][z].iceConnected = true;
                    } else if (Board.isInBounds(x+1, z+1) && Board.cells[x+1][z+1].iceLevel>=3) {
                    	Board.cells[x][z].iceConnected = true;
                    }
	            } else {
	            	// In every other case, the bottom-row cell of the same column is connected if
	            	// it is enabled and not yet connected, starting at level 1 unless
	            	// Board.instantIce is set.
	            	if (!Board.cells[bottomRow][z].iceConnected && Board.cells[bottomRow][z].enabled) {
		            	Board.cells[bottomRow][z].iceConnected = true;
		            	if (!Board.instantIce) Board.cells[bottomRow][z].iceLevel = 1;
	                }
	            }
			}
			// Right-to-left repeat of the sideways check. The left-to-right pass above lets
			// connection travel rightward along a row within one call, and this pass lets it
			// travel leftward.
			for (int z = 8; z >= 0; z--) {
				if (Board.cells[x][z].iceLevel<3) {
		        	//check adjacent cells when the cell below is empty
		        	if (Board.isInBounds(x+1, z) && !Board.cells[x+1][z].enabled) {
		                if (!Board.cells[x][z].iceConnected && Board.cells[x][z].enabled) {
		                    if (Board.isInBounds(x, z-1) && Board.cells[x][z-1].iceConnected) {
		                    	Board.cells[x][z].iceConnected = true;
		                    } else if (Board.isInBounds(x, z+1) && Board.cells[x][z+1].iceConnected) {
		                    	Board.cells[x][z].iceConnected = true;
		                    } else if (Board.isInBounds(x+1, z+1) && Board.cells[x+1][z+1].iceLevel>=3) {
		                    	Board.cells[x][z].iceConnected = true;
		                    }
		                }
		            }
				}
			}
		}
	}
	
	/**
	 * Visits all 81 cells; drawIceCube draws only the connected, enabled ones.
	 */
	public static void refreshAllCubes() {
		for (int rowIndex = 0; rowIndex < 9; rowIndex++)
		{
			for (int colIndex = 0; colIndex < 9; colIndex++)
			{
				drawIceCube(rowIndex, colIndex);
			}
		}
	}
	
	public static void drawIceCube(int rowIndex, int colIndex) {
		if ((Board.cells[rowIndex][colIndex].iceConnected) && (Board.cells[rowIndex][colIndex].enabled))
		{
    		final float targetCenterX = Board.columnX(colIndex);
    		final float targetCenterY = Board.rowY(rowIndex);
			// The sprite is placed by its top-left corner, half a cell up and left of the cell
			// centre. The horizontal source range runs from iceLevel*0.25-0.25 to iceLevel*0.25,
			// so level 2 uses 0.25 to 0.5 and level 3 uses 0.5 to 0.75.
			SpriteRenderer2.drawAtlasFrame(-1770283475, "icecube_8f_withsnow.png", false, 
					targetCenterX-Board.cellWidth/2, targetCenterY-Board.cellHeight/2, Board.cellWidth, Board.cellHeight,
					(Board.cells[rowIndex][colIndex].iceLevel*0.25f)-0.25f, 0f, Board.cells[rowIndex][colIndex].iceLevel*0.25f, 1.0f, 
					0, 0);
		}	
	}
	
	/**
	 * Share of playable cells that are connected to ice, counting only enabled cells with a tile
	 * type of 0 or more. For example, 40 connected out of 64 gives 0.625, and a board with no such
	 * cells gives 0 instead of dividing by zero.
	 */
	public static float iceRatio() {
		int frozen = 0;
		int total = 0;

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if ((Board.cells[r][c].enabled) && (Board.cells[r][c].tileType>=0)) {
					total++;
					if (Board.cells[r][c].iceConnected) frozen++;
				}
			}
		}
		return total == 0 ? 0 : (float) frozen / total;
	}
	    
	/**
	 * Clears ice from one cell in both Board.cells and Board.liveCells. Out-of-range or disabled
	 * cells are ignored, and only level type 6 has any effect. A connected flag in either grid is
	 * enough to clear both.
	 */
	public static void breakCube(int rowIndex, int colIndex)
	{
		if (!Board.isInBounds(rowIndex, colIndex))
        {
            return;
        }
        if (!Board.cells[rowIndex][colIndex].enabled)
        {
        	return;
        }
        if ((Board.levelType == 6))
        {
        	if ((Board.cells[rowIndex][colIndex].iceConnected) || (Board.liveCells[rowIndex][colIndex].iceConnected)) {
        		Board.cells[rowIndex][colIndex].iceConnected=false;
        		Board.liveCells[rowIndex][colIndex].iceConnected=false;
        		
        		// This check runs before iceLevel is zeroed below, so only cells that held ice
        		// spawn the effect.
        		if (Board.cells[rowIndex][colIndex].iceLevel>0) {
        			Board.spawnEffect(-1770283475, "ice_destroy_hd.png", Board.columnX(colIndex), Board.rowY(rowIndex), 0, 1f);
        		}
	            Board.cells[rowIndex][colIndex].broken = true;
	    		Board.cells[rowIndex][colIndex].iceLevel=0;
	    		Board.liveCells[rowIndex][colIndex].iceLevel=0;
	    		Board.cells[rowIndex][colIndex].dirty = true;
	    		Board.cells[rowIndex][colIndex].breakProgress = 0.0f;

        	}
        }
    }
	
	  /**
	   * Order matters: the slots must exist before loadLevelFile writes into them, and its
	   * default-level step reads them through buildLevelString.
	   */
	  public void initLevels(Context context)
	  {
	    levels = new LevelInfo[21];
	    for (int i = 0; i < levels.length; i++) {
		    levels[i] = new LevelInfo();
	    }
	    initSnowflakes();
	    loadLevelFile(context);
	  }
		
	  /**
	   * Parses one level per non-blank line of the asset, with fields separated by ~. A line is
	   * skipped as a comment only when // is its very first character. Field 14 is read only when
	   * rewardId is 1; otherwise rewardAmount is left unchanged. A malformed number, a short line
	   * or more than 21 data lines throws, which is caught and printed, and the levels read so far
	   * stay in place.
	   */
	  public void loadLevelFile(Context context)
	  {
	    AssetManager am = context.getAssets();
	    InputStream is = null;
	    InputStreamReader isr = null;
	    try {
	      is = am.open("Game/Mode_LevelFiles/SnowFall.txt");
	      isr = new InputStreamReader(is);
	      BufferedReader br = new BufferedReader(isr);
	      int pos = 0;
	      String line;
	      do
	      {
	        line = br.readLine();
	        if (line == null) break;
	        if (line.startsWith("//")) {
	          continue;
	        }
	        String tline = line.trim();
	        if (tline.length() == 0) {
	          continue;
	        }
	        String[] parsemeta = line.split("~");
	        levels[pos].id = Integer.parseInt(parsemeta[0]);
	        levels[pos].rows = Integer.parseInt(parsemeta[1]);
	        levels[pos].cols = Integer.parseInt(parsemeta[2]);
	        
	        levels[pos].slotValues[0] = Integer.parseInt(parsemeta[3]);
	        levels[pos].slotValues[1] = Integer.parseInt(parsemeta[4]);
	        levels[pos].slotValues[2] = Integer.parseInt(parsemeta[5]);
	        levels[pos].slotValues[3] = Integer.parseInt(parsemeta[6]);
	        levels[pos].slotValues[4] = Integer.parseInt(parsemeta[7]);
	        levels[pos].slotValues[5] = Integer.parseInt(parsemeta[8]);
	        
	        levels[pos].targetScore = Integer.parseInt(parsemeta[9]);
	        levels[pos].moveLimit = Integer.parseInt(parsemeta[10]);
	        levels[pos].bonusA = Integer.parseInt(parsemeta[11]);
	        levels[pos].bonusB = Integer.parseInt(parsemeta[12]);
	        levels[pos].rewardId = Integer.parseInt(parsemeta[13]);
	        
	        if (levels[pos].rewardId == 1) {
	        	levels[pos].rewardAmount = Integer.parseInt(parsemeta[14]);
	        }
	        
	        //Default meta will mirror the base meta
	        levels[pos].defaultId = levels[pos].id;	        
	        // pos counts data lines only, so skipped lines do not use a slot.
	        pos++;
	      } while (line != null);
	      is.close();
	      isr.close();
	    } catch (Exception e) {
	      e.printStackTrace();
	      System.err.println(e.toString());
	    } finally {
	      try {
	        if (isr != null) isr.close();
	        if (is != null) is.close();
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	    
	    //Set default pregenerated levels
	    if (!IGT_GameActivity.preferences.getBoolean("DefModes6", false, false)) {
	    	//Setup default levels if they dont exist
    		for (int p = 0; p < 21; p++) {
    			// Each default string starts with 14 fixed fields, with the level number at index
    			// 4. buildLevelString then appends 17 more, so index 14 is rewardId, 24
    			// targetScore, 25 moveLimit and 27 bonusB.
    			String pointDef = "0~0~0~6~" + (p+1) + "~false~false~false~0~0~false~-1~-1~0~";
    			pointDef = pointDef+buildLevelString(0, p+1);
    			GameProgress.putPreGen(6, p+1, pointDef, false);
    			GameProgress.putDefLevel(6, p+1, pointDef, false);
    		}
    		// Setting and committing the flag means the defaults are written only on the first
    		// load; passing packNum 0 keeps buildLevelString from touching map points.
    		IGT_GameActivity.preferences.setBoolean("DefModes6", true, true);
            GameProgress.commitLevels();
	    }
	  }
	  
	  public void startLevel() { 
		  
		  //Clear the play grid
			for (int rx = 0; rx < 9; rx++) {
				for (int ry = 0; ry < 9; ry++) {
					Board.cells[rx][ry].iceConnected=false;
					Board.cells[rx][ry].iceLevel=0;
					Board.cells[rx][ry].enabled=false;
				}
			}

		  // The level id selects the stored field array and, by its parity, the wind direction
		  // below.
		  int levelId = GateRenderer.getSelectedLevelId();
		  String[] levelMeta = GameProgress.getPointsParts(levelId);
		  
		  GameFlow.modeIndex=-1;
		  GameFlow.refresh();
		  if (GameFlow.tutorialMode) {
			  GameFlow.modeIndex=0;
			  GameFlow.showStep(0);
		  }
		  
		  loader.applyLevel(levelId, levelMeta);
		  
		  //Setup weather for level
		  currentLevel = -1;
		  windRamp.resetProgress();
		  windGust.resetProgress();
		  // Even ids get leftward wind and odd ids rightward, so level 4 gets a negative windSpeed
		  // and level 5 a positive one.
		  if ((levelId%2)==0) {
			  scrollsLeft = true;
			  int val = Board.randomInt(4);
			  if (val==0) {
				  windSpeed=-2-Board.randomInt(5);
			  } else if (val==1) {
				  windSpeed=-5-Board.randomInt(5);
			  } else if (val==2) {
				  windSpeed=-10-Board.randomInt(5);
			  } else {
				  windSpeed=-20-Board.randomInt(5);
			  }
		  } else {
			  int val = Board.randomInt(4);
			  if (val==0) {
				  windSpeed=2+Board.randomInt(5);
			  } else if (val==1) {
				  windSpeed=5+Board.randomInt(5);
			  } else if (val==2) {
				  windSpeed=10+Board.randomInt(5);
			  } else {
				  windSpeed=20+Board.randomInt(5);
			  }
			  scrollsLeft = false;
		  }
		  
		  // In the string layout written by loadLevelFile, index 24 is targetScore and 25 is
		  // moveLimit. startTargetScore and movesLeft keep the level's starting values.
		  Board.levelNumber = Integer.parseInt(levelMeta[16]);
		  Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
		  
		  Board.targetScore = Integer.parseInt(levelMeta[24]);
		  PowerManager2.powerType = Integer.parseInt(levelMeta[17]);
		  
		  Board.totalMoves = Integer.parseInt(levelMeta[25]);
		  Board.startTargetScore = Board.targetScore;
		  Board.movesLeft = Board.totalMoves;
		  
		  // lastTick is set 8000 ms ahead, so the first wind ramp starts 11 s into the level.
		  ParticleRegistry.lastTick=System.currentTimeMillis()+8000;
		  for (int i = 0; i < snowflakes.length; i++) {
			  snowflakes[i].startTime=System.currentTimeMillis()+(i*300);
			  snowflakes[i].startY=0f;
		  }
		  
		  NegativePowerMode.mode = -1;
		  NegativePowerMode.modeActive = false;
		  // Field 14 equal to 1 turns on NegativePowerMode, with field 15 as its mode; any other
		  // value leaves it off after the reset above.
		  if (Integer.parseInt(levelMeta[14])==1) {
			  NegativePowerMode.modeActive=true;
			  NegativePowerMode.mode = Integer.parseInt(levelMeta[15]);
			  NegativePowerMode.start(Integer.parseInt(levelMeta[14]), Integer.parseInt(levelMeta[15]));
		  }
		  	
		  //Read the first row into the buffer
		  System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
		  
	  }
	  
	/**
	 * Sets the level result on Board. While playState is above 0, the result is 0, or 1 once the
	 * int preference read with key 99 reaches targetScore with the board idle. It becomes 2, with
	 * playState 0, when the board is idle and still below target and moves are gone, row
	 * currentLevel has frozen, or no move remains.
	 */
	public void updateGameStatus()
	{
		boolean bottomRowReady = SnowFallMode.hasReadyCell();
		if (Board.playState > 0)
		{
			if ((IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore) 
					|| (!Board.isIdle()))
			{
				// In play, no result yet
				Board.levelResult = 0;
			} else {
				// In play, target points reached
				Board.levelResult = 1;
			}
		}

		// Short-circuit evaluation runs hasAvailableMove only when the first two conditions are
		// false, and each run rewrites the visited flags and both size fields.
		if (((Board.movesLeft <= 0) || (bottomRowReady) || (!SnowFallMode.hasAvailableMove())) && 
				(IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore) && (Board.isIdle()))
		{
			// Out of moves, bottom row frozen or no move left
			Board.playState = 0;
			Board.levelResult = 2;
		}
	}

	public  String buildLevelString(int packNum, int lvl)
	{
		// lvl is one-based, so lvl 1 reads levels[0]. The result has 17 ~-separated fields, from
		// rewardId to extraB.
		String levelMeta = levels[lvl-1].rewardId + "~" + levels[lvl-1].rewardAmount + "~" + 
				levels[lvl-1].rows + "~" + levels[lvl-1].cols + "~" +
				levels[lvl-1].slotValues[0] + "~" + levels[lvl-1].slotValues[1] + "~" +
				levels[lvl-1].slotValues[2] + "~" + levels[lvl-1].slotValues[3] + "~" +
				levels[lvl-1].slotValues[4] + "~" + levels[lvl-1].slotValues[5] + "~" + 
				levels[lvl-1].targetScore + "~" + levels[lvl-1].moveLimit + "~" + 
				levels[lvl-1].bonusA + "~" + levels[lvl-1].bonusB + "~" +  
				levels[lvl-1].defaultId + "~" + levels[lvl-1].extraA + "~" + 
				levels[lvl-1].extraB;
		// A non-zero packNum also resets that pack's map point, storing moveLimit as mapIndex and
		// targetScore as sortKey.
		if (packNum != 0) {
			MapPoint mapPoint = GameProgress.getLevel(packNum);
			mapPoint.mapIndex = levels[lvl-1].moveLimit;
			mapPoint.sortKey = levels[lvl-1].targetScore;
			mapPoint.colorIndex = 0;
			mapPoint.moveCount = 0;
			mapPoint.lastScore=0;
			GameProgress.putLevel(packNum, mapPoint);
		}
		return levelMeta;
	}
	
	/**
	 * Rebuilds a saved level string from the default fields for mode 6. endScore is field 27
	 * capped at the goal plus (currentPage+1)*1000, and endMoves scales totalMoves by
	 * endScore/goal. For example, goal 5000, 20 moves, field 27 of 9000 and page 1 give a cap of
	 * 7000, so endScore is 7000 and endMoves is round(1.4*20) = 28.
	 */
	public String buildSavedLevel(int packNum, MapPoint mapPoint) {
		//Build pregenerated level
		String[] levelMeta = GameProgress.getDefLevel(6, packNum);
		boolean hasReward = (Integer.parseInt(levelMeta[14])>=1?true:false);
		int rewardiable = (Integer.parseInt(levelMeta[15]));

		mapPoint.hasReward = hasReward;
		mapPoint.rewardValue = rewardiable;
			
		int tmpTotalMoves = Integer.parseInt(levelMeta[25]);
		int tmpGoalScore = Integer.parseInt(levelMeta[24]);
		//calculate record
		int endScore = Integer.parseInt(levelMeta[27]);
		int pack = (DifficultyManager.currentPage+1) * 1000;
		endScore = (tmpGoalScore + pack) < endScore ? tmpGoalScore + pack: endScore; //Set a limit to score
		int endMoves = (int) Math.round(((float)endScore/(float)tmpGoalScore) * (float)tmpTotalMoves); 
		mapPoint.mapIndex = endMoves;
		mapPoint.sortKey = endScore;
		
		mapPoint.colorIndex = 0;
		mapPoint.moveCount = 0;
		mapPoint.lastScore=0;
			
		StringBuilder metaCopy = new StringBuilder();
		// Only fields from index 14 on are copied, with 24 and 25 replaced by endScore and
		// endMoves, and ~ between fields but not after the last.
		for (int x = 14; x < levelMeta.length; x++) {
			if (x<levelMeta.length-1) {
				if (x==25) {
					metaCopy.append("").append(endMoves).append("~");
				} else if (x==24) {
					metaCopy.append("").append(endScore).append("~");
				} else {
					metaCopy.append("").append(levelMeta[x]).append("~");
				}
			} else {
				metaCopy.append("").append(levelMeta[x]);
			}
		}
		return metaCopy.toString();	
	}

	
	/**
	 * Loads the flake texture under the same id that updateSnowflakes draws with.
	 */
	public void loadParticleTexture() {
		SpriteRenderer2.loadAssetTexture(-1905502527, "Game/GameTextures/particle.png", false);

	}
	
	public static void registerLevel(MapPoint mapPoint, String[] levelMeta) {
		// Shows the banner for mode 6 using fields 24, 25, 17, 14 and 15 of the level's stored
		// string.
		GameScreen.drawAlertBanner(6, Integer.parseInt(levelMeta[24]), Integer.parseInt(levelMeta[25]), 
				Integer.parseInt(levelMeta[17]), Integer.parseInt(levelMeta[14]), Integer.parseInt(levelMeta[15]), null);
	}

}
