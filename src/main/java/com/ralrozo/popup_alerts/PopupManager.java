/*
 * Routes touches and per-frame updates to the rate alert or the store popup. The rate alert takes
 * touches whenever RateItAlert.rateInProgress is set. The constructor marks the store popup for
 * display when the install is not new, then builds both popups and sets up the rate buttons.
 */
package com.ralrozo.popup_alerts;

import android.content.Context;
import android.view.MotionEvent;

import com.ralrozo.tappedgeo.IGT_GameActivity;

public class PopupManager {

	private final StorePopup storePopup;
	public static RateItAlert rateScreen;

	public static boolean initialized;

	public PopupManager(Context context) {
		rateScreen = new RateItAlert();

		if (!IGT_GameActivity.preferences.getisNewlyInstalled())
			StorePopup.shouldShowAlert = true;

		storePopup = new StorePopup(context);
		initialized = true;
		// Buttons are set up only after rateScreen and storePopup exist.
		initialize();

	}

	public void onTouch(float x, float y, MotionEvent touch) {

		if (RateItAlert.rateInProgress) {
			rateScreen.onTouch(x, y, touch);
		} else {
			if (StorePopup.shouldShowAlert)
				storePopup.handleTouch(x, y, touch);
		}
	}

	public void update() {

		if (RateItAlert.rateInProgress)
			rateScreen.update();

		// Drawing checks only the store flag, so the store popup is drawn even in frames where the
		// rate screen also updates.
		if (StorePopup.shouldShowAlert) {
			storePopup.draw();
		}
	}

	private void initialize() {

		rateScreen.setupButtons();

	}

}
