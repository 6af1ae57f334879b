/*
 * Tracks the game's achievements: it loads their definitions from an asset file into a fixed pool
 * and keeps each one's state as a '~'-separated status string in preferences, keyed by its
 * localized title. It also draws the scrolling achievements panel. init must run first: it
 * resolves the titles that serve as keys, builds the scroller and the pool, and calls loadTitles,
 * which seeds default statuses on first run and migrates older records keyed by resource id.
 * updateAll recomputes progress from the game's counters through getProgress, rewrites each status
 * through checkAchievement, and collects newly completed entries as copies in unlocked. draw then
 * renders rows from the stored statuses each frame and highlights those copies. Once pendingUnlock
 * is set and the panel has settled, draw starts coin reward animations through LuckyWheel.
 */
package com.ralrozo.an.bonus;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * All state is static, so one list and one panel exist per process; draw relies on the atlas that
 * loadTextures registers and on the entries that init fills.
 */
public class AchievementManager {

	/**
	 * While true, draw looks for an unlocked copy to pay out once the scroller and the panel slide
	 * have finished; draw clears it only on a pass that starts no coin animation.
	 */
	public static boolean pendingUnlock = false;
	/**
	 * Holds the coin reward of the entry whose payout draw started most recently.
	 */
	public static int rewardCoins;
	/**
	 * Built in init; draw updates it each frame and reads item 0's point to place every row.
	 */
	public static WheelScroller scrollView;
	
	/**
	 * Position matters: the string at index i becomes the key of the i-th parsed line of the
	 * titles file, paired with iconFiles[i], and it also names the old-style preference record
	 * that loadTitles migrates.
	 */
	private static final int titleIds[] = {
			R.string.achievement_classic_beginner, 
			R.string.achievement_bee_beginner, 
			R.string.achievement_freezing_beginner,
			R.string.achievement_64_fruits_beginner, 
			R.string.achievement_ctf_beginner, 
			R.string.achievement_snowfall_beginner, 
			R.string.achievement_2x_special_power, 
			R.string.achievement_3_tap_power, 
			R.string.achievement_50_tap_power, 
			R.string.achievement_100_tap_power, 
			R.string.achievement_kill_5_aliens, 
			R.string.achievement_kill_50_aliens,			
			R.string.achievement_100_coins_from_wheel, 
			R.string.achievement_50_lives_from_wheel, 
			R.string.achievement_3_stars_in_10_levels, 
			R.string.achievement_3_stars_in_50_levels, 
			R.string.achievement_3_stars_in_100_levels,
			R.string.achievement_3_stars_in_450_levels, 			
			R.string.achievement_50_coins_collector, 
			R.string.achievement_200_coins_collector, 
			R.string.achievement_reach_north_america, 
			R.string.achievement_reach_europe, 
			R.string.achievement_reach_asia,
			R.string.achievement_reach_africa, 
			R.string.achievement_reach_australia, 
			R.string.achievement_invite_5_friends,
			R.string.achievement_collect_10_gift_box, 
			R.string.achievement_collect_all_gift_box,			
			R.string.achievement_legend_of_africa,
			R.string.achievement_legend_of_asia,
			R.string.achievement_legend_of_australia,
			R.string.achievement_legend_of_europe,
			R.string.achievement_legend_of_north_america,
			R.string.achievement_legend_of_south_america,			
			R.string.achievement_send_lives_to_10_friends,			
			R.string.achievement_1_million_in_africa,
			R.string.achievement_1_million_in_australia,
			R.string.achievement_1_million_in_northamerica,
			R.string.achievement_1_million_in_southamerica,
			R.string.achievement_1_million_in_asia,
			R.string.achievement_1_million_in_europe,
			R.string.achievement_25_million_in_all_continents,		
			R.string.achievement_unlock_5_modes,			
			R.string.achievement_unlock_all_modes,			
			R.string.achievement_happy_home 
			};
 		
	/**
	 * The pool entries in file order; sortAll reorders them in place, and draw shows one row per
	 * element.
	 */
	public static final ArrayList<Achievement> achievements = new ArrayList<Achievement>();
	/**
	 * Copies of entries that checkAchievement found completed during the last updateAll; draw
	 * matches them by key to highlight rows and pay rewards.
	 */
	public static final ArrayList<Achievement> unlocked = new ArrayList<Achievement>();
	/**
	 * Counts the rewards draw has started, moving each new coin path down one row height;
	 * updateAll resets it to 0.
	 */
	public static int unlockedCount = 0;
	
	/**
	 * Localized titles, index-aligned with titleIds; each one is the key in the entry's status
	 * preference name.
	 */
	private static String titles[];
	/**
	 * Fixed at 45 slots, the same count as titleIds and iconFiles; a titles file with more parsed
	 * lines than this runs past the end and ends loading in loadTitles' catch.
	 */
	private static final Achievement entries[] = new Achievement[45];

	public static void init(Context context) {
		
	
		SpriteRenderer2.toWorldPoint(230,50);
		
		// Because the keys come from string resources, changing a title's text changes its
		// preference key, and the status saved under the old text is no longer read.
		AchievementManager.titles = new String[AchievementManager.titleIds.length];
		for(int i=0;i<AchievementManager.titles.length;i++){
			AchievementManager.titles[i] = context.getString(AchievementManager.titleIds[i]);
		}
		
		AchievementManager.scrollView=  new WheelScroller(context, (int)AlertLayouts.commonAlert.height, 50, 110, 0);
		
		// Each init replaces the pool objects, so a reference kept from an earlier init no longer
		// sees updates.
		for(int i=0;i<entries.length;i++){
			AchievementManager.entries[i] = new Achievement();
		}
		// A second start in the same process lists the entries once again, not twice.
		AchievementManager.achievements.clear();
		AchievementManager.loadTitles(context);
		// Sets a starting range only; draw calls setRange on every frame from the current list
		// size.
		AchievementManager.scrollView.setRangeFromSpacing(AlertLayouts.commonAlert.yAt(95f), AlertLayouts.commonAlert.yAt(200f),5,AchievementManager.entries.length, 50);
	}

