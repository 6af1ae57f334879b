/*
 * Runs a board mode in which bees sit on grid cells, move toward lower first-index rows by their
 * value after each drop, and cost one of three lives when no playable cell remains for them.
 * Per-cell state lives in two static 9x9 grids, bees and hearts, indexed the same way as
 * Board.cells, while Board holds the cell flags (hasBee, beeValue) that the move logic reads. A
 * level is prepared by constructing the mode (which also allocates the spawn thresholds), calling
 * init to read the level table, then startLevel. During play, dropCells, swapCells and clearCell
 * change bee state, updateAnimations advances and draws bees and hearts each frame, and render
 * draws the lives HUD. Level data travels as tilde-separated strings whose field positions are
 * shared by loadLevels, buildLevelString, startLevel and readLevelString.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.ralrozo.an.animation.BeeSwarm;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.WaterEffects;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class ButterflyMode {
    /**
     * One entry per level row read from the asset file, allocated with 21 slots by init;
     * buildLevelString indexes it 1-based.
     */
    public static LevelInfo[] levels;
    /*bee animation timers*/
    private static BeatTimer[] timers;
    /**
     * Animation and draw state per cell, indexed like Board.cells; the logical bee flags stay in
     * Board.cells and must be kept in step with these objects.
     */
    public static final Bee[][] bees = new Bee[9][9];
    /**
     * Floating-heart effects per cell, started when a bee is cleared or lost and advanced and
     * drawn by updateAnimations until their progress reaches 1.
     */
    private static final HeartEffect[][] hearts = new HeartEffect[9][9];
    /**
     * Highest bee value allowed to spawn for each index, 1 to 3. startLevel sets each entry to 2,
     * and spawnNewCells recomputes them from how full each range is.
     */
    private static final int[] columnLimits = new int[9];

    /*Bee spawning*/
    private static int weightOne, weightTwo, weightThree;
    /**
     * Cut points on the weighted roll, filled by startLevel. With weights 60/30/10 they are 40, 10
     * and 0, so a roll of 40..99 gives value 1, 10..39 gives 2 and 0..9 gives 3. The array is
     * created in the BeatTimer constructor, so a ButterflyMode must be constructed before
     * startLevel writes to it.
     */
    private static int[] thresholds;
    /**
     * Compared with Board.randomInt(100) at each spawn cell; startLevel derives it from
     * Board.settingValue, for example 9 gives round(20.0) = 20 and 4 gives round(8.89) = 9.
     */
    private static int spawnChance;

    /*game variables */
    public static boolean finished = false;
    /**
     * Lives left in the current level; the HUD fill and label read it, and dropCells lowers it but
     * never below 0.
     */
    public static byte lives = 3;
    private static int previousLives;
    /**
     * Phase of the heart-size pulse, from 0 to 1. It advances by deltaTime/1200, so one pulse
     * lasts about 1.2 seconds.
     */
    private static float pulsePhase = 0.0F;
    /**
     * Phase of the shimmer on the heart fill edge. It advances by deltaTime/2200 and wraps at 1.
     */
    private static float shimmerPhase;

    /**
     * Shared by all instances; startLevel hands it the selected level id and that level's stored
     * fields.
     */
    private static final ScoreAdjuster scoreAdjuster = new ScoreAdjuster();

    /**
     * The four timers are built as (period, frame count), so the elapsed value of timers[0] grows
     * by 4 frames per 1000 ms and that of timers[3] by 4 per 600 ms. Building each timer also
     * replaces the static thresholds array with a new zeroed one.
     */
    public ButterflyMode(){
        timers=new BeatTimer[4];
        timers[0]=new BeatTimer(1000,4);
        timers[1]=new BeatTimer(800,4);
        timers[2]=new BeatTimer(750,4);
        timers[3]=new BeatTimer(600,4);

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                bees[i][j] = new Bee();
                hearts[i][j] = new HeartEffect();
            }
        }
    }

    private static boolean isFinished() {
        return finished;
    }

    /**
     * The first pass measures how full each range is: cells are read as Board.cells[col][row],
     * with col limited to Board.rangeStart[row]..Board.rangeEnd[row], and an enabled cell counts
     * as blocked. The second pass places bees on cells that pass the range-end test and the random
     * spawnChance roll.
     */
    public static void spawnNewCells() {
        for (int row = 0; row < 9; row++) {
            int freeCount = 0;
            int blockedCount = 0;

            for (int col = 0; col < 9; col++) {
                if (col < Board.rangeStart[row] || col > Board.rangeEnd[row]) continue;
                if (!Board.cells[col][row].enabled) {
                    freeCount++;
                } else {
                    blockedCount++;
                }
            }

            // The free share of the range sets the cap: a range of 9 with 3 free cells gives 33
            // percent, which gives a cap of 2. One or zero free cells, or an empty range, gives 3.
            if (freeCount > 1 && Board.rangeStart[row] <= Board.rangeEnd[row]) {
                int freePercent = (freeCount * 100) / (Board.rangeEnd[row] - Board.rangeStart[row] + 1);
                if (freePercent >= 50) {
                    columnLimits[row] = 1;
                } else if (freePercent >= 15) {
                    columnLimits[row] = 2;
                } else {
                    columnLimits[row] = 3;
                }
            } else {
                columnLimits[row] = 3;
            }

            // The blocked count overrides the percentage rule. Fewer than 5 enabled cells forces a
            // cap of 1 and 5 or 6 forces 2, so a cap of 3 only survives with 7 or more enabled
            // cells.
            if (blockedCount < 5) {
                columnLimits[row] = 1;
            } else if (blockedCount < 7) {
                columnLimits[row] = 2;
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (row == Board.rangeEnd[col] && Board.cells[row][col].enabled && columnLimits[col] >= 1 && Board.randomInt(100) <= spawnChance) {
                    int beeValue = 0;
                    int totalWeight = weightOne + weightTwo + weightThree;
                    // With all weights at zero (before startLevel sets them) no roll is made and
                    // the bee value stays 0.
                    if (totalWeight > 0) {
                        int roll = new Random().nextInt(totalWeight);
                        if (roll >= thresholds[0]) {
                            beeValue = 1;
                        } else if (roll >= thresholds[1]) {
                            beeValue = 2;
                        } else if (roll >= thresholds[2]) {
                            beeValue = 3;
                        }
                    }
                    // The rolled value is clipped to the cap, so a rolled 3 in a range capped at 1
                    // becomes a 1.
                    if (beeValue > columnLimits[col]) {
                        beeValue = columnLimits[col];
                    }
                    // A bee is placed still (not falling) at the cell's own position, so
                    // updateAnimations draws it with the looping frame animation.
                    Board.cells[row][col].hasBee = true;
                    Board.cells[row][col].beeValue = beeValue;
                    bees[row][col].active = true;
                    bees[row][col].falling = false;
                    bees[row][col].x = Board.cells[row][col].posX;
                    bees[row][col].y = Board.cells[row][col].posY;
                }
            }
        }
    }

    /**
     * Wraps elapsed into 0..4 by dropping its fraction, then turns the whole frame number into a
     * texture offset of 0, 0.25, 0.5 or 0.75 across a four-frame strip. For example, 5.7 wraps to
     * 1, giving 0.25. Once elapsed has been wrapped, further calls in the same frame leave it
     * unchanged.
     */
    private static void updateTimer(byte timerIndex) {
        if (timers[timerIndex].elapsed > 4) {
            timers[timerIndex].elapsed = (int) (timers[timerIndex].elapsed % 4f);
        }
        timers[timerIndex].fraction = ((int) timers[timerIndex].elapsed / 4f);

    }
    /**
     * Draws the lives heart: a grey heart whose width pulses between 26 and 32, overlaid with a
     * gold heart cropped from the top by the share of lives lost. With 2 lives the crop starts at
     * 0.333 plus up to 0.08 of shimmer, so the gold part is about 15 to 17 units tall.
     */
    private static void drawHud() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
        pulsePhase += 0.00083333335F * deltaTime;
        shimmerPhase += deltaTime * 0.00045454546F;

        // The share of lives lost: 0 at 3 lives, 0.333 at 2, 0.667 at 1. It becomes the top
        // texture coordinate of the gold fill.
        float baseLife = 1.0F - (lives / 3.0F);
        // Each phase restarts at 0 once it reaches 1. The sine of the 0..180 angle then starts
        // again from 0, so the pulse rises and falls once per cycle.
        if (pulsePhase >= 1.0f) pulsePhase = 0.0f;
        if (shimmerPhase >= 1.0f) shimmerPhase = 0.0f;

        float pulseAngle = Tween.easeLinear(pulsePhase, 0.0F, 180.0F, 1.0F);
        float shimmerAngle = Tween.easeLinear(shimmerPhase, 0.0F, 180.0F, 1.0F);

        float pulseOffset = (float) Math.sin(Math.toRadians(pulseAngle)) * 6.0F;
        float shimmerOffset = (float) Math.sin(Math.toRadians(shimmerAngle)) * 0.08F;

        float size = 26.0F + pulseOffset;

        float heartTopY = baseLife;
        float heartHeight = 26.0F;

        // At full lives the whole gold heart is drawn without shimmer; only a partly filled heart
        // gets the moving edge.
        if (lives < 3) {
            heartTopY = baseLife + shimmerOffset;
            heartHeight = 26.0F * (1.0F - heartTopY);
        }

        float[] container = new float[6];
        container[0] = 185.0F;
        container[1] = 27.0F;
        container[2] = size;
        container[3] = 26.0F;
        container[4] = 0.5F;
        container[5] = 1.0F;

        // The bounds returned for the grey heart are used below to centre the lives number on it,
        // as x plus half the width and y plus half the height.
        float[] heartBounds = SpriteRenderer2.drawSpriteScaled(853979937, true, container);
        // Elements 4 to 7 appear to be texture coordinates; starting the v range at heartTopY and
        // shrinking the quad height by the same share crops the gold heart instead of squashing
        // it.
        float[] fillQuad = new float[10];
        fillQuad[0] = 185.0F;
        fillQuad[1] = 27.0F;
        fillQuad[2] = size;
        fillQuad[3] = heartHeight;
        fillQuad[4] = 0.0F;
        fillQuad[5] = heartTopY;
        fillQuad[6] = 1.0F;
        fillQuad[7] = 1.0F;
        fillQuad[8] = 0.5F;
        fillQuad[9] = 1.0F;
        SpriteRenderer2.drawSpriteScaled(1719040866, true, fillQuad);
        FontStyles.merkinNumberStyle.drawTextBlock(5, "" + lives, heartBounds[0] + (0.5F * heartBounds[2]), heartBounds[1] + (0.5F * heartBounds[3]), heartBounds[2], heartBounds[3], 0.5F, -2.0F, Color.YELLOW, 255.0F, 0);
    }
    /**
     * Advances and draws every bee and heart once per frame. render only draws the HUD, so this
     * method must run each frame for bees to appear at all.
     */
    public static void updateAnimations() {
        float workingHeight;
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
        // Movement per frame for falling or returning bees: 8 units per 50 ms, so a 16 ms frame
        // moves 2.56 units.
        workingHeight = deltaTime / 50F * 8.0F;

        // Each timer advances by frames times deltaTime over its period, so timers[3], at 600 ms,
        // runs fastest.
        timers[0].elapsed += (timers[0].speed * deltaTime) / timers[0].period;
        timers[1].elapsed += (timers[1].speed * deltaTime) / timers[1].period;
        timers[2].elapsed += (timers[2].speed * deltaTime) / timers[2].period;
        timers[3].elapsed += (timers[3].speed * deltaTime) / timers[3].period;

        for (int i = 0; i < 9; i++) {
            updateTimer((byte) 3);
            updateTimer((byte) 1);
            updateTimer((byte) 2);
            updateTimer((byte) 0);

            for (int j = 0; j < 9; j++) {
                // A falling bee moves toward smaller Y and a returning bee toward larger Y. Each
                // snaps to targetY and ends its motion once it reaches or passes it, so a start
                // already beyond the target finishes on the next frame.
                if (bees[i][j].active && bees[i][j].falling) {
                    bees[i][j].currentY -= workingHeight;
                    if (bees[i][j].currentY <= bees[i][j].targetY) {
                        bees[i][j].currentY = bees[i][j].targetY;
                        bees[i][j].falling = false;
                    }
                } else if (bees[i][j].active && bees[i][j].returning) {
                    bees[i][j].currentY += workingHeight;
                    if (bees[i][j].currentY >= bees[i][j].targetY) {
                        bees[i][j].currentY = bees[i][j].targetY;
                        bees[i][j].returning = false;
                    }
                }

                // The heart's on-screen Y comes from its easing object. Its X is copied from
                // startX. The effect ends when that Y reaches endX or after one second of progress
                // (0.001 per ms), and reset clears moving, so the draw step below skips it.
                if (hearts[i][j].moving) {
                    hearts[i][j].progress += 0.001F * deltaTime;
                    hearts[i][j].targetY = hearts[i][j].easing.ease(1000.0F, 1.0F, hearts[i][j].startY, hearts[i][j].endX, 1.0F, 0);
                    hearts[i][j].endY = hearts[i][j].startX;

                    if (hearts[i][j].targetY >= hearts[i][j].endX || hearts[i][j].progress >= 1.0F) {
                        hearts[i][j].moving = false;
                        hearts[i][j].reset();
                    }
                }

                if (bees[i][j].active) {
                    // bees on cells still being revealed by the water effect are not drawn yet
                    if (WaterEffects.running && Board.cells[i][j].tileType >= 0
                            && WaterEffects.progress < 13.0F && Board.cells[i][j].revealing) {
                        // This continue also skips the heart drawing further down for the same
                        // cell in this frame.
                        continue;
                    }
                    // A moving bee is drawn at targetX, which holds the X of the cell it came
                    // from, with the first animation frame only. It jumps to its own x once the
                    // motion ends.
                    if (bees[i][j].falling || bees[i][j].returning) {
                        SpriteRenderer2.drawSprite(1103368431, new float[]{bees[i][j].targetX, bees[i][j].currentY, 20.0F, 20.0F, 0.0F, 0.0F, 0.25F, 1.0F, 0.5F, 0.5F});
                        float badgeX = bees[i][j].targetX + (Board.cellWidth * 0.156F);
                        float badgeY = bees[i][j].currentY + (Board.cellHeight * 0.312F);
                        FontStyles.merkinNumberStyle.drawTextBlock(5, "" + Board.cells[i][j].beeValue, badgeX, badgeY, 30.0F, 30.0F, 0.35F, 0f, Color.YELLOW, 255f, 2);
                    } else {
                        // The distance of the cell from the start of its range picks the timer:
                        // the first cell uses the fastest timer (600 ms), the next two use 800 and
                        // 750 ms, and all others use 1000 ms. Cells before the range start are not
                        // drawn.
                        int index = i - Board.rangeStart[j];
                        if (index >= 0) {
                            float texCoordOffset = 0.0f;
                            if (index == 0) {
                                texCoordOffset = timers[3].fraction;
                            } else if (index == 1) {
                                texCoordOffset = timers[1].fraction;
                            } else if (index == 2) {
                                texCoordOffset = timers[2].fraction;
                            } else {
                                texCoordOffset = timers[0].fraction;
                            }
                            SpriteRenderer2.drawSprite(1103368431, new float[]{bees[i][j].x, bees[i][j].y, 20.0F, 20.0F, texCoordOffset, 0.0F, texCoordOffset + 0.25F, 1.0F, 0.5F, 0.5F});
                            float badgeX = bees[i][j].x + (Board.cellWidth * 0.156F);
                            float badgeY = bees[i][j].y + (Board.cellHeight * 0.312F);
                            FontStyles.merkinNumberStyle.drawTextBlock(5, "" + Board.cells[i][j].beeValue, badgeX, badgeY, 30.0F, 30.0F, 0.35F, 0f, Color.YELLOW, 255f, 2);
                        }
                    }
                }

                if (hearts[i][j].moving) {
                    // The heart sprite grows from 20 to 50 units as progress goes from 0 to 1. It
                    // is drawn between beginScene and endScene with the heart's random angle and
                    // current position.
                    float heartSize = hearts[i][j].progress * 30.0F;
                    SpriteRenderer2.beginScene(hearts[i][j].angle, hearts[i][j].endY, hearts[i][j].targetY, 0.0f, 0.0f, 0.0f, 1.0f);
                    float[] params = new float[10];
                    params[0] = hearts[i][j].endY;
                    params[1] = hearts[i][j].targetY;
                    params[2] = 20.0F + heartSize;
                    params[3] = 20.0F + heartSize;
                    params[4] = 0.0f;
                    params[5] = 0.0f;
                    params[6] = 0.25F;
                    params[7] = 1.0f;
                    params[8] = 0.5F;
                    params[9] = 0.5F;
                    SpriteRenderer2.drawSpriteScaled(1103368431, true, params);
                    SpriteRenderer2.endScene();
                }
            }
        }
    }

    /**
     * Starts the swap animation for two cells of the same row. Each cell with a bee (taken from
     * Board.liveCells) is drawn at the other cell's X, starting at the other cell's Y, and returns
     * to its own Y. A cell without a bee has its animation state cleared. It reads liveCells for
     * the bee flags but Board.cells for positions.
     */
    public static void swapCells(int srcCol, int dstCol, int row) {
        if (Board.liveCells[srcCol][row].hasBee) {
            bees[srcCol][row].active = true;
            bees[srcCol][row].falling = false;
            bees[srcCol][row].x = Board.cells[srcCol][row].posX;
            bees[srcCol][row].y = Board.cells[srcCol][row].posY;
            bees[srcCol][row].returning = true;
            bees[srcCol][row].targetX = Board.cells[dstCol][row].posX;
            bees[srcCol][row].currentY = Board.cells[dstCol][row].posY;
            bees[srcCol][row].targetY = Board.cells[srcCol][row].posY;
        } else {
            bees[srcCol][row].reset();
        }

        if (Board.liveCells[dstCol][row].hasBee) {
            bees[dstCol][row].active = true;
            bees[dstCol][row].falling = false;
            bees[dstCol][row].x = Board.cells[dstCol][row].posX;
            bees[dstCol][row].y = Board.cells[dstCol][row].posY;
            bees[dstCol][row].targetX = Board.cells[srcCol][row].posX;
            bees[dstCol][row].currentY = Board.cells[srcCol][row].posY;
            bees[dstCol][row].targetY = Board.cells[dstCol][row].posY;
            bees[dstCol][row].returning = true;
        } else {
            bees[dstCol][row].reset();
        }
    }

    /**
     * When the cell had a bee, a heart flies from the bee's position toward Y 490 and is tilted by
     * up to Board.randomInt(45) degrees, negated when Board.randomInt(10) is below 5. The bee
     * flag, its value and its animation are then cleared even if there was no bee.
     */
    public static void clearCell(int col, int row) {
        if (Board.cells[col][row].hasBee) {
            hearts[col][row].startX = bees[col][row].x;
            hearts[col][row].startY = bees[col][row].y;
            hearts[col][row].midY = bees[col][row].x;
            hearts[col][row].endX = 490.0F;
            hearts[col][row].progress = 0.0f;
            hearts[col][row].moving = true;
            if (Board.randomInt(10) < 5) {
                hearts[col][row].angle = -1 * Board.randomInt(45);
            } else {
                hearts[col][row].angle = Board.randomInt(45);
            }
        }
        Board.cells[col][row].hasBee = false;
        Board.cells[col][row].beeValue = 0;
        bees[col][row].reset();
    }

    /**
     * Marks the bees from index col down to 0 in this row as held; dropCells leaves a held bee in
     * place and takes no life for it.
     */
    public static void blockColumn(int col, int row) {
        for (int i = col; i >= 0; i--) {
            bees[i][row].visible = true;
        }
    }


    /**
     * Releases every hold set by blockColumn. Bee.reset does not touch the visible flag, so this
     * is the only call that clears it.
     */
    public static void clearBlocks() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                bees[i][j].visible = false;
            }
        }
    }

    /**
     * Moves each bee with a value of 1 or more down by its value along the first index. When the
     * landing cell cannot take it, the search keeps going lower. When no row is left, a life is
     * lost. The rows are visited in increasing order and a bee always lands on a smaller row, so
     * each bee moves at most once per call. The spawn step then runs for the same cell, so a
     * range-end cell just emptied can get a new bee in the same pass.
     */
    public static void dropCells() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (Board.cells[row][col].hasBee && Board.cells[row][col].beeValue >= 1) {
                    int targetRow;
                    boolean searching;
                    // A held bee sets searching to false with targetRow at 0, which skips the
                    // search and also the life-loss branch below.
                    if (Board.cells[row][col].beeValue >= 1 && !bees[row][col].visible) {
                        // For example, a bee of value 2 at row 5 first tries row 3. If rows 3, 2,
                        // 1 and 0 are all rejected, targetRow ends at -1. A bee of value 2 at row
                        // 1 starts at -1 and is lost at once.
                        targetRow = row - Board.cells[row][col].beeValue;
                        searching = true;
                    } else {
                        targetRow = 0;
                        searching = false;
                    }
                    // move the bee to the nearest playable cell it can reach
                    while (targetRow >= 0 && searching) {
                        // Only tiles 0..14 that are playable, not locked and free of a bee can take
                        // the bee. Each rejected cell moves the search one row lower.
                        if (Board.cells[targetRow][col].tileType < 0 || Board.cells[targetRow][col].tileType >= 15
                                || !Board.cells[targetRow][col].enabled || Board.cells[targetRow][col].isLocked
                                || Board.cells[targetRow][col].hasBee) {
                            targetRow--;
                            continue;
                        }
                        Board.cells[row][col].hasBee = false;
                        Board.cells[targetRow][col].hasBee = true;
                        Board.cells[targetRow][col].beeValue = Board.cells[row][col].beeValue;
                        Board.cells[row][col].beeValue = 0;
                        bees[row][col].active = false;
                        bees[row][col].reset();
                        // The bee is drawn from the old cell's position (targetX, currentY) and
                        // falls to the new cell's Y, where the falling branch of updateAnimations
                        // stops it.
                        bees[targetRow][col].active = true;
                        bees[targetRow][col].falling = true;
                        bees[targetRow][col].x = Board.cells[targetRow][col].posX;
                        bees[targetRow][col].y = Board.cells[targetRow][col].posY;
                        bees[targetRow][col].targetX = Board.cells[row][col].posX;
                        bees[targetRow][col].currentY = Board.cells[row][col].posY;
                        bees[targetRow][col].targetY = Board.cells[targetRow][col].posY;
                        break;
                    }

                    // no cell left for the bee: a life is lost
                    if (targetRow < 0) {
                        // previousLives keeps the count from before this loss. lives is clamped at
                        // 0, so further losses at zero keep it at 0.
                        previousLives = lives;
                        lives = (byte) (lives - 1);
                        if (lives <= 0) lives = 0;
                        BeeSwarm.spawn(Board.cells[row][col].posX, Board.cells[row][col].posY);
                        Board.cells[row][col].hasBee = false;
                        bees[row][col].reset();
                        hearts[row][col].startX = Board.cells[row][col].posX;
                        hearts[row][col].startY = Board.cells[row][col].posY;
                        // The lost heart flies from the cell toward Y 60. midY is 320 for the
                        // first five column indexes and -32 for the rest.
                        if (col <= 4) {
                            hearts[row][col].midY = 320.0F;
                        } else {
                            hearts[row][col].midY = -32.0F;
                        }
                        hearts[row][col].endX = 60.0F;
                        hearts[row][col].progress = 0.0f;
                        hearts[row][col].moving = true;
                    }
                }

                // The tutorial gets no new bees here. Otherwise the spawn rule matches
                // spawnNewCells, but it also requires tile types 0..14 and an empty cell.
                if (!GameFlow.tutorialMode && row == Board.rangeEnd[col]) {
                    if (columnLimits[col] >= 1 && Board.cells[row][col].tileType < 15 && Board.randomInt(100) <= spawnChance) {
                        boolean isMatch = false;
                        if (!Board.cells[row][col].hasBee) {
                            if (Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType < 15 && Board.cells[row][col].enabled) {
                                isMatch = true;
                            }
                        }

                        if (isMatch) {
                            int type = 0;
                            int totalWeight = weightOne + weightTwo + weightThree;
                            if (totalWeight > 0) {
                                int roll = new Random().nextInt(totalWeight);
                                if (roll >= thresholds[0]) {
                                    type = 1;
                                } else if (roll >= thresholds[1]) {
                                    type = 2;
                                } else if (roll >= thresholds[2]) {
                                    type = 3;
                                }
                            }
                            if (type > columnLimits[col]) {
                                type = columnLimits[col];
                            }
                            Board.cells[row][col].hasBee = true;
                            Board.cells[row][col].beeValue = type;
                            bees[row][col].active = true;
                            bees[row][col].falling = false;
                            bees[row][col].x = Board.cells[row][col].posX;
                            bees[row][col].y = Board.cells[row][col].posY;
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run after construction and before startLevel or readLevelString can use the level
     * table.
     */
    public void init(Context context) {
        levels=new LevelInfo[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i]=new LevelInfo();
        }
        loadLevels(context);
    }

    /**
     * Each data line of the asset file is split on "~" into 12 integer fields, plus a 13th only
     * when the reward id is 1, and fills the next LevelInfo in order. Lines that are blank or
     * start with "//" are skipped, so the file may hold at most 21 data lines. Any exception
     * during reading is caught and printed, and the entries not yet filled keep their defaults.
     */
    public void loadLevels(Context context) {
        AssetManager assetManager = context.getAssets();

        InputStream inputStream = null;
        InputStreamReader isr = null;
        try {
            inputStream = assetManager.open("Game/Mode_LevelFiles/ButterflyMode.txt");
            isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            int counter = 0;
            do {
                line = reader.readLine();
                // The continue here still goes through the while test, so a null line ends the
                // loop there.
                if (line == null || line.startsWith("//")
                        || line.trim().length() == 0) {
                    continue;
                }
                String[] parts = line.split("~");
                levels[counter].initialValue = Integer.parseInt(parts[0]);
                levels[counter].layout = Integer.parseInt(parts[1]);
                levels[counter].powerType = Integer.parseInt(parts[2]);
                levels[counter].settings[0] = Integer.parseInt(parts[3]);
                levels[counter].settings[1] = Integer.parseInt(parts[4]);
                levels[counter].settings[2] = Integer.parseInt(parts[5]);
                levels[counter].settings[3] = Integer.parseInt(parts[6]);
                levels[counter].settings[4] = Integer.parseInt(parts[7]);
                levels[counter].settings[5] = Integer.parseInt(parts[8]);
                levels[counter].targetScore = Integer.parseInt(parts[9]);
                levels[counter].maxTargetScore = Integer.parseInt(parts[10]);
                levels[counter].rewardId = Integer.parseInt(parts[11]);
                if (levels[counter].rewardId == 1) {
                    levels[counter].rewardAmount = Integer.parseInt(parts[12]);
                }

                // Each level starts with its current value equal to the value read from the file.
                levels[counter].currentValue = levels[counter].initialValue;
                counter++;
            } while (line != null);
            inputStream.close();
            isr.close();

        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.toString());
        } finally {
            try {
                if (isr != null) isr.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On the first run only, a default string is written for each of the 21 levels, and a flag
        // is saved so that later runs skip this.
        if (!IGT_GameActivity.preferences.getBoolean("DefModes2", false, false)) {
            for (int i = 0; i < 21; i++) {
                // The 14-field prefix fills indexes 0..13, with index 3 set to 2 and index 4 to
                // the level number. buildLevelString adds indexes 14 and up: reward id, reward
                // amount, layout, power type, six settings (18..23), target score (24), max target
                // score (25) and the last three values. Inside this loop the local String named
                // levels shadows the static array, but buildLevelString still reads the array.
                String levels = "0~0~0~2~" + (i + 1) + "~false~false~false~0~0~false~-1~-1~0~";
                String tempStr = buildLevelString(0, i + 1);
                levels = levels + tempStr;

                GameProgress.putPreGen(2, (i + 1), levels, false);

                GameProgress.putDefLevel(2, (i + 1), levels, false);
            }
            IGT_GameActivity.preferences.setBoolean("DefModes2", true, true);
            GameProgress.commitLevels();
            GameProgress.getPreGen(2, 1);
        }
    }

    /**
     * Resets all per-level state for the selected level, then reads its settings from the stored
     * fields by position. Index 16 gives the level number, 24 the target score and 17 the power
     * type. An index 14 equal to 1 starts the negative power mode with index 15.
     */
    public void startLevel() {
        int info = GateRenderer.getSelectedLevelId();
        String parts[] = GameProgress.getPointsParts(info);
        scoreAdjuster.applyLevel(info, parts);
        BeeSwarm.reset();
        finished = false;
        lives = 3;
        previousLives = 0;
        Layers.sharedLayer.setActive(true);
        spawnChance = 0;
        weightOne = 0;
        weightTwo = 0;
        weightThree = 0;
        GameFlow.refresh();

        for (int i = 0; i < 9; i++) {
            // Each cap starts at 2 until spawnNewCells recomputes them.
            columnLimits[i] = 2;
            for (int j = 0; j < 9; j++) {
                bees[i][j].reset();
                hearts[i][j].reset();
            }
        }
        Board.levelNumber = Integer.parseInt(parts[16]);
        Board.resetBoard();
        Board.resetGrid();
        pulsePhase = 0f;

        Board.levelTotal = LevelTable.getTotal(Board.currentIndex);


        Board.targetScore = Integer.parseInt(parts[24]);
        PowerManager2.powerType = Integer.parseInt(parts[17]);
        Board.turnCounter = 0;
        spawnChance = Math.round((Board.settingValue * 20.0F) / 9.0f);

        // Weights give 60, 30 and 10 percent chances for values 1, 2 and 3. They must be set
        // before the thresholds below are derived from them.
        weightOne = 60;
        weightTwo = 30;
        weightThree = 10;
        Board.startTargetScore = Board.targetScore;
        NegativePowerMode.mode = -1;
        NegativePowerMode.modeActive = false;
        if (Integer.parseInt(parts[14]) == 1) {
            NegativePowerMode.modeActive = true;
            NegativePowerMode.mode = Integer.parseInt(parts[15]);
            NegativePowerMode.start(Integer.parseInt(parts[14]), Integer.parseInt(parts[15]));
        }
        // The thresholds written here live in the array created by the BeatTimer constructor. With
        // these weights they become 40, 10 and 0.
        int total = weightOne + weightTwo + weightThree;
        thresholds[0] = total - weightOne;
        thresholds[1] = thresholds[0] - weightTwo;
        thresholds[2] = thresholds[1] - weightThree;

        System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);

        GameFlow.modeIndex = -1;
        if (GameFlow.tutorialMode) {
            GameFlow.modeIndex = 0;
            GameFlow.showStep(GameFlow.modeIndex);
        }
    }


    /**
     * Sets Board.levelResult: 1 when the value under preference key 99 has reached the target and
     * the board is idle, and 0 otherwise while play is on. It then forces 2 and stops play when
     * the mode is finished or no moves remain, the value is still below the target, the level has
     * not timed out and the board is idle. The second check runs last, so its 2 overrides the
     * earlier 0.
     */
    public void checkLevelStatus() {
        boolean matched = isFinished();
        if (Board.playState > 0) {
            if (IGT_GameActivity.preferences.getInt(99, 0, false) >= Board.targetScore &&
                    Board.isIdle()) {
                Board.levelResult = 1;
            } else {
                Board.levelResult = 0;
            }
        }
        if ((matched || !Board.hasMoves(2))
                && IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore
                && !Board.timedOut && Board.isIdle()) {
            Board.playState = 0;
            Board.levelResult = 2;
        }
    }

    /**
     * Returns the level fields from index 14 onward, joined with "~" and with no trailing
     * separator, for the 1-based level index1. For a mode other than 0 it also resets that mode's
     * MapPoint, sets its sort key to the level's target score and stores it.
     */
    public String buildLevelString(int mode, int index1) {
        String tempStr;
        tempStr = levels[index1 - 1].rewardId + "~";
        tempStr = tempStr + levels[index1 - 1].rewardAmount + "~";
        tempStr = tempStr + levels[index1 - 1].layout + "~";
        tempStr = tempStr + levels[index1 - 1].powerType + "~";
        tempStr = tempStr + levels[index1 - 1].settings[0] + "~";
        tempStr = tempStr + levels[index1 - 1].settings[1] + "~";
        tempStr = tempStr + levels[index1 - 1].settings[2] + "~";
        tempStr = tempStr + levels[index1 - 1].settings[3] + "~";
        tempStr = tempStr + levels[index1 - 1].settings[4] + "~";
        tempStr = tempStr + levels[index1 - 1].settings[5] + "~";
        tempStr = tempStr + levels[index1 - 1].targetScore + "~";
        tempStr = tempStr + levels[index1 - 1].maxTargetScore + "~";
        tempStr = tempStr + levels[index1 - 1].currentValue + "~";
        tempStr = tempStr + levels[index1 - 1].progressValue + "~";
        tempStr = tempStr + levels[index1 - 1].recordValue;
        if (mode == 0) return tempStr;
        MapPoint lPoint = GameProgress.getLevel(mode);
        lPoint.mapIndex = 0;
        lPoint.sortKey = levels[index1 - 1].targetScore;
        lPoint.colorIndex = 0;
        lPoint.moveCount = 0;
        lPoint.lastScore = 0;

        GameProgress.putLevel(mode, lPoint);
        return tempStr;
    }

    /**
     * Rebuilds the stored default string for level num from field 14 onward, with field 24
     * replaced by a raised target score. It also fills lPoint with the reward flag, the reward
     * value and the score.
     */
    public String readLevelString(int num, MapPoint lPoint) {
        String str;
        String[] parts;
        parts = GameProgress.getDefLevel(2, num);

        int tmpScore2 = Integer.parseInt(parts[25]);
        int tmpScore = Integer.parseInt(parts[24]);
        boolean pRev = false;
        if (Integer.parseInt(parts[14]) >= 1) {
            pRev = true;
        }
        int pRevVar = Integer.parseInt(parts[15]);
        lPoint.hasReward = pRev;
        lPoint.rewardValue = pRevVar;
        // The target rises by 1000 for each page and is capped at the max in field 25. For
        // example, a target of 5000 on page 2 gives 8000, which a max of 7000 cuts to 7000.
        tmpScore += (DifficultyManager.currentPage + 1) * 1000;
        if (tmpScore >= tmpScore2) tmpScore = tmpScore2;
        lPoint.mapIndex = 0;
        lPoint.sortKey = tmpScore;
        lPoint.colorIndex = 0;
        lPoint.moveCount = 0;
        lPoint.lastScore = 0;


        StringBuilder levelBuilder = new StringBuilder();
        // Only the last field is written without a "~", so the result has the same layout as the
        // string from buildLevelString.
        for (int i = 14; i < parts.length; i++) {
            if (i < parts.length - 1) {
                if (i == 24) {
                    levelBuilder.append("")
                            .append(tmpScore)
                            .append("~");
                } else {
                    levelBuilder.append("")
                            .append(parts[i])
                            .append("~");
                }

            } else {
                levelBuilder.append("")
                        .append(parts[i]);
            }
        }
        str = levelBuilder.toString();
        return str;
    }
    /**
     * Loads each texture under the integer id that the draw calls in this mode use as its handle.
     */
    public void loadTextures() {
        SpriteRenderer2.loadAssetTexture(
                1103368431,
                "Game/GameTextures/Butterfly/bee_1.png",
                false
        );
        SpriteRenderer2.loadAssetTexture(
                1219814563,
                "Game/GameTextures/Butterfly/bee_fly_1.png",
                false
        );
        SpriteRenderer2.loadAssetTexture(
                853979937,
                "Game/GameTextures/Butterfly/grey_heart.png",
                false
        );
        SpriteRenderer2.loadAssetTexture(
                1719040866,
                "Game/GameTextures/Butterfly/gold_heart.png",
                false
        );
    }

    /**
     * Draws only the lives HUD; bees and hearts are drawn by updateAnimations.
     */
    public void render() {
        drawHud();
    }
    /**
     * State for one flying heart. moving marks it as in progress, progress runs from 0 to 1,
     * targetY and endY hold its drawn Y and X, and endX is the Y at which the motion stops.
     */
    class HeartEffect {
        float startX, startY, midY, endX, endY, targetY, progress;
        boolean moving;
        final Tween easing;
        float angle;

        public HeartEffect() {
            startX=0f;
            startY=0f;
            midY=0f;
            endX=0f;
            endY=0f;
            targetY=0f;
            progress=0f;
            moving=false;
            easing= new Tween();
            angle=0f;
        }

        /**
         * Also rewinds the easing object, so a reused heart starts its curve from the beginning.
         */
        public void reset() {
            startX=0f;
            startY=0f;
            midY=0f;
            endX=0f;
            endY=0f;
            targetY=0f;
            progress=0f;
            moving=false;
            angle=0f;
            easing.resetProgress();
        }
    }

    /**
     * Animation state for the bee on one cell. x and y are its resting position. targetX, currentY
     * and targetY drive a fall or return, with targetX used as the drawn X during that motion.
     */
    public class Bee {
        public float x, y, targetX, currentY, targetY;
        public boolean visible;
        public boolean active;
        public boolean falling;
        public boolean returning;

        public Bee(){
            x=0f;
            y=0f;
            targetX=0f;
            currentY=0f;
            targetY=0f;
            active=false;
            falling=false;
            returning=false;
        }

        /**
         * The visible flag is not cleared here; only clearBlocks releases it.
         */
        public void reset() {
            x=0f;
            y=0;
            targetX=0;
            currentY=0;
            targetY=0;
            active=false;
            falling=false;
            returning=false;
        }
    }
    /* looping animation timer */
    public class BeatTimer{
        public float  elapsed;
        final public float speed;
        final public float period;
        public float fraction;

        /**
         * The first argument is the period in milliseconds and the second the number of frames in
         * the strip. Every call also replaces the shared static thresholds array.
         */
        BeatTimer(float val1, float val2){
            speed=val2;
            period=val1;
            elapsed=0f;
            thresholds = new int[3];
        }
    }

    /**
     * Shows an alert banner with the target score (field 24), the power type (17) and fields 14
     * and 15 of the given level data; the MapPoint argument is not read.
     */
    public static void saveLevelRecord(MapPoint level, String[] parts) {
        GameScreen.drawAlertBanner(2, Integer.parseInt(parts[24]), 0, Integer.parseInt(parts[17]), Integer.parseInt(parts[14]), Integer.parseInt(parts[15]), null);
    }

}
