/*
 * Loads a fixed table of character sprite animations and plays one of them per frame, chosen by a
 * shared step number. load() must run first: it fills slots 0 to 23 of the public animations array
 * with AnimationPlayer instances, each with its own init values, a keyframe JSON string or null,
 * and a sprite sheet path, and it creates the three Tweens behind the curve motion. update()
 * either hands control to GameFlow while a challenge is active, or sets stepIndex back to 0 and
 * resets every player. draw() plays the slot named by stepIndex, scaling renderer elapsed time by
 * that slot's entry in frameSpeeds. Step 15 is the exception: it chains three tween stages and
 * samples a curve through the points stored by setPoints. All state is static and shared, so
 * setPoints should run before step 15 is drawn, or the curve uses the points' initial zero
 * coordinates.
 */
package com.ralrozo.an.animation;

import android.graphics.PointF;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.animation.AnimationPlayer;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameRenderer;

/**
 * Holds no instance state. Every field and method is static, so the class acts as one global
 * animator and all callers share the same players, step number and curve points.
 */
public class CharacterAnimator {

    /**
     * Per-slot multiplier applied to renderer elapsed time before drawAll. Index i belongs to
     * animations[i], so this table must stay in step with the slots load() fills; it has 24
     * entries, indices 0 to 23. For slot 0, an elapsed time of 20 becomes 20 × 0.065 = 1.3. Step
     * 15 goes through the curve branch of draw, which does not read this table.
     */
    private static final float[] frameSpeeds;

    /**
     * Indexed by step number and public, so other code can reach a player directly. It is null
     * until load() runs. The array is 25 long, but load() assigns slots 0 to 23 only, which leaves
     * the last slot null.
     */
    public static AnimationPlayer[] animations;

	/**
	 * Selects which slot draw() plays. The value 15 switches draw to the curve branch; any other
	 * value indexes both animations and frameSpeeds, so it has to stay within 0 to 23. update()
	 * writes 0 here on every call made while no challenge is active.
	 */
	public static int stepIndex =0;
	/**
	 * Three tweens that run one after another in the step-15 branch of draw: the second is
	 * advanced only once the first reports done, and the third only once the second does. They are
	 * created at the end of load(), so setPoints and the step-15 draw both need load() to have run
	 * first.
	 */
	private static Tween[] trails;
	/**
	 * Its progress is reset by setPoints together with the trails. It is built when the class
	 * initializes rather than in load(), so resetting it does not depend on load having run.
	 */
	private static final Tween tracker = new Tween();

	/**
	 * Start of the curve that draw samples in step 15. The three PointF objects are final and are
	 * overwritten in place by setPoints, so no allocation happens per call and draw always reads
	 * the latest values. Before any setPoints call their coordinates are 0.
	 */
	private static final PointF startPoint = new PointF();
	/**
	 * Middle point passed to Board.bezierPoint between the start and end points; setPoints is the
	 * only code here that writes it.
	 */
	private static final PointF midPoint = new PointF();
	/**
	 * Last point passed to Board.bezierPoint. Once the second tween is done, draw samples the
	 * curve with parameter 1, with these coordinates as the final pair.
	 */
	private static final PointF endPoint = new PointF();

	static {
		// Filled once when the class initializes, before load() is ever called. All six run slots
		// (0, 3, 17, 18, 21, 22) share 0.065, and slot 6 is the slowest at 0.003. At an elapsed
		// time of 100, slot 6 therefore advances 0.3 while a run slot advances 6.5.
		frameSpeeds = new float[] { 0.065F,// 0-Run
				0.02f,// 1-Slide
				0.01f,// 2- JumpTarget

				0.065F,// 3-Run
				0.02f,// 4-Slide
				0.01f,// 5- JumpTarget

				0.003f,// 6-ideal

				0.01f,// 7-Excitement
				0.03f,// 8-pointup
				0.01f,// 9-joy

				0.03f,// 10-Clap
				0.03f,// 11-sad
				0.009f,// 12-jumpspin
				0.009f,// 13-pointup

				0.01f,// 14-pointdown
				0.01f,// 15-Jump location in game play.
				0.009f,// 16-pointdown

				0.065F,// 17-Run
				0.065F,// 18-Run
				0.02f,// 19-Slide

				0.009f,// 20-pointdown
				0.065F,// 21-Run reversed
				0.065F,// 22-Run reversed

				0.01f,// 23-Fall
		};
	}

