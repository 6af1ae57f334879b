/*
 * Drives a sweep that spreads from a tapped cell toward both ends of its row range and clears the
 * eligible cells the two moving edges reach. trigger marks the tapped cell exploding, places both
 * edges at the tapped column, computes limits from Board.rangeStart and Board.rangeEnd, creates
 * fresh trail animators and sets busy. update runs each frame: it animates and blanks exploding
 * cells on the 9x9 board, draws trails, advances the edges by a time-scaled step clamped to the
 * limits, marks the cells under each edge, and sets idle once both edges are at their limits and
 * no cell is still exploding. initialize must come first because draw uses the emitters it
 * creates.
 */
package com.ralrozo.an.effects;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

// Sweeps outward from the tapped cell in both directions and clears the
// cells the edges pass over.
public class ColumnSweepEffect {
    /**
     * Raised by trigger, lowered by update when both edges are at their limits and no cell is
     * still exploding.
     */
    public boolean busy;
    public boolean idle = true;

    /**
     * Column index where update's catch-up loops stop; the methods here do not assign it.
     */
    public int centerIndex;
    /**
     * Moving x positions: bottomEdge falls toward bottomLimit and rightEdge rises toward topLimit;
     * both start at the tapped column's x.
     */
    private float bottomEdge;
    /**
     * Fixed y of the tapped row, paired with the moving edges for drawing and for cell lookup.
     */
    private float topEdge;
    /**
     * Half a tile beyond the x of the row's first and last columns, so an edge stops just past the
     * outer cells.
     */
    private float bottomLimit;
    private float topLimit;

    private float leftEdge;
    private float rightEdge;

    /**
     * Created in initialize and shared by every cell that draw renders.
     */
    private SpriteAnimator glowEmitter;
    private SpriteAnimator sparkEmitter;
    /**
     * Recreated on each trigger, one trail per moving edge.
     */
    private SpriteAnimator topTrail;
    private SpriteAnimator bottomTrail;

    public void initialize(int column, int row) {
        idle = false;
        glowEmitter = new SpriteAnimator(true);
        sparkEmitter = new SpriteAnimator(true);
    }

    /**
     * Starts the sweep; it creates its own trails, so only draw depends on initialize.
     */
    public void trigger(int touchType, int column, int row) {
        Board.cells[column][row].lastId = Board.cells[column][row].tileType;
        // Activate the tapped cell unless it is frozen.
        if (!Board.cells[column][row].isFrozen) {
            Board.cells[column][row].exploding = true;
            Board.cells[column][row].animator.reset();
        }
        // Level 6: play the ice-break sound for the tapped cell.
        if (Board.levelType == 6 && Board.cells[column][row].iceLevel > 0
                && MainMenuScreen.isSoundOn()) {
            SoundPlayer.releaseSound(R.raw.ice_break_sud);
            SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
        }
        PowerManager2.onCellTapped(column, row);
        topEdge = Board.rowY(row);
        bottomEdge = Board.columnX(column);
        leftEdge = Board.rowY(row);
        rightEdge = Board.columnX(column);
        // Example: with tileHeight 60, bottomLimit is 30 left of the x of column rangeStart[row]
        // and topLimit 30 right of the x of column rangeEnd[row].
        bottomLimit = Board.columnX(Board.rangeStart[row]) - Board.tileHeight / 2.0f;
        topLimit = Board.columnX(Board.rangeEnd[row]) + Board.tileHeight / 2.0f;
        topTrail = new SpriteAnimator(true);
        bottomTrail = new SpriteAnimator(true);
        topTrail.reset();
        bottomTrail.reset();

        busy = true;
    }

