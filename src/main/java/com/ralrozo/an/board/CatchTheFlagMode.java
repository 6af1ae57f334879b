/*
 * Runs a two-team cell-claiming mode on a 9x9 board. Team 1 (blue) and team 2 (red) alternate
 * through turnPhase, and claimCell and countTeamFlags keep teamCounts current. Those counts move
 * two animated characters along nine-position tracks. endTurn plans the moves through
 * updateFlagPositions and raises pendingTurnEnd; updateGame, run each frame, advances the blue
 * move and then the red one, plays a reaction when both stop, and calls switchTurn once
 * canSwitchTurn allows it. All state is static and shared, so initialize must load the level table
 * and startGame must reset the board before the per-frame methods run.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;

import com.ralrozo.an.animation.AnimationPresets;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Catch-the-Flag mode: two teams take turns claiming cells, with animated
 * characters and progress bars showing each team's count.
 */
public class CatchTheFlagMode {

    /**
     * One entry per level, 21 in all, created by initialize and filled by loadLevelFile in file
     * order.
     */
    static public LevelInfo[] levels;
    public static boolean showHandHint;
    /**
     * Bar maximum chosen by setBarLayout; never below 10.
     */
    public static int progressMax;
    public static int cellWidth=0;
    public static int cellHeight=0;
    public static int bonusCount;
    /**
     * Set by endTurn. While it is true and both movers are idle, updateGame advances turnTimer and
     * then calls switchTurn.
     */
    public static boolean pendingTurnEnd =false;
    /**
     * When set, switchTurn lets the current side move again instead of passing the turn, then
     * clears the flag.
     */
    public static boolean switchTurnPending =false;
    /**
     * bannerShowing turns on with each switchTurn; bannerExpanding selects the first leg of the
     * banner tween and turns false when that leg finishes.
     */
    public static boolean bannerExpanding =false;
    public static boolean bannerShowing =false;
    /**
     * Set by clearExcessRed. updateCellPulses recounts and replans the flags once no cell is
     * pulsing, and checkWinCondition waits while it is set.
     */
    public static boolean recalcPending = false;
    private static int cellHeightBase=0;
    private static float mElapsed =0;
    /**
     * Grows by frame delta times 0.01 while a turn end waits; blue's turn ends only once it
     * reaches 1.
     */
    private static float turnTimer;
    public static final int[] teamCounts = new int[3]; //0=empty 1=blue 2=red
    /**
     * 1 means blue's turn and 2 means red's turn; claimCell stamps cells with this value.
     */
    public static int turnPhase = 0;
    /**
     * Count a team needs to win. startGame reads it from the level data, and updateFlagPositions
     * divides it into eight flag steps.
     */
    public static int flagsToWin =0;
    public static int randomDelay =100;
    /**
     * Five values written by applyModeConfig for the current difficulty tier; every set of five
     * written there adds up to 100.
     */
    public static final int[] scanRange = new int[5];
    /**
     * One mover per team. Each animates its character between positions of that team's coordinate
     * table.
     */
    private static final FlagMover blueFlagMover = new FlagMover();
    private static final FlagMover redFlagMover = new FlagMover();
    /**
     * new* is the step (0 to 8) that the team's count maps to, and shown* is the step the
     * character stands on now. A move is pending while the two differ.
     */
    private static int newBlueLevel;
    private static int shownBlueLevel;
    private static int newRedLevel;
    private static int shownRedLevel;
    /**
     * Selects which character's move updateGame advances: true runs moveBlueFlag, false runs
     * moveRedFlag. Each finished move hands control to the other side.
     */
    private static boolean blueTurnShown;
    /**
     * Applies the selected level's data in startGame.
     */
    private static final ScoreAdjuster levelLoader = new ScoreAdjuster();
    /**
     * Blue character positions, indexed by step 0 to 8. Every use adds 32 to x and 40 to y.
     */
    private static final int[][] blueCellCoords = {
        {0x0b, 0x40}, {0x24, 0x38}, {0x39, 0x2e}, {0x48, 0x26}, {0x55, 0x20},
        {0x61, 0x1a}, {0x6a, 0x16}, {0x74, 0x12}, {0x82, 0x0e}
    };
    /**
     * Red character positions, indexed and offset the same way as the blue table.
     */
    private static final int[][] redCellCoords = {
        {0xf8, 0x40}, {0xdc, 0x38}, {0xca, 0x2e}, {0xba, 0x26}, {0xac, 0x20},
        {0xa0, 0x1a}, {0x96, 0x16}, {0x8c, 0x12}, {0x82, 0x0e}
    };
    /**
     * bannerAnim drives the turn banner; both tweens are reset together whenever the turn
     * switches.
     */
    private static final Tween flagAnim = new Tween();
    private static final Tween bannerAnim = new Tween();
    public static int turnCount =0;
    public static boolean turnEnded =false;
    /**
     * Difficulty tier from GameProgress.getLevelZ, stored by applyModeConfig.
     */
    public static int difficultyLevel=0;
    /**
     * True during red's turn after a switch; switchTurn clears the board selection while it is
     * set.
     */
    public static boolean pendingAnimation=false;
    /**
     * Highest count each team has held this game. countTeamFlags raises them, and startGame resets
     * them to 0.
     */
    private static int bestBlueCount =0;
    private static int bestRedCount =0;


    /**
     * Returns true while a flag mover is moving or a turn end is pending.
     */
    public static boolean isAnimating() {
        return blueFlagMover.moving || redFlagMover.moving || pendingTurnEnd;
    }

    /**
     * Returns true if neither team has reached the target count and no power or spell is active.
     */
    private static boolean canSwitchTurn() {
        // Both counts must be strictly below flagsToWin, so no turn passes once either side has
        // reached the target.
        return (teamCounts[1] < flagsToWin && teamCounts[2] < flagsToWin)
            && (!PowerManager2.powersDirty && !PowerManager2.targetActive) && !SpellPowers.spellCast;
    }

