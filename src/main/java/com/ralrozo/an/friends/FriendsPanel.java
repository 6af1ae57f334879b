/*
 * Runs the social side panel: a column of slide-out side buttons (friends menu, leaderboard,
 * achievements), a tall alert with account actions, a large square dialog that lists friends or
 * pending requests with tick boxes, a horizontal friend strip, and a loading overlay. Every field
 * is static and shared, so initialize must run before createButtons, and ensureGestureDetector
 * before any touch handler. Each frame, updateState, drawAlertDialog, drawFriendsList and
 * drawLoadingScreen read panelState and panelMode, which onSpriteTapped and the touch routers
 * change. A selection is kept twice, as a flag on each Friend or Invitee and in four lists, which
 * sending, asking or closing the dialog empties. Callbacks set in registerFbCallbacks drive
 * setLoadingMode and the loading overlay.
 */
package com.ralrozo.an.friends;

import static com.ralrozo.an.animation.AlertLayouts.fbAlertTall;
import static com.ralrozo.an.animation.AlertLayouts.squareAlertLarge;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.beginScene;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.disableScissor;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.drawAtlasFrame;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.drawAtlasFrameTransformed;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.drawBitmap;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.drawSprite;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.drawSpriteScaled;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.enableScissor;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.endScene;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.setRectScaled;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.toVirtualX;
import static com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.toWorldPoint;
import static com.ralrozo.an.gllibrary.math.Easing.interpolate;
import static com.ralrozo.an.gllibrary.text.TextRenderer.drawText2;
import static com.ralrozo.tappedgeo.FontStyles.alphabetScriptStyle;
import static com.ralrozo.tappedgeo.FontStyles.blankCarterStyle;
import static com.ralrozo.tappedgeo.FontStyles.blankLemonStyle;
import static com.ralrozo.tappedgeo.FontStyles.blankStyle;
import static com.ralrozo.tappedgeo.FontStyles.carterAlphabetStyle;
import static com.ralrozo.tappedgeo.FontStyles.carterWhitePaint;
import static com.ralrozo.tappedgeo.FontStyles.poetsenAlphabetStyle;
import static com.ralrozo.tappedgeo.FontStyles.poetsenWhitePaint;
import static com.ralrozo.tappedgeo.GameRenderer.drawBlackTint;
import static com.ralrozo.tappedgeo.GameRenderer.drawTint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;
import android.widget.Toast;

import com.ralrozo.an.adlibrary2.Ad_Handler;
import com.ralrozo.an.animation.SeaLife;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.LevelSlotManager;
import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.bonus.WheelScroller;
import com.ralrozo.facebook.ProfilePicCache;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.Friend;
import com.ralrozo.facebook.Invitee;
import com.ralrozo.gllibrary.music.MusicServiceConnection;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class implements SpriteListener so that createButtons can pass the instance to each button's
 * setListener, and every tap then arrives in onSpriteTapped, which tells the buttons apart by
 * texture id and layer.
 */
public class FriendsPanel implements SpriteListener {
	private static Sprite sendLifeButton, closeButton, sendButton, checkAllButton, acceptButton, askButton;
	private static Sprite logoutButton, inboxButton;
	/**
	 * friendSpacing is the horizontal step between friend slots in the strip; scrollMin is
	 * recomputed each frame by drawFriendsList and read by handleFriendsTouch to snap the strip
	 * back.
	 */
	private static int scrollMin, friendSpacing;
	/**
	 * Pending requests selected in the messages dialog, sorted by pictureResId: value 2 goes to
	 * typeTwoFriends, which accept posts as requests, and value 1 goes to typeOneFriends, which
	 * accept queues.
	 */
	private static List<Invitee> typeOneFriends, typeTwoFriends;
	/**
	 * Friends ticked in the ask and send dialogs. These lists mirror each Friend's selected flag,
	 * and handleListTap and syncSelectedFriends keep the two in step.
	 */
	private static List<Friend> askLifeFriends, sendLifeFriends;
	/**
	 * Rounded placeholder picture drawn for any friend whose picture is not yet cached.
	 */
	private static Bitmap defaultAvatar;
	/**
	 * Animates scrollX of the friend strip for the intro slide and the snap-back after a drag;
	 * drawFriendsList reads its current x.
	 */
	private static Scroller scroller;
	/**
	 * Reset to false on finger down; the snap-back on finger up only runs while it is false.
	 */
	private static boolean isDragging;
	private static GestureDetector gestureDetector;
	/**
	 * World-space size of a 30 by 35 box; index 1 is used as the vertical gap between the stacked
	 * side buttons.
	 */
	private static float buttonOffsets[];
	/**
	 * requestTimedOut stops checkRequestTimeout from firing twice for one request;
	 * outsideTouchDown records a down outside the open alert, so only a full tap there closes it;
	 * isLoading chooses whether the loading overlay eases in or out.
	 */
	private static boolean requestTimedOut, outsideTouchDown, pendingFlag, isLoading;
	/**
	 * Game renderer state and MainMenuScreen state saved by setLoadingMode(true) and restored by
	 * setLoadingMode(false).
	 */
	private static int savedMusicLevel, savedSetting;
	/**
	 * Drives the zoom of the loading overlay; when it finishes, drawLoadingScreen either changes
	 * the game state or hides the overlay.
	 */
	private static final Tween loadingTimer = new Tween();

	// Button references
	public static int panelMode;
	/**
	 * Side button state machine run by updateState: 0 idle, 1 sliding out before the alert opens,
	 * 2 alert open or closing, 4 sliding back in, 5 all three sliding in, 6 all three sliding off
	 * screen.
	 */
	public static int panelState;
	public static Sprite buyYesButton;
	public static Sprite buyNoButton;
	public static Sprite facebookButton;
	public static Sprite facebookIconButton;
	public static Sprite connectButton;
	public static Sprite likeButton;
	public static Sprite inviteButton;
	public static Sprite inviteEmptyButton;
	public static Sprite askLifeButton;
	public static Sprite fMenuButton;
	public static Sprite leaderboardButtons[];
	public static Sprite achievementButtons[];
	/**
	 * Horizontal offsets of the achievement, leaderboard and friends menu side buttons, at indices
	 * 0, 1 and 2. A value of 0 is the resting position, and negative values move a button left.
	 */
	public static final float[] shakeOffsets = new float[3];

	public static boolean alertShowing;
	/**
	 * lifeGiftAmount is the count sent with each life request and the count added when one is
	 * received; scrollX is the strip's current offset; scrollMax is its resting position,
	 * recomputed each frame from the strip rect.
	 */
	public static int lifeGiftAmount = 1, scrollX, scrollMax;
	/**
	 * Vertical scroller shared by the three dialog lists; its first item's y gives the list's
	 * scroll offset, both for drawing and for hit-testing taps.
	 */
	public static WheelScroller friendsList;
	/**
	 * inviteHidden stops the invite button from being placed or updated.
	 */
	public static boolean inviteHidden, friendsReady;
	/**
	 * Time the current server request started; 0 means no request is being timed.
	 */
	public static long lastRequestTime;
	/**
	 * Friends shown in the level-end strip, in display order; their position in the list sets the
	 * number drawn on each frame.
	 */
	public static List<Friend> friends;

	/**
	 * Must run before any draw or touch method, since those dereference the lists, scroller and
	 * avatar created here. The position values set here hold only until the first drawFriendsList
	 * call recomputes scrollMax.
	 */
	public static void initialize(Context context) {

		alertShowing = false;
		inviteHidden = false;
		friendsReady = false;

		// The placeholder is decoded once and then replaced by its rounded copy, so every later
		// draw reuses that copy.
		defaultAvatar = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_fb);

		// The corner radius is the ratio of dpToPxWidth(15) to dpToPxWidth(100), times the bitmap
		// width. The leading 1f makes the whole expression float arithmetic, so the ratio does not
		// truncate to zero.
		float fbWidth = 1f * FacebookManager.dpToPxWidth(15) / FacebookManager.dpToPxWidth(100) * defaultAvatar.getWidth();
		defaultAvatar = ProfilePicCache.roundCorners(defaultAvatar, fbWidth);
		// The scroller's height is the large square dialog's height, so the list scroll is sized
		// to the dialog it fills.
		friendsList = new WheelScroller(context, (int) squareAlertLarge.height, 37f, 110f, 0.0f);
		scroller = new Scroller(context);
		isDragging = false;

		typeOneFriends = new ArrayList<Invitee>();
		typeTwoFriends = new ArrayList<Invitee>();
		askLifeFriends = new ArrayList<Friend>();
		sendLifeFriends = new ArrayList<Friend>();

		// Starting strip position, used until the first frame; drawFriendsList overwrites
		// scrollMax every frame, but scrollX changes only through the scroller, drags or
		// resetScrollPosition.
		scrollMax = 48;
		scrollX = 20;

		friendSpacing = 45;