	/**
	 * With save false the value waits for a later commitEditor, which lets updateAll batch all 45
	 * writes into one commit.
	 */
	public static void setStatus(String key,String value,boolean save){
		GameProgress.gamePrefs.setString("achievementsStatus"+key, value,save);
	}

	public static void setLastId(int id){
		GameProgress.gamePrefs.setInt("achievementsId", id,true);
	}

	/**
	 * Returns 0 until a value has been stored.
	 */
	public static int getLastId(){
		return GameProgress.gamePrefs.getInt("achievementsId", 0,false);
	}

	/**
	 * Writes one entry's status string from its current progress and, when the goal is reached,
	 * adds a copy to unlocked; the status is not committed here.
	 */
	private static void checkAchievement(Context context,Achievement entry,boolean newUnlock){
		
		String key = entry.key;
		long progress = entry.progress;
		boolean completed = entry.completed;
		boolean rewarded = entry.rewarded;
		

		// An entry that is both completed and rewarded keeps its stored status unchanged, so later
		// progress is not written.
		if(completed && rewarded) return;
		
		long goalAmount = entry.goal;
		int id = entry.index;
		String progressText;
		
		
		// The goal is written in place of the progress, so goal 10 with progress 12 stores
		// "id~key~true~10~10~100~reward~...".
		if(progress>=goalAmount){//completed
			// Stores the rewarded field as false and leaves entry.rewarded untouched; the copy
			// still goes into unlocked.
			if(!newUnlock){
				entry.completed = true;
				entry.percent = 100;
				progressText = id+"~"+key+"~"+entry.completed+"~"+goalAmount+"~"+goalAmount+"~"+entry.percent+"~"+entry.reward+"~false";
				AppContext.getActivity().getInterstitialAds().reportProgress(key, false, 100);	
				final Achievement ach = new Achievement();
				copyFrom(entry,ach);
				unlocked.add(ach);//track the new unlock temporarily
			}else {
				entry.rewarded=true;
				entry.completed = true;
				entry.percent = 100;
				progressText = id+"~"+key+"~"+entry.completed+"~"+goalAmount+"~"+goalAmount+"~"+entry.percent+"~"+entry.reward+"~true";
				AppContext.getActivity().getInterstitialAds().reportProgress(key, false, 100);	
				final Achievement ach = new Achievement();
				copyFrom(entry,ach);
				unlocked.add(ach);//track the new unlock temporarily
			}

		}else {
			// Example: progress 3 and goal 10 give "id~key~false~10~3~30~reward~false", with the
			// percent truncated by calcPercent.
			progressText = id+"~"+key+"~"+"false"+"~"+goalAmount+"~"+progress+"~"+entry.calcPercent()+"~"+entry.reward+"~false";
		}
		setStatus(key,progressText,false);
	}
	/**
	 * The tween and iconFile are not copied. Percent is recomputed with calcPercent, which also
	 * updates the percent field of entryFrom.
	 */
	public static void copyFrom(Achievement entryFrom, Achievement entryTo) {
		entryTo.key = entryFrom.key;
		entryTo.index = entryFrom.index;
		entryTo.reward = entryFrom.reward;
		entryTo.goal = entryFrom.goal;
		entryTo.progress = entryFrom.progress;
		entryTo.completed = entryFrom.completed;
		entryTo.animating = entryFrom.animating;
		entryTo.rewarded = entryFrom.rewarded;
		entryTo.title = entryFrom.title;
		entryTo.subtitle = entryFrom.subtitle;
		entryTo.percent = entryFrom.calcPercent();
	}

	//status format: index~key~completed~goal~progress~percent~reward~rewarded
	public static String[] getStatus(String key){
		 // A key with no stored status yields "", which splits into a one-element array [""].
		 String status = GameProgress.gamePrefs.getString("achievementsStatus"+key, "",false);
		 return status.split("~");
	}

	
	
	public static boolean isCompleted(String key){
		String[] status = getStatus(key);

		// Guards the missing-record case above, where no third field exists.
		if(status.length<=2) return false;
		return Boolean.parseBoolean(status[2]);

	}

	/**
	 * Linear scan over unlocked; returns true when no copy has this key, so "!isNotUnlocked" means
	 * the key was just unlocked.
	 */
	private static boolean isNotUnlocked(String key){
		//false if the key is among the newly unlocked achievements

		for(int i=0;i<unlocked.size();i++){
			if(key.equals(unlocked.get(i).key)) return false;
		}

		return true;
	}

