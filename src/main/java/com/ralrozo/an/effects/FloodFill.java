/*
 * Finds the largest 8-connected group of same-type, enabled, unblocked tiles on the 9x9 board,
 * then plays a staggered glow burst over it, shrinks each of those tiles, refills it with a new
 * random type and grows it back. start() must run first: it scores every cell with countRegion,
 * stores the winning group's coordinates and delays in queue through collectRegion, and allocates
 * one pair of Tweens per tile. update() then moves from the burst phase (animating) to the shrink,
 * refill and grow phase (fading) and sets state to 5, which advance() uses to step the deathFrames
 * track.
 */
package com.ralrozo.an.effects;

import static com.ralrozo.an.board.GemModeLogic.currentGemValue;
import static com.ralrozo.an.board.GemModeLogic.trailSlots;
import static com.ralrozo.tappedgeo.Board.currentIndex;
import static com.ralrozo.tappedgeo.Board.levelType;
import static com.ralrozo.tappedgeo.Board.random;
import static com.ralrozo.tappedgeo.Board.tileHeight;
import static com.ralrozo.tappedgeo.Board.tileWidth;
import static com.ralrozo.tappedgeo.Board.columnX;
import static com.ralrozo.tappedgeo.Board.rowY;
import static com.ralrozo.tappedgeo.Board.cells;

