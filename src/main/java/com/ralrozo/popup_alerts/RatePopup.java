/*
 * Draws the rate-the-game banner, which slides in and out with a shared static Tween, and opens
 * the app's store page after the rate button is tapped. Either button restarts the tween. In its
 * non-looping branch, draw slides the banner off screen and, once the tween is done, either
 * launches the market intent (rate) or clears the RateItAlert flags (close). Buttons take touches
 * only while the tween is done. Each draw also repositions the buttons relative to the banner.
 */
package com.ralrozo.popup_alerts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.R;

class RatePopup {
	private final Context context;
	/**
	 * Set by the rate button and consumed once in draw after the exit slide, then cleared so the
	 * store opens only once.
	 */
	private static boolean rateRequested;

	private Sprite closeButton;

	private Sprite rateButton;

	static Tween scene;

	public RatePopup(final Context context) {

		this.context = context;
		scene = new Tween();

		createButtons();
		
	}

	

	public void createButtons() {

		closeButton = new Sprite(-100154333, 817908739, "btn_close_2.png", 0);
		closeButton.setVisible(true);
		closeButton.setMirrored(true);
		// This first placement is replaced on every draw by placeFlipped, which follows the
		// banner.
		closeButton.placeAt(286, 230, 32, 32, 0.5f, 0.5f);
		closeButton.setListener(new SpriteListener() {

			@Override
			public void onSpriteTapped(Sprite sender) {

				scene.restart(false);
			}
		});

		rateButton = new Sprite(R.drawable.btn_inapp_buy, 0);
		rateButton.setVisible(true);
		rateButton.setMirrored(true);
		rateButton.placeAt(160, 165, 128, 44, 0.5f, 0.5f);
		rateButton.setListener(new SpriteListener() {

			@Override
			public void onSpriteTapped(Sprite sender) {

				scene.restart(false);
				rateRequested = true;
			}
		});
	}

	public void onTouch(float x, float y, MotionEvent touch) {

		if (scene.isDone()) {

			closeButton.onTouch((int) x, (int) y, touch.getAction());
			rateButton.onTouch((int) x, (int) y, touch.getAction());
		}
	}

	public void draw() {

		float y = 0;
		float op = 0;

		if (scene.isLooping()) {

			// Entering, y eases from below the screen (half the banner height plus 480) to 240. op
			// maps that same range onto a 0..100 tint, so at y 240 op is 100. Leaving reverses
			// this: y goes from 240 to above the top, and op from 100 to 0.
			y = scene.easeFixed(5, AlertLayouts.fbAlertBanner.height / 2.0f + 480, 240, 3, 1);
			op = Easing.interpolate(AlertLayouts.fbAlertBanner.height / 2.0f + 480, 240, 0, 100, y);
		} else {

			y = scene.easeFixed(5, 240, -(AlertLayouts.fbAlertBanner.height / 2.0f), 3, 0);
			op = Easing.interpolate(240, -(AlertLayouts.fbAlertBanner.height / 2.0f), 100, 0, y);

			if (scene.isDone()) {

				if (rateRequested) {
					// The preference is saved before the launch attempt, so it stays set even when
					// the market intent fails.
					IGT_GameActivity.preferences.setBoolean("rate_it_playstore_clicked", true, true);
					rateRequested = false;

					// Clearing this stops PopupManager from sending touches and updates to the
					// rate screen.
					RateItAlert.rateInProgress = false;
					// jump to play store
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppContext.getContext().getPackageName()));
						AppContext.getContext().startActivity(intent);
					} catch (Exception e) {

						// When the market intent throws, a message is sent on the activity's
						// handler, and which one depends on whether the Play Store is installed.
						if (IGT_GameActivity.isPlayStoreInstalled(AppContext.getContext())) {
							IGT_GameActivity.messageHandler.sendEmptyMessage(10);
						} else {
							IGT_GameActivity.messageHandler.sendEmptyMessage(11);
						}
					}
				} else {
					RateItAlert.alertVisible = false;
					RateItAlert.feedbackMode = false;
					RateItAlert.rateInProgress = false;
				}
			}
		}

		// All later elements use xAt and yAt relative to the banner, so they move with it during
		// the slide.
		AlertLayouts.fbAlertBanner.setPosition(160, y, 0.5f, 0.5f);
		// The tint is drawn before the banner so that it sits behind it.
		GameRenderer.drawTint(op, 0.6f);
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertBanner.index, AlertLayouts.fbAlertBanner.spriteName, false, AlertLayouts.fbAlertBanner.posX, AlertLayouts.fbAlertBanner.posY, AlertLayouts.fbAlertBanner.width,
				AlertLayouts.fbAlertBanner.height, 0.5f, 0.5f);

		SpriteRenderer2.drawAtlasFrame(-96305483, "inapp_combo_bg.png", true, AlertLayouts.fbAlertBanner.xAt(160), AlertLayouts.fbAlertBanner.yAt(92), 200, 90, 0.5f, 0.5f);

		closeButton.placeFlipped(false, AlertLayouts.fbAlertBanner.xAt(315), AlertLayouts.fbAlertBanner.yAt(-1), AlertLayouts.fbAlertBanner.scaledWidthFor(30), AlertLayouts.fbAlertBanner.scaledHeightFor(30), 1, 0);
		closeButton.update();

		FontStyles.blankCarterStyle.drawTextBlock(40, "Enjoying Tapped Geo?", AlertLayouts.fbAlertBanner.xAt(160), AlertLayouts.fbAlertBanner.yAt(27), AlertLayouts.fbAlertBanner.width, AlertLayouts.fbAlertBanner.height, AlertLayouts.fbAlertBanner.getScaleFactor(0.43f), -4, Color.WHITE, 255, 0);

		FontStyles.carterAlphabetStyle.drawTextBlock(40, "" + "We appreciate your Reviews", AlertLayouts.fbAlertBanner.xAt(160), AlertLayouts.fbAlertBanner.yAt(71), AlertLayouts.fbAlertBanner.width, AlertLayouts.fbAlertBanner.height, AlertLayouts.fbAlertBanner.getScaleFactor(0.35f),
				-6.5f, Color.rgb(255, 255, 255), 255, 0);
		FontStyles.carterAlphabetStyle.drawTextBlock(40, "" + "and Ratings. It will help us in", AlertLayouts.fbAlertBanner.xAt(160), AlertLayouts.fbAlertBanner.yAt(91), AlertLayouts.fbAlertBanner.width, AlertLayouts.fbAlertBanner.height, AlertLayouts.fbAlertBanner.getScaleFactor(0.35f), -6.5f,
				Color.rgb(255, 255, 255), 255, 0);
		FontStyles.carterAlphabetStyle.drawTextBlock(40, "" + "improving this game", AlertLayouts.fbAlertBanner.xAt(160), AlertLayouts.fbAlertBanner.yAt(111), AlertLayouts.fbAlertBanner.width, AlertLayouts.fbAlertBanner.height, AlertLayouts.fbAlertBanner.getScaleFactor(0.35f), -6.5f,
				Color.rgb(255, 255, 255), 255, 0);

		rateButton.placeAt(AlertLayouts.fbAlertBanner.xAt(160), AlertLayouts.fbAlertBanner.yAt(162), 72, 30, 0.5f, 0.5f);
		rateButton.setMirrored(true);
		// The label is set again each frame together with the placement above.
		rateButton.setLabel(FontStyles.carterPlainStyle, "Rate Now", 0.35f, -4, 0xffffff00, 0.65f, 0.5f);
		rateButton.update();

	}

}
