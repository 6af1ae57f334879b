/*
 * Animates two groups of swimmers, a single leap with two splash ripples, and a table of routes
 * that is expanded into offset point lists. The groups, fish and dolphins, follow randomly
 * jittered cubic Bezier curves whose control points are scaled into a region read from
 * MainMenuScreen. All state is static and shared: initialize must run before updateFish,
 * updateDolphins, updateLeap or updateRipples, and buildRoutes must run before anything reads
 * routeFish. updateLeap raises splashing and the rippleDone flags, and updateRipples draws the
 * ripples and lowers them again; resetLeap rearms the leap, and updateLeap clears active when its
 * ease finishes.
 */
package com.ralrozo.an.animation;

import android.graphics.PointF;

import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.map.Projector;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;

public class SeaLife {

	/**
	 * Public counter that resetLeap sets back to zero.
	 */
	public static float elapsed=0f;
	/**
	 * Set to true by updateLeap when the first ripple starts. Cleared by updateRipples once both
	 * ripple strips have reached frame 8, or by resetLeap.
	 */
	public static boolean splashing=false;
	/**
	 * Set by initialize to 5 plus Board.randomInt(3). It bounds the fish loops, and fishCount+2
	 * bounds the dolphins loops, so the update methods need initialize to have run first or the
	 * arrays are still null.
	 */
	private static int fishCount=0;
	private static BodyState[] fish=null;
	private static BodyState[] dolphins=null;
	/**
	 * Chosen at random in resetLeap. It picks the order the jump points are walked, which
	 * sprite-draw call is used, and the direction updateRipples walks jumpPoints.
	 */
	private static boolean facingLeft=false;
	
	/**
	 * Static initializers run in textual order when SeaLife is first loaded, and scaleX/scaleY
	 * read MainMenuScreen's region fields at that moment. Those fields must be set before this
	 * class is first touched, or every path point is built from their values at that time.
	 */
	private static final float[][] fishPath1={{scaleX(240),scaleY(675)},{scaleX(418),scaleY(725)},{scaleX(562),scaleY(730)},{scaleX(790),scaleY(680)}};//left to right	
	/**
	 * The same four control points as fishPath1 in reverse order. updateFish uses this path when a
	 * fish's typeIndex is 0 at respawn.
	 */
	private static final float[][] fishPath2={{scaleX(790),scaleY(680)},{scaleX(562),scaleY(730)},{scaleX(418),scaleY(725)},{scaleX(240),scaleY(675)}};//right to left
	
	/**
	 * Only fishPaths[0] is read, by initialize, to seed each fish's first curve.
	 */
	private static final float[][][] fishPaths={
		{{scaleX(240),scaleY(675)},{scaleX(418),scaleY(725)},{scaleX(562),scaleY(730)},{scaleX(790),scaleY(680)}},
		{{scaleX(790),scaleY(636)},{scaleX(562),scaleY(730)},{scaleX(418),scaleY(725)},{scaleX(240),scaleY(675)}}
	};
	/**
	 * initialize seeds every entry from index 0. On respawn, updateDolphins uses index 0 when
	 * typeIndex is 0 and index 1 otherwise, then toggles typeIndex.
	 */
	private static final float[][][] dolphinPaths={
		{{scaleX(0),scaleY(820)},{scaleX(418),scaleY(850)},{scaleX(562),scaleY(870)},{scaleX(1024),scaleY(800)}},//left to right
		{{scaleX(1024),scaleY(800)},{scaleX(562),scaleY(870)},{scaleX(418),scaleY(850)},{scaleX(0),scaleY(820)}}//right to left		
	};

	
	/**
	 * Maps a coordinate on a 1024-wide layout to a fraction (512 gives 0.5) and hands it to
	 * Easing.interpolate together with regionU, regionW and the range 0 to 320.
	 */
	private static float scaleX(float maxWidth){
		return(Easing.interpolate(MainMenuScreen.regionU, MainMenuScreen.regionW,0f,320f,maxWidth/1024f));
	}
	
	/**
	 * Same as scaleX for the vertical axis: maxHeight/1024 with regionV, regionH and the range 0
	 * to 480.
	 */
	private static float scaleY(float maxHeight){
		return(Easing.interpolate(MainMenuScreen.regionV, MainMenuScreen.regionH,0f,480f,maxHeight/1024f));
	}
	
