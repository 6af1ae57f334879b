/*
 * Runs a tap-triggered burst that clears up to four orthogonal neighbors of a cell. trigger
 * records the origin, resets the sprite animator and tween, and fills neighborPoints with keys
 * 0..3 (up, right, down, left), each holding a Point or null. If no neighbor qualifies, the tapped
 * cell goes to PowerManager2.markExploding; otherwise busy is set. update is then called each
 * frame: while the tween runs it draws a growing sprite, then it plays a one-shot sixteen-frame
 * burst that releases neighbors in key order, animates them and blanks their tileType and kind
 * when done. initialize must run first, since it creates the animator and tween that the other
 * methods dereference.
 */
package com.ralrozo.an.effects;

import android.graphics.Point;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.HashMap;

// Spreads from a tapped cell to its four orthogonal neighbors and clears
// them once the burst animation has finished.
public class CellSpreadEffect {
    /**
     * True from a trigger that found at least one clearable neighbor until update sees the burst
     * finish.
     */
    public boolean busy;
    /**
     * Starts true, goes false in initialize and back to true when update's burst ends.
     */
    public boolean idle = true;

    /**
     * Burst position set in trigger from Board.columnX and Board.rowY; update uses it for both the
     * tween sprite and the burst.
     */
    private float originX;
    private float originY;

    /**
     * Created in initialize and reset on each trigger; drives the looping sprite in drawCell and
     * the one-shot burst in update, whose current frame decides how many neighbors are released.
     */
    private SpriteAnimator particles;

    /**
     * After trigger it always holds exactly keys 0..3, with null for a neighbor that is out of
     * bounds or not clearable, so size() is 4 and every get(i) needs a null check.
     */
    private final HashMap<Integer, Point> neighborPoints = new HashMap<Integer, Point>();
    /**
     * How many leading keys of neighborPoints update processes; set to 0 by trigger and raised
     * from the burst frame.
     */
    private int spreadCount;
    /**
     * While this tween is not done, update draws the growing sprite instead of the burst.
     */
    private Tween progress;

    /**
     * Size passed to the burst draw: 64 during the burst phase, 0 otherwise.
     */
    private float maxRadius;

    public void initialize(int column, int row) {
        idle = false;
        particles = new SpriteAnimator(false);
        Board.rowY(row);
        Board.columnX(column);

        progress = new Tween();
    }

    /**
     * Draws only for a cell that is exploding while WaterEffects is running below progress 13, or
     * one that is neither exploding nor locked; cells with a negative tileType, which update gives
     * to cleared cells, draw nothing.
     */
    public void drawCell(int column, int row) {
        if ((WaterEffects.running && Board.cells[column][row].exploding
                && WaterEffects.progress < 13)
                || (!Board.cells[column][row].exploding && !Board.cells[column][row].isLocked)) {
            if (Board.cells[column][row].tileType < 0) {
                return;
            }
            // The 40x40 sprite sits 30% of a tile width right and 52% of a tile height down from
            // the cell origin.
            particles.drawSixteenFrameLoop(
                    -2019162713,
                    true,
                    Board.cells[column][row].cellX + Board.tileWidth
                            * .3f,
                    Board.cells[column][row].cellY
                            + Board.tileHeight * .52f, 40, 40,
                    1, .5f, 1, 8);

        }
    }