    /**
     * Switches the turn phase and restarts the turn banner. Called once the
     * flag movers are idle and canSwitchTurn() holds.
     */
    private static void switchTurn() {
        // Clearing pendingTurnEnd first keeps updateGame from switching again on the next frame.
        // The banner restarts in its expanding leg.
        pendingTurnEnd =false;
        bannerShowing =true;
        bannerExpanding =true;
        // Normal pass: blue hands the turn to red, with the hand hint and pending animation, and
        // red hands it back to blue. switchTurnPending is left for the checks below.
        if (turnPhase==1 && !switchTurnPending){turnPhase=2;pendingAnimation=true;showHandHint=true;}
        else if (turnPhase==2 && !switchTurnPending){turnPhase=1;pendingAnimation=false;}
        // Reached only when switchTurnPending is set, because the lines above leave it untouched.
        // Red keeps the turn and the hint shows again; on the next line blue simply keeps its
        // turn.
        if (turnPhase==2 && switchTurnPending){pendingAnimation=true;switchTurnPending=false;showHandHint=true;}
        if (turnPhase==1 && switchTurnPending)  {turnPhase=1;switchTurnPending=false;pendingAnimation=false;}
        // Runs both for a normal pass to red and for a repeated red turn.
        if (turnPhase==2 && pendingAnimation)Board.clearSelection();
    }

    /**
     * Ends the current side's move: the flags move to the new counts, and updateGame switches the
     * turn once both movers are idle.
     */
    public static void endTurn() {
        // The moves are planned before pendingTurnEnd is raised, so updateGame sees the movers as
        // moving and waits for them to finish.
        updateFlagPositions();
        pendingTurnEnd =true;
    }

    public static void drawHandHint(){
        // The hand sprite appears at Board.handCol and Board.handRow only outside challenges,
        // during red's turn, while showHandHint is set.
        if (!GameFlow.challengeActive){
            if (turnPhase==2 && showHandHint){
                if (turnPhase==2)GameFlow.drawSprite(R.drawable.sys_hand, true, Board.columnX(Board.handCol),Board.rowY(Board.handRow), 32.0f, 32.0f);
            }
        }
    }
    private static void applyModeConfig(int levelType) {
        int tierOffset = GameProgress.getLevelZ(levelType);
        difficultyLevel = tierOffset;
        int parity = GameProgress.getLevelX(levelType);
        // Halves the parity value after dropping an odd remainder. For example, parity 5 gives
        // pairCount 2 and tierScale 10, so tier 2 sets a bar maximum of 50. Tier 0 with parity 2
        // gives 10 - 5 = 5, which setBarLayout raises to 10.
        int pairCount = (parity % 2 != 0 ? parity - 1 : parity) / 2;
        int tierScale = pairCount * 5;

        // A tier outside 0 to 5 matches no case and leaves the previous layout and scan range in
        // place.
        switch (tierOffset) {
            case 0:
                setBarLayout(10 - tierScale, 50, 50);
                setScanRange(1, 17, 23, 28, 31);
                break;
            case 1:
                setBarLayout(40 - tierScale, 30, 30);
                setScanRange(1, 21, 28, 27, 23);
                break;
            case 2:
                setBarLayout(60 - tierScale, 25, 20);
                setScanRange(1, 31, 30, 22, 16);
                break;
            case 3:
                setBarLayout(75 - tierScale, 25, 15);
                setScanRange(1, 33, 29, 23, 14);
                break;
            case 4:
                setBarLayout(90 - tierScale, 25, 15);
                setScanRange(1, 45, 31, 18, 5);
                break;
            case 5:
                setBarLayout(100 - tierScale, 30, 20);
                setScanRange(1, 50, 49, 0, 0);
                break;
        }
    }

    private static void setScanRange(int a, int b, int c, int d, int e) {
        scanRange[0] = a;
        scanRange[1] = b;
        scanRange[2] = c;
        scanRange[3] = d;
        scanRange[4] = e;
    }

    private static void setBarLayout(int max, int cellH, int cellW) {
        // The maximum is clamped to at least 10. cellHeightBase keeps the unscaled height
        // alongside cellHeight.
        progressMax = (max > 10) ? max : 10;
        cellWidth = cellW;
        cellHeightBase = cellH;
        cellHeight = cellH;
    }
    public static void claimCell(int col, int row){
        // The cell takes the team whose turn it is; a turnPhase other than 1 or 2 leaves its team
        // unchanged. fillProgress 0 restarts the fill in drawFlagCell, and the recount keeps
        // teamCounts current.
        Board.cells[col][row].claimed =true;
        if (turnPhase==1)Board.cells[col][row].team =1;
        if (turnPhase==2)Board.cells[col][row].team =2;
        Board.cells[col][row].fillProgress =0;
        countTeamFlags();
    }

    private static void countTeamFlags(){
        // Full recount over the 9x9 board. Disabled cells, and enabled cells with a team outside 0
        // to 2, count for no one.
        teamCounts[0] =0;
        teamCounts[1] =0;
        teamCounts[2] =0;
        for (int col=0;col<9;col++)
            for (int row=0;row<9;row++) {
                if (Board.cells[col][row].team ==1 && Board.cells[col][row].enabled )teamCounts[1] =teamCounts[1] +1;
                else if (Board.cells[col][row].team ==2 && Board.cells[col][row].enabled)teamCounts[2] =teamCounts[2] +1;
                else if (Board.cells[col][row].team ==0 && Board.cells[col][row].enabled)teamCounts[0] =teamCounts[0] +1;
            }
        // Keeps the running maximum of each team's count.
        if (bestBlueCount<=teamCounts[1])bestBlueCount =teamCounts[1];
        if (bestRedCount <=teamCounts[2] )bestRedCount =teamCounts[2] ;
    }

