/*
 * Runs a lucky-wheel bonus screen: it draws the wheel panel each frame, turns touch drags into
 * wheel rotation and spins, picks a prize from the segment under the pointer, and animates the
 * prize flying to the HUD. onTouch only sets spinState, velocity and rotation; drawLuckyWheel
 * reads them every frame, slows the wheel down, and calls applyReward when a fast spin stops.
 * applyReward picks the reward kind and Bezier path that drawRewardCoins follows. A free spin is
 * stored as a deadline in preferences: checkFreeSpin, drawFreeSpinAlert and drawGiftAnimation
 * grant it, and buySpin sells spins for coins. All state lives in static fields, and one Tween,
 * transition, is shared by the free-spin alert, the buy panel and the end of a reward flight.
 */
package com.ralrozo.an.bonus;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Particle;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class LuckyWheel {
    /**
     * Progress of the flying gift icon in drawGiftAnimation, from 0 to 1. checkFreeSpin sets it
     * back to 0 and it is clamped at 1.
     */
    private static float giftProgress;
    /**
     * Upward offset of the "-1 Spin" text, 0 to 80. Its alpha is derived from this value.
     */
    private static float spinTextOffset;
    /**
     * Counts up to just past 30 while the shine gate is open and then wraps to 0. It is fed to
     * Tween.easeLinear to give the 0 to 1440 value passed as the first beginScene argument.
     */
    private static float shineTimer;
    /**
     * Spin phase codes as the shown code uses them: -1 idle, 1 dragging, 2 spun the wrong way, 3
     * too slow, 4 fast spin, 5 just stopped and rewarded.
     */
    public static int spinState;
    /**
     * Selects the sprite in drawRewardCoins: 0 coins, 1 lives, 5 spins, 101, 102 and 103 items,
     * and -1 once the flight ends.
     */
    public static int rewardType = -1;
    /**
     * Position of the hint hand along its curve, from 0 to 1. It wraps back to 0, so the hand
     * loops.
     */
    public static float handProgress;
    public static boolean freeSpinAlertVisible;
    /**
     * While true, drawLuckyWheel calls drawRewardCoins each frame. It is cleared once every flying
     * item reaches the end of the path.
     */
    public static boolean rewardAnimating;
    public static boolean handVisible;
    public static boolean buyPanelVisible;
    /**
     * Set by startParticles and cleared in drawGiftAnimation once every particle's tweens have
     * finished.
     */
    public static boolean particlesActive;
    /**
     * Number of flying items, at most 5 because rewardProgress has five slots.
     */
    public static int rewardCount;
    public static boolean spinUsedTextVisible;
    /**
     * Last segment index a tick sound was played for. Setting it to -1 on touch down makes the
     * next frame's segment always differ, so a tick plays.
     */
    private static float lastSegment = -1;
    /**
     * bodyWidth and bodyHeight are sized by resetWheel and used there to place the close button.
     */
    private static float bodyWidth;
    private static float bodyHeight;
    /**
     * Written by resetWheel from the screen diagonal.
     */
    private static float iconWidth;
    private static float iconHeight;
    private static float originX;
    private static float originY;
    /**
     * Where and when the current touch went down. onTouch divides the release distance by the
     * elapsed time to get the spin speed.
     */
    private static float touchDownX;
    private static float touchDownY;
    /**
     * Previous move position, used to measure each drag step's angle around the screen point (160,
     * 240).
     */
    private static float lastTouchX;
    private static float lastTouchY;
    /**
     * Wheel speed in degrees per frame. It is added to rotation every frame and shrunk each frame
     * according to spinState.
     */
    private static float velocity;
    private static long touchDownTime;
    /**
     * True when the most recent drag step turned the wheel by a negative angle.
     */
    private static boolean wrongDirection;
    /**
     * Start of the current blink cycle of the wrong-direction or too-slow message.
     */
    private static long messageTime;
    /**
     * Time the last shine sweep ended. A new sweep is held back until 1500 ms after it.
     */
    private static long lastShineTime = 0;
    /**
     * Shared open/close animation for the free-spin alert and the buy panel. drawGiftAnimation and
     * drawRewardCoins also restart it.
     */
    public static final Tween transition = new Tween();

    /**
     * Segment upper bounds in degrees, ending at 360. A segment index is the first entry whose
     * value minus 13 is at least rotation. For example, rotation 30 skips 26 (13) and stops at 47
     * (34), giving index 1, "2 Lives". Rotation 350 passes every entry (the last is 347) and falls
     * back to index 0.
     */
    private static final int[] segmentAngles = {26, 47, 81, 104, 138, 152, 178, 213, 238, 266, 295, 312, 341, 360};
    /**
     * Amount for each segment, in the same order as segmentAngles and prizeLabels (14 entries
     * each).
     */
    private static final int[] prizeAmounts = {15, 2, 10, 1, 5, 1, 25, 1, 30, 1, 10, 1, 20, 1};
    
    /**
     * Text shown under the wheel for the segment under the pointer.
     */
    private static final String[] prizeLabels = {"15 Coins", "2 Lives", "10 Coins", "1 Life", "5 Coins","1 Knife", "25 Coins", "1 Life", "30 Coins", "1 Genie", "10 Coins", "1 Life", "20 Coins", "1 Hammer"};
    /**
     * Path progress of each flying reward item, from 0 to 1. Only the first rewardCount slots are
     * drawn.
     */
    public static final float[] rewardProgress = {0, 0, 0, 0, 0};
    /**
     * Control points of the cubic Bezier that bezierCoord evaluates. setRewardPath overwrites them
     * in place before each flight.
     */
    public static final float[] pathStart = {90, 300};
    public static final float[] pathControl1 = {20, 350};
    public static final float[] pathControl2 = {350, 450};
    public static final float[] pathEnd = {130, 0};


    /**
     * Draws the wheel dialog for one frame and advances its physics. It slides the panel with
     * menuLayer, draws the header, spin count and free-spin countdown, applies the spinState
     * slowdown to velocity and rotation, works out the segment under the pointer for the label and
     * tick sound, and finally draws the hand, the chain tab and any reward flight.
     */
    public static void drawLuckyWheel() {

        float f = 0;
        float g = 0;
        if (Layers.menuLayer.isOpening()) {
            // f is the panel's animated x position from menuLayer. g is derived from f with the
            // same endpoints mapped onto 0..100 and sets the tint.
            f = Layers.menuLayer.animate(3, -AlertLayouts.squareAlertBig.width / 2f, 160, 3, 1);
            g = Easing.interpolate(-AlertLayouts.squareAlertBig.width / 2f, 160, 0, 100, f);
        } else {
            f = Layers.menuLayer.animate(3, 160, -AlertLayouts.squareAlertBig.width / 2f, 3, 0);
            g = Easing.interpolate(160, -AlertLayouts.squareAlertBig.width / 2f, 100, 0, f);
            // When the closing slide has finished, control returns to the wheel screen's state 0.
            if (Layers.menuLayer.isFinished())
                WheelScreen.setState(0, 0);
        }

        GameRenderer.drawTint(g, 0.6f); //black tint

        AlertLayouts.squareAlertBig.setPosition(f, 250, 0.5f, 0.5f);
        SpriteRenderer2.drawAtlasFrame(AlertLayouts.squareAlertBig.index, AlertLayouts.squareAlertBig.spriteName, false,
                AlertLayouts.squareAlertBig.posX, AlertLayouts.squareAlertBig.posY, AlertLayouts.squareAlertBig.width, AlertLayouts.squareAlertBig.height,
                0.5f, 0.5f);

        float[] rc = SpriteRenderer2.drawAtlasFrame(-96305483, "alert_header.png", false, AlertLayouts.squareAlertBig.toX(140), AlertLayouts.squareAlertBig.toY(0),
                AlertLayouts.squareAlertBig.scaleWidth(138), AlertLayouts.squareAlertBig.scaleHeight(45),
                0.5f, 0.85f);
        FontStyles.blankStyle.drawTextAligned(R.string.txt_LuckyWheel, AppContext.getContext().getString(R.string.txt_LuckyWheel), AlertLayouts.squareAlertBig.toX(140), AlertLayouts.squareAlertBig.toY(0) - rc[3] * 0.3f,
                rc[2] * 0.9f, rc[3] * 0.9f, AlertLayouts.squareAlertBig.getScaleFactor(0.43f), -7, Color.WHITE, 255.0f, 0);

        //time box
        SpriteRenderer2.drawSprite(1503957081, new float[]{
                AlertLayouts.squareAlertBig.toX(60), AlertLayouts.squareAlertBig.toY(37),
                AlertLayouts.squareAlertBig.scaleWidth(65), AlertLayouts.squareAlertBig.scaleHeight(19),
                0.5f, 0.5f});
        SpriteRenderer2.drawAtlasFrame(-100154333, "btn_luckywheel.png", false,
                AlertLayouts.squareAlertBig.toX(35), AlertLayouts.squareAlertBig.toY(37), AlertLayouts.squareAlertBig.scaleWidth(25), AlertLayouts.squareAlertBig.scaleHeight(25), 0.5f, 0.5f);
        //spin number
        MainMenuScreen.spinCounter.placeAnimated(AlertLayouts.squareAlertBig.toX(60), AlertLayouts.squareAlertBig.toY(37),
                AlertLayouts.squareAlertBig.scaleWidth(65), AlertLayouts.squareAlertBig.scaleHeight(19), 0.5f, 0.5f, true);
        MainMenuScreen.spinCounter.update();
        // Power slot 3 holds the player's spin count. onTouch consumes it and buySpin adds to it.
        int nSpin = SpellPowers.getPowerCount(3);
        FontStyles.blankCarterStyle.drawTextBlock(5, "" + nSpin, AlertLayouts.squareAlertBig.toX(60), AlertLayouts.squareAlertBig.toY(37),
                AlertLayouts.squareAlertBig.scaleWidth(45), AlertLayouts.squareAlertBig.scaleHeight(19), AlertLayouts.squareAlertBig.getScaleFactor(0.38f), -5, Color.WHITE, 255.0f, 0);

        MainMenuScreen.tapPlusButtons[2].placeFlipped(false, AlertLayouts.squareAlertBig.toX(86), AlertLayouts.squareAlertBig.toY(37),
                AlertLayouts.squareAlertBig.scaleWidth(20), AlertLayouts.squareAlertBig.scaleHeight(20), 0.5f, 0.5f);
        MainMenuScreen.tapPlusButtons[2].draw();

        // While no free spin is scheduled the stored time is -1, so the remaining time is negative
        // and no countdown box is drawn.
        if (getFreeSpinRemaining() > 0) {
            SpriteRenderer2.drawSprite(1503957081, new float[]{
                    AlertLayouts.squareAlertBig.toX(220), AlertLayouts.squareAlertBig.toY(37),
                    AlertLayouts.squareAlertBig.scaleWidth(75), AlertLayouts.squareAlertBig.scaleHeight(35),
                    0.5f, 0.5f});

            // Splits the remaining milliseconds into hours, minutes and seconds. For example,
            // 3,723,000 ms gives 1 h, 2 min and 3 s, shown as "01:02:03". The hours are taken
            // modulo 24.
            long seconds = getFreeSpinRemaining() / 1000 % 60;
            long minutes = getFreeSpinRemaining() / 60000 % 60;
            String timeString = String.format("%02d:%02d:%02d", getFreeSpinRemaining() / 3600000 % 24, minutes, seconds);
            FontStyles.blankCarterStyle.drawTextBlock(15, "+1 Spin in", AlertLayouts.squareAlertBig.toX(220), AlertLayouts.squareAlertBig.toY(30),
                    AlertLayouts.squareAlertBig.width * 0.25f, AlertLayouts.squareAlertBig.height * 0.15f, AlertLayouts.squareAlertBig.getScaleFactor(0.3f), -6, Color.WHITE, 255.0f, 0);

            FontStyles.blankCarterStyle.drawTextBlock(10, "" + timeString, AlertLayouts.squareAlertBig.toX(220), AlertLayouts.squareAlertBig.toY(42),
                    AlertLayouts.squareAlertBig.width * 0.25f, AlertLayouts.squareAlertBig.height * 0.15f, AlertLayouts.squareAlertBig.getScaleFactor(0.32f), -6, Color.WHITE, 255.0f, 0);
        }

        float cx = AlertLayouts.squareAlertBig.toX(140);
        float cy = AlertLayouts.squareAlertBig.toY(150);
        // The wheel is drawn 196 units square, centred on (cx, cy) and turned by rotation.
        float r = 98 * 2;
        SpriteRenderer2.drawSpriteTransformed(277963832, rotation, true, new float[]{
                cx, cy, r, r,
                0, 0, 1, 1,
                1, 0.5f, 0.5f
        });

        SpriteRenderer2.drawSprite(-1027087676, new float[]{
                AlertLayouts.squareAlertBig.toX(60), AlertLayouts.squareAlertBig.toY(230),
                AlertLayouts.squareAlertBig.scaleWidth(40), AlertLayouts.squareAlertBig.scaleHeight(40),
                0.32f, 0.67f});

        SpriteRenderer2.drawSprite(R.drawable.aero, new float[]{
                AlertLayouts.squareAlertBig.toX(203), AlertLayouts.squareAlertBig.toY(190),
                AlertLayouts.squareAlertBig.scaleWidth(100), AlertLayouts.squareAlertBig.scaleHeight(100),
                0.5f, 0.5f});
        MainMenuScreen.closeButtons[3].placeFlipped(false, AlertLayouts.squareAlertBig.toX(265), AlertLayouts.squareAlertBig.toY(8),
                AlertLayouts.squareAlertBig.scaleWidth(30), AlertLayouts.squareAlertBig.scaleHeight(30), 0.5f, 0.5f);
        MainMenuScreen.closeButtons[3].draw();

        // Frame time in seconds. The slowdown rates below are per second.
        float dt = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) * 0.001f;

        switch (spinState) {

            case 2: //wrong dir
                // Velocity is negative here. Each frame it shrinks by 3*dt of itself, so -20 with
                // dt 0.016 becomes -19.04. The wheel stops once the value rises above -1.
                velocity -= velocity * dt * 3;
                if (velocity > -1) {
                    velocity = 0;
                    spinState = -1;
                    handVisible = true;
                    handProgress = 0;
                }
                // The message blinks: it shows for the first 300 ms, hides until 500 ms, then
                // messageTime resets and the cycle repeats.
                if (System.currentTimeMillis() - messageTime < 300) {
                    FontStyles.wrongDirectStyle.drawTextAligned(R.string.txt_WrongDir, AppContext.getContext().getString(R.string.txt_WrongDir), AlertLayouts.squareAlertBig.toX(140), AlertLayouts.squareAlertBig.toY(140),
                            AlertLayouts.squareAlertBig.scaleWidth(280), AlertLayouts.squareAlertBig.scaleHeight(140), AlertLayouts.squareAlertBig.getScaleFactor(0.5f), -5, Color.WHITE, 255.0f, 0);

                } else if (System.currentTimeMillis() - messageTime > 500) {
                    messageTime = System.currentTimeMillis();
                }
                rotation += velocity;
                break;

            case 3: //slow
                // Too-slow release decays at twice dt per frame. The message shows 500 ms of every
                // 800 ms cycle, and the wheel stops below 0.07.
                velocity -= velocity * dt * 2;
                if (System.currentTimeMillis() - messageTime < 500) {
                    FontStyles.wrongDirectStyle.drawTextAligned(R.string.txt_Slow, AppContext.getContext().getString(R.string.txt_Slow), AlertLayouts.squareAlertBig.toX(140), AlertLayouts.squareAlertBig.toY(140),
                            AlertLayouts.squareAlertBig.scaleWidth(280), AlertLayouts.squareAlertBig.scaleHeight(140), AlertLayouts.squareAlertBig.getScaleFactor(0.5f), -5, Color.WHITE, 255.0f, 0);

                } else if (System.currentTimeMillis() - messageTime > 800) {
                    messageTime = System.currentTimeMillis();
                }
                if (velocity < 0.07f) {
                    velocity = 0;
                    spinState = -1;
                    handVisible = true;
                    handProgress = 0;
                }

                rotation += velocity;
                break;

            case 4://fast
                // A fast spin decays at dt per frame, the slowest of the three rates, so it coasts
                // longest. Dropping below 0.07 ends it and hands out the prize.
                velocity -= velocity * dt;

                if (velocity < 0.07f) {
                    velocity = 0;
                    spinState = 5;
                    //show prize
                    int index = (int) (rotation / 45);
                    int[] prizeIndexes = {1, 2, 5, 1, 2, 3, 3, 2};

                    if (index < prizeIndexes.length) {
                        int prize = prizeIndexes[index];
                    }
                    // Called after velocity is zeroed and before this frame's rotation step, so
                    // the prize matches the rotation the wheel stopped at.
                    applyReward();
                    if (MainMenuScreen.isSoundOn()) {
                        SoundPlayer.playSound(R.raw.swipe_spin_sud);
                        SoundPlayer.playSound(R.raw.coin_sud);
                    }
                }

                rotation += velocity;

                break;

            // State 5 lasts one frame after the reward and then returns the wheel to idle with the
            // hand hint restarted.
            case 5: //done
                spinState = -1;
                handVisible = true;
                handProgress = 0;
                break;
        }

        //calc for rotation clamp
        if (rotation > 360) {
            // Wraps rotation back into 0..360 after a step of less than a full turn, which the
            // segment lookup below expects.
            rotation -= 360;
        }
        if (rotation < 0) {
            rotation += 360;
        }

        //segment under the pointer, 0 when past the last one
        int cr = 0;
        // Same lookup as applyReward, so the label shown always names the prize a stop at this
        // rotation would award.
        for (; cr < segmentAngles.length; cr++) {
            if (segmentAngles[cr] - 13 >= rotation)
                break;
        }
        if (cr >= segmentAngles.length)
            cr = 0;

        // Plays a tick each time the pointer crosses into another segment. The sound is skipped
        // while the close button is held.
        if (lastSegment != cr) {
            if (MainMenuScreen.isSoundOn() && !MainMenuScreen.closeButtons[3].pressed)
                SoundPlayer.playSound(R.raw.spin_sud_single2);
            lastSegment = cr;
        }

        //draw prize text
        SpriteRenderer2.drawAtlasFrame(-100154333, "bar_tap.png", false, cx,
                AlertLayouts.squareAlertBig.toY(269), AlertLayouts.squareAlertBig.scaleWidth(85), AlertLayouts.squareAlertBig.scaleHeight(26), 0.5f, 0.5f);
        // Shows the prize label for the segment currently under the pointer.
        FontStyles.carterAlphabetStyle.drawTextBlock(10, "" + prizeLabels[cr], cx, AlertLayouts.squareAlertBig.toY(268),
                AlertLayouts.squareAlertBig.width * 0.3f, AlertLayouts.squareAlertBig.height * 0.2f, AlertLayouts.squareAlertBig.getScaleFactor(0.35f), -4, Color.WHITE, 255.0f, 0);

        //draw hand
        drawHand(cx + (float) Math.cos(Math.toRadians(0)) * ((AlertLayouts.squareAlertBig.width * 0.7f) / 2),
                cy + (float) Math.sin(Math.toRadians(0)) * ((AlertLayouts.squareAlertBig.width * 0.7f) / 2),
                cx + (float) Math.cos(Math.toRadians(45)) * ((AlertLayouts.squareAlertBig.width * 0.7f) / 2),
                cy + (float) Math.sin(Math.toRadians(45)) * ((AlertLayouts.squareAlertBig.width * 0.7f) / 2),
                cx + (float) Math.cos(Math.toRadians(90)) * ((AlertLayouts.squareAlertBig.width * 0.7f) / 2),
                cy + (float) Math.sin(Math.toRadians(90)) * ((AlertLayouts.squareAlertBig.width * 0.7f) / 2)
        );

        if (GameFlow.chainActive) //show chain tab
            MainMenuScreen.drawChainTab();

        if (rewardAnimating)
            drawRewardCoins();
    }

    /**
     * Moves the hint hand along a curve through the three given points, passed to
     * Board.bezierPoint, and draws it only while handVisible is set.
     */
    private static void drawHand(float sx, float sy, float ex, float ey, float x, float y) {

        float dt = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);

        if (handVisible) {
            // dt is in milliseconds, so progress grows 0.0005 per ms and one loop of the hand
            // takes 2 seconds.
            handProgress += dt * 0.0005f;

            if (handProgress >= 1)
                handProgress = 0;
            PointF lS = Board.bezierPoint(handProgress, sx, sy,
                    ex, ey,
                    x, y
            );
            SpriteRenderer2.drawSprite(R.drawable.hand_hd, new float[]{
                    lS.x, lS.y,
                    40, 40,
                    0.5f, 0.5f});

        }
    }

    //preferences
    private static long getFreeSpinTime() {
        // Deadline of the next free spin in epoch milliseconds, or -1 when none is pending.
        return IGT_GameActivity.preferences.getLong("luckyWheelFreeSpinTime", -1, false);
    }

    //preferences
    private static void scheduleFreeSpin() {
        // The free spin becomes available 86,400,000 ms (24 hours) after the last spin is used.
        long time = System.currentTimeMillis() + 86400000L; //24 hours from now
        IGT_GameActivity.preferences.setLong("luckyWheelFreeSpinTime", time, true);
    }

    //preferences
    public static void resetFreeSpinTime() {
        // Storing -1 cancels the countdown. The remaining time is then negative, so the countdown
        // box is hidden.
        IGT_GameActivity.preferences.setLong("luckyWheelFreeSpinTime", -1, true);
    }

    public static long getFreeSpinRemaining() {
        // Milliseconds until the free spin. The value is negative when the deadline has passed or
        // was cleared to -1.
        return getFreeSpinTime() - System.currentTimeMillis();
    }

    public static void checkFreeSpin() {
        // Opens the free-spin alert only when the deadline is not in the future and the player has
        // no spins. A cleared deadline of -1 also counts as elapsed.
        if (getFreeSpinRemaining() <= 0 && SpellPowers.getPowerCount(3) < 1) { //show free spin alert
            freeSpinAlertVisible = true;
            giftProgress = 0;
            transition.restart(true);

        }
    }

    /**
     * Draws the free-spin gift alert sliding in vertically, with a rotating shine behind the spin
     * icon and a collect button. bc[0] and bc[1] position the fade overlay.
     */
    public static void drawFreeSpinAlert(float[] bc) {

        float f = 0;
        float g = 0;
        if (transition.isOpening()) {
            f = transition.animate(4, -AlertLayouts.fbAlertStandard.height / 2f, 240, 3, 1);
            g = Easing.interpolate(-AlertLayouts.fbAlertStandard.height / 2f, 240, 0, 100, f);
        } else {
            f = transition.animate(4, 240, -AlertLayouts.fbAlertStandard.height / 2f, 3, 0);
            g = Easing.interpolate(240, -AlertLayouts.fbAlertStandard.height / 2f, 100, 0, f);
            // Once the closing slide ends, the alert hides itself and re-arms the tween in opening
            // mode for the next time.
            if (transition.isFinished()) {
                freeSpinAlertVisible = false;
                transition.restart(true);
            }
        }

        GameRenderer.drawFadeOverlay(310 - bc[0] / 2, bc[1] / 2 + 3, 60, 60, 0.5f, 0.5f, g);

        AlertLayouts.fbAlertStandard.setPosition(160, f, 0.5f, 0.5f);
        SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertStandard.index, AlertLayouts.fbAlertStandard.spriteName, false,
                AlertLayouts.fbAlertStandard.posX, AlertLayouts.fbAlertStandard.posY, AlertLayouts.fbAlertStandard.width, AlertLayouts.fbAlertStandard.height,
                0.5f, 0.5f);


        SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false,
                AlertLayouts.fbAlertStandard.toX(125), AlertLayouts.fbAlertStandard.toY(3), AlertLayouts.fbAlertStandard.scaleWidth(190), AlertLayouts.fbAlertStandard.scaleHeight(52),
                0.5f, 0.5f);

        FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_DailyGifts, AppContext.getContext().getString(R.string.txt_DailyGifts),
                AlertLayouts.fbAlertStandard.toX(125), AlertLayouts.fbAlertStandard.toY(-6),
                AlertLayouts.fbAlertStandard.width * 0.65f, AlertLayouts.fbAlertStandard.height * 0.2f, AlertLayouts.fbAlertStandard.getScaleFactor(0.42f), -5.5f, Color.rgb(250, 234, 61), 255.0f, 0);

        //timer
        if ((System.currentTimeMillis() - lastShineTime) > 1500) {
            // Advances the shine only when 1500 ms have passed since the last sweep. After the
            // counter passes 30 it resets and stamps the time, which gives a pause between sweeps.
            shineTimer += GameRenderer.getElapsedTime() / 100.0f;
            if (shineTimer > 30) {
                shineTimer = 0;
                lastShineTime = System.currentTimeMillis();
            }
        }
        SpriteRenderer2.beginScene(Tween.easeLinear(shineTimer, 0, 12 * 120, 30),
                AlertLayouts.fbAlertStandard.toX(130), AlertLayouts.fbAlertStandard.toY(75),
                0, 0, 0, 1.0f);

        SpriteRenderer2.drawAtlasFrame(-100154333, "btn_luckywheel.png", false, AlertLayouts.fbAlertStandard.toX(130),
                AlertLayouts.fbAlertStandard.toY(75), AlertLayouts.fbAlertStandard.scaleWidth(50), AlertLayouts.fbAlertStandard.scaleHeight(50), 0.5f, 0.5f);


        SpriteRenderer2.endScene();

        FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_HaveSpin, AppContext.getContext().getString(R.string.txt_HaveSpin),
                AlertLayouts.fbAlertStandard.toX(125), AlertLayouts.fbAlertStandard.toY(33),
                AlertLayouts.fbAlertStandard.width * 0.8f, AlertLayouts.fbAlertStandard.height * 0.3f,
                0.45f, -4, Color.WHITE, 255.0f, 0);

        FontStyles.blankStyle.drawTextAligned(R.string.txt_1_Spin, AppContext.getContext().getString(R.string.txt_1_Spin),
                AlertLayouts.fbAlertStandard.toX(125), AlertLayouts.fbAlertStandard.toY(110),
                AlertLayouts.fbAlertStandard.height * 0.9f, AlertLayouts.fbAlertStandard.height * 0.3f, AlertLayouts.fbAlertStandard.getScaleFactor(0.4f), -6,
                Color.rgb(255, 255, 255), 255.0f, 0);

        MainMenuScreen.collectButton.placeFlipped(false, AlertLayouts.fbAlertStandard.toX(125), AlertLayouts.fbAlertStandard.toY(140),
                AlertLayouts.fbAlertStandard.scaleWidth(75), AlertLayouts.fbAlertStandard.scaleHeight(30), 0.5f, 0.5f);
        MainMenuScreen.collectButton.draw();

        // Scales the label by how much the placed button's width differs from its design width of
        // 75.
        float collectFontSize = MainMenuScreen.collectButton.vertices[2] * AlertLayouts.fbAlertStandard.getScaleFactor(0.37f) / AlertLayouts.fbAlertStandard.scaleWidth(75);
        FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_Collect, AppContext.getContext().getString(R.string.txt_Collect),
                MainMenuScreen.collectButton.vertices[0] + MainMenuScreen.collectButton.vertices[2] * 0.5f,
                MainMenuScreen.collectButton.vertices[1] + MainMenuScreen.collectButton.vertices[3] * 0.48f,
                MainMenuScreen.collectButton.vertices[2], MainMenuScreen.collectButton.vertices[3],
                collectFontSize, -6, Color.rgb(255, 255, 255), 255.0f, 0);
    }

    /**
     * Animates a granted free spin. The wheel icon flies from the screen centre to (290, 23) over
     * one second. Afterwards the particles stored in ResultScreen are tweened, and when all have
     * finished the player gets one spin and the deadline is cleared.
     */
    public static void drawGiftAnimation() {
        float dt = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);

        //the flying icon is drawn only while the move was unfinished at frame start
        boolean drawIcon = giftProgress < 1;

        // dt is in milliseconds, so the flight takes 1000 ms.
        giftProgress += dt * 0.001f;
        if (giftProgress >= 1) {
            giftProgress = 1;

            //particles
            Particle[] pop = ResultScreen.particles;
            int done = 0;
            for (Particle particle : pop) {
                float px;
                float py;
                // Kind 0 particles tween from (290, 23), the icon's landing point; the other kind
                // tweens from the coin counter's position.
                if (particle.kind == 0) {
                    px = particle.tweenX.ease(particle.delay, 1, 290, particle.endX, 1, 30);
                    py = particle.tweenY.ease(particle.delay, 1, 23, particle.endY, 1, 30);
                } else {
                    px = particle.tweenX.ease(particle.delay, 1, MainMenuScreen.coinCounter.posX, particle.endX, 1, 19);
                    py = particle.tweenY.ease(particle.delay, 1, MainMenuScreen.coinCounter.posY, particle.endY, 1, 19);
                }
                if (!particle.tweenX.isFinished() || !particle.tweenY.isFinished()) {
                    SpriteRenderer2.drawSprite(R.drawable.star_ice, new float[]{
                            px, py,
                            particle.timeScale, particle.timeScale,
                            0.5f, 0.5f});
                }
                if (particle.tweenX.isFinished() && particle.tweenY.isFinished()) {
                    done++;
                }
            }

            // Once the alert's tween has finished, it is restarted with false.
            if (transition.isFinished()) {
                transition.restart(false);
            }
            // Only after every particle has finished its x and y tweens is the spin granted and
            // the free-spin deadline cleared.
            if (done >= ResultScreen.particles.length) {
                particlesActive = false;
                SpellPowers.addPower(3, 1);
                resetFreeSpinTime(); //disable spin
            }
        }

        // The icon shrinks from 80 to 40 along a sine curve. At progress 0.5, sin 45 degrees is
        // 0.707, so the size is about 51.7.
        float size = 80 - (float) Math.sin(Math.toRadians(giftProgress * 90)) * 40;
        // Four curve points from (160, 240) to (290, 23), the same point startParticles scatters
        // particles around.
        PointF s = Board.bezierPoint(giftProgress, 160, 240,
                80, 260,
                180, 400,
                290, 23
        );

        if (drawIcon)
            SpriteRenderer2.drawAtlasFrame(-100154333, "btn_luckywheel.png", true,
                    s.x, s.y, size, size, 0.5f, 0.5f);

    }

    /**
     * Registers the wheel textures under the numeric ids and resource ids that the draw methods in
     * this class pass to SpriteRenderer2.
     */
    public static void loadTextures() {
        SpriteRenderer2.loadResourceTexture(R.drawable.hand_hd, 64, 64);
        SpriteRenderer2.loadAssetTexture(277963832, "Lucky Wheel/wheelbody.png", false);
        SpriteRenderer2.loadAssetTexture(-1027087676, "Lucky Wheel/arrow.png", false);
        SpriteRenderer2.loadAssetTexture(1503957081, "Lucky Wheel/luckywheel_timebg.png", false);
        SpriteRenderer2.loadResourceTexture(R.drawable.aero, 64, 64);
    }

	/*
	 * BUY SPIN
	 */

    public static void drawBuySpinPanel() {
        float f = 0;
        float g = 0;
        if (transition.isOpening()) {
            f = transition.animate(4, -AlertLayouts.largePanel.height / 2f, 240, 3, 1);
            g = Easing.interpolate(-AlertLayouts.largePanel.height / 2f, 240, 0, 100, f);
        } else {
            f = transition.animate(4, 240, -AlertLayouts.largePanel.height / 2f, 3, 0);
            g = Easing.interpolate(240, -AlertLayouts.largePanel.height / 2f, 100, 0, f);
            // When closing ends, the panel hides, the tween is reset, and the hand hint restarts
            // so the wheel is idle again.
            if (transition.isFinished()) {
                buyPanelVisible = false;
                transition.reset();
                handVisible = true;
                handProgress = 0;
            }
        }

        GameRenderer.drawTint(g, 0.6f); //black tint

        AlertLayouts.largePanel.setPosition(160, f, 0.5f, 0.5f);
        SpriteRenderer2.drawSpriteScaled(AlertLayouts.largePanel.index,
                false, AlertLayouts.largePanel.posX, AlertLayouts.largePanel.posY, AlertLayouts.largePanel.width, AlertLayouts.largePanel.height,
                0.5f, 0.5f);

        //close
        MainMenuScreen.closeButtons2[4].placeAt(AlertLayouts.largePanel.toX(386), AlertLayouts.largePanel.toY(-10),
                AlertLayouts.largePanel.scaleWidth(35), AlertLayouts.largePanel.scaleHeight(35), 1.0f, 0.0f);
        MainMenuScreen.closeButtons2[4].draw();

        //timer
        if ((System.currentTimeMillis() - lastShineTime) > 1500) {
            shineTimer += GameRenderer.getElapsedTime() / 100.0f;
            if (shineTimer > 30) {
                shineTimer = 0;
                lastShineTime = System.currentTimeMillis();
            }
        }
        SpriteRenderer2.beginScene(Tween.easeLinear(shineTimer, 0, 12 * 120, 30),
                AlertLayouts.largePanel.toX(194), AlertLayouts.largePanel.toY(90),
                0, 0, 0, 1.0f);

        SpriteRenderer2.drawAtlasFrame(-100154333, "btn_luckywheel.png", false, AlertLayouts.largePanel.toX(194),
                AlertLayouts.largePanel.toY(90), AlertLayouts.largePanel.scaleWidth(58), AlertLayouts.largePanel.scaleHeight(58), 0.5f, 0.5f);

        SpriteRenderer2.endScene();

        // Row y positions and {spins, coin price} pairs. Both hold three rows, so buyButtons can
        // have at most three entries.
        int[] ys = new int[]{290, 375, 460};
        int[][] rf = new int[][]{
                new int[]{5, 300},
                new int[]{10, 500},
                new int[]{50, 2000},
        };

        for (int spinBuy = 0; spinBuy < MainMenuScreen.buyButtons.length; spinBuy++) {
            float[] src = SpriteRenderer2.drawAtlasFrame(-95381962, "buy_bar.png", false, AlertLayouts.largePanel.toX(194), AlertLayouts.largePanel.toY(ys[spinBuy]),
                    AlertLayouts.largePanel.scaleWidth(154), AlertLayouts.largePanel.scaleHeight(44), 0.5f, 0.5f);

            //amount spinBuy
            FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "x" + rf[spinBuy][0], src[0] + src[2] * 0.14f, AlertLayouts.largePanel.toY(ys[spinBuy]),
                    AlertLayouts.largePanel.scaleWidth(75), AlertLayouts.largePanel.scaleHeight(75), AlertLayouts.largePanel.getScaleFactor(0.5f), -6, Color.WHITE, 255.0f, 2);

            //draw buy button
            MainMenuScreen.buyButtons[spinBuy].placeAt(src[0] + src[2] * 0.7f, src[1] + src[3] * 0.5f, AlertLayouts.largePanel.scaleWidth(70), AlertLayouts.largePanel.scaleHeight(33), 0.5f, 0.5f);
            MainMenuScreen.buyButtons[spinBuy].draw();

            // Inside each buy button, the coin icon sits at 20% of its width and the price text at
            // 61%. The font scale follows the ratio of the placed width to the design width of 70.
            float cx = MainMenuScreen.buyButtons[spinBuy].vertices[0] + MainMenuScreen.buyButtons[spinBuy].vertices[2] * 0.2f;
            float cr = MainMenuScreen.buyButtons[spinBuy].vertices[0] + MainMenuScreen.buyButtons[spinBuy].vertices[2] * 0.61f;
            float s = MainMenuScreen.buyButtons[spinBuy].vertices[2] * AlertLayouts.largePanel.getScaleFactor(0.36f) / AlertLayouts.largePanel.scaleWidth(70);

            SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png", false, cx, AlertLayouts.largePanel.toY(ys[spinBuy]),
                    AlertLayouts.largePanel.scaleWidth(20), AlertLayouts.largePanel.scaleHeight(20), 0.5f, 0.5f);

            FontStyles.purpleDigitStyle.drawTextBlock(10, "" + rf[spinBuy][1], cr, AlertLayouts.largePanel.toY(ys[spinBuy]),
                    AlertLayouts.largePanel.scaleWidth(55), AlertLayouts.largePanel.scaleHeight(55), s, -6, Color.WHITE, 255.0f, 0);
        }

        FontStyles.blankStyle.drawTextAligned(R.string.txt_LuckyWheel2, AppContext.getContext().getString(R.string.txt_LuckyWheel2), AlertLayouts.largePanel.toX(194), AlertLayouts.largePanel.toY(184),
                AlertLayouts.largePanel.scaleWidth(150), AlertLayouts.largePanel.scaleHeight(150), AlertLayouts.largePanel.getScaleFactor(0.5f), -6, Color.WHITE, 255.0f, 0);

        FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_CollectItems, AppContext.getContext().getString(R.string.txt_CollectItems),
                AlertLayouts.largePanel.toX(194), AlertLayouts.largePanel.toY(225),
                AlertLayouts.largePanel.width, AlertLayouts.largePanel.height, AlertLayouts.largePanel.getScaleFactor(0.33f), -6, Color.WHITE, 255.0f, 0);

    }

    private static float rotation;

    /**
     * Spends buyState coins, adds state spins to power slot 3, and clears the free-spin deadline.
     * It then starts a five-icon spin flight along a path from (125, 252) to (135, 40).
     */
    public static void buySpin(int buyState, int state) {
        CoinManager.spendCoins(buyState);
        resetFreeSpinTime();
        //add bought spins
        MainMenuScreen.addReward(3, state);
        // Starts the shared tween's closing run so the buy panel slides out while the icons fly.
        transition.restart(false);
        rewardAnimating = true;
        rewardCount = 5;
        for (byte i = 0; i < 5; i++) {
            rewardProgress[i] = 0;
        }
        // Re-arms the one-time HUD refresh that drawRewardCoins fires when the first item lands.
        GiftBox.collected = false;

        //line coords
        setRewardType(5);
        setRewardPath(125, 252,
                210, 320,
                180, 80,
                135, 40
        );

        if (MainMenuScreen.isSoundOn()) {
            SoundPlayer.playSound(R.raw.windowout_sud2);
            SoundPlayer.playSound(R.raw.swipe_spin_sud);
        }
    }

    /**
     * Copies the four control points into the shared path arrays that bezierCoord reads. Call it
     * before the flight starts drawing.
     */
    public static void setRewardPath(int coinX, int coinY, int coinX2, int coinY2, int coinX3, int coinY3, int coinX4, int coinY4) {
        pathStart[0] = coinX;
        pathStart[1] = coinY;

        pathControl1[0] = coinX2;
        pathControl1[1] = coinY2;

        pathControl2[0] = coinX3;
        pathControl2[1] = coinY3;

        pathEnd[0] = coinX4;
        pathEnd[1] = coinY4;
    }

    /**
     * Fills every ResultScreen particle slot with a new particle that starts at (290, 23) and has
     * its end point on a random ring around that point. The radius is 30 plus Board.randomInt(15),
     * and the delay is 800 plus 50 times Board.randomInt(4).
     */
    public static void startParticles() {

        for (int i = 0; i < ResultScreen.particles.length; i++) {
            int degree = Board.randomInt(360);
            int radius = Board.randomInt(15) + 30;

            float x = (float) Math.cos(Math.toRadians(degree)) * radius + 290;
            float y = (float) Math.sin(Math.toRadians(degree)) * radius + 23;

            int timeScale = Board.randomInt(5) + 15;
            int kind = Board.randomInt(1);
            float delay = Board.randomInt(4) * 50 + 800;
            ResultScreen.particles[i] = new Particle(290, 23, x, y, timeScale, 1, kind, delay);
            // Resets both tweens so each new particle starts its motion from the beginning.
            ResultScreen.particles[i].tweenX.reset();
            ResultScreen.particles[i].tweenY.reset();
        }
        particlesActive = true;
    }

    //save prizes
    public static void addPrize(int prizeId, int prize) {
        int total = getPrize(prizeId);
        total += prize;
        IGT_GameActivity.preferences.setInt("luckyWheelId" + prizeId, total, true);
    }

    /**
     * Returns 0 for an id that has never been saved.
     */
    public static int getPrize(int prizeId) {
        return IGT_GameActivity.preferences.getInt("luckyWheelId" + prizeId, 0, false);
    }

    /**
     * Handles touches on the open wheel panel. Touches outside the 280 by 280 panel or in its
     * top-left 120 by 50 area only end an unfinished gesture. With no spins left, a touch opens
     * the buy panel. Otherwise down, move and up turn into a drag, then a spin. Checks run in
     * order and return early, so moving one changes which touches reach the spin logic.
     */
    public static void onTouch(float touchX, float touchY, MotionEvent event) {

        Rect wheelRect = new Rect();
        wheelRect.left = (int) AlertLayouts.squareAlertBig.toX(0);
        wheelRect.right = (int) AlertLayouts.squareAlertBig.toX(280);
        wheelRect.top = (int) AlertLayouts.squareAlertBig.toY(0);
        wheelRect.bottom = (int) AlertLayouts.squareAlertBig.toY(280);

        // Ignores touches until the panel's slide-in has finished.
        if (!Layers.menuLayer.isFinished())
            return;

        if (!wheelRect.contains((int) touchX, (int) touchY)) {
            // On release, a drag or idle state (spinState of 1 or less) with the hand hidden goes
            // back to idle with the hint showing. A spin already in progress is left alone.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!handVisible && spinState <= 1) {
                    handVisible = true;
                    handProgress = 0;
                    spinState = -1;
                }
            }
            return;
        }

        wheelRect.left = (int) AlertLayouts.squareAlertBig.toX(0);
        wheelRect.right = (int) AlertLayouts.squareAlertBig.toX(120);
        wheelRect.top = (int) AlertLayouts.squareAlertBig.toY(0);
        wheelRect.bottom = (int) AlertLayouts.squareAlertBig.toY(50);

        if (wheelRect.contains((int) touchX, (int) touchY)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!handVisible && spinState <= 1) {
                    handVisible = true;
                    handProgress = 0;
                    spinState = -1;
                }
            }
            return;
        }

        // While the buy panel is open, touches never reach the wheel.
        if (buyPanelVisible) {
            handVisible = false;
            return;
        }

        // During a fast spin or its final frame the wheel ignores touches, so a spin cannot be
        // interrupted.
        if (spinState >= 4)
            return;

        if (touchY <= 50)
            return;

        RectF tc = new RectF();
        // Hit box of the close button, taken from its placed position and scale and padded by 10
        // on the right and bottom.
        float x = MainMenuScreen.closeButtons[3].posX - MainMenuScreen.closeButtons[3].width * MainMenuScreen.closeButtons[3].scaleX;
        float y = MainMenuScreen.closeButtons[3].posY - MainMenuScreen.closeButtons[3].height * MainMenuScreen.closeButtons[3].scaleY;
        tc.set(x, y, MainMenuScreen.closeButtons[3].width + x + 10, MainMenuScreen.closeButtons[3].height + y + 10);


        if (tc.contains(touchX, touchY)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!handVisible && spinState <= 1) {
                    handVisible = true;
                    handProgress = 0;
                    spinState = -1;
                }
            }
        }

        // With no spins left, any touch away from the close button opens the buy panel instead of
        // spinning.
        if (SpellPowers.getPowerCount(3) <= 0 && !tc.contains(touchX, touchY)) {
            transition.restart(true);
            buyPanelVisible = true;
            MainMenuScreen.closeButtons[3].placeCropped(290, -80, 25, 25, 0.5f, 0.5f, 0, 0, 1, 1);
            if (MainMenuScreen.isSoundOn()) {
                SoundPlayer.playSound(R.raw.windowout_sud2);
            }
            return;
        }
        // A new touch stops the wheel and resets the tick tracking and timing that the release
        // calculation uses.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = touchX;
            touchDownY = touchY;
            lastTouchX = touchX;
            lastTouchY = touchY;
            touchDownTime = GameRenderer.currentFrameTime;
            velocity = 0;
            spinState = -1;
            lastSegment = -1;

            if (!tc.contains(touchX, touchY)) {
                handVisible = false;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && !tc.contains(touchX, touchY)) {
            // Measures the drag step as the change in angle around the fixed point (160, 240). It
            // is wrapped into -180..180 so crossing the atan2 seam counts as a small step: going
            // from 170 to -170 degrees gives -340, which is corrected to +20.
            float dir = (float) Math.atan2(lastTouchY - 240, lastTouchX - 160);
            float currentAngle = (float) Math.atan2(touchY - 240, touchX - 160);
            lastTouchX = touchX;
            lastTouchY = touchY;
            float vel = (float) Math.toDegrees(currentAngle - dir);
            if (vel > 180) {
                vel -= 360;
            } else if (vel < -180) {
                vel += 360;
            }
            velocity = vel;

            spinState = 1;
            handVisible = false;

            wrongDirection = vel < 0;
            // While dragging, the wheel follows the finger directly by the step angle.
            rotation += vel;
        }

        if (event.getAction() == MotionEvent.ACTION_UP && !tc.contains(touchX, touchY)) {
            // Release speed is the straight-line distance from the down point divided by the
            // elapsed frame time over 60. For example, 300 units in 180 gives duration 3 and speed
            // 100, a fast spin. 60 units in 180 gives 20, which is below 30 and counts as too
            // slow.
            float distance = (float) Math.sqrt(((touchX - touchDownX) * (touchX - touchDownX) +
                    (touchY - touchDownY) * (touchY - touchDownY)));

            float duration = (GameRenderer.currentFrameTime - touchDownTime) / 60.0f;
            // Guards the division when down and up land on the same frame time.
            if (duration <= 0) {
                duration = 1;
            }
            distance = distance / duration;
            velocity = distance;

            if (wrongDirection) {//wrong direction
                spinState = 2;
                // A wrong-way release spins backwards with negative speed, which the
                // wrong-direction slowdown in drawLuckyWheel expects.
                velocity = -velocity;
                messageTime = System.currentTimeMillis();
            } else {
                if (distance < 30) {
                    spinState = 3;
                    messageTime = System.currentTimeMillis();
                } else {
                    // A spin is consumed only by a fast, correct-direction release. If that leaves
                    // zero spins, the 24-hour free-spin deadline is set.
                    SpellPowers.consumePower(3, 1);
                    spinState = 4;

                    if (SpellPowers.getPowerCount(3) == 0) {
                        scheduleFreeSpin();
                    }
                    if (!spinUsedTextVisible) {
                        spinUsedTextVisible = true;
                    }
                }
            }

            if (spinState == -1) {
                handVisible = true;
                handProgress = 0;
            }
        }

    }

    /**
     * Awards the prize for the segment under the pointer, found with the same lookup as the label.
     * Rotation 100, for example, passes 13, 34, 68 and 91 and stops at 125, giving index 4, "5
     * Coins". It then picks the reward kind and flight path and starts the fly-in animation.
     */
    private static void applyReward() {
        int prizeIndex = 0;
        for (; prizeIndex < segmentAngles.length; prizeIndex++) {
            if (segmentAngles[prizeIndex] - 13 >= rotation)
                break;
        }
        if (prizeIndex >= segmentAngles.length)
            prizeIndex = 0;
        // Every index from 0 to 13 has a case: even indices are coins, 1, 3, 7 and 11 are lives, 5
        // is the knife, 9 the genie and 13 the hammer. This matches prizeLabels.
        switch (prizeIndex) {
            //coins
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
                setRewardType(0);
                // Only coin and life prizes are added to the saved lucky-wheel totals. Items go
                // straight to addReward.
                addPrize(0, prizeAmounts[prizeIndex]);
                MainMenuScreen.addReward(1, prizeAmounts[prizeIndex]);

                GiftBox.collected = false;
                GiftBox.mode = 500;
                setRewardPath(90, 300,
                        120, 400,
                        200, 50,
                        135, 35
                );
                break;
            //lives
            case 1:
            case 3:
            case 7:
            case 11:
                setRewardType(1);
                addPrize(1, prizeAmounts[prizeIndex]);
                MainMenuScreen.addReward(2, prizeAmounts[prizeIndex]);
                MainMenuScreen.pendingReward = prizeAmounts[prizeIndex];
                GiftBox.collected = false;
                GiftBox.mode = 501;

                setRewardPath(90, 300,
                        120, 400,
                        200, 50,
                        135, 35
                );
                break;
            //hammer
            case 13:
                setRewardType(102);
                MainMenuScreen.addReward(102, prizeAmounts[prizeIndex]);
                setRewardPath(90, 300,
                        120, 400,
                        200, 50,
                        135, 35
                );
                GiftBox.collected = false;
                break;
            //knife
            case 5:
                setRewardType(103);
                MainMenuScreen.addReward(103, prizeAmounts[prizeIndex]);
                setRewardPath(90, 300,
                        120, 400,
                        200, 50,
                        135, 35
                );
                GiftBox.collected = false;
                break;
            //genie
            case 9:
                setRewardType(101);
                MainMenuScreen.addReward(101, prizeAmounts[prizeIndex]);
                setRewardPath(90, 300,
                        120, 400,
                        200, 50,
                        135, 35
                );
                GiftBox.collected = false;
                break;
        }
        rewardAnimating = true;

        // At most five items fly, one per unit below that: 15 coins fly 5, 2 lives fly 2 and 1
        // hammer flies 1.
        rewardCount = prizeAmounts[prizeIndex] < 5 ? prizeAmounts[prizeIndex] : 5;
        // All five slots are cleared so items left over from a previous flight are not drawn part
        // way along the path.
        for (byte i = 0; i < 5; i++) {
            rewardProgress[i] = 0;
        }
    }

    /**
     * Evaluates the cubic Bezier through the four path points at item point's progress. coordId 0
     * gives x and 1 gives y. At t 0.5 the weights are 0.125, 0.375, 0.375 and 0.125, so buySpin's
     * x path gives 15.625 + 78.75 + 67.5 + 16.875 = 178.75.
     */
    private static float bezierCoord(int coordId, int point) {

        return (1 - rewardProgress[point]) * (1 - rewardProgress[point]) * (1 - rewardProgress[point]) * pathStart[coordId] +
                3 * (1 - rewardProgress[point]) * (1 - rewardProgress[point]) * rewardProgress[point] * pathControl1[coordId] +
                3 * (1 - rewardProgress[point]) * rewardProgress[point] * rewardProgress[point] * pathControl2[coordId] +
                rewardProgress[point] * rewardProgress[point] * rewardProgress[point] * pathEnd[coordId];
    }

    /**
     * Draws and advances the reward flight. Each item moves along the shared Bezier, and each item
     * after the first starts once the one before reaches 0.16 progress. The first item's arrival
     * refreshes the HUD once. When all items finish, the flight ends and the first pending
     * achievement unlock is shown.
     */
    public static void drawRewardCoins() {

        // Per-frame sizes of the drawn items: item 0 starts at 30 and the rest start at 0 until
        // the advance step sets them.
        float[] graphicAngle = {30, 0, 0, 0, 0, 0};
        float dt = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
        // Flight time in ms scales with the item count: 500 per item, or on wheel screen state 15,
        // 1000 per item below five and 800 per item at five.
        float duration = rewardCount * 500;

        if (WheelScreen.state == 15) {
            duration = (rewardCount < 5 ? rewardCount * 1000 : rewardCount * 800);
        }
        // Progress added per advance. Five items at 500 ms each give 1/(2500 + 1000) * dt, about
        // 0.0046 for a 16 ms frame.
        float fadeRate = 1 / (duration + (rewardCount * 200)) * dt;

        boolean allGone = true;
        for (int i = 0; i < rewardCount; i++) {

            // Finished items are skipped, so the advance block below runs once for each item still
            // moving this frame.
            if (rewardProgress[i] >= 1)
                continue;

            if (rewardProgress[i] >= 0.5f) {
                // Past half way an item shrinks as (1.3 - p) * 40, so at p 0.8 it is drawn 20
                // units wide.
                graphicAngle[i] = (1.3f - rewardProgress[i]) * 40;
            }

            float current_x = bezierCoord(0, i);
            float current_y = bezierCoord(1, i);

            if (rewardProgress[i] < 1) {
                //animate coins
                switch (rewardType) {
                    case 0:
                        SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png", true,
                                current_x, current_y, graphicAngle[i], graphicAngle[i], 0, 0);
                        break;
                    case 1:
                        SpriteRenderer2.drawAtlasFrame(-100154333, "heart_2.png", true,
                                current_x, current_y, graphicAngle[i], graphicAngle[i], 0, 0);
                        break;
                    case 5:
                        SpriteRenderer2.drawAtlasFrame(-100154333, "btn_luckywheel.png", true,
                                current_x, current_y, graphicAngle[i], graphicAngle[i], 0, 0);
                        break;
                    case 101:
                        //genie
                        SpriteRenderer2.drawSpriteScaled(-1296060658, true, new float[]{
                                current_x, current_y, graphicAngle[i], graphicAngle[i],
                                0, 0, 0.125f, 1.0f, 0, 0});
                        break;
                    case 102:
                        //hammer
                        SpriteRenderer2.drawSpriteScaled(1198572069, true, new float[]{
                                current_x, current_y, graphicAngle[i], graphicAngle[i],
                                0, 0, 0.125f, 0.5f, 0, 0});
                        break;
                    case 103:
                        //knife
                        SpriteRenderer2.drawSpriteScaled(-1780622042, true, new float[]{
                                current_x, current_y, graphicAngle[i], graphicAngle[i],
                                0, 0, 0.125f, 0.5f, 0, 0});
                        break;
                }
            }


            //move coins
            rewardProgress[0] += fadeRate;

            if (rewardProgress[0] >= 0.16f) {
                rewardProgress[1] += fadeRate;
                graphicAngle[1] = (rewardProgress[1] + 0.5f) * 40;
            }
            if (rewardProgress[1] >= 0.16f) {
                rewardProgress[2] += fadeRate;
                graphicAngle[2] = (rewardProgress[2] + 0.5f) * 40;
            }
            if (rewardProgress[2] >= 0.16f) {
                rewardProgress[3] += fadeRate;
                graphicAngle[3] = (rewardProgress[3] + 0.5f) * 40;
            }
            if (rewardProgress[3] >= 0.16f) {
                rewardProgress[4] += fadeRate;
                graphicAngle[4] = (rewardProgress[4] + 0.5f) * 40;
            }

            // GiftBox.collected makes this fire once per flight. Callers set it to false before
            // each flight.
            if (rewardProgress[0] >= 1 && !GiftBox.collected) {
                Layers.buttonLayer.restart(true);
                MainMenuScreen.refreshHud();
                GiftBox.collected = true;
            }


            // Clamps a landed item at 1 so later frames skip it.
            if (rewardProgress[i] >= 1) {
                rewardProgress[i] = 1;

                //dismiss dialog here
                Layers.dialogLayer.reset();
            } else
                allGone = false;

        }

        //finish animate
        if (allGone) {
            rewardAnimating = false;
            rewardType = -1;
            //dismiss dialog here
            Layers.dialogLayer.reset();

            //show achievement
            if (AchievementManager.pendingUnlock && AchievementManager.unlocked.size() > 0) {
                // Takes the oldest pending unlock, starts its animation, and saves its status as
                // the first seven "~" fields of the current status plus "~true". getStatus must
                // return at least seven entries.
                AchievementManager.Achievement tar = AchievementManager.unlocked.get(0);
                String[] status = AchievementManager.getStatus(tar.key);
                tar.animating = true;
                tar.animation.reset();
                AchievementManager.setLastId(AchievementManager.getLastId() + 1);
                MainMenuScreen.refreshHud();
                String n_status = status[0] + "~" +
                        status[1] + "~" +
                        status[2] + "~" +
                        status[3] + "~" +
                        status[4] + "~" +
                        status[5] + "~" +
                        status[6];
                n_status += "~true";
                AchievementManager.setStatus(tar.key, n_status, true);
                AchievementManager.unlocked.remove(0);
                AchievementManager.glowAngle = 0;
                AchievementManager.pulsePhase = 0;
            }


            //disable timer
            Tween transition = LuckyWheel.transition;
            // The tween is restarted in closing mode only when it was opening, has finished, and
            // the life timer is enabled.
            if (transition.isOpening()) {
                if (transition.isFinished() && LifeManager.timerEnabled)
                    transition.restart(false);
            }
        }
    }

    /**
     * Stops the wheel and sizes the body and icon from the screen diagonal relative to a 320 by
     * 480 layout. The body is capped to fit the screen, and the close button is placed at the
     * body's top-right.
     */
    public static void resetWheel() {
        rotation = 0;
        rewardAnimating = false;

        // The layout diagonal is about 576.9. A 1080 by 1920 screen has a diagonal of about
        // 2202.9, which gives a body of 320/576.9 of that, about 1221.9 pixels.
        float templateSize = (float) Math.sqrt(320 * 320 + 480 * 480);
        float bag_size = (float) Math.sqrt(IGT_GameActivity.measuredWidth * IGT_GameActivity.measuredWidth + IGT_GameActivity.measuredHeight * IGT_GameActivity.measuredHeight);
        float desired_size = 320 / templateSize * bag_size;

        //fix to evade screen
        float minSize = Math.min((float) (IGT_GameActivity.measuredWidth - SpriteRenderer2.toPixelX(5)), (float) (IGT_GameActivity.measuredHeight - SpriteRenderer2.toPixelY(20)));
        if (minSize < desired_size) {
            // The factors cancel, so this sets desired_size to minSize, the smaller of the screen
            // width less 5 and the height less 20 in pixels.
            desired_size = minSize / bag_size * templateSize / templateSize * bag_size;
        }
        int width1 = (int) SpriteRenderer2.toVirtualX(desired_size);
        int height1 = (int) SpriteRenderer2.toVirtualY(desired_size);
        bodyWidth = width1;

        desired_size = 70 / templateSize * bag_size;
        iconWidth = (int) SpriteRenderer2.toVirtualX(desired_size);
        iconHeight = (int) SpriteRenderer2.toVirtualY(desired_size);

        originX = 160 - bodyWidth / 3.5f;
        originY = height1 / 3.5f + 240;
        bodyHeight = height1 + 30;

        // The close button goes at 160 plus 0.45 of the body width and 240 minus 0.41 of the body
        // height.
        MainMenuScreen.closeButtons[3].placeAt(bodyWidth * 0.45f + 160, 240 - bodyHeight * 0.40999997f, 30, 30, 0.5f, 0.5f);
    }

    //"-1 Spin" text floating up and fading out after a spin
    public static void drawSpinUsedText() {
        float dt = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
        // Rises 0.04 units per ms, so it reaches 80 after 2000 ms. Alpha falls linearly with it,
        // so at 40 the text is drawn at about 127.
        spinTextOffset += dt * 0.04f;
        if (spinTextOffset >= 80) {
            spinTextOffset = 80;
        }
        int alpha = (int) ((1 - spinTextOffset / 80) * 255);
        FontStyles.blankCarterStyle.drawTextBlock(10, "-1 Spin", AlertLayouts.squareAlertBig.posX, AlertLayouts.squareAlertBig.posY - spinTextOffset,
                0.25f * AlertLayouts.squareAlertBig.width, 0.15f * AlertLayouts.squareAlertBig.height, AlertLayouts.squareAlertBig.getScaleFactor(0.38f),
                -5, Color.rgb(255, 255, 255), alpha, 0);
        // On reaching the top, the offset resets and the flag clears, so the next spin starts the
        // text from the bottom.
        if (spinTextOffset >= 80) {
            spinTextOffset = 0;
            spinUsedTextVisible = false;
        }
    }

    //reward kind for the fly-in animation
    public static void setRewardType(int rt) {
        rewardType = rt;
    }
}