    /**
     * A neighbor qualifies only if it is in bounds, enabled, has tileType 0..7 and is not already
     * targeted by PowerManager2; its animator is reset so its strip starts from the beginning once
     * update releases it.
     */
    public void trigger(int touchType, int column, int row) {
        // Keep the tile type as it is before the tap changes anything.
        Board.cells[column][row].lastId = Board.cells[column][row].tileType;
        // Level 6: play the ice-break sound for the tapped cell.
        if (Board.levelType == 6 && Board.cells[column][row].iceLevel > 0
                && MainMenuScreen.isSoundOn()) {
            SoundPlayer.releaseSound(R.raw.ice_break_sud);
            SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
        }
        PowerManager2.onCellTapped(column, row);
        originX = Board.columnX(row);
        originY = Board.rowY(column);
        // Restarting both animations makes a repeated trigger begin again with the tween phase.
        particles.reset();
        progress.resetProgress();
        // Old entries are dropped; the four blocks below put every key again.
        neighborPoints.clear();
        maxRadius = 0;
        // Collect the four orthogonal neighbors (up, right, down, left) that
        // can be cleared; keys 0..3, null where there is none.
        if (Board.isInBounds(column, row - 1)) {
            if (Board.cells[column][row - 1].enabled == true && Board.cells[column][row - 1].tileType >= 0 && Board.cells[column][row - 1].tileType < 8 && !PowerManager2.hasTargetAt(column,row-1)) {
                Point topPoint = new Point();
                topPoint.x = column;
                topPoint.y = row - 1;
                neighborPoints.put(0, topPoint);
                Board.cells[column][row - 1].animator.reset();
            } else {
                neighborPoints.put(0, null);
            }
        } else {
            neighborPoints.put(0, null);
        }
        if (Board.isInBounds(column + 1, row)) {
            if (Board.cells[column + 1][row].enabled == true && Board.cells[column + 1][row].tileType >= 0 && Board.cells[column + 1][row].tileType < 8 && !PowerManager2.hasTargetAt(column+1,row)) {
                Point rightPoint = new Point();
                rightPoint.x = column + 1;
                rightPoint.y = row;
                neighborPoints.put(1, rightPoint);
                Board.cells[column + 1][row].animator.reset();
            } else {
                neighborPoints.put(1, null);
            }
        } else {
            neighborPoints.put(1, null);
        }
        if (Board.isInBounds(column, row + 1)) {
            if (Board.cells[column][row + 1].enabled == true && Board.cells[column][row + 1].tileType >= 0 && Board.cells[column][row + 1].tileType < 8 && !PowerManager2.hasTargetAt(column,row+1)) {
                Point bottomPoint = new Point();
                bottomPoint.x = column;
                bottomPoint.y = row + 1;
                neighborPoints.put(2, bottomPoint);
                Board.cells[column][row + 1].animator.reset();
            } else {
                neighborPoints.put(2, null);
            }
        } else {
            neighborPoints.put(2, null);
        }
        if (Board.isInBounds(column - 1, row)) {
            if (Board.cells[column - 1][row].enabled == true && Board.cells[column - 1][row].tileType >= 0 && Board.cells[column - 1][row].tileType < 8 && !PowerManager2.hasTargetAt(column-1,row)) {
                Point leftPoint = new Point();
                leftPoint.x = column - 1;
                leftPoint.y = row;
                neighborPoints.put(3, leftPoint);
                Board.cells[column - 1][row].animator.reset();
            } else {
                neighborPoints.put(3, null);
            }
        } else {
            neighborPoints.put(3, null);
        }
        // No neighbor is released until update reaches the burst phase.
        spreadCount = 0;
        // busy is only ever raised here; a single non-null key is enough.
        for (int i = 0; i < neighborPoints.size(); i++) {
            if (neighborPoints.get(i) != null) {
                busy = true;
            }
        }
        if (!busy) {
            PowerManager2.markExploding(column, row);
        }
    }