		friends = new ArrayList<Friend>();
	}

	/**
	 * handleFriendsTouch and onPanelTouch call gestureDetector without a null check, so this must
	 * run before either receives a touch.
	 */
	public static void ensureGestureDetector() {
		if (gestureDetector == null) {
			createGestureDetector();
		}
	}

	/**
	 * Builds every button and registers this instance as listener for all of them except
	 * likeButton, which gets its own inline listener. In most constructors the second argument is
	 * the texture id that onSpriteTapped switches on, and the last one is the layer it reads back
	 * to tell apart buttons that share a texture.
	 */
	public void createButtons(Context context) {

		// interpolate is used throughout as a remap from its first range to its second; these
		// calls turn fixed fractions of the MainMenuScreen texture region into the 320 by 480
		// layout, which places both icon buttons.
		float l = interpolate(MainMenuScreen.regionU, MainMenuScreen.regionW,0,320,0.6503906f);
		float t = interpolate(MainMenuScreen.regionV, MainMenuScreen.regionH,0,480,0.71972656f);

		(likeButton = new Sprite(R.drawable.like_game,0)).placeAt(50, 50, 38, 38, .5f, .95f);
		likeButton.setVisible(true);
		// The like button has its own listener, so its tap never reaches onSpriteTapped; it only
		// clears the stored session data.
		likeButton.setListener(new SpriteListener() {

			@Override
			public void onSpriteTapped(Sprite sprite) {
				FacebookManager.clearSessionData();
			}
		});

		(facebookIconButton = new Sprite(-95381962, -1332434089,"fb_icon.png",0)).placeAt(l,t,38,38,.5f,.95f);
		facebookIconButton.setVisible(true);
		facebookIconButton.setMirrored(true);
		facebookIconButton.setListener(this);

		(facebookButton = new Sprite(R.drawable.btn_f_empty,4)).placeAt(l,t,38,38,.5f,.95f);
		facebookButton.setVisible(true);
		facebookButton.setListener(this);

		(connectButton = new Sprite(R.drawable.btn_fconnect,0)).placeAt(160, 315, 112, 56, .5f, .5f);
		connectButton.setVisible(true);
		connectButton.setListener(this);

		(fMenuButton = new Sprite(-100154333, -1977399353,"f_button_80.png",0)).placeAt(0,130f,30,30,0f,0f);
		fMenuButton.setVisible(true);
		fMenuButton.setMirrored(true);
		fMenuButton.setListener(this);

		// Each side button exists twice: index 0 is the copy in the screen-edge column, and index
		// 1 is the copy drawn inside the open alert. Their layer values, 0 and 1, let
		// onSpriteTapped react differently.
		leaderboardButtons = new Sprite[2];
		achievementButtons = new Sprite[2];

		// Computed once here; updateState reads buttonOffsets[1] every frame as the gap between
		// side buttons.
		buttonOffsets = toWorldPoint(30,35);

		leaderboardButtons[0] = new Sprite(-100154333, 1418462517,"leaderboard_80.png",0);
		leaderboardButtons[0].placeAt(0,94f,30,30,0f,0f);
		leaderboardButtons[0].setVisible(true);
		leaderboardButtons[0].setMirrored(true);
		leaderboardButtons[0].setListener(this);

		leaderboardButtons[1] = new Sprite(-100154333, 1418462517,"leaderboard_80.png",1);
		leaderboardButtons[1].placeAt(0,94f,30,30,0f,0f);
		leaderboardButtons[1].setVisible(true);
		leaderboardButtons[1].setMirrored(true);
		leaderboardButtons[1].setListener(this);

		achievementButtons[0] = new Sprite(-100154333, -1614566090,"acheivements_80.png",0);
		achievementButtons[0].placeAt(0,58f,30,30,0f,0f);
		achievementButtons[0].setVisible(true);
		achievementButtons[0].setMirrored(true);
		achievementButtons[0].setListener(this);

		achievementButtons[1] = new Sprite(-100154333, -1614566090,"acheivements_80.png",1);
		achievementButtons[1].placeAt(0,58f,30,30,0f,0f);
		achievementButtons[1].setVisible(true);
		achievementButtons[1].setMirrored(true);
		achievementButtons[1].setListener(this);

		(logoutButton = new Sprite(-1498971145, -720751039,"btn_f_logout.png",0)).placeAt(83,350,50,30,.5f,.5f);
		logoutButton.setVisible(true);
		logoutButton.setListener(this);

		(inboxButton = new Sprite(-1498971145, -482459490,"btn_inbox.png",0)).placeAt(105,180,50,50,.5f,.5f);
		inboxButton.setVisible(true);
		inboxButton.setListener(this);

		(sendLifeButton = new Sprite(-1498971145, -514072773,"btn_f_sendlife.png",0)).placeAt(40, 180, 40, 40, .5f, .5f);
		sendLifeButton.setVisible(true);
		sendLifeButton.setListener(this);
		
		(closeButton = new Sprite(-100154333, 1331294992,"btn_close.png",0)).placeAt(285,135f,32,32,.5f,.5f);
		closeButton.setVisible(true);
		closeButton.setListener(this);

		(inviteButton = new Sprite(-1498971145, 976058432,"btn_f_invite.png",0)).placeAt(0,0,100,100,.5f,.5f);
		inviteButton.setVisible(true);
		inviteButton.setListener(this);

		(inviteEmptyButton = new Sprite(-1498971145, 976058432,"btn_f_invite.png",0)).placeAt(0,0,100,100,.5f,.5f);
		inviteEmptyButton.setVisible(true);
		inviteEmptyButton.setListener(this);

		(askLifeButton = new Sprite(-1498971145, -1053338956,"btn_f_asklife.png",0)).placeAt(210, 360, 75, 30, .5f, .5f);
		askLifeButton.setVisible(true);
		askLifeButton.setListener(this);
		
		(checkAllButton = new Sprite(R.drawable.btn_f_empty,0)).placeAt(65, 340, 60, 30, .5f, .5f);
		// These dialog buttons start hidden; the list draw methods set their visibility each frame
		// from the current tick count.
		checkAllButton.setVisible(false);
		checkAllButton.setListener(this);

		(acceptButton = new Sprite(R.drawable.btn_f_empty,1)).placeAt(175,342,100,50,.5f,.5f);
		acceptButton.setVisible(false);
		acceptButton.setListener(this);

		(askButton = new Sprite(R.drawable.btn_f_empty,2)).placeAt(175,342,50,25,.5f,.5f);
		askButton.setVisible(false);
		askButton.setListener(this);

		(sendButton = new Sprite(R.drawable.btn_f_empty,3)).placeAt(175,340,60,30,.5f,.5f);
		sendButton.setVisible(false);
		sendButton.setListener(this);

		(buyYesButton = new Sprite(R.drawable.btn_buy_yes,1)).placeAt(104, 300,40,40, .5f, .5f);
		buyYesButton.setVisible(true);
		buyYesButton.setListener(this);

		(buyNoButton = new Sprite(R.drawable.btn_buy_no,1)).placeAt(104, 300,40,40, .5f, .5f);
		buyNoButton.setVisible(true);
		buyNoButton.setListener(this);
	}

	/**
	 * fbRect is x, y, width, height of the strip area. Friends are laid out left to right from
	 * scrollX, clipped to the rect, with the invite button placed after the last slot.
	 */
	public static void drawFriendsList(final float[] fbRect) {

		// The resting position follows the rect every frame, 10 units left of its left edge.
		scrollMax = (int) (fbRect[0] - 10);

		// One-shot intro slide: the strip scrolls from x 300 to scrollMax over 1000 ms, and the
		// flag is cleared so it does not restart next frame.
		if (GameScreen.scrollIntroPending) {
			scroller.forceFinished(true);
			scroller.startScroll(300, 0, scrollMax - 300, 0, 1000);
			GameScreen.scrollIntroPending = false;
		}
		// The scroller only moves the strip while levelStarted is true, so a pending animation is
		// held back until then.
		if (scroller.computeScrollOffset() && GameScreen.levelStarted) {
			scrollX = scroller.getCurrX();
		}

		// Row positions inside the strip as fractions of its height: names at 18.5%, avatars at
		// 48% and timestamps at 77%; avatars start 10% of the width in from the left edge.
		float fbX = fbRect[0] + fbRect[2] * 0.1f;
		float fbY = fbRect[1] + fbRect[3] *0.48f;
		float fbIdY = fbRect[1] + fbRect[3] *0.185f;

		float timeY = fbRect[1] + fbRect[3] *0.77f;
		float offsetLeft = scrollX + fbX;

		List<Friend> m = friends;
		// A null friends list is drawn as empty, which also places the invite button in the
		// centre.
		final int mapSize = (m != null) ? m.size() : 0;

		// The clip region is inset 3% of the width on each side, so slots scrolling past the edges
		// are cut off.
		enableScissor(fbRect[0]+fbRect[2]*.03f, fbRect[1], fbRect[2]*.94f, fbRect[3]);

		// Avatars are 42% of the strip height and their frames 46%, so the frame overlaps the
		// picture's edge.
		final float fbSize[] = toWorldPoint(fbRect[3]*0.42f, fbRect[3]*0.42f);

		for (int i = 0; i < mapSize; i++) {

			Friend friend = friends.get(i);

			if (friend != null) {
				// Each friend drawn this frame is stamped with the current time.
				friend.updateTime = System.currentTimeMillis();

				float[] r2;
				// The cached bitmap is looked up on every frame for every friend.
				if (FacebookManager.getCachedBitmap(friend.userId) != null) {

					drawBitmap(FacebookManager.getCachedBitmap(friend.userId), offsetLeft, fbY, fbSize[0], fbSize[1],1f,0.5f,0.5f);

					r2 = drawAtlasFrame(-96305483, "fb_frame.png", true, offsetLeft, fbY, fbRect[3]*0.46f, fbRect[3]*0.46f,1f, 0.5f, 0.5f);

				} else {

					drawBitmap(defaultAvatar, offsetLeft, fbY, fbSize[0], fbSize[1],1f,0.5f,0.5f);
					r2 = drawAtlasFrame(-96305483, "fb_frame.png", true, offsetLeft, fbY, fbRect[3]*0.46f, fbRect[3]*0.46f,1f, 0.5f, 0.5f);
					// While no picture is cached, the friend's id is passed to addInvitedId on
					// every frame it is drawn.
					FacebookManager.addInvitedId(friend.userId);
				}

				// The rank badge shows the list position plus one and sits at 80% across and down
				// the frame rect returned by drawAtlasFrame.
				poetsenAlphabetStyle.drawTextBlock(5, "" + (i + 1), r2[0] + r2[2]*0.8f, 	r2[1] + r2[3]*0.8f,r2[2]*0.25f,r2[3]*0.25f, 0.3f, -3.0f, Color.WHITE,255.0f, 0);
				String friendName;

				// The signed-in user's own entry is labelled "Me"; this assumes
				// getCurrentUserFromMap returns a user while the strip is drawn.
				if (FacebookManager.getCurrentUserFromMap().userId.equals(friend.userId)) {
					friendName = "Me";
				} else {
					friendName = friend.name;
				}
				// Names made only of ASCII letters and digits, or empty, go through the
				// bitmap-font style; any other character routes the name through drawText2 with a
				// paint.
				if (friendName.matches("^[a-zA-Z0-9]*$")) {
					poetsenAlphabetStyle.drawTextBlock(10, "" + friendName, offsetLeft, 	fbIdY, r2[2]+friendSpacing,40f, 0.27f, -3.0f, Color.WHITE,255.0f, 0);
				} else {
					drawText2("" + friendName, offsetLeft, fbIdY,0.8f*r2[2],r2[3], 0.27f, 0.0f, Color.WHITE,0, poetsenWhitePaint,1);
				}

				poetsenAlphabetStyle.drawTextBlock(10, "" + friend.timestamp, offsetLeft, 	timeY, r2[2]+friendSpacing,40f, 0.3f, -3.0f, Color.WHITE,255.0f, 0);
			}

			// The slot advances even for a null entry, so later friends keep their positions and
			// rank numbers.
			offsetLeft += friendSpacing;
		}

		// With no friends, the invite button is centred: 160 minus half of 45 puts its left edge
		// at 137.5.
		if (mapSize <= 0) {
			offsetLeft = 160;
		}

		// The far scroll limit is scrollMax minus the content width. For example, 10 friends in a
		// strip 300 wide give 450 - 285 + 120 = 285, so scrollMin is scrollMax - 285, and
		// handleFriendsTouch snaps a strip dragged past that back to it.
		scrollMin = scrollMax - (int) (mapSize*friendSpacing-fbRect[2]*.95f+120);

		// The invite button sits half a spacing after the last slot, inside the same clip region.
		if (!inviteHidden)
		{
			inviteButton.placeFlipped(true, offsetLeft - friendSpacing/2f, fbY,100,40, 0f,0.5f);

			inviteButton.update();
		}

		disableScissor();
	}


	/**
	 * Called every frame to place and update the side buttons for the current panelState. States
	 * 1, 2 and 4 form the open and close cycle started by the friends menu button, while 5 and 6
	 * slide the whole column in or out.
	 */
	public static void updateState() {
		switch (panelState) {
		// Idle places the column at y 130, 130 minus the gap and 130 minus twice the gap, for the
		// friends menu, leaderboard and achievement buttons.
		case 0:
			//IDLE:  Draw Buttons in Idle holding position

			fMenuButton.placeAt(0,130f,30,30,0f,0f);
			leaderboardButtons[0].placeAt(0,130f-buttonOffsets[1],30,30,0f,0f);
			achievementButtons[0].placeAt(0,130f-buttonOffsets[1]*2f,30,30,0f,0f);
			fMenuButton.update();
			achievementButtons[0].update();
			leaderboardButtons[0].update();

			// When signed in with pending requests, a count badge is drawn at the friends menu
			// button's right edge, 12% down its height.
			if (FacebookManager.isLoggedIn() && FacebookManager.getRequestCount() > 0) {
				drawSpriteScaled(R.drawable.power_count, true, fMenuButton.posX + fMenuButton.width,fMenuButton.posY + fMenuButton.height*0.12f,20,20,.5f, .5f);
				poetsenAlphabetStyle.drawTextBlock(5, "" + FacebookManager.getRequestCount(), fMenuButton.posX + fMenuButton.width,fMenuButton.posY + fMenuButton.height*0.12f,200f,100f,.35f,-3f,Color.WHITE,255.0f, 0);
			}

			break;

		// Slide out: each pixel speed is a quarter of elapsed time, so a step of 16 moves 4 units
		// a frame. The leaderboard button starts only after the achievement button reaches -10,
		// which staggers them.
		case 1:
			//URGE:  Slide the side buttons out before opening the panel
			shakeOffsets[0] -= GameRenderer.getElapsedTime() * 0.25f;
			if(shakeOffsets[0]<=-10)
			shakeOffsets[1] -= GameRenderer.getElapsedTime() * 0.25f;

			// Both offsets are clamped at -30, which makes the check below reachable exactly.
			for (int s=0;s<2;s++){
				if (shakeOffsets[s] <= -30)
					shakeOffsets[s] = -30;
			}

			achievementButtons[0].placeAt(shakeOffsets[0],130f-buttonOffsets[1]*2f,30,30,0f,0f);
			leaderboardButtons[0].placeAt(shakeOffsets[1],130f-buttonOffsets[1],30,30,0f,0f);

			// Once both buttons are out, the alert state begins and squashLayer is activated,
			// which drives the grow animation in state 2.
			if (shakeOffsets[0] <= -30 && shakeOffsets[1] <= -30) {
				panelState = 2;
				Layers.squashLayer.setActive(true);
			}

			fMenuButton.update();
			achievementButtons[0].update();
			leaderboardButtons[0].update();
			break;

			// The alert's x position eases between -fbAlertTall.width and -5, and the same value
			// remapped to 0-100 gives the tint alpha. The branch taken depends on whether
			// squashLayer reports looping.
			case 2:
			//OPEN: Grow from button

				if (Layers.squashLayer.isLooping()) {

					// Opening: the alert slides from fully off the left edge to -5, and the tint
					// fades in as it goes.
					float outScale = Layers.squashLayer.easeFixed(GameRenderer.getElapsedTime()/4f, -fbAlertTall.width, -5f, 5f, 0);
					float alpha = interpolate(-fbAlertTall.width, -5f, 0f, 100f,outScale);
					drawAlertWindow(alpha,outScale);
				} else {
					// Closing: the reverse ease; the tint alpha falls from 100 to 0 as the alert
					// leaves.
					float inScale = Layers.squashLayer.easeFixed(GameRenderer.getElapsedTime()/4f, -5f, -fbAlertTall.width, 5f, 1);
					float alpha = interpolate(-5f,-fbAlertTall.width,100f, 0f,inScale);
					drawAlertWindow(alpha,inScale);
					// When the close finishes, the side buttons restart from -30 in state 4 so
					// they slide back in, and the friends menu button returns to its column
					// position.
					if((Layers.squashLayer.isDone())) {
						panelState = 4;
						shakeOffsets[0] = -30;
						shakeOffsets[1] = -30;
						fMenuButton.placeAt(0,130f,30,30,0f,0f);
						leaderboardButtons[0].placeAt(0,130f-buttonOffsets[1],30,30,0f,0f);
						achievementButtons[0].placeAt(0,130f-buttonOffsets[1]*2f,30,30,0f,0f);
					}
				}

			break;

			// Slide back in, in reverse order: the leaderboard button moves first, and the
			// achievement button follows once the leaderboard passes -20.
			case 4:
			//CLOSE: Move the side buttons back in
				shakeOffsets[1] += GameRenderer.getElapsedTime() * 0.25f;
				if(shakeOffsets[1]>=-20)
				shakeOffsets[0] += GameRenderer.getElapsedTime() * 0.25f;

				for (int s=0;s<2;s++){
					if (shakeOffsets[s] >= 0)
						shakeOffsets[s] = 0;
				}

				achievementButtons[0].placeAt(shakeOffsets[0],130f-buttonOffsets[1]*2f,30,30,0f,0f);
				leaderboardButtons[0].placeAt(shakeOffsets[1],130f-buttonOffsets[1],30,30,0f,0f);
				// The exact comparison with 0 works because the loop above clamps the offsets to
				// 0.
				if(shakeOffsets[0]>=0&&shakeOffsets[1]>=0)
					panelState = 0;
				fMenuButton.update();
				achievementButtons[0].update();
				leaderboardButtons[0].update();
				break;

			// Brings all three buttons in with the same stagger, each starting once the one before
			// it passes -20.
			case 5:
				//SHOW: Slide all three side buttons back in
				shakeOffsets[0] += GameRenderer.getElapsedTime() * 0.25f;
				if(shakeOffsets[0]>=-20)
					shakeOffsets[1] += GameRenderer.getElapsedTime() * 0.25f;
				if(shakeOffsets[1]>=-20)
					shakeOffsets[2] += GameRenderer.getElapsedTime() * 0.25f;

				for (int s=0;s<3;s++){
					if (shakeOffsets[s] >= 0)
						shakeOffsets[s] = 0;
					// The check sits inside the loop but only looks at index 2; the clamp above
					// sets it to exactly 0, so the state ends once the friends menu button is
					// home.
					if(shakeOffsets[2]==0)
						panelState = 0;
				}

				achievementButtons[0].placeAt(shakeOffsets[0],130f-buttonOffsets[1]*2f,30,30,0f,0f);
				leaderboardButtons[0].placeAt(shakeOffsets[1],130f-buttonOffsets[1],30,30,0f,0f);
				fMenuButton.placeAt(shakeOffsets[2],130f,30,30,0f,0f);
				fMenuButton.update();
				achievementButtons[0].update();
				leaderboardButtons[0].update();
				break;
			case 6:
				//HIDE: Slide all three side buttons off screen
				float[] worldPoint = toWorldPoint(30,30);
				// The hide speed scales with the world width of a 30-unit button, one 120th of it
				// per elapsed unit, so the slide takes the same time at any resolution; each next
				// button waits until the one before it passes -10.
				shakeOffsets[0] -= (worldPoint[0]/120)  * GameRenderer.getElapsedTime() ;
				if(shakeOffsets[0]<=-10)
					shakeOffsets[1] -= (worldPoint[0]/120) * GameRenderer.getElapsedTime() ;
				if(shakeOffsets[1]<=-10)
					shakeOffsets[2] -= (worldPoint[0]/120)  * GameRenderer.getElapsedTime() ;

				// Each button stops one button width off screen. State 6 has no exit transition in
				// this method, so the column stays hidden until panelState is changed elsewhere.
				for (int s=0;s<3;s++){
					if (shakeOffsets[s] <= -worldPoint[0])
						shakeOffsets[s] = -worldPoint[0];
				}

				achievementButtons[0].placeAt(shakeOffsets[0],130f-buttonOffsets[1]*2f,30,30,0f,0f);
				leaderboardButtons[0].placeAt(shakeOffsets[1],130f-buttonOffsets[1],30,30,0f,0f);
				fMenuButton.placeAt(shakeOffsets[2],130f,30,30,0f,0f);
				fMenuButton.update();
				achievementButtons[0].update();
				leaderboardButtons[0].update();
				break;

		}
	}

	/**
	 * squashScale becomes the alert's x position and squashY the tint alpha; negative alpha values
	 * are clamped to 0. Buttons are placed in alert-local coordinates through toX and toY, so they
	 * travel with the alert as it slides.
	 */
	private static void drawAlertWindow(float squashY, float squashScale) {

		fbAlertTall.setPosition(squashScale, 130, 0, 0);

		// The ease can overshoot below zero, which the ternary clamps before tinting.
		drawBlackTint(squashY<0? 0:squashY,0.6f);

		drawAtlasFrame(-95381962, "fbalert.png", false, fbAlertTall.drawX, fbAlertTall.drawY, fbAlertTall.width, fbAlertTall.height);

		// Signed in shows the account actions stacked 35 units apart from y 75 to 180, with inbox,
		// leaderboard and achievement at y 220; signed out only moves leaderboard and achievement
		// up to y 205.
		if (FacebookManager.isLoggedIn()) {

			GameMenu.drawProfile(true);

			likeButton.placeFlipped(true,fbAlertTall.toX(173),fbAlertTall.toY(44), 44, 22, 1f, 0.5f);

			// The account buttons are mirrored each frame while placed inside the alert.
			askLifeButton.placeAt(fbAlertTall.toX(93),fbAlertTall.toY(75), 80, 32, 0.5f, 0.5f);
			askLifeButton.setMirrored(true);

			sendLifeButton.placeAt(fbAlertTall.toX(93),fbAlertTall.toY(110), 80, 32, 0.5f, 0.5f);
			sendLifeButton.setMirrored(true);

			inviteButton.placeAt(fbAlertTall.toX(93),fbAlertTall.toY(145), 80, 32, 0.5f, 0.5f);
			inviteButton.setMirrored(true);

			logoutButton.placeAt(fbAlertTall.toX(93),fbAlertTall.toY(180), 80, 32, 0.5f, 0.5f);
			logoutButton.setMirrored(true);

			inboxButton.placeAt(fbAlertTall.toX(93),fbAlertTall.toY(220), 35, 35, 0.5f, 0.5f);
			inboxButton.setMirrored(true);

			likeButton.update();

			askLifeButton.update();
			sendLifeButton.update();
			logoutButton.update();
			inboxButton.update();

			// The invite button is placed every frame but updated only when not hidden.
			if (!inviteHidden) {
				inviteButton.update();
			}

			// The request count badge sits at 95% across and 10% down the inbox button's drawn
			// vertices.
			if (FacebookManager.getRequestCount() > 0) {
				
				drawSpriteScaled(R.drawable.power_count, true, inboxButton.vertices[0] + inboxButton.vertices[2]*0.95f,inboxButton.vertices[1] + inboxButton.vertices[3]*0.1f,17,17,.5f, .5f);
				poetsenAlphabetStyle.drawTextBlock(5, "" + FacebookManager.getRequestCount(), inboxButton.vertices[0] + inboxButton.vertices[2]*0.95f,inboxButton.vertices[1] + inboxButton.vertices[3]*0.1f,17f,17f,.33f,-3f,Color.WHITE,255.0f, 0);
			}

			leaderboardButtons[1].placeAt(fbAlertTall.toX(53),fbAlertTall.toY(220), 35, 35, 0.5f, 0.5f);
			achievementButtons[1].placeAt(fbAlertTall.toX(133),fbAlertTall.toY(220), 35, 35, 0.5f, 0.5f);

		} else {

			GameMenu.drawProfile(false);

			leaderboardButtons[1].placeAt(fbAlertTall.toX(53),fbAlertTall.toY(205), 35, 35, 0.5f, 0.5f);
			achievementButtons[1].placeAt(fbAlertTall.toX(133),fbAlertTall.toY(205), 35, 35, 0.5f, 0.5f);
		}
		// The friends menu button is pinned at the alert's top-right edge so it rides along as the
		// alert slides.
		fMenuButton.placeAt(fbAlertTall.toX(184),fbAlertTall.toY(-4), 30, 30, 0f, 0f);

		leaderboardButtons[1].update();
		achievementButtons[1].update();
		fMenuButton.update();

	}

	/**
	 * Touch handler for the side column and the tall alert, used only when no square dialog is
	 * open. Action 0 and 1 are the platform's finger-down and finger-up codes.
	 */
	private static void dispatchTouch(float px, float py, int action) {
		// Touches are ignored during intro state 2 or while the skip dialog shows.
		if (IGT_GameActivity.introScreen.state == 2) {
			return;
		}
		AppContext.getActivity();
		if (IGT_GameActivity.introScreen.skipDialogShown) {
			return;
		}
		// The friends menu button receives every touch, so it can both open and close the alert.
		fMenuButton.onTouch(px, py, action);
		if (panelState == 2) {
			// A tap released outside the open panel closes it
			if (!new RectF(0f, 130f, 190f, 390f).contains(px, py) && Layers.squashLayer.isDone()) {
				// A close needs both down and up outside the alert area (0,130)-(190,390), and
				// only after the opening ease has finished.
				if (action == 0) {
					outsideTouchDown = true;
				} else if (action == 1 && outsideTouchDown) {
					outsideTouchDown = false;
					Layers.squashLayer.setActive(false);
				}
			}
			// Alert buttons react only once the alert is fully open and still active, so taps
			// during the slide are dropped.
			if (!Layers.squashLayer.isLooping() || !Layers.squashLayer.isDone()) {
				return;
			}
			leaderboardButtons[1].onTouch(px, py, action);
			achievementButtons[1].onTouch(px, py, action);
			if (FacebookManager.isLoggedIn()) {
				inboxButton.onTouch(px, py, action);
				askLifeButton.onTouch(px, py, action);
				likeButton.onTouch(px, py, action);
				sendLifeButton.onTouch(px, py, action);
				logoutButton.onTouch(px, py, action);
				inviteButton.onTouch(px, py, action);
			} else {
				GameMenu.nameChangeButton.onTouch(px, py, action);
				connectButton.onTouch(px, py, action);
			}
		} else {
			// With the alert closed, only the screen-edge copies of the side buttons are live.
			leaderboardButtons[0].onTouch(px, py, action);
			achievementButtons[0].onTouch(px, py, action);
		}
	}


	/**
	 * Draws the square send, ask or messages dialog as it swings in or out, then its title and
	 * list. It runs each frame until the close finishes, and then sets panelMode to 0.
	 */
	public static void drawAlertDialog() {
		if (panelMode == 0) {
			return;
		}
		float previousAngle;
		float remapAlpha;
		float originX;
		float originY;
		float dialogScale;
		float baseAngle = 270f;

		// While menuLayer reports looping, the dialog opens: the eased angle goes from 180 to 270
		// and is remapped to a tint alpha of 0-100.
		if (Layers.menuLayer.isLooping()) {

			previousAngle = Layers.menuLayer.easeFixed(5,180,270,3, 1);
			remapAlpha = interpolate(180, 270, 0, 100, previousAngle);

			// The constant is pi over 180, the degrees-to-radians factor. sin and cos are added
			// without scaling, so they move the origin by at most one unit; the swing comes from
			// the rotation passed to beginScene.
			double angleRad = previousAngle * 0.017453292519943295;
			originX = (float) Math.sin(angleRad) + (squareAlertLarge.width / 2f + 160);
			originY = (float) Math.cos(angleRad) + (squareAlertLarge.height / 2f + 240);
			squareAlertLarge.setPosition(originX-squareAlertLarge.width/2f, originY-squareAlertLarge.height/2f, 0.5f, 0.5f);
			dialogScale = 1f;

		} else {

			// The closing branch eases the angle toward 270 from 360 and fades the tint from 100
			// to 0.
			previousAngle = Layers.menuLayer.easeFixed(5, 360, 270, 3,0);
			remapAlpha = interpolate(360, 270, 100, 0,previousAngle);

			double angleRad = (90 - previousAngle) * 0.017453292519943295;
			originX = (float) Math.sin(angleRad) + (160 - squareAlertLarge.width / 2f);
			originY = (float) Math.cos(angleRad) + (squareAlertLarge.height / 2f + 240);

			squareAlertLarge.setPosition(squareAlertLarge.width / 2f + originX, originY-squareAlertLarge.height/2f, 0.5f, 0.5f);

			// Once the close ease is done, the mode resets to 0, so the next frame draws nothing.
			if (Layers.menuLayer.isDone()) {
				panelMode = 0;
			}
			// baseAngle becomes 0 and the frame scale 0, which changes both the rotation and the
			// frame size during the close.
			baseAngle = 0f;
			dialogScale = 0f;
		}

		drawTint(remapAlpha, 0.6f);

		// Rotation is the distance between the eased angle and baseAngle; when opening ends at 270
		// it is 0, so the dialog settles upright. Everything up to endScene shares this transform.
		beginScene(Math.abs(baseAngle - previousAngle), originX, originY, 1, 0, 0, 1);

		drawAtlasFrame(squareAlertLarge.index, squareAlertLarge.spriteName, false, originX, originY, squareAlertLarge.width, squareAlertLarge.height, dialogScale, 1f);

		// The header's returned rect is kept so the title text can sit 30% of the header height
		// above the dialog's top.
		float[] panelHeader = drawAtlasFrame(-96305483, "alert_header.png",false,squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), squareAlertLarge.drawY, squareAlertLarge.scaledWidthFor(138f),squareAlertLarge.scaledHeightFor(45f), 0.5f, 0.85f);

		// The close button is placed in dialog coordinates inside the rotated scene, so it turns
		// with the dialog.
		closeButton.placeFlipped(false, squareAlertLarge.toX(248f), squareAlertLarge.toY(8f),squareAlertLarge.scaledWidthFor(30f),squareAlertLarge.scaledHeightFor(30f), 0.5f, 0.5f);

		closeButton.update();

		// Each mode draws its title and then its list method; any other value draws only the empty
		// frame.
		switch (panelMode) {
		case 1: // Send Life

			blankStyle.drawTextAligned(R.string.txt_FB_Send, AppContext.getContext().getString(R.string.txt_FB_Send),
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), squareAlertLarge.drawY - panelHeader[3] * 0.3f,squareAlertLarge.scaledWidthFor(138f),squareAlertLarge.scaledHeightFor(45f),
					squareAlertLarge.getScaleFactor(0.5f), -6.0f,Color.rgb(239, 255, 105),255.0f, 0);
			
			drawSendList();
			break;

		case 2: // Ask Life

			blankStyle.drawTextAligned(R.string.txt_FB_Ask,
					AppContext.getContext().getString(R.string.txt_FB_Ask),
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
					squareAlertLarge.drawY - panelHeader[3] * 0.3f,
					squareAlertLarge.scaledWidthFor(138f),
					squareAlertLarge.scaledHeightFor(45f),
					squareAlertLarge.getScaleFactor(0.5f),
					-6.0f,
					Color.rgb(239, 255, 105),
					255.0f,
					0);

			drawAskList();
			break;

		case 3: // Messages

			blankStyle.drawTextAligned(R.string.txt_FB_Msg,
					AppContext.getContext().getString(R.string.txt_FB_Msg),
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
					squareAlertLarge.drawY - panelHeader[3] * 0.3f,
					squareAlertLarge.scaledWidthFor(138f),
					squareAlertLarge.scaledHeightFor(45f),
					squareAlertLarge.getScaleFactor(0.5f),
					-6.0f,
					Color.rgb(239, 255, 105),
					255.0f,
					0);

			drawMessageList();
			break;

		default:
			break;
		}

		endScene();

	}

	/**
	 * Draws the send-life list from FacebookManager's friend map with tick boxes, and then the
	 * Send and Check All buttons. With an empty map it shows an invite prompt instead.
	 */
	private static void drawSendList() {
		String storedId;
		Friend storedFriend;
		Bitmap cachedBitmap;
		int index;

		final int size;

		if (FacebookManager.getFriendMap().size() > 0) {

			// The scroller advances every frame, even while the dialog is still swinging in.
			friendsList.updateScroll();

			// Rows and the visibility recount run only once the dialog has settled, so the scissor
			// box matches an unrotated dialog.
			if (Layers.menuLayer.isDone()) {

				size = FacebookManager.getFriendMap().size();

				index = 0;
				// The range lets the list scroll up by the rows beyond the first five. For
				// example, 8 friends give -(3 × scaled 40) to 0, and 5 or fewer give 0 to 0, which
				// means no scrolling.
				int minVisible = size < 5 ? size : 5;

				friendsList
						.setRange(
								-((size - minVisible)
										* (int) squareAlertLarge.scaledHeightFor(40f)), 0);
				
				// Rows are clipped to the list window of the dialog, so scrolled rows disappear at
				// its edges.
				enableScissor(
						squareAlertLarge.toX(5f), 
						squareAlertLarge.toY(15f),
						squareAlertLarge.scaledWidthFor(320f), 
						squareAlertLarge.scaledHeightFor(192f));
				// Rows are 38 units apart, starting 35 below the scroller's first item.
				// handleListTap uses the same formula, so keep the two in step.
				float scroll = friendsList.getItemPoint(0).y + 35;
				int counter = 0;
				int skipped = 0;
				// Map values are user ids. Iteration follows the map's own order, which
				// handleListTap repeats to match taps to rows.
				for (Map.Entry<String, String> entry : FacebookManager.getFriendMap().entrySet()) {
					storedId = entry.getValue();
					float y = (index * 38) + scroll;

					storedFriend = FacebookManager.getUserById(storedId);

					if (storedFriend != null) {
						storedFriend.updateTime = System.currentTimeMillis();
					} else {
						// A missing user leaves a blank row, because index still advances, and is
						// counted in skipped so it does not block the Check All test.
						index++;
						skipped++;

						continue;
					}

					// This rect only positions the avatar at 20.7% of the row width; the row
					// background is drawn after it.
					float[] fbRect = setRectScaled(false,						
							squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
							squareAlertLarge.toY(y),
							squareAlertLarge.scaledWidthFor(200f), 
							squareAlertLarge.scaledHeightFor(40f), 
							0.5f, 0.5f);
					
					cachedBitmap = FacebookManager.getCachedBitmap(storedFriend.userId);

					// The avatar uses the cached picture, or else the rounded placeholder while
					// the id is passed to addInvitedId.
					if (cachedBitmap != null) {

						drawBitmap(cachedBitmap,
								fbRect[0] + (fbRect[2]*0.207f),
								fbRect[1] + (fbRect[3]*0.5f),
								squareAlertLarge.scaledWidthFor(26f),
								squareAlertLarge.scaledHeightFor(26f),
								1f, 0.5f, 0.5f);
					} else {

						drawBitmap(defaultAvatar,
								fbRect[0] + (fbRect[2]*0.207f),
								fbRect[1] + (fbRect[3]*0.5f),
								squareAlertLarge.scaledWidthFor(26f),
								squareAlertLarge.scaledHeightFor(26f),
								1f, 0.5f, 0.5f);
						FacebookManager.addInvitedId(storedFriend.userId);
					}

					float[] bgRect = drawAtlasFrame(
							1833220346, "fb_friends_bg.png",false,
							squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
							squareAlertLarge.toY(y),
							squareAlertLarge.scaledWidthFor(200f), 
							squareAlertLarge.scaledHeightFor(40f), 
							1f, 0.5f, 0.5f);
					
					poetsenAlphabetStyle.drawTextBlock(
							5, 
							"" + (index + 1),
							bgRect[0] + (bgRect[2]*0.08f), 
							bgRect[1] + (bgRect[3]*0.5f),
							(bgRect[2]*0.10f),
							(bgRect[3]*0.8f),
							squareAlertLarge.getScaleFactor(0.45f), 
							-4.0f,
							Color.WHITE,
							255.0f,
							0);

					// The same name rule as the strip: pure ASCII letters and digits use the
					// bitmap font, and any other name uses drawText2.
					if (storedFriend.name.matches("^[a-zA-Z0-9]*$")) {
						carterAlphabetStyle.drawTextBlock(
								20, 
								"" + storedFriend.name,
								bgRect[0] + (bgRect[2]*0.30f),
								bgRect[1] + (bgRect[3]*0.49f),
								(bgRect[2]*0.75f),
								(bgRect[3]*0.90f),
								squareAlertLarge.getScaleFactor(0.42f), 
								-6.0f,
								Color.WHITE,
								255.0f, 
								2);
					} else {
						drawText2("" + storedFriend.name,
								bgRect[0] + (bgRect[2]*0.30f),
								bgRect[1] + (bgRect[3]*0.49f),
								(bgRect[2]*0.8f),
								bgRect[3],
								squareAlertLarge.getScaleFactor(0.42f), 
								0.0f,
								Color.WHITE,
								2,carterWhitePaint,1);
					}

					// Selected rows draw plus_tick.png with different trailing arguments from
					// unselected rows, and add to counter.
					if (storedFriend.selected) {
						counter++;
						drawAtlasFrame(
								-1498971145,"plus_tick.png",false,
								bgRect[0] + (bgRect[2]*0.89f),
								bgRect[1] + (bgRect[3]*0.50f),
								squareAlertLarge.scaledWidthFor(22f),
								squareAlertLarge.scaledHeightFor(22f), 
								0.5f, 0.0f, 1f, 1f, 0.5f, 0.5f);
					} else {

						drawAtlasFrame(
								-1498971145, "plus_tick.png",false, 
								
								bgRect[0] + (bgRect[2]*0.89f),
								bgRect[1] + (bgRect[3]*0.50f),
								squareAlertLarge.scaledWidthFor(22f),
								squareAlertLarge.scaledHeightFor(22f), 
								0f, 0f, 0.5f, 1f, 0.5f, 0.5f);

					}

					index++;

				}

				// Check All hides once every present friend is ticked. For example, 6 entries with
				// 1 missing user and 5 ticked give 5 >= 6 - 1, so it is hidden.
				if (counter >= size - skipped)
					checkAllButton.setVisible(false);
				else
					checkAllButton.setVisible(true);

				// Send shows only while at least one friend is ticked.
				if (counter > 0) {
					sendButton.setVisible(true);
				} else {
					sendButton.setVisible(false);
				}
				disableScissor();

			}

			// The action buttons are placed and labelled every frame, even before the dialog
			// settles, so they keep the visibility set on the last settled frame.
			sendButton.placeAt(
					squareAlertLarge.toX(185), 
					squareAlertLarge.toY(228),
					squareAlertLarge.scaledWidthFor(75),
					squareAlertLarge.scaledHeightFor(33),
					.5f, .5f);

			sendButton.update();

			float tx = sendButton.vertices[0]
					+ (sendButton.vertices[2]*0.5f);

			float ty = sendButton.vertices[1]
					+ (sendButton.vertices[3]*0.5f);

			// Text scale follows the button's drawn width relative to its nominal scaled width of
			// 75, so the label shrinks with the button; at full size it equals
			// getScaleFactor(0.40).
			float scaleDiff = (sendButton.vertices[2]
					* squareAlertLarge.getScaleFactor(0.40f))
					/ squareAlertLarge.scaledWidthFor(75);

			// A hidden button still gets its label, drawn gray at half alpha so it reads as
			// disabled.
			if (sendButton.isVisible()) {
				alphabetScriptStyle
						.drawTextBlock(10, "Send", tx, ty,sendButton.vertices[2],
								sendButton.vertices[3], scaleDiff,
								-7.0f,Color.WHITE,255.0f, 0);
			} else {
				alphabetScriptStyle
						.drawTextBlock(10, "Send", tx, ty,
								sendButton.vertices[2],sendButton.vertices[3], scaleDiff,
								-7.0f, Color.GRAY,128.0f, 0);
			}

			checkAllButton.placeAt(
					squareAlertLarge.toX(75), 
					squareAlertLarge.toY(228),
					squareAlertLarge.scaledWidthFor(75),
					squareAlertLarge.scaledHeightFor(33), .5f, .5f);

			checkAllButton.update();

			tx = checkAllButton.vertices[0]
					+ (checkAllButton.vertices[2]*0.5f);

			ty = checkAllButton.vertices[1]
					+ (checkAllButton.vertices[3]*0.5f);

			scaleDiff = (checkAllButton.vertices[2]
					* squareAlertLarge.getScaleFactor(0.40f))
					/ squareAlertLarge.scaledWidthFor(75);

			if (checkAllButton.isVisible()) {
				alphabetScriptStyle.drawTextBlock(10, "Check All", tx, 
						ty, checkAllButton.vertices[2],checkAllButton.vertices[3], scaleDiff, -7.0f,Color.WHITE,255.0f, 0);
			} else {
				alphabetScriptStyle.drawTextBlock(10, "Check All", tx, 
						ty, checkAllButton.vertices[2],checkAllButton.vertices[3], scaleDiff, -7.0f, Color.GRAY,128.0f, 0);
			}

		} else {

			// Empty-map prompt: four fixed text lines and the centred invite button, which
			// routeTouch makes the only live list control in this case.
			blankCarterStyle.drawTextBlock(
					30,
					"None of your friends",
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
					squareAlertLarge.toY(60), 
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.45f), -4.0f,
					Color.WHITE,
					255.0f, 
					0);
			
			blankCarterStyle.drawTextBlock(
					30, 
					"Playing Tapped Geo...", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(80),
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.45f),
					-4.0f, 
					Color.WHITE,
					255.0f,
					0);
			
			blankLemonStyle.drawTextBlock(
					30, 
					"Invite your friends to get", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(130),
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.35f),
					-3.0f,
					Color.rgb(253, 255, 150),
					255.0f, 
					0);
			
			blankLemonStyle.drawTextBlock(30, "free lives", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(150), 
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.35f),
					-3.0f,
					Color.rgb(253, 255, 150),
					255.0f, 
					0);

			inviteEmptyButton.placeFlipped(false, squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(185),
					squareAlertLarge.scaledWidthFor(100f), 
					squareAlertLarge.scaledHeightFor(  40f), 
					.5f, .5f);
			inviteEmptyButton.update();
		}

	}

	/**
	 * Same layout, row rules and visibility logic as drawSendList, for the ask-life dialog; only
	 * the action button differs, askButton labelled "Ask".
	 */
	private static void drawAskList() {
		String storedId;
		Friend storedFriend;
		Bitmap cachedBitmap;
		int i;

		float[] bgRect;
		float[] fbRect;
		float scroll;
		float y;

		final int size;

		// An empty friend map shows the invite prompt instead of a list.
		if (FacebookManager.getFriendMap().size() > 0) {

			friendsList.updateScroll();

			if (Layers.menuLayer.isDone()) {

				size = FacebookManager.getFriendMap().size();

				i = 0;

				int minVisible = size < 5 ? size : 5;

				friendsList
						.setRange(
								-((size - minVisible)
										* (int) squareAlertLarge.scaledHeightFor(40f)), 0);
				
				enableScissor(
						squareAlertLarge.toX(5f), 
						squareAlertLarge.toY(15f),
						squareAlertLarge.scaledWidthFor(320f), 
						squareAlertLarge.scaledHeightFor(192f));
				scroll = friendsList.getItemPoint(0).y + 35;
				int counter = 0;
				int skipped = 0;
				// The row order matches the map iteration in handleListTap for mode 2, so taps on
				// the tick column hit the right friend.
				for (Map.Entry<String, String> entry : FacebookManager.getFriendMap().entrySet()) {
					storedId = entry.getValue();
					y = (i * 38) + scroll;

					storedFriend = FacebookManager.getUserById(storedId);

					if (storedFriend != null) {
						storedFriend.updateTime = System.currentTimeMillis();
					} else {
						i++;
						skipped++;
						continue;
					}

					fbRect = setRectScaled(false,						
							squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
							squareAlertLarge.toY(y),
							squareAlertLarge.scaledWidthFor(200f), 
							squareAlertLarge.scaledHeightFor(40f), 
							0.5f, 0.5f);
					
					cachedBitmap = FacebookManager.getCachedBitmap(storedFriend.userId);

					if (cachedBitmap != null) {

						drawBitmap(cachedBitmap,
								fbRect[0] + (fbRect[2]*0.207f),
								fbRect[1] + (fbRect[3]*0.5f),
								squareAlertLarge.scaledWidthFor(26f),
								squareAlertLarge.scaledHeightFor(26f),
								1f, 0.5f, 0.5f);
					} else {

						drawBitmap(defaultAvatar,
								fbRect[0] + (fbRect[2]*0.207f),
								fbRect[1] + (fbRect[3]*0.5f),
								squareAlertLarge.scaledWidthFor(26f),
								squareAlertLarge.scaledHeightFor(26f),
								1f, 0.5f, 0.5f);
						FacebookManager.addInvitedId(storedFriend.userId);
					}

					bgRect = drawAtlasFrame(
							1833220346, "fb_friends_bg.png",false,
							squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
							squareAlertLarge.toY(y),
							squareAlertLarge.scaledWidthFor(200f), 
							squareAlertLarge.scaledHeightFor(40f), 
							1f, 0.5f, 0.5f);
					
					poetsenAlphabetStyle.drawTextBlock(
							5, 
							"" + (i + 1),
							bgRect[0] + (bgRect[2]*0.08f), 
							bgRect[1] + (bgRect[3]*0.5f),
							(bgRect[2]*0.10f),
							(bgRect[3]*0.8f),
							squareAlertLarge.getScaleFactor(0.45f), 
							-4.0f,
							Color.WHITE,
							255.0f,
							0);

					if (storedFriend.name.matches("^[a-zA-Z0-9]*$")) {
						carterAlphabetStyle.drawTextBlock(
								20, 
								"" + storedFriend.name,
								bgRect[0] + (bgRect[2]*0.30f),
								bgRect[1] + (bgRect[3]*0.49f),
								(bgRect[2]*0.75f),
								(bgRect[3]*0.90f),
								squareAlertLarge.getScaleFactor(0.42f), 
								-6.0f,
								Color.WHITE,
								255.0f, 
								2);
					} else {
						drawText2("" + storedFriend.name,
								bgRect[0] + (bgRect[2]*0.30f),
								bgRect[1] + (bgRect[3]*0.49f),
								(bgRect[2]*0.8f),
								bgRect[3],
								squareAlertLarge.getScaleFactor(0.42f), 
								0.0f,
								Color.WHITE,
								2,carterWhitePaint,1);
					}

					if (storedFriend.selected) {
						counter++;
						drawAtlasFrame(
								-1498971145,"plus_tick.png",false,
								bgRect[0] + (bgRect[2]*0.89f),
								bgRect[1] + (bgRect[3]*0.50f),
								squareAlertLarge.scaledWidthFor(22f),
								squareAlertLarge.scaledHeightFor(22f), 
								0.5f, 0.0f, 1f, 1f, 0.5f, 0.5f);
					} else {

						drawAtlasFrame(
								-1498971145, "plus_tick.png",false, 
								
								bgRect[0] + (bgRect[2]*0.89f),
								bgRect[1] + (bgRect[3]*0.50f),
								squareAlertLarge.scaledWidthFor(22f),
								squareAlertLarge.scaledHeightFor(22f), 
								0f, 0f, 0.5f, 1f, 0.5f, 0.5f);

					}

					i++;

				}

				// Check All hides when every present friend is ticked, as in the send list.
				if (counter >= size - skipped)
					checkAllButton.setVisible(false);
				else
					checkAllButton.setVisible(true);

				if (counter > 0) {
					askButton.setVisible(true);
				} else {
					askButton.setVisible(false);
				}
				disableScissor();

			}


			// Placed and drawn every frame; its visibility comes from the last settled frame's
			// count.
			askButton.placeAt(
					squareAlertLarge.toX(185), 
					squareAlertLarge.toY(228),
					squareAlertLarge.scaledWidthFor(75),
					squareAlertLarge.scaledHeightFor(33),
					.5f, .5f);

			askButton.update();

			float tx = askButton.vertices[0]
					+ (askButton.vertices[2]*0.5f);

			float ty = askButton.vertices[1]
					+ (askButton.vertices[3]*0.5f);

			float scaleDiff = (askButton.vertices[2]
					* squareAlertLarge.getScaleFactor(0.40f))
					/ squareAlertLarge.scaledWidthFor(75);

			if (askButton.isVisible()) {
				alphabetScriptStyle
						.drawTextBlock(5, "Ask", tx, ty,askButton.vertices[2],
								askButton.vertices[3], scaleDiff,
								-7.0f,Color.WHITE,255.0f, 0);
			} else {
				alphabetScriptStyle
						.drawTextBlock(5, "Ask", tx, ty,
								askButton.vertices[2],askButton.vertices[3], scaleDiff,
								-7.0f, Color.GRAY,128.0f, 0);
			}

			checkAllButton.placeAt(
					squareAlertLarge.toX(75), 
					squareAlertLarge.toY(228),
					squareAlertLarge.scaledWidthFor(75),
					squareAlertLarge.scaledHeightFor(33), .5f, .5f);

			checkAllButton.update();

			tx = checkAllButton.vertices[0]
					+ (checkAllButton.vertices[2]*0.5f);

			ty = checkAllButton.vertices[1]
					+ (checkAllButton.vertices[3]*0.5f);

			scaleDiff = (checkAllButton.vertices[2]
					* squareAlertLarge.getScaleFactor(0.40f))
					/ squareAlertLarge.scaledWidthFor(75);

			if (checkAllButton.isVisible()) {
				alphabetScriptStyle.drawTextBlock(10, "Check All", tx, 
						ty, checkAllButton.vertices[2],checkAllButton.vertices[3], scaleDiff, -7.0f,Color.WHITE,255.0f, 0);
			} else {
				alphabetScriptStyle.drawTextBlock(10, "Check All", tx, 
						ty, checkAllButton.vertices[2],checkAllButton.vertices[3], scaleDiff, -7.0f, Color.GRAY,128.0f, 0);
			}
			
		} else {

			blankCarterStyle.drawTextBlock(
					30,
					"None of your friends",
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
					squareAlertLarge.toY(60), 
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.45f), -4.0f,
					Color.WHITE,
					255.0f, 
					0);
			
			blankCarterStyle.drawTextBlock(
					30, 
					"Playing Tapped Geo...", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(80),
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.45f),
					-4.0f, 
					Color.WHITE,
					255.0f,
					0);
			
			blankLemonStyle.drawTextBlock(
					30, 
					"Invite your friends to get", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(130),
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.35f),
					-3.0f,
					Color.rgb(253, 255, 150),
					255.0f, 
					0);
			
			blankLemonStyle.drawTextBlock(30, "free lives", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(150), 
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					squareAlertLarge.getScaleFactor(.35f),
					-3.0f,
					Color.rgb(253, 255, 150),
					255.0f, 
					0);

			inviteEmptyButton.placeFlipped(false, squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f), 
					squareAlertLarge.toY(185),
					squareAlertLarge.scaledWidthFor(100f), 
					squareAlertLarge.scaledHeightFor(  40f), 
					.5f, .5f);
			inviteEmptyButton.update();
		}

	}

	/**
	 * Draws FacebookManager's pending requests by index, with name, a second green text line and a
	 * tick, and then Accept and Check All. With no requests it shows a prompt and the invite
	 * button.
	 */
	private static void drawMessageList() {
		Invitee storedInvitee;
		Bitmap cachedBitmap;
		int i;

		float[] bgRect;
		float[] fbRect;
		float scroll;
		float y;

		final int size;
		// The pending list is fetched again on each use, so every call reads the current list.
		if (FacebookManager.getPendingRequests().size() > 0) {

			friendsList.updateScroll();

			if (Layers.menuLayer.isDone()) {

				size = FacebookManager.getPendingRequests().size();

				// The scroll range follows the same five-visible-rows rule as the friend lists.
				int minVisible = size < 5 ? size : 5;

				friendsList
						.setRange(
								-((size - minVisible)
										* (int) squareAlertLarge.scaledHeightFor(40f)), 0);
				
				enableScissor(
						squareAlertLarge.toX(5f), 
						squareAlertLarge.toY(15f),
						squareAlertLarge.scaledWidthFor(320f), 
						squareAlertLarge.scaledHeightFor(192f));
				scroll = friendsList.getItemPoint(0).y + 35;
				int counter = 0;
				int skipped = 0;

				// y is computed before the null check, so a null request leaves a blank row at its
				// index; rows and handleListTap taps both follow the list index.
				for (i = 0; i < FacebookManager.getPendingRequests().size(); i++) {
					y = (i * 38) + scroll;

					storedInvitee = FacebookManager.getPendingRequests().get(i);

					// Null requests count as skipped, so they do not keep Check All visible.
					if (storedInvitee == null) {
						skipped++;
						continue;
					}

					fbRect = setRectScaled(false,						
							squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
							squareAlertLarge.toY(y),
							squareAlertLarge.scaledWidthFor(200f), 
							squareAlertLarge.scaledHeightFor(40f), 
							0.5f, 0.5f);
					
					cachedBitmap = FacebookManager.getCachedBitmap(storedInvitee.recipientId);

					if (cachedBitmap != null) {

						drawBitmap(cachedBitmap,
								fbRect[0] + (fbRect[2]*0.207f),
								fbRect[1] + (fbRect[3]*0.5f),
								squareAlertLarge.scaledWidthFor(26f),
								squareAlertLarge.scaledHeightFor(26f),
								1f, 0.5f, 0.5f);
					} else {

						drawBitmap(defaultAvatar,
								fbRect[0] + (fbRect[2]*0.207f),
								fbRect[1] + (fbRect[3]*0.5f),
								squareAlertLarge.scaledWidthFor(26f),
								squareAlertLarge.scaledHeightFor(26f),
								1f, 0.5f, 0.5f);
						FacebookManager.addInvitedId(storedInvitee.recipientId);
					}

					bgRect = drawAtlasFrame(
							1833220346, "fb_friends_bg.png",false,
							squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
							squareAlertLarge.toY(y),
							squareAlertLarge.scaledWidthFor(200f), 
							squareAlertLarge.scaledHeightFor(40f), 
							1f, 0.5f, 0.5f);
					
					poetsenAlphabetStyle.drawTextBlock(
							5, 
							"" + (i + 1),
							bgRect[0] + (bgRect[2]*0.08f), 
							bgRect[1] + (bgRect[3]*0.5f),
							(bgRect[2]*0.10f),
							(bgRect[3]*0.8f),
							squareAlertLarge.getScaleFactor(0.45f), 
							-4.0f,
							Color.WHITE,
							255.0f,
							0);

					// The name is raised to 35% of the row height to make room for the second text
					// line below it.
					if (storedInvitee.friendName.matches("^[a-zA-Z0-9]*$")) {
						carterAlphabetStyle.drawTextBlock(
								20, 
								"" + storedInvitee.friendName,
								bgRect[0] + (bgRect[2]*0.30f),
								bgRect[1] + (bgRect[3]*0.35f),
								(bgRect[2]*0.75f),
								(bgRect[3]*0.90f),
								squareAlertLarge.getScaleFactor(0.42f), 
								-6.0f,
								Color.WHITE,
								255.0f, 
								2);
					} else {
						drawText2(""	+ storedInvitee.friendName,
								bgRect[0] + (bgRect[2]*0.30f),
								bgRect[1] + (bgRect[3]*0.35f),
								(bgRect[2]*0.9f),
								bgRect[3],
								squareAlertLarge.getScaleFactor(0.42f), 
								0.0f,
								Color.WHITE,
								2,carterWhitePaint,1);
					}

					// The second line shows pictureUrl in green at 70% of the row height.
					poetsenAlphabetStyle.drawTextBlock(30, "" + storedInvitee.pictureUrl, 
							bgRect[0] + (bgRect[2]*0.30f),
							bgRect[1] + (bgRect[3]*0.70f),
							(bgRect[2]*0.75f),
							(bgRect[3]*0.90f),
							squareAlertLarge.getScaleFactor(0.33f), 
							-4.0f,
							Color.GREEN,
							255.0f, 
							2);

					// Selection here is the Invitee's isSelected flag, not a Friend's selected
					// flag.
					if (storedInvitee.isSelected) {
						counter++;
						drawAtlasFrame(
								-1498971145,"plus_tick.png",false,
								bgRect[0] + (bgRect[2]*0.89f),
								bgRect[1] + (bgRect[3]*0.50f),
								squareAlertLarge.scaledWidthFor(22f),
								squareAlertLarge.scaledHeightFor(22f), 
								0.5f, 0.0f, 1f, 1f, 0.5f, 0.5f);
					} else {

						drawAtlasFrame(
								-1498971145, "plus_tick.png",false, 
								bgRect[0] + (bgRect[2]*0.89f),
								bgRect[1] + (bgRect[3]*0.50f),
								squareAlertLarge.scaledWidthFor(22f),
								squareAlertLarge.scaledHeightFor(22f), 
								0f, 0f, 0.5f, 1f, 0.5f, 0.5f);

					}
				}

				// Check All hides when every present request is ticked; Accept shows while any is
				// ticked.
				if (counter >= size - skipped)
					checkAllButton.setVisible(false);
				else
					checkAllButton.setVisible(true);

				if (counter > 0) {
					acceptButton.setVisible(true);
				} else {
					acceptButton.setVisible(false);
				}
				disableScissor();

			}


			acceptButton.placeAt(
					squareAlertLarge.toX(185), 
					squareAlertLarge.toY(228),
					squareAlertLarge.scaledWidthFor(75),
					squareAlertLarge.scaledHeightFor(33),
					.5f, .5f);

			acceptButton.update();

			float tx = acceptButton.vertices[0]
					+ (acceptButton.vertices[2]*0.5f);

			float ty = acceptButton.vertices[1]
					+ (acceptButton.vertices[3]*0.5f);

			float scaleDiff = (acceptButton.vertices[2]
					* squareAlertLarge.getScaleFactor(0.40f))
					/ squareAlertLarge.scaledWidthFor(75);

			if (acceptButton.isVisible()) {
				alphabetScriptStyle
						.drawTextBlock(10, "Accept", tx, ty,acceptButton.vertices[2],
								acceptButton.vertices[3], scaleDiff,
								-7.0f,Color.WHITE,255.0f, 0);
			} else {
				alphabetScriptStyle
						.drawTextBlock(10, "Accept", tx, ty,
								acceptButton.vertices[2],acceptButton.vertices[3], scaleDiff,
								-7.0f, Color.GRAY,128.0f, 0);
			}

			checkAllButton.placeAt(
					squareAlertLarge.toX(75), 
					squareAlertLarge.toY(228),
					squareAlertLarge.scaledWidthFor(75),
					squareAlertLarge.scaledHeightFor(33), .5f, .5f);

			checkAllButton.update();

			tx = checkAllButton.vertices[0]
					+ (checkAllButton.vertices[2]*0.5f);

			ty = checkAllButton.vertices[1]
					+ (checkAllButton.vertices[3]*0.5f);

			scaleDiff = (checkAllButton.vertices[2]
					* squareAlertLarge.getScaleFactor(0.40f))
					/ squareAlertLarge.scaledWidthFor(75);

			if (checkAllButton.isVisible()) {
				alphabetScriptStyle.drawTextBlock(10, "Check All", tx, 
						ty, checkAllButton.vertices[2],checkAllButton.vertices[3], scaleDiff, -7.0f,Color.WHITE,255.0f, 0);
			} else {
				alphabetScriptStyle.drawTextBlock(10, "Check All", tx, 
						ty, checkAllButton.vertices[2],checkAllButton.vertices[3], scaleDiff, -7.0f, Color.GRAY,128.0f, 0);
			}
			
		} else {
			// Empty state: a message, a two-line hint and the invite button, placed at 71.2% of
			// the dialog height.
			blankCarterStyle.drawTextBlock(30, "No new messages..", squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
					squareAlertLarge.toY(60), squareAlertLarge.width * 0.9f, squareAlertLarge.height * 0.2f, .5f,-5.0f,
					Color.WHITE,255.0f, 0);
			blankCarterStyle.drawTextBlock(30, "Invite your friends to ask", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
					squareAlertLarge.toY(125), 
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					.42f, -5.0f,Color.WHITE,255.0f, 0);
			blankCarterStyle.drawTextBlock(30, "free lives", 
					squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
					squareAlertLarge.toY(145), 
					squareAlertLarge.width*0.9f,
					squareAlertLarge.height*0.2f, 
					.42f, -5.0f, Color.WHITE,255.0f, 0);

			inviteEmptyButton
					.placeFlipped(
							false,
							squareAlertLarge.toX(squareAlertLarge.pivotWidth * 0.5f),
							squareAlertLarge.toY(squareAlertLarge.height * 0.712f),
							squareAlertLarge.scaledWidthFor(100f), squareAlertLarge.scaledHeightFor(40f),
							0.5f, 0.5f);

			inviteEmptyButton.update();

		}

	}

	/**
	 * Draws a heading and a wrapped sentence naming everyone in FacebookManager's pending
	 * requester ids. Wrapped lines start at y 148 and step down 18 units each.
	 */
	public static void drawAcceptedNotice() {

		poetsenAlphabetStyle.drawTextBlock(20, "Friends Accepted", 160f, 115f, 200f, 100f, 0.3f, 1.0f, Color.WHITE,255.0f, 0);
		closeButton.update();
		String summary;
		StringBuilder sb = new StringBuilder();
		// With no requester ids, the sentence becomes "Friends accepted your request."
		int size = FacebookManager.getPendingRequesterIds().size();
		if (size == 0) {
			sb = new StringBuilder("Friends");
		}
		// Ids with no known user are left out; names are joined with ", " and the last one has no
		// separator.
		for (int i = 0; i < size; i++) {
			Friend fr = FacebookManager.getUserById(FacebookManager.getPendingRequesterIds().get(i));
			if (fr != null) {
				if (size != 1) {
					if (i != size - 1) {
						sb.append(fr.name).append(", ");
					} else {
						sb.append(fr.name);
					}
				} else {
					sb.append(fr.name);
				}
			}
		}
		sb.append(" accepted your request");
		summary = sb.toString();

		// The wrap width is 180, and wrapText also adds the closing period.
		List<String> msgWrap = wrapText(summary, 180f);

		int friendMsgY = 148;
		for (int j = 0; j < msgWrap.size(); j++) {
			poetsenAlphabetStyle.drawTextBlock(20, msgWrap.get(j), 72f, friendMsgY, 200f, 100f, 0.2f, 1.0f, Color.WHITE,255.0f, 0);
			friendMsgY += 18;
		}

	}

	/**
	 * Runs on Check All, the layer 0 button. It ticks every eligible row of the open dialog and
	 * adds each one to the matching selection list, skipping any already there so none is added
	 * twice.
	 */
	private void syncSelectedFriends() {
		// Messages mode ticks only requests whose pictureResId is 1 or 2, sorting them into the
		// two type lists; requests with any other value stay unticked.
		if (panelMode == 3) {

			for (int i = 0 ; i< FacebookManager.getPendingRequests().size();i++) {
				if (FacebookManager.getPendingRequests().size() > 0 && FacebookManager.getPendingRequests().get(i) != null) {

					if (FacebookManager.getPendingRequests().get(i).pictureResId == 2
							&& !typeTwoFriends.contains(FacebookManager.getPendingRequests().get(i))) {
						typeTwoFriends.add(FacebookManager.getPendingRequests().get(i));
						FacebookManager.getPendingRequests().get(i).isSelected = true;
					}

					if (FacebookManager.getPendingRequests().get(i).pictureResId == 1
							&& !typeOneFriends.contains(FacebookManager.getPendingRequests().get(i))) {
						typeOneFriends.add( FacebookManager.getPendingRequests().get(i));
						FacebookManager.getPendingRequests().get(i).isSelected = true;
					}
				}
			}

		}
		// Send mode ticks every friend in the map that resolves to a user.
		if (panelMode == 1) {

			for (Map.Entry<String, String> entry : FacebookManager.getFriendMap().entrySet()) {

				String personUID = entry.getValue();

				if (FacebookManager.getUserById(personUID) != null && !sendLifeFriends.contains(FacebookManager.getUserById(personUID))) {
					sendLifeFriends.add(FacebookManager.getUserById(personUID));
					FacebookManager.getUserById(personUID).selected = true;
				}
			}
			// Buttons switch at once instead of waiting for the next settled frame's recount.
			sendButton.setVisible(true);
			checkAllButton.setVisible(false);

		}

		// Ask mode works the same way, filling askLifeFriends.
		if (panelMode == 2) {

			for (Map.Entry<String, String> entry : FacebookManager.getFriendMap().entrySet()) {

				String personUID = entry.getValue();
				if (FacebookManager.getUserById(personUID) != null && !askLifeFriends.contains(FacebookManager.getUserById(personUID))) {
					askLifeFriends.add(FacebookManager.getUserById(personUID));
					FacebookManager.getUserById(personUID).selected = true;
				}
			}
			askButton.setVisible(true);
			checkAllButton.setVisible(false);

		}

	}

	/**
	 * Empties all four selection lists 500 ms later on a Timer thread. It locks
	 * FriendsPanel.class, the same monitor the static synchronized onPanelTouch holds, so a clear
	 * cannot run in the middle of that touch handler.
	 */
	private static void scheduleListReset() {

		// Each call creates a new Timer for this single task.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				synchronized (FriendsPanel.class) {
				if (typeOneFriends != null) {
					typeOneFriends.clear();
				}
				if (typeTwoFriends != null) {
					typeTwoFriends.clear();
				}
				if (sendLifeFriends != null) {
					sendLifeFriends.clear();
				}
				if (askLifeFriends != null) {
					askLifeFriends.clear();
				}
				}
			}
		};

		timer.schedule(task, 500);

	}

	/**
	 * Routes a touch to the open dialog's buttons, or to the side column when no dialog is open.
	 * It is called from onPanelTouch with pixel coordinates already truncated to int.
	 */
	private static void routeTouch(int px, int py, int action) {

		if (panelMode != 0) {
			// Dialog buttons ignore touches until the swing has finished.
			if (!Layers.menuLayer.isDone()) {
				return;
			}
			// Only the buttons drawn for the current mode get the touch: the list actions when
			// there are entries, otherwise the invite button.
			switch (panelMode) {
			case 1:
				if (FacebookManager.getFriendMap().size() > 0) {

					checkAllButton.onTouch(px, py, action);
					sendButton.onTouch(px, py, action);

				} else {
					inviteEmptyButton.onTouch(px, py, action);

				}
				break;

			case 2:

				if (FacebookManager.getFriendMap().size() > 0) {

					checkAllButton.onTouch(px, py, action);
					askButton.onTouch(px, py, action);

				} else {
					inviteEmptyButton.onTouch(px, py, action);

				}

				break;

			case 3:

				if (FacebookManager.getPendingRequests().size() > 0) {

					acceptButton.onTouch(px, py, action);
					checkAllButton.onTouch(px, py, action);

				} else {
					inviteEmptyButton.onTouch(px, py, action);

				}

				break;

			}

			// The close button is live in every dialog mode.
			closeButton.onTouch(px, py, action);
		} else if (panelMode == 0) {

			// With no dialog open, touches go to the side column and the tall alert.
			dispatchTouch(px, py, action);

		}

	}

	/**
	 * Toggles the tick under a finger-up in the open dialog's list. Row hit boxes use the same
	 * scroll formula as the draw methods: row i is centred at i * 38 + scroll and spans 18 units
	 * above and below, in the tick column from x 187 to 225.
	 */
	private static void handleListTap(float px, float py) {
		String uid;
		float yy;

		// Signed-out taps are ignored.
		if (!FacebookManager.isLoggedIn())
			return;

		// The same rect is reused: first as the list window test, then as each row's tick box.
		RectF tapper = new RectF();

		tapper.left = squareAlertLarge.toX(20f);
		tapper.top = squareAlertLarge.toY(15f);
		tapper.right = squareAlertLarge.toX(240f);
		tapper.bottom = squareAlertLarge.toY(200f);

		// Taps outside the list window, from (20,15) to (240,200) in dialog coordinates, are
		// ignored.
		if (!tapper.contains(px, py))
			return;

		int i = 0;

		// For example, with the first item at y 0, scroll is 35, so row 1 centres at 73 and covers
		// 55 to 91; a tap at dialog y 80 there toggles the second friend.
		float scroll = friendsList.getItemPoint(0).y + 35;

		if (panelMode == 1) {

			for (Map.Entry<String, String> entry : FacebookManager
					.getFriendMap().entrySet()) {

				uid = entry.getValue();
				// i advances for every map entry, including ones with no user, matching the blank
				// rows left by drawSendList.
				yy = (i * 38) + scroll;
				tapper.left = squareAlertLarge.toX(187f);
				tapper.top = squareAlertLarge.toY(yy - 18f);
				tapper.right = squareAlertLarge.toX(225f);
				tapper.bottom = squareAlertLarge.toY(yy + 18f);
				// Ticking and unticking update both the Friend's flag and sendLifeFriends; the
				// contains check stops a friend from being added twice.
				if (tapper.contains(px, py) && FacebookManager.getUserById(uid) != null) {

					if (FacebookManager.getUserById(uid).selected) {
						sendLifeFriends.remove(FacebookManager
								.getUserById(uid));
						FacebookManager.getUserById(uid).selected = false;
					} else {
						if (!sendLifeFriends.contains(FacebookManager
								.getUserById(uid))) {
							sendLifeFriends.add(FacebookManager
									.getUserById(uid));
							FacebookManager.getUserById(uid).selected = true;
						}
					}

				}
				i++;
			}

		}

		// The counter is reset so the ask-mode pass starts from the first row again.
		i = 0;

		if (panelMode == 2) {
			for (Map.Entry<String, String> entry : FacebookManager
					.getFriendMap().entrySet()) {

				uid = entry.getValue();
				yy = (i * 38) + scroll;
				tapper.left = squareAlertLarge.toX(187f);
				tapper.top = squareAlertLarge.toY(yy - 18f);
				tapper.right = squareAlertLarge.toX(225f);
				tapper.bottom = squareAlertLarge.toY(yy + 18f);
				if (tapper.contains(px, py) && FacebookManager.getUserById(uid) != null) {

					if (FacebookManager.getUserById(uid).selected) {
						askLifeFriends.remove(FacebookManager
								.getUserById(uid));
						FacebookManager.getUserById(uid).selected = false;
					} else {
						if (!askLifeFriends.contains(FacebookManager
								.getUserById(uid))) {
							askLifeFriends.add(FacebookManager
									.getUserById(uid));
							FacebookManager.getUserById(uid).selected = true;
						}
					}
				}

				i++;
			}

		}

		// Messages mode toggles by list index, keeping the two type lists in step with isSelected,
		// sorted by pictureResId.
		if (panelMode == 3)
			for (i = 0; i < FacebookManager
					.getPendingRequests().size(); ++i) {

				yy = (i * 38) + scroll;
				tapper.left = squareAlertLarge.toX(187f);
				tapper.top = squareAlertLarge.toY(yy - 18f);
				tapper.right = squareAlertLarge.toX(225f);
				tapper.bottom = squareAlertLarge.toY(yy + 18f);
				if (tapper.contains(px, py) && FacebookManager.getPendingRequests().get(i) != null) {

					if (FacebookManager.getPendingRequests().get(i).isSelected) {
						// Unticking removes the request from whichever type list matches its
						// pictureResId.
						if (FacebookManager.getPendingRequests().get(i).pictureResId == 2) {

							typeTwoFriends.remove(FacebookManager
									.getPendingRequests().get(i));

						}

						if (FacebookManager.getPendingRequests().get(i).pictureResId == 1) {

							typeOneFriends.remove(FacebookManager
									.getPendingRequests().get(i));
						}

						FacebookManager.getPendingRequests().get(i).isSelected = false;

					} else {
						// Ticking adds to the matching type list, skipping duplicates; isSelected
						// is set even when pictureResId is neither 1 nor 2.
						if (FacebookManager.getPendingRequests().get(i).pictureResId == 2
								&& !typeTwoFriends.contains(FacebookManager
										.getPendingRequests().get(i))) {
							typeTwoFriends.add(FacebookManager
									.getPendingRequests().get(i));
						}

						if (FacebookManager.getPendingRequests().get(i).pictureResId == 1
								&& !typeOneFriends.contains(FacebookManager
										.getPendingRequests().get(i))) {
							typeOneFriends.add(FacebookManager
									.getPendingRequests().get(i));
						}
						FacebookManager.getPendingRequests().get(i).isSelected = true;
					}

				}

			}

	}

	/**
	 * Sends an invite only if the user_friends permission is already granted; otherwise
	 * hasFriendsPermission asks for it, and the user must tap again.
	 */
	public static void inviteFriends() {
		if (hasFriendsPermission()) {
			FacebookManager.sendInviteWithCallback(AppContext.getContext(), new FacebookManager.ProgressListener() {

				@Override
				public void onProgress(int progress) {
					// The success callback shows a toast and stores the reported progress under
					// "InviteFriends" in global preferences.
					Toast.makeText(AppContext.getContext(), "Invite sent Successfully", Toast.LENGTH_SHORT).show();
					IGT_GameActivity.globalPreferences.setInt("InviteFriends", progress, true);

				}
			});
		}
	}

	/**
	 * Handles touches on the level-end friend strip: it decides on finger down whether the touch
	 * owns the strip, and on finger up settles scrollX back inside its limits.
	 */
	public static void handleFriendsTouch(final float px, final float py, MotionEvent me) {

		switch (me.getAction()) {
		// levelStarted is reused as the "touch began on the strip" flag: at level end and signed
		// in, it is true only if the down lands inside barBounds.
		case MotionEvent.ACTION_DOWN:
			if (GameScreen.levelEnded && FacebookManager.isLoggedIn()) {
				GameScreen.levelStarted = false;
				isDragging = false;
				if (GameScreen.barBounds != null)
					GameScreen.levelStarted = GameScreen.barBounds.contains(px, py);
			}
			break;

		// Snap-back runs only for a touch that started on the strip, and only while isDragging is
		// false.
		case MotionEvent.ACTION_UP:

			if (GameScreen.levelEnded && FacebookManager.isLoggedIn() && GameScreen.levelStarted

			&& !isDragging) {
				GameScreen.levelStarted = true;
				// Dragged past the resting position, the strip animates back to scrollMax over 500
				// ms.
				if (scrollX > scrollMax) {
					scroller.forceFinished(true);
					scroller.startScroll(scrollX, 0, (int) (scrollMax - scrollX), 0, 500);

				} else if (scrollX < scrollMax && scrollMin > scrollMax) {
					// When the content is narrower than the strip (scrollMin above scrollMax), it
					// always returns to scrollMax.
					scroller.forceFinished(true);
					scroller.startScroll(scrollX, 0, (int) (scrollMax - scrollX), 0, 500);

				} else if (scrollX < scrollMin && scrollMin < scrollMax) {
					// Dragged beyond the far end, it returns to scrollMin. For example, scrollMax
					// 40, scrollMin -200 and scrollX -260 animate by +60 to -200.
					scroller.forceFinished(true);
					scroller.startScroll(scrollX, 0, (int) (scrollMin - scrollX), 0, 500);
				}

			}

			break;
		default:
			break;

		}

		// Drags only reach the gesture detector, and so scrollX, when the touch began on the
		// strip.
		if (GameScreen.levelStarted) {

			gestureDetector.onTouchEvent(me);

		}
	}

	/**
	 * Main touch entry while the dialogs and side panel are active. The gesture detector, button
	 * routing and list scrolling all see every event, and taps are resolved on finger up. The
	 * method is static synchronized, which scheduleListReset depends on.
	 */
	public static synchronized void onPanelTouch(final float px, final float py, MotionEvent me) {
		// Requires ensureGestureDetector to have run.
		gestureDetector.onTouchEvent(me);

		final int apx = (int) px;
		final int apy = (int) py;

		// Button hit tests use integer pixel coordinates, while the list scroller gets the
		// original floats.
		routeTouch(apx, apy, me.getAction());

		// The list scroller only receives touches inside the dialog's 260 by 260 area, and snaps
		// back within its range after each one.
		Rect aMask = new Rect();

		aMask.left = (int) squareAlertLarge.toX(0);
		aMask.right = (int) squareAlertLarge.toX(260);
		aMask.top = (int) squareAlertLarge.toY(0);
		aMask.bottom = (int) squareAlertLarge.toY(260);

		if (aMask.contains(apx, apy)) {
			friendsList.handleTouch(px, py, me);
			friendsList.snapToBounds();
		}

		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (GameScreen.levelEnded && FacebookManager.isLoggedIn()) {
				GameScreen.levelStarted = false;
				if (GameScreen.barBounds != null)
					GameScreen.levelStarted = GameScreen.barBounds.contains(px, py);
			}
			break;

		case MotionEvent.ACTION_UP:
			// Tick toggling happens on finger up, after the scroller has handled the same event.
			handleListTap(px, py);
			break;
		default:
			break;

		}

	}

	/**
	 * Moves the strip to offset 230; it stays there until a drag, snap or intro scroll changes it.
	 */
	public static void resetScrollPosition() {

		scrollX = 230;
	}

	/**
	 * Only onScroll has an effect: it subtracts the drag distance, converted to virtual units,
	 * from scrollX while the touch owns the strip. Every callback returns false.
	 */
	private static void createGestureDetector() {
		gestureDetector = new GestureDetector(AppContext.getContext(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onDown(MotionEvent arg0) {

				return false;

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				if (GameScreen.levelStarted) {

					// The gesture distance is how far the finger moved back, so subtracting it
					// makes the strip follow the finger; a drag to the right raises scrollX.
					scrollX -= toVirtualX(distanceX);

				}

				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;

			}

			@Override
			public void onShowPress(MotionEvent arg0) {
			}

		});
	}

	/**
	 * Plays the click sound, then branches on the tapped sprite's texture id, the id given to each
	 * button in createButtons. Buttons that share a texture are told apart by getLayer.
	 */
	@Override
	public void onSpriteTapped(Sprite sprite) {
		if (MainMenuScreen.isSoundOn())
			SoundPlayer.playSound(R.raw.button_sud);

		switch (sprite.getTextureId()) {
		// The id given to inboxButton: opens the messages dialog (mode 3) at the top of its list,
		// with Accept hidden until something is ticked.
		case -482459490:
			Layers.menuLayer.setActive(true);
			panelMode = 3;
			checkAllButton.setVisible(true);
			acceptButton.setVisible(false);

			if (MainMenuScreen.isSoundOn())
				SoundPlayer.playSound(R.raw.windowout_sud2);

			friendsList.setScrollOffset(0);
			break;

		// The connect button and the icon button (id -1332434089) both start a login with the
		// loading overlay shown; without a connection, message 12 goes to the activity's handler
		// instead.
		case R.drawable.btn_fconnect:
		case -1332434089:
			if (Ad_Handler.hasInternetConn(AppContext.getContext())) {

				// askLifeButton is moved here; drawAlertWindow places it again once the alert is
				// drawn while signed in.
				askLifeButton.placeAt(85, 235, 100, 40, .5f, .5f);

				FacebookManager.login(AppContext.getContext());
				setLoadingMode(true);

				if(GameScreen.levelEnded){
					GameScreen.bannerTween.resetLooping(false);
					GameScreen.barTween.resetLooping(false);				
				}				
			} else {
				IGT_GameActivity.messageHandler.sendEmptyMessage(12);
			}
			break;

		// The achievement id: the screen-edge copy (layer 0) opens the game services achievements.
		// The alert copy closes the alert, refreshes achievements and sets WheelScreen state 16.
		case -1614566090:
			if (sprite.getLayer() == 0) {
				AppContext.getActivity().getGameServices().showAchievements();
				break;
			}
			Layers.squashLayer.setActive(false);
			AchievementManager.updateAll(AppContext.getContext(), false);
			WheelScreen.setState(16, 0);
			if (MainMenuScreen.isSoundOn())
				SoundPlayer.playSound(R.raw.windowout_sud2);
			break;

		// Both leaderboard copies open the game services leaderboards.
		case 1418462517:
			AppContext.getActivity().getGameServices().showLeaderboards();
			break;

		// Ask life: opens dialog mode 2 only when the friends permission is held; otherwise a
		// permission request is made and nothing opens.
		case -1053338956:
			if (hasFriendsPermission()) {
				Layers.menuLayer.setActive(true);
				panelMode = 2;
				if (MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.windowout_sud2);
				friendsList.setScrollOffset(0);
			}
			break;

		// Send life: the same gate, opening mode 1.
		case -514072773:
			if (hasFriendsPermission()) {
				Layers.menuLayer.setActive(true);
				panelMode = 1;
				if (MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.windowout_sud2);
				friendsList.setScrollOffset(0);
			}
			break;

		// Logout clears the fb_connect flag and resets syncTimeGlobal to 0 in preferences.
		case -720751039:
			FacebookManager.logout(AppContext.getContext());
			IGT_GameActivity.preferences.setBoolean("fb_connect", false, true);
			Toast.makeText(AppContext.getContext(), "Facebook Logout", Toast.LENGTH_SHORT).show();
			IGT_GameActivity.globalPreferences.setLong("syncTimeGlobal", 0L, true);
			break;

		// Shared by inviteButton and inviteEmptyButton.
		case 976058432:
			if (Ad_Handler.hasInternetConn(AppContext.getContext())) {
				inviteFriends();
			} else {
				IGT_GameActivity.messageHandler.sendEmptyMessage(12);
			}
			break;

		case 1331294992:
			closePanel();
			break;

			// The friends menu button: while open, it starts the close by deactivating
			// squashLayer; otherwise it zeroes the first two offsets and enters state 1 to slide
			// the column out.
			case -1977399353:
				if(panelState==2) {
					Layers.squashLayer.setActive(false);
					if (MainMenuScreen.isSoundOn())
						SoundPlayer.playSound(R.raw.windowout_sud2);
				}else{
					for (int s=0;s<2;s++){

						shakeOffsets[s] = 0;

					}
					panelState = 1;
					if (MainMenuScreen.isSoundOn())
						SoundPlayer.playSound(R.raw.windowout_sud2);
				}

				break;

		// The btn_f_empty buttons, split by layer: 0 Check All, 1 Accept, 2 Ask, 3 Send, 4
		// facebookButton.
		case R.drawable.btn_f_empty:
			if (sprite.getLayer() == 0) {
				syncSelectedFriends();
			} else if (sprite.getLayer() == 1) {

				// Accept posts type-two requests as life gifts and queues type-one requests; it
				// leaves both lists and the isSelected flags as they are.
				if(typeTwoFriends.size() > 0)
					FacebookManager.postRequests(AppContext.getContext(), typeTwoFriends, "Life", "Here you needed " + "Life" + " for #TappedGeo",
						lifeGiftAmount);

				if(typeOneFriends.size() > 0)
				FacebookManager.queueRequests(typeOneFriends);

				acceptButton.setVisible(false);
			} else if (sprite.getLayer() == 2) {

				// Ask sends to every ticked friend, then unticks every friend in the map and
				// empties the list.
				FacebookManager.shareWithFriends(AppContext.getContext(), askLifeFriends, "Life", "Hey Buddy, Urgently I need " + "Life" + " for #TappedGeo",
						lifeGiftAmount);

				if (MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.windowout_sud2);
				for (Map.Entry<String, String> entry : FacebookManager.getFriendMap().entrySet()) {

					String personUID = entry.getValue();

					if (FacebookManager.getUserById(personUID) != null)
						FacebookManager.getUserById(personUID).selected = false;
				}
				askLifeFriends.clear();

			} else if (sprite.getLayer() == 3) {

				// Send follows the same pattern: it sends to sendLifeFriends, unticks every friend
				// and clears the list.
				FacebookManager.sendFriendInvites(AppContext.getContext(), sendLifeFriends, "Life", "Here my Gift - Free " + "Life" + " for you #TappedGeo",
						lifeGiftAmount);

				if (MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.windowout_sud2);
				for (Map.Entry<String, String> entry : FacebookManager.getFriendMap()
						.entrySet()) {

					String personUID = entry.getValue();

					if (FacebookManager.getUserById(personUID) != null)
						FacebookManager.getUserById(personUID).selected = false;
				}

				sendLifeFriends.clear();
			} else if (sprite.getLayer() == 4) {

				// facebookButton starts the 20-second timeout clock and the loading overlay before
				// asking the leaderboard sync for a CRC check of the current user.
				if (FacebookManager.isLoggedIn()) {
					requestTimedOut = false;
					lastRequestTime = System.currentTimeMillis();
					setLoadingMode(true);
					LeaderboardSync.requestCrcCheck(FacebookManager.getCurrentUserId());

				}

			}
			break;

		// No acknowledges through LeaderboardSync, leaves loading mode and deactivates hudLayer.
		case R.drawable.btn_buy_no:
			LeaderboardSync.sendAckRequest(LeaderboardSync.currentFbId);
			setLoadingMode(false);
			Layers.hudLayer.setActive(false);
            break;

		// Yes stores syncAllTime, sets the send counter to 1 so the overlay shows the restore
		// message, and requests a CRC check before deactivating hudLayer.
		case R.drawable.btn_buy_yes:
			IGT_GameActivity.preferences.setBoolean("syncAllTime", true, true);
			FacebookManager.setSendCounter(1);
			LeaderboardSync.requestCrcCheck(LeaderboardSync.currentFbId);
			Layers.hudLayer.setActive(false);
			break;

		default:
			break;

		}
	}

	/**
	 * Starts the dialog's closing swing, clears FacebookManager's dirty and pending flags, and
	 * empties the selection lists after a 500 ms delay.
	 */
	public static void closePanel() {
		Layers.menuLayer.setActive(false);
		if (MainMenuScreen.isSoundOn()){
			SoundPlayer.playSound(R.raw.windowout_sud2);
		}

		if (FacebookManager.isDirty()) {
			FacebookManager.setDirty(false);
		}
		// Pending flags are cleared on every close, whether or not the dirty flag was set.
		FacebookManager.clearPendingFlags();

		scheduleListReset();
	}
	
	/**
	 * Splits on single spaces, counts every word as a fixed width of 200 rather than measuring it,
	 * and flushes a line when the running width passes maxWidth. The last line gets a period.
	 */
	private static List<String> wrapText(String input, float maxWidth) {
		String[] words = input.split(" ");
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		float lineWidth = 0;

		for (String word : words) {
			// The measured width of the text plays no part, only the word count does.
			lineWidth += 200;
			if (lineWidth > maxWidth) {
				lines.add(line.toString().trim());
				line = new StringBuilder();
				lineWidth = 200;
			}
			line.append(word).append(" ");
		}
		String finalLine = line.toString().trim() + ".";
		lines.add(finalLine);
		return lines;
	}

	/**
	 * Registers the login, connection, first-login and incoming-request callbacks; these link
	 * FacebookManager events to the loading overlay, leaderboard sync and lives.
	 */
	public static void registerFbCallbacks() {
		// Once friends load, the connection is marked in preferences and the player name is taken
		// from the current user.
		FacebookManager.setFriendsListener(new FacebookManager.FriendsLoadedListener() {

			@Override
			public void onFriendsLoaded() {

				IGT_GameActivity.preferences.setBoolean("fb_connect", true, true);
				String storedId = LeaderboardSync.resolveFbId();

				if(FacebookManager.getCurrentUserOrDefault()!=null) {
					GameProgress.namePrefsEditor.putString("playerName", FacebookManager.getCurrentUserOrDefault().name);
					GameProgress.namePrefsEditor.commit();
				}
				// A fresh connection sets needsRefresh, so the player is registered; otherwise a
				// sync is flagged in progress and a CRC check is requested for the resolved id.
				if (!LeaderboardSync.needsRefresh) {

					LeaderboardSync.syncInProgress = true;
					LeaderboardSync.requestCrcCheck(storedId);

				}else {

					LeaderboardSync.registerPlayer(LeaderboardSync.currentFbId);

				}
				// A send counter of 1 makes drawLoadingScreen show the restore-progress message.
				FacebookManager.setSendCounter(1);
			}

		});

		// An error or a cancel leaves loading mode, which restores or resets the game state.
		FacebookManager.setConnectionListener(new FacebookManager.ConnectionListener() {

			@Override
			public void onConnectionError() {
				FriendsPanel.setLoadingMode(false);

			}

			// A connection resets the global sync time, starts the request timeout clock and sets
			// needsRefresh so the loading overlay keeps drawing.
			@Override
			public void onConnected() {

				IGT_GameActivity.globalPreferences.setLong("syncTimeGlobal", 0L, true);

				Toast.makeText(AppContext.getContext(), "Facebook Connected", Toast.LENGTH_SHORT).show();
				lastRequestTime = System.currentTimeMillis();
				requestTimedOut = false;

				LeaderboardSync.needsRefresh = true;
			}

			@Override
			public void onConnectionCancel() {
				FriendsPanel.setLoadingMode(false);

			}

		});

		FacebookManager.setFirstTimeListener(new FacebookManager.FirstTimeListener() {

			@Override
			public void onFirstTimeLogin() {
			}

		});

		// Each incoming request adds lifeGiftAmount lives.
		FacebookManager.setRequestListener(new FacebookManager.RequestListener() {
			@Override
			public void onRequestReceived() {
				LifeManager.setLives(LifeManager.getLives() + lifeGiftAmount);

			}

		});

	}

	/**
	 * Draws the full-screen loading overlay while LeaderboardSync.needsRefresh is set. It zooms in
	 * while loading and out afterwards, shows a spinner and a status message, and checks the
	 * request timeout each frame.
	 */
	public static void drawLoadingScreen() {

		// The overlay and the timeout check only run while a refresh is pending.
		if (!LeaderboardSync.needsRefresh){
			return;
		}

		float splashZoom;
		float loadAngle = 0;

		// Loading keeps the zoom eased toward 100; after loading ends, it eases from 100 down to 0
		// so the overlay shrinks away.
		if (isLoading) {
			splashZoom = loadingTimer.easeFixed(8, 100, 100, 5,28);
		} else {
			splashZoom = loadingTimer.easeFixed(10, 100, 0, 15,27);
		}

		// The sprite parameters are centre 160,240, size 320 by 480, the MainMenuScreen texture
		// region, zoom as a 0-1 fraction, and a centre pivot.
		float[] texRect = new float[11];
		texRect[0] = 160f;
		texRect[1] = 240f;
		texRect[2] = 320f;
		texRect[3] = 480f;
		texRect[4] = MainMenuScreen.regionU;
		texRect[5] = MainMenuScreen.regionV;
		texRect[6] = MainMenuScreen.regionW;
		texRect[7] = MainMenuScreen.regionH;
		// The same zoom fraction also scales the spinner frame below.
		float zoom = texRect[8] = splashZoom / 100f;
		texRect[9] = 0.5f;
		texRect[10] = 0.5f;
		drawSprite(R.drawable.bg_loading6, texRect);

		if (LeaderboardSync.needsRefresh) {

			// The spinner's tween is reactivated whenever it finishes, so it keeps turning.
			loadAngle = LeaderboardSync.loadingSpinnerTween.easeFixed(6, 0, 360f, 8, 10);
			if (LeaderboardSync.loadingSpinnerTween.isDone())
				LeaderboardSync.loadingSpinnerTween.setActive(true);

			// Text fades with the zoom, remapped from 0-100 to 0-255; a zoom of 50 gives alpha
			// 127.5.
			float txtAlpha = interpolate(0f, 100f, 0f, 255f, splashZoom);

			String restoreMessage = "Loading...";

			// Send counter values 1 and 3 show the restore message; any other value shows
			// "Loading...".
			if (FacebookManager.getSendCounter() == 1 || FacebookManager.getSendCounter() == 3) {
				restoreMessage = "Restoring Game Progress..";
			}

			poetsenAlphabetStyle.drawTextBlock(30, restoreMessage, 160f, 180f, 320f, 200f, 1f / 2f, -4f,Color.WHITE, txtAlpha, 0);
		}

		drawAtlasFrameTransformed(-95381962, "loading_text.png",Math.abs(loadAngle), true, 160f,
				240f, 50f, 64f, 0f, 0f, 1, 1,
				zoom,0.5f, 0.5f);

		// When the zoom ease ends, loading mode switches the game to state 3. Otherwise the
		// overlay's tweens reset and needsRefresh clears, which stops this method from drawing.
		if (loadingTimer.isDone()) {
			if (isLoading) {
				GameRenderer.setGameState(3);
			} else {
				loadingTimer.resetProgress();
				LeaderboardSync.loadingSpinnerTween.resetProgress();
				LeaderboardSync.needsRefresh = false;
			}
		}
		checkRequestTimeout();
	}

	/**
	 * Ends loading mode once a signed-in request has run longer than 20000 ms (20 seconds).
	 * Clearing lastRequestTime and setting requestTimedOut makes it fire only once per request.
	 */
	private static void checkRequestTimeout() {
		if(requestTimedOut){
			return;
		}

		if (FacebookManager.isLoggedIn() && lastRequestTime != 0l) {
			// lastRequestTime of 0 means no request is being timed, so nothing can expire.
			if ((System.currentTimeMillis() - lastRequestTime) > 20000l) {
				lastRequestTime = 0l;
				requestTimedOut = true;
				setLoadingMode(false);

			}
		}
	}

	/**
	 * Turns the loading overlay on or off. Turning it on saves the game and menu states and sets
	 * needsRefresh so the overlay draws; turning it off stops the timer and restores or resets the
	 * game state.
	 */
	public static void setLoadingMode(boolean active) {
		isLoading = active;
		if (active) {
			savedSetting = GameRenderer.getGameState();
			savedMusicLevel = MainMenuScreen.getState();
			loadingTimer.setActive(true);
			LeaderboardSync.loadingSpinnerTween.setActive(true);
			LeaderboardSync.needsRefresh = true;
		} else {

			// The timeout clock clears and the connection state is set to 5 whenever loading ends.
			lastRequestTime = 0l;
			FacebookManager.setConnectionState(5);
			loadingTimer.setActive(false);

			// For the same user, the saved game state returns; for a different user, the game
			// restarts in the running state with the saved menu state, level slots flagged for
			// refresh, sea life routes rebuilt and the level music restarted.
			if (FacebookManager.isSameUser()) {
				GameRenderer.setGameState(savedSetting);
			} else {
				GameRenderer.setGameState(GameRenderer.GAME_STATE_RUNNING);

				MainMenuScreen.setState(savedMusicLevel);
				LevelSlotManager.setRefreshPending(true);
				SeaLife.buildRoutes();
				// Music restarts only when it is on; the music service fades out first if it is
				// bound.
				if (MainMenuScreen.isMusicOn()) {
					if (MusicServiceConnection.getService() != null)
						MusicServiceConnection.getService().fadeOut(1);
					GameRenderer.playLevelMusic();
				}

			}

		}
	}

	/**
	 * Has a side effect: when the permission is missing, it requests it and returns false, so the
	 * caller's action does not happen on this tap.
	 */
	private static boolean hasFriendsPermission() {
		if (FacebookManager.hasPermission("user_friends")) {
			return true;
		}
		requestFriendsPermission();
		return false;
	}

	/**
	 * Requests the permission; the listener's three callbacks are empty, so a grant does not
	 * resume the action that asked for it.
	 */
	private static void requestFriendsPermission() {
		FacebookManager.requestPermission(AppContext.getContext(), "user_friends",
				1, new FacebookManager.LoginListener() {

					@Override
					public void onLoginSuccess() {

					}

					@Override
					public void onLoginError() {

					}

					@Override
					public void onLoginCancel() {

					}

				});
	}

}
