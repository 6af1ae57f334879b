/*
 * Keeps the level map's points in a fixed slot array, builds a touch button for each one, and
 * registers single-child dock points with the shared DockSet. A touch or a reset only sets
 * refreshPending. The next draw then reloads the slots from LevelMap, rebuilds missing buttons and
 * reactivates them before drawing spotlights and buttons. Clicking a button either animates a path
 * to an adjacent level, swaps levels, reopens a completed level, or tries to open a gate.
 * selectLevel records the chosen level, handles the first-level login prompt, checks lives, and
 * then starts a dock reward, a gift box or the level itself.
 */
package com.ralrozo.an.bonus;

import android.content.Context;
import android.graphics.PointF;

import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Button2;
import com.ralrozo.an.map.GestureListener;
import com.ralrozo.an.map.Projector;
import com.ralrozo.an.map.Viewport;
import com.ralrozo.tappedgeo.AdControl;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.Map;

public class LevelSlotManager implements GestureListener {
    /**
     * The constructor fills this with placeholder points. loadLevels then overwrites slots from
     * index 0 with the map's points in pointsById iteration order, and slots past the map's size
     * keep the objects they already held.
     */
    final static MapPoint levelSlots[] = new MapPoint[510];
    public static DockSet dockSet;
    /**
     * Set by touches and onReset; draw consumes it, so a reload happens at most once per frame.
     */
    private static boolean refreshPending = false;
    /**
     * Added to the button sizes: with 28, normal buttons are 38 by 43 and dock buttons are 68 by
     * 68.
     */
    static int offsetX;
    static int offsetY;
    public static boolean scrollEnabled = false;
    public static boolean rewardPending = false;
    private static final Projector spotlightBounds = new Projector();
    /**
     * Must run before any other member touches levelSlots or dockSet, because both are created
     * only here.
     */
    public LevelSlotManager(Context ctx)
    {
        offsetY = 28;
        offsetX = 28;
        for (int i = 0; i < levelSlots.length; i++)
        {
            levelSlots[i] = new MapPoint();
        }
        dockSet = new DockSet(ctx);
    }

    /**
     * Builds buttons only for slots that lack one, so repeated calls keep existing buttons. Dock
     * points need modeId between 1 and 13 (kind 100) or kind 102, or the dock index falls outside
     * the 14-entry array.
     */
    private void createButtons(Context ctx)
    {
        for (int i = 0; i < levelSlots.length; i++)
        {
            if (levelSlots[i].button == null)
            {
                levelSlots[i].button = new Button2(ctx, 367254890, levelSlots[i].pointId);
                levelSlots[i].button.setBounds(levelSlots[i].posX, levelSlots[i].posY, 10 + offsetX, 15 + offsetY );
                levelSlots[i].button.setListener(this);

                if (levelSlots[i].childCount == 1 && (levelSlots[i].kind == 100 || levelSlots[i].kind == 102) && levelSlots[i].pointId != 1)
                {
                    levelSlots[i].button.setBounds(levelSlots[i].posX, levelSlots[i].posY, 40 + offsetX, 40 + offsetY);
                    int dockNumber = -1;
                    if (levelSlots[i].kind == 102)
                    {
                        dockNumber = 13;
                    }
                    else
                    {
                        // For example, modeId 3 maps to dock 2, whose label DockSet reads from
                        // modeNames[3].
                        dockNumber = (levelSlots[i].modeId - 1);
                    }
                    dockSet.docks[dockNumber].touchPoint.x = levelSlots[i].posX;
                    dockSet.docks[dockNumber].touchPoint.y = levelSlots[i].posY;
                    dockSet.docks[dockNumber].index = levelSlots[i].kind;
                }
            }
        }

        // Runs after every button exists, releasing the viewport against the gate renderer and
        // then flushing that renderer.
        Viewport.handleRelease(GameRenderer.gateRenderer);
        GameRenderer.gateRenderer.flush();
    }


    /**
     * Performs the same button and dock setup as createButtons but leaves out the viewport release
     * and flush.
     */
    public void initButtons(Context ctx)
    {
        for (int i = 0; i < levelSlots.length; i++)
        {
            if (levelSlots[i].button == null)
            {
                levelSlots[i].button = new Button2(ctx, 367254890, levelSlots[i].pointId);
                levelSlots[i].button.setBounds(levelSlots[i].posX, levelSlots[i].posY, 10 + offsetX, 15 + offsetY );
                levelSlots[i].button.setListener(this);

                if (levelSlots[i].childCount == 1 && (levelSlots[i].kind == 100 || levelSlots[i].kind == 102) && levelSlots[i].pointId != 1)
                {
                    levelSlots[i].button.setBounds(levelSlots[i].posX, levelSlots[i].posY, 40 + offsetX, 40 + offsetY);

                    int dockNumber = -1;
                    if (levelSlots[i].kind == 102)
                    {
                        dockNumber = 13;
                    }
                    else
                    {
                        dockNumber = (levelSlots[i].modeId - 1);
                    }
                    dockSet.docks[dockNumber].touchPoint.x = levelSlots[i].posX;
                    dockSet.docks[dockNumber].touchPoint.y = levelSlots[i].posY;
                    dockSet.docks[dockNumber].index = levelSlots[i].kind;

                }
            }
        }
    }

