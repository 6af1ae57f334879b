/*
 * Turns a finger path into cuts on the 9×9 board and draws the knife trail. drawTrail samples the
 * shared trailPath through trailMeasure once per unit of length, stores each sample in trailPoints
 * and passes the matching board cell to tryCut. It then redraws every stored sample as two sprite
 * batches and draws a marker near the touch point. tryCut changes Board cell state according to
 * Board.levelType and counts cuts in SpellPowers.slashCount. When 3750 ms have passed since
 * lastSpawnTime, drawTrail calls finishSlice, which applies the count, clears the sliced flags and
 * refreshes the board; reset starts the next slice.
 */
package com.ralrozo.an.effects;

import android.graphics.Path;
import android.graphics.PathMeasure;

import com.ralrozo.an.animation.SliceEffect;
import com.ralrozo.an.board.CatchTheFlagMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.SoundPlayer;

/** Manages the finger trail, hit detection and slice spawning. */
public class KnifeTrail {
    /**
     * Shared path the trail is sampled from; trailMeasure is built on it so drawTrail can read its
     * length and positions along it.
     */
    public static final Path trailPath = new Path();
    public static final PathMeasure trailMeasure = new PathMeasure(trailPath, false);
    /**
     * Holds up to 800 samples, each as x, y, inner quad size, outer quad size; drawTrail stops
     * sampling once all rows are filled.
     */
    private static final float[][] trailPoints = new float[800][4];
    /**
     * Counts the filled samples, which is also the path distance already sampled, because sample i
     * is taken at distance i.
     */
    private static int pointCount;
    public static boolean cutting;
    public static boolean flushPending;
    /**
     * Start of the slice timer: drawTrail ends the slice once GameRenderer.currentFrameTime is
     * 3750 ms or more past it.
     */
    public static long lastSpawnTime;
    private static float trailWidth = 40f;

    /**
     * Starts a new slice: sampling begins again at distance 0, the timeout restarts from now and
     * the slash tally is cleared; trailPath itself is left as it is.
     */
    public static void reset() {
        pointCount = 0;
        cutting = false;
        lastSpawnTime = System.currentTimeMillis();
        SpellPowers.slashCount = 0;
    }

