/*
 * Runs the negative-power mini-modes: mode 1 uses BoardController launchers, 2 uses MonsterSweep,
 * 3 uses FloodFill and 4 uses BoardLogic fruits. Mode state is held in static fields and piece
 * state in instance fields. The constructor fills the level table that start() reads, so an
 * instance must exist before start(). advanceTick raises progress, and checkAutoAdvance runs
 * isAnyModeActive, which uses checkCompletion to fire the mode's effect once progress reaches
 * goal; when nothing was resolved, it re-fires pieces that have been idle for stepLimit ticks.
 * updateEffects steps the subsystems, and drawPieces and drawSlotAnimations render the pieces and
 * their removal animations, which removePiece queues.
 */
package com.ralrozo.an.effects;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.an.animation.AnimationPresets;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.SoundPlayer;

public class NegativePowerMode {
   /**
    * True after start(1, m) and false after a start call with any other state; isAnyModeActive and
    * advanceIdleTimers do nothing while it is false.
    */
   public static boolean modeActive;
   /**
    * Current mode, used as the row index into levelTable: 1 drives launchers, 2 MonsterSweep, 3
    * FloodFill and 4 fruits; row 0 is all zeros.
    */
   public static int mode;
   /**
    * Raised by advanceTick and compared with goal in checkCompletion; reset to 0 by start, on
    * completion, and when removePiece breaks up a pair.
    */
   public static int progress;
   private static int goal;
   /**
    * Added to goal only in the mode 2 warm-up scale; start sets it to 1.
    */
   private static int extraTarget;
   /**
    * While false, checkAutoAdvance does nothing, so neither the completion check nor idle
    * re-firing runs from there.
    */
   private static boolean autoAdvance;
   public boolean active;
   public boolean inPlay;
   public boolean captured = false;
   /**
    * On launchers and fruits this is counted up by advanceIdleTimers while the piece is inactive;
    * -1 stops the counting, removePiece sets it to 0, and resolveIdle acts once it reaches
    * stepLimit.
    */
   public int idleTicks;
   /**
    * Fruit growth stage: advanceTick raises it while the fruit is active, drawPieces shows stages
    * 0 to 3 bouncing and 4 to 5 as a split transition, and isAnyModeActive resolves a fruit at 6
    * or more.
    */
   public int stage;
   /**
    * In mode 1, set to the screen position of the jump's target cell from Board.columnX and
    * Board.rowY.
    */
   public float screenX = 0.0F;
   public float screenY = 0.0F;
   /**
    * Draw position of the cell the piece left (mode 1) or sat on (mode 4) when isAnyModeActive
    * handled it.
    */
   public float worldX = 0.0F;
   public float worldY = 0.0F;
   /**
    * Target cell of a mode 1 jump; for fruits, the cell whose 3x3 block isAdjacentToPiece keeps
    * new placements away from.
    */
   public int gridRow = 0;
   public int gridCol = 0;
   /**
    * Cell the piece occupied when isAnyModeActive moved or resolved it.
    */
   public int tileRow = 0;
   public int tileCol = 0;
   public boolean jumping;
   /**
    * Set to -1 by start; mode 4 sets it to the fruit slot that reached stage 6.
    */
   public static int lastPlacedSlot;
   final Tween[] bodySprites = new Tween[2];
   final Tween[] shadowSprites = new Tween[2];
   final SpriteAnimator[] effects = new SpriteAnimator[2];
   /**
    * Four control points each, allocated in the constructor; isAnyModeActive fills A from start to
    * target and B from target to start.
    */
   static final PointF[] arcPointsA = new PointF[4];
   static final PointF[] arcPointsB = new PointF[4];
   private static final int[][] levelTable = new int[5][3];
   /**
    * Layout: [0] and [1] hold each slot's removal animation kind (the mode at removal, or -1 when
    * idle); [2] and [3] are slot 0's x and y, and [4] and [5] are slot 1's.
    */
   private static final int[] pendingSlots = new int[6];
   /**
    * Rise distance of each slot's removal animation; only indices 0 and 1 are advanced.
    */
   private static final float[] slotTimers = new float[4];
   /**
    * Rows of width, height and a third value passed to MonsterSweep.draw, chosen by the attack
    * animation's rounded frame value minus one.
    */
   public static final int[][] offsetTable = new int[][]{new int[]{0, 0, 10}, new int[]{30, 34, 7}, new int[]{34, 15, 5}, new int[]{38, 20, 4}, new int[]{24, 31, 7}, new int[]{20, 10, 8}, new int[]{20, 10, 9}};
   /**
    * Idle ticks a piece must reach before resolveIdle re-fires or respawns it; copied from column
    * 2 of levelTable.
    */
   private static int stepLimit;
   private static int setupValue;