	/**
	 * Builds every player from scratch on each call: a new array replaces the old one and a new
	 * set of trails is created, so calling it again drops any progress held by the earlier players
	 * and tweens. Slots are filled out of numeric order, but each assignment writes its own fixed
	 * index, so reordering the blocks does not change which player lands in which slot.
	 */
	public static void load() {
		// Sized 25, one more than the 24 slots this method fills and the 24 speeds in frameSpeeds.
		animations = new AnimationPlayer[25];
		// Slot 0 is the first Run player. The same keyframe JSON, name, number and sheet are used
		// again in slots 3, 17, 18, 21 and 22. Those slots differ from this one only in their init
		// values and, for 21 and 22, in play direction.
		animations[0] = new AnimationPlayer();

		// Across all slots only a few init values change. The pair after 0, 0 is 162, 17.5
		// everywhere except slot 15. The value after that varies per slot (310 here), and 95 is
		// fixed. The next value is 110 for the run slots, 128 for the slide and jump slots and 64
		// for most others. The last two values are 1 and -1 here. Comparing a new slot against
		// these groups is the quickest way to see what sets it apart.
		animations[0].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 310f, 95f, 110f,
				64f, 1f, 1f, 1f, -1f);

		// The keyframes are one JSON object whose single key, Run, matches the name argument that
		// follows. Each keyframe carries location, rotation, scaling, framestep and dimensions.
		// The y location falls steadily from 0 to -148.07 while the dimensions nearly repeat every
		// 16 frames; the entries at y 0 and y -37.6 are identical. In this method, each number
		// that appears in more than one slot is always paired with the same sheet path.
		animations[0]
				.addAnimation(
						" {\"Run\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-2.35,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.78,22.17,13.96]},{\"location\":[0.0,-4.7,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.93,19.36,13.94]},{\"location\":[0.0,-7.05,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-9.4,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-11.75,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-14.1,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.15,22.59,15.04]},{\"location\":[0.0,-16.45,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-18.8,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-21.15,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-23.5,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-25.85,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-28.2,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-30.55,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-32.9,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-35.25,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-37.6,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-39.95,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-42.3,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-44.65,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-47.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-49.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-51.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-54.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-56.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-58.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-61.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-63.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-65.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-68.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-70.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-72.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-75.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-77.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-79.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-82.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-84.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-86.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-89.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-91.66,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-94.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-96.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-98.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-101.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-103.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-105.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-108.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-110.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-112.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-115.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-117.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-119.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-122.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-124.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-126.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-129.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-131.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-133.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-136.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-138.67,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-141.02,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-143.37,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-145.72,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-148.07,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.56,23.06,14.76]}]}",
						"Run", -392253229,
						"Game/Characters/boy_run.png", 2, 8, 1, 2, false, false);

