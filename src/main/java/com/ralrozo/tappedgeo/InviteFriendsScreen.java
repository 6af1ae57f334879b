/*
 * Draws and runs a sliding "Invite Friends" panel whose buttons open share dialogs and whose share
 * rewards add lives. createButtons must run before drawPanel or onTouch, because both use the
 * static sprites it builds. Each button listener plays a click sound when sound is on, asks the
 * activity's share manager to share on a fixed channel id, and logs the tap. drawPanel runs every
 * frame: it moves the panel with the shared panelAnimator, then places the buttons and draws a
 * label under each one from that channel's share status. The constructor registers this screen as
 * the share listener, so onReward adds the granted amount to the life count.
 */
package com.ralrozo.tappedgeo;

import android.content.Context;
import android.view.MotionEvent;
import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;
import com.ralrozo.an.share.ShareManager;
import com.ralrozo.an.share.ShareManager.ShareListener;

public class InviteFriendsScreen implements ShareListener {
	
	/**
	 * These are static, so every instance shares the same sprites, and each call to createButtons
	 * replaces them.
	 */
	private static Sprite facebookButton, whatsappButton, messageButton;
	private static Sprite othersButton, emailButton;
	private static Sprite closeButton;
	private final Context context;
	
	/**
	 * drawPanel clears this once the closing slide has finished; nothing in this class sets it to
	 * true.
	 */
	public static boolean inviteVisible;
	
	/**
	 * drawPanel takes the slide-in path while isLooping is true and the slide-out path otherwise,
	 * and onTouch waits for isDone.
	 */
	public final static Tween	panelAnimator = new Tween();
	