    /** Cut along the trail, draw trail circles + knife cut texture, end the slice on timeout */
    public static void drawTrail() {
        // one trail point per unit of path length
        int t = (int)trailMeasure.getLength();
        // Samples only new whole units of length; e.g. length 12.7 with pointCount 5 gives t = 12,
        // samples at distances 5 to 11 and leaves pointCount at 12, so the fraction waits for the
        // path to grow.
        while (t > pointCount && pointCount < trailPoints.length) {
            float[] pos = new float[2];
            trailMeasure.getPosTan(pointCount, pos, null);
            float x = pos[0];
            float y = pos[1];
            trailPoints[pointCount][0] = pos[0]; 
            trailPoints[pointCount][1] = pos[1]; 
            // Inner size 5 feeds batch 1002 and outer size 15 feeds batch 1003; both quads are
            // centred on the sample.
            trailPoints[pointCount][2] = 5f; 
            trailPoints[pointCount][3] = 15f;
            pointCount++;
            // A sample off the board still reaches tryCut, which rejects it with its own bounds
            // check.
            int col = Board.columnAt(x);
            int row = Board.rowAt(y);
            tryCut(row, col);
            // In level type 12 a flagged cell under the sample is claimed; the bounds check runs
            // first so cells is never indexed with an off-board row or column.
            if (Board.levelType == 12) {
                if (Board.isInBounds(row, col) && Board.cells[row][col].hasFlag) {
                    CatchTheFlagMode.claimCell(row, col);
                }
            }
        }        
        long current = System.currentTimeMillis();
        // Every frame the whole trail is rebuilt from sample 0: each batch is sized to pointCount,
        // filled, started and only then drawn with its texture.
        SpriteRenderer2.selectBatch(1002, pointCount, true); 
        for (int i = 0; i < pointCount; i++) {            
            // The top-left corner is the sample minus half the size, so the quad is centred on it;
            // e.g. sample (100,200) with size 5 gives a 5×5 quad at (97.5,197.5) covering the full
            // texture.
            SpriteRenderer2.addBatchQuad(1002, true, trailPoints[i][0] -trailPoints[i][2]*0.5f, trailPoints[i][1] -trailPoints[i][2]*0.5f, trailPoints[i][2], trailPoints[i][2], 0, 0, 1, 1, 0);            
        }
        SpriteRenderer2.startBatch(1002, true);
        SpriteRenderer2.selectBatch(1003, pointCount, true); 
        for (int i = 0; i < pointCount; i++) {            
            SpriteRenderer2.addBatchQuad(1003, true, trailPoints[i][0] -trailPoints[i][3]*0.5f, trailPoints[i][1] -trailPoints[i][3]*0.5f, trailPoints[i][3], trailPoints[i][3], 0, 0, 1, 1, 0);                    
        }
        SpriteRenderer2.startBatch(1003, true);
        SpriteRenderer2.drawBatchTexture(1003, 486993211, 1);
        SpriteRenderer2.drawBatchTexture(1002,  R.drawable.knife_cut_32x32, 1);
        // In level type 9, once 15 bursts have been spawned, the touch marker is not drawn;
        // otherwise a 64×64 sprite is drawn near the touch point.
        if (Board.levelType == 9 && GemModeLogic.spawnCounter >= 15  ) {
            
        } else {
            float keyLevel = 64;
            float[] keyQuad = new float[10];
            // The sprite is placed at touchX and 32 past touchY, half of its 64 size.
            keyQuad[0] = Board.touchX; keyQuad[1] = Board.touchY+32; keyQuad[2] = keyLevel;
            keyQuad[3] = keyLevel; keyQuad[4] = 0; keyQuad[5] = 0;
            keyQuad[6] = 0.125f; keyQuad[7] = 0.5f;
            keyQuad[8] = 0.08f; keyQuad[9] = 0.76f;
            SpriteRenderer2.drawSpriteScaled(-1780622042, true, keyQuad);               
        }

        // In level type 9 this timeout never ends the slice. In other levels during a challenge,
        // fewer than 3 slashes resets the charges. With spell 103 and at least 3 slashes, one
        // power and one charge are consumed before finishSlice runs.
        if(GameRenderer.currentFrameTime - lastSpawnTime >= 3750) {
            //Time Running Out!            
            if (Board.levelType != 9) {
                if (GameFlow.challengeActive) {
                    if (SpellPowers.slashCount < 3) {
                        GameFlow.resetCharges();                
                    }
                    // The flag is read again here because resetCharges has already run.
                    if (GameFlow.challengeActive) {
                        if (GameFlow.challengeSpell == 103) {
                            if (SpellPowers.slashCount >= 3) {                                
                                SpellPowers.consumePower(103, 1);
                                GameFlow.consumeCharges(1);
                            }
                        }
                    }
                }
                finishSlice();
            }
        }
    } 