   /**
    * Besides resetting mode and allocating the sprites and arc points, this fills levelTable;
    * start reads that table, so until an instance exists every row reads as zeros.
    */
   public NegativePowerMode() {
      mode = 0;
      this.active = false;

      for (int i = 0; i < 2; ++i) {
         this.bodySprites[i] = new Tween();
         this.shadowSprites[i] = new Tween();
         this.effects[i] = new SpriteAnimator(false);
      }

      for (int i = 0; i < 4; ++i) {
         arcPointsA[i] = new PointF();
         arcPointsB[i] = new PointF();
      }

      // Per mode: goal, setup value, idle step limit
      levelTable[0][0] = 0;
      levelTable[0][1] = 0;
      levelTable[0][2] = 0;
      levelTable[1][0] = 3;
      levelTable[1][1] = 3;
      levelTable[1][2] = 3;
      levelTable[2][0] = 4;
      levelTable[2][1] = 4;
      levelTable[2][2] = 3;
      levelTable[3][0] = 5;
      levelTable[3][1] = 5;
      levelTable[3][2] = 3;
      levelTable[4][0] = 3;
      levelTable[4][1] = 3;
      levelTable[4][2] = 3;
   }

   /**
    * Read-modify-write of the persistent counter: with a stored 7, addClearedCount(1) writes 8.
    */
   private static void addClearedCount(int amount) {
      amount += getClearedCount();
      IGT_GameActivity.preferences.setInt("negativepowerclearedCount", amount, true);
   }

   public static int getClearedCount() {
      // Stored cleared count, or 0 when none has been saved.
      return IGT_GameActivity.preferences.getInt("negativepowerclearedCount", 0, false);
   }

   /**
    * Only state 1 turns the mode on; any other state just sets modeActive false and leaves mode,
    * goal and progress as they were. newMode must be 0 to 4, or the levelTable lookup throws.
    */
   public static void start(int state, int newMode) {
      boolean enabled;
      if (state == 1) {
         enabled = true;
      } else {
         enabled = false;
      }

      modeActive = enabled;
      if (modeActive) {
         mode = newMode;
         goal = levelTable[newMode][0];
         setupValue = levelTable[newMode][1];
         extraTarget = 1;
         stepLimit = levelTable[newMode][2];
         progress = 0;
         lastPlacedSlot = -1;
      }

   }

   /**
    * Modes 1 and 4 count only while at least one of their pieces is on the board, so progress
    * pauses while the board has none; other modes count every call.
    */
   public static void advanceTick() {
      if (mode == 4) {
         if (BoardLogic.placedCount > 0) {
            ++progress;
         }
      } else if (mode == 1) {
         if (BoardController.launchCount > 0) {
            ++progress;
         }
      } else {
         ++progress;
      }

      // Each active fruit grows one stage per counted tick, which is how a fruit eventually
      // reaches stage 6 for isAnyModeActive.
      if (mode == 4 && BoardLogic.placedCount > 0) {
         for (int i = 0; i < 2; ++i) {
            if (BoardLogic.fruits[i].active) {
               BoardLogic.fruits[i].stage++;
            }
         }
      }

   }

   /**
    * Only inactive pieces of the current mode's pair are counted, and a value of -1 is left
    * unchanged.
    */
   public static void advanceIdleTimers() {
      if (modeActive) {
         for (int i = 0; i < 2; ++i) {
            if (mode == 1 && !BoardController.launchers[i].active && BoardController.launchers[i].idleTicks != -1) {
               BoardController.launchers[i].idleTicks++;
            } else if (mode == 4 && !BoardLogic.fruits[i].active && BoardLogic.fruits[i].idleTicks != -1) {
               BoardLogic.fruits[i].idleTicks++;
            }
         }
      }

   }

   /**
    * kind 1 restarts the launchers with launcher 1 in play and launcher 0 not, kind 3 puts
    * FloodFill into state 2, and kind 4 respawns the fruits; any other kind only clears the
    * removal animations below.
    */
   public static void resetLane(int kind) {
      if (kind != 1) {
         if (kind != 3) {
            if (kind == 4) {
               for (int i = 0; i < 2; ++i) {
                  BoardLogic.fruits[i].active = false;
               }

               BoardLogic.spawnPieces();
               BoardLogic.phase = 0;
            }
         } else {
            FloodFill.state = 2;
         }
      } else {
         for (int i = 0; i < 2; ++i) {
            BoardController.launchers[i].active = false;
         }

         BoardController.launchers[0].inPlay = false;
         BoardController.launchers[1].inPlay = true;
         BoardController.launchCount = 0;
         BoardController.fireAll();
         BoardController.phase = 1;
      }

      // Setting slots 0 and 1 to -1 stops drawSlotAnimations; indices 2 and 3 are rewritten by
      // removePiece before any animation uses them again.
      for (int i = 0; i < 4; ++i) {
         pendingSlots[i] = -1;
         slotTimers[i] = -1.0F;
      }

   }