	public InviteFriendsScreen(Context context){
		// The manager is given this screen as its listener, so the most recently built screen is
		// the one whose onReward is called.
		ShareManager.setListener(this);
		this.context = context;
	}
	
	
	public void createButtons(){
		facebookButton = new Sprite(R.drawable.share_fb, 0);
		facebookButton.setVisible(true);
		
		whatsappButton = new Sprite(R.drawable.share_whatsup, 0);
		whatsappButton.setVisible(true);
		
		messageButton = new Sprite(R.drawable.share_msg, 0);
		messageButton.setVisible(true);
		
		emailButton = new Sprite(R.drawable.share_mail, 0);
		emailButton.setVisible(true);
		
		othersButton = new Sprite(R.drawable.share_other, 0);
		othersButton.setVisible(true);
		
		// Unlike the other buttons, this one is built from atlas ids and a frame name instead of a
		// drawable resource.
		closeButton = new Sprite(-100154333, 1331294992, "btn_close.png", 0);
		closeButton.setVisible(true);
		
		closeButton.setListener(new SpriteListener() {
			
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.button_sud);
				
				// Restarts the shared tween; onTouch ignores input until the tween is done, so
				// buttons cannot be tapped while the panel is moving.
				panelAnimator.restart(false);
			}
		});
		
		facebookButton.setListener(new SpriteListener() {
			
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.button_sud);
				
				// Channel 1 is the only one given a link; every other button passes an empty
				// string.
				if(IGT_GameActivity.shareManager!=null)
					IGT_GameActivity.shareManager.share(context, "https://games.example/fb/games/comm/tappedgeo/feedstory/share.php", (byte) 1, "#TappedGeo");
				// The click is logged even when shareManager is null and nothing was shared.
				IGT_GameActivity.logShareEvent("FACEBOOK_SHARE_CLICKED");
			} 
		});
		
		messageButton.setListener(new SpriteListener() {
			
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.button_sud);
				
				if(IGT_GameActivity.shareManager!=null)
					IGT_GameActivity.shareManager.share(context, "", (byte) 0, "#TappedGeo");
				
				IGT_GameActivity.logShareEvent("MESSAGE_SHARE_CLICKED");
			}
		});
		
		whatsappButton.setListener(new SpriteListener() {
			
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.button_sud);
				
				if(IGT_GameActivity.shareManager!=null)
					IGT_GameActivity.shareManager.share(context, "", (byte) 2, "#TappedGeo");
				
				IGT_GameActivity.logShareEvent("WHATSAPP_SHARE_CLICKED");
			}
		});
		
		emailButton.setListener(new SpriteListener() {
			
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.button_sud);
				
				if(IGT_GameActivity.shareManager!=null)
					IGT_GameActivity.shareManager.share(context, "", (byte) 4, "#TappedGeo");
				IGT_GameActivity.logShareEvent("EMAIL_SHARE_CLICKED");
			}
		});
		
		othersButton.setListener(new SpriteListener() {
			
			@Override
			public void onSpriteTapped(Sprite sprite) {
				if(MainMenuScreen.isSoundOn())
					SoundPlayer.playSound(R.raw.button_sud);
				
				if(IGT_GameActivity.shareManager!=null)
					IGT_GameActivity.shareManager.share(context, "", (byte) 5, "#TappedGeo");
				
				IGT_GameActivity.logShareEvent("OTHERS_SHARE_CLICKED");
			}
		});
	}
	
	
	
	public void drawPanel(){
		float  panelAlpha;
		float panelY;
		
		if(panelAnimator.isLooping()){
			
			// When opening, y eases from one panel height above the top edge down to 240, the
			// panel centre. Alpha is then mapped from that y onto 0..100: with a height of 200, y
			// = 20 is halfway, which gives an alpha of 50.
			panelY = panelAnimator.easeFixed(10, 0-AlertLayouts.fbAlertNarrow.height,
					240.0f, 10, 1);
					
			
			panelAlpha = Easing.interpolate(0-AlertLayouts.fbAlertNarrow.height, 240.0f, 0, 100, panelY);
		}
		else{
			// When closing, y eases from 240 to 480 plus the panel height, and alpha falls from
			// 100 to 0. With a height of 200, y = 460 is halfway, which gives an alpha of 50.
			panelY = panelAnimator.easeFixed(10, 240.0f, 
					AlertLayouts.fbAlertNarrow.height + 480.0f, 10, 0);
			
			panelAlpha = Easing.interpolate(240.0f, AlertLayouts.fbAlertNarrow.height + 480.0f, 100, 0, panelY);
			
			// The flag is cleared only after the closing tween ends, so the panel keeps drawing
			// through the whole exit.
			if(panelAnimator.isDone()){
				inviteVisible = false;
			}
		}
		
		// The tint is drawn before the panel so that it dims everything behind the panel.
		GameRenderer.drawTint(panelAlpha, 0.6f);
		
		// The panel is centred at x 160 and re-positioned every frame. Because of this, the toX
		// and toY values used below follow the slide.
		AlertLayouts.fbAlertNarrow.setPosition(160.0f, panelY, 0.5f, 0.5f);
		
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertNarrow.index,
				AlertLayouts.fbAlertNarrow.spriteName,
				false, AlertLayouts.fbAlertNarrow.posX,
				AlertLayouts.fbAlertNarrow.posY,
				AlertLayouts.fbAlertNarrow.width,
				AlertLayouts.fbAlertNarrow.height,
				0.5f, 0.5f);
		
		// toX, toY, toWidth and toHeight turn panel-local units into screen units, so this button
		// stays at the same spot on the panel as it moves.
		closeButton.placeAt(AlertLayouts.fbAlertNarrow.toX(180),
				AlertLayouts.fbAlertNarrow.toY(1), AlertLayouts.fbAlertNarrow.toWidth(25),
				AlertLayouts.fbAlertNarrow.toHeight(25), 0.5f, 0.5f);
		closeButton.update();
		
		// The returned rectangle is used only for its width and height, in slots 2 and 3, which
		// size and offset the title text.
		float[] headerRect = SpriteRenderer2.drawAtlasFrame(-96305483, 
				"alert_header.png", true, 
				AlertLayouts.fbAlertNarrow.toX(95),
				AlertLayouts.fbAlertNarrow.toY(2), 
				138.0f, 
				45.0f, 
				0.5f, 0.95f);
		
		// The title sits 0.32 header-heights above the panel's drawY. Its box is 1.2 times the
		// header size.
		FontStyles.blankStyle.drawTextBlock(15,
				"Invite Friends",  
				AlertLayouts.fbAlertNarrow.toX(95),
				AlertLayouts.fbAlertNarrow.drawY-headerRect[3]*0.32f, 
				headerRect[2]*1.2f, headerRect[3]*1.2f, 
				AlertLayouts.fbAlertNarrow.getScaleFactor(0.43f), 
				-6.0f, -1, 255, 0);
		
		// These are panel-local centres: two rows of two buttons, with a fifth button centred
		// below them.
		int[][] positionArray = {
								{55,40},
								{135,40},
								{55,102},
								{135,102},
								{95,162}
								};
		
		
		// Index i in positionArray, buttonArray and shareSource refers to the same button. Each
		// shareSource entry matches the channel id that button's listener passes to share.
		Sprite[] buttonArray = {facebookButton, emailButton,
				whatsappButton, messageButton, othersButton
		};
		
		// share channel ids passed to the share dialog, one per button
		byte[] shareSource = {1,
				4,
				2,
				0,
				5
		};
		
		// Each button is placed and updated first. A label strip is then drawn 23 panel units
		// below its centre.
		for (int i = 0; i < buttonArray.length; i++) {
			
			buttonArray[i].placeAt(AlertLayouts.fbAlertNarrow.toX(positionArray[i][0]), 
					AlertLayouts.fbAlertNarrow.toY(positionArray[i][1]),
					AlertLayouts.fbAlertNarrow.toWidth(38), 
					AlertLayouts.fbAlertNarrow.toHeight(38), 
					0.5f, 0.5f);
			buttonArray[i].update();
			
			if(i==0){
				// The label texture holds three stacked strips. The v range 0 to 0.33 picks the
				// top strip, 0.33 to 0.66 the middle one, and 0.66 to 1 the bottom one.
				float rect[] = SpriteRenderer2.drawSpriteScaled(R.drawable.share_getlife, false, new float[]{
						AlertLayouts.fbAlertNarrow.toX(positionArray[i][0]),
						AlertLayouts.fbAlertNarrow.toY(positionArray[i][1]+23),
						AlertLayouts.fbAlertNarrow.toWidth(69),
						AlertLayouts.fbAlertNarrow.toHeight(20),
						0.0f, 0.0f, 1.0f, 0.33f,
						0.5f, 0.5f});
				
				// The text is centred at 48% of the strip width and 50% of its height, measured
				// from the rectangle that drawSpriteScaled returns.
				float textX = rect[0]+(rect[2]*0.48f);
				float textY = rect[1]+(rect[3]*0.5f);
				
				FontStyles.poetsenAlphabetStyle.drawTextBlock(10, 
						"FB Share", textX, 
						textY, AlertLayouts.fbAlertNarrow.toWidth(69),
						AlertLayouts.fbAlertNarrow.toHeight(20),
						AlertLayouts.fbAlertNarrow.getScaleFactor(0.3f), -3.0f, 
						-1, 255, 0);
			} else if(i>0 && i<4){
				
				// Only indices 1 to 3 (email, whatsapp and message) read a status. Facebook and
				// the last button always show fixed labels.
				byte shareStatus = IGT_GameActivity.shareManager.getStatus(shareSource[i]);
				// 1: reward can be claimed, 2: share in progress, otherwise already added
				switch (shareStatus) {
				// Even though default is written first, cases 1 and 2 are matched before it, so
				// only the other status values reach this bottom-strip "Added" label.
				default:
					
					float rect[] = SpriteRenderer2.drawSpriteScaled(R.drawable.share_getlife, false, new float[]{
							AlertLayouts.fbAlertNarrow.toX(positionArray[i][0]),
							AlertLayouts.fbAlertNarrow.toY(positionArray[i][1]+23),
							AlertLayouts.fbAlertNarrow.toWidth(69),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							0.0f, 0.66f, 1.0f, 1.0f,
							0.5f, 0.5f});
					
					// This text is placed at 60% of the strip width instead of 48%.
					float textX = rect[0]+(rect[2]*0.6f);
					float textY = rect[1]+(rect[3]*0.5f);
					
					FontStyles.poetsenAlphabetStyle.drawTextBlock(10, 
							"Added", textX, 
							textY, AlertLayouts.fbAlertNarrow.toWidth(69),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							AlertLayouts.fbAlertNarrow.getScaleFactor(0.3f), -3.0f, 
							-1, 255, 0);
					break;
				case 2:
					
					float rect2[] = SpriteRenderer2.drawSpriteScaled(R.drawable.share_getlife, false, new float[]{
							AlertLayouts.fbAlertNarrow.toX(positionArray[i][0]),
							AlertLayouts.fbAlertNarrow.toY(positionArray[i][1]+23),
							AlertLayouts.fbAlertNarrow.toWidth(69),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							0.0f, 0.0f, 1.0f, 0.33f,
							0.5f, 0.5f});
					
					textX = rect2[0]+(rect2[2]*0.48f);
					textY = rect2[1]+(rect2[3]*0.5f);
					
					FontStyles.poetsenAlphabetStyle.drawTextBlock(15, 
							"Processing", textX, 
							textY, AlertLayouts.fbAlertNarrow.toWidth(69),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							AlertLayouts.fbAlertNarrow.getScaleFactor(0.3f), -3.0f, 
							-1, 255, 0);
					break;
				// The reward label splits "Get", the threshold and "Life" across 22%, 48% and 75%
				// of the strip width. For a strip at x 100 with width 69, they land at about
				// 115.2, 133.1 and 151.8.
				case 1:
					float rect3[] = SpriteRenderer2.drawSpriteScaled(R.drawable.share_getlife, false, new float[]{
							AlertLayouts.fbAlertNarrow.toX(positionArray[i][0]),
							AlertLayouts.fbAlertNarrow.toY(positionArray[i][1]+23),
							AlertLayouts.fbAlertNarrow.toWidth(69),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							0.0f, 0.33f, 1.0f, 0.66f,
							0.5f, 0.5f});
				
					
					textX = rect3[0]+(rect3[2]*0.48f);
					textY = rect3[1]+(rect3[3]*0.5f);
					
					float textX2 = rect3[0]+(rect3[2]*0.22f);
					float textX3 = rect3[0]+(rect3[2]*0.75f);
					FontStyles.poetsenAlphabetStyle.drawTextBlock(5, 
							"Get", textX2, 
							textY, AlertLayouts.fbAlertNarrow.toWidth(20),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							AlertLayouts.fbAlertNarrow.getScaleFactor(0.3f), -3.0f, 
							-1, 255, 0);
					
					// The threshold for this channel is turned into a string by appending an empty
					// string.
					FontStyles.poetsenAlphabetStyle.drawTextBlock(10, 
							IGT_GameActivity.shareManager.getThreshold(shareSource[i])+"", textX, 
							textY, AlertLayouts.fbAlertNarrow.toWidth(20),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							AlertLayouts.fbAlertNarrow.getScaleFactor(0.33f), -5.0f, 
							-1, 255, 0);
					
					FontStyles.poetsenAlphabetStyle.drawTextBlock(5, 
							"Life", textX3, 
							textY, AlertLayouts.fbAlertNarrow.toWidth(20),
							AlertLayouts.fbAlertNarrow.toHeight(20),
							AlertLayouts.fbAlertNarrow.getScaleFactor(0.3f), -3.0f, 
							-1, 255, 0);
					break;
				}
				
			} else{
				// This branch is only reached for index 4, the last button, which always shows
				// "Share" on the top strip.
				float rect[] = SpriteRenderer2.drawSpriteScaled(R.drawable.share_getlife, false, new float[]{
						AlertLayouts.fbAlertNarrow.toX(positionArray[i][0]),
						AlertLayouts.fbAlertNarrow.toY(positionArray[i][1]+23),
						AlertLayouts.fbAlertNarrow.toWidth(69),
						AlertLayouts.fbAlertNarrow.toHeight(20),
						0.0f, 0.0f, 1.0f, 0.33f,
						0.5f, 0.5f});
				
				float textX = rect[0]+(rect[2]*0.48f);
				float textY = rect[1]+(rect[3]*0.5f);
				
				FontStyles.poetsenAlphabetStyle.drawTextBlock(10, 
						"Share", textX, 
						textY, AlertLayouts.fbAlertNarrow.toWidth(69),
						AlertLayouts.fbAlertNarrow.toHeight(20),
						AlertLayouts.fbAlertNarrow.getScaleFactor(0.3f), -3.0f, 
						-1, 255, 0);
			}
		}
	}
	
	
	public void onTouch(float touchX, float touchY, 
			MotionEvent event){
		// Touches are forwarded only while the tween is finished, so taps during a slide are
		// dropped. Every button receives each event.
		if(panelAnimator.isDone()){
			facebookButton.onTouch((int)touchX, (int)touchY, event.getAction());
			closeButton.onTouch((int)touchX, (int)touchY, event.getAction());
			messageButton.onTouch((int)touchX, (int)touchY, event.getAction());
			
			
			emailButton.onTouch((int)touchX, (int)touchY, event.getAction());
			whatsappButton.onTouch((int)touchX, (int)touchY, event.getAction());
			othersButton.onTouch((int)touchX, (int)touchY, event.getAction());
		}
	}


	@Override
	public void onReward(int amount) {
		// Adds the reward to the current lives, so an amount of 0 leaves the count unchanged.
		LifeManager.setLives(LifeManager.getLives()+amount);
	}
}