    /** Try to cut piece at tapped cell */
    public static boolean tryCut(int row, int col) {
        // Returns true only for an in-bounds cell whose tile type is non-negative, outside 8 to
        // 12, and not yet sliced. Any other cell returns false and is left unchanged, so cells
        // already cleared to -1 are skipped when later samples cross them.
        if (Board.isInBounds(row, col)) {
            if (!(Board.cells[row][col].tileType<0) && !((Board.cells[row][col].tileType>=8) && (Board.cells[row][col].tileType<=12)) && !Board.cells[row][col].sliced) {
                if (Board.levelType == 9) {
                    // A blocked cell in level type 9 is removed through NegativePowerMode unless
                    // its mode is 2, then cleared to -1 so it is cut once.
                    if (Board.cells[row][col].isBlocked == true) {
                        if (Board.cells[row][col].isBlocked) {
                            if (NegativePowerMode.mode != 2) {
                                NegativePowerMode.removePiece(row, col);    
                            }
                        }
                        Board.cells[row][col].tileType = -1;
                        // Throttles the cut sound to at most one start per 100 ms by pushing
                        // Board.nextCutSoundTime ahead after each play.
                        if (MainMenuScreen.isSoundOn() && System.currentTimeMillis() >= Board.nextCutSoundTime) {
                            SoundPlayer.releaseSound(R.raw.knifecut_sud);    
                            SoundPlayer.playSoundOn(R.raw.knifecut_sud, true);    
                            Board.nextCutSoundTime = System.currentTimeMillis() + 100;
                        }
                    } else {
                        // Handles every trail slot whose index matches this cell's tile type.
                        for (int i = 0; i < GemModeLogic.trailSlots.length; i++) {                            
                            if (GemModeLogic.trailSlots[i].index == Board.cells[row][col].tileType) {
                                int maxCount = 0;
                                // Searches only when the slot is unassigned (-1,-1) or already
                                // points at this cell. It takes the other unblocked same-type cell
                                // with the largest stackCount, which must be strictly above
                                // maxCount. Stacks of 0 never win, and on a tie the first cell in
                                // row-major order is kept. E.g. stacks 2 at (0,3) and 5 at (4,4)
                                // move the slot to (4,4) with count 5.
                                if ((GemModeLogic.trailSlots[i].row == row && GemModeLogic.trailSlots[i].column == col) || (GemModeLogic.trailSlots[i].row == -1 && GemModeLogic.trailSlots[i].column == -1)) {
                                    //We find correct slot
                                    //we start looking for new position.
                                    for (int r = 0; r < 9; r++) {
                                        for (int c = 0; c < 9; c++) {
                                            if (!Board.cells[r][c].isBlocked) {
                                                if(Board.cells[r][c].tileType == GemModeLogic.trailSlots[i].index) {
                                                    if ((r != row || c != col)) {//this is not the current cell which we found 
                                                        if (Board.cells[r][c].stackCount > maxCount) {
                                                            //this is a bigger stack, save it and next continue search
                                                            GemModeLogic.trailSlots[i].row = r;
                                                            GemModeLogic.trailSlots[i].column = c;
                                                            GemModeLogic.trailSlots[i].touchX = Board.columnX(c);
                                                            GemModeLogic.trailSlots[i].touchY = Board.rowY(r);
                                                            maxCount = Board.cells[r][c].stackCount;
                                                            GemModeLogic.trailSlots[i].count = maxCount;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // A burst spawns when the slot is assigned and now sits on another
                                // cell or a stack was found.
                                if (GemModeLogic.trailSlots[i].row != -1 && (GemModeLogic.trailSlots[i].row != row || GemModeLogic.trailSlots[i].column != col || maxCount > 0)) {  
                                    // Fills the burst at index spawnCounter, going from this
                                    // cell's screen position to the slot's screen position in this
                                    // cell's colour.
                                    GemModeLogic.burstSlots[GemModeLogic.spawnCounter].color = Board.cells[row][col].tileType; //color   
                                    GemModeLogic.burstSlots[GemModeLogic.spawnCounter].destX = (GemModeLogic.trailSlots[i].touchX); //Dest x
                                    GemModeLogic.burstSlots[GemModeLogic.spawnCounter].destY  = (GemModeLogic.trailSlots[i].touchY); //dest y
                                    GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceX = (Board.columnX(col));  //source x                    
                                    GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceY = (Board.rowY(row)); // source y 
                                    float dx = GemModeLogic.burstSlots[GemModeLogic.spawnCounter].destX - GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceX; 
                                    float dy = GemModeLogic.burstSlots[GemModeLogic.spawnCounter].destY - GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceY; 
                                    float angle = (float) Math.atan2(dy, dx);


                                    // Non-negative angles (dy ≥ 0) put the control point at the
                                    // midpoint x. For negative angles, a destination left of
                                    // straight up (below -1.57) puts it 50 right of the source,
                                    // otherwise 50 left. Control y is always sourceY - 50. E.g.
                                    // source (100,300) to dest (40,100) gives angle ≈ -1.86 and
                                    // control (150,250).
                                    if (angle >= 0 && angle <= 3.15f) {
                                        int side = (angle < 1.57f) ? -1 : ((angle == 1.57f) ? 0 : 1);
                                        GemModeLogic.burstSlots[GemModeLogic.spawnCounter].controlX  = ((GemModeLogic.burstSlots[GemModeLogic.spawnCounter].destX +    
                                                GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceX)/2); //center x;                    
                                        GemModeLogic.burstSlots[GemModeLogic.spawnCounter].controlY = GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceY - 50; // center
                                    } else {                                
                                        GemModeLogic.burstSlots[GemModeLogic.spawnCounter].controlX  = (angle < -1.57f ) ? (GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceX + 50) : (GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceX -50); //center x;                    
                                        GemModeLogic.burstSlots[GemModeLogic.spawnCounter].controlY = GemModeLogic.burstSlots[GemModeLogic.spawnCounter].sourceY - 50; // center
                                    }
                                    GemModeLogic.burstSlots[GemModeLogic.spawnCounter].active = true;
                                    GemModeLogic.spawnCounter++;
                                    Board.cells[row][col].tileType = -1;  
                                    
                                    // The slot's stack must absorb this cell's count before that
                                    // count is set to 1; e.g. slot 5 plus cell 2 gives 7, and the
                                    // cell becomes 1 in both cells and liveCells.
                                    Board.cells[GemModeLogic.trailSlots[i].row][GemModeLogic.trailSlots[i].column].stackCount += Board.cells[row][col].stackCount;
                                    Board.liveCells[row][col].stackCount = 1;
                                    Board.cells[row][col].stackCount = 1;
                                }
                                // A coin on the cell is collected whether or not a burst was
                                // spawned.
                                if (Board.cells[row][col].hasCoin) {
                                    CoinManager.collectCoin(row, col);
                                    MainMenuScreen.addCoinEffect(1,1);
                                }                        
                                if (MainMenuScreen.isSoundOn() && System.currentTimeMillis() >= Board.nextCutSoundTime) {
                                    SoundPlayer.releaseSound(R.raw.knifecut_sud);    
                                    SoundPlayer.playSoundOn(R.raw.knifecut_sud, true);    
                                    Board.nextCutSoundTime = System.currentTimeMillis() + 100;
                                }
                                // Both the slot cell and this cell are kept at a stackCount of at
                                // least 1.
                                if (GemModeLogic.trailSlots[i].row != -1 && Board.cells[GemModeLogic.trailSlots[i].row][GemModeLogic.trailSlots[i].column].stackCount == 0) {
                                    Board.cells[GemModeLogic.trailSlots[i].row][GemModeLogic.trailSlots[i].column].stackCount = 1; 
                                }
                                if (Board.cells[row][col].stackCount == 0) {
                                    Board.cells[row][col].stackCount = 1;
                                }
                            }
                        }
                        // Set after every qualifying unblocked cut in level type 9, even when no
                        // trail slot matched.
                        GemModeLogic.needsReset = true;
                    }
                } else {
                    // In level type 3 a tile is a goal when it equals the first entry of any of
                    // the first slotCount slots.
                    boolean isGoal = false;
                    if (Board.levelType == 3) {
                        for (int i = 0; i < GemManiaModes.slotCount; i++) {
                            if (Board.cells[row][col].tileType == GemManiaModes.slots[i][0]) {
                                isGoal = true;
                            }
                        }
                    }
                    // in mode 3 only pieces that are not goals get the slice effect
                    if (!Board.cells[row][col].isBlocked && ((Board.levelType != 3 && Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType <= 7) || (Board.levelType == 3 && !isGoal))) {
                        SliceEffect.spawn(R.drawable.fruit_slice, Board.cells[row][col].tileType, Board.cells[row][col].drawX, Board.cells[row][col].drawY);
                    }
                    // A cell with a power kind is marked exploding before kind is cleared below.
                    if (Board.cells[row][col].kind != -1) {
                        PowerManager2.markExploding(row, col);
                    }
                    // Only tile types 0 to 7 are sliced. Unblocked ones add a slash, and the cell
                    // is flagged for finishSlice and cleared with kind and powerState set to -1.
                    // In level type 3, onCellTapped runs here, before the clearing.
                    if (Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType <= 7) {
                        if (!Board.cells[row][col].isBlocked) {    
                            SpellPowers.slashCount++;
                        }
                        if (Board.levelType == 3) {
                            PowerManager2.onCellTapped(row, col);
                        } 
                        Board.cells[row][col].sliced = true;
                        if (Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType <=7) {
                            Board.cells[row][col].tileType = -1;
                        }
                        Board.cells[row][col].kind = -1;
                        Board.cells[row][col].powerState = -1;
                        if (MainMenuScreen.isSoundOn() && System.currentTimeMillis() >= Board.nextCutSoundTime) {
                            SoundPlayer.releaseSound(R.raw.knifecut_sud);    
                            SoundPlayer.playSoundOn(R.raw.knifecut_sud, true);    
                            Board.nextCutSoundTime = System.currentTimeMillis() + 100;
                        }
                    }
                    // Outside level type 3, onCellTapped runs for every qualifying cell, including
                    // types above 12, after the fields above are cleared.
                    if (Board.levelType != 3) {
                        PowerManager2.onCellTapped(row, col);                            
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** Finalize the current slice, trigger chain reactions */
    public static void finishSlice() {
        //Finalize the slice
        if (!GameFlow.challengeActive || SpellPowers.slashCount >= 3) {
            // The count is applied only outside a challenge or with at least 3 slashes. Level type
            // 9 applies the burst count and level type 12 applies nothing. Other levels apply
            // slashCount capped at 15, so 22 slashes count as 15.
            if (Board.levelType == 9) {
                Board.applySliceCount(GemModeLogic.spawnCounter);
            } else if (Board.levelType != 12) {
                if (SpellPowers.slashCount >= 15) {
                    SpellPowers.slashCount = 15;
                }            
                Board.applySliceCount(SpellPowers.slashCount);
            }
        }
        // Under the same gate, spell 103's used count rises by one per slice but stops at 2.
        int usedCount = SpellPowers.getUsedCount(103);
        if (!GameFlow.challengeActive || SpellPowers.slashCount >= 3) {
            if (usedCount < 2) {
                SpellPowers.incrementUsedCount(103);
            }
        }                    
        // Clears every sliced flag on the 9×9 board; level type 11 first collects fruit from each
        // sliced cell.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[r][c].sliced) {
                    if (Board.levelType == 11) {
                        ReducingCandyMode.collectFruit(r, c);                    
                    }
                    Board.cells[r][c].sliced = false;
                } 
            }
        }
        // In level type 11 the bonus text is shown at the bonus position only when bonus points
        // were earned.
        if (Board.levelType == 11) {
            if (ReducingCandyMode.bonusPoints > 0) {
                ReducingCandyMode.setTextPosition(ReducingCandyMode.bonusX, ReducingCandyMode.bonusY);
                ReducingCandyMode.bonusActive = true;
            }
        }
        // The board refresh runs after the sliced flags are cleared; pointCount and lastSpawnTime
        // are left for reset.
        Board.refreshBoard();
        SpellPowers.slashCount = 0;
        cutting = false;
        flushPending = false;
        PowerManager2.targetCol = -1;
        PowerManager2.targetRow = -1;
    }
}
