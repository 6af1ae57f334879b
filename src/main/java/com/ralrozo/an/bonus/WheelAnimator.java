/*
 * Drives one looping animation of a single sprite, advanced on each drawFrame call by the time
 * between the renderer's last two frames. Static counters move the sprite through four
 * control-point paths: phase 1 hands over to 2, 2 to 3, 3 picks 4 or 1 at random, and 4 returns to
 * 1. Each phase scales the sprite with a sine of its own progress and passes a second sine as
 * beginScene's first argument. Each phase then wraps its single sprite draw in a
 * beginScene/endScene pair.
 */
package com.ralrozo.an.bonus;

import android.graphics.PointF;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;

// Moves a pulsing, swaying sprite along curved paths, one path per phase.
public class WheelAnimator {
	
	/**
	 * Shared by all phases; each phase overwrites it, except that phases 1 and 3 keep the last
	 * value for half of their run.
	 */
	private static float pulseRadius;
	/**
	 * Progress of each phase, from 0 to just over 1. Only phase 4 resets its own counter; phase
	 * 1's counter is zeroed when phase 2 ends, phase 2's when phase 3 ends, and phase 3's when
	 * phase 1 ends.
	 */
	private static float phase1Time;
	private static float phase2Time;
	private static float phase3Time;
	private static float phase4Time;
	
	/**
	 * Static, so every caller shares one animation, and it starts in phase 1.
	 */
	private static int phase = 1;

