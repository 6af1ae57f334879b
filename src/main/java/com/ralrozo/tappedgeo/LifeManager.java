/*
 * Tracks player lives in preferences, with 12 as both the default and the regeneration cap, and
 * restores one life per 600,000 ms since the stored lifeAddTime. consumeLife removes a life unless
 * an unlimited-life period is active, starts the regeneration clock when the count drops to 11,
 * and may schedule a notice for when lives are full. regenerateLives adds the lives earned since
 * that clock started. animateHeart draws the short heart-and-"-1" effect frame by frame, driven by
 * heartProgress.
 */
package com.ralrozo.tappedgeo;

import android.graphics.Color;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

public class LifeManager {
	public static int lifeStep = 1;
	public static boolean heartVisible;
	public static float heartProgress;
	public static boolean pendingRegen;
	public static boolean timerEnabled;
	
	public static void animateHeart(){
		float frameDelta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;	
		// At 0.00125 per ms, progress takes 800 ms to reach 1. Over that span the heart rises from
		// y 240 to 180, shrinks from 50 to 40 and fades from alpha 1 to 0.
		heartProgress += frameDelta *.00125f;
		if(heartProgress >=1f){
			heartProgress = 1f;
		}		
		float yPos = 240 - 60* heartProgress;
		float scale = 50 - 10*heartProgress;
		SpriteRenderer2.drawAtlasFrame(-100154333, "heart_2.png", true, 160,yPos, scale,scale, 1-heartProgress, .5f,.5f);
		FontStyles.merkinNumberStyle.drawTextBlock(5, "-1", 158, yPos, 200,100, .45f, 0f, Color.WHITE, 255, 0);
		if(heartProgress >=1f){
			heartVisible = false;
		}
	}	
	public static void saveLong(String key,long value){
		IGT_GameActivity.preferences.setLong(key, value, true);
	}
	public static long loadLong(String key){
		return IGT_GameActivity.preferences.getLong(key, 0L, false);
	}
	/**
	 * The device-clock expiry decides while it is still ahead; once it has passed, the result
	 * falls back to the other stored expiry. With both keys unset (0), any positive localTime
	 * gives false.
	 */
	public static boolean isUnlimited(long localTime){
		boolean serverOk = localTime - loadLong("UnLtdLifeTime") <= 0;	
		return  (localTime - loadLong("UnLtdLifeTimeLoacal") > 0) ? serverOk : true;
	}
	public static boolean hasLives(){
		int gameLives = getLives();
		long localTime = System.currentTimeMillis();
		return isUnlimited(localTime) ||  gameLives > 0 ;
	}
	public static void setLives(int val){
		IGT_GameActivity.preferences.setInt("gamelife", val, true);
		if(getLives()>=12){
			IGT_GameActivity.jobDispatcher.cancel("life_notification");	
		}
	}
	public static int getLives(){
		return IGT_GameActivity.preferences.getInt("gamelife", 12, true);
	}
	public static void consumeLife(){
		int gameLives = getLives();
		long localTime = System.currentTimeMillis();
		if (!isUnlimited(localTime)) {
			if(gameLives > 0) {
				gameLives -= 1;
				setLives(gameLives);
			} 
		}	
		if(getLives()== 11){
			IGT_GameActivity.globalPreferences.setLong("lifeAddTime", System.currentTimeMillis(),true);
		}
		if(MainMenuScreen.isNotificationOn()) {
			scheduleRegenNotice();
		}
	}
	public static void scheduleRegenNotice(){
		if(getLives() < 12){
			// Seconds until lives are full: the remaining whole intervals plus the time left in
			// the current one. With 10 lives and lifeAddTime 240,000 ms ago, (2 * 600,000 -
			// 240,000) / 1000 = 960.
			AndroidNotification.scheduleLifeNotification((int) (((12-getLives())*600000L + (getLifeAddTime()- System.currentTimeMillis()))/1000L));
		}
	}
	public static void addLives(int gameLives){
		setLives(getLives()+gameLives);
	}
	private static long getLifeAddTime(){
		return IGT_GameActivity.globalPreferences.getLong("lifeAddTime", System.currentTimeMillis(), false);
	}
	static void regenerateLives() {
		// A deferred consumeLife runs first, so its deduction is counted before any regeneration.
		if(pendingRegen){
			consumeLife();
			pendingRegen = false;
		}
		if(getLives() >=12){
			return;
		}
		long gap = GameRenderer.currentFrameTime - IGT_GameActivity.globalPreferences.getLong("lifeAddTime", System.currentTimeMillis(), false);	
		// Example: a gap of 1,500,000 ms earns 2 lives with 300,000 ms left over. lifeAddTime is
		// then set 300,000 ms back from the frame time, so the partial interval carries into the
		// next one.
		int lives = (int) (gap / (600l*1000l));
		float mils = gap % (600l*1000l);
		if (lives >= 1) {// seconds * 60 * 10 (10 minutes)
			IGT_GameActivity.globalPreferences.setLong("lifeAddTime", GameRenderer.currentFrameTime-(long)mils,true);
			// Caps the gain so the total never goes above 12.
			if(getLives() + lives >=12){
				lives = 12 - getLives();
			}
			if(getLives() >=12){
				return;
			}
			setLives(getLives() + lives);
		} 
	}
}
