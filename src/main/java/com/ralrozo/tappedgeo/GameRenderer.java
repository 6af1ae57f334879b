/*
 * Drives the game's OpenGL render loop and routes touch input. The GL thread calls onDrawFrame
 * each frame, which dispatches on gameState: a staged loading sequence while STARTED, then the
 * main menu and map, or a running level. After the state branch, each frame updates shared
 * overlays, music, frame timing and lives. Almost all state is static and shared with the other
 * screens, so any thread that calls into this class reads and writes the same fields. handleTouch
 * runs outside the GL thread and spins on the volatile drawing flag before it changes map or level
 * state. The expected call order is the constructor, initGame, then onSurfaceCreated, which sets
 * gameState to STARTED so that loading runs first.
 */
package com.ralrozo.tappedgeo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.ralrozo.an.adlibrary2.Ad_Handler;
import com.ralrozo.an.adlibrary2.IGT_Ad_IntsDataHelper;
import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.an.animation.SeaLife;
import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.GateUnlockDialog;
import com.ralrozo.an.animation.SliceEffect;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.board.CatchTheFlagMode;
import com.ralrozo.an.board.FreezingCandyMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.board.LevelLoader;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.bonus.AboutPopup;
import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.BonusManager;
import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.GiftBox;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.LevelSlotManager;
import com.ralrozo.an.bonus.LuckyWheel;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.Leaderboard;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.gllibrary.music.MusicService;
import com.ralrozo.gllibrary.music.MusicServiceConnection;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.cache.TextureCache;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.map.MapView;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.an.menu.SlideAnimator;
import com.ralrozo.popup_alerts.PopupManager;
import com.ralrozo.popup_alerts.RateItAlert;
import com.ralrozo.popup_alerts.StorePopup;
import com.ralrozo.facebook.FacebookManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as the GLSurfaceView renderer and also receives the ad library's interstitial and
 * rewarded-video callbacks, so ad events change game state directly.
 */