	/**
	 * Both entries are set to -1 by initialize.
	 */
	private static final float lastRipple[]=new float[2];	
	private static final Tween fishEase=new Tween();
	/**
	 * Drives the leap's progress. resetLeap resets it and updateLeap advances it once per call.
	 */
	private static final Tween dolphinEase=new Tween();
	/**
	 * Start, control and end points of the leap arc. resetLeap gives all three the same x, with y
	 * values 250, 240 and 250, so the curve moves only in y.
	 */
	private static final int jumpPoints[][]=new int[3][2];
	/**
	 * Replaced on each updateLeap call by the point returned from Board.bezierPoint.
	 */
	private static PointF dolphinPos=new PointF();
	/**
	 * Position from the previous updateLeap call, kept so the motion angle can be measured between
	 * frames.
	 */
	private static final PointF prevPos=new PointF();
	/**
	 * Cleared by initialize and by updateLeap when the leap's ease reports done.
	 */
	public static boolean active;
	/**
	 * Two ripple strips that updateRipples draws 7 units to either side of a jump point.
	 */
	private static final SpriteAnimator[] ripples=new SpriteAnimator[2];
	private static final SpriteAnimator dolphinSprite=new SpriteAnimator(false);
	/**
	 * Index 0 is raised near the start of the leap and index 1 near its end. While a flag is true,
	 * updateRipples draws that ripple, and it lowers the flag once the ripple reaches frame 8.
	 */
	private static final boolean[] rippleDone=new boolean[2];
	
/**
 * One entry per route, indexed like routePoints, so its length must be at least
 * routePoints.length. Patterns 0 and 1 fill offset lists 1 to 4, and pattern 2 fills only lists 1
 * and 2.
 */
private static final int[] pathTypes={0,0,1,1,0,2,2,0,2,0,1,0,2,2,1};//side path pattern used by buildRoutes
/**
 * Indexed by route. buildRoutes copies each value into the scale of that route's body 0 only.
 */
private static final float[] routeDurations={50000f,30000f,20000f,20000f,40000f,40000f,35000f,30000f,20000f,35000f,30000f,25000f,35000f,45000f,55000f};
/**
 * Indexed by route. Each body's delay is this value plus Board.randomInt(100).
 */
private static final float[] routeDelays={500f,500f,500f,500f,1200f,700f,400f,500f,400f,500f,500f,500f,1000f,700f,500f};
	
// Route paths - 15 routes
private static final float[][][] routePoints={
    {{2150.0f, 4750.0f},{1900.0f, 3510.0f},{2125.0f, 3150.0f},{1880.0f, 2660.0f},{1440.0f, 2350.0f},{1200.0f, 1750.0f},{200.0f, 1680.0f}},
    {{2450.0f, 4550.0f},{2360.0f, 3560.0f},{3000.0f, 2900.0f}},
    {{2660.0f, 2730.0f},{3000.0f, 1700.0f}},
    {{3640.0f, 3280.0f},{4500.0f, 2840.0f}},
    {{3640.0f, 3280.0f},{4700.0f, 2840.0f}},
    {{3180.0f, 400.0f},{3500.0f, 1200.0f},{2650.0f, 2400.0f}},
    {{2150.0f, 4750.0f},{1900.0f, 3510.0f},{2125.0f, 3150.0f},{1880.0f, 2660.0f},{1440.0f, 2350.0f},{1200.0f, 1750.0f},{200.0f, 1680.0f}},
    {{2260.0f, 100.0f},{1150.0f, 1200.0f}},
    {{2260.0f, 100.0f},{1150.0f, 1200.0f}},
    {{5400.0f, 2000.0f},{5800.0f, 3280.0f},{5100.0f, 4000.0f}},
    {{5100.0f, 4000.0f},{5800.0f, 3280.0f},{5400.0f, 2000.0f}},
    {{5100.0f, 4000.0f},{5800.0f, 3280.0f},{5400.0f, 2000.0f}},
    {{5400.0f, 2000.0f},{5800.0f, 3280.0f},{5100.0f, 4000.0f}},
    {{3100.0f, 400.0f},{6200.0f,500.0f}},
    {{6200.0f,500.0f},{3100.0f, 400.0f}}
};

/**
 * Bounds the reset and copy loops in buildRoutes.
 */
private static final int routeCount=routePoints.length;

/**
 * Filled by buildRoutes: lists[0] holds the route's own points and the higher lists hold offset
 * copies.
 */
private static final PathSet[] routeSets=new PathSet[routePoints.length];
/**
 * Five bodies per route. buildRoutes indexes them by the PathSet's list count, so that count must
 * not exceed 5.
 */
private static final BodyState[][] routeFish=new BodyState[routePoints.length][5];
private static final Projector routeMotion=new Projector();

