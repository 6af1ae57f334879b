/*
 * Shows a prompt that offers to unlock a gate for a coin cost, with yes and no buttons and a
 * looping gate animation. setup stores the gate, the cost and canUnlock and restarts the animation
 * timing. draw, called each frame, renders the panel, the text, the buttons and an animation in
 * which six points fade in one after another and then pulse together. onTouch maps screen
 * coordinates into virtual space and forwards them to both buttons, which call back
 * onSpriteTapped. Either button, the yes button only after a purchase, closes the shared
 * MainMenuScreen.unlockDialog by calling setup with canUnlock false.
 */
package com.ralrozo.an.animation;

import android.graphics.Color;
import android.view.MotionEvent;

import com.ralrozo.an.bonus.GateManager;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;
import com.ralrozo.tappedgeo.AdControl;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class GateUnlockDialog implements SpriteListener{
	/**
	 * When false, draw renders nothing.
	 */
	public boolean canUnlock = false;
	private int state = 0; // 1 after setup with canUnlock, 2 after setup without; draw() resets it to 0
	
	private int gateId = -1;
	
	/**
	 * Static, so each new instance replaces the buttons, and the newest instance becomes their
	 * listener.
	 */
	private static Sprite yesButton;
	private static Sprite noButton;
	
	/**
	 * Panel-local coordinates of the six points, mapped through xAt and yAt.
	 */
	private static final int[][] pointPositions = {{81,90},{105,89},{123,76},{135,55},{149,39},{168,34}};
	private static final Tween pulseAnim = new Tween();
	private static final SpriteAnimator gateAnim = new SpriteAnimator(false);
	/**
	 * draw runs the gate animation only while this is 0; setup restores it.
	 */
	private static int animStep = 0;
	/**
	 * 0 while the points appear one after another, 1 while all six pulse together.
	 */
	private static int subPhase = 0;
	
	private static int coinCost = 0;
	private static final Tween[] subPointAnims = new Tween[6];
	/**
	 * Zero means the staggered fade-in has not yet stamped its start.
	 */
	private static long startTime = 0L;
	
	public GateUnlockDialog(){
		for( int i = 0 ; i < subPointAnims.length ; i ++ ){
			subPointAnims[i] = new Tween();
		}
		
		// Both buttons start at the same spot; draw places them for real on every frame.
		yesButton = new Sprite(R.drawable.btn_buy_yes, 0);
		yesButton.placeAt(104.0f, 300.0f, 40, 40, 0.5f, 0.5f);
		yesButton.setVisible(true);
		yesButton.setListener(this);
		
		noButton = new Sprite(R.drawable.btn_buy_no, 0);
		noButton.placeAt(104.0f, 300.0f, 40, 40, 0.5f, 0.5f);
		noButton.setVisible(true);
		noButton.setListener(this);
	}
	
	public void setup(int gateId, int cost, boolean canUnlock){
		this.canUnlock = canUnlock;
		animStep = 0;
		startTime = 0L;
		
		subPhase = 0;
		
		coinCost = cost;
		this.gateId = gateId;
		if(this.canUnlock)
			state = 1;
		else
			state = 2;
	}
	
	/**
	 * A state of 2 is cleared and the method returns at once when canUnlock is false.
	 */
	public void draw(){
		if( state == 2 )
			state = 0;
		
		if(!canUnlock)
			return;
		else
		if( state == 1 )
			state = 0;
		
		// The panel is anchored at its centre. Every later position and size goes through xAt, yAt
		// and the scaled helpers, so the contents follow the panel's placement and scale.
		AlertLayouts.fbAlertLight.setPosition(160.0f, 240.0f, 0.5f, 0.5f);
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertLight.index, AlertLayouts.fbAlertLight.spriteName, false, 
				AlertLayouts.fbAlertLight.xAt(AlertLayouts.fbAlertLight.pivotWidth * 0.5f),
				AlertLayouts.fbAlertLight.yAt(AlertLayouts.fbAlertLight.pivotHeight * 0.5f), 
				AlertLayouts.fbAlertLight.width, 
				AlertLayouts.fbAlertLight.height, 0.5f, 0.5f);
		
		SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false, 
				AlertLayouts.fbAlertLight.xAt(125),
				AlertLayouts.fbAlertLight.yAt(5),
				AlertLayouts.fbAlertLight.scaledWidthFor(190), 
				AlertLayouts.fbAlertLight.scaledHeightFor(52), 0.5f, 0.5f);
		FontStyles.alphabetScriptStyle.drawTextAligned(0x0F, "Unlock Gate", AlertLayouts.fbAlertLight.xAt(125), AlertLayouts.fbAlertLight.yAt(-5), AlertLayouts.fbAlertLight.width * 0.9f, AlertLayouts.fbAlertLight.height * 0.3f, AlertLayouts.fbAlertLight.getScaleFactor(0.45f), -6, Color.rgb(239, 255, 105), (float)0xFF, 0);;
		
		// draw decorative points
		SpriteRenderer2.drawAtlasFrame(17827667, "alert_point.png", false, 
				AlertLayouts.fbAlertLight.xAt(55),
				AlertLayouts.fbAlertLight.yAt(78),
				AlertLayouts.fbAlertLight.scaledWidthFor(20), 
				AlertLayouts.fbAlertLight.scaledHeightFor(20), 0.5f, 0.5f);
		SpriteRenderer2.drawAtlasFrame(17827667, "alert_point.png", false, 
				AlertLayouts.fbAlertLight.xAt(194),
				AlertLayouts.fbAlertLight.yAt(37),
				AlertLayouts.fbAlertLight.scaledWidthFor(20), 
				AlertLayouts.fbAlertLight.scaledHeightFor(20), 0.5f, 0.5f);
		
		FontStyles.blankStyle.drawTextBlock(
				0x28, 
				"Spend "+coinCost+" coins to unlock gate", 
				AlertLayouts.fbAlertLight.xAt(125), 
				AlertLayouts.fbAlertLight.yAt(115), 
				AlertLayouts.fbAlertLight.width * 0.9f, 
				AlertLayouts.fbAlertLight.height * 0.3f, 
				AlertLayouts.fbAlertLight.getScaleFactor(0.4f), -6, 
				Color.rgb(255, 255, 255), 
				(float)0xFF, 0);
		
		// The buttons are placed again on every frame before update, so their touch areas follow
		// the panel. Each label is centred using entries 0 to 3 of the updated vertices, adding
		// half of entries 2 and 3.
		yesButton.placeAt(AlertLayouts.fbAlertLight.xAt(173), 
				AlertLayouts.fbAlertLight.yAt(145), 
				AlertLayouts.fbAlertLight.scaledWidthFor(72), 
				AlertLayouts.fbAlertLight.scaledHeightFor(30),
				0.5f, 0.5f);
		yesButton.update();
		float x = yesButton.vertices[0]+yesButton.vertices[2] * 0.5f;
		float y = yesButton.vertices[1]+yesButton.vertices[3] * 0.5f;
		FontStyles.storeyUpdateStyle.drawTextBlock(
				5, 
				"YES", 
				x,
				y, 
				AlertLayouts.fbAlertLight.scaledWidthFor(70), 
				AlertLayouts.fbAlertLight.scaledHeightFor(30), 
				AlertLayouts.fbAlertLight.getScaleFactor(0.45f), -6, Color.rgb(255, 255, 255), 
				(float)0xFF, 0);
		
		noButton.placeAt(AlertLayouts.fbAlertLight.xAt(75), 
				AlertLayouts.fbAlertLight.yAt(145), AlertLayouts.fbAlertLight.scaledWidthFor(72), 
				AlertLayouts.fbAlertLight.scaledHeightFor(30), 0.5f, 0.5f);
		noButton.update();
		x = noButton.vertices[0]+noButton.vertices[2] * 0.5f;
		y = noButton.vertices[1]+noButton.vertices[3] * 0.5f;
		FontStyles.storeyLevelStyle.drawTextBlock(
				5, 
				"NO", 
				x,
				y, 
				AlertLayouts.fbAlertLight.scaledWidthFor(70), 
				AlertLayouts.fbAlertLight.scaledHeightFor(30), 
				AlertLayouts.fbAlertLight.getScaleFactor(0.45f), -6, Color.rgb(255, 255, 255), 
				(float)0xFF, 0);
		
		// animate gate
		if( animStep == 0 ){
			float skullX = AlertLayouts.fbAlertLight.xAt(117);
			float skullY = AlertLayouts.fbAlertLight.yAt(63);
			// Returns whether the ping-pong playback has finished. The point sequence runs only
			// while playback is forward and unfinished.
			boolean finish = gateAnim.drawLabeledPingPong(17827667, "gate_anim.png", skullX, skullY, AlertLayouts.fbAlertLight.scaledWidthFor(100), 
					AlertLayouts.fbAlertLight.scaledHeightFor(100), 0.5f, 0.5f, 5.0f, 8);
			if( gateAnim.forward ){
				if( !finish ){
					if( startTime == 0L ) startTime = System.currentTimeMillis();
					if( subPhase == 0 ){
						// fade in the sub points one after another
						for( int i = 0 ; i < 6 ; i ++ ){
							// Point i starts fading once 200 * i ms have passed since startTime.
							// Point 3 starts at 600 ms and the last point at 1000 ms.
							if( (System.currentTimeMillis() - startTime) >= (200 * i) ){
								float alpha = subPointAnims[i].ease(300.0f, 1.0f, 0.0f, 100.0f, 1.0f, 28);
								SpriteRenderer2.drawAtlasFrame(17827667, "alert_subpoints.png", false, 
										AlertLayouts.fbAlertLight.xAt(pointPositions[i][0]), 
										AlertLayouts.fbAlertLight.yAt(pointPositions[i][1]), 
										AlertLayouts.fbAlertLight.scaledWidthFor(12), 
										AlertLayouts.fbAlertLight.scaledHeightFor(12), 0.0f, 0.0f, 
										1.0f, 1.0f, alpha / 100, 0.5f, 0.5f);
							}
						}
						
						// The pulse phase begins only after the sixth point's fade tween reports
						// done.
						if( subPointAnims[5].isDone() )
							subPhase = 1;
					}
					if( subPhase == 1 ){
						float alpha = pulseAnim.ease(1000.0f, 5.0f, 100.0f, 0.0f, 5.0f, 19);
						boolean done = false;
						// At the end of a pulse the tween resets and each point's fade tween
						// resets too. startTime is cleared and the gate animation is turned to
						// play backward, so the whole sequence replays.
						if( pulseAnim.isDone() ){
							done = true;
							pulseAnim.resetProgress();
						}
						for( int i = 0 ; i < 6 ; i ++ ){
							SpriteRenderer2.drawAtlasFrame(17827667, "alert_subpoints.png", false, 
									AlertLayouts.fbAlertLight.xAt(pointPositions[i][0]), 
									AlertLayouts.fbAlertLight.yAt(pointPositions[i][1]), 
									AlertLayouts.fbAlertLight.scaledWidthFor(12), 
									AlertLayouts.fbAlertLight.scaledHeightFor(12), 
									alpha / 100, 0.5f, 0.5f);
							if( done )
								subPointAnims[i].resetProgress();
						}
						
						if( done ){
							subPhase = 0;
							startTime = 0;
							gateAnim.forward = false;
						}
					}
				}
			}
			else{
				// While running backward and unfinished, the direction is set forward again.
				if( !finish )
					gateAnim.forward = true;
			}
		}
	}
	
	public void onTouch(MotionEvent event){
		// Converted to the same virtual space as the button placement; both buttons see every
		// event.
		float x = SpriteRenderer2.toVirtualX(event.getX());
		float y = SpriteRenderer2.toVirtualY(event.getY());
		noButton.onTouch(x, y, event.getAction());
		yesButton.onTouch(x, y, event.getAction());
	}

	@Override
	public void onSpriteTapped(Sprite sprite) {
		// The texture id identifies which button was tapped.
		switch( sprite.getTextureId() ){
		case R.drawable.btn_buy_no:{
			
			if(MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSound(R.raw.button_sud);
			}
			
			// Closes the dialog: with canUnlock false, draw stops rendering it.
			MainMenuScreen.unlockDialog.setup(-1,0, false);
			break;
		}
		case R.drawable.btn_buy_yes:{
			
			if(MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSound(R.raw.button_sud);
			}
			
			int currentCoins = CoinManager.getCoins();
			// Example: with 120 coins and a cost of 100, the gate unlocks, the dialog closes and
			// the balance becomes 20. With too few coins, an ad is shown and the dialog stays
			// open.
			if( currentCoins >= coinCost ){
				GateManager.unlockGate(gateId);
				MainMenuScreen.unlockDialog.setup(gateId,coinCost, false);
				CoinManager.setCoins(currentCoins - coinCost);
			}
			else{
				AdControl.show(1);
			}
			break;
		}
		}
	}
}