    /**
     * Switches the menu state, copies the map into the slots, builds buttons for any newly placed
     * points, and activates every slot.
     */
    private static void loadLevels()
    {

        MainMenuScreen.setState(1);
        //copy the levels of the map into the slots
        int slotIndex = 0;
        for (Map.Entry<Integer, MapPoint> entry : LevelMap.pointsById.entrySet())
        {
            // Map points replace the existing slot objects, which is why createButtons has to run
            // afterwards to give them buttons.
            levelSlots[slotIndex] = entry.getValue();
            slotIndex++;
        }
        MapPoint level = levelSlots[0];

        int pointsFound = level.childCount;

        GameRenderer.levelSlotManager.createButtons(AppContext.getContext());

        refreshSlots();
    }

    /**
     * Every slot must already have a button; a null button throws here.
     */
    public static void refreshSlots()
    {
        for (int i = 0; i < levelSlots.length; i++)
        {
            MapPoint level = levelSlots[i];
            if (level.unlocked == true)
            {
                level.button.setActive(true);
            }
            else
            {
                level.button.setActive(true);
            }
        }
    }

    /**
     * Touches are ignored while a jump is running. Gates see the touch before the level buttons
     * do, and only dirty slots are passed on, so those slots must already have buttons.
     */
    public void onTouch(float x, float y, int mode) {
        if(GameScreen.isJumping)
            return;
        GateManager.handleTouch(x, y, mode);

        for (int i = 0; i < levelSlots.length; i++)
        {
            MapPoint level = levelSlots[i];
            if (level.dirty)
            {
                level.button.handleTouch(x, y, mode);
                if (level.button.pressed == true)
                {
                	// A press does not reload at once; it defers the reload to the start of the
                	// next draw.
                	setRefreshPending(true);    
                }
            }
        }

    }

    public void updateSlots()
    {
        for (int i = 0; i < levelSlots.length; i++)
        {
            // Skips slots that have not yet been given a button.
            if (levelSlots[i].button != null) levelSlots[i].button.reset();
        }
    }

    public static void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    public void draw()
    {
        // The reload happens before any drawing, so this frame already shows the rebuilt buttons;
        // the flag is cleared only after loadLevels returns.
        if (refreshPending) {
            loadLevels();
            setRefreshPending(false);
        }

        if (GateRenderer.visible && scrollEnabled) {

            GameRenderer.gateRenderer.batch.forward = true;
            // Runs the batch animation forward and draws the batch texture, using the animation's
            // current value, for as long as it stays active.
            GameRenderer.gateRenderer.batch.updateWithDurations(3.0f, 27, 28);
            if (GameRenderer.gateRenderer.batch.isActive()) {
                SpriteRenderer2.drawBatchTexture(1001, -420371653, GameRenderer.gateRenderer.batch.getValue());
            }
        }


        if (GateRenderer.drawEnabled) {

            for (int i = 0; i < levelSlots.length; i++)
            {
                MapPoint slot = levelSlots[i];
                if (slot.dirty)
                {
                    // The spotlight appears on non-dock slots that are unlocked or locked but not
                    // yet completed.
                    if (slot.kind != 100 && (slot.unlocked || slot.locked) && !slot.completed)
                    {
                        SpriteRenderer2.getFrameSize(17827667, "spotlight.png");
                        spotlightBounds.updateRect(slot.posX, slot.posY, 64, 64, 0.5f, 0.76f);
                        // The button's scale field works as a wrapping counter: it grows by
                        // elapsed time times 0.18 and resets at 360. For example, an elapsed time
                        // of 16 adds 2.88.
                        slot.button.scale += GameRenderer.getElapsedTime() * 0.18f;
                        if (slot.button.scale >= 360) slot.button.scale = 0;
                        slot.defaultState.drawLabeledEightFramesCycle(17827667, "spotlight.png", false, spotlightBounds.outX, spotlightBounds.outY, spotlightBounds.outWidth, spotlightBounds.outHeight, 0.5f, 0.76f, 8.0f);
                    }
                    slot.button.draw();
                }
            }

            // Submitted after every button has drawn, using the same atlas id the buttons are
            // created with.
            SpriteRenderer2.drawBatchTexture(1000, 367254890, 1.0f);
        }
    }