	/**
	 * Allocates both groups, gives every body a jittered starting curve and fresh parameters,
	 * creates the ripple animators and arms the first leap. Call it before any update method.
	 */
	public static void initialize(){
		fishCount=Board.randomInt(3)+5;
		fish=new BodyState[fishCount];
		dolphins=new BodyState[fishCount+2];

		for(int i=0;i<fishCount;i++)fish[i]=new BodyState();
		for(int i=0;i<fishCount+2;i++)dolphins[i]=new BodyState();

		// Each control point is shifted in x by up to Board.randomInt(50) in a random direction
		// and raised in y by Board.randomInt(22), so the fish do not overlap.
		for(int i=0;i<fishCount;i++){
			for(int p=0;p<fishPaths[0].length;p++){
				int neg=Board.randomInt(2)==0?-1:1;
				fish[i].corners[p][0]=fishPaths[0][p][0]+(Board.randomInt(50)*neg);
				fish[i].corners[p][1]=fishPaths[0][p][1]-Board.randomInt(22);
			}
			fish[i].angle=0f;
			fish[i].position.x=0f;
			fish[i].position.y=0f;
			fish[i].pivotX=0f;
			fish[i].lastX=0f;
			fish[i].lastY=0f;
			fish[i].moveSpeed=0f;
			fish[i].weight=15+Board.randomInt(7);
			fish[i].drag=15+Board.randomInt(7);
			// Passed to easeFixed every frame as its fourth argument. It is 0.9 plus
			// Board.randomInt(2)/50, so a roll of 1 gives 0.92.
			fish[i].timeLeft=0.9f+(float)Board.randomInt(2)/50f;
			// Because typeIndex starts at 1, a fish's first respawn in updateFish uses fishPath1
			// again, and later respawns alternate with fishPath2.
			fish[i].typeIndex=1;
			fish[i].pathState.resetProgress();
		}
		
		for(int i=0;i<fishCount+2;i++){
			for(int p=0;p<4;p++){
				int neg=Board.randomInt(2)==0?-1:1;
				dolphins[i].corners[p][0]=dolphinPaths[0][p][0]+(Board.randomInt(50)*neg);
				dolphins[i].corners[p][1]=dolphinPaths[0][p][1]-Board.randomInt(25);
			}
			dolphins[i].angle=0f;
			dolphins[i].position.x=0f;
			dolphins[i].position.y=0f;
			dolphins[i].pivotX=0f;
			dolphins[i].lastX=0f;
			dolphins[i].lastY=0f;
			dolphins[i].moveSpeed=0f;
			dolphins[i].weight=9+Board.randomInt(5);
			dolphins[i].drag=9+Board.randomInt(5);
			// Passed to pathState.ease as both its second and fifth arguments. It is 0.05 plus
			// Board.randomInt(2)/80, so a roll of 1 gives 0.0625.
			dolphins[i].timeLeft=0.05f+(float)Board.randomInt(2)/80f;
			dolphins[i].typeIndex=1;
			dolphins[i].pathState.resetProgress();
		}
		lastRipple[0]=-1f;
		lastRipple[1]=-1f;
		fishEase.resetProgress();
		active=false;
		// The ripple animators must exist before resetLeap runs, because resetLeap calls reset on
		// each one.
		for(int i=0;i<ripples.length;i++)ripples[i]=new SpriteAnimator(false);
		resetLeap();
	}