		// Slot 1 is the first Slide player. It differs from slot 0 by using 160 after 17.5f, 128
		// instead of 110, and 1 as its last init value where slot 0 has -1.
		animations[1] = new AnimationPlayer();
		// The last init value is 1 only in the three slide slots (1, 4 and 19); every other slot
		// passes -1.
		animations[1].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 160f, 95f, 128f,
				64f, 1f, 1f, 1, 1f);

		// Slide has 16 keyframes. The y location drops from 0, reaches -21.22 on the twelfth frame
		// and holds it to the end, while the x dimension widens from 4.82 to 15.3 by the sixth
		// frame and stays there.
		animations[1]
				.addAnimation(
						"{\"Slide\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,24.44,13.84]},{\"location\":[0.0,-1.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[8.6,18.55,14.93]},{\"location\":[0.0,-5.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[13.08,14.78,13.65]},{\"location\":[0.0,-8.94,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.08,12.73,13.8]},{\"location\":[0.0,-11.23,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.08,11.0,13.11]},{\"location\":[0.0,-13.54,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.01,12.16]},{\"location\":[0.0,-15.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.43,11.66]},{\"location\":[0.0,-17.73,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.7,11.18]},{\"location\":[0.0,-19.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.8,10.86]},{\"location\":[0.0,-20.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.8,10.74]},{\"location\":[0.0,-21.03,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,10.93,11.06]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.88,11.97]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.33,13.02]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.01,14.39]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,8.8,15.82]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,6.51,16.23]}]}",
						"Slide", 1667976016,
						"Game/Characters/boy_stop.png", 2, 8, 1, 2, false,
						false);

		// Slot 2 is a JumpTarget player with the same init values as slot 1 except the last, which
		// is -1. Slot 5 copies this pair of calls with 70 after 17.5f.
		animations[2] = new AnimationPlayer();
		// The value 128 after 95 is shared with the slide slots, so the jump and slide players
		// differ in their init call only by the final sign.
		animations[2].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 160f, 95f, 128f,
				64f, 1f, 1f, 1, -1f);

		// JumpTarget keeps x 21.56 and y -1.08 in all 16 keyframes and moves only along z. z is 0
		// for six frames, rises through 3.97 and 7.83 to 8.32 on frames nine and ten, and is back
		// to 0 on frame thirteen. Rotation and scaling are identical in every keyframe. Slots 9
		// and 12 reuse this exact string with other sheets and numbers.
		animations[2]
				.addAnimation(
						"{\"JumpTarget\":[{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.3,7.14,16.23]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.48,6.7,15.67]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.32,6.13,14.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.12,13.66]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.81,14.36]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,7.88,16.67]},{\"location\":[21.56,-1.08,3.97],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.2,21.28]},{\"location\":[21.56,-1.08,7.83],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.61,24.99]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.94,25.45]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,9.09,25.52]},{\"location\":[21.56,-1.08,6.45],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.44,8.94,23.69]},{\"location\":[21.56,-1.08,2.53],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.97,8.49,19.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.58,7.91,16.55]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.21,7.77,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,8.19,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,6.81,16.13]}]}",
						"JumpTarget", -302169732,
						"Game/Characters/boy_jump.png", 2, 8, 1, 2, false,
						false);

		// Slot 3 is Run again, identical to slot 0 in every argument except 160 instead of 310
		// after 17.5f.
		animations[3] = new AnimationPlayer();
		animations[3].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 160f, 95f, 110f,
				64f, 1f, 1f, 1f, -1f);

		// Same keyframe string, name, number and sheet as slot 0. Each slot builds its own player
		// from its own copy of the arguments, so changing the run keyframes means editing all six
		// copies.
		animations[3]
				.addAnimation(
						" {\"Run\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-2.35,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.78,22.17,13.96]},{\"location\":[0.0,-4.7,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.93,19.36,13.94]},{\"location\":[0.0,-7.05,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-9.4,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-11.75,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-14.1,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.15,22.59,15.04]},{\"location\":[0.0,-16.45,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-18.8,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-21.15,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-23.5,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-25.85,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-28.2,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-30.55,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-32.9,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-35.25,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-37.6,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-39.95,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-42.3,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-44.65,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-47.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-49.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-51.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-54.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-56.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-58.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-61.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-63.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-65.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-68.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-70.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-72.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-75.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-77.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-79.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-82.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-84.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-86.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-89.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-91.66,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-94.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-96.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-98.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-101.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-103.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-105.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-108.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-110.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-112.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-115.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-117.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-119.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-122.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-124.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-126.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-129.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-131.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-133.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-136.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-138.67,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-141.02,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-143.37,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-145.72,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-148.07,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.56,23.06,14.76]}]}",
						"Run", -392253229,
						"Game/Characters/boy_run.png", 2, 8, 1, 2, false,
						false);

		// Slot 4 is Slide with 70 after 17.5f, the smallest such value among the slide slots; slot
		// 1 has 160 and slot 19 has 110.
		animations[4] = new AnimationPlayer();
		animations[4].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 70f, 95f, 128f,
				64f, 1f, 1f, 1, 1f);

		// Same slide keyframes as slot 1, so all three slide copies (1, 4 and 19) have to be
		// edited together.
		animations[4]
				.addAnimation(
						"{\"Slide\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,24.44,13.84]},{\"location\":[0.0,-1.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[8.6,18.55,14.93]},{\"location\":[0.0,-5.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[13.08,14.78,13.65]},{\"location\":[0.0,-8.94,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.08,12.73,13.8]},{\"location\":[0.0,-11.23,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.08,11.0,13.11]},{\"location\":[0.0,-13.54,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.01,12.16]},{\"location\":[0.0,-15.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.43,11.66]},{\"location\":[0.0,-17.73,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.7,11.18]},{\"location\":[0.0,-19.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.8,10.86]},{\"location\":[0.0,-20.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.8,10.74]},{\"location\":[0.0,-21.03,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,10.93,11.06]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.88,11.97]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.33,13.02]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.01,14.39]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,8.8,15.82]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,6.51,16.23]}]}",
						"Slide", 1667976016,
						"Game/Characters/boy_stop.png", 2, 8, 1, 2, false,
						false);

		// Slot 5 is JumpTarget with the init values of slot 4 except the last, which is -1. It
		// relates to slot 4 the same way slot 2 relates to slot 1.
		animations[5] = new AnimationPlayer();
		animations[5].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 70f, 95f, 128f,
				64f, 1f, 1f, 1, -1f);

		// This is the second of four copies of the JumpTarget keyframes (slots 2, 5, 9 and 12).
		// Only 2 and 5 pair them with the jump sheet and the number -302169732.
		animations[5]
				.addAnimation(
						"{\"JumpTarget\":[{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.3,7.14,16.23]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.48,6.7,15.67]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.32,6.13,14.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.12,13.66]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.81,14.36]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,7.88,16.67]},{\"location\":[21.56,-1.08,3.97],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.2,21.28]},{\"location\":[21.56,-1.08,7.83],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.61,24.99]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.94,25.45]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,9.09,25.52]},{\"location\":[21.56,-1.08,6.45],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.44,8.94,23.69]},{\"location\":[21.56,-1.08,2.53],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.97,8.49,19.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.58,7.91,16.55]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.21,7.77,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,8.19,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,6.81,16.13]}]}",
						"JumpTarget", -302169732,
						"Game/Characters/boy_jump.png", 2, 8, 1, 2, false,
						false);

		// Slot 9 is filled before slots 6, 7 and 8. Its init values match the other emote slots 7,
		// 8, 11, 12 and 13: 320 after 17.5f, then 95, 64 and 64.
		animations[9] = new AnimationPlayer();
		animations[9].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 320f, 95f, 64f,
				64f, 1f, 1f, 1, -1f);

		// Reuses the JumpTarget keyframes with the joy sheet and the number 936035740. Slot 15
		// uses the same pair under the name JumpLocation.
		animations[9]
				.addAnimation(
						"{\"JumpTarget\":[{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.3,7.14,16.23]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.48,6.7,15.67]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.32,6.13,14.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.12,13.66]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.81,14.36]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,7.88,16.67]},{\"location\":[21.56,-1.08,3.97],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.2,21.28]},{\"location\":[21.56,-1.08,7.83],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.61,24.99]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.94,25.45]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,9.09,25.52]},{\"location\":[21.56,-1.08,6.45],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.44,8.94,23.69]},{\"location\":[21.56,-1.08,2.53],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.97,8.49,19.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.58,7.91,16.55]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.21,7.77,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,8.19,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,6.81,16.13]}]}",
						"JumpTarget", 936035740,
						"Game/Characters/boy_joy.png", 2, 8, 1, 2, false, false);

		// Slot 12 has the same init values as slot 9 and uses the jumpspin sheet.
		animations[12] = new AnimationPlayer();
		animations[12].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 320f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		// This is the third copy of the JumpTarget keyframes. The name stays JumpTarget while the
		// sheet and number belong to this slot.
		animations[12]
				.addAnimation(
						"{\"JumpTarget\":[{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.3,7.14,16.23]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.48,6.7,15.67]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.32,6.13,14.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.12,13.66]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,6.81,14.36]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,7.88,16.67]},{\"location\":[21.56,-1.08,3.97],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.2,21.28]},{\"location\":[21.56,-1.08,7.83],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.61,24.99]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,8.94,25.45]},{\"location\":[21.56,-1.08,8.32],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.71,9.09,25.52]},{\"location\":[21.56,-1.08,6.45],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[16.44,8.94,23.69]},{\"location\":[21.56,-1.08,2.53],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.97,8.49,19.34]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.58,7.91,16.55]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.21,7.77,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,8.19,15.78]},{\"location\":[21.56,-1.08,0.0],\"rotation\":[1.57,0,1.57],\"scaling\":[1.01,1.01,1.01],\"framestep\":1,\"dimensions\":[15.08,6.81,16.13]}]}",
						"JumpTarget",
						971653182,
						"Game/Characters/boy_jumpspin.png", 2, 8, 1, 2, false,
						false);

		// Slot 11 is the first slot to pass null instead of a keyframe string. It is also the only
		// slot with 6 rather than 8 as the second number after the sheet path.
		animations[11] = new AnimationPlayer();
		animations[11].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 320f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		// The null-keyframe slots pass 1 as the first number after the sheet path, except the clap
		// at slot 10 and the joy at slot 15, which pass 2.
		animations[11].addAnimation(null, "JumpTarget",
				-86567778,
				"Game/Characters/boy_sad.png", 1, 6, 1, 2, false, false);

		// Slot 7 has the same init values as slot 11, null keyframes, its own sheet and number,
		// and a frameSpeeds entry of 0.01.
		animations[7] = new AnimationPlayer();
		animations[7].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 320f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		animations[7].addAnimation(null, "JumpTarget",
				2142696609,
				"Game/Characters/boy_excitment.png", 1, 8, 1, 2, false, false);

		// Slot 8 uses the pointing-up sheet. Slot 13 repeats this slot's init and addAnimation
		// calls argument for argument, so the two are separate player objects built from the same
		// inputs.
		animations[8] = new AnimationPlayer();
		animations[8].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 320f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		animations[8].addAnimation(null, "JumpTarget",
				888625139,
				"Game/Characters/boy_pointup.png", 1, 8, 1, 2, false, false);

		// Slot 13 is an argument-for-argument copy of slot 8. frameSpeeds gives it 0.009 where
		// slot 8 gets 0.03, so at the same elapsed time slot 8 advances about 3.3 times as far.
		animations[13] = new AnimationPlayer();
		animations[13].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 320f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		animations[13].addAnimation(null, "JumpTarget",
				888625139,
				"Game/Characters/boy_pointup.png", 1, 8, 1, 2, false, false);

		// Slot 6 has 240 after 17.5f, the value it shares with slots 10, 14, 16, 18 and 20. With
		// frameSpeeds[6] at 0.003 it advances more slowly than any other slot.
		animations[6] = new AnimationPlayer();
		animations[6].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 240f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		// Null keyframes under the name JumpTarget, like the other emote slots, even though this
		// slot's sheet differs.
		animations[6].addAnimation(null, "JumpTarget",
				-1712082339,
				"Game/Characters/boy_ideal.png", 1, 8, 1, 2, false, false);

		// Slot 10 is the only Clap-named slot whose sheet is not the point-down one; slots 14, 16
		// and 20 also use the name Clap.
		animations[10] = new AnimationPlayer();
		animations[10].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 240f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		// Uses 2 as the first number after the sheet path, as the keyframe-backed slots do, rather
		// than the 1 used by most null-keyframe slots.
		animations[10].addAnimation(null, "Clap",
				641911462,
				"Game/Characters/boy_clap.png", 2, 8, 1, 2, false, false);

		// Slot 14 uses the point-down sheet with true as the last addAnimation argument. Slot 16
		// is identical, and slot 20 differs only by passing false there.
		animations[14] = new AnimationPlayer();
		animations[14].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 240f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		// The final argument is true in exactly two slots, 14 and 16; everywhere else both
		// trailing flags are false.
		animations[14].addAnimation(null, "Clap",
				905944890,
				"Game/Characters/boy_pointdown.png", 1, 8, 1, 2, false, true);

		// Slot 15 is the player that the curve branch of draw drives through setScale and
		// updateAll instead of drawAll. Its init differs from every other slot: 25 and 48 replace
		// 162 and 17.5, followed by 60 where the other slots have values from 70 to 320.
		animations[15] = new AnimationPlayer();
		animations[15].init(AppContext.getContext(),
				1, 0, 0, 25f, 48f, 60f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		// Named JumpLocation, a name no other slot uses, with the joy sheet and the number it
		// shares with slot 9.
		animations[15].addAnimation(null, "JumpLocation",
				936035740,
				"Game/Characters/boy_joy.png", 2, 8, 1, 2, false, false);

		// Slot 16 is a copy of slot 14, including the true final argument. Its frameSpeeds entry
		// is 0.009 against 0.01 for slot 14.
		animations[16] = new AnimationPlayer();
		animations[16].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 240f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		animations[16].addAnimation(null, "Clap",
				905944890,
				"Game/Characters/boy_pointdown.png", 1, 8, 1, 2, false, true);

		// Slot 20 is the same as slots 14 and 16 except that its final addAnimation argument is
		// false.
		animations[20] = new AnimationPlayer();
		animations[20].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 240f, 95f, 64f,
				64f, 1f, 1f, 1f, -1f);

		animations[20].addAnimation(null, "Clap",
				905944890,
				"Game/Characters/boy_pointdown.png", 1, 8, 1, 2, false, false);

		// Slot 17 is Run with init values identical to slot 0 in every position; only its
		// frameSpeeds index differs.
		animations[17] = new AnimationPlayer();
		animations[17].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 310f, 95f, 110f,
				64f, 1f, 1f, 1f, -1f);

		// Fourth copy of the run keyframes. It must match slots 0, 3, 18, 21 and 22 if the run
		// motion is meant to look the same in all of them.
		animations[17]
				.addAnimation(
						" {\"Run\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-2.35,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.78,22.17,13.96]},{\"location\":[0.0,-4.7,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.93,19.36,13.94]},{\"location\":[0.0,-7.05,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-9.4,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-11.75,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-14.1,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.15,22.59,15.04]},{\"location\":[0.0,-16.45,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-18.8,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-21.15,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-23.5,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-25.85,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-28.2,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-30.55,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-32.9,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-35.25,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-37.6,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-39.95,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-42.3,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-44.65,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-47.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-49.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-51.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-54.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-56.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-58.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-61.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-63.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-65.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-68.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-70.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-72.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-75.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-77.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-79.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-82.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-84.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-86.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-89.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-91.66,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-94.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-96.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-98.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-101.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-103.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-105.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-108.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-110.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-112.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-115.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-117.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-119.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-122.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-124.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-126.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-129.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-131.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-133.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-136.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-138.67,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-141.02,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-143.37,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-145.72,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-148.07,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.56,23.06,14.76]}]}",
						"Run", -392253229,
						"Game/Characters/boy_run.png", 2, 8, 1, 2, false,
						false);

		// Slot 18 is Run with 240 after 17.5f, between slot 0's 310 and slot 3's 160.
		animations[18] = new AnimationPlayer();
		animations[18].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 240f, 95f, 110f,
				64f, 1f, 1f, 1f, -1f);

		// Fifth copy of the run keyframes, with the same name, number and sheet as the others.
		animations[18]
				.addAnimation(
						" {\"Run\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-2.35,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.78,22.17,13.96]},{\"location\":[0.0,-4.7,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.93,19.36,13.94]},{\"location\":[0.0,-7.05,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-9.4,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-11.75,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-14.1,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.15,22.59,15.04]},{\"location\":[0.0,-16.45,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-18.8,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-21.15,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-23.5,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-25.85,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-28.2,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-30.55,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-32.9,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-35.25,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-37.6,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-39.95,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-42.3,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-44.65,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-47.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-49.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-51.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-54.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-56.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-58.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-61.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-63.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-65.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-68.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-70.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-72.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-75.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-77.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-79.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-82.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-84.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-86.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-89.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-91.66,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-94.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-96.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-98.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-101.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-103.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-105.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-108.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-110.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-112.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-115.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-117.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-119.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-122.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-124.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-126.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-129.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-131.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-133.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-136.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-138.67,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-141.02,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-143.37,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-145.72,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-148.07,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.56,23.06,14.76]}]}",
						"Run", -392253229,
						"Game/Characters/boy_run.png", 2, 8, 1, 2, false,
						false);

		// Slot 19 is the third Slide copy, with 110 after 17.5f and the slide-only last init value
		// of 1.
		animations[19] = new AnimationPlayer();
		animations[19].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 110f, 95f, 128f,
				64f, 1f, 1f, 1, 1f);

		// Same 16 slide keyframes as slots 1 and 4.
		animations[19]
				.addAnimation(
						"{\"Slide\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,24.44,13.84]},{\"location\":[0.0,-1.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[8.6,18.55,14.93]},{\"location\":[0.0,-5.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[13.08,14.78,13.65]},{\"location\":[0.0,-8.94,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.08,12.73,13.8]},{\"location\":[0.0,-11.23,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.08,11.0,13.11]},{\"location\":[0.0,-13.54,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.01,12.16]},{\"location\":[0.0,-15.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.43,11.66]},{\"location\":[0.0,-17.73,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.7,11.18]},{\"location\":[0.0,-19.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.8,10.86]},{\"location\":[0.0,-20.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,11.8,10.74]},{\"location\":[0.0,-21.03,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,10.93,11.06]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.88,11.97]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.33,13.02]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,9.01,14.39]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,8.8,15.82]},{\"location\":[0.0,-21.22,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[15.3,6.51,16.23]}]}",
						"Slide", 1667976016,
						"Game/Characters/boy_stop.png", 2, 8, 1, 2, false,
						false);

		// Slot 21 is Run whose second-to-last init value is -1 instead of 1. Only slots 21 and 22
		// do this, and only these two also receive setPlayDirection(-1) after their keyframes are
		// added.
		animations[21] = new AnimationPlayer();
		animations[21].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 80f, 95f, 110f,
				64f, 1f, 1f, -1f, -1f);

		// Sixth copy of the run keyframes; the reversal for this slot comes from the init value
		// above and the call below, not from the keyframe data.
		animations[21]
				.addAnimation(
						" {\"Run\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-2.35,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.78,22.17,13.96]},{\"location\":[0.0,-4.7,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.93,19.36,13.94]},{\"location\":[0.0,-7.05,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-9.4,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-11.75,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-14.1,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.15,22.59,15.04]},{\"location\":[0.0,-16.45,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-18.8,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-21.15,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-23.5,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-25.85,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-28.2,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-30.55,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-32.9,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-35.25,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-37.6,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-39.95,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-42.3,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-44.65,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-47.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-49.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-51.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-54.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-56.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-58.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-61.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-63.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-65.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-68.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-70.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-72.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-75.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-77.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-79.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-82.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-84.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-86.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-89.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-91.66,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-94.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-96.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-98.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-101.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-103.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-105.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-108.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-110.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-112.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-115.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-117.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-119.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-122.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-124.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-126.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-129.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-131.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-133.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-136.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-138.67,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-141.02,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-143.37,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-145.72,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-148.07,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.56,23.06,14.76]}]}",
						"Run", -392253229,
						"Game/Characters/boy_run.png", 2, 8, 1, 2, false,
						false);
		// No slot other than 21 and 22 calls setPlayDirection in this method.
		animations[21].setPlayDirection(-1);

		// Slot 22 is the same as slot 21 except for 120 after 17.5f instead of 80.
		animations[22] = new AnimationPlayer();
		animations[22].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 120f, 95f, 110f,
				64f, 1f, 1f, -1f, -1f);

		animations[22]
				.addAnimation(
						" {\"Run\":[{\"location\":[0.0,0.0,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-2.35,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.78,22.17,13.96]},{\"location\":[0.0,-4.7,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.93,19.36,13.94]},{\"location\":[0.0,-7.05,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-9.4,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-11.75,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-14.1,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.15,22.59,15.04]},{\"location\":[0.0,-16.45,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-18.8,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-21.15,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-23.5,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-25.85,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-28.2,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-30.55,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-32.9,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-35.25,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-37.6,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-39.95,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-42.3,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-44.65,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-47.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-49.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-51.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-54.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-56.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-58.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-61.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-63.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-65.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-68.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-70.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-72.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-75.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-77.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-79.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-82.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-84.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-86.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-89.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-91.66,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-94.01,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-96.36,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-98.71,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-101.06,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-103.41,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-105.76,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-108.11,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-110.46,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,23.15,14.77]},{\"location\":[0.0,-112.81,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.84,23.15,13.99]},{\"location\":[0.0,-115.16,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.82,22.02,13.95]},{\"location\":[0.0,-117.51,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.95,19.29,13.94]},{\"location\":[0.0,-119.86,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.77,20.33,14.17]},{\"location\":[0.0,-122.21,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,21.85,14.58]},{\"location\":[0.0,-124.56,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.1,22.47,14.91]},{\"location\":[0.0,-126.91,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.14,22.59,15.04]},{\"location\":[0.0,-129.26,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.53,22.84,14.84]},{\"location\":[0.0,-131.61,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.86,22.5,14.22]},{\"location\":[0.0,-133.96,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.3,20.6,14.05]},{\"location\":[0.0,-136.31,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[5.14,19.64,14.13]},{\"location\":[0.0,-138.67,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.99,21.58,14.36]},{\"location\":[0.0,-141.02,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.71,22.74,14.75]},{\"location\":[0.0,-143.37,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.24,22.66,15.0]},{\"location\":[0.0,-145.72,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.17,22.71,15.01]},{\"location\":[0.0,-148.07,0.0],\"rotation\":[0.0,0.0,0.0],\"scaling\":[1.0,1.0,1.0],\"framestep\":1,\"dimensions\":[4.56,23.06,14.76]}]}",
						"Run", -392253229,
						"Game/Characters/boy_run.png", 2, 8, 1, 2, false,
						false);
		// Mirrors slot 21, which has the same -1 init value and the same call.
		animations[22].setPlayDirection(-1);

		// Slot 23 is the highest index that load fills, that update() resets and that frameSpeeds
		// covers. Its value after 95, 120, appears in no other slot at that position.
		animations[23] = new AnimationPlayer();
		animations[23].init(AppContext.getContext(),
				1, 0, 0, 162f, 17.5f, 310f, 95f, 120f,
				64f, 1f, 1f, 1f, -1f);

		// Null keyframes named Fall with the fall sheet; its frameSpeeds entry is 0.01.
		animations[23].addAnimation(null, "Fall",
				713995849,
				"Game/Characters/boy_fall.png", 1, 8, 1, 2, false, false);

		// Created last, after every player is built. setPoints and the step-15 branch of draw
		// index trails directly, so both need this to have run.
		trails = new Tween[3];
		// The fixed count of three matches the three chained stages in draw, which use trails[0],
		// trails[1] and trails[2].
		for (int i = 0; i < 3; i++) {
			trails[i] = new Tween();
		}
	}

	/**
	 * While GameFlow reports pending work, only handlePending runs and nothing here is reset.
	 * Otherwise stepIndex returns to 0 and reset is called on slots 0 to 23. Requires load()
	 * first, because animations is null before it.
	 */
	public static void update() {
		// While the flag is false, the else branch runs on every call, so stepIndex is forced back
		// to 0 each time. A step chosen elsewhere lasts only until the next update outside a
		// challenge.
		if (GameFlow.challengeActive) {
			// Nothing in this class is touched on this path, so the current stepIndex and the
			// players' progress carry over to draw unchanged.
			GameFlow.handlePending();
		} else {
			// Slot 0 is what draw plays next. At frameSpeeds[0] = 0.065, an elapsed time of 16
			// becomes 1.04.
			stepIndex = 0;
			// Covers slots 0 to 23, every slot load() fills. The counter is a
			// byte, so a bound above 127 could never be reached and the loop would not end.
			for (byte i = 0; i < 24; i++) {
				// Resets run in index order on each non-challenge update, so every player starts
				// over, not just the one stepIndex selects.
				animations[i].reset();
			}
		}
	}

	/**
	 * Stores the three curve points for the step-15 branch of draw and restarts all tweens, so the
	 * next step-15 frame begins at stage one with curvePosition 0. For example, setPoints(0, 0,
	 * 50, 100, 100, 0) makes draw pass 0, 0 as the start, 50, 100 as the middle and 100, 0 as the
	 * end to Board.bezierPoint. trails must already exist, so load() has to run first.
	 */
	public static void setPoints(float x1, float y1, float x2, float y2,
			float x3, float y3) {
		// tracker is reset first. It is not one of the three trails, so the loop below does not
		// cover it.
		tracker.resetProgress();
		// Coordinates are written into the existing final PointF objects. If this runs while step
		// 15 is playing, the next draw call already samples the new curve.
		startPoint.x = x1;
		startPoint.y = y1;
		midPoint.x = x2;
		midPoint.y = y2;
		endPoint.x = x3;
		endPoint.y = y3;
		// draw picks the stage from isDone on trails[0] and trails[1], so all three are restarted
		// together here rather than only the first.
		for (int i = 0; i < 3; i++) {
			trails[i].resetProgress();
		}
	}

	/**
	 * Draws one frame of the slot named by stepIndex. Step 15 does not use elapsed time: it
	 * advances the chained trails, picks a curve position from their state, samples
	 * Board.bezierPoint with the stored points and passes the result to slot 15 through setScale
	 * and updateAll. Any other step calls drawAll with 64 by 64 and elapsed time scaled by
	 * frameSpeeds. With stepIndex 3 and an elapsed time of 40, drawAll gets 40 × 0.065 = 2.6.
	 */
	public static void draw() {
		// Read before the branch, although only the non-15 path uses it.
		float elapsedTime = GameRenderer.getElapsedTime();
		// Step 15 is the only step with its own branch, so frameSpeeds[15] and drawAll are never
		// reached for it.
		if (stepIndex == 15) {
			// Width and height handed to updateAll; the other branch passes the same 64 by 64 as
			// literals.
			float w = 64;
			float h = 64;
			PointF p = new PointF();

			// Stage one. trails[0] is advanced on every step-15 frame, even after it is done. Its
			// result stands as progress only while it is still running, because the later stages
			// overwrite progress once it finishes.
			float progress = trails[0].ease(200, 5, 0, 5, 15, 30);
			// position along the curve: 0 during the first stage, eased during the second, 1 afterwards
			float curvePosition = 1;
			// The stage is chosen from isDone flags, not from progress values, so the three tweens
			// run strictly in order. Stage two is advanced on the same call in which trails[0]
			// first reports done.
			if (trails[0].isDone()) {
				// Stage two. trails[1] is advanced on every call once stage one is done, and its
				// result replaces progress.
				progress = trails[1].ease(500, 7, 5, 13, 15, 28);
				// The third and fourth ease arguments chain across the stages: 0 to 5, then 5 to
				// 13, then 13 to 15. The 5 and 13 here repeat the middle pair, so the eased value
				// follows trails[1]'s range.
				float eased = Easing.interpolate(5, 13, 0, 1, progress);
				// Once trails[1] is done, curvePosition keeps its starting value of 1 for the rest
				// of the sequence, so the sampled point stops moving while stage three runs.
				if (trails[1].isDone()) {
					// Stage three. Its result replaces progress, which the check below compares
					// with 15, the upper bound of this stage's 13-to-15 range.
					progress = trails[2].ease(80, 5, 13, 15, 8, 30);
					boolean done = trails[2].isDone();
				} else {
					// This is the only place curvePosition takes a value other than 0 or 1.
					curvePosition = eased;
				}
			} else {
				// Set explicitly because the variable starts at 1; without this line stage one
				// would sample the end of the curve.
				curvePosition = 0;
			}
			// Sampled on every step-15 call, even when the check below skips drawing. If setPoints
			// was never called, all six coordinates passed here are 0.
			p = Board.bezierPoint(curvePosition, startPoint.x, startPoint.y,
					midPoint.x, midPoint.y, endPoint.x, endPoint.y);
			// progress holds the value from the last stage that ran on this call, so the test
			// applies to stage one, two or three alike. Example: if trails[2] returns 15 the slot
			// is still updated, while 15.5 would skip both calls below for that frame.
			if (progress <= 15) {
				// The sampled curve point goes into setScale as its two arguments, x first, then
				// y.
				animations[15].setScale(p.x, p.y);
				// Slot 15 gets the tween progress as its third argument, where other slots get
				// elapsed time times frameSpeeds, so its timing comes from the trails rather than
				// from the renderer clock.
				animations[15].updateAll(w, h, progress);
			}

		} else {
			// Slot and speed share the index, so stepIndex must name a slot that load() filled and
			// that frameSpeeds covers, 0 to 23. Example: stepIndex 6 with an elapsed time of 200
			// passes 200 × 0.003 = 0.6.
			animations[stepIndex].drawAll(64, 64,
					elapsedTime * frameSpeeds[stepIndex]);
		}
	}
}
