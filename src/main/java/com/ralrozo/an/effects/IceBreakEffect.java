/*
 * Runs a cross-shaped burst centered on one board cell, and also draws a separate looping sprite
 * strip animation. init builds the keyframe tracks and sprites and must run before startBreak,
 * which gives each cell in the cell's row and column a delay and a wobble, marks the occupied ones
 * as exploding, and sets how far each of four directional rings reaches. update runs once per
 * frame: it counts down a short lead-in, grows the four rings to their reach, and only when all
 * four have arrived pulls each exploding tile (types 0 to 7) toward the origin and clears it. It
 * then waits briefly before setting finished. Per-cell state lives in the shared Board.cells grid,
 * and drawAnimation and reset share static fields with every caller.
 */
package com.ralrozo.an.effects;

import android.graphics.Point;

import com.ralrozo.an.animation.KeyframeAnimator;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.ArrayList;

public class IceBreakEffect
{
	/**
	 * Holds two keyframe tracks, 0 and 2, that are positioned in init and startBreak.
	 */
	private KeyframeAnimator batch;
	private SpriteAnimator glowSprite;
	private SpriteAnimator shineSprite;
	/**
	 * One ring per direction: index 0 right, 1 left, 2 down, 3 up; offsets and progress use the
	 * same indexing.
	 */
	private final SpriteAnimator ringSprites[] = new SpriteAnimator[4];
	private float originX;
	private float originY;
	/**
	 * Lead-in countdown that starts at 12 in startBreak; the rings only move once it reaches 0,
	 * and it also shifts the shine sprite's x position until then.
	 */
	private float timer;
	/**
	 * Hold time after all bursts end; reaching 1.0 marks the effect finished.
	 */
	private float elapsed;
	/**
	 * Distance each ring travels from the origin; 0 means that direction has no occupied cell, and
	 * the ring then counts as arrived at once.
	 */
	private final float [] offsets = new float[4];
	private final float [] progress = new float[4];
	/**
	 * Board coordinates of the 17 cross cells, with Point.x holding the row and Point.y the
	 * column.
	 */
	private ArrayList<Point> cells;
	public boolean finished = true;
	public boolean active;
	/**
	 * Static, so every caller of drawAnimation advances the same phase and timer.
	 */
	static private int state = 0; 
	static private float stateTime = 0;
	static private float stateDuration;
	

	
	
