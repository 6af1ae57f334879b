/*
 * Runs the end-of-level sequence as a static, frame-driven state machine. start picks the first
 * phase, and updateResult is called each frame while active is set; it draws the current phase and
 * moves phase on when that phase's tweens finish. The normal path goes from phase 0, a spinning
 * glow that grows and pulses, to phase 1, star particles and a slice effect. A levelResult of 2,
 * running out of moves, and a few modes jump straight to phase 4, where a captured board image
 * slides away while the result banner slides in; phase 6 follows once both slides end and no wheel
 * screen is up. drawBanner lays out the banner, stars, mascot animation and buttons, plus the
 * counting score and reward popup in phase 6, while checkRatePrompt and shouldShowRate decide rate
 * prompts from saved counters. All state lives in shared static fields, and initialize must run
 * first because it creates the pools and most tweens the other methods use.
 */
package com.ralrozo.an.effects;

import android.content.Context;
import android.graphics.Color;

import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Particle;
import com.ralrozo.an.animation.ParticleEmitter;
import com.ralrozo.an.animation.StarManager;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.board.FreezingCandyMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.gllibrary.music.MusicServiceConnection;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.AdControl;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.Fruit;
import com.ralrozo.tappedgeo.FruitLayout;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;
import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.friends.FeedStoryPoster;
import com.ralrozo.an.friends.Leaderboard;
import com.ralrozo.an.map.Viewport;
import com.ralrozo.popup_alerts.RateItAlert;

/**
 * Never instantiated in the shown code; every member is static, so only one result sequence exists
 * at a time and start resets what it needs.
 */
public class ResultScreen {
	/**
	 * Tweens for the glow intro: glowRadiusTimer and pulseTimer ease the glow's first two
	 * placement values, waveTimer drives the size wobble, and burstTimer gates the whole intro and
	 * also sets the HUD glow radius.
	 */
	public static Tween glowRadiusTimer;
    public static Tween pulseTimer;
    public static Tween waveTimer;
    public static Tween burstTimer;
	/**
	 * Grows and then shrinks the glow1 frame in phase 1; its looping state chooses which.
	 */
	private static Tween sliceTimer;
    /**
     * Set on the first frame of phase 4 so the board capture is redrawn only once; start clears it
     * when it jumps to phase 4.
     */
    public static boolean endSequenceStarted;
    /**
     * Slides the captured board off in phase 4 and the reward popup in phase 6; it is reset at
     * each of those phase changes.
     */
    public static Tween slideTimer;
    /**
     * scoreSoundStep counts the tick sounds played during the score count-up; resultTimer slides
     * the banner in during phase 4.
     */
    private static int scoreSoundStep; private static Tween resultTimer;
    /**
     * Score shown in phase 6, counted up each frame toward the saved bonus score.
     */
    private static int displayedScore;
    /**
     * Mascot animation state: 14 and 8 are the two win animations, 7 is the fail ping-pong, and -1
     * is the pause between fail runs.
     */
    private static int popupState;
    /**
     * Millisecond time the close-button wobble was last started; 0 means it has not been set yet.
     */
    private static long rewardStartTime;
    
    /**
     * Pools of 600 and 100 sprites built once in initialize; clearFruits deactivates the first
     * pool.
     */
    private static Fruit[] fruitSprites;
    private static Fruit[] bladeSprites;
    private static final TrailCurve[] panels = new TrailCurve[3];

    /**
     * Only the first starAngles.length slots, 14, are filled and drawn.
     */
    public static final Particle[] particles = new Particle[50];
    private static final FruitSlicer sliceEffect = new FruitSlicer();
    /**
     * Fourteen angles in radians, spread from 0.1 to 6.2 around a full turn, one per star
     * particle.
     */
    private static final float[] starAngles = new float[]{0.1f, 0.5f, 1.2f, 1.6f, 2.1f, 2.7f, 3.0f, 3.7f, 4.2f, 4.6f, 5.2f, 5.8f, 6.1f, 6.2f};

    private static Tween[] starTimers;
    /**
     * Cleared once burstTimer finishes in updateResult.
     */
    public static boolean introDone;
    /**
     * Created when the class loads, unlike the other tweens; drives the damped wave in
     * updateRewardTimer.
     */
    private static Tween scoreTimer = new Tween();
    private static ParticleEmitter[] sparkPools;
    private static final float[] offsetX = new float[3];
    private static final float[] offsetY = new float[3];
    /**
     * Three points symmetric about x 160, with the middle y 10 less than the outer two.
     */
    private static final int[] buttonXs = new int[]{110, 160, 210};
    private static final int[] buttonYs = new int[]{90, 80, 90};
    /**
     * Current step of the sequence; updateResult handles 0, 1, 3, 4, 6 and 9.
     */
    public static int phase;
    /**
     * updateResult does nothing until start sets this.
     */
    public static boolean active = false;
    
    /**
     * Horizontal shift of the captured board sprite in phase 4, from 0 to 330.
     */
    private static float rewardOffset = 0.0f;