	/**
	 * Called once per frame. For each fish it advances progress, respawns the fish on a fresh
	 * curve when the pass ends, moves it along its cubic curve, derives its heading from the last
	 * frame's position and draws it with a fading last argument.
	 */
	public static void updateFish(){
		final long currentTime=GameRenderer.currentFrameTime;
		final long lastTime=GameRenderer.lastFrameTime;
		final int vIndex=0;
		
		for(int i=0;i<fishCount;i++){
			// The field named angle holds path progress, not a rotation: it is compared against
			// 0.5 and 1 and used as the Bezier parameter, while the heading is kept in pivotX.
			fish[i].angle=fish[i].pathState.easeFixed(0.08f,0f,1f,fish[i].timeLeft,30);
			
			// A pass ends when the ease reports done or progress reaches 1. The fish then gets new
			// jittered corners and parameters before this frame's position is computed.
			if(fish[i].pathState.isDone()||fish[i].angle>=1f){
				for(int p=0;p<fishPaths[0].length;p++){
					int neg=Board.randomInt(2)==0?-1:1;
					if(fish[i].typeIndex==0){
						fish[i].corners[p][0]=fishPath2[p][0]+(Board.randomInt(50)*neg);
						fish[i].corners[p][1]=fishPath2[p][1]-Board.randomInt(10);
					}else{
						fish[i].corners[p][0]=fishPath1[p][0]+(Board.randomInt(50)*neg);
						fish[i].corners[p][1]=fishPath1[p][1]-Board.randomInt(10);
					}
				}	
				
				// Toggles typeIndex between 0 and 1, so the next respawn picks the other path.
				if(fish[i].typeIndex==vIndex)fish[i].typeIndex=1;else fish[i].typeIndex=vIndex;
				fish[i].angle=0f;
				fish[i].moveSpeed=0f;
				fish[i].weight=15+Board.randomInt(7);
				fish[i].drag=15+Board.randomInt(7);
				fish[i].timeLeft=0.9f+(float)Board.randomInt(2)/50f;
				fish[i].position.x=0f;
				fish[i].position.y=0f;
				fish[i].pivotX=0f;
				fish[i].lastX=0f;
				fish[i].lastY=0f;
				fish[i].pathState.resetProgress();	
				// active is false only when Board.randomInt(4) returns 0. A hidden fish still
				// moves along its curve but is not drawn for that whole pass.
				int activeProb=Board.randomInt(4);
				fish[i].active=(activeProb==0)?false:true;
			}
			
			fish[i].position=Board.bezierPoint(fish[i].angle,
				fish[i].corners[0][0],fish[i].corners[0][1],
				fish[i].corners[1][0],fish[i].corners[1][1],
				fish[i].corners[2][0],fish[i].corners[2][1],
				fish[i].corners[3][0],fish[i].corners[3][1]
			);
			
			// Heading in degrees of the step from last frame's position to this one. It is offset
			// by 90 when passed to drawGridAlpha.
			fish[i].pivotX=(float)Math.toDegrees((float)Math.atan2(fish[i].position.y-fish[i].lastY,fish[i].position.x-fish[i].lastX));
			
			// Below progress 0.5, progress itself goes as the last argument and 8f goes before the
			// 8,2 pair. After that, 1 minus progress and 4f are passed instead, so progress 0.3
			// gives 0.3 and 0.8 gives 0.2.
			if((fish[i].angle<0.5f)&&fish[i].active){
				fish[i].interpolator.drawGridAlpha(
					R.drawable.blackfishswim, 
					fish[i].position.x, 
					fish[i].position.y,
					fish[i].weight,
					fish[i].drag,
					0.5f,
					0.5f,
					8f,
					8,2,
					fish[i].pivotX+90f,
					fish[i].angle);				
			}else if(fish[i].active){
				float a=1f-fish[i].angle;
				fish[i].interpolator.drawGridAlpha(
					R.drawable.blackfishswim, 
					fish[i].position.x, 
					fish[i].position.y,
					fish[i].weight,
					fish[i].drag,
					0.5f,
					0.5f,
					4f,
					8,2,
					fish[i].pivotX+90f,
					a);				
			}	
			// Saved for the next frame's heading calculation.
			fish[i].lastY=fish[i].position.y;
			fish[i].lastX=fish[i].position.x;
		}
	}
	