	/**
	 * Shared by every highlighted row: it grows to 180 and is then clamped there, so
	 * sin(glowAngle) rises to 1 and falls back to 0 before holding at 0.
	 */
	public static float glowAngle = 0.0f;
	/**
	 * Shared pulse phase; it wraps from 180 to 0, so sin gives a repeating 0 to 1 to 0 glow alpha.
	 */
	public static float pulsePhase = 0.0f;
	/**
	 * Renders one frame of the panel in this order: slide and tint, header, clipped rows,
	 * completed counter, then reward payout and the close button.
	 */
	public static void draw(){
		// Frame delta that drives the glow and pulse rates below.
		float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

		
		//Animate layers
		float offsetX=0f;
		float alpha = 0f;
		// While the layer is shown, offsetX moves from -width/2 to 160, and alpha maps that same x
		// range onto a 0 to 100 tint.
		if(Layers.iconLayer.isLooping()){ //if shown, fly up
			offsetX = Layers.iconLayer.animate(3.0f, -AlertLayouts.commonAlert.width/2, 160f, 3.0f, 1);
			alpha =  Easing.interpolate(-AlertLayouts.commonAlert.width/2, 160f, 0f,100f,offsetX);
		}else { //else fly down
			// Reverse slide with the tint fading back to 0.
			offsetX = Layers.iconLayer.animate(3.0f, 160f, -AlertLayouts.commonAlert.width/2, 3.0f, 0);
			alpha =  Easing.interpolate(160f, -AlertLayouts.commonAlert.width/2,100f, 0f,offsetX);
			
			// Runs on every frame after the slide-out finishes, not just once.
			if(Layers.iconLayer.isDone()){
				WheelScreen.setState(0,0);	
			}
		}
	
		
		GameRenderer.drawTint(alpha, .6f);
		
		// Positioning the alert at offsetX makes every later xAt/yAt coordinate follow the slide.
		AlertLayouts.commonAlert.setPosition(offsetX, 250.0f, 0.5f, 0.5f);
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.commonAlert.index, AlertLayouts.commonAlert.spriteName, false, AlertLayouts.commonAlert.posX, AlertLayouts.commonAlert.posY, AlertLayouts.commonAlert.width, AlertLayouts.commonAlert.height, .5f,.5f);


		//Header
	    float rect[] = SpriteRenderer2.drawAtlasFrame(-96305483, "alert_header.png",true, AlertLayouts.commonAlert.xAt(140.0f), AlertLayouts.commonAlert.drawY,138, 45, 0.5f, 0.85f);
		//Header Text
		FontStyles.blankStyle.drawTextAligned(R.string.txt_ACHIEVEMENTS, AppContext.getContext().getString(R.string.txt_ACHIEVEMENTS), AlertLayouts.commonAlert.xAt(140.0f),AlertLayouts.commonAlert.drawY-rect[3]*.3f, rect[2]*1.2f, rect[3]*1.2f,  AlertLayouts.commonAlert.getScaleFactor(.43f), -7f, -1, 255, 0);	

		
		// Updated before getItemPoint is read so that rows use this frame's scroll offset.
		scrollView.updateScroll();
		
		int size = achievements.size();
 
		int visible = size>5?5:size;
		// Example at scale 1 with 45 entries: visible is 5, the minimum is -((45-5)*54-70) = -2090
		// and the maximum is 143-27 = 116.
		scrollView.setRange(-((size - visible)*(int)AlertLayouts.commonAlert.scaleHeight(54f)-70),(int) (143f-AlertLayouts.commonAlert.scaleHeight(54f)/2f));
	 
        // Clips row drawing to the list area, so partly scrolled rows are cut at its edges.
        SpriteRenderer2.enableScissor(AlertLayouts.commonAlert.xAt(5f),AlertLayouts.commonAlert.yAt(58f),AlertLayouts.commonAlert.scaleWidth(320f),AlertLayouts.commonAlert.scaleHeight(246f));
		
