/*
 * Picks random reward amounts for three bonus slots (coins, hearts, and a wheel prize that is
 * either a wheel icon or coins), draws each slot, and passes the chosen reward to GameScreen's
 * collect effect. Slot 4 is a closed box that slides in along one of three paths, then pulses
 * every five seconds. All state is static and shared, so the package-private constructor must run
 * before any pick or draw method, because it creates the random generator and every tween. Call
 * pickCoinAmount before pickWheelValue, because the wheel avoids repeating the current coin
 * amount.
 */
package com.ralrozo.an.bonus;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.FontStyles;

import java.util.Random;

public class BonusManager {

	/**
	 * Stays null until the constructor runs, so any pick method called before then throws.
	 */
	static Random rng;
	public static int coinAmount;
	public static int heartCount;
	public static int wheelValue;//amount of stuff the wheel returns
	/**
	 * Default values that hold only until shuffleWheelOptions replaces all three with the faces 1,
	 * 2 and 3.
	 */
	private static int wheelOption1 = 50;
	private static int wheelOption2 = 51;
	private static int wheelOption3 = 52;
	public static String[] imageNames;
	public static String imageName;

	public static Tween tweenX;
	public static Tween tweenY;
	public static Tween tweenSpin;
	public static Tween shakeTweenA;
	public static Tween shakeTweenB;
	public static Tween shakeTweenC;
	/**
	 * Wall-clock time in milliseconds before which the closed box may not start a new pulse; set
	 * by resetTweens and again whenever a pulse ends.
	 */
	public static long nextShakeTime;
	
	public static boolean enabled;
	

	/**
	 * CTOR*
	 */
	BonusManager() {

		rng = new Random();

		tweenX = new Tween();
		tweenY = new Tween();
		tweenSpin = new Tween();

		imageNames = new String[] {"red_box_closed.png"};
		imageName = imageNames[0];

		shakeTweenA = new Tween();
		shakeTweenB = new Tween();
		shakeTweenC = new Tween();
	}

	/**
	 * Method that select a CoinAmount at Random
	 */
	public static void pickCoinAmount() {

		// The bounds are inclusive, so 0–200 (201 of 1000, about 20%) gives 5, 201–500 (30%) gives
		// 10, 501–850 (35%) gives 15, 851–950 (10%) gives 20, and 951–999 (4.9%) gives 25.
		int currentChance = rng.nextInt(1000);// picks a number between 0 and 999

		if (currentChance <= 200) {
			coinAmount = 5;
		} else if (currentChance <= 500) {
			coinAmount = 10;
		} else if (currentChance <= 850) {
			coinAmount = 15;
		} else if (currentChance <= 950) {
			coinAmount = 20;
		} else {
			coinAmount = 25;
		}

	}

	public static void pickHeartCount() {

		int currentChance = rng.nextInt(100);// picks a number between 0 and 99

		// 20 of 100 draws give 2 hearts; the other 80 give 1.
		if (currentChance < 20) {
			heartCount = 2;
		} else {
			heartCount = 1;
		}

	}

	/**
	 * Method that picks a Wheel Value at random
	 */
	public static void pickWheelValue() {

		int currentChance = rng.nextInt(1000);// picks a number between 0 and 999
		int alternativeValue = coinAmount;

		// Draws 0–300 give the wheel icon. Any coin band that matches coinAmount is skipped and
		// falls through to the next band. For example, draw 350 with coinAmount 5 skips the 5 band
		// and gives 10. The else branch is reached only for draws 651–900 with coinAmount 15, or
		// above 900 with coinAmount 20, and it gives 5. Once coinAmount has been picked, the wheel
		// never shows the same coin amount.
		if (currentChance <= 300) {
			wheelValue = 1;// 1 shows the wheel icon instead of coins
		} else if (currentChance <= 400 && alternativeValue != 5) {
			wheelValue = 5;
		} else if (currentChance <= 650 && alternativeValue != 10) {
			wheelValue = 10;
		} else if (currentChance <= 900 && alternativeValue != 15) {
			wheelValue = 15;
		} else if (currentChance > 900 && alternativeValue != 20) {
			wheelValue = 20;
		} else {
			wheelValue = 5;
		}

	}

	/**
	 * Shifts around the order that the value options will appear in
	 */
	public static void shuffleWheelOptions() {
		int rn;
		int offsetCount;

		// Picks a random starting face and takes the next two with wrap-around. For example, rn =
		// 2 gives 3, then 1, then 2. Only the three rotations of 1, 2, 3 can occur, never a
		// reversed order.
		int[] faceOptions = new int[] {1, 2, 3};

		rn = rng.nextInt(3); // random number between 0 and 2
		wheelOption1 = faceOptions[rn];

		if (rn + 1 > 2) {
			offsetCount = rn - 2;
		} else {
			offsetCount = rn + 1;
		}

		wheelOption2 = faceOptions[offsetCount];

		if (offsetCount + 1 > 2) {
			offsetCount = offsetCount - 2;
		} else {
			offsetCount++;
		}

		wheelOption3 = faceOptions[offsetCount];

	}