    public static void updateFlagPositions() {
        // Maps counts onto eight steps. With flagsToWin 40 each step is 5 flags, so 12 blue flags
        // give step 2 (12 / 5 = 2.4, truncated). Results are clamped to 0 to 8, the valid indexes
        // of the coordinate tables.
        float flagStepsF = (1.0f * flagsToWin) / 8.0f;

        newBlueLevel = (int) (teamCounts[1] * 1.0f / flagStepsF);
        if (newBlueLevel >= 8) newBlueLevel = 8;
        if (newBlueLevel <= 0) newBlueLevel = 0;

        // A move is planned only when the step changes. It starts at the step shown now, bends
        // through a control point from Board.arcPoint (radius 50, angle 270) and ends on the new
        // step. During blue's turn the blue jump animation starts right away.
        if (shownBlueLevel != newBlueLevel) {
            blueFlagMover.startX = blueCellCoords[shownBlueLevel][0] + 32;
            blueFlagMover.startY = blueCellCoords[shownBlueLevel][1] + 40;
            PointF bc = Board.arcPoint(blueFlagMover.startX, blueFlagMover.startY, 50.0f, 270);
            blueFlagMover.controlX = bc.x;
            blueFlagMover.controlY = bc.y;
            blueFlagMover.endX = blueCellCoords[newBlueLevel][0] + 32;
            blueFlagMover.endY = blueCellCoords[newBlueLevel][1] + 40;
            blueFlagMover.moving = true;
            blueFlagMover.progress = 0;
            if (turnPhase == 1) {
                blueTurnShown = true;
                spawnBlueCaptureFx(blueFlagMover.startX, blueFlagMover.startY);
            }
        }
        // arrived is cleared on every call, whether or not a move was planned, so updateGame plays
        // one reaction animation once the movers stop.
        blueFlagMover.arrived = false;

        newRedLevel = (int) (teamCounts[2] * 1.0f / flagStepsF);
        if (newRedLevel >= 8) newRedLevel = 8;
        if (newRedLevel <= 0) newRedLevel = 0;

        if (shownRedLevel != newRedLevel) {
            redFlagMover.startX = redCellCoords[shownRedLevel][0] + 32;
            redFlagMover.startY = redCellCoords[shownRedLevel][1] + 40;
            PointF rc = Board.arcPoint(redFlagMover.startX, redFlagMover.startY, 50.0f, 270);
            redFlagMover.controlX = rc.x;
            redFlagMover.controlY = rc.y;
            redFlagMover.endX = redCellCoords[newRedLevel][0] + 32;
            redFlagMover.endY = redCellCoords[newRedLevel][1] + 40;
            redFlagMover.moving = true;
            redFlagMover.progress = 0;
            if (turnPhase == 2) {
                blueTurnShown = false;
                spawnRedMoveFx(redFlagMover.startX, redFlagMover.startY);
            }
        }
        // Blue's move goes first on blue's turn and red's move on red's turn. The two checks below
        // override this when only one team's step changed, so that team moves and its jump starts.
        if (turnPhase == 1) blueTurnShown = true;
        if (turnPhase == 2) blueTurnShown = false;
        redFlagMover.arrived = false;
        if (shownBlueLevel==newBlueLevel && shownRedLevel!=newRedLevel)
        {	blueTurnShown=false;spawnRedMoveFx(redFlagMover.startX, redFlagMover.startY);}
        if (shownRedLevel==newRedLevel && shownBlueLevel!=newBlueLevel){blueTurnShown=true;spawnBlueCaptureFx(blueFlagMover.startX, blueFlagMover.startY);}
    }

    public static void updateGame(){
        // Frame delta from the renderer; the same difference drives the movers, the turn timer and
        // the cell fills.
        float deltaTime= GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;				
        if (GameFlow.tutorialMode)
        {
            // In tutorial mode a flag frame from the atlas is drawn at a fixed spot on every
            // frame.
            SpriteRenderer2.drawAtlasFrame(-1770283475, "flag.png", false, 167, 41, 25, 25, 0.5f, 0.5f);

        }

        if (blueFlagMover.moving ==false && redFlagMover.moving ==false && pendingTurnEnd) {
            float step = 0.01f;
            turnTimer =turnTimer +deltaTime*step;
            // Parsed as (phase 1 and timer at least 1) or phase 2. Blue's turn ends after
            // turnTimer reaches 1, which is 100 delta units at the 0.01 rate. Red's turn ends as
            // soon as the movers stop. If canSwitchTurn fails, the check repeats on the next
            // frame.
            if (turnPhase==1 && turnTimer >=1 || turnPhase==2){
                if (canSwitchTurn()){switchTurn();turnTimer =0;flagAnim.resetProgress();bannerAnim.resetProgress();}
            }	
        }
        // The banner is drawn only while nothing moves, no turn end waits, input is unlocked and
        // LevelBanner.mode is not 1.
        if (!blueFlagMover.moving && !redFlagMover.moving && !pendingTurnEnd && !Board.inputLocked && LevelBanner.mode!=1){
            drawTurnBanner();
        }
        // At most one move advances per frame. blueTurnShown picks which one, and each finished
        // move flips it.
        if (shownBlueLevel!=newBlueLevel && blueTurnShown)moveBlueFlag();
        if (shownRedLevel!=newRedLevel && !blueTurnShown )moveRedFlag();

        // Runs once both movers are idle and neither has reacted since the last
        // updateFlagPositions. Blue ahead plays blue joy and red spell at the new positions. Red
        // ahead plays blue sad and red joy. A tie plays joy for both at the shown positions.
        // Setting both arrived flags makes it run once per plan.
        if ( newBlueLevel>newRedLevel){
            if (!blueFlagMover.arrived && !redFlagMover.arrived){
                if (!blueFlagMover.moving && !redFlagMover.moving ){
                    spawnBlueFlagFx(blueCellCoords[newBlueLevel][0] +32,blueCellCoords[newBlueLevel][1] +40);
                    spawnRedCaptureFx(redCellCoords[newRedLevel][0] +32,redCellCoords[newRedLevel][1] +40);
                    blueFlagMover.arrived =true;
                    redFlagMover.arrived =true;}}}
        if ( newBlueLevel<newRedLevel){
            if (!blueFlagMover.arrived && !redFlagMover.arrived){
                if (!blueFlagMover.moving && !redFlagMover.moving ){
                    spawnRedFlagFx(blueCellCoords[newBlueLevel][0] +32,blueCellCoords[newBlueLevel][1] +40);
                    spawnRedTrailFx(redCellCoords[newRedLevel][0] +32,redCellCoords[newRedLevel][1] +40);
                    blueFlagMover.arrived =true;
                    redFlagMover.arrived =true;
                }}}

        if ( newBlueLevel==newRedLevel){
            if (!blueFlagMover.arrived && !redFlagMover.arrived){
                if (!blueFlagMover.moving && !redFlagMover.moving ){
                    spawnBlueFlagFx(blueCellCoords[shownBlueLevel][0] +32,blueCellCoords[shownBlueLevel][1] +40);
                    spawnRedTrailFx(redCellCoords[shownRedLevel][0] +32,redCellCoords[shownRedLevel][1] +40);
                    blueFlagMover.arrived =true;
                    redFlagMover.arrived =true;}}}


        // Both character tracks advance after any animation switch above. The bars are drawn next,
        // so they follow each character's current position.
        AnimationPresets.idleFrames.updateTrack(false);
        AnimationPresets.walkFrames.updateTrack(false);
        drawBlueBar();
        drawRedBar();						
    }
    private static void drawTurnBanner() {	
        // Blue's banner eases out and back in two legs, resetting bannerAnim between them. The
        // glow and the localized 'Your Turn' text are drawn at the eased y.
        if (turnPhase==1 && bannerShowing )	{
            float ypos=0;		
            if (bannerExpanding )
            {
                ypos=bannerAnim.easeFixed(5,20,100,3,1);
                if (bannerAnim.isDone() ){bannerExpanding = false;bannerAnim.resetProgress();}	}
            else if (!bannerExpanding  ){							
                ypos=bannerAnim.easeFixed(5,100,20,3,0);
                if (bannerAnim.isDone() ){bannerAnim.resetProgress();  bannerShowing = false;}	}
            SpriteRenderer2.drawSprite(R.drawable.glow3, new float[]{160.0f, ypos, 204.0f, 52.0f, 0.5f, 0.5f});
            FontStyles.colorVariantStyles[3].drawTextAligned(R.string.txt_YourTurn, AppContext.getContext().getString(R.string.txt_YourTurn), 160.0f,ypos, 150.0f,  80.0f, 0.4f,-3.0f, -1, 255, 0);                     
        }

        // Red's banner runs the same two legs without drawing anything, so bannerShowing still
        // clears on a timed schedule.
        if (turnPhase==2 && bannerShowing )	{

            if (bannerExpanding )	
            { bannerAnim.easeFixed(5,20,80,3,1);		
                if (bannerAnim.isDone() ){bannerExpanding = false;bannerAnim.resetProgress();}}
            else if (!bannerExpanding  ){
                bannerAnim.easeFixed(5,80,20,3,0);
                if (bannerAnim.isDone() ){bannerAnim.resetProgress();  bannerShowing = false;}	}		
        }

    }