    @Override
    public void onClick(Button2 d1) {

    	if (MainMenuScreen.isSoundOn()) SoundPlayer.playSound(R.raw.button_sud);
        // The button's frame is the slot's pointId, so it resolves back to the clicked level.
        MapPoint level = GameProgress.getLevel(d1.getFrame());

        MapPoint currentLevel = null;

        if (level != null)
        {
            if (level.unlocked)
            {
            	boolean isAdjacent = false;
            	
                for (int i = 0; i < level.childCount; i++)
                {
                    // Every child id must exist in pointsById, because child.pointId is read
                    // without a null check.
                    MapPoint child = LevelMap.pointsById.get(level.childIds[i]);

                    // The clicked level counts as adjacent when the current level is one of its
                    // children and the clicked level is not completed.
                    if (LevelMap.getCurrentLevel() == child.pointId && !level.completed)
                    {
                    	isAdjacent = true;
                        break;                          
                    }
                }
                if (isAdjacent)
                {                	
                    //play the path between the levels
                    GameScreen.beginLevelPath(LevelMap.getCurrentLevel(), d1.getFrame());
                }
                else
                {
                     // swap the levels and pan to current level
                     currentLevel = GameProgress.getLevel(LevelMap.getCurrentLevel());
                     if (level.completed == false)
                     {
                        GameScreen.beginSwap(currentLevel, level);
                     }
                     else
                     {
                    	 // A completed level is reopened through selectLevel with isFlipped true,
                    	 // so it can start straight away.
                    	 selectLevel(d1.getFrame(), true);
                     }                   
                }
            } else
            {
            	// For a locked level, the click tries to open its gate; message 9 goes to the
            	// activity only when the gate does not open.
            	boolean openGate = GateManager.openGate(level.pointId);
            	
            	if (!level.unlocked && !openGate)
                { 
            		IGT_GameActivity.messageHandler.sendEmptyMessage(9); 
                }
            }
        }
    }

    @Override
    public void onReset()
    {
        setRefreshPending(true);
    }

    /**
     * Selects a level and decides what follows: a dock reward, a gift box, starting the level, or
     * holding back for lack of lives. isFlipped must be true for an ordinary level to start.
     */
    public static void selectLevel(int pointId, boolean isFlipped)
    {
    	rewardPending = false;
        int levelId = pointId;
        GameProgress.loadPoints(levelId);
        GateRenderer.selectedLevelId = levelId;
        MapPoint level = GameProgress.getLevel(levelId);
        // Captured before both flags are overwritten, so it is true only when the level was not
        // yet flagged locked, that is, on its first selection; the kind 101 gift box branch
        // depends on it.
        boolean unlocked = !level.locked;
        
        level.unlocked = true;
        level.locked = true;

        // The first-level login prompt appears once: the stored preference is set to 1 right after
        // login starts.
        if (levelId == 1 && !FacebookManager.isLoggedIn() && LeaderboardSync.isOnline() && IGT_GameActivity.preferences.getInt("1stLevelLogin", 0, true) == 0 )
        {
            FacebookManager.login(AppContext.getContext());
            FriendsPanel.setLoadingMode(true);
            IGT_GameActivity.preferences.setInt("1stLevelLogin", 1, true);
        }

        int modeLevelCount = GameProgress.modePrefs.getInt("modeLevelsPlayed"+level.modeId, 0, true);
        // rewardType becomes 21 while no level of this mode has been recorded as played.
        if (modeLevelCount < 1) level.rewardType = 21;
  
        //mark the level as attempted
        GameProgress.saveTappedRecord(level, 7, true);
        if (GameScreen.showTutorial)
        {
        	MainMenuScreen.hudAnimation.restart(true);
        	MainMenuScreen.panelX = 100f;
        	MainMenuScreen.panelY = 0f;
        	GameScreen.beginPathTo(new PointF (2226f,3648f), 1); 
        	refreshSlots();
        }      
		// Both flags were set to true above, so this block runs unless the calls in between
		// changed them.
		if (level.unlocked && level.locked)
		{
			// Only uncompleted levels with ids below 10000 become the current level.
			if (level.completed == false &&  (level.pointId < 10000) )
			{
				
				LevelMap.setCurrentLevel(level.pointId);
			}
        	
        	boolean loadLevel = true;
			
			// Dock levels (kind 100) skip the lives check; any other level with no lives and no
			// unlimited period loads an ad instead of starting.
			if ( ( LifeManager.getLives() <= 0 && !LifeManager.isUnlimited(System.currentTimeMillis()) ) && level.kind != 100 )
			{
			   //no lives left: don't load the level yet
			   loadLevel = false;
			   
				AdControl.loadAd();
				
				boolean videoReady = IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus();
				
				// The reward button is visible exactly when a reward video is reported ready.
				if (videoReady == false)
				{				    			   
					AdControl.rewardButton.setVisible(false);				
				}
				else
				{
					AdControl.rewardButton.setVisible(true);				
				}
				AdControl.elapsed = 0f;
			}
			
			if (loadLevel == true)
			{
				// At most one of these branches runs: the dock reward takes priority, then the
				// first-selection gift box, and then starting the level.
				if (level.childCount == 1 && level.kind == 100 && level.pointId != 1)
				{
					rewardPending = true;
	                GameRenderer.endpointMapScreen.pendingLevelReward = true;
	                GameRenderer.endpointMapScreen.showReward(level.modeId, level.category);
				}
				else if (level.kind == 101 && unlocked) //newly unlocked
				{
					GiftBox.start(level.posX, level.posY, level.bonusParamA, level.bonusParamB);
				}
				else if (isFlipped)   //dont load the level if it wasnt flipped    					
				{
	                GameScreen.startLevel(true, false);
				}				
			}
		}
    }
    
}