	/**
	 * Works like updateFish over fishCount+2 dolphin entries. Progress comes from pathState.ease
	 * with 20000f as the first argument, respawns alternate between the two dolphinPaths, and the
	 * second half of a pass draws with a fixed 0.4.
	 */
	public static void updateDolphins(){
		final long currentTime=GameRenderer.currentFrameTime;
		final long lastTime=GameRenderer.lastFrameTime;
		new PointF();
		int vIndex=0;
		
		for(int i=0;i<fishCount+2;i++){
			dolphins[i].angle=dolphins[i].pathState.ease(20000f,dolphins[i].timeLeft,0f,1f,dolphins[i].timeLeft,30);
			if(dolphins[i].pathState.isDone()||dolphins[i].angle>=1f){								
				for(int p=0;p<4;p++){
					int neg=Board.randomInt(2)==0?-1:1;
					if(dolphins[i].typeIndex==0){
						dolphins[i].corners[p][0]=dolphinPaths[0][p][0]+(Board.randomInt(50)*neg);
						dolphins[i].corners[p][1]=dolphinPaths[0][p][1]-Board.randomInt(25);
					}else{
						dolphins[i].corners[p][0]=dolphinPaths[1][p][0]+(Board.randomInt(50)*neg);
						dolphins[i].corners[p][1]=dolphinPaths[1][p][1]-Board.randomInt(25);
					}
				}					
				// Toggles typeIndex between 0 and 1, so the next respawn uses the other entry of
				// dolphinPaths.
				if(dolphins[i].typeIndex==vIndex)dolphins[i].typeIndex=1;else dolphins[i].typeIndex=vIndex;
				dolphins[i].angle=0f;
				dolphins[i].moveSpeed=0f;
				dolphins[i].weight=9+Board.randomInt(5);
				dolphins[i].drag=9+Board.randomInt(5);
				dolphins[i].timeLeft=0.05f+(float)Board.randomInt(2)/80f;	
				dolphins[i].position.x=0f;
				dolphins[i].position.y=0f;
				dolphins[i].pivotX=0f;
				dolphins[i].lastX=0f;
				dolphins[i].lastY=0f;
				dolphins[i].pathState.resetProgress();
				int activeProb=Board.randomInt(4);
				dolphins[i].active=(activeProb==0)?false:true;				
			}	
			dolphins[i].position=Board.bezierPoint(dolphins[i].angle,
				dolphins[i].corners[0][0],dolphins[i].corners[0][1],
				dolphins[i].corners[1][0],dolphins[i].corners[1][1],
				dolphins[i].corners[2][0],dolphins[i].corners[2][1],
				dolphins[i].corners[3][0],dolphins[i].corners[3][1]
			);		
			
			dolphins[i].pivotX=(float)Math.toDegrees((float)Math.atan2(dolphins[i].position.y-dolphins[i].lastY,dolphins[i].position.x-dolphins[i].lastX));
		
			if((dolphins[i].angle<0.5f)&&dolphins[i].active){
				dolphins[i].interpolator.drawGridAlpha(
					R.drawable.blackfishswim, 
					dolphins[i].position.x, 
					dolphins[i].position.y,
					dolphins[i].weight,
					dolphins[i].drag,
					0.5f,
					0.5f,
					8f,
					8,2,
					dolphins[i].pivotX+90f,
					dolphins[i].angle);				
			}else if(dolphins[i].active){
				// Unlike the fish, the second half passes a constant 0.4 as the last argument
				// instead of 1 minus progress.
				dolphins[i].interpolator.drawGridAlpha(
					R.drawable.blackfishswim, 
					dolphins[i].position.x, 
					dolphins[i].position.y,
					dolphins[i].weight,
					dolphins[i].drag,
					0.5f,
					0.5f,
					4f,
					8,2,
					dolphins[i].pivotX+90f,
					0.4f);			
			}	
			dolphins[i].lastY=dolphins[i].position.y;
			dolphins[i].lastX=dolphins[i].position.x;
		}
	}
	