        // Named as x but holds the y of the first row; row i sits i row-heights below it.
        float initX = scrollView.getItemPoint(0).y+58f;
        float y =0f;
        for(int i = 0;i<achievements.size();i++){
        	y = initX+i*AlertLayouts.commonAlert.scaleHeight(54f);
			
			//only draw those that are visible, speed boost
        	if(y<AlertLayouts.commonAlert.yAt(40f) || y>AlertLayouts.commonAlert.yAt(350f)) {continue;}
   
        	
		    Achievement ach = achievements.get(i);
		    String key = ach.key;
		    boolean completed = isCompleted(key);
		    boolean animating = ach.animating;
		    // Assumes a full eight-field status, which loadTitles writes for every loaded key;
		    // status[7] is read right below.
		    String status[] = getStatus(key);
		    float[] pos = null;   
		    boolean rewarded = Boolean.parseBoolean(status[7]);
		   
		    // Glow only for rows whose stored status says rewarded and whose key was just
		    // unlocked.
		    if(rewarded && !isNotUnlocked(key)){
			    
		    	float alphaGlow = 1*(float)Math.sin(Math.toRadians(pulsePhase));
				SpriteRenderer2.drawAtlasFrame(-1053373691,  "achievementbar_glow.png",false,AlertLayouts.commonAlert.xAt(140f),y , AlertLayouts.commonAlert.scaleWidth(245f),AlertLayouts.commonAlert.scaleHeight(60f),alphaGlow, 0.5f, 0.5f);
		    }
		    

		    // pos (x, y, width, height of the bar) anchors the icon, texts, progress bar and
		    // reward inside the row.
		    pos = SpriteRenderer2.drawAtlasFrame(-1053373691, "achievementbar2.png",false,AlertLayouts.commonAlert.xAt(140f) , y,AlertLayouts.commonAlert.scaleWidth(230f),AlertLayouts.commonAlert.scaleHeight(50f), 0.5f, 0.5f);

		    SpriteRenderer2.drawAtlasFrame(-1053373691,  ach.iconFile,false,pos[0] + pos[2]*.08f,y , AlertLayouts.commonAlert.scaleWidth(40f),AlertLayouts.commonAlert.scaleHeight(40f),.5f, 0.5f);
		    
		    float scale;
		    if(rewarded && !isNotUnlocked(key)){
			    
		    	// These advance once for each highlighted row drawn, so two such rows in a frame
		    	// double the rate; with a delta of 16, glowAngle reaches 180 after about 63
		    	// single-row frames.
		    	glowAngle+=0.18f*delta;
		    	pulsePhase +=0.36f*delta;		    	
		    	if(glowAngle>=180f){
		    		glowAngle = 180f;
		    	}
		    	if(pulsePhase>=180f){
		    		pulsePhase = 0f;
		    	}
				// The title grows by up to 0.2 in scale and the white glow by up to 30 by 10 at
				// glowAngle 90, then both shrink back to nothing.
				scale=AlertLayouts.commonAlert.getScaleFactor(0.2f)*(float)Math.sin(Math.toRadians(glowAngle));
				float w=(float)Math.sin(Math.toRadians(glowAngle))*30;
				float h=(float)Math.sin(Math.toRadians(glowAngle))*10;
				SpriteRenderer2.drawSprite(R.drawable.white_glow,new float[] {AlertLayouts.commonAlert.xAt(140),y+2,AlertLayouts.commonAlert.scaleWidth(w+160),AlertLayouts.commonAlert.scaleHeight(h+30),0.5f,0.5f,.3f});
				
		    }else{
		    	// Rows that are not highlighted keep the base title scale.
		    	scale = 0f;
		    }
		    
			//Title
			FontStyles.blankLemonStyle.drawTextBlock(40, ach.title,AlertLayouts.commonAlert.xAt(140f) ,pos[1] + pos[3]*.26f, pos[2]*.9f , pos[3]*.9f,AlertLayouts.commonAlert.getScaleFactor(0.3f+scale), -5f, -1, 255, 0);	

			//Subtitle
			FontStyles.poetsenAlphabetStyle.drawTextBlock(50,ach.subtitle, pos[0] + pos[2]*.17f,pos[1] + pos[3]*.56f, pos[2]*.65f , pos[3]*.4f,AlertLayouts.commonAlert.getScaleFactor(0.3f), -4f, Color.rgb(247, 240, 9), 255, 2);

			//Progress BAR BACKGROUND and FILL
			float[] progressBar = SpriteRenderer2.drawAtlasFrame(-1053373691,  "progressbar_grey.png",false, pos[0] + pos[2]*.17f,pos[1] + pos[3]*.82f, AlertLayouts.commonAlert.scaleWidth(100f),AlertLayouts.commonAlert.scaleHeight(8f),0f, 0.5f);
			// The stored percent is used directly as a width against the 100-wide grey bar, so 70
			// percent draws 70 units of green.
			float progress = getPercent(key)*1f;
			// Skipped at 0, so no zero-width sprite is drawn.
			if(progress>0) SpriteRenderer2.drawAtlasFrame(-1053373691,  "progressbar_green.png",false, pos[0] + pos[2]*.17f,pos[1] + pos[3]*.82f, AlertLayouts.commonAlert.scaleWidth(progress),AlertLayouts.commonAlert.scaleHeight(8f),0f, 0.5f);
			
			
			//goal/progress
			if(ach.goal>1000){
				long progressLong = Long.parseLong(status[4]);
				long goal = ach.goal/1000;
				if(progressLong>1000){
					progressLong=progressLong/1000;
					FontStyles.poetsenAlphabetStyle.drawTextBlock(20,progressLong+"K"+"/"+goal+"K", progressBar[0]+progressBar[2]*1.1f,pos[1] + pos[3]*.8f ,pos[2]*.3f,pos[3]*5f,AlertLayouts.commonAlert.getScaleFactor(0.35f), -3f, -1, 255, 2);	
				}else {
					FontStyles.poetsenAlphabetStyle.drawTextBlock(20,progressLong+"/"+goal+"K", progressBar[0]+progressBar[2]*1.1f,pos[1] + pos[3]*.8f ,pos[2]*.3f,pos[3]*5f,AlertLayouts.commonAlert.getScaleFactor(0.35f), -3f, -1, 255, 2);
				}
			}else {
				FontStyles.poetsenAlphabetStyle.drawTextBlock(20,status[4]+"/"+ach.goal, progressBar[0]+progressBar[2]*1.1f,pos[1] + pos[3]*.8f ,pos[2]*.3f,pos[3]*5f,AlertLayouts.commonAlert.getScaleFactor(0.35f), -3f, -1, 255, 2);
			}
			
			// A tick replaces the coin reward only for completed rows that are not among the fresh
			// unlocks; fresh unlocks keep showing their coins until paid.
			if(completed && isNotUnlocked(key)){

				if(animating){
					// While animating, the tick size eases from 0 toward 36 through the entry's
					// own tween.
					float tickSize = ach.animation.ease(500, 1.0f, 0f, 36f, 1f,4);
					SpriteRenderer2.drawAtlasFrame(-1053373691, "tick.png",false, AlertLayouts.commonAlert.xAt(245),y, AlertLayouts.commonAlert.scaleWidth(tickSize),AlertLayouts.commonAlert.scaleHeight(tickSize), 0.5f, 0.5f);
					
					// Clearing the flag makes later frames use the fixed 36-size tick below.
					if(ach.animation.isDone()) ach.animating = false;
				}else {
					SpriteRenderer2.drawAtlasFrame(-1053373691, "tick.png",false, AlertLayouts.commonAlert.xAt(245),y, AlertLayouts.commonAlert.scaleWidth(36f),AlertLayouts.commonAlert.scaleHeight(36f), 0.5f, 0.5f);
				}
			}else{
				//coins reward
				SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png",false, pos[0] + pos[2]*.85f,pos[1] + pos[3]*.5f, AlertLayouts.commonAlert.scaleWidth(16f),AlertLayouts.commonAlert.scaleHeight(16f), 0.5f, 0.5f);
				// Shows the reward stored in the status string, not ach.reward.
				FontStyles.poetsenAlphabetStyle.drawTextBlock(10,""+status[6], pos[0]+pos[2]*.89f,pos[1] + pos[3]*.5f ,pos[3]*.5f,pos[3]*.5f,AlertLayouts.commonAlert.getScaleFactor(0.4f), -3f, Color.GREEN, 255, 2);
			}

		}

	
		SpriteRenderer2.disableScissor();	
		