	public static void drawFrame(){
		float sinOut = 0;
		// Progress grows in proportion to this frame delta, so the animation keeps its pace
		// whatever the frame rate.
		float elapsed = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

		// Every control point below is an offset from (160, 90), scaled by the two components of
		// this converted point.
		float[] conv = SpriteRenderer2.toWorldPoint(180,180);
		
		switch (phase){
		case 1:
			// 6.666667e-05 is 1/15000, so phase 1 lasts about 15000 units of elapsed time; the
			// frame that crosses 1 still draws this phase's path, and phase 2 starts on the next
			// call.
			phase1Time += 6.666667e-05f*elapsed;
			if (phase1Time > 1){
				phase3Time = 0;
				phase = 2;
			}
			
			
			// The radius grows from 0 to 50 over the first half (t = 0.25 gives 50*sin(pi/4),
			// about 35.4) and then stays at 50 for the rest of the phase.
			if (phase1Time <= .5f)
			pulseRadius = 50* (float)Math.sin(Math.PI*phase1Time);
			
			// One full sine cycle of amplitude 15 over the phase.
			sinOut = 15*(float)Math.sin(2*Math.PI*phase1Time);

			// The last point here equals the first point of phase 2's path, so the two paths join.
			float[][] handle1 = {{160 - (0.23f* conv[0]),90 - (.29f*conv[1])},{160 - (0.5f* conv[0]),90 - (.29f*conv[1])}, {160 - (0.33f* conv[0]),90 - (.25f*conv[1])},{160 - (0.291f * conv[0]),90 - (.241f*conv[1])},
					{160 - (0.27f* conv[0]),90 - (.22f*conv[1])}, {160 - (0.25f* conv[0]),90 - (.21f*conv[1])}, {160 - (0.2f* conv[0]),90 - (.2f*conv[1])}, {160 - (0.08f* conv[0]),90 - (.18f*conv[1])}, {160,90-(.16f*conv[1])}, {160 + (0.041f* conv[0]),90 - (.16f*conv[1])}};
			PointF handlePoint = Board.curvePoint(phase1Time,
					handle1, false); 
			
			
			SpriteRenderer2.beginScene(sinOut,handlePoint.x,handlePoint.y, 0, 0,0,1);
			// The position repeats the one given to beginScene, and pulseRadius fills both the
			// third and fourth slots.
			float[] po = {handlePoint.x,handlePoint.y, pulseRadius, pulseRadius, 0.5f,0.5f};
			SpriteRenderer2.drawSpriteScaled(-1775174000, true, po);
			SpriteRenderer2.endScene();
			
			break;
		case 2:
			// 0.00004 is 1/25000, so phase 2 lasts about 25000 units, longer than the other
			// phases.
			phase2Time += 0.00004f*elapsed;
			if (phase2Time > 1){
				phase1Time = 0;
				phase = 3;
			}
			
			pulseRadius = 50;
		
			// Three sine cycles over the phase instead of one.
			sinOut = 15*(float)Math.sin(6*Math.PI*phase2Time);

			
			// Its last point equals the first point of phase 3's path.
			float[][] handle2 = {{160 + (0.041f* conv[0]),90 - (.16f*conv[1])},{160 + (0.2f* conv[0]),90 - (.16f*conv[1])}, {160 + (0.41f* conv[0]),90 - (.2f*conv[1])},
					{160 + (0.62f* conv[0]),90 - (.2f*conv[1])},{160 + (0.62f* conv[0]),90 - (.16f*conv[1])},{160 + (0.41f* conv[0]),90 - (.16f*conv[1])},{160 + (0.2f* conv[0]),90 - (.16f*conv[1])},{160,90-(.16f*conv[1])},
					{160 - (.2f* conv[0]),90 - (.16f*conv[1])},{160 - (.41f* conv[0]),90 - (.16f*conv[1])},{160 - (.62f* conv[0]),90 - (.16f*conv[1])},{160 - (.41f* conv[0]),90 -  (.16f*conv[1])},};
			PointF handlePoint2 = Board.curvePoint(phase2Time,
					handle2, false); 

			SpriteRenderer2.beginScene(sinOut, handlePoint2.x,
					handlePoint2.y, 0, 0, 0, 1);
			float[] po2 = { handlePoint2.x, handlePoint2.y, pulseRadius,
					pulseRadius, 0.5f, 0.5f };

			SpriteRenderer2.drawSpriteScaled(-1775174000, true,
					po2);
			SpriteRenderer2.endScene();
					
			break;
		
		case 3:
			phase3Time += 6.666667e-05f*elapsed;
			if (phase3Time > 1){
				phase2Time = 0;
				// Phase 4 runs when Board.randomInt(2) returns 0.
				if (Board.randomInt(2)+1 == 1)
					phase = 4;
				else 
				phase = 1;
			}
			
			// Mirror of phase 1: the radius holds at 50 for the first half, then falls as
			// 50*sin(pi*t), so t = 0.75 gives about 35.4 and t = 1 gives 0.
			if (phase3Time <= .5f)
			pulseRadius = 50;

			else {
				pulseRadius = 50* (float)Math.sin(Math.PI*phase3Time);

			}
			
			sinOut = 15*(float)Math.sin(6*Math.PI*phase3Time);

			// Ends at the same point as phase 4's path.
			float[][] handle3 = {{160 - (0.41f* conv[0]),90 - (.16f*conv[1])},{160 - (0.2f* conv[0]),90 - (.16f*conv[1])}, {160 ,90 - (.16f*conv[1])},{160 + (0.2f* conv[0]),90 - (.16f*conv[1])},
					{160 + (0.5f* conv[0]),90 - (.16f*conv[1])}, {160 + (0.45f* conv[0]),90 - (.16f*conv[1])}, {160 + (0.26f* conv[0]),90 - (.29f*conv[1])}};
			PointF handlePoint3 = Board.curvePoint(phase3Time,
					handle3, false); 
			

			SpriteRenderer2.beginScene(sinOut,handlePoint3.x,handlePoint3.y, 0, 0,0,1);
			float[] po3 = {handlePoint3.x,handlePoint3.y, pulseRadius, pulseRadius, 0.5f,0.5f};
			SpriteRenderer2.drawSpriteScaled(-1775174000, true, po3);
			SpriteRenderer2.endScene();
			break;
		case 4:
			phase4Time += 6.666667e-05f*elapsed;
			// Phase 4 zeroes its own counter, unlike the other phases.
			if (phase4Time > 1){
				phase4Time = 0;
				phase = 1;
			}
			// A full half sine: the radius rises from 0 to 50 at t = 0.5 and falls back to 0, with
			// no held stretch.
			pulseRadius = 50* (float)Math.sin(Math.PI*phase4Time);
			
			sinOut = 15*(float)Math.sin(2*Math.PI*phase4Time);

			// Starts at phase 1's first point, follows nearly the same points as phase 1, then
			// continues to phase 3's end point, so one pass spans both.
			float[][] handle4 = {{160 - (0.23f* conv[0]),90 - (.29f*conv[1])},{160 - (0.5f* conv[0]),90 - (.29f*conv[1])}, {160 - (0.33f* conv[0]),90 - (.25f*conv[1])},{160 - (0.291f * conv[0]),90 - (.24f*conv[1])},
					{160 - (0.27f* conv[0]),90 - (.22f*conv[1])}, {160 - (0.25f* conv[0]),90 - (.21f*conv[1])}, {160 - (0.2f* conv[0]),90 - (.2f*conv[1])},  {160 - (0.08f* conv[0]),90 - (.18f*conv[1])}, {160,90-(.16f*conv[1])}, {160 + (0.041f* conv[0]),90 - (.16f*conv[1])},
					{160 + (0.062f* conv[0]),90 - (.16f*conv[1])},{160 + (0.083f* conv[0]),90 - (.16f*conv[1])}, {160 + (0.1f* conv[0]),90 - (.16f*conv[1])}, {160 + (0.125f* conv[0]),90 - (.14f*conv[1])},{160 + (0.2f* conv[0]),90 - (.125f*conv[1])}, {160 + (0.5f* conv[0]),90 - (.2f*conv[1])},
				
					{160 + (0.45f* conv[0]),90 - (.2f*conv[1])},  {160 + (0.33f* conv[0]),90 - (.25f*conv[1])}, {160 + (0.26f* conv[0]),90 - (.29f*conv[1])}};
			PointF handlePoint4 = Board.curvePoint(phase4Time,
					handle4, false); 
			

			SpriteRenderer2.beginScene(sinOut,handlePoint4.x,handlePoint4.y, 0, 0,0,1);
			float[] po4 = {handlePoint4.x,handlePoint4.y, pulseRadius, pulseRadius, 0.5f,0.5f};
			SpriteRenderer2.drawSpriteScaled(-1775174000, true, po4);
			SpriteRenderer2.endScene();		
			break;
		}
		
		
		
	}

}