    /**
     * Builds every pool, curve and tween used by the other methods, none of which null-check them,
     * so it must run before start, updateResult, drawTimerHud or clearFruits. Calling it again
     * replaces every object and drops all tween progress.
     */
    public static void initialize(Context ctx) {
        fruitSprites = new Fruit[600];
        bladeSprites = new Fruit[100];
        // One loop fills both pools; bladeSprites is filled only for the first 100 indices.
        for (int i = 0; i < 600; ++i) {
            fruitSprites[i] = new Fruit();
            if (i < 100) {
                bladeSprites[i] = new Fruit();
            } 
        } 	
        sliceTimer = new Tween();
        glowRadiusTimer = new Tween();
        pulseTimer = new Tween();
        waveTimer = new Tween();
        burstTimer = new Tween();
        for (int i = 0; i < 3; ++i) {
            panels[i] = new TrailCurve();
        }
        
        // All three curves share their first pair (160, 300); their end pairs fan out to x 96, 160
        // and 224, mirrored about x 160, and the middle curve ends higher at 120 with a longer
        // final value of 450.
        panels[0].addCurve(160.0f, 300.0f, 140.0f, 220.0f, 96.0f, 140.0f, 400.0f);
        panels[1].addCurve(160.0f, 300.0f, 160.0f, 220.0f, 160.0f, 120.0f, 450.0f);
        panels[2].addCurve(160.0f, 300.0f, 180.0f, 220.0f, 224.0f, 140.0f, 400.0f);
        
        starTimers = new Tween[3];
        for (int i = 0; i < 3; ++i) {
            starTimers[i] = new Tween();
        }
        // Nine emitters, each constructed with 50.
        sparkPools = new ParticleEmitter[9];
        for (int i = 0; i < 9; ++i) {
            sparkPools[i] = new ParticleEmitter(50);
        }
        slideTimer = new Tween();
        resultTimer = new Tween();
        
    }

    /**
     * Marks all 600 fruit sprites inactive; called as phase 0 ends so phase 1 starts with an empty
     * pool.
     */
    private static void clearFruits() {
        for (int i = 0; i < 600; ++i) {
            fruitSprites[i].active = false;
        }        
    }

