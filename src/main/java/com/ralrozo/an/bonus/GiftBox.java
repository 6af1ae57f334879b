/*
 * Animates a gift box that flies from a tapped point along a Bezier curve and grows, then bursts
 * and grants a reward. It also draws a bobbing gift icon over locked gift points on the map. start
 * resets the state, converts the tap to plane coordinates, emits a particle burst and plays a
 * sound. update, called each frame, advances angle and progress by the frame time, places the box
 * on the curve, and 500 ms after the angle reaches 90 runs giveReward once and switches to the
 * effects animation. giveReward passes the amount to MainMenuScreen and LuckyWheel and counts
 * opened gifts in preferences.
 */
package com.ralrozo.an.bonus;

import android.graphics.PointF;

import com.ralrozo.an.animation.EasedValue;
import com.ralrozo.an.animation.ParticleEmitter;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Projector;
import com.ralrozo.an.map.Viewport;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class GiftBox {
    /**
     * Angle in degrees, growing by 0.09 per ms, so it reaches the clamp of 90 after 1000 ms. Its
     * sine sets the box size.
     */
    private static float angle;
    /**
     * Position along the curve from 0 to 1, growing by 0.001 per ms, so the flight takes about one
     * second.
     */
    private static float progress;
    private static float spinSpeed;

    public static boolean active;
    private static boolean reachedTop;
    
    /**
     * Start time for the glow bob. It stays 0 until the first drawGlow and is reset each time the
     * damped wave returns to phase 0.
     */
    private static long startTime;
    /**
     * When the angle first reached 90. The reward waits 500 ms after this.
     */
    private static long topTime;

    public static boolean finished;
    public static boolean collected;

    /**
     * The tap in plane coordinates from Projector.screenToPlane. Entries 0 and 1 are the start of
     * the curve.
     */
    private static float[] path;
    private static PointF position = new PointF();
    private static PointF tempPoint = new PointF();
    private final Tween easing = new Tween();

    public static int mode;
    public static int rewardCount;

    public static void start(int clientX, int clientY, int mode, int count) {
        angle = 0f;
        progress = 0f;
        spinSpeed = 0f;
        reachedTop = false;
        finished = false;
        topTime = 0;
        path = Projector.screenToPlane(clientX, clientY);

        GiftBox.mode = mode;
        GiftBox.rewardCount = count;
        active = true;

        particles.reset();
        particles.spawnBurst(160f, 210f, 40, 40, 4f, 10f, 2, 4, 5, 921750175,
                922673696, 923597217, 924520738, 925444259, 135261503,
                1434391340, 1801816891);
        if (MainMenuScreen.isSoundOn()) {
			SoundPlayer.playSound(R.raw.giftbox_sud);
		}
    }

    /**
     * Reward codes 500 to 505 each map to one id for addReward and one type for setRewardType; for
     * example, 502 gives 101 and 101. Any other code grants nothing but still starts the reward
     * animation and counts a gift. The count shown is capped at 5, and all five progress slots
     * restart at 0.
     */
    private static void giveReward() {
        if (mode == 500) {
            MainMenuScreen.addReward(1, rewardCount);
            LuckyWheel.setRewardType(0);
        }
        if (mode == 501) {
            MainMenuScreen.addReward(2, rewardCount);
            LuckyWheel.setRewardType(1);

        }
        if(mode==505){
        	MainMenuScreen.addReward(3, rewardCount);
        	LuckyWheel.setRewardType(5);
        }
        if (mode == 502) {
            MainMenuScreen.addReward(101, rewardCount);
            LuckyWheel.setRewardType(101);

        }
        if (mode == 503) {
            MainMenuScreen.addReward(102, rewardCount);
            LuckyWheel.setRewardType(102);

        }
        if (mode == 504) {
            MainMenuScreen.addReward(103, rewardCount);
            LuckyWheel.setRewardType(103);

        }
        LuckyWheel.rewardAnimating = true;
        LuckyWheel.rewardCount = rewardCount;
        if (LuckyWheel.rewardCount >= 5) {
            LuckyWheel.rewardCount = 5;
        }
        for (int i = 0; i < 5; i++) {
            LuckyWheel.rewardProgress[i] = 0f;
        }
        collected = false;
        addCollected(1);
        LuckyWheel.setRewardPath(150, 223, 200, 280, 160, 50, 135, 35);

    }

    public static int getCollectedCount() {
        return IGT_GameActivity.preferences.getInt("collectedgiftcount", 0, false);
    }

    public static void addCollected(int count) {
        int opened = getCollectedCount();
        opened = opened + count;
        IGT_GameActivity.preferences.setInt("collectedgiftcount", opened, true);
    }
    
    /**
     * Updates the glow easing and returns while it is inactive. From 1000 ms after startTime, the
     * icons' y is shifted by a damped wave. It scans 510 slots and draws only dirty ones whose
     * point has kind 101 and is not yet unlocked.
     */
    public void  drawGlow(){
    	glow.updateWithDurations(10.0f, 15, 16);
		
		if(!glow.isActive()){
			return;
		}
		if(startTime==0){
			startTime = System.currentTimeMillis();
		}
		float dll=0;
		if((System.currentTimeMillis()-startTime)>=1000){
			dll=updateEasing();
		}
		for(int i=0;i<510;i++){
			if(LevelSlotManager.levelSlots[i].dirty){
			MapPoint mapPoint = GameProgress.getLevel(LevelSlotManager.levelSlots[i].pointId);
				if (mapPoint != null) {
					if(mapPoint.kind==101 && !mapPoint.unlocked){
						mapPoint.progressState.updateRect(mapPoint.posX, mapPoint.posY, 20f, 20f, 0.5f, 1.0f);
						SpriteRenderer2.drawAtlasFrame(-1498971145,
								"giftbox.png", false, mapPoint.progressState.outX,
								mapPoint.progressState.outY-dll, mapPoint.progressState.outWidth, mapPoint.progressState.outHeight, 
								0f, 0.0f, 0.25f, 0.5f, glow.getValue(), 0.5f, 1.0f);
					}
				
				}
			}
		}
    }
    
    /**
     * d is the frame time in seconds, doubled; a 16 ms frame gives 0.032. The amplitude is 10
     * times the viewport scale. When the wave's phase returns to 0, startTime restarts, so the
     * next bob waits another second.
     */
    private float updateEasing(){
		float d=(GameRenderer.currentFrameTime-GameRenderer.lastFrameTime)/1000.0f*2.0f;
		float range=Viewport.getScale()*10.0f;
		float ret=easing.dampedWave(d, range, 1.0f, 0.9f);
		if(easing.getPhase()==0.0f){
			startTime = System.currentTimeMillis();
		}
		return ret;
    }

    /**
     * Example: a 16 ms frame adds 1.44 degrees to angle and 0.016 to progress.
     */
    public static void update() {
        float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
        float interval = 0.09f * delta;
        angle += interval;
        progress += delta * 0.001f;

        if (angle >= 90f) {
            angle = 90f;
            if (!reachedTop) {
                topTime = System.currentTimeMillis();
                reachedTop = true;
            }
        }

        if (progress >= 1f) {
            progress = 1f;
        }

        position = Board.bezierPoint(progress, path[0], path[1],
                        SpriteRenderer2.toDeviceX(160f),
                        SpriteRenderer2.toDeviceY(440f),
                        SpriteRenderer2.toDeviceX(160f),
                        SpriteRenderer2.toDeviceY(240f));

        // The side is (sin(angle) * 88 + 40) times the viewport scale: 40 at the start and 128 at
        // 90 degrees. size2 is computed the same way, so the box stays square.
        float size =((((float) Math.sin(Math.toRadians(angle)) * 88f) + 40f)* Viewport.getScale());
        float size2 = ((((float) Math.sin(Math.toRadians(angle)) * 88f) + 40f)* Viewport.getScale());
        // The plain box is drawn while it grows and for 500 ms after it reaches full size.
        if (angle < 90f) {
            SpriteRenderer2.drawAtlasFrame(-1498971145,
                    "giftbox.png", false, SpriteRenderer2.toVirtualX(position.x),
                    SpriteRenderer2.toVirtualY(position.y), 
                    SpriteRenderer2.toVirtualX(size), SpriteRenderer2.toVirtualY(size2), 
                    0f, 0.0f, 0.25f, 0.5f, 0.5f, 0.5f);

        } else if (angle >= 90f && System.currentTimeMillis() - topTime <= 500) {
            SpriteRenderer2.drawAtlasFrame(-1498971145,
                    "giftbox.png", false, SpriteRenderer2.toVirtualX(position.x),
                    SpriteRenderer2.toVirtualY(position.y), 
                    SpriteRenderer2.toVirtualX(size), SpriteRenderer2.toVirtualY(size2), 
                    0f, 0.0f, 0.25f, 0.5f, 0.5f, 0.5f);

        } else {
            // finished makes the reset, sound and reward happen only once per gift; start clears
            // it again.
            if (!finished) {
                effects.reset();
                finished = true;
                if (MainMenuScreen.isSoundOn()) {
        			SoundPlayer.playSound(R.raw.paperblast_sud);
        		}
                giveReward();

            }

            effects.drawGridLabeled(-1498971145,
                    "giftbox.png", SpriteRenderer2.toVirtualX(position.x),
                    SpriteRenderer2.toVirtualY(position.y),
                    SpriteRenderer2.toVirtualX(size), SpriteRenderer2.toVirtualY(size2),
                    0.5f, 0.5f, 16f, 8, 2);

            SpriteRenderer2.toVirtualX(position.x - (size / 2f) + 70f);
            SpriteRenderer2.toVirtualY(position.y - size2);
        }
    }

    static final EasedValue glow = new EasedValue();
    public static final ParticleEmitter particles = new ParticleEmitter(50);
    private static final SpriteAnimator effects = new SpriteAnimator(false);
}