   /**
    * Scans the 9x9 board and draws each enabled cell's negative piece through its controllerIndex
    * slot, skipping pieces that are captured or jumping.
    */
   public static void drawPieces() {
      for (int row = 0; row < 9; ++row) {
         for (int col = 0; col < 9; ++col) {
            if (Board.cells[row][col].enabled && Board.cells[row][col].hasNegativePiece) {
               int slot = Board.cells[row][col].controllerIndex;
               if (mode == 1 && !BoardController.launchers[slot].captured && !BoardController.launchers[slot].jumping) {
                  // The labeled eight-frame animation plays only for a launcher that is not in
                  // play, sits on this very cell, and while hurtFrames' track type is 13 or more;
                  // otherwise the sixteen-frame loop plays.
                  if (AnimationPresets.hurtFrames.getTrackType() >= 13 && !BoardController.launchers[slot].inPlay && BoardController.launchers[slot].gridRow == row && BoardController.launchers[slot].gridCol == col) {
                     BoardController.sprites[slot].drawLabeledEightFrames(-1529694100, "", true, Board.cells[row][col].drawX, Board.cells[row][col].drawY, 32.0F, 32.0F, 1.0F, 0.5F, 0.5F, 8.0F);
                  } else {
                     BoardController.sprites[slot].drawSixteenFrameLoop(-952759878, true, Board.cells[row][col].drawX, Board.cells[row][col].drawY, 32.0F, 32.0F, 1.0F, 0.5F, 0.5F, 8.0F);
                  }
               } else if (BoardLogic.fruits[slot].active && mode == 4 && !BoardLogic.fruits[slot].captured && !Board.cells[row][col].isHidden && !BoardLogic.fruits[slot].jumping) {
                  BoardLogic.drawGlow(BoardLogic.fruits[slot].stage, Board.cells[row][col].drawX, Board.cells[row][col].drawY);
                  if (BoardLogic.fruits[slot].stage < 6) {
                     if (BoardLogic.fruits[slot].stage <= 3) {
                        BoardLogic.bounceTween.drawLabeledEightFramesCycle(-2013236292, "", true, Board.cells[row][col].drawX, Board.cells[row][col].drawY + Board.cellHeight * 0.2F, 35.0F, 35.0F, 0.5F, 0.7F, 4.0F);
                        // Resetting both tweens at stage 3 makes them restart when the stage 4
                        // transition begins.
                        if (BoardLogic.fruits[slot].stage == 3) {
                           BoardLogic.slideTween.reset();
                           BoardLogic.fadeTween.reset();
                        }
                     } else {
                        // Stage 4 gives step 1, a fade value of 0.5 and a height of 17.5; stage 5
                        // gives step 2, a fade value of 0 and a height of 0, so nothing is drawn.
                        float step = (float)(BoardLogic.fruits[slot].stage - 3);
                        float fade = 1.0F - step / 2.0F;
                        float alpha = fade <= 0.0F ? 0.0F : fade;
                        float height = 35.0F - step * 1.0F / 2.0F * 35.0F;
                        if (height <= 0.0F) {
                           height = 0.0F;
                        }

                        if (height > 0.0F) {
                           BoardLogic.slideTween.drawEightFrameRange(-2013236292, Board.cells[row][col].drawX, Board.cells[row][col].drawY + Board.cellHeight * 0.2F + height - 24.5F, 35.0F, height, 0.0F, alpha, 0.5F, 1.0F, 4.0F);
                        }
                     }
                  }

                  // The second half grows as the first shrinks: stage 4 gives height 17.5 at
                  // offset 17.5, and stage 5 and later clamp at 35 with offset 0; its fade value
                  // uses the same 1 - step/2 floored at 0.
                  if (BoardLogic.fruits[slot].stage > 3) {
                     float step = (float)(BoardLogic.fruits[slot].stage - 3);
                     float height = step * 1.0F / 2.0F * 35.0F;
                     if (height >= 35.0F) {
                        height = 35.0F;
                     }

                     float fade = 1.0F - step / 2.0F;
                     float alpha = fade <= 0.0F ? 0.0F : fade;
                     float offset = 35.0F - height;
                     BoardLogic.fadeTween.drawEightFrameRange(-1755688838, Board.cells[row][col].drawX, Board.cells[row][col].drawY + Board.cellHeight * 0.2F + offset - 24.5F, 35.0F, height, alpha, 1.0F, 0.5F, 0.0F, 4.0F);
                  }
               }
            }
         }
      }

   }

   /**
    * isAnyModeActive is called for its side effects (completion checks, jumps and resolutions),
    * and idle pieces are re-fired only when it reports that nothing was moved or resolved.
    */
   public static void checkAutoAdvance() {
      if (autoAdvance && !isAnyModeActive()) {
         resolveIdle(false);
      }

   }

   public static void setAutoAdvance(boolean enabled) {
      autoAdvance = enabled;
   }