	/**
	 * slot chooses the content: 1 is coins, 2 is hearts, 3 is the wheel prize, and 4 is the
	 * animated closed box; option is read only for slot 4. Any other slot draws only the open box,
	 * and only when it is selected.
	 */
	public static void drawSlot(int slot, int option, boolean isSelected, float x, float y, float sizeX, float sizeY) {

		float bgScaleX = sizeX;
		float bgScaleY = sizeY;
		float bgX = x;
		float bgY = y;
		
		if (isSelected) {
			SpriteRenderer2.drawAtlasFrame(1833220346, "red_box_open.png", false, bgX, bgY, bgScaleX, bgScaleY, 0.5f, 0.5f);
			// The open box is drawn first at the original size and position. The content is then
			// shrunk to the short alert's 20-unit size and lifted 10 units so it appears to sit
			// inside the box.
			sizeX = AlertLayouts.fbAlertShort.scaledWidthFor(20);
			sizeY = AlertLayouts.fbAlertShort.scaledHeightFor(20);

			y -= 10;
		}

		if (slot == 2) { //show hearts to win
			SpriteRenderer2.drawAtlasFrame(1833220346, "heart.png", false, x, y, sizeX, sizeY, 0.5f, 0.5f);

			// The count badge and its number are hidden while the claim panel shows. They use a
			// fixed layout height, yAt(36), rather than the slot's y.
			if (!GameScreen.showClaimPanel) {
				SpriteRenderer2.drawAtlasFrame(1833220346, "count_1.png", false, x + AlertLayouts.fbAlertShort.scaledWidthFor(20), AlertLayouts.fbAlertShort.yAt(36), AlertLayouts.fbAlertShort.scaledWidthFor(20), AlertLayouts.fbAlertShort.scaledHeightFor(20), 0.5f, 0.5f);
				FontStyles.poetsenDigitStyle.drawTextBlock(5, "" + heartCount, x + (AlertLayouts.fbAlertShort.scaledWidthFor(19)), AlertLayouts.fbAlertShort.yAt(36), AlertLayouts.fbAlertShort.scaledWidthFor(200), sizeY, 0.35f, -4, 0xffffffff, 255, 0);
			}

		} else if (slot == 3) { //wheel spin
			
			if (wheelValue == 1) {
				SpriteRenderer2.drawAtlasFrame(1833220346, "wheel_icon.png", false, x, y, sizeX, sizeY, 0.5f, 0.5f);
			} else {
				drawCoinIcon(wheelValue, x, y, sizeX, sizeY);
			}

			if (!GameScreen.showClaimPanel) {
				SpriteRenderer2.drawAtlasFrame(1833220346, "count_1.png", false, x + AlertLayouts.fbAlertShort.scaledWidthFor(20), AlertLayouts.fbAlertShort.yAt(36), AlertLayouts.fbAlertShort.scaledWidthFor(20), AlertLayouts.fbAlertShort.scaledHeightFor(20), 0.5f, 0.5f);

				FontStyles.poetsenDigitStyle.drawTextBlock(10, "" + wheelValue, x + (AlertLayouts.fbAlertShort.scaledWidthFor(19)), AlertLayouts.fbAlertShort.yAt(36), AlertLayouts.fbAlertShort.scaledWidthFor(200), sizeY, 0.35f, -4, 0xffffffff, 255, 0);
			}

		} else if (slot == 1) // COIN
		{
			drawCoinIcon(coinAmount, x, y, sizeX, sizeY);
			
			if (!GameScreen.showClaimPanel) {
				SpriteRenderer2.drawAtlasFrame(1833220346, "count_1.png", false, x + AlertLayouts.fbAlertShort.scaledWidthFor(20), AlertLayouts.fbAlertShort.yAt(36), AlertLayouts.fbAlertShort.scaledWidthFor(20), AlertLayouts.fbAlertShort.scaledHeightFor(20), 0.5f, 0.5f);

				FontStyles.poetsenDigitStyle.drawTextBlock(10, "" + coinAmount, x + (AlertLayouts.fbAlertShort.scaledWidthFor(19)), AlertLayouts.fbAlertShort.yAt(36), AlertLayouts.fbAlertShort.scaledWidthFor(200), sizeY, 0.35f, -4, 0xffffffff, 255, 0);
			}

		} else if (slot == 4) { // closed box: slides in, then pulses periodically
			float shakeAngle;
			// Option 0 eases x, option 1 eases y, and any other option eases x in from 480. Each
			// option has its own shake tween, which advances only after its slide tween has
			// finished and the pause is over.
			if (option == 0) {
				x = tweenX.easeFixed(1.0f, 0.0f, x, 1.0f, 1);
				if (tweenX.isFinished() && System.currentTimeMillis() >= nextShakeTime) {
					shakeAngle = shakeTweenA.ease(1200.0f, 1.0f, 0.0f, 180.0f, 1.0f, 4);
				} else {
					shakeAngle = 0.0f;
				}
			} else if (option == 1) {
				y = tweenY.easeFixed(1.0f, 0.0f, y, 1.0f, 1);
				if (tweenY.isFinished() && System.currentTimeMillis() >= nextShakeTime) {
					shakeAngle = shakeTweenB.ease(1200.0f, 1.0f, 0.0f, 180.0f, 1.0f, 4);
				} else {
					shakeAngle = 0.0f;
				}
			} else {
				x = tweenSpin.easeFixed(1.0f, 480.0f, x, 1.0f, 1);
				if (tweenSpin.isFinished() && System.currentTimeMillis() >= nextShakeTime) {
					shakeAngle = shakeTweenC.ease(1200.0f, 1.0f, 0.0f, 180.0f, 1.0f, 4);
				} else {
					shakeAngle = 0.0f;
				}
			}

			// The box pulses only when all three slide tweens report finished. The shake angle
			// runs from 0 to 180 degrees, so the sine makes the size grow and shrink back: 90
			// degrees adds 12 units to each side, and 0 or 180 adds nothing.
			if (tweenSpin.isFinished() && tweenY.isFinished() && tweenX.isFinished()) {
				float pulse = (float) Math.sin(Math.toRadians(shakeAngle)) * 12.0f;
				SpriteRenderer2.drawAtlasFrame(1833220346, imageName, false, x, y, sizeX + pulse, sizeY + pulse, 0.0f, 0.0f, 1.0f, 1.0f, 0.6f, 0.6f);

				// restart the pulse once all three have finished and the pause is over
				if (shakeTweenA.isFinished() && shakeTweenB.isFinished() && shakeTweenC.isFinished() && System.currentTimeMillis() >= nextShakeTime) {
					// Schedules a 5000 ms pause before the next pulse, then rewinds all three
					// shake tweens.
					nextShakeTime = System.currentTimeMillis() + 5000;
					shakeTweenA.resetProgress();
					shakeTweenB.resetProgress();
					shakeTweenC.resetProgress();
				}
			} else {
				SpriteRenderer2.drawAtlasFrame(1833220346, imageName, false, x, y, sizeX, sizeY, 0.0f, 0.0f, 1.0f, 1.0f, 0.6f, 0.6f);
			}
		}

	}