    private static void moveBlueFlag()  {
        // The flag moves only while the blue track is on type 14, the jump track that
        // spawnBlueCaptureFx switches to; otherwise the move waits.
        int flagFrame0 = AnimationPresets.idleFrames.getTrackType();
        float deltaTime= GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;						
        if(flagFrame0 ==14)	        {
            if (blueFlagMover.progress <1.0f)
            {
                // progress grows by delta times 0.01 and is capped at 1, so a move takes 100 delta
                // units. Each point comes from Board.bezierPoint over the start, control and end
                // points.
                blueFlagMover.progress = blueFlagMover.progress + deltaTime*0.01f;
                if (blueFlagMover.progress >= 1.0f) blueFlagMover.progress = 1.0f;    
                PointF thisPoint=Board.bezierPoint(blueFlagMover.progress, blueFlagMover.startX, blueFlagMover.startY, blueFlagMover.controlX, blueFlagMover.controlY, blueFlagMover.endX, blueFlagMover.endY);
                AnimationPresets.idleFrames.setValues(thisPoint.x, thisPoint.y);   	
            }
            else
            {                
                // On the frame after progress reaches 1, the character snaps onto the exact target
                // and the shown step catches up. Control then passes to red, whose jump starts if
                // red also has a move waiting.
                float x1=blueCellCoords[newBlueLevel][0] +32;
                float y1=blueCellCoords[newBlueLevel][1] +40;
                AnimationPresets.idleFrames.setValues(x1, y1);               
                shownBlueLevel=newBlueLevel;
                blueTurnShown=false;
                blueFlagMover.moving =false;
                if (shownRedLevel!=newRedLevel)spawnRedMoveFx(redFlagMover.startX, redFlagMover.startY);    
            }
        }  	
    }

    private static void moveRedFlag()  {
        float deltaTime= GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;		
        int flagFrame1 = AnimationPresets.walkFrames.getTrackType();
        // Mirrors moveBlueFlag on the red track. The move waits for the red jump track (type 14),
        // follows the curve, and on arrival hands control back to blue, starting blue's jump if
        // blue still has a move waiting.
        if(flagFrame1 ==14)
        {	
            if (redFlagMover.progress <1.0f)	{				
                redFlagMover.progress = redFlagMover.progress + deltaTime*0.01f;				                    
                if (redFlagMover.progress >= 1.0f) redFlagMover.progress = 1.0f;
                PointF thisPoint=Board.bezierPoint(redFlagMover.progress, redFlagMover.startX, redFlagMover.startY, redFlagMover.controlX, redFlagMover.controlY, redFlagMover.endX, redFlagMover.endY);
                AnimationPresets.walkFrames.setValues(thisPoint.x, thisPoint.y);
            }
            else
            {
                float x1=redCellCoords[newRedLevel][0] +32;
                float y1=redCellCoords[newRedLevel][1] +40;
                AnimationPresets.walkFrames.setValues(x1,y1);  	
                shownRedLevel=newRedLevel;
                blueTurnShown=true;
                redFlagMover.moving =false;
                if (shownBlueLevel!=newBlueLevel)spawnBlueCaptureFx(blueFlagMover.startX, blueFlagMover.startY);    
            }
        }  
    }

