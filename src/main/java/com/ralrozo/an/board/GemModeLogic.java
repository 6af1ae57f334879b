package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;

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
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Game logic for the gem mode: chains merge into a target cell, the largest cell is flown to the
 * HUD, and gems orbit there until collected. Almost all state is static and shared.
 */
public class GemModeLogic
{
	// +++ Lists
	private static final ArrayList<Orbiter> orbiters = new ArrayList<GemModeLogic.Orbiter>();

	// +++ Static fields
	private static float orbitAngle, spinAngle;  // Orbit rotation and spin angles
	private static int orbiterCount;			 // Current number of orbiting gems
	private static float flightTargetX, flightTargetY;  // Destination of the gem flying to the HUD
	private static float[] orbitRadii;	// Orbit radii on the HUD
	private static PointF scratchPoint = new PointF(); // Temp: Bezier point for the flying gems

	// +++ Selection state
	public static float cursorX = 0F;       // Board-coordinate X of the selected cell
	public static float cursorY = 0F;       // Board-coordinate Y of the selected cell
	public static int activeGemType;	    // Gem type currently being moved to the HUD
	public static int previousGemType;      // Gem type already collected (trailing gem)
	public static boolean moving;		    // Gem is flying from board to HUD target
	public static boolean collecting;	    // Gem is being collected into the orbit
	public static float animationAngle;     // Drives spin and selector rotation (0-270 degrees)
	private static float sweepAngle;	    // Secondary rotation for the ice sweep effect
	private static float pulseRadius;	    // Oscillating radius for the pulsing ice effect
	public static boolean selectionMade;    // User has tapped a gem to move
	public static boolean spinning;		    // Spin animation is active
	public static boolean needsReset;	    // Cleared when the burst phase ends
	public static int spawnCounter;		    // A value of 15 or more ends the burst phase

	// +++ Score/level tracking
	public static boolean targetReached;	// A cell has reached the target value
	public static int currentGemValue;      // Score of the most recently collected gem
	public static int maxGemSeen;		    // Highest cell value seen on the board
	public static int gemTarget;			// Cell value that counts as reaching the target

	// +++ Trail and effect arrays
	public static float[] panelRect;	    // Panel bounds [x, y, width, height]
	public static final Selection[] trailSlots = new Selection[8]; // Largest cell per gem color
	public static final SliceEntry[] burstSlots = new SliceEntry[20]; // Active gem burst animations

	// +++ Tween instances
	private static final Tween easing = new Tween();             // General easing function
	private static final Tween[] trailTweensX = new Tween[2];    // X-axis tweens for swapping gems on the HUD
	private static final Tween[] trailTweensY = new Tween[2];    // Y-axis tweens for swapping gems on the HUD
	private static final Tween wobbleTween = new Tween();        // Pulse effect for new gem arrival
	
	/** Draws the value labels of the cells and tracks the highest value on the board */
	public static void updateCells()
	{
		for(int row = 0; row < 9; row++)
		{
			for(int col = 0; col < 9; col++)
			{
				// Draw the value on cells (only if not hard mode, or cells highlighted)
				if(Board.cells[row][col].tileType >= 0
						&& Board.cells[row][col].value > 1
						&& (!GameFlow.tutorialMode
							|| GameFlow.tutorialMode
								&& (Board.allHighlighted && Board.cells[row][col].isHighlighted
								|| Board.autoPlay)))
				{
					// During a move or spin the target cell gets its label at the label point
					// itself. Other cells get it shifted by 0.3 of a cell, and are skipped while
					// flying, moving, during water effects, or while they are the spawn target.
					if((row == PowerManager2.targetRow && col == PowerManager2.targetCol)
					&& (selectionMade || spinning))
					{
						if(!Board.cells[row][col].labelHidden)
							FontStyles.scoreDigitStyle.drawTextCapped(5, (""+Board.cells[row][col].value), Board.cells[row][col].labelX, Board.cells[row][col].labelY,
							200f, 100f, 0.3f, -4f, -1, 255f, 0);
					}
					else if(!Board.cells[row][col].isLeaving
							&& !Board.cells[row][col].isMoving
							&& !WaterEffects.running
							&& !Board.cells[row][col].labelHidden
							&& (!Shooter.spawnEnabled
								|| Shooter.spawnEnabled && 	(row != PowerManager2.targetRow || col != PowerManager2.targetCol))
					)
					{
						FontStyles.scoreDigitStyle.drawTextCapped(5, (""+Board.cells[row][col].value)
									, Board.cells[row][col].labelX + Board.cellWidth * 0.3f, Board.cells[row][col].labelY + Board.cellHeight * 0.3f
									, 200f, 100f, 0.3f, -4f, -1, 255f, 0);
					}
				}

				// These updates run for every cell whether or not a label is drawn. targetReached
				// is only ever set here and is cleared in startLevel.
				if(Board.cells[row][col].value > maxGemSeen)
					maxGemSeen = Board.cells[row][col].value;

				if(Board.cells[row][col].value >= gemTarget)
				{
					targetReached = true;
				}
			}
		}
	}

