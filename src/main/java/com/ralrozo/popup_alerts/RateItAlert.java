/*
 * Shows a five-star rating popup that slides in and out on a shared Tween and acts on the chosen
 * rating once it has left. update() draws the feedback panel when feedbackMode is set and this
 * popup when alertVisible is set, and onTouch() routes taps the same way. A star tap records the
 * rating and starts the slide-out one second later. When that slide-out ends, draw() sends one to
 * three stars to SendEmailActivity and simply closes on four. On five it stores the rating and
 * opens either the store or the feedback panel. Other code raises the popup through
 * scheduleRateAlert().
 */
package com.ralrozo.popup_alerts;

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

import java.util.Timer;
import java.util.TimerTask;

public class RateItAlert {
	/**
	 * Rating from 1 to 5 set by the tapped star, with 0 meaning none; draw() fills that many stars
	 * and resets it to 0 after each slide-out is handled.
	 */
	private int selectedStars = 0;
	/**
	 * Static flags that update() and onTouch() use to pick which panel is drawn and given touches;
	 * when both are false, neither is.
	 */
	static boolean alertVisible, feedbackMode;
	/**
	 * Shared by the close and star listeners and read by draw(); each new RateItAlert replaces it.
	 */
	public static Tween transition;
	/**
	 * Set by scheduleRateAlert() and cleared whenever the popup closes without leaving the
	 * feedback panel open.
	 */
	public static boolean  rateInProgress;
	private static boolean starClicked,rateClicked;
	/**
	 * Read only for a five-star rating: true opens the store listing, false turns on the feedback
	 * panel instead.
	 */
	public static boolean openPlayStore;
	private Sprite[] stars;
	private Sprite closeButton;

	private final RatePopup feedbackPanel;

	public RateItAlert() {
		transition = new Tween();
		rateClicked = IGT_GameActivity.preferences.getBoolean("rate_it_clicked", false, false);
		IGT_GameActivity.preferences.getInt("rate_it_count", 0, false);
		IGT_GameActivity.preferences.getLong("rate_it_last_time_shown",0, false);

		feedbackPanel = new  RatePopup(AppContext.getContext());
		alertVisible = true;
		feedbackMode = false;

        // Restarted with true, the same call draw() makes after each close to ready the next
        // showing.
        transition.restart(true);

		setupButtons();
	}