   /**
    * Per-update driver for all four subsystems; each step is guarded by that subsystem's own
    * flags.
    */
   public static void updateEffects() {
      // A furball's jump lands even once the throw's frame has cleared launchPending.
      if (BoardController.launchPending || BoardController.animating) {
         BoardController.updateLaunchers();
      }

      if (MonsterSweep.triggerPending) {
         // On track type 10 the sweep is centred on x 240, y 70 using offsetTable row (rounded
         // value - 1): a value of 2 picks {30, 34, 7} and draws at (225, 53) with 7, and values
         // outside 1 to 7 draw nothing.
         if (AnimationPresets.attackFrames.getTrackType() == 10) {
            int index = AnimationPresets.attackFrames.getRoundedValue() - 1;
            if (index >= 0 && index < 7) {
               int[][] offsets = offsetTable;
               MonsterSweep.draw(240 - offsets[index][0] / 2, 70 - offsets[index][1] / 2, offsets[index][2]);
            }
         } else {
            // On any other track the sweep is drawn at a fixed (240, 66) with 14.
            MonsterSweep.draw(240.0F, 66.0F, 14);
         }
      }

      if (MonsterSweep.active) {
         MonsterSweep.updateSweep();
      }

      if (MonsterSweep.finished) {
         MonsterSweep.advance();
      }

      // Pieces update while BoardLogic is animating and its phase updates otherwise, never both in
      // one call.
      if (BoardLogic.animating) {
         BoardLogic.updatePieces();
      } else {
         BoardLogic.updatePhase();
      }

      if (BoardLogic.solutionReady) {
         BoardLogic.updateFrame();
      }

   }

   /**
    * Resets all four subsystems in one call.
    */
   public static void updateModes() {
      BoardController.resetState();
      MonsterSweep.reset();
      FloodFill.reset();
      BoardLogic.reset();
   }

   /**
    * Returns the chosen cell with x as the row and y as the column. Modes 1 and 4 try up to 100
    * random cells, rejecting disabled, high tile type, occupied, locked, frozen, blocked,
    * non-blank slotA and, on level type 10, marked cells; other modes return (0, 0).
    */
   public static Point pickRandomCell() {
      Point cell = new Point();
      int row = 0;
      int col;
      if (mode == 1) {
         int tries = 0;
         do {
            row = Board.nextRandom() % 9;
            col = Board.nextRandom() % 9;
         } while (++tries < 100 && (!Board.cells[row][col].enabled || Board.cells[row][col].tileType > 7 || Board.cells[row][col].hasNegativePiece || Board.cells[row][col].isLocked || Board.cells[row][col].tileType > 7 || Board.cells[row][col].isFrozen || Board.cells[row][col].slotA.key != ' ' || Board.cells[row][col].blockerCount > 0) || Board.levelType == 10 && Board.cells[row][col].marked);

         // Random search failed: take the first suitable cell in scan order
         if (tries >= 100) {
            // If the scan also finds nothing, the last random pick is returned unchanged.
            boolean found = false;
            for (int r = 0; r < 9; ++r) {
               for (int c = 0; c < 9; ++c) {
                  if (Board.cells[r][c].enabled && Board.cells[r][c].tileType >= 0 && Board.cells[r][c].tileType <= 7 && !Board.cells[r][c].hasNegativePiece && Board.cells[r][c].tileType <= 7 && !Board.cells[r][c].isFrozen && Board.cells[r][c].slotA.key == ' ' && Board.cells[r][c].blockerCount == 0 && !Board.cells[r][c].isLocked && (Board.levelType != 10 || Board.levelType == 10 && !Board.cells[r][c].marked)) {
                     row = r;
                     col = c;
                     found = true;
                     break;
                  }
               }

               if (found) {
                  break;
               }
            }
         }
      } else if (mode == 4) {
         // Mode 4 also rejects any cell in the 3x3 block around either fruit's grid position,
         // which keeps a new fruit apart from both.
         int tries = 0;
         do {
            row = Board.nextRandom() % 9;
            col = Board.nextRandom() % 9;
         } while (++tries < 100 && (!Board.cells[row][col].enabled || Board.cells[row][col].tileType > 7 || isAdjacentToPiece(row, col) || Board.cells[row][col].hasNegativePiece || Board.cells[row][col].isLocked || Board.cells[row][col].tileType > 7 || Board.cells[row][col].isFrozen || Board.cells[row][col].slotA.key != ' ' || Board.cells[row][col].blockerCount > 0 || Board.levelType == 10 && Board.cells[row][col].marked));

         // Random search failed: take the last suitable cell of the first row that has one
         if (tries >= 100) {
            // With no match anywhere in the scan, the last random pick is returned.
            boolean found = false;
            for (int r = 0; r < 9; ++r) {
               for (int c = 0; c < 9; ++c) {
                  if (Board.cells[r][c].enabled && !isAdjacentToPiece(r, c) && !Board.cells[r][c].hasNegativePiece && Board.cells[r][c].tileType >= 0 && Board.cells[r][c].tileType <= 7 && !Board.cells[r][c].isFrozen && !Board.cells[r][c].isLocked && Board.cells[r][c].slotA.key == ' ' && Board.cells[r][c].blockerCount == 0 && (Board.levelType != 10 || Board.levelType == 10 && !Board.cells[r][c].marked)) {
                     row = r;
                     col = c;
                     found = true;
                  }
               }

               if (found) {
                  break;
               }
            }
         }
      } else {
         col = 0;
      }

      cell.x = row;
      cell.y = col;
      return cell;
   }

