/*
 * Draws and drives the in-game corner menu. In GAME_STATE_RUNNING a settings button opens it; in
 * GAME_STATE_LEVEL_RUNNING a pause button does. Either way a ring of round buttons rotates out
 * around the point (20, 460). init builds every sprite and registers this object as their
 * listener. update runs each frame: it animates the tint, the ring and the side panel from
 * Layers.fruitLayer and Layers.specialLayer, then places and draws the buttons. onTouch forwards
 * touches to the sprites, which call back onSpriteTapped, where the texture id picks the action.
 * The static menuOpen and animating flags are shared with other classes, and menuOpen is set only
 * after both layers are restarted, so update sees an opening layer.
 */
package com.ralrozo.an.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.Toast;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.bonus.AboutPopup;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.CatchTheFlagMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.gllibrary.music.MusicService;
import com.ralrozo.gllibrary.music.MusicServiceConnection;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.text.TextRenderer;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

/**
 * Implements SpriteListener so that each sprite built in init reports its taps back to
 * onSpriteTapped; all menu state lives in fields that update reads every frame.
 */
public class GameMenu implements SpriteListener {

  /**
   * Public and static so other classes can reach the pause button; update sets its visibility from
   * the game state each frame.
   */
  public static Sprite pauseButton;
  /**
   * Static because the static drawProfile places and shows it on the not-logged-in profile panel.
   */
  public static Sprite nameChangeButton;

  private Sprite settingsButton;
  private Sprite musicButton;
  private Sprite soundButton;
  private Sprite aboutButton;
  private Sprite homeButton;
  private Sprite retryButton;
  /**
   * Set by drawProfile from FacebookManager.getCurrentUserOrDefault() whenever the logged-in
   * profile is drawn with a current user present.
   */
  private static String facebookId;
  /**
   * True from the tap that opens the ring until update sees Layers.fruitLayer finish closing, or
   * until a home or retry tap clears it; onTouch and drawProfile read it.
   */
  public static boolean menuOpen = false;
  /**
   * Set by update while the ring moves; when opening it clears once the tint value a reaches 100,
   * and when closing once fruitLayer finishes.
   */
  public static boolean animating = false;
  private Sprite notificationButton;

  /**
   * Texture size for a 35 by 35 icon as returned by SpriteRenderer2.computeTextureSize; init adds
   * its first entry to introVideoTextX.
   */
  private int[] iconSize;

  private Sprite introVideoButton;
  private Sprite privacyButton;
  /**
   * Width of the Intro Video label measured in init, plus the icon width from iconSize[0].
   */
  private float introVideoTextX;

  /**
   * Builds every menu sprite and registers this object as its listener. It must run before update
   * or onTouch, which use the sprites without null checks. Only the settings, privacy and
   * name-change sprites start visible.
   */
  public void init(Context context) {

    // The second argument is the texture id that onSpriteTapped switches on, so each id used here
    // must match a case there.
    settingsButton = new Sprite(-100154333, 533237214, "settings.png", 0);
    // The corner point (20, 20) is converted to world space, and its y is then taken as 480 minus
    // y, measuring it from the other edge of the 480-unit height.
    float xy[] = SpriteRenderer2.toWorldPoint(20, 20);
    settingsButton.placeAt(xy[0], 480 - xy[1], 35, 35, 0.5f, 0.5f);

    settingsButton.setVisible(true);
    settingsButton.setMirrored(true);
    settingsButton.setListener(this);
    settingsButton.setState((byte) 2);

    introVideoButton=new Sprite(-100154333, 935328141, "btn_introvideo.png",0);
    introVideoButton.placeAt(0, 130, 35, 35,0, 0.5f);
    introVideoButton.setVisible(false);
    introVideoButton.setListener(this);

    // Built from a drawable resource rather than the atlas; onSpriteTapped matches it by
    // R.drawable.btn_privatepolicy_blue.
    privacyButton=new Sprite(R.drawable.btn_privatepolicy_blue, 0);
    privacyButton.placeAt(0, 130, 35, 35,0, 0.5f);
    privacyButton.setVisible(true);
    privacyButton.setListener(this);

    nameChangeButton=new Sprite(-100154333, 77024249, "btn_namechange.png",0);
    nameChangeButton.placeAt(0, 130.0f, 35, 35,0.0f, 0.5f);
    nameChangeButton.setVisible(true);
    nameChangeButton.setListener(this);

    // The pause button sits at (20, 460), the same centre that update builds the ring around and
    // onTouch measures tap distance from.
    pauseButton = new Sprite(-100154333, 828298801, "pause.png", 0);
    pauseButton.placeAt(20, 460, 35, 35, 0.5f, 0.5f);
    pauseButton.setVisible(false);
    pauseButton.setMirrored(true);
    pauseButton.setListener(this);

    // The ring buttons start hidden at one shared spot; while the menu is open, update moves each
    // one to its ring angle every frame.
    soundButton = new Sprite(-100154333, -1813625654, "sound.png", 0);
    soundButton.placeAt(40, 420, 30, 30, 0.5f, 0.5f);
    soundButton.setVisible(false);
    soundButton.setMirrored(true);
    soundButton.setListener(this);

    musicButton = new Sprite(-100154333, 389017312, "music.png", 0);
    musicButton.placeAt(40, 420, 30, 30, 0.5f, 0.5f);
    musicButton.setVisible(false);
    musicButton.setMirrored(true);
    musicButton.setListener(this);

    homeButton = new Sprite(-100154333, -487323494, "home.png", 0);
    homeButton.placeAt(40, 420, 30, 30, 0.5f, 0.5f);
    homeButton.setVisible(false);
    homeButton.setMirrored(true);
    homeButton.setListener(this);

    retryButton = new Sprite(-100154333, -1007998493, "retry.png", 0);
    retryButton.placeAt(40, 420, 30, 30, 0.5f, 0.5f);
    retryButton.setVisible(false);
    retryButton.setMirrored(true);
    retryButton.setListener(this);

    aboutButton = new Sprite(-100154333, -1340788664, "about.png", 0);
    aboutButton.placeAt(40, 420, 30, 30, 0.5f, 0.5f);
    aboutButton.setVisible(false);
    aboutButton.setMirrored(true);
    aboutButton.setListener(this);

    notificationButton = new Sprite(-100154333, 1610397350, "notification.png", 0);
    notificationButton.placeAt(40, 420, 30, 30, 0.5f, 0.5f);
    notificationButton.setVisible(false);
    notificationButton.setMirrored(true);
    notificationButton.setListener(this);

    // Label width at scale 0.42 and spacing -4; the icon width is added to it below.
    introVideoTextX=FontStyles.blankCarterStyle.measureText("Intro Video", 0.42f, -4, 0);
    iconSize=SpriteRenderer2.computeTextureSize(35, 35);

    introVideoTextX+=iconSize[0];

  }