    /**
     * Draws the moves counter inside a spinning glow, only while moves remain. The radius is sin
     * of burstTimer eased from 0 to 90 degrees, times 50, so it grows to 50 as the tween
     * completes; the glow frame is drawn 10 smaller than the blade frame.
     */
    public static void drawTimerHud() {
        if (Board.movesLeft > 0) {
            float elapsed = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
            float phase = burstTimer.ease(400.0f, 1.0f, 0.0f, 90.0f, 1.0f, 30);
            float radius = (float)Math.sin(Math.toRadians((double)phase)) * 50.0f;
            // At 0.72 degrees per elapsed unit, an elapsed of 25 turns the blade 18 degrees;
            // updateResult advances the same FruitSlicer.bladeAngle.
            FruitSlicer.bladeAngle += elapsed * 0.72f;
            // Wraps to exactly 0 instead of subtracting 360, so any overshoot is dropped: 355 plus
            // 12 gives 0, not 7.
            if (FruitSlicer.bladeAngle >= 360.0f) {
                FruitSlicer.bladeAngle = 0.0f;
            }
            // Subtracting from 360 draws the rotation in the opposite direction to the angle's
            // growth.
            float rotation = 360.0f - FruitSlicer.bladeAngle;
            SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "fruit_glow.png", rotation, true, 15.0f, 15.0f, radius - 10.0f, radius - 10.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f);
            SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "blade_normal.png", 360.0f - FruitSlicer.bladeAngle, true, 15.0f, 15.0f, radius, radius, 0.0f, 0.0f, 0.125f, 1.0f, 1.0f, 0.5f, 0.5f);
            Math.sin(Math.toRadians((double)(phase * 2.0f)));
            FontStyles.titanDigitStyle.drawTextBlock(5, "" + Board.movesLeft, 15.0f, 13.0f, 100.0f, 100.0f, 0.5f, 0.0f, Color.rgb(255, 255, 128), 255.0f, 0);
        }
    }

    /**
     * Per-frame driver that returns without drawing while active is false. It draws the shared
     * glow first, then the current phase's content, then the star particles in phase 1.
     */
    public static void updateResult() {
        float elapsed = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
        if (active) {
            // Spinning blade glow is shown until the slicer has spawned or the end phases begin
            if ((!FruitSlicer.active || !FruitSlicer.spawned) && phase < 3) {
                // width and height stay 15 until burstTimer finishes, then ease to 160 and 100 on
                // the glow tweens; they fill the same argument slots that drawTimerHud fills with
                // its fixed 15, 15.
                float width;
                float height;
                // Base size is 50; the wave replaces it only after both glow tweens finish.
                float scale = 50.0f;
                if (burstTimer.isDone()) {
                    if (introDone) {
                        introDone = false;
                    }
                    width = glowRadiusTimer.ease(600.0f, 1.0f, 15.0f, 160.0f, 1.0f, 30);
                    height = pulseTimer.ease(600.0f, 1.0f, 15.0f, 100.0f, 1.0f, 30);
                    if (glowRadiusTimer.isDone() && pulseTimer.isDone()) {
                        // waveTimer eases from 0 to 180 degrees, so the sine rises to 1 and falls
                        // back to 0, and scale goes from 50 up to 75 at 90 degrees and back to 50.
                        float oscillation = (float)Math.sin(Math.toRadians((double)waveTimer.ease(200.0f, 1.0f, 0.0f, 180.0f, 1.0f, 4)));
                        scale = oscillation * 25.0f + 50.0f;
                    }
                    // Turns at 0.6 per elapsed unit, a little slower than drawTimerHud's 0.72.
                    FruitSlicer.bladeAngle += elapsed * 0.6f;
                    if (FruitSlicer.bladeAngle >= 360.0f) {
                        FruitSlicer.bladeAngle = 0.0f;
                    }
                } else {
                    width = 15.0f;
                    height = 15.0f;
                }
                float angle = 360.0f - FruitSlicer.bladeAngle;
                SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "fruit_glow.png", angle, true, width, height, scale - 15.0f, scale - 15.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f);
                SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "blade_normal.png", 360.0f - FruitSlicer.bladeAngle, true, width, height, scale, scale, 0.0f, 0.0f, 0.125f, 1.0f, 1.0f, 0.5f, 0.5f);
            }
            switch (phase) {
            	case 0: {
	                // Phase 0 ends only when all three glow tweens finish; start reset them, so
	                // this waits for the full grow and pulse.
	                if (glowRadiusTimer.isDone() && pulseTimer.isDone() && waveTimer.isDone()) {
	                    System.currentTimeMillis();
	                    // Empties the fruit pool and the slice effect before phase 1 uses them;
	                    // sliceTimer restarts in its non-looping state, so phase 1 opens with the
	                    // growing frame.
	                    clearFruits();
	                    sliceEffect.reset();
	                    phase = 1;
	                    sliceTimer.resetLooping(false);
	                    // Scatter star particles from the source cell
	                    for (int i = 0; i < starAngles.length; ++i) {
	                    	// The radius is randomInt(5) + 15. With radius 15 and angle 0.1 the
	                    	// offsets passed on are about 14.93 + 15 = 29.93 and 1.50 + 15 =
	                    	// 16.50.
	                    	int rand = Board.randomInt(5) + 15;
	                        float radius = rand;
	                        float cosA = (float)Math.cos(starAngles[i]) * radius;
	                        float sinA = radius * (float)Math.sin(starAngles[i]);
	                        // rand is reused for a second random value, randomInt(5) + 18, which
	                        // is passed after the offsets.
	                        rand = Board.randomInt(5) + 18;
	                        int type = Board.randomInt(1);
	                        // Every particle starts from the centre of the cell at
	                        // Shooter.sourceRow and sourceCol, so those must index a valid cell of
	                        // Board.cells.
	                        particles[i] = new Particle(Board.cells[Shooter.sourceRow][Shooter.sourceCol].centerX, Board.cells[Shooter.sourceRow][Shooter.sourceCol].centerY, cosA + 15.0f, sinA + 15.0f, rand, 1.0f, type, 400.0f);
	                    } 
	                } 
	                break;
            	}	
            	case 1: {
	                float size;
	                // While sliceTimer is not looping, the frame grows from 0 to 30 and, once the
	                // tween is done, sliceEffect.update runs every frame. In the looping state the
	                // frame shrinks from 30 to 0 and the slice effect is not updated.
	                if (!sliceTimer.isLooping()) {
	                    size = sliceTimer.easeFixed(10.0f, 0.0f, 30.0f, 4.0f, 0);
	                    // Tween.accumulateTime(5.0f) fills the angle slot, so the frame turns
	                    // while it scales.
	                    SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "fruit_glow1.png", Tween.accumulateTime(5.0f), false, 15.0f, 15.0f, size, size, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f);
	                    if (sliceTimer.isDone()) {
	                        sliceEffect.update();
	                    }
	                } else {
	                    size = sliceTimer.easeFixed(10.0f, 30.0f, 0.0f, 4.0f, 0);
	                    SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "fruit_glow1.png", Tween.accumulateTime(5.0f), false, 30.0f, 15.0f, size, size, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f);
	                }
	        		break;
            	}
            		
            	// Phase 3 waits until the board is neither paused nor transitioning, then captures
            	// the board once and switches to phase 4.
            	case 3: {
	                if (!Board.paused && !Board.transitioning) {
	                    // Clears framebuffer 3, sets the level seed, then redraws the board and
	                    // the extra layer of the current levelType; phase 4 shows framebuffer 3 as
	                    // a full 320 by 480 sprite.
	                    SpriteRenderer2.clearFramebuffer(3);
	                    Board.setLevelSeed(FruitLayout.seedValue);
	                    if (Board.levelType == 12) {
	                        Board.clearSelection();
	                    }
	                    // RevealItMode tiles are updated only while that level is not complete.
	                    if (Board.levelType == 10 && !RevealItMode.levelComplete) { 
	                    	RevealItMode.updateTiles(); 
	                    }
	                    
	                    Board.drawBoard();
	                    if (Board.levelType == 7) {
	                        FreezingCandyMode.drawAllIceCubes();
	                    }
	                    if (Board.levelType == 13) {
	                        SpiderMode.drawPieces();
	                        SpiderMode.drawPlacedPieces();
	                    }
	                    if (Board.levelType == 5) {
	                        MiningGems.drawAllGems();
	                    }
	                    if (Board.levelType == 11) {
	                        ReducingCandyMode.drawSlots();
	                    }
	                    if (Board.levelType == 4) {
	                        WordManiaGame.flashPending(); 
	                    }
	                    
	                    if (Board.levelType == 6) {
	                        SnowFallMode.refreshAllCubes();
	                    }
	                    if (Board.levelType == 2) {
	                        ButterflyMode.updateAnimations();
	                    }
	                    if (Board.levelType == 9) {
	                        GemModeLogic.updateCells();
	                    }
	                    if (Board.levelType == 3) {
	                        GemManiaModes.drawCounters();
	                    }
	                    
	                    // Drawn for every levelType, after the mode-specific layers.
	                    NegativePowerMode.drawPieces();
	                    
	                    SpriteRenderer2.unbindTexture();
	                    
	                    // Resets the slide values so phase 4 starts with the board unshifted and
	                    // the banner at its off-screen start.
	                    ResultScreen.rewardOffset = 0.0f;
	                    phase = 4;
	                    Board.progressTimer.resetProgress();
	                    SpellPowers.panelTween.resetProgress();
	                    slideTimer.resetProgress();
	                    resultTimer.resetProgress();
	            		// Phase 4 slides the board only while LevelBanner.mode is 0.
	            		LevelBanner.mode = 2;
	            		LevelBanner.resetPosition();
                    }
	                break;
            	}	
                case 4: {
	                // The first frame of phase 4 repeats the phase 3 capture; endSequenceStarted
	                // is set before drawing, so later frames go straight to the slide.
	                if (!endSequenceStarted) {
	                    SpriteRenderer2.clearFramebuffer(3);
	                    Board.setLevelSeed(FruitLayout.seedValue);
	                    if (Board.levelType == 12) {
	                    	Board.clearSelection(); 
	                    }
	                    endSequenceStarted = true;
	                    if (Board.levelType == 10 && !RevealItMode.levelComplete) {
	                    	RevealItMode.updateTiles(); 
	                    } 
	                    Board.drawBoard();
	                    if (Board.levelType == 7) {
	                        FreezingCandyMode.drawAllIceCubes();
	                    }
	                    
	                    if (Board.levelType == 13) {
	                        SpiderMode.drawPieces();
	                        SpiderMode.drawPlacedPieces();
	                    }
	                    if (Board.levelType == 5) {
	                        MiningGems.drawAllGems();
	                    }
	                    if (Board.levelType == 9) {
	                        GemModeLogic.updateCells();
	                    }
	                    if (Board.levelType == 11) {
	                        ReducingCandyMode.drawSlots();
	                    }
	                    if (Board.levelType == 4) {
	                        WordManiaGame.flashPending();
	                    }
	                    
	                    if (Board.levelType == 6) {
	                        SnowFallMode.refreshAllCubes();
	                    }
	                    if (Board.levelType == 2) {
	                        ButterflyMode.updateAnimations();
	                    }
	                    if (Board.levelType == 3) {
	                        GemManiaModes.drawCounters();
	                    }
                        
	                    NegativePowerMode.drawPieces();
	                    SpriteRenderer2.unbindTexture();
	                } 
	                
	                // The board slides right from 0 to 330 only while LevelBanner.mode is 0. In
	                // any other mode the offset stays 0, so the banner block below, which needs an
	                // offset over 160, does not run.
	                if (LevelBanner.mode == 0) {
	                    rewardOffset = slideTimer.ease(1000.0f, 8.0f, 0.0f, 330.0f, 5.0f, 0);
	                } else {
	                    rewardOffset = 0.0f;
	                }
	                SpriteRenderer2.drawFramebufferSprite(3, rewardOffset, 0.0f, 320.0f, 480.0f);
	                // Past 160, half of the 320 width, resultTimer eases the banner's x from one
	                // panel width off the left edge to the centre at 160.
	                if (rewardOffset > 160.0f) {
	                    float left = resultTimer.easeFixed(10.0f, -AlertLayouts.posterPanel.width, 160.0f, 10.0f, 1);
	                    float top = Easing.interpolate(0.0f, 100.0f, -AlertLayouts.posterPanel.width, 160.0f, left);
	                    drawBanner(left, top);
	                }
	                LevelBanner.draw();
	                // Phase 4 ends only after both slides finish.
	                if (resultTimer.isDone() && slideTimer.isDone()) {
	                    // Unlocked achievements first open the wheel screen in state 16; the
	                    // scroller starts at -2260 and moves 2430 over 1500, ending at 170. While
	                    // WheelScreen.state is nonzero the next block is skipped, and phase 4
	                    // keeps drawing until it returns to 0.
	                    if (AchievementManager.unlocked.size() > 0 && WheelScreen.state == 0) {
	                        Layers.squashLayer.restart(false);
	                        AchievementManager.scrollView.scroller.forceFinished(true);
	                        AchievementManager.scrollView.scroller.startScroll(0, -2260, 0, 2430, 1500);
	                        WheelScreen.setState(16, 0);
	                        AchievementManager.pendingUnlock = true;
	                        AchievementManager.rewardCoins = 0;
	                    }
	                    // Entering phase 6 fades the music, plays the close sound, resets both
	                    // slide tweens and the count-up, and caches a reward video.
	                    if (WheelScreen.state == 0) {
	                        phase = 6;
	                        if (MainMenuScreen.isMusicOn() && MusicServiceConnection.getService() != null) {
	                            MusicServiceConnection.getService().fadeOut(1);
	                        }
	                        if (MainMenuScreen.isSoundOn()) {
	                            SoundPlayer.playSound(R.raw.windowout_sud2);
	                        }
	                        slideTimer.resetProgress();
	                        resultTimer.resetProgress();
	                        displayedScore = 0;
	                        scoreSoundStep = 0;
	                        IGT_Ad_RewardVideoAdManager.cacheRewardVideo();
	                        boolean shared = false;
	                        // A pending feed story is posted only when posting is enabled and
	                        // storyCount is nonzero and maps to a level. Both flags are cleared
	                        // after posting but left as they are when no level is found.
	                        if (FeedStoryPoster.postingEnabled && FeedStoryPoster.storyCount != 0) {
	                            MapPoint point = GameProgress.getLevel(FeedStoryPoster.storyCount);
	                            if (point != null) {
	                                shared = FeedStoryPoster.postFeedStory(point, false);
	                                FeedStoryPoster.postingEnabled = false;
	                                FeedStoryPoster.storyCount = 0;
	                            } else {
	                                shared = false;
	                            }
	                        }
	                        // shouldShowRate is evaluated here, before phase 6 calls
	                        // checkRatePrompt; the interstitial is skipped when a story was posted
	                        // or a rate prompt is due.
	                        boolean shouldRate = shouldShowRate();
	                        if (!shared && !shouldRate) {
	                            IGT_GameActivity.showInterstitialIfDue();
	                        }
	                        // A levelResult of 1 starts the win mascot at 14, and 2 starts the
	                        // fail ping-pong at 7, played backward first. Any other value leaves
	                        // popupState as it was.
	                        GameScreen.burstEffects.reset();
	                        if (Board.levelResult == 1) {
	                            popupState = 14;
	                            if (MainMenuScreen.isSoundOn()) {
	                                SoundPlayer.playSound(R.raw.gameover_sud);
	                                SoundPlayer.playSound(R.raw.levelstarrotate_sud);
	                            }
	                        } else if (Board.levelResult == 2) {
	                            popupState = 7;
	                            GameScreen.burstEffects.setForward(false);
	                            if (MainMenuScreen.isSoundOn()) {
	                                SoundPlayer.playSound(R.raw.gm_ovr_sud);
	                            }
	                        } 
	                    }
	                }
	                break;
                }
                    
	            // The banner is fixed at the centre; the reward screen draws over it once the
	            // bonus is collected.
	            case 6:
	                drawBanner(160.0f, 100.0f);
	                if (GameScreen.bonusCollected) {
	                    GameScreen.drawRewardScreen();
	                }
	            	break;
	            	
	            // Draws a single full-screen 320 by 480 sprite using MainMenuScreen's region
	            // coordinates.
	            case 9:
	                SpriteRenderer2.drawSprite(1648773539, 160.0f, 240.0f, 320.0f, 480.0f, MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW, MainMenuScreen.regionH, 1.0f, 0.5f, 0.5f);
	                break;
            }
            // Star particles are drawn only in phase 1, after the phase content, using the slots
            // filled as phase 0 ended.
            if (phase == 1) {
                for (int i = 0; i < starAngles.length; ++i) {
                    Particle particle = particles[i];
                    float x;
                    float y;
                    // kind 0 uses easing curve 30 and any other kind uses 19; both ease each axis
                    // from 15 to the particle's end value.
                    if (particle.kind == 0) {
                        x = particle.tweenX.ease(particle.delay, 1.0f, 15.0f, particle.endX, 1.0f, 30);
                        y = particle.tweenY.ease(particle.delay, 1.0f, 15.0f, particle.endY, 1.0f, 30);
                    } else {
                        x = particle.tweenX.ease(particle.delay, 1.0f, 15.0f, particle.endX, 1.0f, 19);
                        y = particle.tweenY.ease(particle.delay, 1.0f, 15.0f, particle.endY, 1.0f, 19);
                    } 
                    SpriteRenderer2.drawSprite(R.drawable.star_ice, new float[]{x, y, particle.timeScale, particle.timeScale, 0.5f, 0.5f});
                    // Once both axes finish, the tweens reset, so each star repeats its flight for
                    // as long as phase 1 lasts.
                    if (particle.tweenX.isDone() && particle.tweenY.isDone()) {
                        particle.tweenX.resetProgress();
                        particle.tweenY.resetProgress();
                    } 
                } 
            } 
        } 
    } 

    /**
     * Lays out and draws the result poster with its centre at x and at a fixed y of 240. Points
     * passed to xAt and yAt are in the panel's own layout units, and scaledWidthFor and
     * scaledHeightFor scale sizes the same way, so changing x moves every element together.
     */
    private static void drawBanner(float x, float y) {
        AlertLayouts.posterPanel.setPosition(x, 240.0f, 0.5f, 0.5f);
        // The leaderboard rects follow the panel: the left one covers panel x 23 to 433 and the
        // right one 447 to 629, both spanning y 510 to 959.
        Leaderboard.leftPanelRect.set(AlertLayouts.posterPanel.xAt(23.0f), AlertLayouts.posterPanel.yAt(510.0f), AlertLayouts.posterPanel.xAt(433.0f), AlertLayouts.posterPanel.yAt(959.0f));
        Leaderboard.rightPanelRect.set(AlertLayouts.posterPanel.xAt(447.0f), AlertLayouts.posterPanel.yAt(510.0f), AlertLayouts.posterPanel.xAt(629.0f), AlertLayouts.posterPanel.yAt(959.0f));
        SpriteRenderer2.drawSprite(AlertLayouts.posterPanel.index, new float[]{AlertLayouts.posterPanel.posX, AlertLayouts.posterPanel.posY, AlertLayouts.posterPanel.width, AlertLayouts.posterPanel.height, 0.5f, 0.5f});
        SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false, AlertLayouts.posterPanel.xAt(327.0f), AlertLayouts.posterPanel.yAt(15.0f), AlertLayouts.posterPanel.scaledWidthFor(190.0f), AlertLayouts.posterPanel.scaledHeightFor(52.0f), 0.5f, 0.5f);
        // Three stars; the outer two are tilted and set lower
        for (int i = -1; i < 2; ++i) {
            // i values of -1, 0 and 1 place stars at panel x 217, 327 and 437. The outer two
            // rotate by 330 and 390 degrees at y 150, and the middle one stays upright at y 120.
            int rand = 327 + i * 110;
            if (i != 0) {
                SpriteRenderer2.beginScene(i * 30 + 360, AlertLayouts.posterPanel.xAt((float)rand), AlertLayouts.posterPanel.yAt(150.0f), 0.0f, 0.0f, 0.0f, 1.0f);
                SpriteRenderer2.drawAtlasFrame(17827667, "star_disable.png", false, AlertLayouts.posterPanel.xAt((float)rand), AlertLayouts.posterPanel.yAt(150.0f), AlertLayouts.posterPanel.scaledWidthFor(50.0f), AlertLayouts.posterPanel.scaledHeightFor(50.0f), 0.5f, 0.5f);
                SpriteRenderer2.endScene();
                continue;
            } 
            SpriteRenderer2.drawAtlasFrame(17827667, "star_disable.png", false, AlertLayouts.posterPanel.xAt((float)rand), AlertLayouts.posterPanel.yAt(120.0f), AlertLayouts.posterPanel.scaledWidthFor(50.0f), AlertLayouts.posterPanel.scaledHeightFor(50.0f), 0.5f, 0.5f);
        } 
        // Earned stars are updated only in phase 6 after a levelResult of 1, for Board.starCount
        // stars.
        if (phase == 6 && Board.levelResult == 1) {
            StarManager.active = StarManager.updateStars(Board.starCount);
        }
        // The mascot is drawn at the point halfway across and 48 percent down, computed from the
        // first four values that drawAtlasFrame returns for the base frame.
        float[] translate = SpriteRenderer2.drawAtlasFrame(-96305483, "playalert_base.png", false, AlertLayouts.posterPanel.xAt(325.0f), AlertLayouts.posterPanel.yAt(430.0f), AlertLayouts.posterPanel.scaledWidthFor(78.0f), AlertLayouts.posterPanel.scaledHeightFor(40.0f), 0.5f, 0.5f);
        if (Board.levelResult == 1) {
            drawRewardScreenTaps(translate[0] + translate[2] * 0.5f, translate[1] + translate[3] * 0.48f);
            FontStyles.alphabetScriptStyle.drawTextAligned(R.string.txt_LevelUp, AppContext.getContext().getString(R.string.txt_LevelUp), AlertLayouts.posterPanel.xAt(325.0f), AlertLayouts.posterPanel.yAt(-7.0f), AlertLayouts.posterPanel.scaledWidthFor(150.0f), AlertLayouts.posterPanel.scaledHeightFor(52.0f), AlertLayouts.posterPanel.getScaleFactor(0.47f), -6.0f, Color.rgb(250, 234, 61), 255.0f, 0);
            // After a win the right-hand button is home when LevelMap.bonusUnlocked is set, and
            // go-to-map otherwise; after any other result it is always home.
            if (LevelMap.bonusUnlocked) {
                MainMenuScreen.homeButton.placeAt(AlertLayouts.posterPanel.xAt(455.0f), AlertLayouts.posterPanel.yAt(360.0f), AlertLayouts.posterPanel.scaledWidthFor(35.0f), AlertLayouts.posterPanel.scaledHeightFor(35.0f), 0.5f, 0.5f);
                MainMenuScreen.homeButton.draw();
            } else {
                MainMenuScreen.goToMapButton.placeAt(AlertLayouts.posterPanel.xAt(455.0f), AlertLayouts.posterPanel.yAt(360.0f), AlertLayouts.posterPanel.scaledWidthFor(35.0f), AlertLayouts.posterPanel.scaledHeightFor(35.0f), 0.5f, 0.5f);
                MainMenuScreen.goToMapButton.draw();
            } 
        } else {
            drawPopupTaps(translate[0] + translate[2] * 0.5f, translate[1] + translate[3] * 0.48f);
            FontStyles.alphabetScriptStyle.drawTextAligned(R.string.txt_LevelFailed, AppContext.getContext().getString(R.string.txt_LevelFailed), AlertLayouts.posterPanel.xAt(325.0f), AlertLayouts.posterPanel.yAt(-7.0f), AlertLayouts.posterPanel.scaledWidthFor(150.0f), AlertLayouts.posterPanel.scaledHeightFor(52.0f), AlertLayouts.posterPanel.getScaleFactor(0.47f), -6.0f, Color.rgb(250, 234, 61), 255.0f, 0);
            MainMenuScreen.homeButton.placeAt(AlertLayouts.posterPanel.xAt(455.0f), AlertLayouts.posterPanel.yAt(360.0f), AlertLayouts.posterPanel.scaledWidthFor(35.0f), AlertLayouts.posterPanel.scaledHeightFor(35.0f), 0.5f, 0.5f);
            MainMenuScreen.homeButton.draw();
        } 
        if (phase == 6) {
            // Saved score stored under key 99; negative values are clamped to 0.
            int bonusScore = IGT_GameActivity.preferences.getInt(99, 0, false);
            if (bonusScore <= 0) {
                bonusScore = 0;
            }
            if (Board.levelResult == 1) {
                // Called on every frame of a phase 6 win, so the rate-prompt scheduling is checked
                // each frame.
                checkRatePrompt();
                // Count the shown score up towards the bonus, with a tick sound every seventh
                int score = (int)Math.ceil(displayedScore + (float)bonusScore / 1000.0f * GameRenderer.getElapsedTime());
                // Each frame adds bonusScore / 1000 per elapsed unit, rounded up. With a bonus of
                // 3500 and an elapsed of 16 this adds 56, so the total is reached after about 1000
                // elapsed units.
                displayedScore = score;
                // The count is clamped at the target, so a bonus of 0 lands on 0 on the first
                // frame with no tick. A tick plays when the shown value reaches step times
                // bonus/7, at most one per frame: with 3500 that is at 0, 500, 1000 and so on up
                // to 3000.
                if (bonusScore >= 0 && score >= bonusScore) {
                    displayedScore = bonusScore;
                } else if (bonusScore < 0 && score <= bonusScore) {
                    displayedScore = bonusScore;
                } else if (MainMenuScreen.isSoundOn()) {
                    float threshold = (float)Math.abs(bonusScore) / 7.0f;
                    if ((float)Math.abs(displayedScore) >= (float)scoreSoundStep * threshold) {
                        SoundPlayer.playSound(R.raw.fruitcount_sud1);
                        ++scoreSoundStep;
                    }
                } 
                FontStyles.scoreDigitStyle.drawTextBlock(10, "" + displayedScore, AlertLayouts.posterPanel.xAt(325.0f), AlertLayouts.posterPanel.yAt(245.0f), AlertLayouts.posterPanel.scaledWidthFor(300.0f), AlertLayouts.posterPanel.scaledHeightFor(200.0f), AlertLayouts.posterPanel.getScaleFactor(0.5f), -7.0f, Color.rgb(255, 255, 255), 255.0f, 0);
            } else if (Board.levelResult == 2) {
                FontStyles.scoreDigitStyle.drawTextBlock(10, "" + bonusScore, AlertLayouts.posterPanel.xAt(325.0f), AlertLayouts.posterPanel.yAt(245.0f), AlertLayouts.posterPanel.scaledWidthFor(300.0f), AlertLayouts.posterPanel.scaledHeightFor(200.0f), AlertLayouts.posterPanel.getScaleFactor(0.5f), -7.0f, Color.rgb(255, 255, 255), 255.0f, 0);
            } 
            // The close button's wobble starts 1000 ms after rewardStartTime, and
            // updateRewardTimer moves that time forward each time the wave returns to phase 0.
            float timerVisual = 0.0f;
            if (rewardStartTime == 0L) {
                rewardStartTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - rewardStartTime >= 1000L) {
                timerVisual = updateRewardTimer();
            }
            float rewardPanelY;
            // Before the bonus is collected the popup rises from y 1500 to 460; after collection
            // it drops from 460 to 600, both on slideTimer.
            if (!GameScreen.bonusCollected) {
                rewardPanelY = slideTimer.ease(1000.0f, 5.0f, 1500.0f, 460.0f, 7.0f, 16);
            } else {
                rewardPanelY = slideTimer.ease(1000.0f, 10.0f, 460.0f, 600.0f, 7.0f, 16);
            }
            SpriteRenderer2.drawAtlasFrame(1833220346, "rewardpopup_2.png", true, 160.0f, rewardPanelY, 96.0f, 48.0f, 0.5f, 0.5f);
            // The close button sits 5 below the popup centre, shifted up by the wobble value.
            MainMenuScreen.redBoxClosedButton.placeFlipped(true, 155.0f, rewardPanelY + 5.0f - timerVisual, 30.0f, 30.0f, 0.5f, 0.5f);
            MainMenuScreen.redBoxClosedButton.setVisible(true);
            MainMenuScreen.redBoxClosedButton.draw();
        } 
        // The retry button is drawn for every result, and the leaderboard header is drawn last, on
        // top.
        MainMenuScreen.retryButton.placeAt(AlertLayouts.posterPanel.xAt(195.0f), AlertLayouts.posterPanel.yAt(360.0f), AlertLayouts.posterPanel.scaledWidthFor(35.0f), AlertLayouts.posterPanel.scaledHeightFor(35.0f), 0.5f, 0.5f);
        MainMenuScreen.retryButton.draw();
        Leaderboard.drawHeader();
    } 

    /**
     * Schedules the rate alert, then saves an incremented shown count and the next allowed time.
     * The first branch fires when modeLevelsPlayed1 is exactly 6 and rate_it_7th is unset, and it
     * sets that flag; otherwise RateItAlert.shouldShowRateAlert decides.
     */
    public static void checkRatePrompt() {
        int classicCount = GameProgress.modePrefs.getInt("modeLevelsPlayed1", 0, true);
        GameProgress.modePrefs.getInt("modeLevelsPlayed12", 0, true);
        GameProgress.modePrefs.getInt("modeLevelsPlayed10", 0, true);
        boolean alreadyPrompted = IGT_GameActivity.preferences.getBoolean("rate_it_7th", false, false);
        // Next prompt comes after two days, or seven once it has been shown four times
        if (classicCount == 6 && !alreadyPrompted) {
        	IGT_GameActivity.preferences.setBoolean("rate_it_7th", true, true);
            RateItAlert.scheduleRateAlert();
            long currentTime = System.currentTimeMillis();
            int shownCount = RateItAlert.getRateItAlertShownCount();
            // 604800000 ms is 7 days and 172800000 ms is 2 days. With shownCount 3 the next time
            // is now plus 2 days and the count becomes 4, so the prompt after that waits 7 days.
            long nextTime = currentTime + (long)(shownCount >= 4 ? 604800000 : 172800000);
            RateItAlert.setRateItAlertShownCount(shownCount + 1);
            RateItAlert.setRateItAlertShownTime(nextTime);
        } else if (RateItAlert.shouldShowRateAlert()) {
        	IGT_GameActivity.preferences.setBoolean("rate_it_7th", true, true);
            RateItAlert.scheduleRateAlert();
            long currentTime = System.currentTimeMillis();
            int shownCount = RateItAlert.getRateItAlertShownCount();
            long nextTime = currentTime + (long)(shownCount >= 4 ? 604800000 : 172800000);
            RateItAlert.setRateItAlertShownCount(shownCount + 1);
            RateItAlert.setRateItAlertShownTime(nextTime);
        }
    }

    /**
     * Returns true when rate_it_7th is unset and one count matches its exact trigger, 9 for
     * modeLevelsPlayed1 or 2 for modeLevelsPlayed12 or modeLevelsPlayed10. It also returns true
     * whenever RateItAlert.shouldShowRateAlert does, whatever the flag. The match is exact, so a
     * count of 10 does not trigger; nothing is saved here.
     */
    public static boolean shouldShowRate() {
        int classicCount = GameProgress.modePrefs.getInt("modeLevelsPlayed1", 0, true);
        int ninjaCount = GameProgress.modePrefs.getInt("modeLevelsPlayed12", 0, true);
        int wordCount = GameProgress.modePrefs.getInt("modeLevelsPlayed10", 0, true);
        boolean alreadyPrompted = IGT_GameActivity.preferences.getBoolean("rate_it_7th", false, false);
        return (classicCount == 9 || ninjaCount == 2 || wordCount == 2) && !alreadyPrompted || RateItAlert.shouldShowRateAlert();
    }

    /**
     * Advances scoreTimer's damped wave by the frame delta / 1000 × 2, so a delta of 16 gives
     * 0.032, with a target of 10 times the viewport scale. drawBanner subtracts the returned
     * offset from the close button's y.
     */
    private static float updateRewardTimer() {
        float update = ((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / 1000.0f) * 2.0f;
        float target = Viewport.getScale() * 10.0f;
        float result = scoreTimer.dampedWave(update, target, 1.0f, 0.9f);
        // When the wave's phase is back at 0, restarting rewardStartTime makes drawBanner wait
        // another 1000 ms before calling this again.
        if (scoreTimer.getPhase() == 0.0f) {
            rewardStartTime = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Alternates the win mascot between two 16-frame animations. When the current one finishes, it
     * is reset and randomInt(2) is rolled: 1 switches between states 14 and 8, and any other value
     * replays the same animation. exclaim stays -1 on frames where nothing finished.
     */
    private static void drawRewardScreenTaps(float taps1, float taps2) {
        int exclaim = -1;
        if (popupState == 14) {
            if (GameScreen.burstEffects.drawSixteenFrameOnce(936035740, false, taps1, taps2, AlertLayouts.posterPanel.scaledWidthFor(60.0f), AlertLayouts.posterPanel.scaledHeightFor(60.0f), 1.0f, 0.5f, 1.0f, 12.0f)) {
                exclaim = Board.randomInt(2);
                GameScreen.burstEffects.reset();
            } 
            if (exclaim == 1) {
                popupState = 8;
            }
        } else if (popupState == 8) {
            if (GameScreen.burstEffects.drawSixteenFrameOnce(641911462, false, taps1, taps2, AlertLayouts.posterPanel.scaledWidthFor(60.0f), AlertLayouts.posterPanel.scaledHeightFor(60.0f), 1.0f, 0.5f, 1.0f, 12.0f)) {
                exclaim = Board.randomInt(2);
                GameScreen.burstEffects.reset();
            } 
            if (exclaim == 1) {
                popupState = 14;
            }
        } 
    }

    /**
     * The fail mascot plays a ping-pong animation in state 7. Each frame drawLabeledPingPong
     * returns false, the direction flips, and a flip from forward to backward rolls randomInt(2).
     * A roll of 1 moves to state -1 and saves a time 1200 ms ahead under boysadtimeingameover.
     */
    private static void drawPopupTaps(float taps1, float taps2) {
        if (popupState == 7) {
        	int exclaim = -1;
            boolean clicked = GameScreen.burstEffects.drawLabeledPingPong(-86567778, "", taps1, taps2, AlertLayouts.posterPanel.scaledWidthFor(60.0f), AlertLayouts.posterPanel.scaledHeightFor(60.0f), 0.5f, 1.0f, 4.0f, 6);
            if (!GameScreen.burstEffects.forward && !clicked) {
                GameScreen.burstEffects.setForward(true);
            } else if (GameScreen.burstEffects.forward && !clicked) {
                GameScreen.burstEffects.setForward(false);
                exclaim = Board.randomInt(2);
            } 
            if (exclaim == 1) {
                popupState = -1;
                IGT_GameActivity.preferences.setLong("boysadtimeingameover", System.currentTimeMillis() + 1200L, true);
            } 
        } else if (System.currentTimeMillis() <= IGT_GameActivity.preferences.getLong("boysadtimeingameover", 0L, false)) {
           SpriteRenderer2.drawSprite(-86567778, new float[]{taps1, taps2, AlertLayouts.posterPanel.scaledWidthFor(60.0f), AlertLayouts.posterPanel.scaledHeightFor(60.0f), 0.0f, 0.0f, 0.166f, 1.0f, 0.5f, 1.0f});
        } 
        // In state -1, once the saved time passes, the still frame is drawn and another roll
        // either restarts the ping-pong backward at state 7 or pushes the saved time 1200 ms
        // further.
        if (popupState == -1) {
            if (System.currentTimeMillis() >= IGT_GameActivity.preferences.getLong("boysadtimeingameover", 0L, false)) {
                SpriteRenderer2.drawSprite(-86567778, new float[]{taps1, taps2, AlertLayouts.posterPanel.scaledWidthFor(60.0f), AlertLayouts.posterPanel.scaledHeightFor(60.0f), 0.0f, 0.0f, 0.166f, 1.0f, 0.5f, 1.0f});
                int rand = Board.randomInt(2);
                if (rand == 1) {
                    popupState = 7;
                    GameScreen.burstEffects.reset();
                    GameScreen.burstEffects.setForward(false);
                } else {
                    IGT_GameActivity.preferences.setLong("boysadtimeingameover", System.currentTimeMillis() + 1200L, true);
                } 
            } 
        } 
    }

    /**
     * Restarts the three trail layers and zeroes each panel's x and y offset; Layers.trailLayers
     * must have at least three entries.
     */
    public static void resetPanels() {
        for (int it = 0; it < 3; ++it) {
            Layers.trailLayers[it].restart(false);
            offsetX[it] = 0.0f;
            offsetY[it] = 0.0f;
        } 
    }

    /**
     * Turns the sequence on and chooses its first phase from the board's state.
     */
    public static void start() {
        active = true;
        
        // Consumes a pending spell state. selectedItem is set to 100 (none) whenever it was enabled.
        if (SpellPowers.enabled) {
            SpellPowers.enabled = false;
            AdControl.selectedItem = 100;
            SpellPowers.spellTween.resetProgress();
            Layers.scoreLayer.reset();
            SpellPowers.panelTween.resetProgress();
        } 
        
        // hasFruit stays true for every levelType except 11; there it is true only if some
        // occupied cell in the 9 by 9 grid has a tileType from 0 to 7.
        boolean hasFruit = true;
        if (Board.levelType == 11) {
            hasFruit = false;
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 9; ++col) {
                    if (Board.cells[row][col].occupied && Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType <= 7) {
                        hasFruit = true;
                        // The break leaves only the inner loop; the outer loop keeps scanning, but
                        // hasFruit cannot go back to false.
                        break;
                    } 
                }
            }
        } 
        // Skips the intro and goes straight to phase 4 when levelResult is 2, no moves remain, a
        // levelType 11 board has no fruit, or Board.getMode() is 7. Clearing endSequenceStarted
        // makes phase 4 capture the board on its first frame.
        if (Board.levelResult == 2 || Board.movesLeft <= 0 || Board.levelType == 11 && !hasFruit || Board.getMode() == 7) {
            endSequenceStarted = false;
            phase = 4;
            // Only a levelResult of 1 with no moves left sets LevelBanner.mode to 2 here; in every
            // other case the banner keeps its mode.
            if (Board.levelResult == 1 && Board.movesLeft <= 0) {
        		LevelBanner.mode = 2;
        		LevelBanner.resetPosition();
            }
            Board.progressTimer.resetProgress();
            SpellPowers.panelTween.resetProgress();
            slideTimer.resetProgress();
            resultTimer.resetProgress();
        } else {
        	// The normal path starts at phase 0 with the three glow tweens reset, so the phase 0
        	// exit test waits for them again.
        	phase = 0;
            waveTimer.resetProgress();
            glowRadiusTimer.resetProgress();
            pulseTimer.resetProgress();
        }
    } 

}