	/**
	 * Rewinds the slide-in and pulse animations, and holds the first pulse for 5 seconds after the
	 * box appears.
	 */
	public static void resetTweens() {

		tweenSpin.resetProgress();
		tweenY.resetProgress();
		tweenX.resetProgress();
		shakeTweenA.resetProgress();
		shakeTweenB.resetProgress();
		shakeTweenC.resetProgress();
		nextShakeTime = System.currentTimeMillis() + 5000;
	}

	/**
	 * rewardType uses the slot numbers 1–3; any other value queues nothing. Wheel coins are sent
	 * with the same kind codes as the coin slot (0, 1), and the wheel icon always awards a count
	 * of 1.
	 */
	public static void queueReward(int rewardType, int sourceX, int sourceY) {

		switch (rewardType) {
			case 1: {
				
				GameScreen.showCollectEffect(0, 1, coinAmount, sourceX, sourceY);
			}
				break;
			case 2: {

				GameScreen.showCollectEffect(1, 2, heartCount, sourceX, sourceY);
			}
				break;
			case 3: {

				if (wheelValue == 1) //wheel
				{
					GameScreen.showCollectEffect(5, 3, 1, sourceX, sourceY);
				} else //coins
				{
					GameScreen.showCollectEffect(0, 1, wheelValue, sourceX, sourceY);
				}
			}
				break;
		}

	}

	/**
	 * Values 15, 20 and 25 draw the larger coin pile, and 5 and 10 draw the smaller one. Any other
	 * value, such as the initial 0, draws nothing.
	 */
	static void drawCoinIcon(int coinValue, float x, float y, float scaleX, float scaleY) {

		switch (coinValue) {
			case 25:
				SpriteRenderer2.drawAtlasFrame(1833220346, "coin_more.png", false, x, y, scaleX, scaleY, 0.5f, 0.5f);
				break;
			case 20:
				SpriteRenderer2.drawAtlasFrame(1833220346, "coin_more.png", false, x, y, scaleX, scaleY, 0.5f, 0.5f);
				break;
			case 15:
				SpriteRenderer2.drawAtlasFrame(1833220346, "coin_more.png", false, x, y, scaleX, scaleY, 0.5f, 0.5f);
				break;
			case 10:
				SpriteRenderer2.drawAtlasFrame(1833220346, "coin_less.png", false, x, y, scaleX, scaleY, 0.5f, 0.5f);
				break;
			case 5:
				SpriteRenderer2.drawAtlasFrame(1833220346, "coin_less.png", false, x, y, scaleX, scaleY, 0.5f, 0.5f);
				break;
		}

	}

	/**
	 * Return the faces placed by shuffleWheelOptions, or 50–52 before it first runs.
	 */
	public static int getWheelOption1() {
		return wheelOption1;
	}

	public static int getWheelOption2() {
		return wheelOption2;
	}

	public static int getWheelOption3() {
		return wheelOption3;
	}

}