	/** Begins the gem-selection move: records the tapped cell and sends the chain cells flying to it */
	public static void startMove(int chainSize)
	{
		// 1. The first cell of the path is the target
		int row = Board.pathCells[0][0];
		int col = Board.pathCells[0][1];
		cursorX = Board.columnX(col);
		cursorY = Board.rowY(row);
		PowerManager2.targetRow = row;
		PowerManager2.targetCol = col;

		animationAngle = 0f;
		sweepAngle = 0f;			// Secondary angle
		pulseRadius = 0f;
		int previousGemType = Board.cells[row][col].tileType;

		// 2. Set up every cell of the chain
		for(int i = 0; i < chainSize; ++i)
		{
			row = Board.pathCells[i][0];
			col = Board.pathCells[i][1];

			// Only a full path of 9 sends the other chain cells flying into the target. Otherwise
			// every chain cell, the target included, stays put and is marked unoccupied.
			if(Board.levelType == 9 && (PowerManager2.targetRow != row || PowerManager2.targetCol != col))
			{
				Board.cells[row][col].cellX = Board.boardLeft + Board.cellWidth * col + Board.cellWidth /2;
				Board.cells[row][col].cellY = Board.cellHeight * row + 124 + Board.cellHeight / 2;
				Board.cells[row][col].originX = Board.boardLeft + Board.cellWidth * col + Board.cellWidth /2;
				Board.cells[row][col].originY = Board.cellHeight * row + 124 + Board.cellHeight / 2;
				Board.cells[row][col].isMoving = true;
				Board.cells[row][col].targetX = cursorX;
				Board.cells[row][col].targetY = cursorY;
				Board.cells[row][col].drawWidth = Board.tileWidth;
				Board.cells[row][col].drawHeight = Board.tileHeight;
				Board.cells[row][col].progress = 0f;
				Board.cells[row][col].rotation = 0f;
				Board.cells[row][col].jitter = 0f;

				// duration and control points based on length and angle
				float deltaX		= Board.cells[row][col].targetX - Board.cells[row][col].originX;
				float deltaY		= Board.cells[row][col].targetY - Board.cells[row][col].originY;
				// The duration is 240 per 32 units of distance: a cell 64 away gets 480.
				float Length		= (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
				Length /= 32f;
				Length *= 240f;
				Board.cells[row][col].timeTotal = Length * 1f;
				float angle		= (float)Math.atan2(deltaY, deltaX);

				// atan2 splits by whether the target lies to the right (angle within +-1.57) or to
				// the left. The control point always sits 50 above the start and 50 to the side
				// away from the target, so the path bows upward and outward first.
				if(angle <= 0f)
				{
					if(angle <= -1.57f)
					{
						Board.cells[row][col].controlX = Board.cells[row][col].originX + 50;
						Board.cells[row][col].controlY = Board.cells[row][col].originY - 50;
					}
					else
					{
						Board.cells[row][col].controlX = Board.cells[row][col].originX - 50;
						Board.cells[row][col].controlY = Board.cells[row][col].originY - 50;
					}
				}
				else
				{
					if(angle <= 1.57f)
					{
						Board.cells[row][col].controlX = Board.cells[row][col].originX - 50;
						Board.cells[row][col].controlY = Board.cells[row][col].originY - 50;
					}
					else
					{
						Board.cells[row][col].controlX = Board.cells[row][col].originX + 50;
						Board.cells[row][col].controlY = Board.cells[row][col].originY - 50;
					}
				}
			}
			else // Cells stay at their original position
			{
				Board.cells[row][col].cellX = Board.boardLeft + Board.cellWidth * col + Board.cellWidth /2;
				Board.cells[row][col].cellY = Board.cellHeight * row + 124 + Board.cellHeight / 2;
				Board.cells[row][col].originX = Board.boardLeft + Board.cellWidth * col + Board.cellWidth /2;
				Board.cells[row][col].originY = Board.cellHeight * row + 124 + Board.cellHeight / 2;
				Board.cells[row][col].progress = 0f;
				Board.cells[row][col].rotation = 0f;
				Board.cells[row][col].occupied = false;
			}
		}
		selectionMade = true;
	}

	/** Animates the chain cells flying into the target cell and starts the collection when done */
	public static void animateMove()
	{
		float frame = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		boolean isComplete = true;
		if(PowerManager2.targetRow >= 0 && PowerManager2.targetCol >=0)
		{
			SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType]
								,new float[]{Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].labelX, Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].labelY, Board.tileWidth+12f, Board.tileHeight+12f, 0f, 0f, 0.125f, 1f, 0.5f,0.5f});
			SpriteRenderer2.drawSprite(R.drawable.star_ice
									,new float[]{Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].labelX, Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].labelY, Board.tileWidth+60f, Board.tileHeight+60f, 0.5f, 0.5f});

		}

		for(int row = 0; row < 9; ++row)
		{
			for(int col = 0; col < 9; ++col)
			{
				if(Board.cells[row][col].isMoving)
				{
					isComplete = false;

					Board.cells[row][col].progress += (float)(1f / Board.cells[row][col].timeTotal) * frame;

					// Scale the cell while it flies
					float eased = Board.cells[row][col].easer.ease(Board.cells[row][col].timeTotal, 1f, 0f, 1f, 1f, 11);
					Board.cells[row][col].drawWidth = Board.tileWidth + (float) ((30f) * Math.sin(eased * Math.PI));
					Board.cells[row][col].drawHeight = Board.tileHeight + (float) ((30f) * Math.sin(eased * Math.PI));

					// RENDER
					SpriteRenderer2.drawSpriteScaled(R.drawable.glow3, true, (scratchPoint = Board.bezierPoint(Board.cells[row][col].progress, Board.cells[row][col].originX, Board.cells[row][col].originY, Board.cells[row][col].controlX, Board.cells[row][col].controlY, Board.cells[row][col].targetX, Board.cells[row][col].targetY)).x, scratchPoint.y, ((float)(Board.cells[row][col].drawWidth)+30), ((float)(Board.cells[row][col].drawWidth)+30), 0.5f, 0.5f);
					SpriteRenderer2.drawSpriteScaled(Board.textureIds[Board.cells[row][col].tileType], true, scratchPoint.x, scratchPoint.y, Board.cells[row][col].drawWidth, Board.cells[row][col].drawHeight, 0f, 0f, 0.125f, 1.0f, 1f, 0.5f, 0.5f);

					// TEXT of numbers
					if(Board.cells[row][col].value > 1)
					FontStyles.scoreDigitStyle.drawTextCapped(5, ""+Board.cells[row][col].value, scratchPoint.x, scratchPoint.y, 200f, 100f, 0.3f, -4f, -1, 255f, 0);


					if(Board.cells[row][col].progress >= 1f)
					{
						Board.cells[row][col].tileType = -1; // moved cells have -1 type
						// The value is added to the target before this cell is reset to 1 below;
						// reversing the order would add 1 instead.
						Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].value += Board.cells[row][col].value; // add score
						Board.cells[row][col].group = -1;
						Board.cells[row][col].stage = 0;
						Board.cells[row][col].progress = 0f;
						Board.cells[row][col].isMoving = false;
						Board.cells[row][col].rotation = 0f;
						Board.cells[row][col].timeTotal = 0f;
						Board.cells[row][col].value = 1;
						Board.cells[row][col].easer.resetProgress();

						// Longer combos replay the sound less often
						float minInterval = 100f;
						// Minimum gap between sounds: 100 below a combo of 4, 150 up to 10, 180 up
						// to 15 and 220 above 15.
						if(Board.comboCount >= 4)
							minInterval = Board.comboCount > 15 ? 220f : Board.comboCount > 10 ? 180f : 150f;

						if(MainMenuScreen.isSoundOn() && System.currentTimeMillis() - Board.lastSoundTime >= minInterval)
						{
							SoundPlayer.releaseSound(R.raw.sweet_juice_branchfull);
							SoundPlayer.playSoundOn(R.raw.sweet_juice_branchfull, true);
							Board.lastSoundTime = System.currentTimeMillis();
						}
					}
				}
			}
		}

		// isComplete stays true only if no cell was moving this frame. Because selectionMade is
		// cleared below, the commit runs once per move.
		if(selectionMade && isComplete)
		{
			// update the board grid.
			Board.refreshBoard();
			selectionMade = false;
			spinning = true;
			animationAngle = 0; // reset angle

			// Start the collection process.
			if(PowerManager2.targetRow != -1 && PowerManager2.targetCol != -1
					&& currentGemValue < Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].value)
			{
				selRow = PowerManager2.targetRow;
				selCol = PowerManager2.targetCol;

				activeGemType = Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType;
				// If no orbiter has this type, flightTargetX/Y keep their previous values.
				if(activeGemType != previousGemType) // fly to the orbiter of the same type
				{
					for(int i = 0; i < orbiterCount; i++)
					{
						Orbiter currentOrbiter = orbiters.get(i);
						if(currentOrbiter.gemType == Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType)
						{
							flightTargetX = currentOrbiter.posX;
							flightTargetY = currentOrbiter.posY;

							for(int j = 0; j < 2; j++)
							{
								trailTweensX[j].resetProgress();  // index 0: gem coming to the center, index 1: gem leaving the center
								trailTweensY[j].resetProgress();
							}
							break;
						}
					}
				}
				else
				{
					// A gem of the type already in the centre flies to the fixed point (160, 30)
					// instead of to an orbiter.
					flightTargetX = 160f;
					flightTargetY = 30f;
				}
				moving = true;
			}
		}
	}
	
	/** Finds, for every gem color, the occupied cell with the largest value */
	public static void updateTrails()
	{
    	// count serves both as a found flag and as the running maximum. Step 1 sets it to 1 on the
    	// first cell of the color, and step 2 then replaces it with that cell's value whenever the
    	// value is at least 1. Because step 2 uses >=, a later cell in row-major order wins a tie:
    	// values of 3 at (1,2) and at (4,5) leave the slot on (4,5). A slot with no cell of its
    	// color ends with count 0 and keeps its old position. index must already hold the slot's
    	// color, as set in startLevel.
    	for(int i = 0; i < trailSlots.length; i++)
		{
            trailSlots[i].count = 0;

	        for(int j = 0; j < 9; j++)
            	for(int k = 0; k < 9; k++)
					if(Board.cells[j][k].occupied)
					{
						// 1. First entry of this color
						if(trailSlots[i].index == Board.cells[j][k].tileType
							&& trailSlots[i].count == 0)
						{
							trailSlots[i].count=1;
							trailSlots[i].touchX = Board.columnX(k);
                            trailSlots[i].touchY = Board.rowY(j);
                                
                            trailSlots[i].row = j;
                            trailSlots[i].column = k;
						}

						// 2. Largest entry of this color
						if(trailSlots[i].index == Board.cells[j][k].tileType
								&& Board.cells[j][k].value >= trailSlots[i].count )
						{
							trailSlots[i].count=Board.cells[j][k].value;
							trailSlots[i].touchX = Board.columnX(k);
							trailSlots[i].touchY = Board.rowY(j);

							trailSlots[i].row = j;
        					trailSlots[i].column = k;
						}
					}
		}
	}

	/** Renders the rotating star selector effect on the currently selected gem cell */
	public static void drawSelector()
    {
        if(Board.levelType == 9 || !Board.autoPlay && PowerManager2.targetActive)
		{
			float frame = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

			// animationAngle grows 0.45 per time unit and is held at 270, so the spin lasts 600
			// units; the sweep turns twice as fast after 180.
			animationAngle += 0.45f * frame;

			if(animationAngle >= 180f)
				sweepAngle += 0.72f * frame;
			else
				sweepAngle += 0.36f * frame;

			if(sweepAngle >= 360f) sweepAngle = 0;

			if(animationAngle >= 270)
			{
				animationAngle = 270;
			}

			// The radius is 52*sin(angle)+52: 52 at 0, 104 at 90, 52 at 180 and 0 at 270, so the
			// star vanishes as the spin ends.
			pulseRadius = (float) (Math.sin(Math.toRadians(animationAngle)) * 52f) + 52;

			// 1. Selector
			if(animationAngle >= 90f  && Board.levelType == 9)
			{
				float w = Board.tileWidth;
				float h = Board.tileHeight;
				// From 90 to 180 the gem is scaled by |cos|, growing from nothing at 90 to full
				// size at 180; past 180 it is drawn at full size.
				if(animationAngle <= 180)
				{
					float angle = animationAngle;
					float colliX = (float)Math.abs(Math.cos(Math.toRadians(angle)));
					w = Board.tileWidth*colliX;
					h = Board.tileHeight*colliX;
				}
				SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType]
											,new float[]{cursorX, cursorY, w, h, 0f, 0f, 0.125f, 1f, 0.5f,0.5f});
			}

			// 2. Star, only on selected cell
			SpriteRenderer2.beginScene(sweepAngle, cursorX, cursorY, 0.0f, 0.0f, 0.0f, 1.0f);
            SpriteRenderer2.drawSpriteScaled(R.drawable.star_ice, true, cursorX, cursorY, pulseRadius, pulseRadius, 0.5f, 0.5f);
			SpriteRenderer2.endScene();

			if(animationAngle >= 270)
            {
                spinning = false;
                animationAngle = 0;

                // The target is cleared only when PowerManager2 does not keep it active.
                if(!PowerManager2.targetActive)
					PowerManager2.targetRow = PowerManager2.targetCol = -1;
            }
		}
    }

	/** Finds the highest-value occupied gem on the board and animates it toward the HUD target */
	public static void selectNextCell()
	{
			// Starting from currentGemValue means only a strictly larger occupied cell is picked;
			// among equal largest values the first in row-major order wins. If none is larger,
			// selRow and selCol keep their earlier values and must still name a cell for the test
			// below.
			int largestDigintsFound = currentGemValue;

			// 1. Find the largest value
			for(int j = 0; j < 9; j++)
				for(int k = 0; k < 9; k++)
					if(Board.cells[j][k].occupied
							&& Board.cells[j][k].value > largestDigintsFound)
					{
						selRow = j;
						selCol = k;
						largestDigintsFound = Board.cells[j][k].value;
					}

			if(currentGemValue < Board.cells[selRow][selCol].value && Board.cells[selRow][selCol].value > 1) // move
	        {
				Board.cells[selRow][selCol].progress = 0f;
				Board.cells[selRow][selCol].cellX = Board.columnX(selCol);
				Board.cells[selRow][selCol].cellY = Board.rowY(selRow);

				activeGemType = Board.cells[selRow][selCol].tileType;

				if(activeGemType != previousGemType) // fly to the orbiter of the same type
				{
					for(int i = 0; i < orbiterCount; i++)
					{
						Orbiter currentOrbiter = orbiters.get(i);
						if(currentOrbiter.gemType == activeGemType)
						{
							flightTargetX = currentOrbiter.posX;
	            			flightTargetY = currentOrbiter.posY;

	             	  	  	for(int j = 0; j < 2; j++)
							{
								trailTweensX[j].resetProgress();  // index 0: gem coming to the center, index 1: gem leaving the center
	            				trailTweensY[j].resetProgress();
							}
							break;
						}
					}
				}
				else
				{
					flightTargetX = 160f;
					flightTargetY = 30f;
				}
				moving = true;
			}
			else
				findSelectedCell();
    }
	
	/** Finds the cell matching the current gem value and type, for resuming after a move */
    public static void findSelectedCell()
    {
		for(int j = 0; j < 9; j++)
			for(int k = 0; k < 9; k++)
				if(Board.cells[j][k].occupied
				&& Board.cells[j][k].value == currentGemValue
				&& Board.cells[j][k].tileType == previousGemType)
				{
					selRow = j;
					selCol = k;
				}
    }

	/** Animates the selected gem flying toward the HUD display position */
	public static void animateSelectedGem()
    {
        float frame = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
        // Progress grows by 1/700 per time unit, so the flight takes 700 units. The angle step is
        // 270/700, so the spin reaches 270 exactly as progress reaches 1.
        Board.cells[selRow][selCol].progress += 0.0014285714f * frame;

        Board.cells[selRow][selCol].rotation += 0.3857143f * frame;
        
        if(Board.cells[selRow][selCol].rotation >= 270) Board.cells[selRow][selCol].rotation = 270;

        if(Board.cells[selRow][selCol].progress >= 1f)
        	Board.cells[selRow][selCol].progress = 1f;
        
        // The glow size follows 20*sin(angle)+40: 40 at launch, 60 at 90 degrees, 20 on arrival.
        float spread = (float)(Math.sin(Math.toRadians(Board.cells[selRow][selCol].rotation)) * 20f)+40f;
        scratchPoint = Board.bezierPoint(
        									Board.cells[selRow][selCol].progress,
        									Board.cells[selRow][selCol].cellX, Board.cells[selRow][selCol].cellY,
        									160f, 240f, flightTargetX, flightTargetY);

		// 1. Glow
		SpriteRenderer2.drawSpriteScaled(R.drawable.glow3, true, scratchPoint.x, scratchPoint.y, spread, spread, 0.5f, 0.5f);
        
        // 2. Gem itself
        if(activeGemType >= 0)
        SpriteRenderer2.drawSpriteScaled(Board.textureIds[activeGemType], true, scratchPoint.x, scratchPoint.y, spread+15, spread+15, 0f, 0f, 0.125f, 1f, 0.5f,0.5f);
        
        if(Board.cells[selRow][selCol].progress >= 1f)
        {
        	moving = false;

        	// A new type starts the HUD swap in drawHud; a repeat of the type already in the
        	// centre only restarts the wobble pulse.
        	if(activeGemType != previousGemType)
        	{
        		collecting = true;
        		
        		for(int i = 0; i < orbiterCount; i++)
        		{
        			Orbiter currentOrbiter = orbiters.get(i);
        			if(currentOrbiter.gemType == activeGemType)
        			{
        				currentOrbiter.collected = true;
        				break;
        			}
        		}
        	}
        	else
        		wobbleTween.resetProgress();
        	
        	currentGemValue = (Board.cells[selRow][selCol].value);
			Board.cells[selRow][selCol].progress = 0f;
    		Board.cells[selRow][selCol].rotation = 0;

			if(!Board.autoPlay)
				NegativePowerMode.checkAutoAdvance();

        	// While collecting, the search is left to drawHud, which calls findSelectedCell once
        	// the swap ends.
        	if(!collecting) findSelectedCell();
        }
    }
	
	/** Initializes all level records, selection slots, and burst slot arrays */
    public void initialize(Context context)
	{
		// Although this is an instance method, it fills the static arrays that the static methods
		// read, so it must run before updateTrails, updateBursts or startLevel.
		levelRecords = new LevelInfo[21];

		for(int i = 0; i < levelRecords.length; i++)
			levelRecords[i] = new LevelInfo();

		for(int i = 0; i < trailSlots.length; i++)
			trailSlots[i] = new Selection();

		for(int i = 0; i < burstSlots.length; i++)
			burstSlots[i] = new SliceEntry();

		for(int i = 0; i < 2; i++)
		{
			trailTweensX[i] = new Tween();
			trailTweensY[i] = new Tween();
		}

		loadLevels(context);
	}

	/** Resets all selection slots to their default state */
	private static void resetTrails()
	{
        for(Selection thatTrail : trailSlots)
          thatTrail.reset();
    }

	/** Resets all gem-burst animation slots to inactive */
	private static void resetBursts()
	{
        for(SliceEntry thatBurst : burstSlots)
          thatBurst.reset();
    }

	/** Animates active gem bursts and selects the next cell once they are finished */
	public static void updateBursts()
	{
        float frame = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

        boolean canReset = true;
		for(SliceEntry cb : GemModeLogic.burstSlots)
			if(cb.active)
	    	{
				canReset = false;

		    	// +++ Calculate duration.
		    	float dx = cb.destX - cb.sourceX;
		    	float dy = cb.destY - cb.sourceY;
		    	float length  = (float)Math.sqrt(dy * dy + dx * dx);
			    // The duration is recomputed each frame from the fixed endpoints: length 100 at
			    // boardScale 1 gives 50 * 200 = 10000.
			    cb.duration = (float)((length / 2) / Board.boardScale) * 200f;

			    cb.progress += frame / cb.duration;

			    float eased = easing.easeFixed(cb.progress, 0f, 1f, 1f, 11);
			    if(eased >= 1f) eased = 1f;
			    // The extra size rises from 0 to boardScale at mid-flight and falls back to 0.
			    float size = Board.boardScale * (float)Math.sin(eased * Math.PI);

        		PointF thatPoint = new PointF();
				thatPoint = Board.bezierPoint(cb.progress, cb.sourceX, cb.sourceY, cb.controlX, cb.controlY, cb.destX, cb.destY);

				SpriteRenderer2.drawSpriteScaled(R.drawable.glow3, true, thatPoint.x, thatPoint.y, 60+size, 60+size, 0.5f, 0.5f);
				SpriteRenderer2.drawSprite(Board.textureIds[cb.color]
											,new float[]{thatPoint.x, thatPoint.y, Board.tileWidth+size, Board.tileHeight+size, 0f, 0f, 0.125f, 1f, 0.5f,0.5f});

				// +++ Reset if finished.
				if(cb.progress >= 1f)
				{
				 	cb.active = false;
				 	cb.progress = 0f;
				 	cb.duration = 0f;
				}
	    	}
        
        // All bursts must be finished, and then any one of these ends the phase: 15 spawns, a
        // trail length of 400, 3750 since the last spawn, or a pending flush.
        if(canReset && (spawnCounter >= 15 || KnifeTrail.trailMeasure.getLength() >= 400f
        			 || GameRenderer.currentFrameTime - KnifeTrail.lastSpawnTime >= 3750L
        			 || KnifeTrail.flushPending))
        {
        	if(KnifeTrail.cutting) KnifeTrail.finishSlice();

        	needsReset = false;
        	spawnCounter = 0;
        	easing.resetProgress();

        	selectNextCell();
        }
	}

	/** Loads level definitions from the bundled text asset file */
	public void loadLevels(Context context)
	{
		AssetManager assetManager = context.getAssets();

		InputStream inStream = null;
		InputStreamReader inStreamReader = null;

	    try
	    {
		    inStream = assetManager.open("Game/Mode_LevelFiles/SixtyFourGems.txt");
		    inStreamReader = new InputStreamReader(inStream);
		    BufferedReader buffer = new BufferedReader(inStreamReader);
		    String s = null;
		    String lineData[] = null;
		    int index = 0;
		    // A continue inside this do-while jumps to the while test, and s is not null there, so
		    // reading goes on with the next line.
		    do
			    if ( (s = buffer.readLine()) != null)
			    {
				    if(s.startsWith("//") || s.trim().length() == 0)
					    continue;

				    lineData = s.split("~");

				    // Fields per line, split on "~": 0 kindA, 1 kindB, 2 kindC, 3-8 values, 9
				    // threshold, 10 timeLimit, 11 rewardType, and 12 rewardValue, read only when
				    // rewardType is 1. index has no bound check, so the file may hold at most 21
				    // data lines, the size set in initialize.
				    levelRecords[index].kindA = Integer.parseInt(lineData[0]);
				    levelRecords[index].kindB = Integer.parseInt(lineData[1]);

				    levelRecords[index].kindC = Integer.parseInt(lineData[2]);
				    levelRecords[index].values[0] = Integer.parseInt(lineData[3]);
				    levelRecords[index].values[1] = Integer.parseInt(lineData[4]);
				    levelRecords[index].values[2] = Integer.parseInt(lineData[5]);
				    levelRecords[index].values[3] = Integer.parseInt(lineData[6]);
				    levelRecords[index].values[4] = Integer.parseInt(lineData[7]);
				    levelRecords[index].values[5] = Integer.parseInt(lineData[8]);

				    levelRecords[index].threshold = Integer.parseInt(lineData[9]);
				    levelRecords[index].timeLimit = Integer.parseInt(lineData[10]);

				    levelRecords[index].rewardId = Integer.parseInt(lineData[11]);
				    if(levelRecords[index].rewardId == 1)
				      levelRecords[index].rewardAmount = Integer.parseInt(lineData[12]);

				    levelRecords[index].levelNumber = levelRecords[index].kindA;
				    index++;
			    }
		    while (s != null);

		    inStream.close();
		    inStreamReader.close();
		}
	    catch (Exception localException)
	    {
	    	localException.printStackTrace();
	    	System.err.println(localException.toString());
	    }
	    finally
	    {
	    	try
	    	{
	    		if(inStreamReader != null) inStreamReader.close();
	    		if(inStream != null) inStream.close();
	    	}
	    	catch (Exception localException)
	    	{
	    		localException.printStackTrace();
	    	}
	    }

		// Default level strings for mode 9 are written only once; the preference flag set below
		// stops later calls from rewriting them.
		if(IGT_GameActivity.preferences.getBoolean("DefModes9", false, false) == false)
		{
			for(int i=0;i<21;i++)
			{
				int levelIndex = i+1;

				String levelLine = "";

				// This prefix holds 14 fields, so encodeLevel's output starts at index 14:
				// rewardType 14, rewardValue 15, kindB 16, kindC 17, values 18-23, threshold 24,
				// timeLimit 25.
				levelLine =   "0" + "~"
							+ "0" + "~"
							+ "0" + "~"
							+ "9" + "~"
							+ (levelIndex) + "~"
							+ "false" + "~"
							+ "false" + "~"
							+ "false" + "~"
							+ "0" + "~"
							+ "0" + "~"
							+ "false" + "~"
							+ "-1" + "~"
							+ "-1" + "~"
							+ "0" + "~";

				levelLine += encodeLevel(0, levelIndex);

				GameProgress.putPreGen(9, levelIndex, levelLine, false);
				GameProgress.putDefLevel(9, levelIndex, levelLine, false);
			}

			IGT_GameActivity.preferences.setBoolean("DefModes9", true, true);
			GameProgress.commitLevels();
		}
	}

  /** Prepares all game state for a new level: resets cells, applies settings, and sets up the orbiters */
	public void startLevel()
  {
			int selectedLevelId = GateRenderer.getSelectedLevelId();
			String[] parts = GameProgress.getPointsParts(selectedLevelId);
			levelStore.applyLevel(selectedLevelId, parts);

			maxGemSeen = 0;

			for(int i = 0; i < 9; i++)
				for(int j = 0; j < 9; j++)
				{
					Board.cells[i][j].value = 1; // reset all cells to the initial value
					Board.cells[i][j].centerX = Board.cellWidth * j + Board.boardLeft + Board.cellWidth / 2 + 10;
					Board.cells[i][j].centerY = Board.cellHeight * i + 124 + Board.cellHeight / 2 + 10;
				}

			targetReached = false;
			Board.turnCounter = 0;
			gemTarget = 64;
			// parts is read by fixed index: 24 the tap limit, 16 the bonus seed, 17 the power
			// type, and 14 and 15 the negative power flag and mode.
			Board.totalMoves = Integer.parseInt(parts[24]);
			Board.movesLeft = Board.totalMoves;

			Board.levelNumber = Integer.parseInt(parts[16]);

			Board.resetBoard();

			Board.levelTotal = LevelTable.getTotal(Board.currentIndex);

			PowerManager2.setPowerType(Integer.parseInt(parts[17]));

			NegativePowerMode.mode = -1;
		    NegativePowerMode.modeActive = false;
		    if(Integer.parseInt(parts[14])==1)
		    {
		      NegativePowerMode.modeActive = true;
		      NegativePowerMode.mode = Integer.parseInt(parts[15]);
		      NegativePowerMode.start(Integer.parseInt(parts[14]), Integer.parseInt(parts[15]));
		    }

		resetTrails();
	    resetBursts();

	    GameFlow.modeIndex = -1;
	    GameFlow.refresh();

	    if(GameFlow.tutorialMode)
	    {
	      GameFlow.modeIndex = 0;
	      GameFlow.showStep(GameFlow.modeIndex);

		  // Hard mode presets the 16 cells listed in initialGems, after resetBoard and
		  // applySettings have run.
		  for(int j = 0; j < 16; j++)
		  {
		    Board.cells[initialGems[j][0]][initialGems[j][1]].value = initialGems[j][2];
		  }
	    }

			for(int i = 0; i < 8; i++)
			{
				Board.activeColors[i] = Board.colorSets[0][i];
				trailSlots[i].index = Board.colorSets[0][i];
			}

		currentGemValue = 0;
		activeGemType = -1;
        previousGemType = -1;
        moving = false;
        collecting = false;
        spinning = false;
        selectionMade = false;
        animationAngle = 0f;
        selRow = selCol = -1;

        wobbleTween.resetProgress();
        
		// One orbiter is made per target, with gem types 0 to totalTargets-1 in order.
		orbiterCount = Board.levelTotal;
		for(int i = 0; i < orbiterCount; i++)
		{
			Orbiter currentOrbiter = new Orbiter(i, 0, 0);
			orbiters.add(i, currentOrbiter);
		}

		orbitRadii = SpriteRenderer2.toWorldPoint(27, 27);
    }

	/** Determines whether hint availability has changed and updates the hint UI state */
	public void updateHintState()
    {
        if(Board.playState > 0)
        {
          if(targetReached && !selectionMade && Board.isIdle() && !moving && !collecting)
          {
            Board.levelResult = 1;
          }
          else
          {
        	  Board.levelResult = 0;
          }
        }

        // This check runs even when hintsLeft is 0, and it overrides state 1 or 0 with 2.
        if((Board.movesLeft <= 0 || !Board.hasMoves(2)) && !targetReached && !selectionMade && Board.isIdle() && !moving && !collecting)
        {
          Board.playState = 0;
          Board.levelResult = 2;
        }
    }
	
	/** Encodes a level's raw parameters into a delimited string for persistence */
	public String encodeLevel(int num, int save)
	{
		// save is 1-based and must lie in 1..21. num 0 only builds the string and leaves the
		// stored map point untouched, which is how loadLevels calls it.
		LevelInfo level = levelRecords[save - 1];
		String vals = level.rewardId + "~" + level.rewardAmount + "~" + level.kindB + "~" + level.kindC + "~";
		vals += level.values[0] + "~" + level.values[1] + "~" + level.values[2] + "~" + level.values[3] + "~" +
		level.values[4] + "~" + level.values[5] + "~";
		vals += level.threshold + "~" + level.timeLimit + "~" + level.levelNumber + "~" + level.extraA + "~" + level.extraB;

		if(num != 0)
		{
			MapPoint levelPoint = GameProgress.getLevel(num);
			levelPoint.mapIndex = levelRecords[save-1].threshold;
			levelPoint.sortKey = 0;
			levelPoint.colorIndex = 0;
			levelPoint.moveCount = 0;
			levelPoint.lastScore = 0;
			GameProgress.putLevel(num, levelPoint);
		}


		return vals;
	}
  
  /** Loads the stored level parameters, applies them to the level point and returns them from index 14 on */
  public String decodeLevel(int level, MapPoint levelPoint)
  {
    String[] args = GameProgress.getDefLevel(9, level);
    boolean hasReward = Integer.parseInt(args[14])>=1?true:false;
    int rewardValue = Integer.parseInt(args[15]);
    levelPoint.hasReward = hasReward;
    levelPoint.rewardValue = rewardValue;

    int predefinedMaxTaps = Integer.parseInt(args[24]);
    int predefinedGoalTaps = Integer.parseInt(args[25]);
    int maximumMistakesUsable = Integer.parseInt(args[23]);

    // MAXIMUM TAP LIMIT ---
    int maximumGiftTaps = (DifficultyManager.currentPage+1)*1;
    int maxTaps = predefinedMaxTaps - maximumGiftTaps;
    if(maxTaps < predefinedGoalTaps)
      maxTaps = predefinedGoalTaps;
    levelPoint.mapIndex = maxTaps;
    levelPoint.sortKey = 0;
    levelPoint.colorIndex = 0;
    levelPoint.moveCount = 0;
    levelPoint.lastScore = 0;

      StringBuilder stringBuilder = new StringBuilder();
      // Copies the fields from index 14 on, joined by "~" with none after the last, and puts the
      // adjusted limit in place of field 24.
      for(int i=14;i< args.length;i++)
      {
        if(i<args.length-1)
        {
        	if(i==24)
        stringBuilder.append("").append(maxTaps).append("~"); // applicable max taps of this level
        	else
        stringBuilder.append("").append(args[i]).append("~");
        }
        else
        {
        	stringBuilder.append("").append(args[i]);
        }
      }

    return stringBuilder.toString();
  }
	
	/** Loads the star sprite and the fruit atlas for drawing */
	public void loadAssets()
	{
		SpriteRenderer2.loadResourceTexture(R.drawable.star_ice, 128, 128);
		SpriteRenderer2.loadAssetTexture(-597030072, "Game/GameTextures/fruit_doc.png", false);
	}

	/** Draws the HUD panel: the spinning glow, the collected gem and the orbiting gems */
	public static void drawHud()
	{
		float frame = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

		// The orbit only turns while no gem is flying or being swapped, so orbiter positions stay
		// at the coordinates copied into flightTargetX/Y and used as swap start points.
		if(!moving && !collecting)
		{
			orbitAngle += 0.045f * frame;
			if(orbitAngle >= 360)
				orbitAngle = 0;
		}

		spinAngle += (float)(frame * (0.18f));
		if(spinAngle >= 360) spinAngle = 0;

		float cenR = 40f;
		SpriteRenderer2.beginScene(spinAngle, panelRect[0] + panelRect[2] * 0.49f, panelRect[1] + panelRect[3] * 0.33f, 0.0f, 0.0f, 0.0f, 1.0f);
	    SpriteRenderer2.drawAtlasFrame(-1770283475, "fruit_glow8.png", true, panelRect[0] + panelRect[2] * 0.49f, panelRect[1] + panelRect[3] * 0.33f, cenR, cenR, 0.5f, 0.5f);
		SpriteRenderer2.endScene();

		if(previousGemType != -1 && !collecting)
		{
			Tween thatTween = wobbleTween;
			// Once the wobble tween is done the extra size is 0, leaving the gem at 23.
			float eased = thatTween.ease(500f, 1f, 0f, 10f, 1f, 4);
			eased = thatTween.isDone() ? 0f : eased;

	        SpriteRenderer2.drawSpriteScaled(Board.textureIds[previousGemType], true
	        		, panelRect[0]+panelRect[2]*0.50f, panelRect[1]+panelRect[3]*0.32f, eased+23f, eased+23f, 0f, 0f, 0.125f, 1f, 0.5f,0.5f);
		}

		// Gems orbiting on the HUD
		for(int i = 0; i < orbiterCount; i++)
		{
			Orbiter currentOrbiter = orbiters.get(i);
    		// Orbiters are evenly spaced: with 4 they sit 90 degrees apart, all shifted by
    		// orbitAngle. They are drawn at size 22, or 18 when there are 6 or more.
    		float degree = (i * (360f / orbiterCount) + orbitAngle) % 360;
    		float rot = 22;
    		if(orbiterCount >= 6)
    			rot = 18;

			// 1. Update Position
			if(!currentOrbiter.collected && currentOrbiter.gemType != -1)
			{
				currentOrbiter.posX = panelRect[0]+panelRect[2]*0.500f + orbitRadii[0] * (float)Math.cos(Math.toRadians(degree));
				currentOrbiter.posY = panelRect[1]+panelRect[3]*0.32f + orbitRadii[1] * (float)Math.sin(Math.toRadians(degree));

				SpriteRenderer2.drawSpriteScaled(Board.textureIds[currentOrbiter.gemType], true
							, currentOrbiter.posX, currentOrbiter.posY, rot, rot, 0f, 0f, 0.125f, 1f, 0.5f,0.5f);

			}

			// 2. Swap the collected gem with the one in the center
			if(collecting && currentOrbiter.collected)
			if(previousGemType != activeGemType)
			{
    			// Tween 0 carries the new gem from the orbiter into the centre, and tween 1
    			// carries the old centre gem out to the orbiter's spot, both over 700.
    			float transitionX1 = trailTweensX[0].ease(700f, 1f, currentOrbiter.posX, (panelRect[0]+panelRect[2]*0.490f), 1f, 30);
    			float transitionY1 = trailTweensY[0].ease(700f, 1f, currentOrbiter.posY, (panelRect[1]+panelRect[3]*0.33f), 1f, 30);
    			SpriteRenderer2.drawSprite(Board.textureIds[activeGemType]
					,new float[]{transitionX1, transitionY1, Board.tileWidth-5.0f, Board.tileHeight-5.0f, 0f, 0f, 0.125f, 1f, 0.5f,0.5f});

				if(previousGemType != -1)
				{
        			float transitionX2 = trailTweensX[1].ease(700f, 1f, (panelRect[0]+panelRect[2]*0.490f), currentOrbiter.posX, 1f, 30);
	    			float transitionY2 = trailTweensY[1].ease(700f, 1f, (panelRect[1]+panelRect[3]*0.33f), currentOrbiter.posY, 1f, 30);
        			SpriteRenderer2.drawSprite(Board.textureIds[previousGemType]
    					,new float[]{transitionX2, transitionY2, Board.tileWidth-5.0f, Board.tileHeight-5.0f, 0f, 0f, 0.125f, 1f, 0.5f,0.5f});
				}

				if(trailTweensX[0].isDone() && trailTweensY[0].isDone()
				&& (previousGemType == -1 || trailTweensX[1].isDone() && trailTweensY[1].isDone()) // -1: no gem in the center yet
				)
				{
					trailTweensX[0].resetProgress();
					trailTweensY[0].resetProgress();

					trailTweensX[1].resetProgress();
					trailTweensY[1].resetProgress();


					// When the centre was empty the orbiter is removed outright; otherwise it
					// takes the type that was in the centre, so the two gems trade places.
					int previous = previousGemType;
					if(previous == -1)
					{
						orbiters.remove(i);
        				orbiterCount--;

        				previousGemType = activeGemType;
					}
					else
					{
						previousGemType = activeGemType;
						activeGemType = previous;
						orbiters.get(i).gemType = activeGemType;
					}

					collecting = false; // animation complete
					currentOrbiter.collected = false;
    				findSelectedCell();
    				// Returning here also ends the loop, which matters after orbiters.remove(i)
    				// has shifted the list and lowered orbiterCount.
    				return;
				}
			}
		}
	}
	
	/** Represents a gem that circles the center of the HUD panel */
	class Orbiter
	{
		int gemType;
		float posX, posY;
		boolean collected; 
	    
		public Orbiter(int gemType, float positionX, float positionY)
	    {
		    this.gemType = gemType;
		    posX = positionX; posY = positionY;
		    collected = false;
	    }
	}

	/** A gem flying along a curve from its cell to a trail slot (KnifeTrail fills it in) */
	public static class SliceEntry
	{
		public boolean active;
		public float sourceX, sourceY, controlX, controlY, destX, destY;
		public float progress, duration;
		public int color;

		public void reset()
		{
			active = false;
			sourceX = sourceY = controlX = controlY = destX = destY = 0f;
			progress = duration = 0f;
			color = 0;
		}
	}

	/** Passes the level's stored values on to the game screen */
	public static void saveLevel(MapPoint levelPoint, String[] raw)
	{
	    GameScreen.drawAlertBanner(9, 64
	    							, Integer.parseInt(raw[24])
				    				, Integer.parseInt(raw[17])
				    				, Integer.parseInt(raw[14])
				    				, Integer.parseInt(raw[15])
				    				, null);
	}

	public static LevelInfo[] levelRecords;		// Level table parsed from the level file
	private static final ScoreAdjuster levelStore = new ScoreAdjuster();   // Holds the active level parameters
	private static int selRow, selCol;    // Selected cell position

    /**
     * There are 16 entries, matching the loop bound in startLevel.
     */
    private static final int initialGems[][] =          // Row, column and value of the cells preset in hard mode
    {

        {0,3,5},{0,4,5},{0,5,5}, {2,3,5},{2,4,5},{2,5,5},
        {3,3,5},{3,4,5},{3,5,5}, {5,4,2},
        {6,3,3},{6,4,2},{6,5,3},
        {7,3,2},{7,4,3},{7,5,4}
    };
}