		// Counts the in-memory completed flags, not the stored statuses.
		int done = Achievement.countCompleted();
		
		FontStyles.connectStyle.drawTextAligned(R.string.txt_Ach_Completed, AppContext.getContext().getString(R.string.txt_Ach_Completed), AlertLayouts.commonAlert.xAt(110f),AlertLayouts.commonAlert.yAt(35f), AlertLayouts.commonAlert.width, AlertLayouts.commonAlert.height*0.2f,AlertLayouts.commonAlert.getScaleFactor(0.34f), -6f, Color.rgb(255, 255, 255), 255, 0);
		FontStyles.connectStyle.drawTextBlock(10,  done+ " / "+achievements.size(), AlertLayouts.commonAlert.xAt(220f),AlertLayouts.commonAlert.yAt(35f), AlertLayouts.commonAlert.width, AlertLayouts.commonAlert.height*0.2f,AlertLayouts.commonAlert.getScaleFactor(0.4f), -7f, -1, 255, 0);

	
		// The coin animation is drawn on every frame until LuckyWheel clears rewardAnimating.
		if(LuckyWheel.rewardAnimating){
			LuckyWheel.drawRewardCoins();
		}

		// Payout waits for the scroll to stop, a pending unlock and the finished slide-in; at most
		// one coin animation starts per frame.
		if(scrollView.scroller.isFinished() && pendingUnlock && Layers.iconLayer.isDone()){
			if(!LuckyWheel.rewardAnimating){
				for(int i=0;i<unlocked.size();i++){
					Achievement achievement = unlocked.get(i);
					// Each reward started moves the coin start point down one row height.
					float py = initX + unlockedCount*AlertLayouts.commonAlert.scaleHeight(54f);
					
					//find the matching achievement by key
					rewardFound:for(int j=0;j<achievements.size();j++){
						// Identity comparison works here because copyFrom gives each copy the same
						// String instance as its source entry.
						if(achievement.key == achievements.get(j).key ){
							scrollView.getItemPoint(j);
						    LuckyWheel.setRewardPath((int)AlertLayouts.commonAlert.xAt(240f),(int)py, 200, (int)(py-40f),160, 50, 135, 40);
							rewardCoins = achievement.reward;
							// The coins are granted as soon as the animation is set up, not when
							// it ends.
							MainMenuScreen.addReward(1, achievement.reward);
						    LuckyWheel.setRewardType(0);
						    LuckyWheel.rewardAnimating = true;
						    // Five coins fly, and their progress slots are reset to 0 so each coin
						    // starts from the beginning of the path.
						    LuckyWheel.rewardCount = 5;
							unlockedCount++;						
							achievements.get(j).rewarded = true;//update achievement reward state
							achievement.rewarded = true;
						    for(int k=0;k<LuckyWheel.rewardCount;k++){
						    	LuckyWheel.rewardProgress[k] = 0;//clear all coins
							}
							
						    if(MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.coin_sud);

						    break rewardFound;
						}
					}
					// Stops after the first payout started, so only one animation runs at a time.
					if(LuckyWheel.rewardAnimating) break;
				}						
				// Reached only on a pass that starts no animation.
				if(!LuckyWheel.rewardAnimating) pendingUnlock = false;
				
			}
		}
		
 
		// The close button stays hidden during payout, while an unlock is pending, and while the
		// panel is still sliding in.
		if(LuckyWheel.rewardAnimating || pendingUnlock || (Layers.iconLayer.isLooping() && !Layers.iconLayer.isDone())){
			MainMenuScreen.closeButtons[0].setVisible(false);
		}else{
			MainMenuScreen.closeButtons[0].setVisible(true);			
		}		
		