    /**
     * Draws a halo at 1.5 times the cell size and sparks at 2.7 times for a cell exploding while
     * WaterEffects runs below progress 13, or one that is neither exploding, locked nor hidden.
     */
    public void draw(int column, int row) {
        // Hidden cells are not drawn.
        if ((WaterEffects.running && Board.cells[column][row].exploding
                && WaterEffects.progress < 13)
                || (!Board.cells[column][row].exploding && !Board.cells[column][row].isLocked
                && !Board.cells[column][row].isHidden)) {
            SpriteRenderer2.toDeviceX(Board.cells[column][row].cellX);
            SpriteRenderer2.toDeviceY(Board.cells[column][row].cellY);
            float blastHaloW = Board.cellWidth + Board.cellWidth * .5f;
            float blastHaloH = Board.cellHeight + Board.cellHeight * .5f;
            float sparkW = Board.cellWidth * 2.7f;
            float sparkH = Board.cellHeight * 2.7f;
            glowEmitter.drawEightFrameQuad(
                    1530573696, Board.cells[column][row].cellX,
                    Board.cells[column][row].cellY, blastHaloW, blastHaloH, 8);
            sparkEmitter.drawSixteenFrameLoop(
                    -2046206788, true,
                    Board.cells[column][row].cellX,
                    Board.cells[column][row].cellY, sparkW, sparkH, 1,
                    .5f, .5f, 10);
        }
    }