import com.ralrozo.an.animation.AnimationPresets;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelTable;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class FloodFill {

    /**
     * Returns the flags and counters to idle; queue contents and the Tween arrays are left as they
     * are, and update() only reads them while animating or fading is set.
     */
    static void reset() {
        FloodFill.fillCount = 0;
        FloodFill.bestA = -1;
        FloodFill.bestB = -1;
        FloodFill.queueLength = 0;
        FloodFill.pending = false;
        FloodFill.animating = false;
        FloodFill.fading = false;
        FloodFill.maxRegion = 0;
    }

    public static void start() {
        boolean flag = false;
        maxRegion = 0;
        // Scores every cell as a seed. Visited marks are cleared before each seed so regions are
        // counted independently, and fillCount is zeroed because countRegion accumulates into it.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                for (int k = 0; k < 9; k++) {
                    for (int n = 0; n < 9; n++)
                        if (cells[k][n].enabled)
                            cells[k][n].visited = false;

                }
                fillCount = 0;
                // The second countRegion call finds every reachable cell already visited, so it
                // returns the same fillCount. Using > keeps the first seed in row-major order
                // among ties, and flag stays false only if no seed reaches a region of at least
                // one tile.
                if (countRegion(i, j) > maxRegion) {
                    maxRegion = countRegion(i, j);
                    bestA = i;
                    bestB = j;
                    flag = true;
                }
            }
        }

        // Clears marks on every cell, enabled or not, so collectRegion starts from an unmarked
        // board.
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++)
                cells[row][col].visited = false;

        }

        if (flag) {
            startTime = System.currentTimeMillis();
            queueLength = 0;
            // collectRegion walks the same cells in the same order as the winning count, so
            // queueLength ends equal to maxRegion and queue rows 0 to maxRegion-1 are filled.
            collectRegion(bestA, bestB);
            animators = new Tween[maxRegion];
            fadeAnimators = new Tween[maxRegion];
            for (int idx = 0; idx < maxRegion; idx++) {
                // each tile's burst starts 100 ms after the previous one
                queue[idx][2] = idx * 100;
                animators[idx] = new Tween();
                fadeAnimators[idx] = new Tween();
            }

            animating = true;
            if (MainMenuScreen.isSoundOn())
                SoundPlayer.playSoundOn(R.raw.dragon_sud, true);
        }
    }

    /**
     * Depth-first count over the 3x3 block around (i, j), the cell itself included, so diagonal
     * neighbours join the region. A cell counts once, when first marked visited, and only if it is
     * enabled, not blocked and of the same tileType as (i, j); since every cell reached matches,
     * the whole region shares the seed's type. The total lives in the static fillCount, so callers
     * must zero it first. E.g. a seed with one matching diagonal neighbour returns 2.
     */
    private static int countRegion(int i, int j) {
        int k = i - 1;
        if (k >= 0 && k < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                int nc = j + dc;
                if (nc >= 0 && nc < 9)
                    if (cells[k][nc].tileType == cells[i][j].tileType && cells[k][nc].enabled && !cells[k][nc].visited && !cells[k][nc].isBlocked) {
                        cells[k][nc].visited = true;
                        fillCount++;
                        countRegion(k, nc);
                    }
            }

        }
        k = i;
        if (k >= 0 && k < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                int nc = j + dc;
                if (nc >= 0 && nc < 9)
                    if (cells[k][nc].tileType == cells[i][j].tileType && cells[k][nc].enabled && !cells[k][nc].visited && !cells[k][nc].isBlocked) {
                        cells[k][nc].visited = true;
                        fillCount++;
                        countRegion(k, nc);
                    }
            }

        }
        k = i + 1;
        if (k >= 0 && k < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                int nc = j + dc;
                if (nc >= 0 && nc < 9)
                    if (cells[k][nc].tileType == cells[i][j].tileType && cells[k][nc].enabled && !cells[k][nc].visited && !cells[k][nc].isBlocked) {
                        cells[k][nc].visited = true;
                        fillCount++;
                        countRegion(k, nc);
                    }
            }

        }
        return fillCount;
    }

    /**
     * Same traversal as countRegion, but records each newly visited cell's row and column in queue
     * instead of counting; queue has 81 rows, one per board cell, so it can hold any region.
     */
    private static void collectRegion(int i, int j) {
        int k = i - 1;
        if (k >= 0 && k < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                int nc = j + dc;
                if (nc >= 0 && nc < 9) {
                    if (cells[k][nc].tileType == cells[i][j].tileType && cells[k][nc].enabled && !cells[k][nc].visited && !cells[k][nc].isBlocked) {
                        cells[k][nc].visited = true;
                        queue[queueLength][0] = k;
                        queue[queueLength][1] = nc;
                        queueLength++;
                        collectRegion(k, nc);
                    }
                }
            }

        }
        k = i;
        if (k >= 0 && k < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                int nc = j + dc;
                if (nc >= 0 && nc < 9) {
                    if (cells[k][nc].tileType == cells[i][j].tileType && cells[k][nc].enabled && !cells[k][nc].visited && !cells[k][nc].isBlocked) {
                        cells[k][nc].visited = true;
                        queue[queueLength][0] = k;
                        queue[queueLength][1] = nc;
                        queueLength++;
                        collectRegion(k, nc);
                    }
                }
            }

        }
        k = i + 1;
        if (k >= 0 && k < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                int nc = j + dc;
                if (nc >= 0 && nc < 9) {
                    if (cells[k][nc].tileType == cells[i][j].tileType && cells[k][nc].enabled && !cells[k][nc].visited && !cells[k][nc].isBlocked) {
                        cells[k][nc].visited = true;
                        queue[queueLength][0] = k;
                        queue[queueLength][1] = nc;
                        queueLength++;
                        collectRegion(k, nc);
                    }
                }
            }

        }
    }

    public static void update() {
        if (animating) {// create glowing burst from flood fill, then enable fading when done
            boolean isDone = true;
            for (int i = 0; i < maxRegion; i++) {
                int x = queue[i][0];
                int y = queue[i][1];
                // A tile animates only once its delay since startTime has passed; tiles still
                // waiting leave isDone unchanged.
                if (System.currentTimeMillis() - startTime >= queue[i][2]) {
                    float posY = animators[i].ease(500.0F, 12.0F, 63.0F, rowY(x), 5.0F, 18);
                    // posX and scale are derived from posY, mapping its travel from 63 to the
                    // tile's row onto 234 to the tile's column and onto sizes 8 to 40, so the glow
                    // moves and grows in step.
                    float posX = Easing.interpolate(63.0F, rowY(x), 234.0F, columnX(y), posY);
                    float scale = Easing.interpolate(63.0F, rowY(x), 8.0F, 40.0F, posY);
                    SpriteRenderer2.drawSpriteScaled(R.drawable.glow3, true, posX, posY, scale, scale, 0.5f, 0.5f);
                    if (animators[i].isDone()) {
                        // Once a tile's burst ends, its fade Tween is restarted in looping mode,
                        // which the fading phase treats as the shrink step, and the cell is
                        // flagged as glowing.
                        fadeAnimators[i].restart(true);
                        cells[x][y].isGlowing = true;
                        isDone = true;
                    } else {
                        isDone = false;
                    }
                }
            }

            if (isDone) {
                // State 5 hands control to advance(), which waits for the deathFrames track before
                // switching it.
                FloodFill.state = 5;
                animating = false;
                fading = true;
            }
        } else
        if (fading) { // fade out gems or refill candy
            int finished = 0;
            for (int i = 0; i < maxRegion; i++) {
                int x = queue[i][0];
                int y = queue[i][1];
                float width = 0.0F;
                float height = 0.0F;
                // Looping mode shrinks the tile from tileWidth to 0 and, when finished, refills
                // it; refillTile restarts the Tween non-looping, so the other branch then grows
                // the tile from 5 back to tileWidth and counts it as finished.
                if (fadeAnimators[i].isLooping()) {
                    width = fadeAnimators[i].ease(700, 8, tileWidth, 0, 5.0F, 18);
                    // Height is derived from width with the same interpolation so both shrink
                    // together.
                    height = Easing.interpolate(tileWidth, 0, tileHeight, 0, width);
                    if (fadeAnimators[i].isDone())
                        refillTile(i);
                } else {
                    width = fadeAnimators[i].ease(700, 8, 5.0F, tileWidth, 5.0F, 19);
                    height = Easing.interpolate(0, tileWidth, 0, tileHeight, width);
                    if (fadeAnimators[i].isDone())
                        finished++;
                }
                cells[x][y].drawWidth = width;
                cells[x][y].drawHeight = height;
            }

            // Once every region tile has grown back, the popup layer is restarted and glow flags
            // are cleared board-wide.
            if (finished >= maxRegion) {
                fading = false;
                Layers.popupLayer.resetProgress();
                Layers.popupLayer.restart(false);
                for (int ix = 0; ix < 9; ix++) {
                    for (int j = 0; j < 9; j++)
                        cells[ix][j].isGlowing = false;

                }
            }
        }
    }

    /**
     * Picks the new type as random(10000) modulo LevelTable's total for the current level, so it
     * falls in 0 to total-1; e.g. a total of 6 and a draw of 9437 give 9437 % 6 = 5. In mode 4,
     * tiles of type 13 keep their type.
     */
    private static void refillTile(int i) {
        GemModeLogic.updateTrails();
        int p = queue[i][0];
        int q = queue[i][1];
        int maxProp = LevelTable.getTotal(currentIndex);
        int randVal = random(10000);
        randVal %= maxProp;
        if (levelType == 4) {
            if (cells[p][q].tileType != 13) {
                cells[p][q].tileType = randVal;
            }
        }

        // In mode 9 the type changes only when it matches a trail slot and the tile's gemValue is
        // not currentGemValue. In every other mode except 4 it is replaced without condition.
        else if (levelType == 9) {
            for (int index = 0; index < trailSlots.length; index++) {
                if (trailSlots[index].index == cells[p][q].tileType && cells[p][q].value != currentGemValue) {
                    cells[p][q].tileType = randVal;
                }
            }
        } else {
            cells[p][q].tileType = randVal;
        }
        // Level type 3 caps the cell's layers at 1.
        if (levelType == 3 && cells[p][q].layers >= 1)
            cells[p][q].layers = 1;

        // Any spider piece placed here or any positive occupancy is cleared before the tile grows
        // back.
        if (SpiderMode.isPlaced(p, q) || cells[p][q].occupancy >= 1)
            SpiderMode.removePiece(p, q);

        // Switches the fade Tween out of looping mode, so update() grows this tile back instead of
        // refilling it again.
        fadeAnimators[i].restart(false);
    }

    /**
     * Steps deathFrames through a small state machine: 4 waits until track 11 reaches 16, then
     * sets up range 1 to 4 of track 13 and moves to 3; 3 sets up track 13 range 1 to 15 and
     * returns to 0; 5, set by update(), waits until track 13 reaches 12, sets up 12 to 15 and
     * moves to 2; 2 sets up track 11 range 1 to 16 and returns to 0.
     */
    public static void advance() {
        switch (FloodFill.state) {
            case 2:
                AnimationPresets.deathFrames.switchTrack(11, 3, 240,
                        240);
                AnimationPresets.deathFrames.startKeyframe(1992447242);
                AnimationPresets.deathFrames.configureKeyframe(1992447242, 1, 16,
                        true, -1, 10.0F, false, true);
                FloodFill.state = 0;
                break;

            case 3:
                AnimationPresets.deathFrames.switchTrack(13, 3, 240,
                        240);
                AnimationPresets.deathFrames.startKeyframe(1794156630);
                AnimationPresets.deathFrames.configureKeyframe(1794156630, 1, 15,
                        true, -1, 10.0F, false, true);
                FloodFill.state = 0;
                break;

            case 4:
                if (AnimationPresets.deathFrames.getRoundedValue() >= 16
                        && AnimationPresets.deathFrames.getTrackType() == 11) {
                    AnimationPresets.deathFrames.switchTrack(13, 3, 240, 240);
                    AnimationPresets.deathFrames.startKeyframe(1794156630);
                    AnimationPresets.deathFrames.configureKeyframe(1794156630, 1, 4,
                            false, 0, 5.0F, false, true);
                    FloodFill.state = 3;
                }
                break;

            case 5:
                if (AnimationPresets.deathFrames.getRoundedValue() >= 12
                        && AnimationPresets.deathFrames.getTrackType() == 13) {
                    AnimationPresets.deathFrames.switchTrack(13, 3, 240, 240);
                    AnimationPresets.deathFrames.startKeyframe(1794156630);
                    AnimationPresets.deathFrames.configureKeyframe(1794156630, 12, 15,
                            false, 0, 5.0F, false, true);
                    FloodFill.state = 2;
                }
                break;

            default:
                break;
        }
        // The track is updated on every call, whatever the state, including 0 and states still
        // waiting.
        AnimationPresets.deathFrames.updateTrack(false);
    }

    /**
     * Step selector read by advance(); update() sets it to 5 when the burst phase ends.
     */
    public static int state;
    private static int fillCount;
    /**
     * Size of the largest region found; also the number of queue rows and Tweens update() walks.
     */
    private static int maxRegion;
    /**
     * Seed cell of that region; ties keep the first in row-major order.
     */
    private static int bestA;
    private static int bestB;
    private static int queueLength;
    /**
     * Each row holds row, column and start delay in ms for one tile of the chosen region.
     */
    private static final int queue[][] = new int[81][3];
    public static boolean pending = false;
    public static boolean animating = false;
    public static boolean fading = false;
    /**
     * Set by start(); tile delays in queue are measured from it.
     */
    private static long startTime = 0;
    /**
     * One burst Tween and one fade Tween per region tile, sized to maxRegion by start().
     */
    private static Tween animators[];
    private static Tween fadeAnimators[];

}