	public void setupButtons() {
		closeButton = new Sprite(-100154333, 817908739, "btn_close_2.png", 0);
		closeButton.setVisible(true);
		// The close button only starts the slide-out; since starClicked stays false, draw() then
		// hides everything without storing a rating.
		closeButton.setListener(new SpriteListener() {

			@Override
			public void onSpriteTapped(Sprite sprite) {
				transition.restart(false);
			}
		});

		// Initial placements; draw() re-places every star each frame relative to the panel.
		stars = new Sprite[5];
		for (int i = 0; i < 5; i++) {
			stars[i] = new Sprite(17827667, 2076972608, "star_2.png", 0);
			stars[i].placeAt(i * 30 + 90, 320, 20, 20, 0.5f, 0.5f);
			stars[i].setMirrored(true);
			stars[i].setVisible(true);
		}

		final int maxStars = 5;
		for (int i = 0; i < maxStars; i++) {
			final int starIndex = i;
			stars[i].setListener(new SpriteListener() {
				@Override
				public void onSpriteTapped(Sprite sprite) {
					// Index 0 to 4 maps to a rating of 1 to 5, so the third star gives 3.
					selectedStars = starIndex + 1;

					// The task runs on the Timer's own thread one second later, so the filled
					// stars stay on screen before the slide-out starts and the rating is logged.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							transition.restart(false);
							starClicked = true;
							IGT_GameActivity.logRateItEvent(selectedStars);
						}
					}, 1000);

				}
			});
		}

		for (int i = 0; i < maxStars; i++) {
			stars[i].placeAt(i * 30 + 90, 200, 20, 20, 0.5f, 0.5f);
			stars[i].setVisible(true);
		}

		feedbackPanel.createButtons();
	}

	/**
	 * Returns true in every case, so touches count as consumed even when neither panel is active.
	 */
	public boolean onTouch(float x, float y, MotionEvent event) {
		if (alertVisible)
			handleTouch(x, y, event);
		else if (feedbackMode) {
			feedbackPanel.onTouch(x, y, event);
		}
		return true;
	}

	// Passes the touch to the close button and the stars once the popup has finished moving.
	private void handleTouch(float x, float y, MotionEvent event) {
		// Taps are ignored while the panel is moving, so no star can be chosen mid-slide.
		if (transition.isDone()) {
			closeButton.onTouch((int) x, (int) y, event.getAction());
			for (int i = 0; i < 5; i++) {
				stars[i].onTouch((int) x, (int) y, event.getAction());
			}
		}
	}

	public static int getRateItAlertShownCount() {
		return IGT_GameActivity.preferences.getInt("rateItAlertShownCount", 0, false);
	}

	private static long getRateItAlertShownTime() {
		return IGT_GameActivity.preferences.getLong("rateItAlertShownTime", 0, false);
	}

	public static void setRateItAlertShownCount(int count) {
		IGT_GameActivity.preferences.setInt("rateItAlertShownCount", count, true);
	}

	/**
	 * The value is compared with System.currentTimeMillis() in shouldShowRateAlert(), so it is a
	 * time in milliseconds.
	 */
	public static void setRateItAlertShownTime(long count) {
		IGT_GameActivity.preferences.setLong("rateItAlertShownTime", count, true);
	}

	/**
	 * Passes while the popup has been shown fewer than 7 times and the stored time has been
	 * reached; with nothing stored the time reads 0, so only the count limits it. A count of 6
	 * passes and 7 does not.
	 */
	public static boolean shouldShowRateAlert() {
		return getRateItAlertShownCount() < 7
				&& System.currentTimeMillis() >= getRateItAlertShownTime();
	}

	/**
	 * Reads the preference afresh rather than the static field, and raises the flags only while no
	 * five-star rating has been stored.
	 */
	public static void scheduleRateAlert() {
		boolean rateClicked = IGT_GameActivity.preferences.getBoolean("rate_it_clicked", false, false);
		if (!rateClicked) {
			rateInProgress = true;
			alertVisible = true;
		}

	}

	public void update() {

		if (feedbackMode)
			feedbackPanel.draw();

		if (alertVisible) {
			draw();
		}
	}

	public void draw() {

		float panelY, alpha;

		// While looping, y eases from half the panel height plus 480 to 240, and alpha is taken
		// from y against those ends paired with 0 and 100.
		if (transition.isLooping()) {
			panelY = transition.easeFixed(5,
					AlertLayouts.rateItAlert.height / 2.0f + 480, 240,
					3, 1);
			alpha = Easing.interpolate(
					AlertLayouts.rateItAlert.height / 2.0f + 480, 240, 0, 100,
					panelY);
		} else {
			// Otherwise y eases from 240 to minus half the panel height, and alpha is paired from
			// 100 to 0.
			panelY = transition.easeFixed(5, 240,
					-(AlertLayouts.rateItAlert.height / 2.0f), 3, 0);
			alpha = Easing.interpolate(240,
					-(AlertLayouts.rateItAlert.height / 2.0f), 100, 0, panelY);
			// Runs when the slide-out finishes; restarting the transition afterwards keeps this
			// block from repeating on the next frame.
			if (transition.isDone()) {
				if (starClicked) {
					starClicked = false;
					// For one to three stars, both flags are written uncommitted and then saved by
					// one commitEditor() call. The popup then closes and SendEmailActivity
					// receives the count as a string, such as "2".
					if (selectedStars <= 3) {
						IGT_GameActivity.preferences.setBoolean("rate_it_clicked", false, false);
						IGT_GameActivity.preferences.setBoolean("rate_it_playstore_clicked", true, false);
						IGT_GameActivity.preferences.commitEditor();
						alertVisible = false;
						feedbackMode = false;
						rateInProgress = false;
						Intent i = new Intent(AppContext.getContext(), SendEmailActivity.class);
						i.putExtra("stars", "" + selectedStars);
						AppContext.getContext().startActivity(i);
					} else if (selectedStars == 4) {
						IGT_GameActivity.preferences.setBoolean("rate_it_clicked", false, false);
						IGT_GameActivity.preferences.setBoolean("rate_it_playstore_clicked", true, false);
						IGT_GameActivity.preferences.commitEditor();
						alertVisible = false;
						feedbackMode = false;
						rateInProgress = false;
					} else {

						// For five stars, the stored rate_it_clicked flag makes
						// scheduleRateAlert() stop raising the popup; rateInProgress stays set on
						// the feedback branch.
						RatePopup.scene.restart(true);
						IGT_GameActivity.preferences.setBoolean("rate_it_clicked", true, true);
						alertVisible = false;
						if (openPlayStore) {
							IGT_GameActivity.preferences.setBoolean("rate_it_playstore_clicked", true, true);
							starClicked = false;
							rateInProgress = false;
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+AppContext.getContext().getPackageName()));
								AppContext.getContext().startActivity(intent);
							} catch (Exception e) {
								if (IGT_GameActivity.isPlayStoreInstalled(AppContext.getContext())) {
									IGT_GameActivity.messageHandler.sendEmptyMessage(10);
								} else {
									IGT_GameActivity.messageHandler
											.sendEmptyMessage(11);
								}
							}
						} else {
							feedbackMode = true;
						}
					}
					transition.restart(true);
				} else {
					alertVisible = false;
					feedbackMode = false;
					rateInProgress = false;
					transition.restart(true);
				}
				// Cleared here so the next showing starts with no stars filled.
				selectedStars = 0;
			}
		}
		AlertLayouts.rateItAlert.setPosition(160, panelY, 0.5f, 0.5f);
		GameRenderer.drawTint(alpha, 0.6f);
		SpriteRenderer2.drawAtlasFrame(
				AlertLayouts.rateItAlert.index, AlertLayouts.rateItAlert.spriteName,
				false, AlertLayouts.rateItAlert.posX,
				AlertLayouts.rateItAlert.posY,
				AlertLayouts.rateItAlert.width, AlertLayouts.rateItAlert.height,
				0.5f, 0.5f);
		SpriteRenderer2.drawAtlasFrame(-96305483,
				"levelup_banner.png", false,
				AlertLayouts.rateItAlert.xAt(125),
				AlertLayouts.rateItAlert.yAt(3), AlertLayouts.rateItAlert.scaledWidthFor(170),
				AlertLayouts.rateItAlert.scaledHeightFor(46), 0.5f, 0.5f);

		FontStyles.alphabetScriptStyle.drawTextBlock(15, "Rate Game",
				AlertLayouts.rateItAlert.xAt(125),
				AlertLayouts.rateItAlert.yAt(-6),
				AlertLayouts.rateItAlert.width * 0.65f,
				AlertLayouts.rateItAlert.height * 0.2f,
				AlertLayouts.rateItAlert.getScaleFactor(0.42f), -5.5f, Color.rgb(250,234,61), 255, 0);

		closeButton.placeAt(AlertLayouts.rateItAlert.xAt(242),
				AlertLayouts.rateItAlert.yAt(-2),
				AlertLayouts.rateItAlert.scaledWidthFor(22),
				AlertLayouts.rateItAlert.scaledHeightFor(22), 1.0f, 0.0f);
		closeButton.update();

		// Star x offsets step by 30 and are symmetric about 125, the offset the banner and title
		// also use.
		int[] starss = { 65, 95, 125, 155, 185 };
		for (int i = 0; i < 5; i++) {
			stars[i].placeAt(AlertLayouts.rateItAlert.xAt(starss[i]),
					AlertLayouts.rateItAlert.yAt(105), 25, 25, 0.5f, 0.5f);
			stars[i].update();
		}

        FontStyles.blankCarterStyle.drawTextBlock(40, "" + "How would you like to",
                AlertLayouts.rateItAlert.xAt(125),
                AlertLayouts.rateItAlert.yAt(45),
                AlertLayouts.rateItAlert.width,
                AlertLayouts.rateItAlert.height, 0.43f, -4, Color.WHITE, 255, 0);
		FontStyles.blankCarterStyle.drawTextBlock(40, "" + "rate your experience?",
                AlertLayouts.rateItAlert.xAt(125),
                AlertLayouts.rateItAlert.yAt(65),
                AlertLayouts.rateItAlert.width,
                AlertLayouts.rateItAlert.height, 0.43f, -4, Color.WHITE, 255, 0);

		// All five outlines are drawn first, then the loop below covers the first selectedStars of
		// them; a rating of 3 fills offsets 65, 95 and 125.
		for (int i = 1; i <= 5; i++) {
			SpriteRenderer2.drawAtlasFrame(17827667,
					"star_disable.png", false,
					AlertLayouts.rateItAlert.xAt(starss[i - 1]),
					AlertLayouts.rateItAlert.yAt(105),
					AlertLayouts.rateItAlert.scaledWidthFor(25),
					AlertLayouts.rateItAlert.scaledHeightFor(25), 0.5f, 0.5f);
		}

		if (selectedStars != 0) {

			for (int i = 1; i <= selectedStars; i++) {
				SpriteRenderer2.drawAtlasFrame(17827667,
						"star_2.png", false, AlertLayouts.rateItAlert.xAt(starss[i - 1]),
						AlertLayouts.rateItAlert.yAt(105),
						AlertLayouts.rateItAlert.scaledWidthFor(25),
						AlertLayouts.rateItAlert.scaledHeightFor(25), 0.5f, 0.5f);
			}
		}

	}
}