	/**
	 * Advances the leap ease and evaluates a three-point Bezier over jumpPoints, walking them from
	 * index 2 when facingLeft. It raises the ripple flags at the two ends of the arc, draws the
	 * sprite and clears active when the ease is done.
	 */
	public static void updateLeap(){
		final float a=dolphinEase.ease(4000f,1f,0f,1f,1f,1);
		if(facingLeft)dolphinPos=Board.bezierPoint(a,jumpPoints[2][0],jumpPoints[2][1],jumpPoints[1][0],jumpPoints[1][1],jumpPoints[0][0],jumpPoints[0][1]);
		else dolphinPos=Board.bezierPoint(a,jumpPoints[0][0],jumpPoints[0][1],jumpPoints[1][0],jumpPoints[1][1],jumpPoints[2][0],jumpPoints[2][1]);

		// Progress at or below 0.1 starts the first ripple and raises splashing. The rippleDone
		// guard makes this happen only while flag 0 is down.
		if(a<=0.1f){
			if(!rippleDone[0]){
				splashing=true;
				rippleDone[0]=true;
			}
		}
		// Progress above 0.95 starts the second ripple at the far end of the arc.
		if(a>0.95f){
			if(!rippleDone[1]){
				rippleDone[1]=true;
			}
		}
		float rotateAngle=(float)Math.toDegrees((float)Math.atan2(dolphinPos.y-prevPos.y,dolphinPos.x-prevPos.x));
		// Both branches draw the same label and image at the same position and size; facingLeft
		// only selects which sprite-draw call is made.
		if(facingLeft)dolphinSprite.drawLabeledEightFramesFlag(-95381962,"dolphin_100.png",dolphinPos.x,dolphinPos.y,28f,28f,0.5f,0.5f,4f,true);
		else dolphinSprite.drawLabeledEightFramesCycle(-95381962,"dolphin_100.png",true,dolphinPos.x,dolphinPos.y,28f,28f,0.5f,0.5f,4f);
		// Kept so the next call can measure motion since this frame.
		prevPos.x=dolphinPos.x;
		prevPos.y=dolphinPos.y;
		if(dolphinEase.isDone()||a>1f){
			active=false;
		}
	}
	
	/**
	 * Arms a new leap at x equal to Board.randomInt(270)+20, resets the ease, elapsed time,
	 * direction, both ripples and their flags, splashing and the sprite. The ripple animators must
	 * already exist, which initialize ensures.
	 */
	public static void resetLeap(){
	    int val=Board.randomInt(270)+20;
	    jumpPoints[0][0]=val;
	    jumpPoints[0][1]=250;
	    jumpPoints[1][0]=val;
	    jumpPoints[1][1]=240;
	    jumpPoints[2][0]=val;
	    jumpPoints[2][1]=250;
	    dolphinEase.resetProgress();
	    elapsed=0;
	    facingLeft=(Board.randomInt(2)==0)?true:false;
	    for(int i=0;i<ripples.length;i++){
	    	ripples[i].reset();
	    	rippleDone[i]=false;
	    }
	    splashing=false;
	    dolphinSprite.reset();
	}

	/**
	 * Draws each ripple whose flag is up and lowers the flag once that ripple reaches frame 8.
	 * When both ripples are down and past frame 8, splashing is cleared.
	 */
	public static void updateRipples(){
		int done=0;
		// When facingLeft, ripple 0 is drawn at jumpPoints[2] and ripple 1 at jumpPoints[0].
		// Otherwise ripple 0 is at jumpPoints[0] and ripple 1 at jumpPoints[2], so ripple 0 always
		// sits where the leap starts.
		int index=(facingLeft)?2:0;
		for(int i=0;i<ripples.length;i++){
			if(rippleDone[i]){
				if(facingLeft){
					if(i==0)
						ripples[i].drawLabeledStrip(17827667,"waterripple.png",true,(float)jumpPoints[index][0]+7,(float)jumpPoints[index][1],15f,15f,1f,0.5f,0.5f,8f,false,8);
					else
						ripples[i].drawLabeledStrip(17827667,"waterripple.png",true,(float)jumpPoints[index][0]-7,(float)jumpPoints[index][1],15f,15f,1f,0.5f,0.5f,8f,false,8);
				}else{
					if(i==0)
						ripples[i].drawLabeledStrip(17827667,"waterripple.png",true,(float)jumpPoints[index][0]-7,(float)jumpPoints[index][1],15f,15f,1f,0.5f,0.5f,8f,false,8);
					else
						ripples[i].drawLabeledStrip(17827667,"waterripple.png",true,(float)jumpPoints[index][0]+7,(float)jumpPoints[index][1],15f,15f,1f,0.5f,0.5f,8f,false,8);
				}
				
				// Lowering the flag stops drawing; the idle branch below then counts this ripple
				// as finished.
				if(ripples[i].getFrame()>=8){
					rippleDone[i]=false;
				}
			}else{
				// Counts ripples that are idle and whose frame has reached 8.
				if(ripples[i].frame>=8){
					done++;
				}
			}
			if(facingLeft)index-=2;else index+=2;
			// done can reach 2 only on the second pass, after both ripples have been counted.
			if(done==2)splashing=false;
		}
	}

