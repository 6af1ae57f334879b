/*
 * Plays a one-shot on-screen text message, one frame at a time, with motion and fade that depend
 * on its type code. start() places the message at 160,240, sets the case-4 amplitude and duration,
 * rewinds the Tween and marks it active. A frame loop then calls animate() while active is true.
 * Types 1, 2, 3 and 5 run an intro tween, hold for a delay timed with System.currentTimeMillis(),
 * run an outro tween and then clear active. Type 4 instead advances angles by GameRenderer's
 * elapsed time, and a finished type 5 also changes game-flow state chosen by
 * LevelBanner.goalIndex.
 */
package com.ralrozo.an.animation;

import android.graphics.Color;
import android.graphics.Point;

import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.board.RegionFinder;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.R;

public class AnimatedMessage
{
	
	private float x,y;
	/**
	 * Used only by case 4, where it grows from 0 to 1.57 to drive the text scale; phase and
	 * fadeAngle advance by the same kind of per-frame step.
	 */
	private float angle;
	private float phase;
	/**
	 * Wall-clock millisecond at which the intro finished; the hold before the outro is measured
	 * from it.
	 */
	private long startTime;
	private float amplitude;
	/**
	 * Set to 600 by start(); every per-frame angle step in case 4 divides by it.
	 */
	private float duration;
	private float fadeAngle;
	private float textWidth;
	private float scale;
	/**
	 * Hold time in milliseconds for type 5; the six-argument constructor leaves it at 0, so type 5
	 * then moves to its outro on the first frame after the intro.
	 */
	private int delay;
	private float subtitleWidth;
	
	public boolean active;
	private String title = "";
	private String subtitle = "";
	private final int spriteIndex;
	/**
	 * One Tween serves both intro and outro; resetProgress() between them lets the outro start
	 * from zero progress.
	 */
	private final Tween timer;
	/**
	 * Selects the branch in animate(); a value outside 1 to 5 draws nothing and never clears
	 * active.
	 */
	private final int type;
	/**
	 * False during the intro (in case 4, while the text grows), true from then on.
	 */
	private boolean started = false;
	
	
	
	/**
	 * Uses one width for both title and subtitle and leaves delay at 0.
	 */
	public AnimatedMessage( String title, String subTitle, int type, int spriteIndex, float scale, float width )
	{
		
		
		this.title = title;
		this.subtitle = subTitle;
		this.type = type;
		this.spriteIndex = spriteIndex;
		this.scale = scale;
		this.textWidth = width;
		this.subtitleWidth = width;
		timer = new Tween();
		
		// reset() only zeroes motion state; start() must still be called to set position, duration
		// and active before animate() is of use.
		reset();
	}

	public AnimatedMessage( String title, String subTitle, int type, int spriteIndex, float scale, float textWidth, float subtitleWidth, int delay )
	{
		
		
		this.title = title;
		this.subtitle = subTitle;
		this.type = type;
		this.spriteIndex = spriteIndex;
		this.delay = delay;
		this.scale = scale;
		this.textWidth = textWidth;
		this.subtitleWidth = subtitleWidth;
		timer = new Tween();
		
		reset();
	}
	
	/**
	 * Also called by case 4 when its fade ends, which returns x and y to 0 until the next start().
	 */
	private void reset()
	{
		x = 0;
		y = 0;
		this.angle = 0;
		this.phase = 0;
		started = false;
		amplitude = 0;
		duration = 0;
		fadeAngle = 0;
	}
	
