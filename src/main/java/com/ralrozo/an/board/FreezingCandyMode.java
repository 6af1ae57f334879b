/*
 * Runs the freezing-ice game mode on the 9x9 Board. Ice cubes drop onto random cells and land
 * fully frozen. Landed ice then creeps into neighbouring cells, whose freezeLevel climbs from 0 to
 * 150 through iceStage 1, 2 and 3, and the mode draws both the cubes and the falling drops.
 * spawnAndGrow handles dropping and landing, updateFreezing grows and spreads landed ice, and
 * checkLevelState decides win or loss and refreshes the urgent flag, which picks between slow
 * per-frame growth and fast stepwise growth. Level data is parsed from a text asset into levels,
 * serialised as "~"-separated records through GameProgress, and read back by field index in
 * setupLevel, buildRecordString and startLevel.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FreezingCandyMode {
   /**
    * Holds 21 entries once initLevels has run; encodeLevel indexes it by level number minus one.
    */
   public static LevelInfo[] levels;
   /**
    * Set when a cube is dropped, and it blocks further drops; within this class only setupLevel
    * clears it.
    */
   public static boolean spawned;
   /**
    * True while a dropped cube is still falling; checkLevelState waits for it to clear before
    * deciding win or loss.
    */
   public static boolean growing;
   /**
    * Shared with hasMoves: the size of the last group found by a flood.
    */
   private static int groupSize;
   /**
    * Running total that the recursive floods add to; each search must zero it before starting a
    * new flood.
    */
   private static int floodCount;
   private static final ScoreAdjuster stats = new ScoreAdjuster();
   /**
    * Chooses the growth rate in updateFreezing. setupLevel sets it to true, and refreshUrgency may
    * replace it with the result of hasMoves.
    */
   public static boolean urgent;

   /**
    * Returns true when every enabled cell is at freezeLevel 150 or at iceStage 3 or above;
    * disabled cells are ignored, so a board with no enabled cells counts as settled.
    * checkLevelState treats a settled board as a loss.
    */
   private static boolean isSettled() {
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            if(Board.cells[row][col].enabled && Board.cells[row][col].freezeLevel < 150.0F && Board.cells[row][col].iceStage < 3) {
               return false;
            }
         }
      }

      return true;
   }

   public static void breakIce(int rowLimit) {
      // Counts rows holding at least one frozen cell with freezeLevel above zero. Frozen cells
      // still at zero are cleared too, but they add nothing to this count.
      int rowsWithIce = 0;

      for(int row = 0; row < 9; ++row) {
         boolean firstInRow = true;

         for(int col = 0; col < 9; ++col) {
            if(Board.cells[row][col].enabled && Board.cells[row][col].isFrozen) {
               if(Board.cells[row][col].freezeLevel > 0.0F) {
                  if(firstInRow) {
                     ++rowsWithIce;
                     firstInRow = false;
                  }
               }

               // Every enabled frozen cell in a scanned row is passed to Board.onCellCleared,
               // whether or not it was counted.
               Board.onCellCleared(row, col);
            }
         }

         // Checked only after the whole row is processed, so the row that reaches rowLimit is
         // cleared in full. With rowLimit 2 and ice in rows 1 and 3, rows 0 to 3 are cleared and
         // row 4 is never reached. With rowLimit 0, the scan stops after row 0 unless row 0 held
         // counted ice, because the count never falls back to zero.
         if(rowsWithIce == rowLimit) {
            break;
         }
      }

      // Releases the sound and plays it again, so a fresh break sound starts even if one is
      // already playing.
      if(rowsWithIce > 0) {
         SoundPlayer.releaseSound(R.raw.ice_break_sud);
         SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
      }

   }

   // Looks first for a group of two unfrozen cells, then for a group of three cells that are not fully iced.
   private static boolean hasMoves() {
      // Both phases flood over the eight surrounding cells, so diagonal neighbours of the same
      // tileType belong to one group. The visited flags are cleared before each phase because the
      // floods leave them set.
      groupSize = 0;

      int row;
      int col;
      for(row = 0; row < 9; ++row) {
         for(col = 0; col < 9; ++col) {
            Board.cells[row][col].visited = false;
         }
      }

      // Inside each row, ineligible cells and floods returning fewer than 2 just advance col. A
      // group of 2 or more leaves both loops through the label, while col reaching 9 falls through
      // to the plain break and moves on to the next row.
      emptySearch:
      for(row = 0; row < 9; ++row) {
         col = 0;

         while(true) {
            if(col < 9) {
               if(Board.cells[row][col].tileType < 0 || !Board.cells[row][col].enabled || Board.cells[row][col].visited || Board.cells[row][col].freezeLevel != 0.0F) {
                  ++col;
                  continue;
               }

               // The flood counts the start cell as well, because its middle-row pass includes
               // offset 0. An isolated cell therefore returns 1 and is skipped, while two diagonal
               // neighbours of the same type return 2.
               floodCount = 0;
               groupSize = floodEmptyCells(row, col);
               if(groupSize < 2) {
                  ++col;
                  continue;
               }
            }

            if(groupSize >= 2) {
               break emptySearch;
            }
            break;
         }
      }

      if(groupSize >= 2) {
         return true;
      } else {
         // Resets the result of the failed first phase so that it cannot satisfy the second
         // phase's check.
         groupSize = 0;

         for(row = 0; row < 9; ++row) {
            for(col = 0; col < 9; ++col) {
               Board.cells[row][col].visited = false;
            }
         }

         groupSearch:
         for(row = 0; row < 9; ++row) {
            col = 0;

            while(true) {
               if(col < 9) {
                  // Unlike the first phase, this one lets frozen cells below iceStage 3 take part,
                  // but it needs a group of at least 3.
                  if(Board.cells[row][col].tileType < 0 || !Board.cells[row][col].enabled || Board.cells[row][col].visited || Board.cells[row][col].iceStage >= 3) {
                     ++col;
                     continue;
                  }

                  floodCount = 0;
                  groupSize = floodGroupCells(row, col);
                  if(groupSize < 3) {
                     ++col;
                     continue;
                  }
               }

               if(groupSize >= 3) {
                  break groupSearch;
               }
               break;
            }
         }

         return groupSize >= 3;
      }
   }

   /**
    * A depth-first flood collecting enabled, unvisited cells of the same tileType as the cell
    * being expanded, with iceStage below 3. Each cell is marked visited before recursing, so none
    * is counted twice, and the value returned is the shared running total rather than this call's
    * own additions. Recursion depth is bounded by the 81 cells.
    */
   private static int floodGroupCells(int row, int col) {
      int offset;
      int neighbourCol;
      int neighbourRow;
      if(row - 1 >= 0 && row - 1 < 9) {
         for(offset = -1; offset <= 1; ++offset) {
            neighbourCol = col + offset;
            neighbourRow = row - 1;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.cells[neighbourRow][neighbourCol].tileType == Board.cells[row][col].tileType && Board.cells[neighbourRow][neighbourCol].enabled && !Board.cells[neighbourRow][neighbourCol].visited && Board.cells[neighbourRow][neighbourCol].iceStage < 3) {
               Board.cells[neighbourRow][neighbourCol].visited = true;
               ++floodCount;
               floodGroupCells(neighbourRow, neighbourCol);
            }
         }
      }

      // Offset 0 here is the cell itself, which is how the start cell gets marked and counted.
      if(row >= 0 && row < 9) {
         for(offset = -1; offset <= 1; ++offset) {
            neighbourCol = col + offset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.cells[row][neighbourCol].tileType == Board.cells[row][col].tileType && Board.cells[row][neighbourCol].enabled && !Board.cells[row][neighbourCol].visited && Board.cells[row][neighbourCol].iceStage < 3) {
               Board.cells[row][neighbourCol].visited = true;
               ++floodCount;
               floodGroupCells(row, neighbourCol);
            }
         }
      }

      if(row + 1 >= 0 && row + 1 < 9) {
         for(offset = -1; offset <= 1; ++offset) {
            neighbourCol = col + offset;
            neighbourRow = row + 1;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.cells[neighbourRow][neighbourCol].tileType == Board.cells[row][col].tileType && Board.cells[neighbourRow][neighbourCol].enabled && !Board.cells[neighbourRow][neighbourCol].visited && Board.cells[neighbourRow][neighbourCol].iceStage < 3) {
               Board.cells[neighbourRow][neighbourCol].visited = true;
               ++floodCount;
               floodGroupCells(neighbourRow, neighbourCol);
            }
         }
      }

      return floodCount;
   }

   /**
    * Works the same way as floodGroupCells, except that a cell joins the group only when its
    * freezeLevel is exactly 0, so any ice at all, even just seeded, excludes it.
    */
   private static int floodEmptyCells(int row, int col) {
      int offset;
      int neighbourCol;
      int neighbourRow;
      if(row - 1 >= 0 && row - 1 < 9) {
         for(offset = -1; offset <= 1; ++offset) {
            neighbourCol = col + offset;
            neighbourRow = row - 1;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.cells[neighbourRow][neighbourCol].tileType == Board.cells[row][col].tileType && Board.cells[neighbourRow][neighbourCol].enabled && !Board.cells[neighbourRow][neighbourCol].visited && Board.cells[neighbourRow][neighbourCol].freezeLevel == 0.0F) {
               Board.cells[neighbourRow][neighbourCol].visited = true;
               ++floodCount;
               floodEmptyCells(neighbourRow, neighbourCol);
            }
         }
      }

      if(row >= 0 && row < 9) {
         for(offset = -1; offset <= 1; ++offset) {
            neighbourCol = col + offset;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.cells[row][neighbourCol].tileType == Board.cells[row][col].tileType && Board.cells[row][neighbourCol].enabled && !Board.cells[row][neighbourCol].visited && Board.cells[row][neighbourCol].freezeLevel == 0.0F) {
               Board.cells[row][neighbourCol].visited = true;
               ++floodCount;
               floodEmptyCells(row, neighbourCol);
            }
         }
      }

      if(row + 1 >= 0 && row + 1 < 9) {
         for(offset = -1; offset <= 1; ++offset) {
            neighbourCol = col + offset;
            neighbourRow = row + 1;
            if(neighbourCol >= 0 && neighbourCol < 9 && Board.cells[neighbourRow][neighbourCol].tileType == Board.cells[row][col].tileType && Board.cells[neighbourRow][neighbourCol].enabled && !Board.cells[neighbourRow][neighbourCol].visited && Board.cells[neighbourRow][neighbourCol].freezeLevel == 0.0F) {
               Board.cells[neighbourRow][neighbourCol].visited = true;
               ++floodCount;
               floodEmptyCells(neighbourRow, neighbourCol);
            }
         }
      }

      return floodCount;
   }

   /**
    * Only enabled cells with a non-negative tileType count toward the denominator. With 60 such
    * cells and 15 of them at iceStage 3 or above, the result is 0.25; with none, it is 0 rather
    * than a division by zero.
    */
   public static float frozenRatio() {
      int frozenCount = 0;
      int cellCount = 0;

      int row;
      for(row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            if(Board.cells[row][col].enabled && Board.cells[row][col].tileType >= 0) {
               ++cellCount;
               if(Board.cells[row][col].iceStage >= 3) {
                  ++frozenCount;
               }
            }
         }
      }

      return cellCount == 0 ? 0 : (float) frozenCount / cellCount;
   }

   /**
    * Only cubes that have landed (posY at or below targetY in the growing direction) are drawn
    * here; falling ones appear as drops through drawWaterDrops.
    */
   public static void drawAllIceCubes() {
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            if(Board.cells[row][col].isFrozen && Board.cells[row][col].posY >= Board.cells[row][col].targetY) {
               drawIceCube(row, col);
            }
         }
      }

   }

   /**
    * Reads the atlas in quarter-width columns: iceStage 3 uses u 0.5 to 0.75 and iceStage 2 uses
    * 0.25 to 0.5. Any other stage uses the first quarter, drawn as a strip whose length follows
    * freezeLevel. A growDirection outside 1 to 4 draws nothing for such a cell.
    */
   public static void drawIceCube(int row, int col) {
      if(Board.cells[row][col].isFrozen) {
         if(Board.cells[row][col].iceStage == 3) {
            SpriteRenderer2.drawAtlasFrame(-1770283475, "icecube_hd.png", false, Board.cells[row][col].posX, Board.cells[row][col].posY, Board.cellWidth, Board.cellHeight, 0.5F, 0.0F, 0.75F, 1.0F, 0.5F, 0.5F);
         } else if(Board.cells[row][col].iceStage == 2) {
            SpriteRenderer2.drawAtlasFrame(-1770283475, "icecube_hd.png", false, Board.cells[row][col].posX, Board.cells[row][col].posY, Board.cellWidth, Board.cellHeight, 0.25F, 0.0F, 0.5F, 1.0F, 0.5F, 0.5F);
         } else {
            // Partially grown ice is drawn from the edge it grows out of
            switch(Board.cells[row][col].growDirection) {
            case 1:
               // freezeLevel * (cellWidth / 100) makes the strip length proportional to
               // freezeLevel: at 50 it covers half the cell and at 100 the whole cell. Here x is
               // the cell's left edge.
               SpriteRenderer2.drawAtlasFrame(-1770283475, "icecube_hd.png", false, Board.cells[row][col].posX - Board.cellWidth / 2, Board.cells[row][col].posY, Board.cells[row][col].freezeLevel * (Board.cellWidth / 100.0F), Board.cellHeight, 0.0F, 0.0F, 0.25F, 1.0F, 0.0F, 0.5F);
               break;
            case 2:
               // x is the cell's right edge minus the strip width, so as freezeLevel rises the
               // strip extends back toward the left edge.
               SpriteRenderer2.drawAtlasFrame(-1770283475, "icecube_hd.png", false, Board.cells[row][col].posX + Board.cellWidth / 2 - Board.cells[row][col].freezeLevel * (Board.cellWidth / 100.0F), Board.cells[row][col].posY, Board.cells[row][col].freezeLevel * (Board.cellWidth / 100.0F), Board.cellHeight, 0.0F, 0.0F, 0.25F, 1.0F, 0.0F, 0.5F);
               break;
            case 3:
               // The vertical counterpart of case 1: y starts at posY - cellHeight/2, and the
               // height follows freezeLevel.
               SpriteRenderer2.drawAtlasFrame(-1770283475, "icecube_hd.png", false, Board.cells[row][col].posX, Board.cells[row][col].posY - Board.cellHeight / 2, Board.cellWidth, Board.cells[row][col].freezeLevel * (Board.cellHeight / 100.0F), 0.0F, 0.0F, 0.25F, 1.0F, 0.5F, 0.0F);
               break;
            case 4:
               // The vertical counterpart of case 2: y is the far edge minus the strip height.
               SpriteRenderer2.drawAtlasFrame(-1770283475, "icecube_hd.png", false, Board.cells[row][col].posX, Board.cells[row][col].posY + Board.cellHeight / 2 - Board.cells[row][col].freezeLevel * (Board.cellHeight / 100.0F), Board.cellWidth, Board.cells[row][col].freezeLevel * (Board.cellHeight / 100.0F), 0.0F, 0.0F, 0.25F, 1.0F, 0.5F, 0.0F);
            }
         }
      }

   }

   /**
    * Does nothing at all while PowerManager2.targetActive is set: no drop and no falling
    * animation.
    */
   public static void spawnAndGrow() {
      if(!PowerManager2.targetActive) {
         // Counts only fully grown cubes, which feed the cap on new drops.
         int fullIceCount = 0;

         int col;
         for(int row = 0; row < 9; ++row) {
            for(col = 0; col < 9; ++col) {
               if(Board.cells[row][col].enabled && Board.cells[row][col].isFrozen && Board.cells[row][col].iceStage == 3) {
                  ++fullIceCount;
               }
            }
         }

         // A new ice cube drops every fourth move
         if(!spawned && (Board.totalMoves - Board.movesLeft) % 4 == 0 && fullIceCount < 4 && (float)fullIceCount <= (float)Board.playableCellCount * 0.1F) {
            // totalMoves equals movesLeft before any move is made, since setupLevel sets them
            // equal; at that point no drop happens if full ice is already on the board.
            if(Board.totalMoves == Board.movesLeft && fullIceCount > 0) {
               return;
            }

            // Makes up to 100 random picks. If none is free, nothing drops and spawned stays
            // false, so the next call tries again.
            for(int attempt = 0; attempt < 100; ++attempt) {
               int row = Board.nextRandom() % 9;
               col = Board.nextRandom() % 9;
               if(GameFlow.tutorialMode) {
                  row = 4;
                  col = 4;
               }

               if(!Board.cells[row][col].isFrozen && Board.cells[row][col].enabled && !Board.cells[row][col].isBlocked && Board.cells[row][col].bonusType == -1) {
                  Board.cells[row][col].isFrozen = true;
                  // Starting above the board makes the cube fall toward its cell's targetY in the
                  // loop below.
                  Board.cells[row][col].posY = -50.0F;
                  Board.cells[row][col].iceStage = 1;
                  // Gives a direction from 1 to 4, matching the four cases in drawIceCube.
                  Board.cells[row][col].growDirection = Board.nextRandom() % 4 + 1;
                  spawned = true;
                  growing = true;
                  if(GameFlow.tutorialMode) {
                     Board.cells[row][col].growDirection = 1;
                  }
                  break;
               }
            }
         }

         if(growing) {
            boolean finished = true;

            for(int row = 0; row < 9; ++row) {
               for(col = 0; col < 9; ++col) {
                  // Velocity grows linearly with elapsed time and position advances by velocity
                  // times elapsed time, so the cube falls faster and faster.
                  float frameDelta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
                  if(Board.cells[row][col].isFrozen && Board.cells[row][col].posY < Board.cells[row][col].targetY) {
                     Board.cells[row][col].velocityY += frameDelta * 0.1F;
                     Board.cells[row][col].posY += frameDelta * Board.cells[row][col].velocityY * 0.005F;
                     // On landing, the cube snaps to targetY and becomes full ice at 150. It then
                     // seeds at most one neighbour, trying right, left, below and above in that
                     // order. In tutorial mode only the cell above is tried. Seeded cells are
                     // marked isFrozen at once here, unlike in updateFreezing.
                     if(Board.cells[row][col].posY >= Board.cells[row][col].targetY) {
                        Board.cells[row][col].posY = Board.cells[row][col].targetY;
                        Board.cells[row][col].iceStage = 3;
                        Board.cells[row][col].freezeLevel = 150.0F;
                        boolean spread = false;
                        if(!GameFlow.tutorialMode && col + 1 < 9 && !Board.cells[row][col + 1].isFrozen && Board.cells[row][col + 1].enabled && !Board.cells[row][col + 1].isBlocked) {
                           Board.cells[row][col + 1].isFrozen = true;
                           Board.cells[row][col + 1].iceStage = 1;
                           Board.cells[row][col + 1].growDirection = 1;
                           spread = true;
                        }

                        if(!GameFlow.tutorialMode) {
                           if(col - 1 >= 0 && !spread && !Board.cells[row][col - 1].isFrozen && Board.cells[row][col - 1].enabled && !Board.cells[row][col - 1].isBlocked) {
                              Board.cells[row][col - 1].isFrozen = true;
                              Board.cells[row][col - 1].iceStage = 1;
                              Board.cells[row][col - 1].growDirection = 2;
                              spread = true;
                           }

                           if(row + 1 < 9 && !spread && !Board.cells[row + 1][col].isFrozen && Board.cells[row + 1][col].enabled && !Board.cells[row + 1][col].isBlocked) {
                              Board.cells[row + 1][col].isFrozen = true;
                              Board.cells[row + 1][col].iceStage = 1;
                              Board.cells[row + 1][col].growDirection = 3;
                              spread = true;
                           }
                        }

                        if(row - 1 >= 0 && !spread && !Board.cells[row - 1][col].isFrozen && Board.cells[row - 1][col].enabled && !Board.cells[row - 1][col].isBlocked) {
                           Board.cells[row - 1][col].isFrozen = true;
                           Board.cells[row - 1][col].iceStage = 1;
                           Board.cells[row - 1][col].growDirection = 4;
                        }
                     }

                     // Also reached for the cell that lands in this call, so growing is cleared
                     // only on a later call in which nothing is still falling.
                     finished = false;
                  }
               }
            }

            if(finished) {
               growing = false;
            }
         }

      }
   }

   /**
    * Only orthogonal neighbours whose freezeLevel is exactly 0, seeded but not yet grown, are
    * released. Partly grown ice and diagonal cells are left as they are.
    */
   public static void thawNeighbors(int row, int col) {
      if(Board.isInBounds(row - 1, col) && Board.cells[row - 1][col].isFrozen && Board.cells[row - 1][col].freezeLevel == 0.0F) {
         Board.cells[row - 1][col].isFrozen = false;
         Board.cells[row - 1][col].iceStage = 0;
      }

      if(Board.isInBounds(row, col - 1) && Board.cells[row][col - 1].isFrozen && Board.cells[row][col - 1].freezeLevel == 0.0F) {
         Board.cells[row][col - 1].isFrozen = false;
         Board.cells[row][col - 1].iceStage = 0;
      }

      if(Board.isInBounds(row, col + 1) && Board.cells[row][col + 1].isFrozen && Board.cells[row][col + 1].freezeLevel == 0.0F) {
         Board.cells[row][col + 1].isFrozen = false;
         Board.cells[row][col + 1].iceStage = 0;
      }

      if(Board.isInBounds(row + 1, col) && Board.cells[row + 1][col].isFrozen && Board.cells[row + 1][col].freezeLevel == 0.0F) {
         Board.cells[row + 1][col].isFrozen = false;
         Board.cells[row + 1][col].iceStage = 0;
      }

   }

   public static void updateFreezing() {
      boolean changed = false;
      float frameDelta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

      int row;
      int col;
      for(row = 0; row < 9; ++row) {
         for(col = 0; col < 9; ++col) {
            // Only landed frozen cells grow; a falling cube is left to spawnAndGrow.
            if(Board.cells[row][col].posY >= Board.cells[row][col].targetY && Board.cells[row][col].isFrozen) {
               changed = true;
               if(Board.cells[row][col].freezeLevel < 150.0F) {
                  // Slow growth is 0.06 per unit of frameDelta. With a frameDelta of 16 that is
                  // 0.96 per call, so about 157 calls take a cell from 0 to 150.
                  if(!urgent) {
                     Board.cells[row][col].freezeLevel += 0.002F * frameDelta * 30.0F;
                  } else if(Board.cells[row][col].freezeLevel < 100.0F) {
                     Board.cells[row][col].freezeLevel += 16.666666F;
                     Board.cells[row][col].freezeLevel = (float)Math.ceil((double)Board.cells[row][col].freezeLevel);
                     if(Board.cells[row][col].freezeLevel >= 100.0F) {
                        Board.cells[row][col].freezeLevel = 100.0F;
                     }
                  } else if(Board.cells[row][col].freezeLevel >= 100.0F) {
                     Board.cells[row][col].freezeLevel += 25.0F;
                  }

                  // Passing 100 switches the drawing from the partial strip to the stage-2 frame.
                  if(Board.cells[row][col].freezeLevel > 100.0F && Board.cells[row][col].iceStage == 1) {
                     Board.cells[row][col].iceStage = 2;
                  }

                  // Clamped so that the freezeLevel == 150 branch below matches on later calls. A
                  // cell with bonusType above 0 starts exploding and carries its bonusType as
                  // pendingBonus.
                  if(Board.cells[row][col].freezeLevel >= 150.0F) {
                     Board.cells[row][col].freezeLevel = 150.0F;
                     Board.cells[row][col].iceStage = 3;
                     if(Board.cells[row][col].bonusType > 0) {
                        PowerManager2.hasExploding = true;
                        Board.cells[row][col].exploding = true;
                        Board.cells[row][col].pendingBonus = Board.cells[row][col].bonusType;
                        Board.cells[row][col].animator.reset();
                        Board.cells[row][col].sizeScale = 1.0F;
                     }

                     // Seeds at most one neighbour, trying left, below, right and above in that
                     // order. Only iceStage is set here; isFrozen is set in the second pass.
                     boolean spread = false;
                     if(col - 1 >= 0 && !Board.cells[row][col - 1].isFrozen && Board.cells[row][col - 1].enabled && !Board.cells[row][col - 1].isBlocked) {
                        Board.cells[row][col - 1].iceStage = 1;
                        Board.cells[row][col - 1].growDirection = 2;
                        spread = true;
                     }

                     if(row + 1 < 9 && !spread && !Board.cells[row + 1][col].isFrozen && Board.cells[row + 1][col].enabled && !Board.cells[row + 1][col].isBlocked) {
                        Board.cells[row + 1][col].iceStage = 1;
                        Board.cells[row + 1][col].growDirection = 3;
                        spread = true;
                     }

                     if(col + 1 < 9 && !spread && !Board.cells[row][col + 1].isFrozen && Board.cells[row][col + 1].enabled && !Board.cells[row][col + 1].isBlocked) {
                        Board.cells[row][col + 1].iceStage = 1;
                        Board.cells[row][col + 1].growDirection = 1;
                        spread = true;
                     }

                     if(row - 1 >= 0 && !spread && !Board.cells[row - 1][col].isFrozen && Board.cells[row - 1][col].enabled && !Board.cells[row - 1][col].isBlocked) {
                        Board.cells[row - 1][col].iceStage = 1;
                        Board.cells[row - 1][col].growDirection = 4;
                     }
                  }
               } else if(Board.cells[row][col].freezeLevel == 150.0F) {
                  Board.cells[row][col].iceStage = 3;
                  boolean spread = hasSpreadableNeighbour(row, col);
                  if(!spread) {
                     for(int attempt = 0; attempt < 100 && !spread; ++attempt) {
                        switch(Board.nextRandom() % 4) {
                        case 0:
                           if(row + 1 < 9 && !spread && !Board.cells[row + 1][col].isFrozen && Board.cells[row + 1][col].enabled && !Board.cells[row + 1][col].isBlocked) {
                              Board.cells[row + 1][col].iceStage = 1;
                              Board.cells[row + 1][col].growDirection = 3;
                              spread = true;
                           }
                           break;
                        case 1:
                           if(row - 1 >= 0 && !spread && !Board.cells[row - 1][col].isFrozen && Board.cells[row - 1][col].enabled && !Board.cells[row - 1][col].isBlocked) {
                              Board.cells[row - 1][col].iceStage = 1;
                              Board.cells[row - 1][col].growDirection = 4;
                              spread = true;
                           }
                           break;
                        case 2:
                           if(col + 1 < 9 && !spread && !Board.cells[row][col + 1].isFrozen && Board.cells[row][col + 1].enabled && !Board.cells[row][col + 1].isBlocked) {
                              Board.cells[row][col + 1].iceStage = 1;
                              Board.cells[row][col + 1].growDirection = 1;
                              spread = true;
                           }
                           break;
                        case 3:
                           if(col - 1 >= 0 && !spread && !Board.cells[row][col - 1].isFrozen && Board.cells[row][col - 1].enabled && !Board.cells[row][col - 1].isBlocked) {
                              Board.cells[row][col - 1].iceStage = 1;
                              Board.cells[row][col - 1].growDirection = 2;
                              spread = true;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Freezing seeded cells in a separate pass means a cell seeded to the right of or below the
      // current one, later in scan order, does not also grow in the same call.
      for(row = 0; row < 9; ++row) {
         for(col = 0; col < 9; ++col) {
            if(Board.cells[row][col].enabled && Board.cells[row][col].iceStage == 1 && !Board.cells[row][col].isFrozen) {
               changed = true;
               Board.cells[row][col].isFrozen = true;
            }
         }
      }

      // changed is true whenever any landed frozen cell exists, even one already at 150. The sound
      // is therefore requested on every call while ice is on the board and sound is enabled.
      if(MainMenuScreen.isSoundOn() && changed) {
         SoundPlayer.playSoundOn(R.raw.freezing_sud, true);
      }

   }

   /**
    * Draws a 32x32 drop at each frozen, enabled cell that is still falling, at its current posX
    * and posY.
    */
   public static void drawWaterDrops() {
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            if(Board.cells[row][col].isFrozen && Board.cells[row][col].enabled && Board.cells[row][col].posY < Board.cells[row][col].targetY) {
               SpriteRenderer2.drawAtlasFrame(-1770283475, "waterdrop.png", false, Board.cells[row][col].posX, Board.cells[row][col].posY, 32.0F, 32.0F, 0.5F, 0.5F);
            }
         }
      }

   }

   /**
    * A true result stops a full cube from seeding a new neighbour. That happens when an orthogonal
    * neighbour is still growing (frozen, enabled, below 150), or when all four neighbours are
    * disabled. An edge or corner cell has fewer than four neighbours in range, so it can only
    * return true through the first test.
    */
   private static boolean hasSpreadableNeighbour(int row, int col) {
      if(col + 1 < 9 && Board.cells[row][col + 1].freezeLevel < 150.0F && Board.cells[row][col + 1].isFrozen && Board.cells[row][col + 1].enabled) {
         return true;
      } else if(col - 1 >= 0 && Board.cells[row][col - 1].freezeLevel < 150.0F && Board.cells[row][col - 1].isFrozen && Board.cells[row][col - 1].enabled) {
         return true;
      } else if(row + 1 < 9 && Board.cells[row + 1][col].freezeLevel < 150.0F && Board.cells[row + 1][col].isFrozen && Board.cells[row + 1][col].enabled) {
         return true;
      } else if(row - 1 >= 0 && Board.cells[row - 1][col].freezeLevel < 150.0F && Board.cells[row - 1][col].isFrozen && Board.cells[row - 1][col].enabled) {
         return true;
      } else {
         int disabledCount = 0;
         if(col + 1 < 9 && !Board.cells[row][col + 1].enabled) {
            ++disabledCount;
         }

         if(col - 1 >= 0 && !Board.cells[row][col - 1].enabled) {
            ++disabledCount;
         }

         if(row + 1 < 9 && !Board.cells[row + 1][col].enabled) {
            ++disabledCount;
         }

         if(row - 1 >= 0 && !Board.cells[row - 1][col].enabled) {
            ++disabledCount;
         }

         return disabledCount == 4;
      }
   }

   public void initLevels(Context context) {
      // Writes the shared static array through this, so every instance sees the same levels.
      this.levels = new LevelInfo[21];

      for(int index = 0; index < this.levels.length; ++index) {
         this.levels[index] = new LevelInfo();
      }

      // Must run after the array is filled, because the parser writes into the existing LevelInfo
      // objects.
      this.loadLevelFile(context);
   }

   public void loadLevelFile(Context context) {
      AssetManager assets = context.getAssets();

      InputStream stream = null;
      InputStreamReader streamReader = null;
      try {
         stream = assets.open("Game/Mode_LevelFiles/FreezingCandy.txt");
         streamReader = new InputStreamReader(stream);
         BufferedReader reader = new BufferedReader(streamReader);
         int index = 0;

         String line;
         readLoop:
         do {
            while(true) {
               line = reader.readLine();
               // Lines starting with "//" and blank lines are skipped. A null line closes the
               // streams and ends the loop.
               if(line == null || line.startsWith("//") || line.trim().length() == 0) {
                  if(line != null) {
                     continue readLoop;
                  }

                  stream.close();
                  streamReader.close();
                  break readLoop;
               }

               // Fields 0 to 13 are read in order, and field 14 only when rewardId is 1; otherwise
               // rewardAmount keeps its default. A short line or a non-numeric field throws, which
               // the catch reports and which stops loading, keeping the entries already parsed.
               String[] parts = line.split("~");
               this.levels[index].levelId = Integer.parseInt(parts[0]);
               this.levels[index].levelConfig = Integer.parseInt(parts[1]);
               this.levels[index].powerType = Integer.parseInt(parts[2]);
               this.levels[index].colorCounts[0] = Integer.parseInt(parts[3]);
               this.levels[index].colorCounts[1] = Integer.parseInt(parts[4]);
               this.levels[index].colorCounts[2] = Integer.parseInt(parts[5]);
               this.levels[index].colorCounts[3] = Integer.parseInt(parts[6]);
               this.levels[index].colorCounts[4] = Integer.parseInt(parts[7]);
               this.levels[index].colorCounts[5] = Integer.parseInt(parts[8]);
               this.levels[index].targetScore = Integer.parseInt(parts[9]);
               this.levels[index].moves = Integer.parseInt(parts[10]);
               this.levels[index].bonusValue = Integer.parseInt(parts[11]);
               this.levels[index].maxTargetScore = Integer.parseInt(parts[12]);
               this.levels[index].rewardId = Integer.parseInt(parts[13]);
               if(this.levels[index].rewardId == 1) {
                  this.levels[index].rewardAmount = Integer.parseInt(parts[14]);
               }

               this.levels[index].savedLevelId = this.levels[index].levelId;
               // A 22nd data line would index past the 21-entry array, and the catch would end
               // loading there.
               ++index;
            }
         } while(line != null);
      } catch (Exception e) {
         e.printStackTrace();
         System.err.println(e.toString());
      } finally {
         try {
            if(streamReader != null) streamReader.close();
            if(stream != null) stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Runs only while the "DefModes7" preference is false, so the default records for mode 7 are
      // written once and then the flag is saved.
      if(!IGT_GameActivity.preferences.getBoolean("DefModes7", false, false)) {
         for(int index = 0; index < 21; ++index) {
            // The header holds 14 fields, indices 0 to 13, so the fields from encodeLevel start at
            // index 14: rewardId 14, rewardAmount 15, levelConfig 16, powerType 17, colorCounts 18
            // to 23, targetScore 24, moves 25, bonusValue 26, maxTargetScore 27, savedLevelId 28,
            // unlocked 29, completed 30.
            String header = "0~0~0~7~" + (index + 1) + "~false~false~false~0~0~false~-1~-1~0~";
            String record = header + this.encodeLevel(0, index + 1);
            GameProgress.putPreGen(7, index + 1, record, false);
            GameProgress.putDefLevel(7, index + 1, record, false);
         }

         IGT_GameActivity.preferences.setBoolean("DefModes7", true, true);
         GameProgress.commitLevels();
      }

   }

   public void setupLevel() {
      // Fast growth stays on until refreshUrgency finds enough ice to reconsider it.
      urgent = true;
      spawned = false;
      growing = false;
      floodCount = 0;
      groupSize = 0;
      int level = GateRenderer.getSelectedLevelId();
      // Indices follow the layout written in loadLevelFile: 14 and 15 drive NegativePowerMode, 16
      // is levelConfig, 17 powerType, 24 targetScore and 25 moves.
      String[] parts = GameProgress.getPointsParts(level);
      stats.applyLevel(level, parts);
      GameFlow.refresh();
      // In the records this class writes, index 16 holds levelConfig, and that value becomes
      // Board.levelNumber.
      Board.levelNumber = Integer.parseInt(parts[16]);
      Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
      Board.targetScore = Integer.parseInt(parts[24]);
      PowerManager2.powerType = Integer.parseInt(parts[17]);
      Board.totalMoves = Integer.parseInt(parts[25]);
      Board.movesLeft = Board.totalMoves;
      Board.startTargetScore = Board.targetScore;
      NegativePowerMode.mode = -1;
      NegativePowerMode.modeActive = false;
      // Index 14 is rewardId in the record layout. A value of 1 turns on NegativePowerMode, using
      // index 15 as its mode.
      if(Integer.parseInt(parts[14]) == 1) {
         NegativePowerMode.modeActive = true;
         NegativePowerMode.mode = Integer.parseInt(parts[15]);
         NegativePowerMode.start(Integer.parseInt(parts[14]), Integer.parseInt(parts[15]));
      }

      // Clears every cell's ice and visited flag, and puts each cell at rest (posY equal to
      // targetY) so nothing starts out falling.
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            Board.cells[row][col].visited = false;
            Board.cells[row][col].isFrozen = false;
            Board.cells[row][col].iceStage = 0;
            // Centres each cell. With boardLeft 20 and cellWidth 80, column 2 gets posX 20 + 160 +
            // 40 = 220.
            Board.cells[row][col].posX = Board.boardLeft + Board.cellWidth * col + Board.cellWidth / 2;
            // With cellHeight 80, row 2 gets targetY 160 + 124 + 40 = 324.
            Board.cells[row][col].targetY = Board.cellHeight * row + 124 + Board.cellHeight / 2;
            Board.cells[row][col].posY = Board.cells[row][col].targetY;
            Board.cells[row][col].velocityY = 1.0F;
         }
      }

      // Copies the first 8 entries of colorSets[0] into activeColors.
      System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
      GameFlow.modeIndex = -1;
      if(GameFlow.tutorialMode) {
         GameFlow.modeIndex = 0;
         GameFlow.showStep(0);
      }

   }

   public void checkLevelState() {
      // Computed before any result is set, so it reflects the board as it stands at this call.
      boolean settled = isSettled();
      if(Board.playState > 0) {
         // Compares the value stored in preferences under key 99 with targetScore. A win needs the
         // board idle and no cube falling; otherwise, while playState is above 0, the result is
         // reset to 0.
         if(IGT_GameActivity.preferences.getInt(99, 0, false) >= Board.targetScore && Board.isIdle() && !growing) {
            Board.levelResult = 1;
         } else {
            Board.levelResult = 0;
         }
      }

      // A loss needs the score below target, the board idle and no cube falling, plus one of three
      // conditions: no moves left, every enabled cell full of ice, or Board.hasMoves(2) reporting
      // no move.
      if((Board.movesLeft <= 0 || settled || !Board.hasMoves(2)) && IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore && Board.isIdle() && !growing) {
         Board.playState = 0;
         Board.levelResult = 2;
      }

      refreshUrgency();
   }

   /**
    * levelNumber is 1-based. The 17 fields form the tail of a record, from rewardId to completed,
    * joined by "~" with no trailing separator.
    */
   public String encodeLevel(int slot, int levelNumber) {
      String record = this.levels[levelNumber - 1].rewardId + "~" + this.levels[levelNumber - 1].rewardAmount + "~" + this.levels[levelNumber - 1].levelConfig + "~" + this.levels[levelNumber - 1].powerType + "~" + this.levels[levelNumber - 1].colorCounts[0] + "~" + this.levels[levelNumber - 1].colorCounts[1] + "~" + this.levels[levelNumber - 1].colorCounts[2] + "~" + this.levels[levelNumber - 1].colorCounts[3] + "~" + this.levels[levelNumber - 1].colorCounts[4] + "~" + this.levels[levelNumber - 1].colorCounts[5] + "~" + this.levels[levelNumber - 1].targetScore + "~" + this.levels[levelNumber - 1].moves + "~" + this.levels[levelNumber - 1].bonusValue + "~" + this.levels[levelNumber - 1].maxTargetScore + "~" + this.levels[levelNumber - 1].savedLevelId + "~" + this.levels[levelNumber - 1].unlocked + "~" + this.levels[levelNumber - 1].completed;
      // A slot of 0 only builds the string. Any other slot also saves a map point holding this
      // level's moves and targetScore, with the other fields zeroed.
      if(slot != 0) {
         MapPoint point = GameProgress.getLevel(slot);
         point.mapIndex = this.levels[levelNumber - 1].moves;
         point.sortKey = this.levels[levelNumber - 1].targetScore;
         point.colorIndex = 0;
         point.moveCount = 0;
         point.lastScore = 0;
         GameProgress.putLevel(slot, point);
      }

      return record;
   }

   /**
    * The frozen count includes every enabled cell at iceStage 3 or above, whatever its tileType.
    */
   private static void refreshUrgency() {
      int frozenCount = 0;

      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 9; ++col) {
            if(Board.cells[row][col].enabled && Board.cells[row][col].iceStage >= 3) {
               ++frozenCount;
            }
         }
      }

      // With 70 playable cells the threshold is 21 full cells. Below it, urgent is left unchanged;
      // at or above it, urgent becomes whether any group still exists.
      if((float)frozenCount >= (float)Board.playableCellCount * 0.3F) {
         urgent = hasMoves();
      }
   }

   /**
    * Reads the default record for level levelNumber and returns its fields from index 14 to the
    * end. Target is replaced by the smaller of maxTargetScore and a per-page target, and moves is
    * scaled in the same proportion. The returned string starts at rewardId, matching encodeLevel's
    * layout.
    */
   public String buildRecordString(int levelNumber, MapPoint point) {
      String record = "";
      String[] parts = GameProgress.getDefLevel(7, levelNumber);
      boolean hasNegativePower = false;
      // An index-14 value of 1 or more sets hasReward, and index 15 becomes rewardValue.
      if(Integer.parseInt(parts[14]) >= 1) {
         hasNegativePower = true;
      }

      int negativeMode = Integer.parseInt(parts[15]);
      point.hasReward = false;
      if(hasNegativePower) {
         point.hasReward = true;
      }

      point.rewardValue = negativeMode;
      int moves = Integer.parseInt(parts[25]);
      int baseTarget = Integer.parseInt(parts[24]);
      int target = Integer.parseInt(parts[27]);
      Integer.parseInt(parts[23]);
      // Example: with baseTarget 2000 on currentPage 1, pageTarget is 4000. If maxTargetScore is
      // 5000, target becomes 4000.
      int pageTarget = (DifficultyManager.currentPage + 1) * 1000 + baseTarget;
      if(pageTarget < target) {
         target = pageTarget;
      }

      float targetValue = (float)target;
      float baseTargetValue = (float)baseTarget;
      // Continuing the example, 4000 / 2000 * 20 moves gives 40. Float division does not throw
      // when baseTarget is 0: a positive target gives Integer.MAX_VALUE and a zero target gives 0.
      int scaledMoves = Math.round(targetValue / baseTargetValue * (float)moves);
      point.mapIndex = scaledMoves;
      point.sortKey = target;
      point.colorIndex = 0;
      point.moveCount = 0;
      point.lastScore = 0;

      // Index 24 and index 25 take the new target and scaled moves; the other fields are copied as
      // they are. The last field gets no trailing "~".
      for(int index = 14; index < parts.length; ++index) {
         if(index < parts.length - 1) {
            if(index == 25) {
               record = record + "" + scaledMoves + "~";
            } else if(index == 24) {
               record = record + "" + target + "~";
            } else {
               record = record + "" + parts[index] + "~";
            }
         } else {
            record = record + "" + parts[index];
         }
      }

      return record;
   }

   public static void startLevel(MapPoint point, String[] parts) {
      if(GameScreen.bannerTween.isLooping()) {
         Math.sin(Math.toRadians((double)GameScreen.introTween.ease(700.0F, 1.0F, 0.0F, 180.0F, 1.0F, 30)));
      }

      // Passes the mode number 7 with targetScore (24), moves (25), powerType (17) and the two
      // negative-power fields (14, 15) from the record.
      GameScreen.drawAlertBanner(7, Integer.parseInt(parts[24]), Integer.parseInt(parts[25]), Integer.parseInt(parts[17]), Integer.parseInt(parts[14]), Integer.parseInt(parts[15]), null);
   }

   public void release() {
   }
}