    /**
     * Call once per frame after trigger.
     */
    public void update() {
        long currentTime = GameRenderer.currentFrameTime;
        long timeSinceSwap = currentTime - GameRenderer.lastFrameTime;
        boolean anyActive = false;
        // The fixed bounds mean Board.cells must be at least 9 by 9.
        for (int z = 0; z < 9; z++) {
            for (int x = 0; x < 9; x++) {
                // Only tile types 0..7 animate and clear here; anyActive is also set on the frame
                // a cell finishes, so idle comes at the earliest one frame later.
                if (Board.cells[z][x].exploding && Board.cells[z][x].tileType >= 0
                        && Board.cells[z][x].tileType < 8) {
                    boolean isDone = Board.cells[z][x].animator
                            .drawStripUntilEnd(
                                    -908366703, true,
                                    Board.cells[z][x].cellX,
                                    Board.cells[z][x].cellY, 40,
                                    40, 12, 8);
                    // Clear the cell once its animation ends.
                    if (isDone) {
                        Board.cells[z][x].tileType = -1;
                        Board.cells[z][x].kind = -1;
                        Board.cells[z][x].exploding = false;
                        Board.cells[z][x].animator.reset();
                    }
                    anyActive = true;
                }
                // On level type 4, enabled cells of tile type 13 keep their word label drawn each
                // frame.
                if (Board.levelType == 4) {
                    if (Board.cells[z][x].enabled
                            && Board.cells[z][x].tileType == 13) {
                        WordManiaGame.drawCellLabel(z, x,
                                Board.cells[z][x].slotA.key,
                                Board.cells[z][x].slotA.index);
                    }
                }
            }
        }
        // Trail emits while the right edge is still expanding outward.
        if (rightEdge < topLimit) {
            topTrail.drawGridLabeledFlagged(
                    1633903648, "", true, leftEdge,
                    rightEdge, 32, 32, .5f, .5f, 5, 5, 5);
        }
        // Trail emits while the bottom edge is still expanding.
        if (bottomEdge > bottomLimit) {
            bottomTrail.drawGridLabeledFlagged(
                    1633903648, "", true, topEdge,
                    bottomEdge, 32, 32, .5f, .5f, 5, 5, 5);
        }
        // The step scales with elapsed frame time, one tile height per 150 units; e.g. tileHeight
        // 60 and 16 elapsed gives 6.4.
        float edgeIncrement = Board.tileHeight / 150.0f * timeSinceSwap;
        bottomEdge = bottomEdge - edgeIncrement;
        rightEdge = rightEdge + edgeIncrement;
        // Clamping keeps the edges, and the cells looked up from them, inside the range.
        if (bottomEdge <= bottomLimit) {
            bottomEdge = bottomLimit;
        }
        if (rightEdge >= topLimit) {
            rightEdge = topLimit;
        }
        // Side 0 checks the cell under the right edge, side 1 the cell under the bottom edge.
        for (int drawSide = 0; drawSide < 2; drawSide++) {
            int row = 0;
            int column = 0;
            if (drawSide == 0) {
                row = Board.rowAt(leftEdge);
                column = Board.columnAt(rightEdge);
            } else {
                row = Board.rowAt(topEdge);
                column = Board.columnAt(bottomEdge);
            }
            // A step larger than one cell clears every cell between the edge
            // and the center index.
            if (edgeIncrement > Board.tileHeight) {
                if (drawSide == 0) {
                    // Walks down from the right edge's column to centerIndex, which is excluded.
                    for (int y = column; y > centerIndex; y--) {
                        if (Board.isInBounds(y, row)
                                && Board.cells[y][row].enabled
                                && Board.cells[y][row].tileType >= 0
                                && Board.cells[y][row].tileType < 8
                                && !Board.cells[y][row].exploding) {
                            // The exploding check above ensures each cell is counted and marked
                            // only once across frames.
                            PowerManager2.pendingClears++;
                            Board.cells[y][row].exploding = true;
                            if (Board.cells[y][row].tileType >= 0) {
                                Board.cells[y][row].lastId = Board.cells[y][row].tileType;
                            }
                            // Cells with a kind are also passed to PowerManager2 so their power is
                            // handled.
                            if (Board.cells[y][row].kind != -1) {
                                PowerManager2.markExploding(y, row);
                            }
                            // Level 6: play the ice-break sound.
                            if (Board.levelType == 6
                                    && Board.cells[y][row].iceLevel > 0
                                    && MainMenuScreen.isSoundOn()) {
                                SoundPlayer.releaseSound(R.raw.ice_break_sud);
                                SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
                            }
                            // Sparkle cells skip to the end of the animation.
                            if (Board.cells[y][row].hasSparkle) {
                                Board.cells[y][row].animator.frame = 8;
                            }
                            PowerManager2.onCellTapped(y, row);
                        }
                    }
                } else {
                    // Walks up from the bottom edge's column to centerIndex, which is excluded.
                    for (int y = column; y < centerIndex; y++) {
                        if (Board.isInBounds(y, row)
                                && Board.cells[y][row].enabled
                                && Board.cells[y][row].tileType >= 0
                                && Board.cells[y][row].tileType < 8
                                && !Board.cells[y][row].exploding) {
                            PowerManager2.pendingClears++;
                            Board.cells[y][row].exploding = true;
                            if (Board.cells[y][row].tileType >= 0) {
                                Board.cells[y][row].lastId = Board.cells[y][row].tileType;
                            }
                            if (Board.cells[y][row].kind != -1) {
                                PowerManager2.markExploding(y, row);
                            }
                            // Level 6: play the ice-break sound.
                            if (Board.levelType == 6
                                    && Board.cells[y][row].iceLevel > 0
                                    && MainMenuScreen.isSoundOn()) {
                                SoundPlayer.releaseSound(R.raw.ice_break_sud);
                                SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
                            }
                            // Sparkle cells skip to the end of the animation here too.
                            if (Board.cells[y][row].hasSparkle) {
                                Board.cells[y][row].animator.frame = 8;
                            }
                            PowerManager2.onCellTapped(y, row);
                        }
                    }
                }
            } else {
                // Normal step: only the single cell under the edge is checked.
                if (Board.isInBounds(column, row)
                        && Board.cells[column][row].enabled
                        && !Board.cells[column][row].exploding
                        && Board.cells[column][row].tileType >= 0
                        && Board.cells[column][row].tileType < 8) {
                    PowerManager2.pendingClears++;
                    Board.cells[column][row].exploding = true;
                    if (Board.cells[column][row].tileType >= 0) {
                        Board.cells[column][row].lastId = Board.cells[column][row].tileType;
                    }
                    if (Board.cells[column][row].kind != -1) {
                        PowerManager2.markExploding(column, row);
                    }
                    // Level 6: play the ice-break sound.
                    if (Board.levelType == 6
                            && Board.cells[column][row].iceLevel > 0
                            && MainMenuScreen.isSoundOn()) {
                        SoundPlayer.releaseSound(R.raw.ice_break_sud);
                        SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
                    }
                    if (Board.cells[column][row].hasSparkle) {
                        Board.cells[column][row].animator.frame = 8;
                    }
                    PowerManager2.onCellTapped(column, row);
                }
            }
        }
        // Done only when both edges are clamped and no cell animated this frame.
        if (bottomEdge <= bottomLimit) {
            if (rightEdge >= topLimit) {
                if (anyActive == false) {
                    busy = false;
                    idle = true;
                }
            }
        }
    }
}
