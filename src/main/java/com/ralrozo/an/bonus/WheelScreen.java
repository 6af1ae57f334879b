/*
 * Keeps the bonus screen's state number and, on each update and touch, sends work to the part that
 * owns that state: 15 the lucky wheel, 16 the achievement list, 17 the about popup, and 0 draws
 * nothing. setState raises a flag so that the next update loads the arrow texture on entering 15,
 * 16 or 17 and deletes it on returning to 0. Only those four cases clear the flag.
 */
package com.ralrozo.an.bonus;

import android.view.MotionEvent;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Layers;

public class WheelScreen {

	public static int state;

	private static boolean stateChanged;

	/**
	 * Entering 16 sets up the achievement list on every call, even when the state was already 16;
	 * worldID is not read.
	 */
	public static void setState(int s, int worldID) {

		if (state != s)
			stateChanged = true;

		state = s;
		
		// 16: achievement list
		if (state == 16) {
			int listSize = AchievementManager.achievements.size();
			int visibleCount = listSize;
			// At most five rows count as visible, so only rows past the fifth widen the scroll
			// range.
			if (visibleCount >= 5) {
				visibleCount = 5;
			}

			// The lowest offset comes first: with 8 achievements and a row height of 54 it is
			// -(3*54 - 70) = -92, and the highest is 143 - 27 = 116.
			AchievementManager.scrollView.setRange(
					-(((listSize - visibleCount) * (int) AlertLayouts.commonAlert
							.scaledHeightFor(54.0F)) - 70),
					(int) (143.0F - (AlertLayouts.commonAlert
							.scaledHeightFor(54.0F) / 2)));

			// Starting at 500 and animating to the highest offset slides the list into place over
			// one second.
			AchievementManager.scrollView.setScrollOffset(500);

			AchievementManager.scrollView.animateTo(
					500,
					(int) (143.0F - (AlertLayouts.commonAlert
							.scaledHeightFor(54.0F) / 2)));
			Layers.iconLayer.restart(true);
			AchievementManager.sortAll();
		}
	}

	public static int getState() {
		return state;
	}

	public static void update() {

		switch (state) {

		case 0:
			// Runs once per state change; later updates in the same state skip it.
			if (stateChanged) {
				unloadArrowTexture();
				stateChanged = false;
			}
			break;
		case 15:
			if (stateChanged) {
				loadArrowTexture();
				stateChanged = false;
			}
			LuckyWheel.drawLuckyWheel();
			if (LuckyWheel.buyPanelVisible) {
				LuckyWheel.drawBuySpinPanel();
			}

			if (LuckyWheel.spinUsedTextVisible)
				LuckyWheel.drawSpinUsedText();
			break;
		case 16:
			if (stateChanged) {
				loadArrowTexture();
				stateChanged = false;
			}
			AchievementManager.draw();
			break;
		case 17:
			if (stateChanged) {
				loadArrowTexture();
				stateChanged = false;
			}
			AboutPopup.draw();
			break;
		}

	}

	public static void onTouch(float x, float y, MotionEvent e) {

		switch (state) {

		case 0:
			break;
		case 15:
			LuckyWheel.onTouch(x, y, e);
			break;
		case 16:
			AchievementManager.scrollView.handleTouch(x, y, e);
			break;
		case 17:
			AboutPopup.dialog.handleTouch(x, y, e);
			break;
		}

	}

	private static void loadArrowTexture() {
		SpriteRenderer2.loadAssetTexture(-1027087676,
				"Lucky Wheel/arrow.png", false);
	}

	private static void unloadArrowTexture() {
		SpriteRenderer2.deleteTexture(-1027087676);
	}
}
