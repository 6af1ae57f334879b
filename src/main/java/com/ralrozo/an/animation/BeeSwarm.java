/*
 * Runs a fixed pool of three bee records, each one spawned at a point, flown along a quadratic
 * curve to a perch, sent once around its own cubic loop, then moved in a straight line to a
 * resting point where it stays. allocate must run first because the array starts out holding
 * nulls. Then reset, spawn, release and the per-frame updateAndDraw all change the same static
 * records. The third slot also drives shared game state: the arrived flag,
 * CharacterAnimator.stepIndex and ButterflyMode.finished.
 */
package com.ralrozo.an.animation;

import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

/**
 * Updates and draws the bee sprites moving along bezier paths.
 */
public class BeeSwarm {
	/**
	 * Set true on every frame in which the bee in slot 2 is still in its entry phase; release
	 * clears it through clearArrived.
	 */
	public static boolean arrived=false;
	
	/**
	 * Current bees in the swarm.
	 */
	private static final BeeState[] bees = new BeeState[3];
	
	
	/**
	 * The x each slot heads for in the final straight move; the y of that move is fixed at 65.
	 */
	private static final int[] beeSpeeds = {
		100,80,90	
	};
	
	/**
	 * Incremented each time a bee is spawned.
	 */
	private static int activeCount = -1;
	
	
	private static final int[] animIds = {
		21,6,22,6,23
	};
	
	
	/**
	 * Per-slot value that spawn copies into endX, the x where the entry curve ends and the loop
	 * paths are anchored.
	 */
	private static final int[] beeYs = {
		100,100,100	
	};
	
	/**
	 * Per-slot x of the entry curve's control point; the control y is fixed at 30.
	 */
	private static final int[] beeXs = {
		160,200,160		
	};
	
	/**
	 * Pre-allocate all the bees.
	 */
	public static void allocate() {
		// Must run before any other method, since every other method dereferences these slots.
		for (int i = 0; i < bees.length; i++) {
		    bees[i] = new BeeState();
		}
	}
	
	/**
	 * Reset particle system.
	 */
	public static void reset() {
		// Sets every bee back to the entry mode, so the next spawn starts filling again from slot
		// 0.
		for (BeeState dot : bees) {
		    dot.active = false;
		    dot.mode=0;
		}
		activeCount = -1;
	}
	
	
	/**
	 * Deactivates up to newActiveCount bees from the highest index down. For example, 2 disables
	 * slots 2 and 1, and any value above 3 stops at slot 0. It then switches the character
	 * animation to step 6.
	 */
	public static void release(int newActiveCount) {
		// start from the last bee
		int lastActiveIndex = bees.length-1;
		
		
		
		// disable the given number of bees, last ones first
		for (int i = 0; i < newActiveCount && lastActiveIndex >=0; i++, lastActiveIndex--) {
			bees[lastActiveIndex].active = false;
			bees[lastActiveIndex].mode=0;
		}
		
		// The position is read before stepIndex changes, so the new step can be handed the old
		// step's spot through setScale.
		float saveX=CharacterAnimator.animations[CharacterAnimator.stepIndex].getPosX();
		float saveY=CharacterAnimator.animations[CharacterAnimator.stepIndex].getPosY();
		
		CharacterAnimator.stepIndex=6;
		
		
		CharacterAnimator.animations[CharacterAnimator.stepIndex].setScale(saveX, saveY);
		CharacterAnimator.animations[CharacterAnimator.stepIndex].reset();
		clearArrived();
	}
	
	
	/**
	 * Enable the next bee starting from the given point.
	 * 
	 * @param startX Starting x coordinate.
	 * @param startY Starting y coordinate.
	 */
	public static void spawn(float startX, float startY) {
	    // Takes the first inactive slot only. With all three active, nothing changes, activeCount
	    // included. The path number equals the slot, so the slot decides the loop shape.
	    for (int i = 0; i < bees.length; i++) {
	    	if (!bees[i].active) {
	            // enable this bee
	    		activeCount++;
	            bees[i].active = true;
	            
	            bees[i].startX = startX;
	            bees[i].startY = startY;
	            
	            bees[i].controlX = beeXs[i];
	            bees[i].controlY = 30;
	            
	            bees[i].endX = beeYs[i];
	            bees[i].endY = 64;
	            
	            bees[i].progress =0;
	            // Zero means the loop phase has not yet stamped a frame time.
	            bees[i].startTime = 0L;
	            bees[i].frame = 0;
	            bees[i].frameCount = 8;
	            bees[i].path = i;
	            
	            break;
	        }
	    }
	}
	