    /**
     * Call once per frame after trigger.
     */
    public void update(){
        long currentTime = GameRenderer.currentFrameTime;
        long timeSinceSwap = currentTime - GameRenderer.lastFrameTime;
        if (!progress.isDone()) {
            // The sprite starts this far right of originX and slides back as it grows.
            float sliceOffset = Board.tileWidth * .3f;

            // Example with tileWidth 100: sliceOffset is 30, and at xCurrent 16 the x offset is 30
            // - 16/32*30 = 15 and the sprite is 48 by 48; at xCurrent 32 the offset is 0 and the
            // size 64.
            float xCurrent = progress.ease(300, 1, 0, 32,
                    1, 1);
            float[] verts = new float[] {
                    originX + (sliceOffset - xCurrent / 32 * sliceOffset),
                    originY + (Board.tileHeight * .52f),
                    xCurrent + 32,
                    xCurrent + 32,
                    0, 0,
                    1.f / 8.f, .5f,
                    .5f, 1
            };
            SpriteRenderer2.drawSpriteScaled(-2019162713, true,
                    verts);
        } else {
            maxRadius = 64;
            // isDone turns true once the one-shot burst has shown all of its frames.
            boolean isDone = particles.drawSixteenFrameOnce(
                    -856811702, true, originX, originY
                            + (Board.tileHeight * .52f), maxRadius, maxRadius, 1, .5f,
                    1, 16);
            int frame = (int) particles.getFrame();
            // One more neighbor each fourth frame: frame 0 gives spreadCount 1, frame 4 gives 2,
            // frame 8 gives 3, frame 12 gives 4; between those frames the count keeps its value.
            if (frame % 4 == 0 && !isDone) {
                spreadCount = (frame + 4) / 4;
            }

            // Every released key is revisited each frame, so a neighbor started earlier keeps
            // animating until it is cleared.
            for (int i = 0; i < spreadCount; i++) {
                if (neighborPoints.size() > i) {
                    if (neighborPoints.get(i) != null) {
                        Point target = neighborPoints.get(i);
                        int column = target.x;
                        int row = target.y;
                        // Start block for a neighbor; it runs once because it ends by setting
                        // exploding.
                        if (Board.cells[column][row].tileType >= 0 && !Board.cells[column][row].exploding) {
                            // Level 6: play the ice-break sound for the neighbor.
                            if (Board.levelType == 6
                                    && Board.cells[column][row].iceLevel > 0
                                    && MainMenuScreen.isSoundOn()) {
                                SoundPlayer.releaseSound(R.raw.ice_break_sud);
                                SoundPlayer.playSoundOn(R.raw.ice_break_sud,
                                        true);
                            }

                            // On level type 3 special cells get no slice effect; on other levels
                            // every cell without a sparkle does.
                            if ((Board.levelType == 3
                                    && !Board.cells[column][row].isSpecial)
                                    || Board.levelType != 3) {
                                if (Board.cells[column][row].tileType >= 0
                                        && !Board.cells[column][row].hasSparkle) {
                                    Board.spawnEffect(
                                            R.drawable.fruit_slice,
                                            Board.cells[column][row].tileType,
                                            Board.cells[column][row].cellX, Board.cells[column][row].cellY, 0, 1);
                                }
                            }
                            PowerManager2.onCellTapped(column, row);
                            // Kind 5 fires its power once.
                            if (!Board.cells[column][row].powerFired
                                    && Board.cells[column][row].kind == 5) {
                                PowerManager2.usePower(Board.cells[column][row].kind, column, row);
                                Board.cells[column][row].powerFired = true;
                            }
                            Board.cells[column][row].exploding = true;
                        }
                        if (Board.cells[column][row].exploding) {
                            boolean stripIsDone = true;
                            // The cell's own strip is drawn only for tile types 0..12 that are not
                            // level-3 specials; for others stripIsDone stays true so they wait
                            // only on the burst.
                            if ((Board.cells[column][row].tileType >= 0 && Board.cells[column][row].tileType < 13)
                                    && ((Board.levelType == 3
                                    && !Board.cells[column][row].isSpecial)
                                    || Board.levelType != 3)) {
                                stripIsDone = Board.cells[column][row].animator
                                        .drawStripHoldLast(
                                                Board.textureIds[Board.cells[column][row].tileType],
                                                Board.cells[column][row].cellX,
                                                Board.cells[column][row].cellY,
                                                Board.cellWidth, Board.cellHeight, 8, 1);
                            }
                            // Tile type 13 shows its word label in place of a strip.
                            if (Board.cells[column][row].tileType == 13) {
                                WordManiaGame
                                        .drawCellLabel(column, row,
                                                Board.cells[column][row].slotA.key, Board.cells[column][row].slotA.index);
                            }

                            // A neighbor is cleared only when both the burst and its own strip
                            // have ended; pendingClears counts it for PowerManager2.
                            if (isDone && Board.cells[column][row].exploding
                                    && stripIsDone) {
                                PowerManager2.pendingClears++;
                                Board.cells[column][row].exploding = false;
                                // Level type 4 keeps tile types above 7, such as the labeled type
                                // 13, and drops only the kind; other levels blank both.
                                if (Board.levelType == 4){
                                    if (Board.cells[column][row].tileType<=7){
                                        Board.cells[column][row].tileType = -1;
                                    }
                                    Board.cells[column][row].kind = -1;
                                } else {
                                    Board.cells[column][row].kind = -1;
                                    Board.cells[column][row].tileType = -1;
                                }
                            }
                        }
                    }
                }
            }

            // The end of the burst frees the effect for the next trigger.
            if (isDone) {
                busy = false;
                idle = true;
                // Reset the burst size for the next trigger.
                this.maxRadius = 0;
            }
        }
    }
}
