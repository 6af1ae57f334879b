/*
 * Plays the reveal of up to three earned stars, one state per star. In state 1 the star eases onto
 * its slot on AlertLayouts.posterPanel; in state 2 its particle burst from
 * StarRatings.progressBars plays; in state 3 it stays in place. updateStars runs every frame and
 * returns true while any star is still flying in. init must run before reset or updateStars,
 * because it creates the Tween objects they use.
 */
package com.ralrozo.an.animation;

import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.R;

public class StarManager {

	public static boolean active;
	
	/* starStates: 0 waiting, 1 flying in, 2 bursting, 3 settled */
	public static boolean updateStars(int earnedStarCount) {
		boolean animating = false;
		// earnedStarCount must be at most 3, the size of every per-star array.
		for (int i = 0; i < earnedStarCount; i++) {
			if (starStates[i] >= 1) {
				StarRatings.progressBars[i].update();
			}
			if (starStates[i] > 1 && starStates[i] <= 2) {
				if (!StarRatings.progressBars[i].redrawNeeded) {
					starStates[i] = 3;
				}
			}
			if (starStates[i] == 1) {
				// The eased value serves as the star's size and as the last argument of both
				// position interpolations.
				starAlpha[i] = stars[i].ease(1000, 10, 10, 50, 5, 1);
				starY[i] = Easing.interpolate(10, 50, 400, starPositions[i][1],
						starAlpha[i]);
				starX[i] = Easing.interpolate(10, 50, 327, starPositions[i][0],
						starAlpha[i]);
				
				
				SpriteRenderer2.drawSprite(R.drawable.glow3,new float[] {
						AlertLayouts.posterPanel.xAt(starX[i]), AlertLayouts.posterPanel.yAt(starY[i]),AlertLayouts.posterPanel.scaledWidthFor(starAlpha[i]*1.5f),AlertLayouts.posterPanel.scaledHeightFor(starAlpha[i]*1.5f), 0,0,1,1, 0.5f, 0.5f});
				SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "star.png", starScales[i], true,
						AlertLayouts.posterPanel.xAt(starX[i]), AlertLayouts.posterPanel.yAt(starY[i]), starAlpha[i], starAlpha[i], 0, 0, 1f, 1, 1, .5f, .5f);
				// The next star starts once this one's progress passes 4.5, so their flights
				// overlap.
				if (stars[i].progress > 4.5f && i < earnedStarCount - 1) {
					starStates[i + 1] = 1;
				}
				if (stars[i].isDone()) {
					StarRatings.progressBars[i].deactivateAll();
					StarRatings.progressBars[i].spawn(-1770283475, "star_3.png",
							AlertLayouts.posterPanel.xAt(starPositions[i][0]), AlertLayouts.posterPanel.yAt(starPositions[i][1]),
							i, 3, 2, 3, 60, 25, 16, 8);
					starStates[i] = 2;

				}
				animating = true;

			} 
			else if(starStates[i]>=2){
			SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "star.png", starScales[i], true,
					AlertLayouts.posterPanel.xAt(starX[i]), AlertLayouts.posterPanel.yAt(starY[i]), starAlpha[i],
					starAlpha[i], 0, 0, 1f, 1, 1, .5f, .5f);}
		}

		return animating;
	}

	public static void reset() {
		for (int i = 0; i < 3; i++)
			stars[i].resetProgress();
		// Only the first star starts active; updateStars chains the others in.
		starStates[0] = 1;
		starStates[1] = 0;
		starStates[2] = 0;
	}

	public static void init() {

		for (int s = 0; s < 3; s++)
			stars[s] = new Tween();
		starStates[0] = 1;
		starStates[1] = 0;
		starStates[2] = 0;
	}

	private static final Tween[] stars = new Tween[3];
	private static final float[][] starPositions = { { 217, 150 }, { 327, 120 },
		{ 437, 150 } };
	private static final float[] starScales = {330,0,30};
	private static final float[] starAlpha = new float[3];
	private static final float[] starX = new float[3], starY = new float[3];
	private static final int[] starStates = { 1, 0, 0 };
}