   /**
    * Draws each slot's removal sprite rising and fading from where removePiece recorded it, then
    * finishes a level type 9 knife slice once no animation is running and 3750 time units have
    * passed since KnifeTrail's last spawn.
    */
   public static void drawSlotAnimations() {
      boolean animating = false;
      float elapsed = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

      for (int slot = 0; slot < 2; ++slot) {
         if (pendingSlots[slot] != -1) {
            // The rise grows by 0.08 per unit of elapsed frame time and alpha is 1 - rise/80: at
            // rise 40 the sprite is 40 above its base at half alpha, and the animation ends at 80,
            // after 1000 units.
            slotTimers[slot] += 0.08F * elapsed;
            float alpha = 1.0F - slotTimers[slot] / 80.0F;
            float x;
            int y;
            if (slot == 0) {
               x = (float)pendingSlots[2];
               y = pendingSlots[3];
            } else {
               x = (float)pendingSlots[4];
               y = pendingSlots[5];
            }

            float baseY = (float)y;
            // The kind is the mode recorded at removal: 1 draws the launcher sprite, 4 the fruit
            // sprite, and any other kind draws nothing but still counts as animating.
            int kind = pendingSlots[slot];
            if (kind != 1) {
               if (kind == 4) {
                  SpriteRenderer2.drawSprite(-143799173, new float[]{x, baseY - slotTimers[slot], 64.0F, 64.0F, alpha, 0.5F, 0.5F});
               }
            } else {
               SpriteRenderer2.drawSpriteScaled(-1529694100, true, x, baseY - slotTimers[slot], 32.0F, 32.0F, 0.0F, 0.0F, 0.125F, 1.0F, alpha, 0.5F, 0.5F);
            }

            // Clearing the kind ends the animation from the next call on; the timer keeps its
            // value until removePiece resets it.
            if (slotTimers[slot] >= 80.0F) {
               pendingSlots[slot] = -1;
            }

            animating = true;
         }
      }

      if (!animating && Board.levelType == 9 && KnifeTrail.cutting && !GemModeLogic.needsReset && GameRenderer.currentFrameTime - KnifeTrail.lastSpawnTime >= 3750L) {
         KnifeTrail.finishSlice();
      }

   }