public class GameRenderer implements GLSurfaceView.Renderer,
    IGT_Ad_IntsDataHelper.IGT_IntsAdListener,
    IGT_Ad_RewardVideoAdManager.VideoRewardListener {

    /**
     * Created and set up in initManagers; its selected level id drives music choice and level
     * loading, and updateFrameRate uses its frameIndex fields.
     */
    public static GateRenderer gateRenderer;
    private final Context context;
    /**
     * True only while onDrawFrame is drawing; it is volatile so the busy-wait loops in handleTouch
     * see the GL thread's writes without locking.
     */
    private static volatile boolean drawing = false;
    private static long lastEventTime = 0L;
    /**
     * The virtual coordinate space, 320 by 480, in which tints, banners and layouts are
     * positioned; touches are mapped into it before hit testing.
     */
    public static final float REFERENCE_WIDTH = 320f;
    public static final float REFERENCE_HEIGHT = 480f;
    private static IGT_GameActivity gameActivity;
    public MapView gestureHandler;
    /**
     * Its progress is reset each time the GL surface is created.
     */
    public static final Tween renderBuffer = new Tween();
    /**
     * Number of one-second FPS readings averaged so far; recordFpsSample restarts the average once
     * this passes 100,000,000.
     */
    public static long sampleCount;
    private static double fpsSampleTotal;
    private static int averageFps;
    IGT_GameActivity activityStub = new IGT_GameActivity();
    /**
     * Its steps run one per frame during loading stage 2, and it draws the loading bar.
     */
    private final StartupSequence loadingScreen = new StartupSequence();
    /**
     * Fraction from 0 to 1 of the logo tag bar drawn in loading stage 1; it is clamped at 1.
     */
    private float loadingProgress = 0f;
    private final Tween loadingAnimator = new Tween();
    /**
     * Wall-clock milliseconds at the start of the current and previous frame; their difference is
     * the frame's elapsed time that animations and particles use.
     */
    public static long currentFrameTime, lastFrameTime;
    /**
     * Start of the current FPS measuring window and the number of frames counted in it.
     */
    private static long lastFpsTime;
    private static int frameCounter;
    private static double currentFps;
    /**
     * Values of gameState: 0 while the loading sequence runs, 1 for the menu and map, 2 while a
     * level is played.
     */
    public static final int GAME_STATE_STARTED = 0;
    public static final int GAME_STATE_RUNNING = 1;
    public static final int GAME_STATE_LEVEL_RUNNING = 2;
    public static int gameState;
    public LevelMap mapScreen;
    public static GameScreen gameScreen;
    public static EndpointMapScreen endpointMapScreen;
    public static AdControl adControl;
    /**
     * musicChangeRequested asks updateMusic for a fresh start track, and musicUpdatePending gates
     * whether updateMusic does anything at all.
     */
    public static boolean musicChangeRequested;
    public static boolean musicUpdatePending;
    public static boolean levelRunning;
    public static Scroller scroller;
    InviteFriendsScreen inviteFriendsScreen;
    static PopupManager popupManager;
    public static Board levelScreen;
    public static FriendsPanel friendsPanel;
    public static LevelSlotManager levelSlotManager;
    /**
     * Set from ACTION_DOWN and ACTION_UP while a level is running, for the level code to read.
     */
    public static boolean touchDown;
    public static boolean touchReleased;
    /**
     * Each flag keeps its banner drawing every frame until the banner's slide-out finishes.
     */
    static boolean showLevelUpBanner = false;
    static boolean showUpdateBanner = false;
    static boolean updateAlertPending = false;

    /**
     * Adds one frame rate sample and updates the running average.
     */
    private static void recordFpsSample(double fps) {
        // Once the count passes 100,000,000 the total and count start again from zero, which keeps
        // both bounded.
        if (sampleCount > 100000000) {
            resetFpsStats();
        }

        sampleCount++;
        fpsSampleTotal += fps;
        // Mean of all samples, rounded: readings 60 and 57.5 give a total of 117.5 over 2 samples,
        // which rounds 58.75 to 59.
        averageFps = Math.round((float) (fpsSampleTotal / sampleCount));
    }

    public static void resetFpsStats() {
        sampleCount = 0;
        fpsSampleTotal = 0;
        averageFps = 0;
    }

    public static int getAverageFps() {
        return averageFps;
    }

    /**
     * Which step of drawLoading runs this frame: 0 loads the logo, 1 animates it, 2 runs the
     * startup steps, 3 switches to the running state.
     */
    static int loadingStage;
    /**
     * Set after updateMusic starts a track; the next update that finds music playing fades it out
     * once and clears this flag.
     */
    private static boolean musicResumePending;

	public GameRenderer(Context c) {
		// The context must be the game activity; any other Context fails this cast with a
		// ClassCastException.
		gameActivity = ((IGT_GameActivity)c);
		context = c;
		
		// Both frame times start at now, so the first frame's elapsed time is near zero and the
		// first FPS window begins here.
		lastFrameTime = System.currentTimeMillis();
		long now = currentFrameTime = System.currentTimeMillis();
		frameCounter = 0;
		currentFps = 0;
		lastFpsTime = now;

        FriendsPanel.ensureGestureDetector();
	}
	
	public void initGame() {
		// Sends message 5 to the activity's handler before any screen or manager is built.
		IGT_GameActivity.messageHandler.sendEmptyMessage(5);
		
		registerAdListener();
		registerRewardListener();
		
		// Progress is initialised before the main menu, board and mode managers are constructed,
		// and those are built after it.
		GameProgress.init(context);
		
		IGT_GameActivity.mainMenuScreen = new MainMenuScreen(context);
		
		levelScreen = new Board();
		adControl = new AdControl();
		
		scroller = new Scroller(context);
		
		inviteFriendsScreen = new InviteFriendsScreen(context);
		
		MainMenuScreen.unlockDialog = new GateUnlockDialog();
		
		// Builds and initialises the level modes and map screens last, after the board they are
		// attached to exists.
		initManagers(context);
	}
	
	private void registerRewardListener() {
		IGT_Ad_RewardVideoAdManager.setVideoRewardListner(this);
	}
	
	private void registerAdListener() {
		Ad_Handler.ad_ints_setIgtAdListener(this);	
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport covers the whole surface, and the sprite renderer maps the 320 by 480
		// virtual space onto the real pixel size.
		GLES20.glViewport(0, 0, width, height);
		SpriteRenderer2.setOffset(REFERENCE_WIDTH, REFERENCE_HEIGHT);
		SpriteRenderer2.setVirtualSize(width, height, 0);
		// Full-screen targets: 3 for the result screen's panel, 4 for drawFadeOverlay's mask.
		SpriteRenderer2.createFramebuffer(3, width, height, true);
		SpriteRenderer2.createFramebuffer(4, width, height, true);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {	
		// GL context is ready here; safe to create shaders and textures.
		int[] MAX_SIZE = new int[]{1002, 8000, 1003, 2000, 1001, 1000, SliceEffect.drawLayer};
		// Seven batch capacities, one per batch, for createBatches(7, ...); the array length must
		// stay equal to that count.
		SpriteRenderer2.init(context, gameActivity.glView, IGT_GameActivity.measuredWidth, IGT_GameActivity.measuredHeight);
		TextureCache.init(context, gameActivity.glView, IGT_GameActivity.measuredWidth, IGT_GameActivity.measuredHeight);
		SpriteRenderer2.createBatches(7, MAX_SIZE);
		
		MainMenuScreen.updateScreenBounds();
		// The loading background texture is loaded here, so drawLoading can draw it from the very
		// first frame.
		loadLoadingTextures();
	    renderBuffer.resetProgress();
	    
	    AlertLayouts.initSquareAlert();
	    // Setting STARTED here makes onDrawFrame run the loading sequence after every surface
	    // creation.
	    gameState = GAME_STATE_STARTED;
	}
	/**
	 * Fills the thirteen Board.modeN slots with one manager each, then initialises them in a
	 * second pass once all of them exist; the init method names differ from class to class.
	 */
	private void initManagers(Context context) {
		Board.mode1 = new LevelLoader();
		Board.mode8 = new BringMeDownMode();
		Board.mode2 = new ButterflyMode();
		Board.mode12 = new CatchTheFlagMode();
		Board.mode7 = new FreezingCandyMode();
		Board.mode3 = new GemManiaModes();
		Board.mode5 = new MiningGems();
		Board.mode11 = new ReducingCandyMode();
		Board.mode10 = new RevealItMode();
		Board.mode9 = new GemModeLogic();
		Board.mode6 = new SnowFallMode();
		Board.mode13 = new SpiderMode();
		Board.mode4 = new WordManiaGame();
	    
		Board.mode1.initialize(context);
		Board.mode8.init(context);
		Board.mode2.init(context);
		Board.mode12.initialize(context);
		Board.mode7.initLevels(context);
		Board.mode3.init(context);
		Board.mode5.init(context);
		Board.mode11.initLevels(context);
		Board.mode10.initialize(context);
		Board.mode9.initialize(context);
		Board.mode6.initLevels(context);
		Board.mode13.initialize(context);
		Board.mode4.initialize(context);
		
		// The endpoint map, level map, game screen and gate renderer are built after the modes;
		// the game screen and gate renderer need their own setup call after construction.
		endpointMapScreen = new EndpointMapScreen(context);
		mapScreen = new LevelMap(context);
		gameScreen = new GameScreen();
		gameScreen.init();
		gateRenderer = new GateRenderer();
		gateRenderer.setup();
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		// Marks the frame as in progress; handleTouch waits while this is true before touching map
		// or level state.
		drawing = true;
		
		currentFrameTime = System.currentTimeMillis();
		// Premultiplied blending is on for the whole frame and is switched back to normal blending
		// near the end of onDrawFrame.
		SpriteRenderer2.enableBlendPremultiplied();
		
		switch(gameState) {
			case GAME_STATE_STARTED:
				drawLoading();
				FacebookManager.processPendingActions(context);
				break;
			case GAME_STATE_RUNNING:
				if (IGT_GameActivity.shareManager != null && context != null) {
				    IGT_GameActivity.shareManager.refresh(context);
				}
				
				IGT_GameActivity.mainMenuScreen.update();
				if (MainMenuScreen.getState() == 1) {
					FriendsPanel.updateState();
				}
				// While a level is running the privacy banner is drawn instead of popups;
				// otherwise the update banner, when shown, takes priority over the popup manager.
				if (levelRunning) {
					Board.drawPrivacyBanner();
				} else {
					if (showUpdateBanner) {
						drawUpdateBanner();
					} else if (PopupManager.initialized) {
						popupManager.update();
					}
				}
				updateMusic();
				
				LifeManager.regenerateLives();
				break;
			case GAME_STATE_LEVEL_RUNNING:
				if (IGT_GameActivity.shareManager != null && context != null) {
				    IGT_GameActivity.shareManager.refresh(context);
				}
				
				// The level draws first; the level HUD is skipped in mode 5 and while either board
				// animation flag is set.
				levelScreen.renderFrame();			
				if (Board.getMode() != 5 
						&& !Board.animating2 
						&& !Board.animating3) {
					MainMenuScreen.levelHud.update();
				}
				
				LifeManager.regenerateLives();
				if (PopupManager.initialized) {
					popupManager.update();
				}
				break;
		}
		// Unlimited-life time is only tracked once loading has finished.
		if (gameState != GAME_STATE_STARTED) {
			updateUnlimitedLife();
		}
		
		WheelScreen.update();
		// Flag index 1 is checked first, so it wins when both loading flags are set.
		if (MainMenuScreen.loadingFlags[1] == 1) {
			MainMenuScreen.drawLoadingScreen(false);
		} else if (MainMenuScreen.loadingFlags[0] == 1) {
			MainMenuScreen.drawLoadingScreen(true);
		}
		AppContext.getActivity();
		IGT_GameActivity.introScreen.drawFrame();
		
		boolean playedSlice = Board.boardLocked;
		
		if (Board.iceBroken) {
			Board.updateSliceParticles();
		}
		if (Board.iceParticlesActive) {
			Board.updateIceParticles();
		}
		if (Board.levelType == 13 
				&& SpiderMode.dropPending) {
			SpiderMode.updateBursts();
		} 
		// These overlays run after the state branch each frame, so their draw calls come after the
		// menu, map or level.
		if (AdControl.closing) {
			AdControl.close();
		}
		if (AdControl.open) {
			AdControl.draw();
		}
		if (FriendsPanel.panelMode != 0) {
			FriendsPanel.drawAlertDialog();
		}
		if (SpellPowers.enabled) {
			SpellPowers.drawPowerPanel(AdControl.selectedItem);
		}
		if (AdControl.isTransitioning()) {
			AdControl.updateTransition();
		}
		if (InviteFriendsScreen.inviteVisible) {
			inviteFriendsScreen.drawPanel();
		}
		
		if (GameFlow.chainActive) {
			MainMenuScreen.drawChainTab();
		}
		CoinManager.updateCoins();
		if (GiftBox.active) {
			GiftBox.update();
		}
		if (GiftBox.finished) {
			// Particles advance by this frame's elapsed milliseconds.
			GiftBox.particles.render(currentFrameTime - lastFrameTime);
		}
		if (LevelBanner.showRetry) {
			float p = currentFrameTime - lastFrameTime;
			LevelBanner.particles.update();
		}
		
		FriendsPanel.drawLoadingScreen();
		if (showLevelUpBanner) {
			showLevelUpBanner();
		}
		// Both receive the milliseconds since the previous frame began, including this frame's
		// drawing time.
		MapView.recordFrameTime(System.currentTimeMillis() - lastFrameTime);
		SlideAnimator.setTimeStamp(System.currentTimeMillis() - lastFrameTime);

		// Drawing is marked finished before FPS bookkeeping, so a waiting touch handler can go on
		// during the rest of the frame.
		drawing = false;
		updateFrameRate();
		
		// Because && binds tighter than ||, this reads as (menu state not 1 and RUNNING) or
		// LEVEL_RUNNING, so the free-spin check runs in every level frame.
		if (MainMenuScreen.getState() != 1 
			&& gameState == GAME_STATE_RUNNING
			|| gameState == GAME_STATE_LEVEL_RUNNING) {
			LuckyWheel.checkFreeSpin();
		}
		if (LuckyWheel.rewardAnimating) {
			LuckyWheel.drawRewardCoins();
		}

		SpriteRenderer2.useBlendNormal();
		// The next frame measures its elapsed time from the start of this one.
		lastFrameTime = currentFrameTime;
		
		// After the tutorial, music resumes with a 100 fade once it is not playing; the flag stays
		// set, and the check repeats, while music is still playing.
		if (Board.tutorialShown) {
			if (!MusicService.isPlaying()) {
				if (MusicServiceConnection.getService() != null) {
					MusicServiceConnection.getService().resumeWithFade(100);
				}
				Board.tutorialShown = false;
			}
		}
	}
	/**
	 * The banner slides in while hudLayer is looping and slides out otherwise. Entry moves y from
	 * height/2 + 480 (below the screen) to the centre at 240, and alpha follows y from 0 to 100.
	 * Exit moves y from 240 to -height/2 (above the top), alpha goes from 100 to 0, and the flag
	 * clears when the exit finishes.
	 */
	private static void showLevelUpBanner() {
		float y, alpha;
		if (Layers.hudLayer.isLooping()) {
			y = Layers.hudLayer.animate(5, AlertLayouts.fbAlertSlim.height/2f + 480f, 240f, 3, 1);
			alpha = Easing.interpolate(AlertLayouts.fbAlertSlim.height/2f + 480f, 240f, 0, 100, y);
		} else {
			y = Layers.hudLayer.animate(5, 240f, -(AlertLayouts.fbAlertSlim.height/2f), 3, 0);
			alpha = Easing.interpolate(240f, -(AlertLayouts.fbAlertSlim.height/2f), 100, 0, y);
			if (Layers.hudLayer.isFinished()) {
				showLevelUpBanner = false;
			}
		}
		// The alpha percent is scaled by 0.6, so the tint peaks at 0.6 opacity; halfway through
		// entry alpha is 50 and the tint is 0.3.
		drawTint(alpha, 0.6f);		 	
		// x 160 is half the reference width, so the alert is centred horizontally at the animated
		// y.
		AlertLayouts.fbAlertSlim.setPosition(160f, y, 0.5f, 0.5f);
		
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertSlim.index,  
			AlertLayouts.fbAlertSlim.spriteName, 
			false, 
			AlertLayouts.fbAlertSlim.xAt(AlertLayouts.fbAlertSlim.pivotWidth * 0.5f),
			AlertLayouts.fbAlertSlim.yAt(AlertLayouts.fbAlertSlim.pivotHeight * 0.5f),
			AlertLayouts.fbAlertSlim.width,
			AlertLayouts.fbAlertSlim.height,
			0.5f, 
			0.5f);
		
		// Banner art and text are placed with xAt and yAt and sized with the scaled-size helpers,
		// all in the alert's own layout units, so they move and scale with the panel.
		SpriteRenderer2.drawAtlasFrame(-96305483, 
			"levelup_banner.png", 
			false, 
			AlertLayouts.fbAlertSlim.xAt(120f),
			AlertLayouts.fbAlertSlim.yAt(5f),
			AlertLayouts.fbAlertSlim.scaledWidthFor(171f),
			AlertLayouts.fbAlertSlim.scaledHeightFor(47f),
			0.5f, 
			0.5f);
		
		FontStyles.alphabetScriptStyle.drawTextAligned(R.string.txt_Title, AppContext.getContext().getString(R.string.txt_Title), 
			AlertLayouts.fbAlertSlim.xAt(120f), AlertLayouts.fbAlertSlim.yAt(-5f),
			AlertLayouts.fbAlertSlim.width * 0.9f, AlertLayouts.fbAlertSlim.height * 0.3f,
			AlertLayouts.fbAlertSlim.getScaleFactor(0.4f), -6f, Color.rgb(239, 255, 105), 255f, 0);
		FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_Exit, AppContext.getContext().getString(R.string.txt_Exit), 
			AlertLayouts.fbAlertSlim.xAt(120f), AlertLayouts.fbAlertSlim.yAt(60f),
			AlertLayouts.fbAlertSlim.width * 0.9f, AlertLayouts.fbAlertSlim.height * 0.3f,
			AlertLayouts.fbAlertSlim.getScaleFactor(0.4f), -5f, Color.rgb(255, 255, 255), 255f, 0);

		// The main menu's shared yes and no buttons are placed again every frame, so their
		// positions follow the panel's animated y.
		MainMenuScreen.buyYesButton.placeAt(AlertLayouts.fbAlertSlim.xAt(70f), 
			AlertLayouts.fbAlertSlim.yAt(100f), 
			AlertLayouts.fbAlertSlim.scaledWidthFor(72f), 
			AlertLayouts.fbAlertSlim.scaledHeightFor(30f),
			0.5f,
			0.5f);
		
		MainMenuScreen.buyYesButton.draw();
		// The label is centred on the button, at vertices[0] + vertices[2]/2 across and
		// vertices[1] + vertices[3]/2 down.
		float x = MainMenuScreen.buyYesButton.vertices[0] + MainMenuScreen.buyYesButton.vertices[2] * 0.5f;
		float y2= MainMenuScreen.buyYesButton.vertices[1] + MainMenuScreen.buyYesButton.vertices[3] * 0.5f;
		
		FontStyles.storeyUpdateStyle.drawTextAligned(R.string.txt_Yes, AppContext.getContext().getString(R.string.txt_Yes), 
			x, y2,
			AlertLayouts.fbAlertSlim.scaledWidthFor(70f), AlertLayouts.fbAlertSlim.scaledHeightFor(30f),
			AlertLayouts.fbAlertSlim.getScaleFactor(0.45f), -6f, Color.rgb(255, 255, 255), 255f, 0);
		
		MainMenuScreen.buyNoButton.placeAt(AlertLayouts.fbAlertSlim.xAt(170f), 
			AlertLayouts.fbAlertSlim.yAt(100f), 
			AlertLayouts.fbAlertSlim.scaledWidthFor(72f), 
			AlertLayouts.fbAlertSlim.scaledHeightFor(30f),
			0.5f,
			0.5f);

		MainMenuScreen.buyNoButton.draw();
		x = MainMenuScreen.buyNoButton.vertices[0] + MainMenuScreen.buyNoButton.vertices[2] * 0.5f;
		y2= MainMenuScreen.buyNoButton.vertices[1] + MainMenuScreen.buyNoButton.vertices[3] * 0.5f;
		
		FontStyles.storeyLevelStyle.drawTextAligned(R.string.txt_No, AppContext.getContext().getString(R.string.txt_No), 
			x, y2,
			AlertLayouts.fbAlertSlim.scaledWidthFor(70f), AlertLayouts.fbAlertSlim.scaledHeightFor(30f),
			AlertLayouts.fbAlertSlim.getScaleFactor(0.45f), -6f, Color.rgb(255, 255, 255), 255f, 0);
	}
	
	/**
	 * Slides an update prompt in and out on pauseLayer, the same way as the level-up banner but
	 * from above: entry moves y from 10 - height/2 down to 250 with alpha rising from 0 to 100. It
	 * clears StorePopup.shouldShowAlert every frame it draws, which handleTouch otherwise uses to
	 * drop touches.
	 */
	public static void drawUpdateBanner() {
		StorePopup.shouldShowAlert = false;
		float y, alpha;
		if (Layers.pauseLayer.isLooping()) {
			y = Layers.pauseLayer.animate(10, 10 - AlertLayouts.fbAlertBold.height/2f, 250f, 5, 1);
			alpha = Easing.interpolate(10 - AlertLayouts.fbAlertBold.height/2f, 250f, 0, 100, y);
			// When the entry finishes and an alert is pending, the shown time is stored once;
			// clearing the pending flag stops it from being rewritten on later frames.
			if (Layers.pauseLayer.isFinished() && updateAlertPending) {
				updateAlertPending = false;
				IGT_GameActivity.preferences.setLong("updatealertshowntime", System.currentTimeMillis(), true);
			}
		} else {
			y = Layers.pauseLayer.animate(10, 250f, 10 - AlertLayouts.fbAlertBold.height/2f, 5, 0);
			alpha = Easing.interpolate(250f, 10 - AlertLayouts.fbAlertBold.height/2f, 100, 0, y);
			// The slide-out moves back to the starting y, and the banner stops drawing when
			// pauseLayer reports it finished.
			if (Layers.pauseLayer.isFinished()) {
				showUpdateBanner = false;
			}
		}
		// The black tint peaks at 0.75 opacity when alpha reaches 100.
		drawBlackTint(alpha, 0.75f);		 	
		AlertLayouts.fbAlertBold.setPosition(160f, y, 0.5f, 0.5f);
		
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertBold.index,  
			AlertLayouts.fbAlertBold.spriteName, 
			false, 
			AlertLayouts.fbAlertBold.posX,
			AlertLayouts.fbAlertBold.posY,
			AlertLayouts.fbAlertBold.width,
			AlertLayouts.fbAlertBold.height,
			0.5f, 
			0.5f);
		
		SpriteRenderer2.drawAtlasFrame(-96305483, 
			"levelup_banner.png", 
			false, 
			AlertLayouts.fbAlertBold.xAt(140f),
			AlertLayouts.fbAlertBold.yAt(5f),
			AlertLayouts.fbAlertBold.scaledWidthFor(190f),
			AlertLayouts.fbAlertBold.scaledHeightFor(52f),
			0.5f, 
			0.5f);
		
		FontStyles.alphabetScriptStyle.drawTextAligned(R.string.txt_Update_Title, AppContext.getContext().getString(R.string.txt_Update_Title), 
			AlertLayouts.fbAlertBold.xAt(140f), AlertLayouts.fbAlertBold.yAt(-4f),
			AlertLayouts.fbAlertBold.width * 0.65f, AlertLayouts.fbAlertBold.height * 0.2f,
			AlertLayouts.fbAlertBold.getScaleFactor(0.44f), -5.8f, Color.rgb(250, 234, 61), 255f, 0);

		SpriteRenderer2.drawAtlasFrame(-96305483, 
			"inapp_combo_bg.png", 
			false, 
			AlertLayouts.fbAlertBold.xAt(AlertLayouts.fbAlertBold.pivotWidth * 0.500f),
			AlertLayouts.fbAlertBold.yAt(90f),
			AlertLayouts.fbAlertBold.scaledWidthFor(211f),
			AlertLayouts.fbAlertBold.scaledHeightFor(118f),
			0.5f, 
			0.5f);

		FontStyles.carterAlphabetStyle.drawTextAligned(R.string.txt_Update1, AppContext.getContext().getString(R.string.txt_Update1), 
			AlertLayouts.fbAlertBold.xAt(45f), AlertLayouts.fbAlertBold.yAt(55f),
			AlertLayouts.fbAlertBold.scaledWidthFor(250f), AlertLayouts.fbAlertBold.scaledHeightFor(100f),
			AlertLayouts.fbAlertBold.getScaleFactor(0.4f), -6.5f, Color.rgb(255, 255, 255), 255f, 2);
		FontStyles.carterAlphabetStyle.drawTextAligned(R.string.txt_Update2, AppContext.getContext().getString(R.string.txt_Update2), 
			AlertLayouts.fbAlertBold.xAt(45f), AlertLayouts.fbAlertBold.yAt(80f),
			AlertLayouts.fbAlertBold.scaledWidthFor(250f), AlertLayouts.fbAlertBold.scaledHeightFor(100f),
			AlertLayouts.fbAlertBold.getScaleFactor(0.43f), -6.5f, Color.rgb(255, 255, 255), 255f, 2);
		FontStyles.carterAlphabetStyle.drawTextAligned(R.string.txt_Update3, AppContext.getContext().getString(R.string.txt_Update3), 
			AlertLayouts.fbAlertBold.xAt(58f), AlertLayouts.fbAlertBold.yAt(97f),
			AlertLayouts.fbAlertBold.scaledWidthFor(250f), AlertLayouts.fbAlertBold.scaledHeightFor(100f),
			AlertLayouts.fbAlertBold.getScaleFactor(0.4f), -6.5f, Color.rgb(255, 255, 255), 255f, 2);
		FontStyles.carterAlphabetStyle.drawTextAligned(R.string.txt_Update4, AppContext.getContext().getString(R.string.txt_Update4), 
			AlertLayouts.fbAlertBold.xAt(45f), AlertLayouts.fbAlertBold.yAt(122f),
			AlertLayouts.fbAlertBold.scaledWidthFor(250f), AlertLayouts.fbAlertBold.scaledHeightFor(100f),
			AlertLayouts.fbAlertBold.getScaleFactor(0.4f), -6.5f, Color.rgb(255, 255, 255), 255f, 2);
		
		SpriteRenderer2.drawSpriteScaled(R.drawable.holding_boy, false, 
				AlertLayouts.fbAlertBold.xAt(140f), 
				AlertLayouts.fbAlertBold.yAt(0f) - AlertLayouts.fbAlertBold.scaledHeightFor(19f), 
				AlertLayouts.fbAlertBold.scaledWidthFor(100f), 
				AlertLayouts.fbAlertBold.scaledHeightFor(100f), 
				0.5f, 0.92f);

		MainMenuScreen.buyYesButton.placeAt(AlertLayouts.fbAlertBold.xAt(190f), 
				AlertLayouts.fbAlertBold.yAt(175f), 
				AlertLayouts.fbAlertBold.scaledWidthFor(72f), 
				AlertLayouts.fbAlertBold.scaledHeightFor(30f),
				0.5f,
				0.5f);
		
		MainMenuScreen.buyYesButton.draw();
		// 0.480 puts the label slightly left of the button's centre, unlike the 0.5 used in the
		// level-up banner.
		float x = MainMenuScreen.buyYesButton.vertices[0] + MainMenuScreen.buyYesButton.vertices[2] * 0.480f;
		float y2= MainMenuScreen.buyYesButton.vertices[1] + MainMenuScreen.buyYesButton.vertices[3] * 0.5f;
		
		FontStyles.storeyUpdateStyle.drawTextAligned(R.string.txt_Update, AppContext.getContext().getString(R.string.txt_Update), 
			x, y2,
			AlertLayouts.fbAlertBold.scaledWidthFor(70f), AlertLayouts.fbAlertBold.scaledHeightFor(30f),
			AlertLayouts.fbAlertBold.getScaleFactor(0.4f), -7f, Color.rgb(255, 255, 255), 255f, 0);
		
		MainMenuScreen.buyNoButton.placeAt(AlertLayouts.fbAlertBold.xAt(90f), 
			AlertLayouts.fbAlertBold.yAt(175f), 
			AlertLayouts.fbAlertBold.scaledWidthFor(72f), 
			AlertLayouts.fbAlertBold.scaledHeightFor(30f),
			0.5f,
			0.5f);

		MainMenuScreen.buyNoButton.draw();
		x = MainMenuScreen.buyNoButton.vertices[0] + MainMenuScreen.buyNoButton.vertices[2] * 0.480f;
		y2= MainMenuScreen.buyNoButton.vertices[1] + MainMenuScreen.buyNoButton.vertices[3] * 0.5f;
		
		FontStyles.storeyLevelStyle.drawTextAligned(R.string.txt_Later, AppContext.getContext().getString(R.string.txt_Later), 
			x, y2,
			AlertLayouts.fbAlertBold.scaledWidthFor(80f), AlertLayouts.fbAlertBold.scaledHeightFor(30f),
			AlertLayouts.fbAlertBold.getScaleFactor(0.4f), -7f, Color.rgb(255, 255, 255), 255f, 0);
	}
	
	/**
	 * alpha is a percent from 0 to 100 and tint is the maximum opacity: alpha 100 with tint 0.6
	 * draws the full-screen tint at 0.6.
	 */
	public static void drawTint(float alpha, float tint) {
		SpriteRenderer2.drawSprite(R.drawable.tint, 
			0, 0, REFERENCE_WIDTH, REFERENCE_HEIGHT, 
			MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW, MainMenuScreen.regionH, (alpha/100f) * tint);
	}
	
	public static void drawBlackTint(float alpha, float tint) {
		SpriteRenderer2.drawSprite(R.drawable.tint_black, 
			0, 0, REFERENCE_WIDTH, REFERENCE_HEIGHT, 
			MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW, MainMenuScreen.regionH, (alpha/100f) * tint);
	}
		
	/**
	 * Darkens the scene by multiplying it with a mask. ftint maps tween 0 to 1.0 and tween 100 to
	 * 0.3, so tween 50 gives 0.65. When tween is not 100, framebuffer 4 is cleared and refilled
	 * with the tint at ftint and the cr sprite; at 100 the mask from the last frame is reused as
	 * it stands.
	 */
	public static void drawFadeOverlay(float x, float y, float width, float height, float ratioX, float ratioY, float tween) {
		float ftint = Easing.interpolate(0, 100, 1.0f, 0.3f, tween);
		if (tween != 100) { 
			SpriteRenderer2.clearFramebuffer(4);
			SpriteRenderer2.drawSprite(R.drawable.tint, 
				0, 0, REFERENCE_WIDTH, REFERENCE_HEIGHT,  
				MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW, MainMenuScreen.regionH, 
				ftint);
			SpriteRenderer2.drawSpriteScaled(R.drawable.cr, true, x, y, width, height, ratioX, ratioY);
			SpriteRenderer2.unbindTexture();
		}
		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ZERO with GL_SRC_ALPHA makes each result pixel the existing colour times the mask's
		// alpha, so the mask only darkens what is already drawn.
		GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
		SpriteRenderer2.drawFramebufferSprite(4, 0, 0, REFERENCE_WIDTH, REFERENCE_HEIGHT);
		// Restores the premultiplied blend that onDrawFrame sets for the rest of the frame.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * Opacity is alpha/100 times scale; the tint always covers the full reference area whatever
	 * width and height are passed.
	 */
	public static void drawDarkTint(float width, float height, float alpha, float scale) {
		SpriteRenderer2.drawSprite(R.drawable.tint_black, 
			0, 0, REFERENCE_WIDTH, REFERENCE_HEIGHT,  
			MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW, MainMenuScreen.regionH, 
			(alpha/100f) * scale);
	}
	
	/**
	 * While unlimited life is active, adds elapsed wall time to a stored running clock in steps of
	 * at least 1000 ms. It uses the absolute difference, so a clock moved backwards still advances
	 * it. Missing preference values default to now.
	 */
	private void updateUnlimitedLife() {
		if (IGT_GameActivity.preferences.getBoolean("checkunlimitedlifepurchase", false, false)) {
			long diff = Math.abs(System.currentTimeMillis() - IGT_GameActivity.preferences.getLong("previoustimeremaininglifetime", System.currentTimeMillis(), false));
			if (diff >= 1000) {
				// With 1500 ms since the last step, the running clock gains 1500 and the step mark
				// moves to now.
				IGT_GameActivity.preferences.setLong("currenttimeremaininglifetime", IGT_GameActivity.preferences.getLong("currenttimeremaininglifetime", System.currentTimeMillis(), false) + diff, true);
				IGT_GameActivity.preferences.setLong("previoustimeremaininglifetime", System.currentTimeMillis(), true);
			}
			// The purchase expires when the running clock is more than 3,600,000 ms (one hour)
			// past the purchase time; the flag is then cleared and persisted.
			if (IGT_GameActivity.preferences.getLong("currenttimeremaininglifetime", System.currentTimeMillis(), false) 
			- IGT_GameActivity.preferences.getLong("whenunlimitedlifepurchasetime", System.currentTimeMillis(), false) > 3600000) {
				IGT_GameActivity.preferences.setBoolean("checkunlimitedlifepurchase", false, true);
			}
		}
	}
	
	/**
	 * Only sets the flag; updateMusic acts on it during a later RUNNING frame.
	 */
	public static void requestMusicUpdate() {
		musicUpdatePending = true;
	}

	/**
	 * This starts a new track when a change is requested, fades out the playing track once after a
	 * start, or picks a track by selectedLevelId when nothing is playing.
	 */
	private static void updateMusic() {
		// If the service is not bound yet, the flag stays set, so the request is retried on the
		// next frame.
		if (!musicUpdatePending) return;
		if (MusicServiceConnection.getService() == null) return;
		if (musicChangeRequested && MainMenuScreen.isMusicOn()) {
			if (MusicServiceConnection.getService() != null) {
				MusicServiceConnection.getService().resumeWithFade(100);
			}
			playStartMusic();
			musicChangeRequested = false;
			musicUpdatePending = false;
			musicResumePending = true;
		} else if (MusicService.isPlaying()) {
			if (musicResumePending) {
				if (MusicServiceConnection.getService() != null) {
					MusicServiceConnection.getService().stopWithFade(1000);
				}
				musicResumePending = false;
			}
		} else if (MainMenuScreen.isMusicOn()) {
			// Background track rotates with selectedLevelId
			int versionIndex = (GateRenderer.getSelectedLevelId() - 1) % 5;
			// Level 1 gives index 0 (bg3) and level 7 gives (7-1) % 5 = 1 (bg1). A selected id of
			// 0 or less gives a negative remainder that matches no case, so nothing starts, but
			// the flags below are still cleared.
			switch(versionIndex) {
				case 0:
					if (MusicServiceConnection.getService() != null) {
						MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg3, 3000);
					}
					break;
				case 1:
					if (MusicServiceConnection.getService() != null) {
						MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg1, 3000);
					}
					break;
				case 2:				
					if (MusicServiceConnection.getService() != null) {
						MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg4, 3000);
					}
					break;
				case 3:
					if (MusicServiceConnection.getService() != null) {
						MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg2, 3000);
					}
					break;
				case 4:
					if (MusicServiceConnection.getService() != null) {
						MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg5, 3000);
					}
					break;
			}
			musicUpdatePending = false;
			musicResumePending = true;
		}
	}
	/**
	 * Picks bg1 when randomInt(2) returns 0 and bg2 otherwise, with a 3000 fade; nothing plays if
	 * the service is not bound.
	 */
	public static void playLevelMusic() {
		if (Board.randomInt(2) == 0) {
    		if (MusicServiceConnection.getService() != null) {
    			MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg1, 3000);
    		}
		} else {
    		if (MusicServiceConnection.getService() != null) {
    			MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg2, 3000);
    		}
		}
	}
	
	/**
	 * Picks the same two tracks in the same way as playLevelMusic.
	 */
	public static void playStartMusic() {
		if (Board.randomInt(2) == 0) {
    		if (MusicServiceConnection.getService() != null) {
    			MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg1, 3000);
    		}
		} else {
    		if (MusicServiceConnection.getService() != null) {
    			MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg2, 3000);
    		}
		}
	}
	/**
	 * Counts frames over windows longer than 1000 ms. 59 frames in 1004 ms gives 58.764..., which
	 * is cut to two decimals, 58.76, then added to the running average. The counter increments
	 * after the check, so the frame that closes a window counts toward the next one.
	 */
	private void updateFrameRate() {
	    // if we are at least a second later than the last time then update our FPS
	    if ((currentFrameTime-lastFpsTime) > 1000) {
	        // calculate the number of frames per second
	        currentFps = (double)(frameCounter * 1000) / (double)(currentFrameTime - lastFpsTime);
	        // reset our state
	        frameCounter = 0;
	        lastFpsTime = currentFrameTime;
	        // Truncates rather than rounds, and only toward zero: 58.769 becomes 58.76.
	        currentFps = (double)((int)(currentFps * 100)) / 100;
	        recordFpsSample(currentFps);
	    }
	    // increment our frame counter
	    frameCounter++;

	    // While frameIndex is 1, offsetX sums the latest FPS reading each frame and offsetY counts
	    // frames, so sc is their mean.
	    if (GateRenderer.frameIndex == 1) {
	    	GateRenderer.offsetX += currentFps;
	    	GateRenderer.offsetY += 1;
	    	GateRenderer.sc = GateRenderer.offsetX/GateRenderer.offsetY;
	    }
	    // Runs once: frameIndex moves to 3 so this block is skipped afterwards. A mean of 50 or
	    // more makes the gate visible, and drawing is enabled either way.
	    if (GateRenderer.frameIndex == 2) {
			GateRenderer.frameIndex = 3;
			
			if (GateRenderer.sc < 50) {
				GateRenderer.visible = false;
			} else {
				GateRenderer.visible = true;
			}
			GateRenderer.drawEnabled = true;
	    }
	}

	/**
	 * Called with each touch event. Every event first stops any fling in the open scroll lists,
	 * even during loading. After that, the checks below pick one handler, and most branches return
	 * as soon as one claims the event.
	 */
	public void handleTouch(MotionEvent event) {
		if (AchievementManager.scrollView != null) {
			AchievementManager.scrollView.stopFling();
		}
		if (AboutPopup.dialog != null) {
			AboutPopup.dialog.stopFling();
		}
		if (Leaderboard.listScroller != null) {
			Leaderboard.listScroller.stopFling();
		}
		if (Leaderboard.infoScroller != null) {
			Leaderboard.infoScroller.stopFling();
		}
		if (FriendsPanel.friendsList != null) {
			FriendsPanel.friendsList.stopFling();
		}
        if (getGameState() == GAME_STATE_STARTED) return;

		// The event's pixel position is converted to the 320 by 480 virtual space used for all hit
		// tests below.
		PointF touch = new PointF();
		touch.x = SpriteRenderer2.toVirtualX(event.getX());
		touch.y = SpriteRenderer2.toVirtualY(event.getY());

		// While leaderboard data needs a refresh, only the friends panel's alert buttons get
		// touches, and only when that alert is showing.
		if (LeaderboardSync.needsRefresh) {
			if (FriendsPanel.alertShowing) {
				FriendsPanel.buyYesButton.onTouch(touch.x, touch.y, event.getAction());
				FriendsPanel.buyNoButton.onTouch(touch.x, touch.y, event.getAction());
			}
			return;
		}
		if (gestureHandler != null) {
			AppContext.getActivity();
			if (IGT_GameActivity.introScreen.state == 1) {
				gestureHandler.initGestures();
			}
		}
		// no touch handling while a loading screen is up
		if (MainMenuScreen.loadingFlags[0] != 1 && MainMenuScreen.loadingFlags[1] != 1) {
			System.currentTimeMillis();
			if (popupManager != null) {
				popupManager.onTouch(touch.x, touch.y, event);
			}
			// During either board animation, only the green and red buttons respond, and only once
			// the overlay layer has finished.
			if (Board.animating2 || Board.animating3) {
				if (Layers.overlayLayer.isFinished()) {
		    		MainMenuScreen.greenEmptyButton.onTouch(touch.x, touch.y, event.getAction());
		    		MainMenuScreen.redEmptyButton.onTouch(touch.x, touch.y, event.getAction());
				}
			} else {
				if (InviteFriendsScreen.inviteVisible) {
					inviteFriendsScreen.onTouch(touch.x, touch.y, event);
					return;
				}
				
				// The ad control takes every touch while it is open, closing, transitioning or
				// showing spell powers, unless a friends panel mode is active.
				if ((AdControl.isTransitioning() 
						|| SpellPowers.enabled 
						|| AdControl.open 
						|| AdControl.closing) 
						&& FriendsPanel.panelMode == 0) {
					adControl.onTouch(touch.x, touch.y, event.getAction());
					return;
				}
				if (StorePopup.shouldShowAlert) {
					return;
				}
				
				if (MainMenuScreen.getState() == 1 && gameState == GAME_STATE_RUNNING) {
					if (MainMenuScreen.unlockDialog.canUnlock) {
						MainMenuScreen.unlockDialog.onTouch(event);
						return;
					}
				}
				if (endpointMapScreen.needsRefresh && !GameScreen.isLevelWon && getGameState() == GAME_STATE_RUNNING) {
					MainMenuScreen.closeButtons[2].onTouch(touch.x, touch.y, event.getAction());
					endpointMapScreen.onTouch(touch.x, touch.y, event);
					return;
				}
				
				// The main menu sees the event before the free-spin alert can block the rest of
				// the map handling.
				IGT_GameActivity.mainMenuScreen.handleTouch(touch.x, touch.y, event.getAction());
				if (LuckyWheel.freeSpinAlertVisible && MainMenuScreen.getState() == 1 && gameState == GAME_STATE_RUNNING) {
					return;
				}
				if (MainMenuScreen.getState() == 1 && gameState == GAME_STATE_RUNNING) {
					if (WheelScreen.getState() == 0
							&& !GameScreen.isLevelWon 
							&& !endpointMapScreen.needsRefresh) {
						FriendsPanel.onPanelTouch(touch.x, touch.y, event);
					}
					if (GameScreen.isLevelWon) {
						FriendsPanel.handleFriendsTouch(touch.x, touch.y, event);
					}
				}
				
				if (getGameState() == GAME_STATE_RUNNING || getGameState() == GAME_STATE_LEVEL_RUNNING) {
					if (WheelScreen.getState() != 0) {
						WheelScreen.onTouch(touch.x, touch.y, event);
						return;
					}
				}

				if (getGameState() == GAME_STATE_RUNNING && MainMenuScreen.getState() == 1
						 && FriendsPanel.panelMode == 0 
						 && !endpointMapScreen.needsRefresh
						 && !GameScreen.isLevelWon
						 && FriendsPanel.panelState == 0
						 && !GameMenu.menuOpen) {

					// wait until the current frame has finished drawing
					while (drawing) {
						// Sleeps 1 ms per check until the GL thread clears drawing, so map
						// gestures are not applied halfway through a frame.
						try {
							Thread.sleep(1);
						} catch (Exception e){
							e.printStackTrace();
						}						
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						MapView.gestureIdle = false;
					}
					// The pressed flags are read after mainMenuScreen.handleTouch has seen this
					// event. A press on one of these buttons leaves gestureIdle false, so
					// levelSlotManager gets nothing from that gesture.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							 && !(MainMenuScreen.tapPlusButtons[0].pressed 
							 || MainMenuScreen.tapPlusButtons[1].pressed 
							 || MainMenuScreen.firstHudButton.pressed 
							 || MainMenuScreen.secondHudButton.pressed 
							 || FriendsPanel.achievementButtons[0].pressed 
							 || FriendsPanel.leaderboardButtons[0].pressed)) {
						MapView.gestureIdle = true;
					}
					
					if (!GameScreen.showTutorial) {
						if(gestureHandler != null) {
							// The gesture handler is skipped while the tutorial is showing.
							gestureHandler.onTouchEvent(event);
						}
					}
					
					if (!MainMenuScreen.shown && MapView.gestureIdle) {
						// Unlike the other handlers, the level slot manager gets raw pixel
						// coordinates from the event, not virtual ones.
						levelSlotManager.onTouch(event.getX(), event.getY(), event.getAction());						
					}					
				}
				if (getGameState() == GAME_STATE_LEVEL_RUNNING) {
					// In modes 4 and 7 the screen is split at posterPanel.xAt(440): touches to the
					// right scroll the info list and touches to the left scroll the main list. A
					// panel's touched flag is set or cleared only on ACTION_DOWN, so a drag keeps
					// feeding the panel where it started even after the finger leaves its
					// rectangle.
					if (Board.getMode() == 4 
						|| Board.getMode() == 7) {
						if (RateItAlert.rateInProgress) return;
						if (GameScreen.bonusCollected || GameScreen.showClaimPanel) return;
						
						if (touch.x > AlertLayouts.posterPanel.xAt(440f)) {
							// Lifting a finger on the right side ends a left-panel drag: the list
							// snaps back and its flag clears, unless the list is locked.
							if (Leaderboard.leftPanelTouched 
								&& event.getAction() == MotionEvent.ACTION_UP 
								&& !Leaderboard.listScroller.isLocked) {
								Leaderboard.listScroller.snapToBounds();
								Leaderboard.leftPanelTouched = false;
							}
							if (Leaderboard.rightPanelRect.contains(touch.x, touch.y)) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Leaderboard.rightPanelTouched = true;
								}
							} else {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Leaderboard.rightPanelTouched = false;
								}
							}
							
							if (Leaderboard.rightPanelTouched) {
								Leaderboard.infoScroller.handleTouch(touch.x, touch.y, event);
								Leaderboard.infoScroller.snapToBounds();
							}
							
						} else {
							// The same clean-up for a right-panel drag that ends on the left side.
							if (Leaderboard.rightPanelTouched 
								&& event.getAction() == MotionEvent.ACTION_UP) {
								Leaderboard.infoScroller.snapToBounds();
								Leaderboard.rightPanelTouched = false;
							}
							
							if (Leaderboard.leftPanelRect.contains(touch.x, touch.y)) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Leaderboard.leftPanelTouched = true;
								}
							} else {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Leaderboard.leftPanelTouched = false;
								}
							}
							if (Leaderboard.leftPanelTouched && !Leaderboard.listScroller.isLocked) {
								Leaderboard.listScroller.handleTouch(touch.x, touch.y, event);
								Leaderboard.listScroller.snapToBounds();
							}
						}
						
					}
					
					// wait until the current frame has finished drawing
					while (drawing) {
						// Waits for the frame to finish before level touch state changes, as in
						// the map branch.
						try {
							Thread.sleep(1);
						} catch (Exception e){
							e.printStackTrace();
						}						
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchDown = true;
						// This reduces to (no challenge) or (neither animationDone nor
						// boardCleared). A press during a challenge after the board is cleared
						// therefore keeps touchReleased as it was.
						if (!GameFlow.challengeActive
								|| GameFlow.challengeActive && (!Board.animationDone 
								&& !Board.boardCleared)) {
							touchReleased = false;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						touchReleased = true;
					}
					// The level always receives the event after the flags are updated, unless an
					// earlier check in modes 4 or 7 returned.
					levelScreen.onTouch(touch.x, touch.y, event);
				}
			}
		}
	}
	/**
	 * Runs once per frame while gameState is STARTED. elapsed is in seconds, and the background is
	 * drawn first at every stage.
	 */
	private void drawLoading() {
		float elapsed = (currentFrameTime - lastFrameTime)/1000f;
		float speed = 15f*elapsed;
		SpriteRenderer2.drawSprite(R.drawable.bg_loading6, 
				0, 0, 
				REFERENCE_WIDTH, REFERENCE_HEIGHT, 
				MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW, MainMenuScreen.regionH);
		
		AlertLayouts.squareAlert.setPosition(REFERENCE_WIDTH / 2f, REFERENCE_HEIGHT / 2f, 0.5f, 0.5f);
		switch (loadingStage) {
			case 0:
				// Stage 0 lasts one frame: it loads the logo textures, draws the logo with its
				// dot, and moves on to stage 1.
				loadLogoTextures();
				loadingStage = 1;
				SpriteRenderer2.drawSprite(1563879923, 
						new float[]{
							AlertLayouts.squareAlert.xAt(130f), 
							AlertLayouts.squareAlert.yAt(90f), 
							AlertLayouts.squareAlert.scaledWidthFor(160f), 
							AlertLayouts.squareAlert.scaledHeightFor(105f),
							0.0f, 0.0f, 1.0f, 1.0f,
							0.5f, 0.5f
						});
				break;
			case 1:
				// The bar grows by 1.5 times elapsed seconds per frame, so it fills in about 0.67
				// s at any frame rate.
				loadingProgress += speed/10f;
				if (loadingProgress >= 1.0f) {
					loadingProgress = 1.0f;
				}

	    		// f is the dot's bounce offset; stage 2 begins once the animator reports phase 0.
	    		float f = loadingAnimator.dampedWave(elapsed * 2f, 50f, 0.7f, 0.9f);
				
				if (loadingAnimator.getPhase() == 0) {
					loadingStage = 2;
				}
				
				// The returned rectangle is used to place the dot at 6.8% across and 40% down the
				// logo, raised by the bounce.
				float[] dstRect = SpriteRenderer2.drawSpriteScaled(488198588, false, 
					new float[]{
						AlertLayouts.squareAlert.xAt(130f), 
						AlertLayouts.squareAlert.yAt(90f),
						AlertLayouts.squareAlert.scaledWidthFor(160f), 
						AlertLayouts.squareAlert.scaledHeightFor(105f),
						0f, 0f,
						1f, 1f,
						0.5f, 0.5f});
	    		
				SpriteRenderer2.drawSpriteScaled(1842500612, true, 
						dstRect[0]+dstRect[2]*0.068f, 
						dstRect[1]+dstRect[3]*0.4f-f, 
						12, 
						12,
						0.5f, 1.0f);
				// The tag bar is drawn with loadingProgress as its fill fraction.
				SpriteRenderer2.drawSpriteScaled(-1550123563, false, 
						AlertLayouts.squareAlert.xAt(130f), 
						dstRect[1]+dstRect[3]*0.9f, 
						AlertLayouts.squareAlert.scaledWidthFor(160f), 
						AlertLayouts.squareAlert.scaledHeightFor(16f),
						0.0f, 0.0f, 
						1.0f, 1.0f, 
						loadingProgress, 
						0.5f, 0.5f);			
				break;
			case 2:
				// Each frame runs one startup step, then draws the sea-life animation and the
				// loading bar.
				loadingScreen.runStep(context);
				drawSeaLife();
				loadingScreen.drawLoadingBar();
				break;
			case 3:
				// Marks startup complete and hands the frame over to the RUNNING branch from the
				// next frame.
				IGT_GameActivity.startupDone = true;
				gameState = GAME_STATE_RUNNING;
				MainMenuScreen.updateScreenCorners(0);
				break;
		}
	}
	
	private static boolean seaLifeReady;

	/** Fish and dolphins swim on the loading backdrop while the game loads. */
	private static void drawSeaLife() {
		// The sea-life texture and animation are set up once, on the first frame that draws them.
		if (!seaLifeReady) {
			SpriteRenderer2.loadResourceTexture(R.drawable.blackfishswim, 128, 32);
			SeaLife.initialize();
			seaLifeReady = true;
		}
		SeaLife.updateFish();
		SeaLife.updateDolphins();
		// The leap and ripple animations run only while their flags are set.
		if (SeaLife.active) {
			SeaLife.updateLeap();
		}
		if (SeaLife.splashing) {
			SeaLife.updateRipples();
		}
	}

	private void loadLoadingTextures() {
		SpriteRenderer2.loadResourceTexture(R.drawable.bg_loading6, 1024, 1024);
	}
	
	/**
	 * Loads the six textures used by stages 0 and 1 of drawLoading; their numeric ids match the
	 * ids those draw calls use.
	 */
	private void loadLogoTextures() {
		SpriteRenderer2.loadAssetTexture(-1550123563, "Logo/tag.png", false);

		SpriteRenderer2.loadAssetTexture(488198588, 
			"Logo/logonotdot.png", 
			false);
		SpriteRenderer2.loadAssetTexture(1563879923, 
			"Logo/logowithdot.png", 
			false);
		SpriteRenderer2.loadAssetTexture(1842500612, 
			"Logo/dot.png", 
			false);
		SpriteRenderer2.loadAssetTexture(1222169649, 
				"Game/Characters/boy_white.png",
				false);
		SpriteRenderer2.loadAssetTexture(562694763, 
				"Game/Characters/boy_color.png",
				false);
	}
	
	public static void setGameState(int gameState_) {
		gameState = gameState_;
	}
	
	public static int getGameState() {
		return gameState;
	}

	/**
	 * On the endpoint map the level opens through showLevelDirect. With directLoad the map only
	 * pans to its centre and no level starts. Otherwise the selected point gets state 8, the game
	 * enters LEVEL_RUNNING, and the level is built from that point's mode and started, then
	 * logged.
	 */
	public void showLevel(boolean directLoad, boolean lastToday) {
		if (EndpointMapScreen.mapActive) {
			showLevelDirect(lastToday);
		} else {
			if (directLoad) {
				gestureHandler.startPanTo(SpriteRenderer2.toPixelX(REFERENCE_WIDTH / 2f), SpriteRenderer2.toPixelY(REFERENCE_HEIGHT / 2f));
			} else {
				MapPoint mp = GameProgress.getLevel(GateRenderer.getSelectedLevelId());
				LevelMap.setPointState(GateRenderer.getSelectedLevelId(), 8, true);
				setGameState(GAME_STATE_LEVEL_RUNNING);
				Board.menuOpen = lastToday;
				Board.setMode(1);
				levelScreen.setScreen(mp.modeId);
				levelScreen.startLevel(false);
				IGT_GameActivity.logLevelEvent(GateRenderer.getSelectedLevelId(), mp.modeId, mp.rewardType);
			}
		}
	}
	/**
	 * The parameter receives showLevel's lastToday and becomes Board.menuOpen. The screen comes
	 * from the endpoint map's current world, not from the map point's mode, and the level starts
	 * with true.
	 */
	private static void showLevelDirect(boolean directLoad) {
		MapPoint mp = GameProgress.getLevel(GateRenderer.getSelectedLevelId());
		setGameState(GAME_STATE_LEVEL_RUNNING);
		levelScreen.setScreen(EndpointMapScreen.currentWorld);
		levelScreen.startLevel(true);
		Board.menuOpen = directLoad;
		Board.setMode(1);
		IGT_GameActivity.logLevelEvent(GateRenderer.getSelectedLevelId(), mp.modeId, mp.rewardType);
	}
	/**
	 * Milliseconds between the start of the previous frame and the current one.
	 */
	public static float getElapsedTime() {
		return currentFrameTime - lastFrameTime;
	}
	@Override
	public void IntsAdDisplayed() {
		MusicService.suspend();
	    // Music is suspended for every interstitial, but the fade-out runs only when
	    // Board.levelResult is below 1.
	    if (MusicServiceConnection.getService() != null && Board.levelResult < 1) {
	    	MusicServiceConnection.getService().fadeOut(1);
		}  	
	}
	@Override
	public void rewardForVideoAd(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
		// A reward on the result screen, when the bonus is collected and the level result is 1 or
		// 2, opens the claim panel. Otherwise, with the ad control open, the wheel reward type
		// becomes 1 only if none is set (-1), so a type already chosen is kept.
		if (ResultScreen.active 
		&& GameScreen.bonusCollected
		&& (Board.levelResult == 1 || Board.levelResult == 2)) {
			GameScreen.showClaimPanel = true;
			GameScreen.resetRewards();
			BonusManager.imageName = BonusManager.imageNames[0];
			BonusManager.resetTweens();
		} else if (AdControl.open) {
			if (LuckyWheel.rewardType == -1) {
				LuckyWheel.setRewardType(1);
			}
		}
	}
	@Override
	public void rewardedVideoAdClosed() {
		// Uses the same result-screen condition as rewardForVideoAd; the claim panel flag tells
		// whether the reward callback ran before the ad closed.
		if (ResultScreen.active 
		&& GameScreen.bonusCollected 
		&& (Board.levelResult == 1 || Board.levelResult == 2)) {
			if (GameScreen.bonusCollected) {
				MainMenuScreen.closeButtons2[6].setVisible(true);
			}
			if (GameScreen.showClaimPanel) {
				// Both frame times are reset to now, so the first frame after the ad does not see
				// the whole ad duration as elapsed time.
				lastFrameTime = System.currentTimeMillis();
				currentFrameTime = System.currentTimeMillis();

				BonusManager.resetTweens();
				BonusManager.enabled = true;
			} else if (GameScreen.bonusCollected) {
				// The ad closed without a reward, so the slide timer restarts and the reward
				// display is hidden.
				ResultScreen.slideTimer.reset();
				GameScreen.setRewardVisible(false, false);
				return;
			}
		} else if (AdControl.open) {
			// Closing a rewarded ad from the ad control hides its button. When the reward type is
			// 1, it grants addReward(2, 1) and starts a one-coin animation from the button's
			// position.
			AdControl.rewardButton.setVisible(false);
			if (LuckyWheel.rewardType == 1) {
				MainMenuScreen.addReward(2, 1);
				LuckyWheel.rewardAnimating = true;
				LuckyWheel.rewardCount = 1;
				GiftBox.collected = false;
				LuckyWheel.setRewardPath((int)AdControl.rewardButton.posX, (int)AdControl.rewardButton.posY - 40, 
						(int)AdControl.rewardButton.posX + 50, (int)AdControl.rewardButton.posY + 50, 
						160, 50, 135, 40);
				for (int i = 0; i < 1; i++) {
					LuckyWheel.rewardProgress[i] = 0;
				}
			}
		}
	}
}