	/**
	 * Draws one frame and advances the message's state; it relies on state carried in msg between
	 * calls, so it is meant to be called once per frame.
	 */
	public static void animate( AnimatedMessage msg )
	{
		
		
		switch( msg.type)
		{
		case 4:
		{
			float timeElapsed = GameRenderer.getElapsedTime();
			// sin(angle) rises from 0 to 1 as angle goes from 0 to 1.57, so the scale grows from
			// .2 to .5; at angle .785 it is .2 + .3*.707, about .41.
			float textScale = .2f + .3f*(float)Math.sin( msg.angle );
			// Glow alpha is cos(fadeAngle): 1 until the fade begins, falling to 0 when fadeAngle
			// reaches 1.57.
			float glowAlpha = (float)Math.cos( msg.fadeAngle );
			float msgY = msg.y + msg.amplitude*(float)Math.sin( msg.phase );
	 		SpriteRenderer2.drawSprite( R.drawable.glow3, new float[]{
	 				msg.x,
	 				msgY,
	        		200,
	        		200,
	        		glowAlpha, .5f, .5f} );
			
			FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title,  msg.x, msgY, 300, 360, textScale, msg.scale, Color.WHITE, 255, 0  );

			
			
			if( !msg.started )
			{
				// With duration 600, the angle reaches 1.57 once the summed elapsed time reaches
				// 600 units of GameRenderer.getElapsedTime().
				msg.angle += 1.57f/msg.duration*timeElapsed;
				if( msg.angle >= 1.57f )
				{
					msg.started = true;
				}
			}
			
			if( msg.started )
			{
				msg.fadeAngle += 1.57f/msg.duration*timeElapsed;
				if( msg.fadeAngle >= 1.57f )
				{
					msg.reset();
					msg.active = false;
				}
			}
			
			// Phase steps are .0785/duration, a twentieth of the angle step; by the end of the
			// grow phase phase is .0785, and by the end of the fade it is .157, giving an offset
			// of about -300*.156 = -47.
			if( msg.duration > 0 )
			{
				msg.phase += .785f/msg.duration*timeElapsed*.1f;
			}
			
			
			break;
		} 
		
		case 3:
		{
			
			if( !msg.started )
			{
				// The eased value goes in the argument slot where other branches pass a fixed .5f
				// or a width.
				float msgY = msg.timer.ease( 500, 10, .2f, .5f, 5, 19 );
				FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msg.y, 300, 360, msgY, msg.scale, Color.WHITE, 255, 0  );

				if( msg.timer.isDone() )
				{
					// Record the hold start and rewind the tween so the outro eases from zero
					// progress.
					msg.startTime = System.currentTimeMillis();
					msg.y = 240;
					msg.started = true;
					msg.timer.resetProgress();
				}
			}
			else
			{
				// Holds the text for 200 ms at the fixed value .5 before the outro starts.
				if( (System.currentTimeMillis() - msg.startTime) >= 200 )
				{
					
					float msgY = msg.timer.ease( 600, 10, .50f, .20f, 5, 18 );
					// Alpha is derived from the same eased value through Easing.interpolate, so
					// the fade stays in step with it.
					float textAlpha = Easing.interpolate( .50f, .20f, 255, 0, msgY );
					FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msg.y, 300, 360, msgY, msg.scale, Color.WHITE, textAlpha, 0  );
					
					if( msg.timer.isDone() )
					{
						msg.active = false;
					}
				}
				else
				{
					FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msg.y, 300, 360, .5f, msg.scale, Color.WHITE, 255, 0  );
					
				}
			}
			
			break;
		}
		case 2:
		{
			
			if( !msg.started )
			{
				// The type 2 intro eases the y position from 150 to 240, and alpha is derived from
				// that y.
				float msgY = msg.timer.ease( 1000, 10, 150, 150+90, 8, 1 );
				final float textAlpha = Easing.interpolate( 150, 150+90, 50, 255, msgY );
				FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msgY, 300, 360, .5f, msg.scale, Color.WHITE, textAlpha, 0  );
				
				if( msg.timer.isDone() )
				{
					msg.startTime = System.currentTimeMillis();
					msg.started = true;
					msg.timer.resetProgress();
				}
			}
			else
			{
				// Holds for 400 ms before the outro.
				if( (System.currentTimeMillis() - msg.startTime) >= 400 )
				{
					
					float msgY = msg.timer.ease( 500, 10, .50f, .20f, 5, 29 );
					float textAlpha = Easing.interpolate( .50f, .20f, 255, 0, msgY );
					FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msg.y, 300, 360, msgY, msg.scale, Color.WHITE, textAlpha, 0  );
					
					
					if( msg.timer.isDone() )
					{
						msg.active = false;
					}
				}
				else
				{
					FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msg.y, 300, 360, .5f, msg.scale, Color.WHITE, 255, 0  );
					
				}
			}
			
			break;
		}

		case 5:
		{
			
			if( !msg.started )
			{
				// Same rise as type 2, but for title and subtitle, with the subtitle drawn 20
				// units below the title.
				float msgY = msg.timer.ease( 1000, 10, 150, 240, 8, 1 );
				float textAlpha = Easing.interpolate( 150, 240,50, 255, msgY );
				FontStyles.blankStyle.drawTextBlock( 20, "" + msg.title,  msg.x, msgY, 300, 360, msg.textWidth, msg.scale, Color.YELLOW, textAlpha, 0  );
				FontStyles.blankStyle.drawTextBlock( 40, "" + msg.subtitle,  msg.x, msgY+20, 300, 360, msg.subtitleWidth, msg.scale, Color.YELLOW, textAlpha, 0  );
				
				if( msg.timer.isDone() )
				{
					msg.startTime = System.currentTimeMillis();
					msg.started = true;
					msg.timer.resetProgress();
				}
			}
			else
			{
				// The hold length comes from the per-message delay.
				if( (System.currentTimeMillis() - msg.startTime) >= msg.delay  )
				{
					
					// The outro eases from textWidth down to .2, and the subtitle's value is
					// interpolated in step from subtitleWidth toward .15.
					float msgY = msg.timer.ease( 1000, 10, msg.textWidth, .2f, 5, 29 );
					float msgAlpha = Easing.interpolate( msg.textWidth, .2f,msg.subtitleWidth, .15f, msgY );
					
					float textAlpha = Easing.interpolate( msg.textWidth, .2f, 255, 0, msgY );
					FontStyles.blankStyle.drawTextBlock( 20, "" + msg.title,  msg.x, msg.y, 300, 360, msgY, msg.scale, Color.YELLOW, textAlpha, 0  );
					FontStyles.blankStyle.drawTextBlock( 40, "" + msg.subtitle,  msg.x, msg.y+20, 300, 360, msgAlpha, msg.scale, Color.YELLOW, textAlpha, 0  );
					
					if( msg.timer.isDone() )
					{
						
						// Completion actions depend on the current goal; for any goalIndex other
						// than 7 to 10, active is left unchanged here.
						if( LevelBanner.goalIndex == 7 )
						{
							
							Layers.timerLayer.reset();
							
							GameFlow.chainActive = true;
							GameFlow.messageStart = System.currentTimeMillis();
							
							// findRegion() fills regionPoints, and get(1) needs at least two
							// points in it.
							RegionFinder.findRegion();
							Point firstPoint = RegionFinder.regionPoints.get( 1 );
							// scratchPoint takes the point's coordinates swapped: x from its y and
							// y from its x.
							RegionFinder.scratchPoint.x = firstPoint.y;
							RegionFinder.scratchPoint.y = firstPoint.x;
							Board.cells[firstPoint.x][firstPoint.y].hintShown = true;
							
							
							// Each cell of the region is flagged to show a hint.
							for(int i=0; i < RegionFinder.regionPoints.size(); i++ )
							{
								Point p0 = RegionFinder.regionPoints.get( i );
								Board.cells[p0.x][p0.y].showHint = true;
							}
							msg.active = false;
							GameFlow.messageLine1 = "Tap a fruit in longest chain";
						}
						else
						if( LevelBanner.goalIndex == 8 )
						{
							msg.active = false;
	
						}
						else if( LevelBanner.goalIndex == 9 )
						{
							
							// The timer layer is reset only when it is looping.
							if( Layers.timerLayer.isLooping() )
							{
								Layers.timerLayer.reset();
							}
							
							msg.active = false;
							GameFlow.chainActive = true;
							GameFlow.messageStart = System.currentTimeMillis();
							GameFlow.messageLine1 = "Tap a 10 or more fruit chain";
							GameFlow.messageLine2 = "to summon Monkey";
					
							RegionFinder.findRegion();
							Point firstPoint = RegionFinder.regionPoints.get( 1 );
							RegionFinder.scratchPoint.x = firstPoint.y;
							RegionFinder.scratchPoint.y = firstPoint.x;
							Board.cells[firstPoint.x][firstPoint.y].hintShown = true;
							
							
							for(int i=0; i < RegionFinder.regionPoints.size(); i++ )
							{
								Point p0 = RegionFinder.regionPoints.get( i );
								Board.cells[p0.x][p0.y].showHint = true;
							}
						}
						else if( LevelBanner.goalIndex == 10 )
						{
							
							if( Layers.timerLayer.isLooping() )
							{
								Layers.timerLayer.reset();
							}
							
							// Reaching goal 10 turns perfectMode off, which stops StarRatings from
							// forcing three stars.
							GameFlow.perfectMode = false;
							msg.active = false;
						}
						
					}
				}
				else
				{
					FontStyles.blankStyle.drawTextBlock( 20, "" + msg.title, msg.x, msg.y, 300, 360, msg.textWidth, msg.scale, Color.YELLOW, 255, 0  );
					FontStyles.blankStyle.drawTextBlock( 40, "" + msg.subtitle, msg.x, msg.y+20, 300, 360, msg.subtitleWidth, msg.scale, Color.YELLOW, 255, 0  );
					
				}
			}
			
			break;
		}
		
		
		case 1:
		{
			if( !msg.started )
			{
				// The type 1 intro eases from .2 up to textWidth.
				float msgY = msg.timer.ease( 500, 10, .2f, msg.textWidth, 5, 19 );
				FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title,  msg.x, msg.y, 300, 360, msgY, msg.scale, Color.WHITE, 255, 0  );
				
				if( msg.timer.isDone() )
				{
					msg.startTime = System.currentTimeMillis();
					msg.y = 240;
					msg.started = true;
					msg.timer.resetProgress();
				}
			}
			else
			{
				// Holds for 175 ms before the outro.
				if( (System.currentTimeMillis() - msg.startTime) >= 175 )
				{
					
					// The outro moves y from 240 to 180, while the alpha range ends at 190
					// (240-50), ten units before the motion ends.
					float msgY = msg.timer.ease( 1000, 10, 240, 240-60, 13, 28 );
					float textAlpha = Easing.interpolate( 240, 240-50, 255, 0, msgY );
					FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msgY, 300, 360, msg.textWidth, msg.scale, Color.WHITE, textAlpha, 0  );
					
					if( msg.timer.isDone() )
					{
						
						msg.active = false;
					}
				}
				else
				{
					FontStyles.colorVariantStyles[msg.spriteIndex].drawTextBlock( 20, "" + msg.title, msg.x, msg.y, 300, 360, msg.textWidth, msg.scale, Color.WHITE, 255, 0  );
					
				}
			}
			
			break;
		}
		
		}
	}
	
	/**
	 * Also replays a message, since it rewinds the tween and clears started.
	 */
	public static void start( AnimatedMessage msg )
	{
		msg.x = 160; 
		msg.y = 240;
		msg.amplitude = -300;
		msg.duration = 600;
		
		msg.fadeAngle = 0;
		msg.timer.resetProgress();
		msg.started = false;
		msg.active = true;
	}
	

    
}