    public static void drawBlueBar(){		
        // Bar width is 20 times the share of flagsToWin reached, capped at 20; for example, 10 of
        // 40 flags gives width 5. The full-width background frame is drawn only while the bar is
        // short of full.
        float rawProgress= (float) teamCounts[1] *1/ (1.00f *flagsToWin);
        float scaledWidth = rawProgress * 20;
        if (scaledWidth<20)SpriteRenderer2.drawAtlasFrame(-1770283475, "character_pbar_green_80x20.png",false, AnimationPresets.idleFrames.getValue() -10, AnimationPresets.idleFrames.getSecondaryValue() -45,  20, 6, 0, 0, 1, 0.5f, 0, 0);
        if (scaledWidth >=20)scaledWidth =20;
        SpriteRenderer2.drawAtlasFrame(-1770283475, "character_pbar_green_80x20.png",false, AnimationPresets.idleFrames.getValue() -10, AnimationPresets.idleFrames.getSecondaryValue() -45,  scaledWidth , 6, 0, 0.5f, 1, 1, 0, 0);
        // The count is printed beside the bar, and both follow the blue character's current
        // position.
        FontStyles.merkinNumberStyle.drawTextBlock( 5, teamCounts[1] + "", AnimationPresets.idleFrames.getValue() -13, AnimationPresets.idleFrames.getSecondaryValue() -44, 200,100 , 0.28f, -3.0f, -1, 255,  1);

    }

    public static void drawRedBar(){
        // Same bar as drawBlueBar, built from red's count and placed over the red character.
        float rawProgress= (float) teamCounts[2] *1/ (1.00f *flagsToWin);
        float scaledWidth = rawProgress * 20;
        if (scaledWidth<20)SpriteRenderer2.drawAtlasFrame(-1770283475, "character_pbar_red_80x20.png",false, AnimationPresets.walkFrames.getValue() -10, AnimationPresets.walkFrames.getSecondaryValue() -45,  20, 6, 0, 0, 1, 0.5f, 0, 0);
        if (scaledWidth >=20)scaledWidth =20;
        SpriteRenderer2.drawAtlasFrame(-1770283475, "character_pbar_red_80x20.png",false, AnimationPresets.walkFrames.getValue() -10, AnimationPresets.walkFrames.getSecondaryValue() -45,  scaledWidth , 6, 0, 0.5f, 1, 1, 0, 0);
        FontStyles.merkinNumberStyle.drawTextBlock( 5, teamCounts[2]+"", AnimationPresets.walkFrames.getValue() -13, AnimationPresets.walkFrames.getSecondaryValue() -44, 200,100 , 0.28f, -3.0f, -1, 255,  1);
    }

    public static int blueToRedPercent() {
        // Blue's count as a whole percentage of red's: 30 against 40 gives 75. The result can
        // exceed 100.
        return (int) (((1.0f * teamCounts[1]) / (1.0f * teamCounts[2])) * 100);
    }


    /**
     * Starts the blue track's idle keyframe at the given point; startGame uses it to place blue on
     * step 0.
     */
    private void drawBlueMarker(float x0, float y0) {
        // blue character idle animation (boy_ideal)
        AnimationPresets.idleFrames.switchTrack(0, 3, 40, 40);
        AnimationPresets.idleFrames.startKeyframe(0);
        AnimationPresets.idleFrames.setValues(x0, y0);
        AnimationPresets.idleFrames.configureKeyframe(-1712082339, 1, 8, true, -1, 8, false, false);
    }

    /**
     * Starts the red track's idle keyframe at the given point; startGame uses it to place red on
     * step 0.
     */
    private void drawRedMarker(float x0, float y0) {
        // red character idle animation (goblin_ideal)
        AnimationPresets.walkFrames.switchTrack(0, 3, 280, 280);
        AnimationPresets.walkFrames.startKeyframe(0);
        AnimationPresets.walkFrames.setValues(x0, y0);
        AnimationPresets.walkFrames.configureKeyframe(-2013236292, 1, 8, true, -1, 8, false, false);
    }

    private static void spawnBlueFlagFx(float x0, float y0) {
        // blue character joy animation (boy_joy)
        AnimationPresets.idleFrames.switchTrack(11, 3, 40, 40);
        AnimationPresets.idleFrames.startKeyframe(11);
        AnimationPresets.idleFrames.setValues(x0, y0);
        AnimationPresets.idleFrames.configureKeyframe(936035740, 1, 16, true, -1, 10, false, false);
    }

    /**
     * Switching the blue track to 14 is what lets moveBlueFlag begin a blue move.
     */
    private static void spawnBlueCaptureFx(float x0, float y0) {
        // blue character jump animation (boy_jump)
        AnimationPresets.idleFrames.switchTrack(14, 3, 40, 40);
        AnimationPresets.idleFrames.startKeyframe(14);
        AnimationPresets.idleFrames.setValues(x0, y0);
        AnimationPresets.idleFrames.configureKeyframe(-302169732, 1, 16, true, -1, 32, false, false);
    }

    private static void spawnRedFlagFx(float x0, float y0) {
        // blue character sad animation (boy_sad)
        AnimationPresets.idleFrames.switchTrack(13, 3, 40, 40);
        AnimationPresets.idleFrames.startKeyframe(13);
        AnimationPresets.idleFrames.setValues(x0, y0);
        AnimationPresets.idleFrames.configureKeyframe(-86567778, 1, 6, true, -1, 4, false, false);
    }

    private static void spawnRedCaptureFx(float x0, float y0) {
        // red character spell animation (goblin_spell)
        AnimationPresets.walkFrames.switchTrack(13, 3, 40, 40);
        AnimationPresets.walkFrames.startKeyframe(13);
        AnimationPresets.walkFrames.setValues(x0, y0);
        AnimationPresets.walkFrames.configureKeyframe(-1264954993, 1, 8, true, -1, 8, false, false);
    }

    private static void spawnRedTrailFx(float x0, float y0) {
        // red character joy animation (goblin_joy)
        AnimationPresets.walkFrames.switchTrack(11, 3, 40, 40);
        AnimationPresets.walkFrames.startKeyframe(11);
        AnimationPresets.walkFrames.setValues(x0, y0);
        AnimationPresets.walkFrames.configureKeyframe(870057531, 1, 8, true, -1, 8, false, false);
    }