	/**
	 * Sets up the two tracks at row yy, column xx and clears all ring state, so it must run before
	 * startBreak, which uses batch, cells and shineSprite.
	 */
	public void init(int yy, int xx)
	{
		finished = false;
		if(batch != null)
		{
			batch = null;
		}
		
		batch = new KeyframeAnimator();
		
		
		batch.allocateTracks(new int[]{0,2});
		// Track 0: ice break
		batch.selectTrack(0,3,1);
		batch.addKeyframe(0,-1512111141,140, 108,30,30,.5f,.5f,1,2,8.0f,16 , -1512111141);
		// Track 2: shine
		batch.selectTrack(2,0,1);
		batch.addKeyframe(0,33100414,140,108,50,50,.5f,.5f,1,2,8.0f,16, 33100414);
		
		
		
		int x = Board.columnX(xx);
		int y = Board.rowY(yy);				
		batch.switchTrack(0,3, x, y);
		batch.configureKeyframe(-1512111141,1,16 ,true,-1,16,false, false);
		batch.setValues(x, y);	
		
	
		
		glowSprite = new SpriteAnimator(false);					
		glowSprite.reset();		
		shineSprite = new SpriteAnimator(false);					
		shineSprite.reset();
		cells = new ArrayList<Point>();
		for(int i = 0; i < ringSprites.length; i++)
		{
			ringSprites[i] = new SpriteAnimator(false);
			offsets[i] = 0;
			progress[i] = 0;
		}
	}
	/**
	 * Must run before drawAnimation: while stateDuration is still 0, the first call would leave
	 * phase 0 at once.
	 */
	public static void reset()
	{
		state = 0; 
		stateTime = 0;
		stateDuration = 3.0f;
	
	}
	public static void drawAnimation(float cx,float cy, float effwidth,float effheight
			,float r,float g,float b,int aspeed)
	{
		// Frame time in seconds scaled by aspeed, so stateTime counts strip frames per second
		// times aspeed.
		float deltaTime = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / 1000.0f * aspeed;
		
			// Four phases: 0 runs frames 0 to 3 and 1 runs frames 3 to 7, both on the v .5 to 1
			// half. Phase 2 then counts back from 7 to 0 and phase 3 up from 0 to 7, both on the v
			// 0 to .5 half, before returning to phase 0.
			switch(state)
			{
				case 0:
					// Turns the timer into a column of an 8-wide strip; for example, stateTime 2.4
					// rounds 1.9 to 2, giving u from .25 to .375.
					float xshiftf = Math.round(stateTime - .5f) / 8.0f;				  
					
					
					SpriteRenderer2.drawSpriteScaled(-1512111141,true,cx,cy,effwidth,effheight,xshiftf,.5f,xshiftf+.125f,1f,r,g,b);
					
					stateTime += deltaTime;
					if(stateTime >= stateDuration)
					{
						state = 1;
						stateDuration = 7;
						stateTime = 3;								
					}
					break;
				case 1:
					float xshiftf1 = Math.round(stateTime - .5f) / 8.0f;					
					SpriteRenderer2.drawSpriteScaled(-1512111141,true,cx,cy,effwidth,effheight,xshiftf1,.5f,xshiftf1+.125f,1,r,g,b);
					
							
					stateTime += deltaTime;
					if(stateTime >= stateDuration)
					{
						state = 2;
						stateTime = 7;
						stateDuration = 0;								
					}
					break;
				case 2:
					float xshiftf2 = Math.round((float)stateTime - .5f) / 8.0f;
					SpriteRenderer2.drawSpriteScaled(-1512111141,true,cx,cy,effwidth,effheight,xshiftf2,0,xshiftf2+.125f,.5f,r,g,b);
					// This phase counts down, so its exit test is <= against a duration of 0.
					stateTime -= deltaTime;
					if(stateTime <= stateDuration)
					{
						state = 3;
						stateDuration = 7;
						stateTime = 0;								
					}
					break;
				case 3:
					float xshiftf3 = Math.round((float)stateTime - .5f) / 8.0f;
					SpriteRenderer2.drawSpriteScaled(-1512111141,true,cx,cy,effwidth,effheight,xshiftf3,0,xshiftf3+.125f,.5f,r,g,b);
					
					stateTime += deltaTime;
					if(stateTime >= stateDuration)
					{
						state = 0;
						stateDuration = 3;
						stateTime = 0;								
					}
					break;
				
				
			}
	}

	
		