   /**
    * True when (row, col) lies within one row and one column of either fruit's grid position, the
    * fruit's own cell included; inactive fruits are checked too.
    */
   private static boolean isAdjacentToPiece(int row, int col) {
      for (int slot = 0; slot < 2; ++slot) {
         int pieceRow = BoardLogic.fruits[slot].gridRow;
         int pieceCol = BoardLogic.fruits[slot].gridCol;

         for (int dr = -1; dr <= 1; ++dr) {
            int neighbourRow = pieceRow + dr;

            for (int dc = -1; dc <= 1; ++dc) {
               if (row == neighbourRow && col == pieceCol + dc) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Runs the current mode's completion check and returns true only when mode 1 launched a jump or
    * mode 4 resolved a fruit; modes 2 and 3 start their effect but return false.
    */
   private static boolean isAnyModeActive() {
      boolean resolved = false;
      if (!modeActive) {
         return false;
      }

      if (mode == 1) {
         // Only the first piece in row-major order whose launcher is not in play jumps, to the row
         // and column in BoardController.bestMove[3] and [4] after chooseMove.
         if (checkCompletion()) {
            int movedSlot = -1;

            search:
            for (int row = 0; row < 9; ++row) {
               for (int col = 0; col < 9; ++col) {
                  if (Board.cells[row][col].hasNegativePiece) {
                     int slot = Board.cells[row][col].controllerIndex;
                     if (!BoardController.launchers[slot].inPlay) {
                        BoardController.chooseMove();
                        BoardController.launchers[slot].gridRow = BoardController.bestMove[3];
                        BoardController.launchers[slot].gridCol = BoardController.bestMove[4];
                        BoardController.launchers[slot].screenX = Board.columnX(BoardController.bestMove[4]);
                        BoardController.launchers[slot].screenY = Board.rowY(BoardController.bestMove[3]);
                        // worldX, worldY, tileRow and tileCol keep the starting cell, so the arcs
                        // can run between the start and the target.
                        BoardController.launchers[slot].worldX = Board.cells[row][col].drawX;
                        BoardController.launchers[slot].worldY = Board.cells[row][col].drawY;
                        BoardController.launchers[slot].tileRow = row;
                        BoardController.launchers[slot].tileCol = col;
                        BoardController.launchers[slot].jumping = true;
                        BoardController.launchers[slot].active = false;
                        BoardController.launchers[slot].inPlay = true;
                        // These flags make updateEffects call BoardController.updateLaunchers, and
                        // make isAnyActive return true.
                        BoardController.launchPending = true;
                        BoardController.animating = true;
                        if (MainMenuScreen.isSoundOn()) {
                           SoundPlayer.playSoundOn(R.raw.furballjump_sud, true);
                        }

                        movedSlot = slot;
                        resolved = true;
                        break search;
                     }
                  }
               }
            }

            // The target cell then receives the piece and this slot's index.
            if (resolved) {
               setArcA(BoardController.launchers[movedSlot].worldX, BoardController.launchers[movedSlot].worldY, BoardController.launchers[movedSlot].screenX, BoardController.launchers[movedSlot].screenY);
               setArcB(BoardController.launchers[movedSlot].screenX, BoardController.launchers[movedSlot].screenY, BoardController.launchers[movedSlot].worldX, BoardController.launchers[movedSlot].worldY);
               Board.cells[BoardController.launchers[movedSlot].gridRow][BoardController.launchers[movedSlot].gridCol].hasNegativePiece = true;
               Board.cells[BoardController.launchers[movedSlot].gridRow][BoardController.launchers[movedSlot].gridCol].controllerIndex = movedSlot;
            }

            return resolved;
         }
      } else if (mode == 2) {
         if (checkCompletion()) {
            MonsterSweep.triggerSweep();
         }
      } else if (mode == 3) {
         if (checkCompletion()) {
            FloodFill.start();
         }
      } else if (mode == 4 && checkCompletion()) {
         // Only the first fruit in row-major order at stage 6 or more is resolved; its stage drops
         // to 3 when placedCount is 1 and to 0 when it is above 1, and a placedCount of 0 leaves
         // the stage as it was.
         for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
               if (Board.cells[row][col].hasNegativePiece) {
                  int slot = Board.cells[row][col].controllerIndex;
                  if (BoardLogic.fruits[slot].stage >= 6) {
                     lastPlacedSlot = slot;
                     BoardLogic.fruits[slot].worldX = Board.cells[row][col].drawX;
                     BoardLogic.fruits[slot].worldY = Board.cells[row][col].drawY;
                     BoardLogic.fruits[slot].tileRow = row;
                     BoardLogic.fruits[slot].tileCol = col;
                     BoardLogic.fruits[slot].active = false;
                     if (BoardLogic.placedCount == 1) {
                        BoardLogic.fruits[slot].stage = 3;
                     } else if (BoardLogic.placedCount > 1) {
                        BoardLogic.fruits[slot].stage = 0;
                     }

                     BoardLogic.searchSolution(row, col);
                     resolved = true;
                     break;
                  }
               }
            }

            if (resolved) {
               return resolved;
            }
         }

         return resolved;
      }

      return resolved;
   }

   /**
    * Clears a negative piece at (row, col) in mode 1 or 4, and does nothing if the cell has none
    * or another mode is running. It queues the removal animation at the cell's screen position,
    * adds one to the persistent cleared count and frees the cell's controllerIndex.
    */
   public static void removePiece(int row, int col) {
      int slot;
      if (mode != 1) {
         if (mode == 4 && Board.cells[row][col].hasNegativePiece) {
            Board.cells[row][col].hasNegativePiece = false;
            slot = Board.cells[row][col].controllerIndex;
            BoardLogic.fruits[slot].idleTicks = 0;
            --BoardLogic.placedCount;
            BoardLogic.fruits[slot].active = false;
            pendingSlots[slot] = mode;
            if (slot == 0) {
               pendingSlots[2] = Board.columnX(col);
               pendingSlots[3] = Board.rowY(row);
               slotTimers[slot] = 0.0F;
               // Removing the more grown fruit rolls the other back to stage 3 and restarts
               // progress; equal stages leave both unchanged.
               if (BoardLogic.fruits[0].stage > BoardLogic.fruits[1].stage) {
                  BoardLogic.fruits[1].stage = 3;
                  progress = 0;
               }
            } else {
               pendingSlots[4] = Board.columnX(col);
               pendingSlots[5] = Board.rowY(row);
               slotTimers[slot] = 0.0F;
               if (BoardLogic.fruits[1].stage > BoardLogic.fruits[0].stage) {
                  BoardLogic.fruits[0].stage = 3;
                  progress = 0;
               }
            }

            addClearedCount(1);
            if (Board.levelType == 9) {
               Board.cells[row][col].overlayState = 0;
            }

            Board.cells[row][col].controllerIndex = -1;
         }
      } else if (Board.cells[row][col].hasNegativePiece) {
         Board.cells[row][col].hasNegativePiece = false;
         slot = Board.cells[row][col].controllerIndex;
         BoardController.launchers[slot].idleTicks = 0;
         --BoardController.launchCount;
         BoardController.launchers[slot].active = false;
         pendingSlots[slot] = mode;
         if (slot == 0) {
            pendingSlots[2] = Board.columnX(col);
            pendingSlots[3] = Board.rowY(row);
            slotTimers[slot] = 0.0F;
            // Removing the launcher that is not in play while its partner is active takes the
            // partner out of play, restarts progress and moves BoardController to phase 5.
            if (!BoardController.launchers[slot].inPlay && BoardController.launchers[1].active) {
               BoardController.launchers[1].inPlay = false;
               progress = 0;
               BoardController.phase = 5;
            }
         } else {
            pendingSlots[4] = Board.columnX(col);
            pendingSlots[5] = Board.rowY(row);
            slotTimers[slot] = 0.0F;
            if (!BoardController.launchers[slot].inPlay && BoardController.launchers[0].active) {
               BoardController.launchers[0].inPlay = false;
               progress = 0;
               BoardController.phase = 5;
            }
         }

         // This is set after the check above, so the check sees the removed launcher's state from
         // before the removal.
         BoardController.launchers[slot].inPlay = true;
         // With no launchers left, progress starts over, in line with advanceTick not counting
         // while the board has none.
         if (BoardController.launchCount == 0) {
            progress = 0;
         }

         addClearedCount(1);
         if (Board.levelType == 9) {
            Board.cells[row][col].overlayState = 0;
         }

         Board.cells[row][col].controllerIndex = -1;
      }

   }

   /**
    * With all true the whole pair is re-fired or respawned; otherwise only pieces whose idle ticks
    * reached stepLimit are, so with stepLimit 3 a piece at 3 ticks fires and one at 2 waits. Modes
    * other than 1 and 4 do nothing.
    */
   private static void resolveIdle(boolean all) {
      if (mode != 1) {
         if (mode == 4) {
            if (all) {
               BoardLogic.spawnPieces();
            } else {
               for (int i = 0; i < 2; ++i) {
                  if (BoardLogic.fruits[i].idleTicks >= stepLimit) {
                     BoardLogic.spawnPiece(i);
                  }
               }
            }
         }
      } else if (all) {
         BoardController.fireAll();
      } else {
         for (int i = 0; i < 2; ++i) {
            if (BoardController.launchers[i].idleTicks >= stepLimit) {
               BoardController.fire(i);
            }
         }
      }

   }

   // Returns true when the goal was reached and progress was reset
   private static boolean checkCompletion() {
      // Example for mode 2 with goal 4 and extraTarget 1: progress 2 gives scale 2/5 = 0.4 and
      // arms the trigger, progress 3 gives 0.6, and progress 4 sets scale 4/4 = 1 and completes.
      boolean completed = false;
      if (mode == 2) {
         int current = progress;
         int target = goal;
         if (current >= target - 2) {
            MonsterSweep.scale = (float)current / ((float)target + (float)extraTarget);
            // The trigger flag keeps the attack track from being switched again on each call
            // during the warm-up.
            if (!MonsterSweep.triggerPending) {
               MonsterSweep.triggerPending = true;
               AnimationPresets.attackFrames.switchTrack(9, 3, 240, 240);
               AnimationPresets.attackFrames.configureKeyframe(1390127856, 3, 8, true, -1, 8.0F, false, true);
            }
         }
      }

      // Modes 1 and 3 put their subsystem into a pre-completion state one and two ticks before
      // goal, respectively.
      if (mode == 1 && progress >= goal - 1) {
         BoardController.phase = 4;
      }

      if (mode == 3 && progress >= goal - 2) {
         FloodFill.state = 4;
      }

      int current = progress;
      int target = goal;
      if (current >= target) {
         MonsterSweep.scale = (float)current / (float)target;
         if (progress >= goal) {
            // Modes 1 and 4 complete only with pieces on the board; with none, progress stays at
            // or above goal, yet the phase and animation changes below still happen.
            if (mode == 4) {
               if (BoardLogic.placedCount > 0) {
                  progress = 0;
                  completed = true;
               }
            } else if (mode == 1) {
               if (BoardController.launchCount > 0) {
                  progress = 0;
                  completed = true;
               }
            } else {
               progress = 0;
               completed = true;
            }

            if (mode == 2) {
               MonsterSweep.ready = true;
               Layers.popupLayer.resetProgress();
               Layers.popupLayer.restart(true);
            }

            // The track 10 switch in the final branch runs for every mode except 1 and 3,
            // including mode 4; track 10 is also what selects the offsetTable drawing in
            // updateEffects.
            if (mode == 1) {
               BoardController.phase = 5;
            } else if (mode == 3) {
               FloodFill.pending = true;
               Layers.popupLayer.resetProgress();
               Layers.popupLayer.restart(true);
            } else {
               AnimationPresets.attackFrames.switchTrack(10, 3, 240, 240);
               AnimationPresets.attackFrames.configureKeyframe(-1994497111, 1, 8, true, 1, 8.0F, false, true);
            }
         }
      }

      return completed;
   }

   /**
    * True while any subsystem has a launch, animation, result, pending flood or fade in progress.
    */
   public static boolean isAnyActive() {
      return BoardController.launchPending || MonsterSweep.ready || MonsterSweep.finished || BoardLogic.animating || BoardLogic.solutionReady || BoardController.showingResult || BoardController.animating || FloodFill.pending || FloodFill.fading;
   }

   // Four control points of the jump curve between two positions
   public static void setArcA(float startX, float startY, float endX, float endY) {
      // p0 lies 200 units from the start at 140 degrees, about (-153.2, +128.6), and p3 lies 200
      // units from the end at 70 degrees, about (+68.4, +187.9); the curve runs only from p1 to
      // p2, and the outer points shape its tangents.
      arcPointsA[0].x = (float)((double)startX + (double)200.0F * Math.cos(Math.toRadians((double)140.0F)));
      arcPointsA[0].y = (float)((double)startY + (double)200.0F * Math.sin(Math.toRadians((double)140.0F)));
      arcPointsA[1].x = startX;
      arcPointsA[1].y = startY;
      arcPointsA[2].x = endX;
      arcPointsA[2].y = endY;
      arcPointsA[3].x = (float)((double)endX + (double)200.0F * Math.cos(Math.toRadians((double)70.0F)));
      arcPointsA[3].y = (float)((double)endY + (double)200.0F * Math.sin(Math.toRadians((double)70.0F)));
   }

   /**
    * Same construction as setArcA, written into arcPointsB; the two differ only in the arguments
    * callers pass.
    */
   public static void setArcB(float startX, float startY, float endX, float endY) {
      arcPointsB[0].x = (float)((double)startX + (double)200.0F * Math.cos(Math.toRadians((double)140.0F)));
      arcPointsB[0].y = (float)((double)startY + (double)200.0F * Math.sin(Math.toRadians((double)140.0F)));
      arcPointsB[1].x = startX;
      arcPointsB[1].y = startY;
      arcPointsB[2].x = endX;
      arcPointsB[2].y = endY;
      arcPointsB[3].x = (float)((double)endX + (double)200.0F * Math.cos(Math.toRadians((double)70.0F)));
      arcPointsB[3].y = (float)((double)endY + (double)200.0F * Math.sin(Math.toRadians((double)70.0F)));
   }

   // Hermite interpolation between p1 and p2 with Catmull-Rom tangents
   private static PointF catmullRom(PointF p0, PointF p1, PointF p2, PointF p3, float unusedX, float unusedY, float t) {
      // At t = 0 the basis yields p1 and at t = 1 it yields p2; at t = 0.5 it weights p1 and p2 by
      // 0.5 each and the two tangents by +0.125 and -0.125.
      float t2 = t * t;
      float t3 = t2 * t;
      float threeT2 = 3.0F * t2;
      float h00 = t3 * 2.0F - threeT2 + 1.0F;
      float h10 = t3 - t2 * 2.0F + t;
      float h11 = t3 - t2;
      float h01 = t3 * -2.0F + threeT2;
      // Each tangent is half the sum of the two adjacent differences, which equals (p2 - p0)/2 and
      // (p3 - p1)/2.
      float tangentX1 = (p1.x - p0.x) * 1.0F * 1.0F / 2.0F + (p2.x - p1.x) * 1.0F * 1.0F / 2.0F;
      float tangentX2 = (p2.x - p1.x) * 1.0F * 1.0F / 2.0F + (p3.x - p2.x) * 1.0F * 1.0F / 2.0F;
      float x = p1.x * h00 + tangentX1 * h10 + tangentX2 * h11 + p2.x * h01;
      float tangentY1 = (p1.y - p0.y) * 1.0F * 1.0F / 2.0F + (p2.y - p1.y) * 1.0F * 1.0F / 2.0F;
      float tangentY2 = (p2.y - p1.y) * 1.0F * 1.0F / 2.0F + (p3.y - p2.y) * 1.0F * 1.0F / 2.0F;
      float y = h00 * p1.y + h10 * tangentY1 + h11 * tangentY2 + h01 * p2.y;
      PointF result = new PointF();
      result.x = x;
      result.y = y;
      return result;
   }

   // percent runs from 0 to 100 along the curve
   public static PointF evaluateCurve(PointF[] points, float percent) {
      float t = percent / 100.0F;
      if (t >= 1.0F) {
         t = 1.0F;
      }

      new PointF();
      return catmullRom(points[0], points[1], points[2], points[3], 0.0F, 0.0F, t);
   }
}