    /**
     * Switching the red track to 14 is what lets moveRedFlag begin a red move.
     */
    private static void spawnRedMoveFx(float x0, float y0) {
        // red character jump animation (goblin_jump)
        AnimationPresets.walkFrames.switchTrack(14, 3, 40, 40);
        AnimationPresets.walkFrames.startKeyframe(14);
        AnimationPresets.walkFrames.setValues(x0, y0);
        AnimationPresets.walkFrames.configureKeyframe(-862248859, 1, 16, true, -1, 16, false, false);
    }


    public void initialize(Context appContext){
        // Creates the 21 slots that loadLevelFile fills and buildLevelSaveString reads, then loads
        // the file.
        levels = new LevelInfo[21];
        for (int idx = 0; idx < levels.length; ++idx) {
            levels[idx] = new LevelInfo();
        }
        mElapsed = 0;
        loadLevelFile(appContext);
    }

    public void loadLevelFile(Context appContext) {
        AssetManager assets = appContext.getAssets();
        // 12 = CTF
        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        try {
            inputStream = assets.open("Game/Mode_LevelFiles/CatchTheFlag.txt");
            streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            String line = null;
            int index = 0;
            do {
                line = reader.readLine();
                // Blank lines and lines starting with '//' are skipped. Each other line is split
                // on '~' into level id, two targets, six thresholds and the bonus slot, and fills
                // the next slot in order.
                if (line != null
                        && !line.startsWith("//")
                        && line.trim().length() != 0) {
                    String[] tokens = line.split("~");
                    levels[index].levelId = Integer.parseInt(tokens[0]);
                    levels[index].targetA = Integer.parseInt(tokens[1]);
                    levels[index].targetB = Integer.parseInt(tokens[2]);
                    levels[index].thresholds[0] = Integer.parseInt(tokens[3]);
                    levels[index].thresholds[1] = Integer.parseInt(tokens[4]);
                    levels[index].thresholds[2] = Integer.parseInt(tokens[5]);
                    levels[index].thresholds[3] = Integer.parseInt(tokens[6]);
                    levels[index].thresholds[4] = Integer.parseInt(tokens[7]);
                    levels[index].thresholds[5] = Integer.parseInt(tokens[8]);
                    levels[index].bonusSlot = Integer.parseInt(tokens[9]);
                    // displayId copies levelId, and the reward fields start at 0 for every level.
                    levels[index].displayId = levels[index].levelId;
                    levels[index].rewardId = 0;
                    levels[index].rewardAmount = 0;
                    index++;
                }
            } while (line != null);
            inputStream.close();
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (streamReader != null) streamReader.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Default save strings are written only while the 'DefModes12' preference is false.
        // Setting it afterwards keeps this block from running again on later loads.
        boolean initialized = IGT_GameActivity.preferences
                .getBoolean("DefModes12", false, false);
        if (!initialized) {
            for (int lvlIdx = 0; lvlIdx < 21; ++lvlIdx) {
                int levelNum = lvlIdx + 1;
                // Each default string holds 14 fixed fields, including mode 12 and the level
                // number. The fields from buildLevelSaveString follow from index 14, which is
                // where describeLevel starts reading.
                String defaultLevel = (new StringBuilder(
                        "0~0~0~"))
                        .append("12").append("~")
                        .append(levelNum).append("~false~false~false")
                        .append("~0~0~false~-1~-1~0~").toString();
                String pointsData = buildLevelSaveString(0,
                        levelNum);
                defaultLevel = (new StringBuilder())
                        .append(defaultLevel).append(pointsData).toString();
                GameProgress.putPreGen(12, levelNum,
                        defaultLevel, false);
                GameProgress.putDefLevel(12, levelNum,
                        defaultLevel, false);
            }
            IGT_GameActivity.preferences.setBoolean("DefModes12",
                    true, true);
            // Stores the generated levels after the flag is set.
            GameProgress.commitLevels();
        }
    }

    public void startGame() {
        turnCount =0;
        turnEnded =false;
        bestRedCount =0;
        bestBlueCount =0;
        turnPhase=1;
        int levelType;
        // The level's parts are applied before applyModeConfig. Index 16 later gives the level
        // number, 17 the power type and 24 flagsToWin.
        levelType = GateRenderer.getSelectedLevelId();
        String[] shortlevelInfo= GameProgress.getPointsParts(levelType);
        levelLoader.applyLevel(levelType,shortlevelInfo);


        applyModeConfig(levelType);

        // Every cell is reset to disabled, unselected, unflagged and unowned, with its tap and
        // team history cleared.
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                Board.cells[col][row].enabled = false;
                Board.cells[col][row].isSelected = false;
                Board.cells[col][row].tapCount = 0;
                Board.cells[col][row].lastTeam =0;
                Board.cells[col][row].pendingTeam =0;
                Board.cells[col][row].flagged = false;			
                Board.cells[col][row].team=0;
                Board.cells[col][row].claimed=false;
            }
        }
        bonusCount=30;
        teamCounts[1] =0;
        teamCounts[2] =0;
        teamCounts[0] =0;
        pendingTurnEnd =false;
        blueTurnShown=true;
        turnTimer=0;
        newBlueLevel=0;
        shownBlueLevel=0;
        newRedLevel=0;
        shownRedLevel=0;
        pendingAnimation=false;
        // Both characters start on step 0 of their tables.
        float bX=blueCellCoords[0][0]+32;
        float bY=blueCellCoords[0][1]+40;  
        float rX=redCellCoords[0][0]+32;
        float rY=redCellCoords[0][1]+40;  
        blueFlagMover.startX=bX;   
        blueFlagMover.startY=bY; 
        redFlagMover.startX=rX;  
        redFlagMover.startY=rY;  			
        blueFlagMover.moving =false;
        blueFlagMover.progress =0;
        // Blue's arrived flag starts true and red's false, so updateGame's reaction check, which
        // needs both false, stays off until the first updateFlagPositions.
        blueFlagMover.arrived =true;
        redFlagMover.arrived =false;
        redFlagMover.moving =false;
        redFlagMover.progress =0;
        switchTurnPending =false;
        drawBlueMarker(bX,bY);
        drawRedMarker(rX,rY);
        Board.streakCount = 0;
        Board.actionCount = 0;
        Board.turnCounter = 0;
        Board.levelNumber = Integer.parseInt(shortlevelInfo[16]);
        Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
        PowerManager2.powerType = Integer.parseInt(shortlevelInfo[17]);
        NegativePowerMode.mode = -1;
        NegativePowerMode.modeActive = false;
        recalcPending = false;
        flagsToWin=Integer.parseInt(shortlevelInfo[24]);
        // randomDelay gets 100 plus Board.nextRandom(1000).
        randomDelay=100+ Board.nextRandom(1000);
        // The eight entries of the first colour set become the active colours.
        System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
        mElapsed =0;
        GameFlow.modeIndex=-1;
        GameFlow.refresh();
        // Outside tutorial the mode index stays -1; the tutorial starts at step 0.
        if (GameFlow.tutorialMode)	 {		
            GameFlow.modeIndex=0;
            GameFlow.showStep(0);        
        }                      
    }

    public static void updateCellPulses(){
        float maxTime=6;
        boolean fillComplete =true;	
        float elapsedTime= GameRenderer.getElapsedTime();
        int sxPos=0;
        int syPos=0;
        float dstHW_base=Board.spriteHalfWidth/1.0f;
        float dstHH_base=Board.spriteHalfHeight/1.0f;
        for (int col=0;col<9;col++) {
            for (int row = 0; row < 9; row++) {          	 
                if (Board.cells[col][row].isPulsing && Board.cells[col][row].spriteIndex >= 0) {
                    // pulseTime grows by elapsed/400 each frame. At 6 the cell becomes team 1 and
                    // stops pulsing, which is how the red cells marked by clearExcessRed turn
                    // blue.
                    Board.cells[col][row].pulseTime += elapsedTime * 1.0f/400.0f;
                    if (Board.cells[col][row].pulseTime >=maxTime){Board.cells[col][row].team=1;Board.cells[col][row].pulseTime =0;Board.cells[col][row].fillProgress=0;Board.cells[col][row].isPulsing =false;Board.cells[col][row].isAnimating =false;}                    
                    // The sine changes the drawn size by up to 15%: at pulseTime 0.5 the half
                    // sizes are 1.15 times base, and at 1.5 they are 0.85 times base.
                    float pulse = (float) Math.sin(Board.cells[col][row].pulseTime * Math.PI);
                    float dstHW =dstHW_base +dstHW_base*pulse*0.15f;
                    float dstHH =dstHH_base +pulse*dstHH_base*0.15f;
                    SpriteRenderer2.drawSpriteScaled(Board.textureIds[Board.cells[col][row].spriteIndex], true, new float[]{Board.cells[col][row].drawX, Board.cells[col][row].drawY,dstHW,dstHH, sxPos, syPos, 0.125f, 1.0f, 0.5f, 0.5f});	
                    fillComplete =false;
                }                
            }        
        }       
        // A pending recount runs only on a frame when no cell pulsed. teamCounts and the flags
        // therefore update after every converted cell has settled.
        if (fillComplete ) {
            if(recalcPending){ countTeamFlags();updateFlagPositions();recalcPending =false;}
        }	
    }

    /**
     * Scans the board column by column. The first keepCount enabled red cells start pulsing and
     * later turn blue. Other red cells are counted, and once that count reaches flagsToWin, that
     * cell and each later enabled red cell are emptied. Example: with flagsToWin 5, keepCount 2
     * and eight red cells, two pulse, the next four count 1 to 4, and the last two are cleared.
     * Blue then gets the turn.
     */
    public static void clearExcessRed(int keepCount){
        int usedCells =0;
        int totalMoves =0;
        for (int i=0;i<9;i++)
            for (int j=0;j<9;j++)
            {
                if (usedCells <keepCount && Board.cells[i][j].enabled && Board.cells[i][j].team==2  ){
                    Board.cells[i][j].claimed =true;
                    Board.cells[i][j].isPulsing =true;
                    Board.cells[i][j].isAnimating =true;
                    usedCells++;
                }            
                if (Board.cells[i][j].team==2  && Board.cells[i][j].enabled && !Board.cells[i][j].isPulsing )totalMoves++;
                if (     totalMoves   >= flagsToWin  && Board.cells[i][j].enabled && Board.cells[i][j].team==2 ){
                    Board.cells[i][j].team=0 ;
                    Board.cells[i][j].claimed=false;                
                    Board.cells[i][j].fillProgress=0;                
                }
            }		   
        // recalcPending holds the recount until the pulses finish.
        recalcPending =true;  
        turnPhase=1;
        switchTurnPending =false;
        pendingAnimation =false;
        pendingTurnEnd =false;
    }


    public void checkWinCondition() {
        // While play runs, the result is 1 only when blue has reached flagsToWin and the board,
        // the recount and both movers have all settled. On any other frame it is reset to 0.
        if (Board.playState > 0){
            if (teamCounts[1] >= flagsToWin && Board.isIdle()
                    && !recalcPending && !blueFlagMover.moving && !redFlagMover.moving) {
                Board.levelResult = 1;
            } else {
                Board.levelResult = 0;
            }
        }
        // The loss check runs whatever the playState. If red reaches flagsToWin, or
        // Board.hasMoves(2) returns false, play ends with result 2 and mode 7, once everything has
        // settled.
        if ((teamCounts[2] >= flagsToWin || !Board.hasMoves(2))
                && Board.isIdle() && !recalcPending
                && !blueFlagMover.moving && !redFlagMover.moving) {
            Board.playState = 0;
            Board.levelResult = 2;
            Board.setMode(7);
        }
    }

    public String buildLevelSaveString(int modeId, int level) {
        // Joins the level's fields with '~', reward fields first. level is 1-based, so level 1
        // reads levels[0].
        return levels[level - 1].rewardId + "~"
                + levels[level - 1].rewardAmount + "~" + levels[level - 1].targetA + "~"
                + levels[level - 1].targetB + "~" + levels[level - 1].thresholds[0] + "~"
                + levels[level - 1].thresholds[1] + "~" + levels[level - 1].thresholds[2] + "~"
                + levels[level - 1].thresholds[3] + "~" + levels[level - 1].thresholds[4] + "~"
                + levels[level - 1].thresholds[5] + "~"
                + levels[level - 1].bonusSlot + "~" + levels[level - 1].displayId + "~"
                + levels[level - 1].extraA + "~" + levels[level - 1].extraB;
    }

    public String describeLevel(int levelNum, MapPoint mapPoint) {
        // Field 14 of the stored default sets hasReward when it is at least 1, and field 15
        // becomes rewardValue. Fields 14 onward are rejoined with '~' and returned.
        String[] levelData = GameProgress.getDefLevel(12, levelNum);
        boolean hasBonus = Integer.parseInt(levelData[14]) >= 1;
        int bonusSlot = Integer.parseInt(levelData[15]);
        mapPoint.hasReward = hasBonus;
        mapPoint.rewardValue = bonusSlot;
        StringBuilder desc = new StringBuilder();
        for (int i = 14; i < levelData.length; ++i) {
            if (i < levelData.length - 1) {
                desc.append("").append(levelData[i]).append("~");
            } else {
                desc.append("").append(levelData[i]);
            }
        }
        return desc.toString();
    }


    public void preloadTextures() {
        // Each id that the marker and spawn methods pass to configureKeyframe is registered here
        // with its image path.
        SpriteRenderer2.loadResourceTexture(R.drawable.sys_hand, 256.0f, 64.0f);
        SpriteRenderer2.loadAssetTexture(-1032254056, "Game/NegPowers/Alien/alien_ideal.png", false);
        SpriteRenderer2.loadAssetTexture(936035740, "Game/Characters/boy_joy.png", false);
        SpriteRenderer2.loadAssetTexture(713995849, "Game/Characters/boy_fall.png", false);
        SpriteRenderer2.loadAssetTexture(-86567778, "Game/Characters/boy_sad.png", false);
        SpriteRenderer2.loadAssetTexture(-1712082339, "Game/Characters/boy_ideal.png", false);
        SpriteRenderer2.loadAssetTexture(-2013236292, "Game/NegPowers/Goblin/goblin_ideal_256.png", false);
        SpriteRenderer2.loadAssetTexture(-862248859, "Game/NegPowers/Goblin/goblin_jump_256.png", false);
        SpriteRenderer2.loadAssetTexture(562694763, "Game/Characters/boy_color.png", false);
        SpriteRenderer2.loadAssetTexture(870057531, "Game/NegPowers/Goblin/goblin_joy_256.png", false);
        SpriteRenderer2.loadAssetTexture(-302169732, "Game/Characters/boy_jump.png", false);
        SpriteRenderer2.loadAssetTexture(-1264954993, "Game/NegPowers/Goblin/goblin_spell_256.png", false);
    }

    public static void drawFlagCell(int col, int row) {
        // Owned cells fill in over time: fillProgress grows by delta times 4/6000 and caps at 1,
        // so a fill takes 1500 delta units. The row index sets x and the col index sets y, shifted
        // 124 down. Unowned or disabled cells draw nothing.
        float elapsedTime= GameRenderer.currentFrameTime -  GameRenderer.lastFrameTime;	
        float x=0;
        float y=0;	    				
        if (Board.cells[col][row].enabled){
            if (Board.cells[col][row].team==1){
                Board.cells[col][row].fillProgress +=elapsedTime*  4.0f / 6000.0f;
                if (Board.cells[col][row].fillProgress >=1.0f)Board.cells[col][row].fillProgress=1.0f;
                x=Board.boardLeft +  Board.cellWidth * row  ;
                y=Board.cellHeight * col  ;				    
                SpriteRenderer2.drawAtlasFrame(-1770283475, "ctf_green2.jpg", false, x, y+124,   Board.cellWidth, Board.cellHeight, 0, 0, 1, 1, Board.cells[col][row].fillProgress, 0, 0);
            }	
            else if (Board.cells[col][row].team==2){ 
                Board.cells[col][row].fillProgress +=elapsedTime*  4.0f / 6000.0f;
                if (Board.cells[col][row].fillProgress >=1.0f)Board.cells[col][row].fillProgress=1.0f;
                x=Board.boardLeft +  Board.cellWidth * row  ;
                y=  Board.cellHeight * col;				    
                SpriteRenderer2.drawAtlasFrame(-1770283475, "ctf_red2.jpg", false, x,y+124,   Board.cellWidth, Board.cellHeight, 0, 0, 1, 1, Board.cells[col][row].fillProgress, 0, 0);
            }
        }	
    }

    public static void rewardForLevel(MapPoint mapPost, String[] levelParts) {
        // Parts 24 and 17 of the level data go to the alert banner for mode 12.
        int rewardVal = Integer.parseInt(levelParts[24]);
        int targetA = Integer.parseInt(levelParts[17]);
        GameScreen.drawAlertBanner(12, rewardVal, 0, targetA, 0, -1, null);
    }

    public static void spendBonus()
    {
        // Preference 99 holds a balance that changes in steps of 1000. On even turns, a balance of
        // at least 2000 pays 1000 for one bonus: 2500 drops to 1500 and bonusCount falls by one.
        // Odd turns and smaller balances change nothing.
        int currentMoves= IGT_GameActivity.preferences.getInt(99,0, false);				
        if (Board.turnCounter % 2 == 0 ) 
        {			
            if (currentMoves >= 2000)
            {
                bonusCount--;
                currentMoves= currentMoves-1000;
                IGT_GameActivity.preferences.setInt(99, currentMoves, true);	
            }
        }				
    }	

    public static void grantBonus()
    {
        // Adds one bonus and 1000 to the stored balance; the shown code sets no upper limit.
        int currentMoves= IGT_GameActivity.preferences.getInt(99,0, false);				
        bonusCount++;                 
        currentMoves= currentMoves+1000;
        IGT_GameActivity.preferences.setInt(99, currentMoves, true);	                    
    }

    /** A flag sliding along a curve from one bar cell to the next. */
    private static class FlagMover {
        /**
         * The start, control and end points define the curve, and progress runs from 0 to 1 along
         * it. moving stays true from planning until arrival, and arrived marks that the reaction
         * after a move has played.
         */
        float startX, startY, controlX, controlY, endX, endY, progress;
        boolean moving, arrived;
    }
}