	/**
	 * PowerID is not read here. Delays grow 20% per cell outward, for example 400, 480, 576 to the
	 * right and 500, 600, 720 in the other three directions; the loops assume a 9 by 9 grid.
	 */
	public void startBreak(int PowerID,int row,int col)
	{
		originX = Board.columnX(col);
		originY = Board.rowY(row);
		timer = 12;
		elapsed = 0;
		
		//Animate Shine
		batch.switchTrack(2,0,(int)Board.cells[row][col].posX, (int)Board.cells[row][col].posY);
		batch.configureKeyframe(33100414,1,16,true, 1, 8,false, false);
		batch.setValues((int)Board.cells[row][col].posX, (int)Board.cells[row][col].posY);
		
		
		
		
		// Four waves: right, left, down and up. Each cell on the way gets a growing delay and a
		// random wobble; a filled mirrored cell sets how far the wave in that direction reaches.
		float delay = 400;
		Board.cells[row][col].burstDelay = delay;
		for(int i = col + 1; i < 9; i++)
		{
			Board.cells[row][i].burstDelay = delay;
			Board.cells[row][i].wobble = (float)Board.randomInt(360);
			delay += delay * .2f;
			
			// dif runs from column 8 inward toward col+1, so the first occupied cell found is the
			// farthest one to the right, and only that one sets offsets[0].
			int dif = i - col;
			dif = 9 - dif;
			if(Board.cells[row][dif].occupied)
			{
				if(offsets[0] == 0)
				{
					offsets[0] = ((Board.columnX(dif) + Board.cellWidth/2.0f)) - Board.columnX(col);
					progress[0] = 0;
				}
			}
		}
		delay = 500;
		for(int i = col - 1; i >= 0; i--)
		{
			Board.cells[row][i].burstDelay = delay;
			Board.cells[row][i].wobble = (float)Board.randomInt(360);
			delay += delay * .2f;
			// dif runs from column 0 toward col-1, so offsets[1] reaches the farthest occupied
			// cell on the left.
			int dif = col - i;
			dif = dif - 1;
			if(Board.cells[row][dif].occupied)
			{
				if(offsets[1] == 0)
				{
					offsets[1] = Board.columnX(col) - (Board.columnX(dif) - Board.cellWidth/2.0f);
					progress[1] = 0;
				}
			}
		}
		delay = 500;
		for(int i = row + 1; i < 9; i++)
		{
			Board.cells[i][col].burstDelay = delay;
			Board.cells[i][col].wobble = (float)Board.randomInt(360);
			delay += delay * .2f;
			// As for the row, dif runs from row 8 inward toward row+1, so the first occupied cell
			// found (the farthest down) sets offsets[2].
			int dif = i - row;
			dif = 9 - dif;
			if(Board.cells[dif][col].occupied)
			{
				if(offsets[2] == 0)
				{
					offsets[2] = ((Board.rowY(dif) + Board.cellHeight/2.0f)) - Board.rowY(row);
					progress[2] = 0;
				}
			}
		}
		delay = 500;
		for(int i = row-1; i >= 0; i--)
		{
			Board.cells[i][col].burstDelay = delay;
			Board.cells[i][col].wobble = (float)Board.randomInt(360);
			delay += delay * .2f;
			// dif runs from row 0 toward row-1, so offsets[3] reaches the farthest occupied cell
			// above.
			int dif = row - i;
			dif = dif - 1;
			if(Board.cells[dif][col].occupied)
			{
				if(offsets[3] == 0)
				{
					offsets[3] = Board.rowY(row) - (Board.rowY(dif) - Board.cellHeight/2.0f);
					progress[3] = 0;
				}
			}
		}
		if(Board.cells[row][col].tileType >= 0) 			
			Board.cells[row][col].lastId = Board.cells[row][col].tileType;
			
		// First the whole row, then the whole column
		for(int i = 0; i < 18;i++)
		{
			int j, k;
			if(i < 9)
			{
				j = row;
				k = i;
			}
			else
			{
				// The column pass skips the origin row because the row pass already added that
				// cell, giving 17 cells instead of 18.
				j = i - 9;
				k = col;
				if(j == row) continue;
			}
			Point p = new Point();
			p.x = j; 
			p.y = k;
			cells.add(p);
			// Empty cells stay in the list, so update still advances their wobble, but only
			// occupied cells get a burst set up.
			if(Board.cells[j][k].occupied)
			{
				Board.cells[j][k].originX = originX;
				Board.cells[j][k].originY = originY;
				
				
				Board.cells[j][k].burstType = Board.cells[j][k].tileType;
				Board.cells[j][k].isMatched = false;
				Board.cells[j][k].isMoving = false;
				Board.cells[j][k].exploding = true;
				Board.cells[j][k].burstAngle = 0;
				
				
				Board.refreshCell(j, k, Board.cells);
								
				// Cell center in screen space; dx, dy and distance then hold the vector from the
				// origin to this center, which update scales by cos(burstAngle).
				Board.cells[j][k].drawX = Board.boardLeft + (Board.cellWidth * k) + (Board.cellWidth/2);
				Board.cells[j][k].drawY = (Board.cellHeight * j) + 124 + (Board.cellHeight/2);
				
				float u = (float) Board.cells[j][k].originX;
				float v =  (float) Board.cells[j][k].originY;
				float u2 = (float) Board.cells[j][k].drawX;
				float v2 = (float) Board.cells[j][k].drawY;
				Board.cells[j][k].dx = u2 - u;
				Board.cells[j][k].dy = v2 - v;
				
				float len = (float) Math.sqrt((Board.cells[j][k].dx * Board.cells[j][k].dx) + (Board.cells[j][k].dy * Board.cells[j][k].dy));
				Board.cells[j][k].distance = len;
				Board.cells[j][k].scaleX = Board.tileWidth;
				Board.cells[j][k].scaleY = Board.tileHeight;
				
				if(Board.levelType == 6)
					if(Board.cells[j][k].iceLevel > 0)
					{
						if(MainMenuScreen.isSoundOn())
						{
							SoundPlayer.releaseSound(R.raw.ice_break_sud);
							SoundPlayer.playSoundOn(R.raw.ice_break_sud, true); 
						}
					}
				
				
				
				// Called for each occupied cross cell after its burst fields are set.
				PowerManager2.onCellTapped(j, k);
			}
			
		}
		shineSprite.reset();
		active = true;
		
	}
	