		MainMenuScreen.closeButtons[0].placeAt(AlertLayouts.commonAlert.xAt( 272f), AlertLayouts.commonAlert.yAt( 6f), AlertLayouts.commonAlert.scaleWidth( 25f),AlertLayouts.commonAlert.scaleHeight( 25f), 0.5f, 0.5f);
		MainMenuScreen.closeButtons[0].draw();
	}
	/**
	 * Registers the atlas under the same id that draw uses for bars, icons, ticks and progress
	 * bars; the glow texture is loaded separately for drawSprite.
	 */
	public static void loadTextures(){

		SpriteRenderer2.loadAtlas(-1053373691, "Achievements/achievementsPacker.png", "Achievements/achievementsPackerJson.json");
		SpriteRenderer2.loadResourceTexture(R.drawable.white_glow,300,60);
		
	}

	private static int getModeLevels(int modeType){
		// Returns 0 for a mode with no stored count.
		return GameProgress.modePrefs.getInt("modeLevelsCompleted" + modeType, 0,false);
	}

	/**
	 * Maps a key to the live counter it tracks by comparing it against each localized title in
	 * turn; a key that matches none gives 0.
	 */
	private static long getProgress(Context context,String key){
		long progress = 0;

		if(key.equals(context.getString(R.string.achievement_classic_beginner))){
			progress = getModeLevels(1);
		}
		else if(key.equals(context.getString(R.string.achievement_bee_beginner))){
			progress  = getModeLevels(2);
		}
		else if(key.equals(context.getString(R.string.achievement_freezing_beginner))){
			progress = getModeLevels(7);
		}
		else if(key.equals(context.getString(R.string.achievement_64_fruits_beginner))){
			progress = getModeLevels(9);
		}
		else if(key.equals(context.getString(R.string.achievement_ctf_beginner))){
			progress = getModeLevels(12);
		}
		else if(key.equals(context.getString(R.string.achievement_snowfall_beginner))){
			progress = getModeLevels(6);
		}
		else if(key.equals(context.getString(R.string.achievement_2x_special_power))){
			progress = SpellPowers.getTotalUsedCount();
		}
		else if(key.equals(context.getString(R.string.achievement_3_tap_power))){
			progress  = PowerManager2.tapAchievementCount;
		}
		else if(key.equals(context.getString(R.string.achievement_50_tap_power))
			|| 	key.equals(context.getString(R.string.achievement_100_tap_power))){
			progress = PowerManager2.getPowerUsage();
		}
		else if(key.equals(context.getString(R.string.achievement_kill_5_aliens))
			|| 	key.equals(context.getString(R.string.achievement_kill_50_aliens))){
			progress = NegativePowerMode.getClearedCount();
		}
		else if(key.equals(context.getString(R.string.achievement_100_coins_from_wheel))){
			progress = LuckyWheel.getPrize(0);
		}
		else if(key.equals(context.getString(R.string.achievement_50_lives_from_wheel))){
			progress = LuckyWheel.getPrize(1);
		}
		else if(key.equals(context.getString(R.string.achievement_3_stars_in_10_levels)) 
		||  key.equals(context.getString(R.string.achievement_3_stars_in_50_levels)) 
		||	key.equals(context.getString(R.string.achievement_3_stars_in_100_levels))
		||	key.equals(context.getString(R.string.achievement_3_stars_in_450_levels))){
			progress = GameProgress.getStars3Count();
		}
		else if(key.equals(context.getString(R.string.achievement_50_coins_collector))
			|| 	key.equals(context.getString(R.string.achievement_200_coins_collector))){
			progress = CoinManager.getBoardCoins();
		}else if(key.equals(context.getString(R.string.achievement_reach_north_america))){
			progress = GameProgress.getReached(2);
		}else if(key.equals(context.getString(R.string.achievement_reach_europe))){
			progress = GameProgress.getReached(3);
		}else if(key.equals(context.getString(R.string.achievement_reach_asia))){
			progress = GameProgress.getReached(5);
		}else if(key.equals(context.getString(R.string.achievement_reach_africa))){
			progress = GameProgress.getReached(4);
		}else if(key.equals(context.getString(R.string.achievement_reach_australia))){
			progress = GameProgress.getReached(6);
		}else if(key.equals(context.getString(R.string.achievement_invite_5_friends))){
			progress = GameProgress.getInviteFriends();
		}else if(key.equals(context.getString(R.string.achievement_collect_10_gift_box))
			  || key.equals(context.getString(R.string.achievement_collect_all_gift_box))){
			progress = GiftBox.getCollectedCount();	
		}else if(key.equals(context.getString(R.string.achievement_legend_of_africa))){	
			progress = GameProgress.getInviteFriendsAt(4);
		}else if(key.equals(context.getString(R.string.achievement_legend_of_asia))){
			progress = GameProgress.getInviteFriendsAt(5);
		}else if(key.equals(context.getString(R.string.achievement_legend_of_australia))){
			progress = GameProgress.getInviteFriendsAt(6);
		}else if(key.equals(context.getString(R.string.achievement_legend_of_europe))){
			progress = GameProgress.getInviteFriendsAt(3);
		}else if(key.equals(context.getString(R.string.achievement_legend_of_north_america))){			
			progress = GameProgress.getInviteFriendsAt(2);
		}else if(key.equals(context.getString(R.string.achievement_legend_of_south_america))){		
			progress = GameProgress.getInviteFriendsAt(1);
		}else if(key.equals(context.getString(R.string.achievement_send_lives_to_10_friends))){		
			progress = FacebookManager.getSendCount();
		}else if(key.equals(context.getString(R.string.achievement_1_million_in_africa))){		
			progress = GameProgress.getRegionScore(4); 
		}else if(key.equals(context.getString(R.string.achievement_1_million_in_australia))){		
			progress = GameProgress.getRegionScore(6); 
		}else if(key.equals(context.getString(R.string.achievement_1_million_in_northamerica))){		
			progress = GameProgress.getRegionScore(2);
		}else if(key.equals(context.getString(R.string.achievement_1_million_in_southamerica))){
			progress = GameProgress.getRegionScore(1); 
		}else if(key.equals(context.getString(R.string.achievement_1_million_in_asia))){
			progress = GameProgress.getRegionScore(5); 
		}else if(key.equals(context.getString(R.string.achievement_1_million_in_europe))){
			progress = GameProgress.getRegionScore(3); 
		}else if(key.equals(context.getString(R.string.achievement_25_million_in_all_continents))){
			progress = GameProgress.getGlobalScore(); 
		}else if(key.equals(context.getString(R.string.achievement_unlock_5_modes))||
			key.equals(context.getString(R.string.achievement_unlock_all_modes))){
			progress = GameProgress.countUnlockedModes();
		}else if(key.equals(context.getString(R.string.achievement_happy_home))){
			// Progress is 1 only when level 999 exists and is locked; otherwise it stays 0.
			MapPoint mapPoint = GameProgress.getLevel(999);			
			if(mapPoint!=null){
				if(mapPoint.locked) progress = 1;
			}		 
		}
		return progress;
	}

	/**
	 * Recomputes every entry and rebuilds unlocked from scratch, so a still-completed but
	 * unrewarded entry is copied again on each call.
	 */
	public static void updateAll(Context context,boolean newUnlock) {
		AchievementManager.unlockedCount = 0;
		unlocked.clear();
		//find unlocked updates that havent been updated yet
		for(int i=0;i<achievements.size();i++){
			Achievement ach = achievements.get(i);
			ach.progress = getProgress(context,ach.key);
			checkAchievement(context,ach, newUnlock);
		}
		// Commits once here because checkAchievement writes with save set to false.
		GameProgress.gamePrefs.commitEditor();//save once after all updates
		// Reset again so that draw's payout rows start at the first row height.
		AchievementManager.unlockedCount = 0;
	}

	/**
	 * Needs a stored status with at least six fields; otherwise indexing [5] throws.
	 */
	private static float getPercent(String key){
		return Float.parseFloat(getStatus(key)[5]);   	
	}


	/**
	 * Collections.sort is stable, so the second sort keeps the first sort's order within each
	 * group: unrewarded entries come first, each group in descending percent, e.g. unrewarded 80,
	 * unrewarded 20, rewarded 100.
	 */
	public static void sortAll(){

		Collections.sort(achievements,Achievement.SortOrder.BY_PERCENT);//first sort by percentage
		Collections.sort(achievements,Achievement.SortOrder.byRewarded);//then sort by rewarded
		
		
	}

	
	/**
	 * Index-aligned with titleIds and entries; slot i gets iconFiles[i].
	 */
	private static final String[] iconFiles = {
		"ach1.png",
		"ach2.png",
		"ach3.png",
		"ach4.png",
		"ach5.png",
		"ach6.png",
		"ach7.png",
		"ach8.png",
		"ach9.png",
		"ach10.png",
		"ach11.png",
		"ach12.png",
		"ach13.png",
		"ach14.png",
		"ach15.png",
		"ach16.png",
		"ach17.png",
		"ach18.png",
		"ach19.png",
		"ach20.png",
		"ach21.png",
		"ach22.png",
		"ach23.png",
		"ach24.png",
		"ach25.png",
		"ach26.png",
		"ach27.png",
		"ach28.png",
		"ach29.png",
		"ach30.png",
		"ach31.png",
		"ach32.png",
		"ach33.png",
		"ach34.png",
		"ach35.png",
		"ach36.png",
		"ach37.png",
		"ach38.png",
		"ach39.png",
		"ach40.png",
		"ach41.png",
		"ach42.png",
		"ach43.png",
		"ach44.png",
		"ach45.png"};

	/**
	 * Reads definition lines into the pool, seeds or restores each status, and on first run
	 * migrates old records; any exception stops loading at that line, while entries added before
	 * it stay in the list.
	 */
	private static void loadTitles(Context context){
		AssetManager assetManager = context.getAssets();

		InputStream inputStream;
		try {
			
			inputStream = assetManager.open("Achievements/achievementTitles.txt");

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String nextLine;
			String []contentLine;
			String progressText;
			int index = 0;
			do{
				nextLine = bufferedReader.readLine();


				if(nextLine ==null) break;
				// Comment and blank lines are skipped without advancing index, so positions count
				// parsed lines only.
				if(nextLine.startsWith("//") || nextLine.trim().length()==0) continue;

				contentLine = nextLine.split("~");//format: index~goal~title~subtitle~reward

				AchievementManager.entries[index].index = Integer.parseInt(contentLine[0]);
				AchievementManager.entries[index].goal = Long.parseLong(contentLine[1]);
				AchievementManager.entries[index].title = contentLine[2];
				AchievementManager.entries[index].subtitle = contentLine[3];
				AchievementManager.entries[index].reward = Integer.parseInt(contentLine[4]);
				// The key comes from the line's position, not from its index field.
				AchievementManager.entries[index].key = AchievementManager.titles[index];//define the key
			    
				// On first run each entry gets a zeroed status with the goal and reward from the
				// file.
				if(!GameProgress.gamePrefs.getBoolean("DefAchievements", false, false)){
					System.currentTimeMillis();
					progressText = entries[index].index+"~"+entries[index].key+"~"+"false"+"~"+entries[index].goal+"~"+0+"~"+0+"~"+entries[index].reward+"~"+"false";
					setStatus(entries[index].key,progressText,false);
					
				}else{//defaults already stored, read the saved status
					// Once defaults exist, the stored goal replaces the file's goal, so editing a
					// goal in the file has no effect on installs that already have a status.
					String[] status = getStatus(entries[index].key);
					
					entries[index].goal = Long.parseLong(status[3]);
					entries[index].progress = Long.parseLong(status[4]);
					entries[index].rewarded = Boolean.parseBoolean(status[7]);
					entries[index].percent = Integer.parseInt(status[5]);
					entries[index].completed = Boolean.parseBoolean(status[2]);				
				}

				//icon
				entries[index].iconFile = iconFiles[index];
				
				 
				System.currentTimeMillis();
								
				// Added in file order; sortAll may reorder the list later.
				achievements.add(entries[index]);
				index ++;
			}while(nextLine!=null);

			// The flag is read again here, so it is still false on the first run even though
			// statuses were written in the loop.
			if(!GameProgress.gamePrefs.getBoolean("DefAchievements", false,false)){
				setLastId(0);					
				
				// Committed before migration, so the seeding runs only once even if migration
				// throws.
				GameProgress.gamePrefs.setBoolean("DefAchievements", true,false);
				GameProgress.gamePrefs.commitEditor();
				
				String[] oldStyleAchievementsValues;

				
			    //migrate old entries keyed by resource id to entries keyed by title
				for(int i = 0;i< AchievementManager.titles.length;i++){
					oldStyleAchievementsValues = IGT_GameActivity.preferences.getString("achievementsStatus"+titleIds[i],"",false).split("~");
					
					// Only records with more than two fields are converted;
					// "3~<id>~true~10~10~100~50~true" becomes "3~<title>~true~10~10~100~50~true".
					if(oldStyleAchievementsValues.length>2){
						StringBuilder converted = new StringBuilder();//field 1 gets the title as key

						for(int j =0;j<oldStyleAchievementsValues.length;j++){
							
							if(j<oldStyleAchievementsValues.length-1) {
								if(j==1) converted.append("").append(AchievementManager.titles[i]).append("~");
								else converted.append("").append(oldStyleAchievementsValues[j]).append("~");
							}
							else converted.append("").append(oldStyleAchievementsValues[j]);					
						}

						GameProgress.gamePrefs.setString("achievementsStatus"+AchievementManager.titles[i], converted.toString(), false);
					}
					
					// The old key is removed whether or not it was converted.
					IGT_GameActivity.preferences.removePreferenceValue("achievementsStatus"+titleIds[i]);
				}
				
				//remove old keys
				IGT_GameActivity.preferences.removePreferenceValue("achievementsId");
				IGT_GameActivity.preferences.removePreferenceValue("DefAchievements");
				
				IGT_GameActivity.preferences.commitEditor();
				GameProgress.gamePrefs.commitEditor();					
				
			}		
			inputStream.close();		
			inputStreamReader.close();


		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.toString());
		}
	}
	
	/**
	 * Does nothing unless submit is true; regions 1 to 6 submit to their own board, any other
	 * value submits only the world board.
	 */
	public static void reportLeaderboard(int region, boolean submit) {		
		
		if(!submit) return;

		long regionScore = GameProgress.getRegionScore(region);
		long globalScore = GameProgress.getGlobalScore();
		switch(region){
			case 1: 
								AppContext.getActivity().getInterstitialAds().submitScore(AppContext.getContext().getString(R.string.leaderboard_south_america),regionScore);
								break;
			case 2: 
								AppContext.getActivity().getInterstitialAds().submitScore(AppContext.getContext().getString(R.string.leaderboard_north_america),regionScore);
								break;
			case 3: 
								AppContext.getActivity().getInterstitialAds().submitScore(AppContext.getContext().getString(R.string.leaderboard_europe),regionScore);
								break;
			case 4: 
								AppContext.getActivity().getInterstitialAds().submitScore(AppContext.getContext().getString(R.string.leaderboard_africa),regionScore);
								break;
			case 5: 
								AppContext.getActivity().getInterstitialAds().submitScore(AppContext.getContext().getString(R.string.leaderboard_asia),regionScore);
								break;
			case 6 :
							    AppContext.getActivity().getInterstitialAds().submitScore(AppContext.getContext().getString(R.string.leaderboard_australia),regionScore);
							    break;
			default:
								break;
		}		
		 // The global score goes to the world board after any region board.
		 AppContext.getActivity().getInterstitialAds().submitScore(AppContext.getContext().getString(R.string.leaderboard_world),globalScore);			
	}

	/**
	 * One achievement's definition and runtime state; instances live in the entries pool, and
	 * copies live in unlocked.
	 */
	public static  class	Achievement implements Comparable {

		public String key; //SERIAL KEY OF EACH ACHIEVEMENT
		public long progress;
		public long goal;
		public int reward;
		public boolean completed;
		public boolean rewarded;
		/**
		 * Cache of the last calcPercent result, 0 to 100.
		 */
		public int	percent;
		public String title, subtitle;//display title and subtitle
		public int index;
		public String iconFile;
		
		/**
		 * Package-private; draw uses it to grow the tick through animation and clears it when the
		 * tween is done.
		 */
		boolean animating;

		/**
		 * Each entry owns its tween, and copyFrom does not share it.
		 */
		public final Tween animation = new Tween();

		@Override
		public int compareTo(Object another) {
			return this.compareProgress((Achievement) another);
		}

		/**
		 * Truncates and caps the result and stores it in percent: 7/10 gives 70, 1/3 gives 33,
		 * 12/10 gives 100. A goal of 0 gives 100 for positive progress and 0 for zero progress,
		 * since float division yields infinity or NaN.
		 */
		public  int calcPercent(){
			this.percent = (int)(this.progress*1.0f/this.goal*1.0f*100f);
			if(this.percent>=100) this.percent =100;
			return this.percent;
		}

 
		/**
		 * Returns -1 when this entry has the higher percent, so higher percents sort first;
		 * calcPercent runs on both sides and updates their percent fields.
		 */
		public int compareProgress(Achievement achievement){
			if(achievement.calcPercent()==calcPercent()) return 0;
			return (achievement.calcPercent())<calcPercent()? -1 : +1;		 	    
		}


		/**
		 * Counts only entries in the achievements list, using their in-memory completed flag.
		 */
		public static int countCompleted(){
			int count = 0;
			for(int i=0;i<achievements.size();i++){
				if(achievements.get(i).completed) count++;
			}		
			return count;
		}

		/**
		 * Holds the comparators that sortAll uses; the BOOL constant compares the same way as
		 * byRewarded.
		 */
		enum SortOrder implements Comparator<Achievement> {
			BOOL() {
			    @Override
				public int compare(Achievement a1, Achievement a2) { return compareRewarded(a1, a2); } 			
			}; 

			private static int compareRewarded(Achievement a1, Achievement a2) {		
				// false sorts before true, placing unrewarded entries first in ascending order.
				return Boolean.valueOf(a1.rewarded).compareTo(Boolean.valueOf(a2.rewarded));	
			}

			public static Comparator<Achievement> byRewarded = new Comparator<Achievement>() {
				@Override
				public int compare(Achievement a1, Achievement a2) { return compareRewarded(a1, a2); } 			
			};

			public static Comparator<Achievement> BY_PERCENT = new Comparator<Achievement>() {				
				@Override
				public int compare(Achievement a1, Achievement a2) {return compareByPercent(a1, a2); }
			};

			private static int compareByPercent(Achievement a1, Achievement a2) {
				// The comparison is negated, so the higher percent comes first: 90 before 40.
				return Integer.valueOf(a1.calcPercent()).compareTo(Integer.valueOf(a2.calcPercent()))*(-1);
			}


		}


	}
}