  /**
   * Routes one touch event: ring and panel buttons first when the menu is open, then the settings
   * button, then the pause button behind a chain of level-state guards. The early returns inside
   * the open-menu block end the whole method, so while the opening animation is unfinished neither
   * settings nor pause receives the touch.
   */
  public void onTouch(float x, float y, int action) {

	// Menu touches are handled only while fruitLayer reports isOpening(); once a close has
	// started, the touch goes only to the settings and pause buttons.
	if(GameMenu.menuOpen && Layers.fruitLayer.isOpening()){

	  // Distance from the ring centre: a tap at (80, 460) gives dd = 60 and counts as on the ring,
	  // while a tap at (20, 460) gives 0 and closes the menu.
	  float xx =x - 20;
	  float yy =y - 460;
	  float dd = (float) Math.sqrt(xx * xx + yy * yy);
	  // The side panel area, 190 wide and spanning y 130 to 390; taps inside it keep the settings
	  // menu open so the panel buttons can be reached.
	  RectF menuRect=new RectF(0,130,190,390);
	  if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_RUNNING){
		if(!Layers.fruitLayer.isFinished()) return;
		// Close the menu if tapped outside the button ring and the panel
		if((dd < 60 || dd > 120) && !menuRect.contains(x, y)){
		  // This only starts the closing slide; update clears menuOpen and hides the buttons once
		  // fruitLayer finishes.
		  Layers.fruitLayer.setOpen(false);
		  Layers.specialLayer.setOpen(false);

		  if(MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.coinsound2);
		  return;
		}
		// Check menu buttons
		soundButton.onTouch(x, y, action);
		musicButton.onTouch(x, y, action);
		aboutButton.onTouch(x, y, action);
		notificationButton.onTouch(x, y, action);
		introVideoButton.onTouch(x, y, action);
		privacyButton.onTouch(x,y,action);
		// Which profile button takes touches follows the same login test that decides which one
		// drawProfile draws.
		if(!FacebookManager.isLoggedIn() ){
		  FriendsPanel.connectButton.onTouch(x, y, action);
		  nameChangeButton.onTouch(x, y, action);
		}else{
		  FriendsPanel.facebookButton.onTouch(x, y, action);
		}
	  }else if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_LEVEL_RUNNING){
		if(!Layers.fruitLayer.isFinished()) return;
		// Close the menu if tapped outside the button ring
		if(dd < 60 || dd > 120){
		  Layers.fruitLayer.setOpen(false);
		  Layers.specialLayer.setOpen(false);
		  if(MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.coinsound2);

		  return;
		}
		// Check menu buttons
		soundButton.onTouch(x, y, action);
		musicButton.onTouch(x, y, action);
		homeButton.onTouch(x, y, action);
		retryButton.onTouch(x, y, action);
	  }
	}

	// Settings gets every touch that reaches this point, including while the ring is open, so
	// tapping it again closes the ring.
	settingsButton.onTouch(x, y, action);

    // The pause button ignores touches while the level is busy or finished
    if(Board.isOpen() && Board.state==0 && !ResultScreen.active) {
      if(Board.levelType==9 && (GemModeLogic.moving|| GemModeLogic.selectionMade || GemModeLogic.targetReached)) return;
      if(Board.levelType==8 && BringMeDownMode.animating) return;

      if(Board.levelType==12 && CatchTheFlagMode.isAnimating()) return;
      if(PowerManager2.targetActive) return;
      if(Board.levelType==12 && (CatchTheFlagMode.teamCounts[2]>=CatchTheFlagMode.flagsToWin || CatchTheFlagMode.teamCounts[1]>=CatchTheFlagMode.flagsToWin)) return;
      if(Board.levelType==10 && RevealItMode.isBusy() ) return;
      // Home and retry taps set these flags, and pause stays blocked while either one is set.
      if(Board.pendingLeftUnlock || Board.pendingRightUnlock) return;
      if(Board.levelType==4 && WordManiaGame.allWordsFound()) return;
      if(Board.levelType==5 && MiningGems.gemCount==0) return;
      if(Board.levelType==8 && BringMeDownMode.levelComplete) return;
      if(Board.levelType==3 && GemManiaModes.allMatched) return;
      // For these level types, pause is blocked once the stored preference at key 99 reaches
      // Board.targetScore.
      if((Board.levelType==1|| Board.levelType==11|| Board.levelType==13|| Board.levelType==6|| Board.levelType==7 || Board.levelType==2) && IGT_GameActivity.preferences.getInt(99,0,false)>=Board.targetScore) return;
      // Pause is also ignored while LevelBanner has a ready phase or mode other than 0.
      if(LevelBanner.readyPhase!=0)return;
      if(LevelBanner.mode!=0)return;

      if(Board.levelType==13 && (SpiderMode.moving|| SpiderMode.placing|| SpiderMode.retracting)) return;
      if(Board.levelType==11 && (ReducingCandyMode.levelComplete || ReducingCandyMode.animating)) return;
      pauseButton.onTouch(x, y, action);
    }
  }

  /**
   * Runs once per frame: it animates and draws the open menu, then decides which corner button
   * shows for the game state. The intro video button is hidden first, so it is visible only in
   * frames where the settings panel below draws it.
   */
  public void update() {
	introVideoButton.setVisible(false);

    if(menuOpen){
      float c, a;
      // While opening, c is eased from fruitLayer using elapsed time divided by 8, and a is mapped
      // from c to give the tint amount.
      if(Layers.fruitLayer.isOpening()){

		animating = true;
		float tc = Layers.fruitLayer.easeFixed(GameRenderer.getElapsedTime() / 8f, -120, 0, 4, 1);
		a = Easing.interpolate(-120, 0, 0, 100, tc);
		c = tc;
		if(a >= 100) animating = false;
	  }else{
		animating = true;
		float tc = Layers.fruitLayer.easeFixed(GameRenderer.getElapsedTime() / 2f, 0, 120, 4, 30);
		a = Easing.interpolate(0, 120, 100, 0, tc);
		c = tc;
		if(Layers.fruitLayer.isFinished()){
		  animating = false;
		  menuOpen = false;
		  if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_RUNNING)
			setSettingsButtonsVisible(false);
		  else
			if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_LEVEL_RUNNING) setPauseButtonsVisible(false);
		  Board.setPanelVisible(false);

		}
	  }

      // Darkens the scene behind the menu by the eased amount a.
      GameRenderer.drawBlackTint(a, 0.6f);



      // Ring radius in the units dx and dy are computed in, before toWorldPoint converts them.
      float r = 70;

      double dx, dy;

      float xy[]=null;

      // Buttons are placed on a ring around the corner button
      dx = Math.cos((270 + c) * Math.PI / 180) * r + 20 - 20;
      dy = Math.sin((270 + c) * Math.PI / 180) * r + 460 - 460;
      xy=SpriteRenderer2.toWorldPoint((float) dx,(float) dy);

      // Slot angles are 270, 300, 330 and 360 degrees plus c. With c = 0 the offsets are (0, -70),
      // (35, -60.6), (60.6, -35) and (70, 0), and each converted point is shifted by the centre
      // (20, 460).
      soundButton.placeAt(xy[0] + 20, xy[1] + 460, 30, 30, 0.5f, 0.5f);
      soundButton.update();
      // When the setting is off, a smaller disable frame is drawn over the icon; music and
      // notifications follow the same pattern.
      if(!MainMenuScreen.isSoundOn()){
		SpriteRenderer2.drawAtlasFrame(-100154333, "disable.png", true, xy[0] + 20,  xy[1] + 460, 20, 20, 0.5f, 0.5f);
	  }

      dx = Math.cos((300 + c) * Math.PI / 180) * r + 20 - 20;
      dy = Math.sin((300 + c) * Math.PI / 180) * r + 460 - 460;
      xy=SpriteRenderer2.toWorldPoint((float) dx,(float) dy);

      musicButton.placeAt(xy[0] + 20, xy[1] + 460, 30, 30, 0.5f, 0.5f);
      musicButton.update();

      if(!MainMenuScreen.isMusicOn()){
		SpriteRenderer2.drawAtlasFrame(-100154333, "disable.png", true, xy[0] + 20,  xy[1] + 460, 20, 20, 0.5f, 0.5f);
	  }

      // The last two ring slots hold notification and about on the settings ring, and retry and
      // home on the pause ring.
      if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_RUNNING){
		dx = Math.cos((330 + c) * Math.PI / 180) * r + 20 - 20;
		dy = Math.sin((330 + c) * Math.PI / 180) * r + 460 - 460;
		xy=SpriteRenderer2.toWorldPoint((float) dx,(float) dy);


		notificationButton.placeAt(xy[0] + 20, xy[1] + 460, 30, 30, 0.5f, 0.5f);
		notificationButton.update();

		if(!MainMenuScreen.isNotificationOn()){
		  SpriteRenderer2.drawAtlasFrame(-100154333, "disable.png", true, xy[0] + 20,  xy[1] + 460, 20, 20, 0.5f, 0.5f);
		}
		dx = Math.cos((360 + c) * Math.PI / 180) * r + 20 - 20;
		dy = Math.sin((360 + c) * Math.PI / 180) * r + 460 - 460;
		xy=SpriteRenderer2.toWorldPoint((float) dx,(float) dy);

		aboutButton.placeAt(xy[0] + 20, xy[1] + 460, 30, 30, 0.5f, 0.5f);
		aboutButton.update();
	  }else{
		dx = Math.cos((330 + c) * Math.PI / 180) * r + 20 - 20;
		dy = Math.sin((330 + c) * Math.PI / 180) * r + 460 - 460;
		xy=SpriteRenderer2.toWorldPoint((float) dx,(float) dy);

		retryButton.placeAt(xy[0] + 20, xy[1] + 460, 30, 30, 0.5f, 0.5f);
		retryButton.update();

		dx = Math.cos((360 + c) * Math.PI / 180) * r + 20 - 20;
		dy = Math.sin((360 + c) * Math.PI / 180) * r + 460 - 460;
		xy=SpriteRenderer2.toWorldPoint((float) dx,(float) dy);

		homeButton.placeAt(xy[0] + 20, xy[1] + 460, 30, 30, 0.5f, 0.5f);
		homeButton.update();
	  }
      // X slides the tall alert panel between minus its width and -5: inward while specialLayer
      // opens and back out while it closes.
      float X,t;
      if(Layers.specialLayer.isOpening()){
        t=Layers.specialLayer.easeFixed(GameRenderer.getElapsedTime()/4f, -AlertLayouts.fbAlertTall.width,-5, 5, 19);
        X=t;
      }else{

        t=Layers.specialLayer.easeFixed(GameRenderer.getElapsedTime()/4f,-5,-AlertLayouts.fbAlertTall.width, 5, 1);
        X=t;
        Layers.specialLayer.isFinished();
      }
      // The side panel with the profile, privacy and intro-video entries is drawn only on the
      // settings menu.
      if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_RUNNING) {

        AlertLayouts.fbAlertTall.setPosition(X, 100, 0f, 0f);
        SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertTall.index, AlertLayouts.fbAlertTall.spriteName, false, AlertLayouts.fbAlertTall.posX, AlertLayouts.fbAlertTall.posY, AlertLayouts.fbAlertTall.width, AlertLayouts.fbAlertTall.height);
        if (FacebookManager.isLoggedIn()) {
          GameMenu.drawProfile(true);
        } else {
          GameMenu.drawProfile(false);
        }
        // Positioned in fbAlertTall's coordinates but sized with squareAlertSmall's scale.
        privacyButton.placeFlipped(false, AlertLayouts.fbAlertTall.toX(94), AlertLayouts.fbAlertTall.toY(180), AlertLayouts.squareAlertSmall.scaledWidthFor(75), AlertLayouts.squareAlertSmall.scaledHeightFor(30), 0.5F, 0.5F);
        privacyButton.update();

        // Intro video
        FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_IntroVideo,AppContext.getContext().getString(R.string.txt_IntroVideo), AlertLayouts.fbAlertTall.toX(72F), AlertLayouts.fbAlertTall.toY(220F)
            , (AlertLayouts.fbAlertTall.width*0.75F)
            , (AlertLayouts.fbAlertTall.height*0.2F)
            , 0.43f, -4f, 0xFFFFFFFF, 255, 0);

        // Making it visible here undoes the hide at the top of update, for this frame only.
        introVideoButton.placeAt(AlertLayouts.fbAlertTall.toX(142F),AlertLayouts.fbAlertTall.toY(220F), AlertLayouts.fbAlertTall.scaledWidthFor(40), AlertLayouts.fbAlertTall.scaledHeightFor(40),0.5f, 0.5f);
        introVideoButton.setVisible(true);
        introVideoButton.update();

      }

    }

    // The corner button depends on the state: settings in GAME_STATE_RUNNING, pause in
    // GAME_STATE_LEVEL_RUNNING.
    if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_RUNNING){
      settingsButton.setVisible(true);
      settingsButton.update();
      pauseButton.setVisible(false);
    }else if(GameRenderer.getGameState() == GameRenderer.GAME_STATE_LEVEL_RUNNING){
      // Pause shows only when Board.getMode() is at least 2.
      if(Board.getMode() >= 2 || Board.getMode() == 3){
		pauseButton.setVisible(true);
		// The button is updated only before ResultScreen reaches phase 6; at phase 6 it is
		// re-placed at the corner without being updated.
		if(ResultScreen.phase < 6) pauseButton.update();
		else if(ResultScreen.phase == 6){
		  pauseButton.placeAt(20, 460, 35, 35, 0.5f, 0.5f);
		}
      }
      settingsButton.setVisible(false);
    }
  }

  /**
   * Shows or hides the four settings-ring buttons and moves FriendsPanel with them: when shown,
   * the two shake offsets go to 0 and panelState to 6; when hidden, to -30 and 5.
   */
  private void setSettingsButtonsVisible(boolean s){
    aboutButton.setVisible(s);
    musicButton.setVisible(s);
    notificationButton.setVisible(s);
    soundButton.setVisible(s);
    if(s){
      for(int i = 0; i < 2; i++){
		FriendsPanel.shakeOffsets[i] = 0;
      }
      FriendsPanel.panelState = 6;
    }else{
      for(int i = 0; i < 2; i++){
		FriendsPanel.shakeOffsets[i] = -30;
      }
      FriendsPanel.panelState = 5;
    }
  }

  /**
   * Pause-ring counterpart of the method above; it leaves FriendsPanel untouched.
   */
  private void setPauseButtonsVisible(boolean s){
    soundButton.setVisible(s);
    musicButton.setVisible(s);
    retryButton.setVisible(s);
    homeButton.setVisible(s);
  }

  /**
   * Draws the profile area inside fbAlertTall, using its toX and toY so the drawing follows the
   * panel's current slide; update calls it right after setting the alert's position. The logged-in
   * view shows a picture and the sync button; the other view shows a default picture, the
   * name-change button and the connect button.
   */
  public static void drawProfile(boolean loggedIn){
    // Falls back to "Player" when no name is stored.
    String mName=GameProgress.namePrefs.getString("playerName", "Player");

    if(loggedIn){
      // Profile picture
      if(FacebookManager.getCurrentUserFromMap() != null){
    	Bitmap b = FacebookManager.getCachedBitmap(FacebookManager.getCurrentUserFromMap().userId);
        facebookId = FacebookManager.getCurrentUserOrDefault().userId;
    	if(b != null){
    	  SpriteRenderer2.drawBitmap(b, AlertLayouts.fbAlertTall.toX(37),AlertLayouts.fbAlertTall.toY(33), AlertLayouts.fbAlertTall.width*0.2f, AlertLayouts.fbAlertTall.height*0.14615f, 1, 0.5f, 0.5f);
    	}else{
    	  SpriteRenderer2.drawAtlasFrame(-100154333, "default_fb.jpg", false, AlertLayouts.fbAlertTall.toX(37), AlertLayouts.fbAlertTall.toY(33), AlertLayouts.fbAlertTall.width*0.2f, AlertLayouts.fbAlertTall.height*0.14615f, 0.5f, 0.5f);
    	}
      }

      //Display "sync progress with Facebook"
      if(menuOpen){
        FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_Sync_GameProgress,AppContext.getContext().getString(R.string.txt_Sync_GameProgress), AlertLayouts.fbAlertTall.toX(93F),AlertLayouts.fbAlertTall.toY(85F), AlertLayouts.fbAlertTall.width, AlertLayouts.fbAlertTall.height*0.2f, 0.42f, -4f, 0xFFFFFFFF, 255, 0);
        FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_toFacebook,AppContext.getContext().getString(R.string.txt_toFacebook), AlertLayouts.fbAlertTall.toX(93F),AlertLayouts.fbAlertTall.toY(103F), AlertLayouts.fbAlertTall.width*0.85f, AlertLayouts.fbAlertTall.height*0.2f, 0.42f, -4f, 0xFFFFFFFF, 255, 0);
        //Facebook Sync Button
        FriendsPanel.facebookButton.placeAt(AlertLayouts.fbAlertTall.toX(93F), AlertLayouts.fbAlertTall.toY(140),AlertLayouts.fbAlertTall.scaledWidthFor(100), AlertLayouts.fbAlertTall.scaledHeightFor(40), 0.5f, 0.5f);
        FriendsPanel.facebookButton.update();
        // The code treats vertices[0] and [1] as the button's corner and [2] and [3] as its width
        // and height, so the two label lines sit centred at 32% and 58% of its height.
        float ox = FriendsPanel.facebookButton.vertices[0] + FriendsPanel.facebookButton.vertices[2] * 0.5f;
        float oy = FriendsPanel.facebookButton.vertices[1] + FriendsPanel.facebookButton.vertices[3] * 0.32f;
        FontStyles.syncStatusStyle.drawTextAligned(R.string.txt_Sync,AppContext.getContext().getString(R.string.txt_Sync), ox, oy, FriendsPanel.facebookButton.vertices[2], FriendsPanel.facebookButton.vertices[3], AlertLayouts.fbAlertTall.getScaleFactor(0.3f), -6f, Color.rgb(255, 255, 255), 255, 0);
        oy = FriendsPanel.facebookButton.vertices[1] + FriendsPanel.facebookButton.vertices[3] * 0.58f;
        FontStyles.syncStatusStyle.drawTextAligned(R.string.txt_Progress,AppContext.getContext().getString(R.string.txt_Progress), ox, oy, FriendsPanel.facebookButton.vertices[2], FriendsPanel.facebookButton.vertices[3], AlertLayouts.fbAlertTall.getScaleFactor(0.3f), -6f, Color.rgb(255, 255, 255), 255, 0);
      }
      // Display frame
      SpriteRenderer2.drawAtlasFrame(-100154333, "areaframe.png", false, AlertLayouts.fbAlertTall.toX(37),AlertLayouts.fbAlertTall.toY(33), AlertLayouts.fbAlertTall.width*0.21570f, AlertLayouts.fbAlertTall.height*0.15769f, 0.5f, 0.5f);

      // Plain alphanumeric names use the bitmap font, others are drawn as text
      if(mName.matches("^[a-zA-Z0-9]*$")){
        FontStyles.poetsenAlphabetStyle.drawTextBlock(15,""+mName, AlertLayouts.fbAlertTall.toX(170),AlertLayouts.fbAlertTall.toY(20), AlertLayouts.fbAlertTall.width*0.80f , AlertLayouts.fbAlertTall.height*0.2f,  0.45f, -3.0f, Color.rgb(168,251,94),255,1);
      }
      else{
        TextRenderer.drawText2(""+mName, AlertLayouts.fbAlertTall.toX(170),AlertLayouts.fbAlertTall.toY(20), 0.80f*AlertLayouts.fbAlertTall.width , 0.2f*AlertLayouts.fbAlertTall.height,  0.45f, 0.0f, Color.rgb(168,251,94), 1, FontStyles.carterWhitePaint,1);
      }

    }else{
      // Not logged in: the default picture, frame and name background are sized as fractions of
      // pivotWidth and pivotHeight, for example 78/pivotWidth of the panel width.
      SpriteRenderer2.drawAtlasFrame(-100154333, "default_fb.jpg", false, AlertLayouts.fbAlertTall.toX(40), AlertLayouts.fbAlertTall.toY(40), AlertLayouts.fbAlertTall.width*0.2105f, AlertLayouts.fbAlertTall.height*0.1538f, 0.5f, 0.5f);
      SpriteRenderer2.drawAtlasFrame(-100154333, "areaframe.png", false, AlertLayouts.fbAlertTall.toX(40), AlertLayouts.fbAlertTall.toY(40), AlertLayouts.fbAlertTall.width*0.2263f, AlertLayouts.fbAlertTall.height* 0.1653f, 0.5f, 0.5f);
      SpriteRenderer2.drawAtlasFrame(-100154333, "profile_bg.png", false, AlertLayouts.fbAlertTall.toX(62), AlertLayouts.fbAlertTall.toY(40), AlertLayouts.fbAlertTall.width*(78f/ AlertLayouts.fbAlertTall.pivotWidth), AlertLayouts.fbAlertTall.height*(19f/ AlertLayouts.fbAlertTall.pivotHeight) , 0.0f, 0.5f);
      if(mName.matches("^[a-zA-Z0-9]*$")){
        FontStyles.poetsenAlphabetStyle.drawTextBlock(15,""+mName, AlertLayouts.fbAlertTall.toX(100), AlertLayouts.fbAlertTall.toY(39), AlertLayouts.fbAlertTall.width*(78f/ AlertLayouts.fbAlertTall.pivotWidth), AlertLayouts.fbAlertTall.height*(19f/ AlertLayouts.fbAlertTall.pivotHeight), 0.42f, -3.0f, 0xFFFFFFFF, 255, 0);
      }
      else{
        TextRenderer.drawText2(""+mName, AlertLayouts.fbAlertTall.toX(100), AlertLayouts.fbAlertTall.toY(39), AlertLayouts.fbAlertTall.width*(78f/ AlertLayouts.fbAlertTall.pivotWidth), AlertLayouts.fbAlertTall.height*(19f/ AlertLayouts.fbAlertTall.pivotHeight), 0.42f, 0.0f, 0xFFFFFFFF, 0, FontStyles.carterWhitePaint,1);
      }

      //Name change button
      nameChangeButton.placeAt(AlertLayouts.fbAlertTall.toX(140), AlertLayouts.fbAlertTall.toY(40), AlertLayouts.fbAlertTall.width*(30f/ AlertLayouts.fbAlertTall.pivotWidth), AlertLayouts.fbAlertTall.height*(30f/ AlertLayouts.fbAlertTall.pivotHeight), 0.0f, 0.5f);
      nameChangeButton.setVisible(true);
      nameChangeButton.update();

      //Connect Button
      FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_ConnectFB_1,AppContext.getContext().getString(R.string.txt_ConnectFB_1), AlertLayouts.fbAlertTall.toX(93F),AlertLayouts.fbAlertTall.toY(85F), AlertLayouts.fbAlertTall.width, AlertLayouts.fbAlertTall.height*0.2f, 0.42f, -4f, 0xFFFFFFFF, 255, 0);
      FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_ConnectFB_2,AppContext.getContext().getString(R.string.txt_ConnectFB_2), AlertLayouts.fbAlertTall.toX(93F),AlertLayouts.fbAlertTall.toY(103F), AlertLayouts.fbAlertTall.width*0.85f, AlertLayouts.fbAlertTall.height*0.2f, 0.42f, -4f, 0xFFFFFFFF, 255, 0);
      FriendsPanel.connectButton.placeAt(AlertLayouts.fbAlertTall.toX(93F), AlertLayouts.fbAlertTall.toY(140),AlertLayouts.fbAlertTall.width*(100f/ AlertLayouts.fbAlertTall.pivotWidth), AlertLayouts.fbAlertTall.height*(40f/ AlertLayouts.fbAlertTall.pivotHeight), 0.5f, 0.5f);
      FriendsPanel.connectButton.update();
    }
  }

  @Override
  public void onSpriteTapped(Sprite sprite) {
    if(MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.button_sud);
    switch(sprite.getTextureId()){
      case 935328141: // intro video
        // Enables, resets and starts the intro screen, then starts level music if music is on.
        AppContext.getActivity().introScreen.enabled=true;
        AppContext.getActivity().introScreen.reset();
        AppContext.getActivity().introScreen.startVideo();
        if(MainMenuScreen.isMusicOn()) GameRenderer.playLevelMusic();
        break;
      case 533237214: // settings
        if(MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.coinsound2);
        // Tapping while the menu is open only starts the closing slide; update clears menuOpen
        // once fruitLayer finishes.
        if(menuOpen){
          Layers.fruitLayer.setOpen(false);
          Layers.specialLayer.setOpen(false);

        }else{
          // Both layers are restarted before menuOpen is set, so the next update sees an opening
          // fruitLayer and animates the ring out.
          Layers.fruitLayer.restart(true);
          Layers.specialLayer.restart(true);
          menuOpen = true;
          setSettingsButtonsVisible(true);
        }
        break;
      case 828298801: // pause

        // A pending spell power takes the tap instead of the pause menu
		for(int i = 0; i < 3; i++){
		  // A spell whose bar is animating at cooldown 1 claims the tap: in a challenge
		  // consumeCharges(-1) is called, selectSpell(100) runs, that spell's trail layer opens
		  // and its cooldown resets, and the method returns without touching the menu.
		  if(SpellPowers.barAnimating[i] && SpellPowers.cooldowns[i] == 1){
			if(GameFlow.challengeActive) GameFlow.consumeCharges(-1);

			SpellPowers.selectSpell(100);
			Layers.trailLayers[i].setOpen(true);
			SpellPowers.cooldowns[i] = 0;
			return;
		  }
		}
		if(MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.coinsound2);
		if(menuOpen){
		  Layers.fruitLayer.setOpen(false);
		  Layers.specialLayer.setOpen(false);
		}else{
		  Layers.fruitLayer.restart(true);
		  Layers.specialLayer.restart(true);
		  menuOpen = true;
		  // Unlike settings, the pause menu also shows the Board panel, which update hides again
		  // when the closing slide finishes.
		  Board.setPanelVisible(true);
		  setPauseButtonsVisible(true);
		}
        break;
      case 389017312: // music
		// Music toggles only when playback and the stored setting agree; if one is on and the
		// other off, the tap changes nothing beyond the click sound.
		if(MusicService.isPlaying() && MainMenuScreen.isMusicOn()){
		  MainMenuScreen.setMusic(false);
		  if(MusicServiceConnection.getService()!=null)
           MusicServiceConnection.getService().stopWithFade(100);
			Toast.makeText(AppContext.getContext(), "Music OFF", Toast.LENGTH_SHORT).show();
		}else if(!MusicService.isPlaying() && !MainMenuScreen.isMusicOn()){
		  MainMenuScreen.setMusic(true);
          if(MusicServiceConnection.getService()!=null)
           MusicServiceConnection.getService().resumeWithFade(100);
		  // The track index is (GateRenderer.getSelectedLevelId() - 1) % 5, so counts 1 to 5 pick bg3, bg1,
		  // bg4, bg2, bg5 and count 6 wraps to bg3. A count of 0 gives -1 in Java, matches no case
		  // and starts no track.
		  int bgi = (GateRenderer.getSelectedLevelId() - 1) % 5;
			switch(bgi){
			case 0:
			  if(MusicServiceConnection.getService()!=null)
               MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg3, 3000);
			  break;
			case 1:
			  if(MusicServiceConnection.getService()!=null)
               MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg1, 3000);

			  break;
			case 2:
			  if(MusicServiceConnection.getService()!=null)
               MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg4, 3000);

			  break;
			case 3:
			  if(MusicServiceConnection.getService()!=null)
               MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg2, 3000);

			  break;
			case 4:
			  if(MusicServiceConnection.getService()!=null)
               MusicServiceConnection.getService().prepareAndPlay(AppContext.getContext(), R.raw.bg5, 3000);

			  break;
			}
			Toast.makeText(AppContext.getContext(), "Music ON", Toast.LENGTH_SHORT).show();
		}
        break;
      case -1813625654: // sound
		// The new setting also controls the click sounds played at the start of this method, from
		// the next tap on.
		if(MainMenuScreen.isSoundOn()){
		  MainMenuScreen.setSound(false);
		  Toast.makeText(AppContext.getContext(), "Sound OFF", Toast.LENGTH_SHORT).show();
		}else{
		  MainMenuScreen.setSound(true);
		  Toast.makeText(AppContext.getContext(), "Sound ON", Toast.LENGTH_SHORT).show();
		}
        break;
      case 1610397350: // notification
		if(MainMenuScreen.isNotificationOn()){
		  MainMenuScreen.setNotification(false);
		  Toast.makeText(AppContext.getContext(), "Notification Disabled", Toast.LENGTH_SHORT).show();
		}else{
		  MainMenuScreen.setNotification(true);
		  Toast.makeText(AppContext.getContext(), "Notification Enabled", Toast.LENGTH_SHORT).show();
		}
        break;
      case 77024249: // name change
        // Hands the request to the activity's handler as message 7; this class does nothing else
        // for it.
        IGT_GameActivity.messageHandler.sendEmptyMessage(7);
        break;
      case -1340788664: // about
        // Opens the about view through WheelScreen state 17 and menuLayer, with the dialog's
        // scroll offset set to 600, and starts closing the ring if it is open.
        WheelScreen.setState(17, 0);
        Layers.menuLayer.setOpen(true);
        AboutPopup.dialog.scrollOffset =600;
        if(MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.windowout_sud2);
		if(menuOpen){
		  Layers.fruitLayer.setOpen(false);
		  Layers.specialLayer.setOpen(false);

		}
        break;
      case -487323494: // home
        // Levels played in this mode are read from modePrefs under "modeLevelsPlayed" plus the
        // level type; the limit is 7 for type 1 and 1 for any other type. With type 5 and 2 levels
        // played, 2 > 1, so outside a challenge with unlockEnabled the tap sets pendingLeftUnlock
        // and opens the overlay; with type 1 and 7 played, 7 > 7 fails and the dialog opens.
        int levelsPlayed=GameProgress.modePrefs.getInt("modeLevelsPlayed"+Board.levelType,0,true);
        int gameLimit=Board.levelType!=1? 1:7;
        if(!GameFlow.challengeActive && Board.unlockEnabled && levelsPlayed>gameLimit){
          Board.pendingLeftUnlock=true;
          Layers.overlayLayer.setOpen(true);
        }else{
          MainMenuScreen.setState(1);
          MainMenuScreen.openDialog(true,   false, 1, 1);
        }
        // menuOpen is cleared directly rather than through the layers, so update stops drawing the
        // ring and skips its closing branch.
        menuOpen = false;
        Board.setPanelVisible(false);
        break;
      case -1007998493: // retry
        // Same gate as home, but it sets pendingRightUnlock or opens dialog 2, without calling
        // MainMenuScreen.setState.
        int levelsPlayed1=GameProgress.modePrefs.getInt("modeLevelsPlayed"+Board.levelType,0,true);
        int gameLimit1=Board.levelType!=1? 1:7;
        if(!GameFlow.challengeActive && Board.unlockEnabled && levelsPlayed1 > gameLimit1){
          Board.pendingRightUnlock=true;
          Layers.overlayLayer.setOpen(true);
        }else{
          MainMenuScreen.openDialog(true,   false, 1, 2);
        }
        menuOpen = false;
        Board.setPanelVisible(false);
        break;
      case R.drawable.btn_privatepolicy_blue:
        // The privacy sprite is matched by its drawable id, and the policy is opened through
        // Board.
        Board.openPrivacyPolicy();
        break;
      default:
		break;
    }
  }
}