	/**
	 * Creates a PathSet and five bodies per route and builds offset point lists according to
	 * pathTypes, with list 0 as the route itself. It then clears every body and copies each list's
	 * points into its body along with a delay and a duration.
	 */
	public static void buildRoutes(){
		for(int i=0;i<routePoints.length;i++){
	        routeSets[i] = new PathSet();
	        for(int j=0;j<5;j++){
	            routeFish[i][j] = new BodyState();
	        }
	    }

	    // Build routes - offset point lists around each route
	    for(int index=0;index<routePoints.length;index++)
	    {
	        final int routeType=pathTypes[index];
	        switch(routeType)
	        {
	            // Pattern 0 offsets the route by 40 diagonally: list 1 (-40,+40), list 2
	            // (-40,-40), list 3 (+40,+40) and list 4 (+40,-40). For example, point (2150,4750)
	            // becomes (2110,4790) in list 1.
	            case(0):
	            {
	                for(int fishType=1;fishType<5;fishType++)
	                {
	                    if(fishType<3)
	                    {
	                        for(int pointIndex = 0; pointIndex < routePoints[index].length; pointIndex++)
	                        {
	                            PointF newPoint;
	                            newPoint = new PointF();

	                            if(fishType==1)
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]-40;
	                                newPoint.y=routePoints[index][pointIndex][1]+40;
	                            }
	                            else
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]-40;
	                                newPoint.y=routePoints[index][pointIndex][1]-40;
	                            }

	                            // A new PointF is made for every point, so no point object is
	                            // shared between lists.
	                            routeSets[index].lists[fishType].points.add(newPoint);
	                        }
	                    }
	                    else
	                    {
	                        for(int pointIndex = 0; pointIndex < routePoints[index].length; pointIndex++)
	                        {
	                            PointF newPoint;
	                            newPoint = new PointF();

	                            if(fishType==3)
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]+40;
	                                newPoint.y=routePoints[index][pointIndex][1]+40;
	                            }
	                            else
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]+40;
	                                newPoint.y=routePoints[index][pointIndex][1]-40;
	                            }

	                            routeSets[index].lists[fishType].points.add(newPoint);
	                        }
	                    }
	                }
	                break;
	            }
	            // Pattern 1 uses uneven offsets: list 1 (-40,-10), list 2 (-40,+10), list 3
	            // (-10,+40) and list 4 (+10,-40). For example, point (2450,4550) becomes
	            // (2440,4590) in list 3.
	            case(1):
	            {
	                for(int fishType=1;fishType<5;fishType++)
	                {
	                    if(fishType<3)
	                    {
	                        for(int pointIndex = 0; pointIndex < routePoints[index].length; pointIndex++)
	                        {
	                            PointF newPoint;
	                            newPoint = new PointF();

	                            if(fishType==1)
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]-40;
	                                newPoint.y=routePoints[index][pointIndex][1]-10;
	                            }
	                            else
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]-40;
	                                newPoint.y=routePoints[index][pointIndex][1]+10;
	                            }

	                            routeSets[index].lists[fishType].points.add(newPoint);
	                        }
	                    }
	                    else
	                    {
	                        for(int pointIndex = 0; pointIndex < routePoints[index].length; pointIndex++)
	                        {
	                            PointF newPoint;
	                            newPoint = new PointF();

	                            if(fishType==3)
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]-10;
	                                newPoint.y=routePoints[index][pointIndex][1]+40;
	                            }
	                            else
	                            {
	                                newPoint.x=routePoints[index][pointIndex][0]+10;
	                                newPoint.y=routePoints[index][pointIndex][1]-40;
	                            }

	                            routeSets[index].lists[fishType].points.add(newPoint);
	                        }
	                    }
	                }
	                break;
	            }
	            // Pattern 2 fills list 1 with (-40,-40) and list 2 with (-40,+40). Lists 3 and 4
	            // of that route get no points.
	            case(2):
	            {
	                // only two offset lists for this pattern
	                for(int fishType=1;fishType<3;fishType++)
	                {
	                    for(int pointIndex = 0; pointIndex < routePoints[index].length; pointIndex++)
	                    {
	                        PointF newPoint;
	                        newPoint = new PointF();

	                        if(fishType==1)
	                        {
	                            newPoint.x=routePoints[index][pointIndex][0]-40;
	                            newPoint.y=routePoints[index][pointIndex][1]-40;
	                        }
	                        else
	                        {
	                            newPoint.x=routePoints[index][pointIndex][0]-40;
	                            newPoint.y=routePoints[index][pointIndex][1]+40;
	                        }

	                        routeSets[index].lists[fishType].points.add(newPoint);
	                    }
	                }
	                break;
	            }
	        }

	        // List 0 holds the route itself
	        for(int pointIndex = 0; pointIndex < routePoints[index].length; pointIndex++)
	        {
	        	PointF newPoint;
	            newPoint = new PointF();

	            newPoint.x = routePoints[index][pointIndex][0];
	            newPoint.y = routePoints[index][pointIndex][1];

	            routeSets[index].lists[0].points.add(newPoint);
	        }
	    }

	    int routeSetCount=routeSets.length;

	    // Every body whose index matches a list is zeroed and emptied, so repeated buildRoutes
	    // calls start from a clean state.
	    for(int NTRoute=0;NTRoute<routeCount;NTRoute++)
	    {
	        // Reset the route bodies
	        for(int fishType=0;fishType<routeSets[NTRoute].lists.length;fishType++)
	        {
	            routeFish[NTRoute][fishType].pathX=0;
	            routeFish[NTRoute][fishType].pathY=0;
	            routeFish[NTRoute][fishType].velocityX=0;
	            routeFish[NTRoute][fishType].points.clear();
	            routeFish[NTRoute][fishType].moveSpeed=0;
	            routeFish[NTRoute][fishType].velocityY=0;
	            routeFish[NTRoute][fishType].delay=0;
	            routeFish[NTRoute][fishType].duration=0;
	            routeFish[NTRoute][fishType].lastX=0;
	            routeFish[NTRoute][fishType].lastY=0;
	            routeFish[NTRoute][fishType].pivotX=0;
	            routeFish[NTRoute][fishType].scale=0;
	            routeFish[NTRoute][fishType].flags=0;
				// The body's interpolator is reset along with its numeric fields.
				routeFish[NTRoute][fishType].interpolator.reset();
				
	        }
	    }

	    // Copy the route points into the bodies
	    for(int NTRoute=0;NTRoute<routeCount;NTRoute++)
	    {
	    	// Only body 0 of each route gets the route's duration, stored in scale; the other
	    	// bodies keep the 0 set by the reset.
	    	routeFish[NTRoute][0].scale=routeDurations[NTRoute];
	        for(int fishType=0;fishType<routeSets[NTRoute].lists.length;fishType++)
	        {
	            for(int NTRoutePoint=0;NTRoutePoint<routeSets[NTRoute].lists[fishType].points.size();NTRoutePoint++)
	            {
	                routeFish[NTRoute][fishType].points.add(routeSets[NTRoute].lists[fishType].points.get(NTRoutePoint));
	            }
	            // For example, route 4 with a roll of 37 gets a delay of 1200 + 37 = 1237.
	            routeFish[NTRoute][fishType].delay=routeDelays[NTRoute]+Board.randomInt(100);
	            
	            // Unrelated to routeDurations: each body's duration is 40 plus Board.randomInt(8).
	            routeFish[NTRoute][fishType].duration=Board.randomInt(8)+40;
	        }
	    }	
	}

}