	public void drawHighlight(int row,int col)
	{
			
	
		
		// Glow is drawn for a cell not being cleared or collected, or for an exploding cell while
		// WaterEffects is running and its progress is under 13.
		if((WaterEffects.running && Board.cells[row][col].exploding && WaterEffects.progress < 13)  || (!Board.cells[row][col].exploding && !Board.cells[row][col].collecting))
		{
			if(Board.cells[row][col].tileType < 0) return;
			
			glowSprite.drawSixteenFrameLoop(-1512111141, true, Board.cells[row][col].posX + (Board.cellWidth * .375f), Board.cells[row][col].posY + (Board.cellHeight/2), 40,40, 1, .5f, 1, 8.0f);
						
			
		}
	}	
	public void update()
	{
		// Milliseconds here, unlike drawAnimation, so every rate below is per millisecond.
		float deltaTime = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		float gap = Board.burstAmplitude;
		int z = 0;
		float glowSize = 0;
		if(timer <= 0)
		{	
			for(int i = 0; i < offsets.length; i++)
			{
				// A step of offset/700 per ms makes every ring arrive in about 700 ms whatever its
				// length; for example, an offset of 350 and a 16 ms frame add 8.
				progress[i] += (offsets[i]/700) * deltaTime;
				float xst = (progress[i]/256);
				float lt = progress[i];
				float fl = offsets[i];
				// Reaches the cap of 24 at progress 128. Only the last ring's value survives the
				// loop and is used to size the shine.
				glowSize = xst * 24 * 2;
				if(glowSize >= 24)
				{
					glowSize = 24;
				}
				
				
				// z counts rings that have arrived this frame; since it starts at 0 each frame and
				// stays 0 during the lead-in, bursts begin only when all four are done.
				if(i % 2 == 0 && progress[i] >= offsets[i])
				{
					z++;
					progress[i] = offsets[i];
				}
				if(i % 2 != 0 && progress[i] >= offsets[i])
				{
					z++;
					progress[i] = offsets[i];
				}
				
				
				if(i < 2)
				{
					if(i == 0)
						ringSprites[i].drawGridDirectional(1664585539, false, originX,originY, progress[i], 32, 0, .5f, 8, 4, 4, xst, true);
					else 
						ringSprites[i].drawGridDirectional(1664585539, false, originX,originY, progress[i], 32, 1, .5f, 8, 4, 4, xst, true);
				}
				else
				{
					if(i == 2)
						ringSprites[i].drawGridDirectional(-218161931, false,originX,originY, 32, progress[i], .5f, 0, 8, 4, 1, xst, false);
					else 
						ringSprites[i].drawGridDirectional(-218161931, false,originX,originY, 32, progress[i], .5f, 1, 8, 4, 1, xst, false);
					
				}
				
			}
		}
		boolean nomove = true;
		float sineq = 0;		
		for(int m = 0; m < cells.size(); m++)
		{
			Point p = cells.get(m);
			int row = p.x;
			int col = p.y;			
			// sineq and gap keep their values across iterations, so a cell that does not burst
			// this frame is sized with the numbers from the last cell that did.
			if(z == 4)
			{
				
				if(Board.cells[row][col].exploding && Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType < 8 )
				{
					gap = (Board.cells[row][col].scaleX * .02f) + (Board.cells[row][col].distance * .05f);
					// The angle reaches 90 after burstDelay ms; for example, a delay of 500 adds
					// 0.18 degrees per ms. cos(angle) then moves the tile from its own center at 0
					// degrees to the origin at 90.
					Board.cells[row][col].burstAngle += (90f / Board.cells[row][col].burstDelay) * deltaTime;
					
					sineq = Board.cells[row][col].burstAngle * 2;
					float cx = (Board.cells[row][col].dx) * (float) Math.cos(Math.toRadians(Board.cells[row][col].burstAngle));
					float cy = (Board.cells[row][col].dy) * (float) Math.cos(Math.toRadians(Board.cells[row][col].burstAngle));
					Board.cells[row][col].drawX = Board.cells[row][col].originX + cx;	
					Board.cells[row][col].drawY = Board.cells[row][col].originY + cy;
					// powerUsed makes the kind 2 power fire only once per cell, even though this
					// branch runs every frame.
					if(!Board.cells[row][col].powerUsed)
					{
						if(Board.cells[row][col].kind == 2)
						{
							PowerManager2.usePower(Board.cells[row][col].kind,row,col);
						}
						Board.cells[row][col].powerUsed = true;
					}
					// Setting tileType to -1 here keeps the cell out of this branch on later
					// frames, so pendingClears counts each cell once.
					if(Board.cells[row][col].burstAngle >= 90)
					{
						
						
						// Burst finished: take the tile off the board
						PowerManager2.pendingClears++;
						if(Board.levelType == 4)
						{
							// In mode 4 a type 13 tile stays
							if(Board.cells[row][col].tileType != 13) Board.cells[row][col].tileType = -1;
						}
						else
							Board.cells[row][col].tileType = -1;
						
						if(Board.levelType == 3)
						{
							if(Board.cells[row][col].covered)
								Board.cells[row][col].covered = false;
						}
							
						Board.cells[row][col].exploding = false;
						Board.cells[row][col].burstDelay = 0;
						Board.cells[row][col].drawWidth = 0;
						Board.cells[row][col].drawHeight = 0;
						Board.cells[row][col].distance = 0;
						Board.cells[row][col].burstAngle = 0;
						Board.cells[row][col].dx = 0;
						Board.cells[row][col].dy = 0;
						
					}
					nomove = false;
				}
			}
			
			// sineq is twice the angle, so for angles up to 45 the tile swells by sin(sineq) times
			// gap; past that, the else branch shrinks it by the same sine to 0 at 90.
			if(sineq <= 90)
			{
				Board.cells[row][col].drawWidth = Board.tileWidth + ((float) Math.sin(Math.toRadians(sineq)) * gap);
				Board.cells[row][col].drawHeight = Board.tileHeight + ((float) Math.sin(Math.toRadians(sineq)) * gap);
				
				// The wobble goes round once per 500 ms, giving a tilt of up to plus or minus 30
				// degrees.
				Board.cells[row][col].wobble += .72f * deltaTime;
				if(Board.cells[row][col].wobble >= 360) Board.cells[row][col].wobble = 0;						
				float wang = (float) Math.sin(Math.toRadians(Board.cells[row][col].wobble)) * 30;
				if(Board.cells[row][col].exploding && Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType < 8 && Board.cells[row][col].slotA.key == ' ')
				{
					// With levelType 3 a covered tile is not drawn; in other level types the cover
					// is ignored.
					if(Board.levelType == 3 && !Board.cells[row][col].covered || Board.levelType != 3)
					{
						SpriteRenderer2.drawSpriteTransformed(Board.textureIds[Board.cells[row][col].tileType],wang, false, new float []{Board.cells[row][col].drawX ,Board.cells[row][col].drawY, Board.cells[row][col].drawWidth,Board.cells[row][col].drawHeight,0,0,.125f,1,1,.5f,.5f });
					}
				}
				if(Board.cells[row][col].kind == 2)
				{
					glowSprite.drawSixteenFrameLoop(-1512111141, true, Board.cells[row][col].posX + (Board.cellWidth * .375f), Board.cells[row][col].posY + (Board.cellHeight/2), 40,40, 1, .5f, 1, 8.0f);					
				}
				if(Board.levelType == 4 && Board.cells[row][col].tileType==13)
					WordManiaGame.drawCellLabel(row, col, Board.cells[row][col].slotA.key, Board.cells[row][col].slotA.index);
			}
			else 
			{
				// For example, an angle of 60 gives sineq 120 and sin 0.866, so the tile draws at
				// 86.6% of its last swelled size.
				float tsx = Board.cells[row][col].drawWidth * (float) Math.sin(Math.toRadians(sineq));
				float tsy = Board.cells[row][col].drawHeight * (float) Math.sin(Math.toRadians(sineq));
				if(Board.cells[row][col].exploding && Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType < 8  && Board.cells[row][col].slotA.key ==' ')
				{
					if(Board.levelType == 3 && !Board.cells[row][col].covered || Board.levelType != 3)
					{
						SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[row][col].tileType],new float []{Board.cells[row][col].drawX ,Board.cells[row][col].drawY,  tsx,tsy,0,0,.125f,1, 0.5f,0.5f });
					}
				}
				else if(Board.cells[row][col].tileType >= 8 && Board.cells[row][col].tileType <= 12 )
				{
					// Types 8 to 12 draw at full cell size at posY rather than drawY.
					SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[row][col].tileType], new float []{Board.cells[row][col].drawX ,Board.cells[row][col].posY,Board.cellWidth,Board.cellHeight,0,0,1,1,.5f,.5f });
				}
				if(Board.levelType == 4 && Board.cells[row][col].tileType==13)
					WordManiaGame.drawCellLabel(row, col, Board.cells[row][col].slotA.key, Board.cells[row][col].slotA.index);
			}
			
		}
		
		// For example, a cellWidth of 80 removes 0.15 per ms, so the lead-in from 12 lasts about
		// 80 ms.
		timer -= ((Board.cellWidth * .375f) / (200)) * deltaTime;
		if(timer <= 0)
		{
			timer = 0;
		}
		shineSprite.drawSixteenFrameLoop(33100414, true, originX + timer, originY + (Board.cellHeight/2), 40 + glowSize,40 + glowSize, 1, .5f, 1, 8.0f);
		// nomove stays true only when no cell burst this frame; the hold then reaches 1.0 after
		// about 300 ms.
		if(nomove && z == 4)
		{
			elapsed+= ((deltaTime * .0033333334f));
			if(elapsed >= 1.0f)
			{
				active = false;
				cells.clear();
				finished = true;
				elapsed = 0;
				// Offsets must go back to 0, since startBreak only sets an offset that is still 0.
				for(int i = 0; i < ringSprites.length; i++)
				{
					ringSprites[i] = new SpriteAnimator(false);
					offsets[i] = 0;
					progress[i] = 0;
				}
				
			}
		}
	}
}