	/**
	 * Clamps t above 1 down to 1 but does not clamp below 0, and returns a new two-element array.
	 * At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
	 */
	private static float[] cubicBezier(float t, float startX, float startY, float cp1X,
		    float cp1Y, float cp2X, float cp2Y, float endX, float endY) {

		    if (t > 1.0f) {
		        t = 1.0f;
		    }

		    // Cubic bezier formula: B(t) = (1-t)^3 * P0 + 3(1-t)^2 * t * P1 + 3(1-t) * t^2 * P2 + t^3 * P3
		    float oneMinusT = 1.0f - t;
		    // The four weights always sum to 1, so t = 0 gives the start point and t = 1 gives the
		    // end point.
		    float h1 = oneMinusT * oneMinusT * oneMinusT;
		    float h2 = 3 * oneMinusT * oneMinusT * t;
		    float h3 = 3 * oneMinusT * t * t;
		    float h4 = t * t * t;
		    
		    float[] result={0,0};
		    
		    result[0]=startX * h1 + cp1X * h2 + cp2X * h3 + endX * h4;
		    result[1]=startY * h1 + cp1Y * h2 + cp2Y * h3 + endY * h4;
		    return result;
	}
	
	
	/**
	 * Move the active bees through the bezier paths.
	 * 
	 */
	public static void updateAndDraw() {

		// update the position along the bezier path.
	    for (int i = 0; i < bees.length; i++) {
	    	// skip over disabled particles
	    	if (!bees[i].active) continue;

	    	float x;
	    	float y;
	    	switch(bees[i].mode){
	    		// Quadratic curve from the spawn point through the control point to the perch.
	    		// Progress grows by 0.01 per frame, so the flight lasts about a hundred frames and
	    		// depends on frame rate, not on time.
	    		case 0: // enter screen
			    	// get new position
			    	x = (1 - bees[i].progress) * (1 - bees[i].progress) * bees[i].startX
			                + 2 * (1 - bees[i].progress) * bees[i].progress * bees[i].controlX
			                + bees[i].progress * bees[i].progress * bees[i].endX;
			    	y = (1 - bees[i].progress) * (1 - bees[i].progress) * bees[i].startY
			                + 2 * (1 - bees[i].progress) * bees[i].progress * bees[i].controlY
			                + bees[i].progress * bees[i].progress * bees[i].endY;
	
			    	// update particle
					bees[i].progress += 0.01;
					if(i==2) arrived=true;
					
					// Once past 1, progress is zeroed so the loop phase starts at the perch.
					if(bees[i].progress > 1.0f){
						bees[i].progress = 0.0f;
			    		bees[i].mode=1;
			    		bees[i].startTime=0L;
					}
					break;
	    		case 1: // loop along the bee's own path
			    	// Every loop starts at the perch. Path 0 ends back on it, path 1 ends 10 to
			    	// the left of it, and path 2 ends 20 less in y.
			    	if(bees[i].path==0){
				    	float[] pos=cubicBezier(bees[i].progress ,        bees[i].endX        , bees[i].endY         , bees[i].endX - 20                 , bees[i].endY + 60    , bees[i].endX + 100, bees[i].endY + 30, bees[i].endX , bees[i].endY);
				    	x=pos[0];
				    	y=pos[1];
			    	}
			    	else if(bees[i].path==1){
				    	float[] pos=cubicBezier(bees[i].progress ,        bees[i].endX        , bees[i].endY         , bees[i].endX - 20                 , bees[i].endY - 60    , bees[i].endX - 60, bees[i].endY - 30, bees[i].endX -10 , bees[i].endY);
				    	x=pos[0];
				    	y=pos[1];
			    	}
			    	else if(bees[i].path==2){
				    	float[] pos=cubicBezier(bees[i].progress ,        bees[i].endX        , bees[i].endY         , bees[i].endX + 20                 , bees[i].endY + 80    , bees[i].endX - 100, bees[i].endY + 30, bees[i].endX , bees[i].endY - 20);
				    	x=pos[0];
				    	y=pos[1];
			    	}
			    	else{
			    		x=0;
			    		y=0;
			    	}
			    	
			    	bees[i].progress += 0.01f;
			    	if(bees[i].progress > 1.0f){

						// Played when a bee completes one pass of its loop.
						if (MainMenuScreen.isSoundOn()) {
							SoundPlayer.playSoundOn(R.raw.bee_sud, true);
						}
			    		
			    		if(bees[i].startTime == 0L){
			    			bees[i].startTime = GameRenderer.currentFrameTime;
			    		}
			    		
			    		if(GameRenderer.currentFrameTime - bees[i].startTime > 750){
			    			bees[i].progress = 0.0f;
			    			bees[i].startTime =0;	
			    		}
			    		
			    		// A single pass of the loop is all a bee gets before it moves to mode 2.
			    		bees[i].progress = 0.0f;
			    		bees[i].mode=2;
			    		bees[i].startTime=0L;
			    		
			    		
			    		
			    		// When the third bee finishes its loop, the character switches to step 23,
			    		// with the same position handoff as in release.
			    		if(i==2){
			    			float saveX=CharacterAnimator.animations[CharacterAnimator.stepIndex].getPosX();
			    			float saveY=CharacterAnimator.animations[CharacterAnimator.stepIndex].getPosY();
			    			
			    			CharacterAnimator.stepIndex=23;
			    			
			    			CharacterAnimator.animations[CharacterAnimator.stepIndex].setScale(saveX, saveY);
			    			CharacterAnimator.animations[CharacterAnimator.stepIndex].reset();
			    		}
			    	}
	    			break;
	    		case 2:
	    			// Straight line from the perch to (beeSpeeds[i], 65). For slot 1 with endX 100
	    			// and endY 64 at progress 0.5, this gives x = 90 and y = 64.5.
	    			x = (1 - bees[i].progress) * (bees[i].endX)
			                + bees[i].progress * (beeSpeeds[i]);
			    	y = (1 - bees[i].progress) * (bees[i].endY)
			                + bees[i].progress * (65);
			    	
			    
			    	bees[i].progress += 0.01;
			    	if(bees[i].progress > 1.0f){
			    		// Progress is held at 1, so the bee stays at its target. The game-over
			    		// check for slot 2 then repeats on every later frame.
			    		bees[i].progress=1.0f;
			    		if(ButterflyMode.lives<=0 && i==2){
			    			ButterflyMode.finished=true;
			    		}
			    	}
	    			break;
	    		default:
	    			x=bees[i].endX;
	    			y=bees[i].endY;
	    			break;
	    	}

	    	float time=GameRenderer.getElapsedTime();
			// Picks one cell of an eight-cell strip. With frame 3.7 and frameCount 8, u0 = 0.375
			// and u1 = 0.5.
			float u0=(float) Math.floor(bees[i].frame)/8.0f;
			float u1=u0+1.0f/(float)bees[i].frameCount;
			
			if(bees[i].path==1){
				SpriteRenderer2.drawSprite(1219814563, x, y, 32, 32, u0, 0.0f, u1, 1.0f, 0.0f, 0.0f);
			}
			else{
				SpriteRenderer2.drawSprite(1219814563, x, y, 32, 32, u0, 0.0f, u1, 1.0f);
			}
			// The frame advances by elapsed time divided by 500 and wraps straight to 0, dropping
			// any overshoot, once it reaches frameCount.
			bees[i].frame += time/500;
			if(bees[i].frame >= bees[i].frameCount)
				bees[i].frame = 0;
	    }
	    
	}
	
	public static void clearArrived(){
		arrived=false;
	}
}
