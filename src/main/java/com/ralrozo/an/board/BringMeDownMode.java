/*
 * Runs a board mode in which special pieces (tile types 8 to 12) are placed in chosen columns and
 * must be cleared up to a per-slot quota before moves run out. init reads level records from a
 * tilde-separated asset file and, guarded by a stored flag, seeds default level strings into
 * GameProgress; formatLevel and buildLevelSettings build those strings. resetGame loads the
 * selected level into the static slot tables (mode, quota, cleared count), the tick positions and
 * the remaining quota, and it has to run before play reads them. During play, assignPiece and
 * placeAtCurrent place pieces, clearMatches and updateEffects fly cleared pieces to their slot
 * tick and count them, drawTicks shows what is left, and checkWin sets Board.levelResult. All
 * state is static and shared by these calls.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.GameState;
import com.ralrozo.tappedgeo.IGT_GameActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class BringMeDownMode
{
/* List of all level information. */
  public static LevelInfo[] levels;
  /**
   * Receives the selected level and its parts through applyLevel at the start of resetGame.
   */
  private static final ScoreAdjuster settings = new ScoreAdjuster();
  /* Set true if the level has been completed. */
  public static boolean levelComplete;
  private static boolean wasDirty = true;
  private static boolean firstRun = true;
  private static boolean ready;
  private static final long[] timesA = new long[5];
  /**
   * timesB[i] is stamped with the current frame time when a piece belonging to slot i is cleared;
   * resetGame zeroes both arrays.
   */
  private static final long[] timesB = new long[5];
  public static boolean animating;
  private static long startTime = 0;
  /**
   * Number of special pieces on the board: raised on each placement, lowered in clearMatches;
   * assignPiece's main branch only places while it is under 3.
   */
  private static int placedCount = 0;
  /**
   * Counts every cleared special piece; resetGame does not reset it.
   */
  private static int clearedCount;
  /**
   * One-based stage read from level part 3 in resetGame; patterns[stage - 1] needs it in 1..20,
   * because patterns holds 20 entries.
   */
  private static int stage;
  /* Columns that may receive a special piece, one entry per stage */
  private static final String[] patterns = new String[]{"2-3-4-5-6", "2-3-4-5-6", "1-2-3-4-5-6-7", "2-3-4-5-6", "1-2-3-4-5-6-7"
                                                          , "0-1-2-3-5-6-7-8", "2-3-4-5-6", "0-2-3-5-6-8", "0-2-4-6-8"
                                                          , "0-1-2-3-4-5-6-7-8", "1-2-3-4-5-6-7", "1-2-3-4-5-6-7", "1-3-5-7", "0-1-2-3-4-5-6-7-8"
                                                          , "1-2-3-4-5-6-7", "1-3-5-7", "1-2-3-4-5-6-7", "1-3-5-7", "2-3-4-5-6", "2-3-4-5-6"};
  /**
   * Added to every tick x in drawTicks.
   */
  private static final int TICK_OFFSET = 10;
  /**
   * X of each slot's tick, laid out in resetGame; clearMatches aims a cleared piece at tickX[i] +
   * 10.5.
   */
  public static final int[] tickX = new int[8];
  /**
   * One pop tween per slot, recreated in resetGame and reset in updateEffects when a piece reaches
   * that slot's tick.
   */
  public static final Tween[] animators = new Tween[3];
  /* Per slot: [0] mode, [1] quota, [2] cleared so far */
  private static final int[][] slots = new int[5][3];
  /**
   * placed[i][0] counts pieces placed for slot i and is compared with the quota in slots[i][1];
   * placed[i][1] holds a copy of that quota.
   */
  private static final int[][] placed = new int[5][2];
  private static final int[] counts = new int[5];
  /**
   * Three distinct tile types from 8 to 12, written by pickModes; resetGame copies them into
   * slots[i][0].
   */
  public static int[] chosenModes = new int[3];
  public static int slotCount;
  /**
   * Sum of the quotas of slots holding a special mode; remaining starts at this value and drops by
   * one per placement.
   */
  public static int totalQuota;
  public static int remaining;
  /**
   * Nine GameState objects, created in init and reset in resetGame.
   */
  private static final GameState[] cells = new GameState[9];
  /**
   * Set per column in assignPiece when any row of that column holds a tile type of 8 or more.
   */
  private static final boolean[] flagged = new boolean[9];
  /**
   * Set on each placement; placeAtCurrent places nothing while it is true, and resetGame clears
   * it.
   */
  public static boolean placedThisTurn = false;
  private static final int[] offsets = new int[]{-55, -20, 15, 50, 140, 175, 210, 245, 280};
  /**
   * One flag per column, set when a special piece is placed there and cleared when clearMatches
   * removes it; placeAtCurrent and the main branch of assignPiece skip a flagged column.
   */
  public static final boolean[] used = new boolean[9];

  /**
   * Allocates the level records, slot and column tables and effect tweens, then reads the level
   * file into the records.
   */
  public void init(Context pContext)
  {
    // Room for 21 records; a file with fewer lines leaves the rest at defaults, and a 22nd line
    // throws into loadLevelFile's catch, which stops reading.
    levels = new LevelInfo[21];
    for (int i = 0; i < levels.length; i++)
    {
      levels[i] = new LevelInfo();
    }
    for (int i = 0; i < 5; i++)
    {
      slots[i][0] = -1;
      slots[i][1] = 0;
      counts[i] = 0;
    }
    for (int i = 0; i < 9; i++)
    {
      used[i] = false;
      cells[i] = new GameState();
    }
    for (int i = 0; i < 5; i++)
    {
      // Five wave tweens, which spawnEffects hands out in row-major order to the highlighted
      // cells.
      effects[i] = new Tween(pContext);
    }
    loadLevelFile(pContext);
  }

  /**
   * Parses the mode's level file into levels, one record per non-comment line, then writes the
   * default level strings the first time the stored flag is missing.
   */
  public void loadLevelFile(Context pContext)
  {
    AssetManager mngr = pContext.getAssets();
    InputStream is = null;
    InputStreamReader input = null;
    int levelOffset = 0;
    String levelFile = "Game/Mode_LevelFiles/BringMeDown.txt";
    String strLine = "";
    try
    {
      is = mngr.open(levelFile);
      input = new InputStreamReader(is);
      BufferedReader buffreader = new BufferedReader(input);
      while ((strLine = buffreader.readLine()) != null)
      {
        /* Use // to comment out lines and skip blank lines in the level file */
        if (strLine.startsWith("//") || strLine.trim().length() == 0)
        {
          continue;
        }

        // Fields by position: 0 number, 1 mode, 2 difficulty, 3 to 8 six slot counts, 9 layout, 10
        // to 12 quotas, 13 weight, 14 special, 15 reward id, 16 reward amount only when the reward
        // id is 1. A malformed line throws into the catch, which ends reading; records parsed
        // before it are kept.
        String[] lvlSettings = strLine.split("~");
        levels[levelOffset].number = Integer.parseInt(lvlSettings[0]);
        levels[levelOffset].mode = Integer.parseInt(lvlSettings[1]);
        levels[levelOffset].difficulty = Integer.parseInt(lvlSettings[2]);

        levels[levelOffset].slotCounts[0] = Integer.parseInt(lvlSettings[3]);
        levels[levelOffset].slotCounts[1] = Integer.parseInt(lvlSettings[4]);
        levels[levelOffset].slotCounts[2] = Integer.parseInt(lvlSettings[5]);
        levels[levelOffset].slotCounts[3] = Integer.parseInt(lvlSettings[6]);
        levels[levelOffset].slotCounts[4] = Integer.parseInt(lvlSettings[7]);
        levels[levelOffset].slotCounts[5] = Integer.parseInt(lvlSettings[8]);

        levels[levelOffset].layout = Integer.parseInt(lvlSettings[9]);
        levels[levelOffset].quotas[0] = Integer.parseInt(lvlSettings[10]);
        levels[levelOffset].quotas[1] = Integer.parseInt(lvlSettings[11]);
        levels[levelOffset].quotas[2] = Integer.parseInt(lvlSettings[12]);

        // Each target is its quota times 1.3, rounded: a quota of 10 gives 13, and a quota of 7
        // gives 9.1, which rounds to 9.
        levels[levelOffset].targets[0] = Math.round((float) (levels[levelOffset].quotas[0] * 1.30f));
        levels[levelOffset].targets[1] = Math.round((float) (levels[levelOffset].quotas[1] * 1.30f));
        levels[levelOffset].targets[2] = Math.round((float) (levels[levelOffset].quotas[2] * 1.300f));

        levels[levelOffset].weight = Integer.parseInt(lvlSettings[13]);
        levels[levelOffset].special = Integer.parseInt(lvlSettings[14]);
        levels[levelOffset].rewardId = Integer.parseInt(lvlSettings[15]);
        if (levels[levelOffset].rewardId == 1)
          levels[levelOffset].rewardAmount = Integer.parseInt(lvlSettings[16]);

        levels[levelOffset].baseNumber = levels[levelOffset].number;

        levelOffset++;
      }
      is.close();
      input.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println(e.toString());
    }
    finally
    {
      try
      {
        if (input != null) input.close();
        if (is != null) is.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // Once all 21 default strings are written the flag is stored, so later starts skip this block.
    if (!IGT_GameActivity.preferences.getBoolean("DefModes8", false, false))
    {
      for (int i = 0; i < 21; i++)
      {
        // The prefix holds fields 0 to 13, with the level number at index 4, so formatLevel's
        // output starts at index 14: layout lands at 24 (read as slot count), quotas at 25 to 27,
        // targets at 28 to 30 (read as caps) and weight at 31 (read as moves).
        String pregenSettings = "0~0~0~8~";
        pregenSettings = pregenSettings + (i + 1) + "~false~false" +
          "~false~" +
          "0~" +
          "0~" +
          "false~-1~-1" +
          "~0~";
        pregenSettings = pregenSettings + formatLevel(0, i + 1);
        GameProgress.putPreGen(8, i + 1, pregenSettings, false);
        GameProgress.putDefLevel(8, i + 1, pregenSettings, false);

      }
      IGT_GameActivity.preferences.setBoolean("DefModes8", true, true);
      GameProgress.commitLevels();
    }
  }

  /**
   * Sets the target position of a cell in both liveCells and cells; for a special piece, the
   * target goes to a nearby occupied cell in the same column instead.
   */
  public static void setCellTarget(int pRow, int pCol, int pX, int pY)
  {
    // Bottom-row special piece: walk up to the nearest occupied row, or fall back to row 8 if the
    // column above is empty.
    if (pRow == 8 && Board.cells[pRow][pCol].tileType >= 8 && Board.cells[pRow][pCol].tileType <= 12)
    {
      pRow -= 1;
      while (pRow >= 0 && !Board.cells[pRow][pCol].occupied)
      {
        pRow -= 1;
      }
      if (pRow < 0)
      {
        pRow = 8;
      }
      Board.liveCells[pRow][pCol].targetX = pX;
      Board.cells[pRow][pCol].targetX = pX;
      Board.liveCells[pRow][pCol].targetY = pY;
      Board.cells[pRow][pCol].targetY = pY;
    }
    else if (pRow < 8 && Board.cells[pRow][pCol].tileType >= 8 && Board.cells[pRow][pCol].tileType <= 12)
    {
      // Other rows search outward, one step at a time, checking below before above: from row 3,
      // count 1 tests row 4 and then row 2. If nothing is found within 8 steps, pRow stays
      // unchanged.
      int count = 1;
      while (count < 9)
      {
        if (pRow + count < 9 && Board.cells[pRow + count][pCol].occupied)
        {
          pRow += count;
          break;
        }
        else if (pRow - count >= 0 && Board.cells[pRow - count][pCol].occupied)
        {
          pRow -= count;
          break;
        }
        count++;
      }
      Board.liveCells[pRow][pCol].targetX = pX;
      Board.cells[pRow][pCol].targetX = pX;
      Board.liveCells[pRow][pCol].targetY = pY;
      Board.cells[pRow][pCol].targetY = pY;
    }
    else
    {
      Board.liveCells[pRow][pCol].targetX = pX;
      Board.cells[pRow][pCol].targetX = pX;
      Board.liveCells[pRow][pCol].targetY = pY;
      Board.cells[pRow][pCol].targetY = pY;
    }
  }

  /**
   * Tries to turn liveCells[pSaved][col] into a piece of a slot that still has quota, where col is
   * a random column from the current stage's pattern.
   */
  public static void assignPiece(int pSaved, int pCol)
  {
    String pattern = patterns[stage - 1];
    String[] number = pattern.split("-");
    // For stage 9, "0-2-4-6-8" splits into five entries, so the random index picks one of columns
    // 0, 2, 4, 6 or 8.
    int randomCol = Board.randomInt(number.length);
    int col = Integer.parseInt(number[randomCol]);
    for (int i = 0; i < 9; i++)
    {
      if (Board.cells[i][col].tileType >= 8)
      {
        flagged[col] = true;
      }
    }
    // Since && binds tighter than ||, this passes when fewer than 3 pieces are placed, quota
    // remains, the column is unused, the cell is occupied and the random column equals pCol; or
    // else when no piece is placed and quota remains.
    if (placedCount < 3 && remaining > 0 && !used[col] && Board.cells[pSaved][col].occupied && col == pCol || placedCount == 0 && remaining > 0)
    {
      // On the first placement, pCol replaces the random column if it appears in the pattern;
      // otherwise the random column is kept.
      if (placedCount == 0)
      {
        for (String i : number)
        {
          if (pCol == Integer.parseInt(i))
            col = pCol;
        }
      }
      int modeIndex = 0;
      int chosenMode = 0;
      // Pick a random slot that still has quota left, giving up after 200 tries or once all slots are full
      for (int i = 0; i < 200; i++)
      {
        // A random value in [0, 10000) taken modulo slotCount gives a slot index from 0 to
        // slotCount - 1.
        double randomSlot = Math.random() * 10000;
        modeIndex = (int) (randomSlot % slotCount);
        chosenMode = slots[modeIndex][0];
        if (placed[modeIndex][0] < slots[modeIndex][1])
        {
          break;
        }
        // Counts slots that have a quota and have already met it; when all slotCount slots are
        // full the search ends with a full slot.
        int count = 0;
        for (int j = 0; j < 5; j++)
        {
          if (slots[j][1] > 0 && placed[j][0] >= slots[j][1])
          {
            count++;
          }
        }
        if (count >= slotCount)
        {
          break;
        }
      }
      // Checked again because the search can end on a full slot, in which case nothing is placed.
      if (placed[modeIndex][0] < slots[modeIndex][1])
      {
        Board.liveCells[pSaved][col].tileType = chosenMode;
        placedCount += 1;
        remaining -= 1;
        placedThisTurn = true;
        placed[modeIndex][0] += 1;
        used[col] = true;
      }
    }
    else
    {
      return;
    }
  }

  /**
   * Places a piece of one randomly chosen slot in row pLastRow of a random pattern column, but
   * only when that column equals pColumn; unlike assignPiece it writes to Board.cells.
   */
  public static void placeAtCurrent(int pLastRow, int pColumn)
  {
    String pattern = patterns[stage - 1];
    String[] number = pattern.split("-");
    int randomIndex = Board.randomInt(slotCount);
    int highlightMode = slots[randomIndex][0];
    // In tutorial mode the piece goes to row 2, column 4, with no check of quota or column state.
    if (GameFlow.tutorialMode)
    {
      Board.cells[2][4].tileType = highlightMode;
      placedCount += 1;
      remaining -= 1;
      placedThisTurn = true;
      placed[randomIndex][0] += 1;
      used[4] = true;
    }
    else
    {
      int randomCol = Board.randomInt(number.length);
      int col = Integer.parseInt(number[randomCol]);
      // Requires an occupied cell in an unused column above row 6, no placement yet this turn, and
      // the column the caller named; the slot's quota is checked next.
      if (Board.cells[pLastRow][col].occupied && !used[col] && pLastRow < 6 && !placedThisTurn && pColumn == col)
      {
        if (placed[randomIndex][0] < slots[randomIndex][1])
        {
          Board.cells[pLastRow][col].tileType = highlightMode;
          placedCount += 1;
          remaining -= 1;
          placedThisTurn = true;
          placed[randomIndex][0] += 1;
          used[col] = true;
        }
      }
    }
  }

  /**
   * For each slot, draws its piece icon at tickX + TICK_OFFSET with the count still to clear
   * (quota minus cleared), bobbing by the sine of the slot's eased tween value.
   */
  public static void drawTicks(int pY)
  {
    for (int i = 0; i < slotCount; i++)
    {
      int scores = slots[i][1] - slots[i][2];
      int type = slots[i][0];
      // The eased value is used in degrees; its sine moves the icon up by as much as 5 units and
      // grows the icon from 16 to 21 units and the text scale by as much as 0.1.
      double time = animators[i].ease(1000, 1, 0, 180, 1, 4);
      float sinX = (float) Math.sin(Math.toRadians(time));
      float yVar = sinX * 5;
      float expFactor = (float) Math.sin(Math.toRadians(time));
      // The glow behind the icon is drawn only while the slot's tween runs, which is just after a
      // piece reaches that tick.
      if (!animators[i].isDone())
      {
        float size = 26 + 10 * expFactor;
         SpriteRenderer2.drawSprite(-646044808, new float[]{tickX[i] + TICK_OFFSET + .5f, pY + 2 - yVar, size, size, .5f, .5f});
      }
       SpriteRenderer2.drawSpriteScaled(Board.textureIds[type], true, new float[]{tickX[i] + TICK_OFFSET + .5f, pY - yVar, 16 + 5 * expFactor, 16 + 5 * expFactor, .5f, .5f});
      FontStyles.merkinNumberStyle.drawTextBlock(5, " " + scores, tickX[i] + TICK_OFFSET + 17, pY - yVar, 200, 100, .34f + expFactor * .1f, -2f, -256, 255f, 0);

      // A tick mark is drawn once the cleared count has reached the quota.
      if (scores <= 0)
      {
         SpriteRenderer2.drawAtlasFrame(-1053373691, "tick.png", false, new float[]{tickX[i] + TICK_OFFSET + .5f, pY - yVar, 25 + 5 * expFactor, 25 + 5 * expFactor, .5f, .5f});
      }

    }
  }

  /**
   * Seeds Random with the level number, so the same level draws the same three modes; it keeps
   * drawing from the five ids until it has three distinct ones.
   */
  public static ArrayList<Integer> pickModes(int pLevel)
  {
    Random numGen = new Random();
    numGen.setSeed(pLevel);
    ArrayList<Integer> modeList = new ArrayList<Integer>();
    int[] modeIds = new int[]{8, 9, 10, 11, 12};
    while (modeList.size() < 3)
    {
      int randomModeIndex = numGen.nextInt(modeIds.length);
      if (!modeList.contains(modeIds[randomModeIndex]))
      {
        modeList.add(modeIds[randomModeIndex]);
      }
    }
    for (int i = 0; i < modeList.size(); i++)
    {
      chosenModes[i] = modeList.get(i);
    }
    return modeList;
  }

  /**
   * Clears every special piece standing in the lane row of its column (Board.laneRow[j]) and
   * starts its flight to the tick of the matching slot.
   */
  public static boolean clearMatches()
  {
    boolean cleared = false;
    for (int j = 0; j < 9; j++)
    {
      if (Board.cells[Board.laneRow[j]][j].occupied && Board.cells[Board.laneRow[j]][j].tileType >= 8 && Board.cells[Board.laneRow[j]][j].tileType <= 12)
      {
        // group keeps the piece's type for the flight and the slot lookup after tileType is set to
        // -1.
        Board.cells[Board.laneRow[j]][j].group = Board.cells[Board.laneRow[j]][j].tileType;
        Board.cells[Board.laneRow[j]][j].tileType = -1;
        Board.cells[Board.laneRow[j]][j].clearing = true;
        clearedCount++;
        placedCount--;
        used[j] = false;
        // Send the cleared piece flying to the tick of its slot
        for (int i = 0; i < slotCount; i++)
        {
          if (slots[i][0] == Board.cells[Board.laneRow[j]][j].group)
          {
            Board.cells[Board.laneRow[j]][j].centerX = tickX[i] + 10.5f;
            timesB[i] = GameRenderer.currentFrameTime;
            animating = true;

            // Resetting the tweens and progress makes updateEffects start the flight from the
            // cell.
            Board.cells[Board.laneRow[j]][j].fadeTween.resetProgress();
            Board.cells[Board.laneRow[j]][j].shakeTween.resetProgress();
            Board.cells[Board.laneRow[j]][j].bounceTween.resetProgress();
            Board.cells[Board.laneRow[j]][j].fadeProgress = 0;

            break;
          }
        }
        cleared = true;
      }
    }
    // While a flight runs, the board refresh is left to updateEffects, which does it once every
    // flight has ended.
    if (cleared && !animating)
    {
      Board.refreshBoard();
    }
    return cleared;
  }


  public static final Tween[] effects = new Tween[5];

  /**
   * On each call, advances and draws the flight of every lane-row cell that is clearing and still
   * occupied, credits the slot when a flight ends, and refreshes the board when none is left.
   */
  public static void updateEffects()
  {
    boolean finished = true;
    for (int j = 0; j < 9; j++)
    {
      int i = Board.laneRow[j];
      if (Board.cells[i][j].clearing && Board.cells[i][j].occupied)
      {
        // Quadratic bezier from the cell to its tick, bending through (100, 100)
        float x = ((1 - Board.cells[i][j].fadeProgress) * (1 - Board.cells[i][j].fadeProgress) * Board.cells[i][j].startScale) +
          (2 * (1 - Board.cells[i][j].fadeProgress) * Board.cells[i][j].fadeProgress * (10f * 10f)) +
          (Board.cells[i][j].fadeProgress * Board.cells[i][j].fadeProgress * Board.cells[i][j].centerX);
        // The curve starts at (startScale, targetScale) and ends at (centerX, 14); at progress
        // 0.5, x is 0.25 times the start plus 50 plus 0.25 times centerX.
        float y = ((1 - Board.cells[i][j].fadeProgress) * (1 - Board.cells[i][j].fadeProgress) * Board.cells[i][j].targetScale) +
          (2 * (1 - Board.cells[i][j].fadeProgress) * Board.cells[i][j].fadeProgress * (10f * 10f)) +
          (Board.cells[i][j].fadeProgress * Board.cells[i][j].fadeProgress * (14f));
        // The size pulse of 30 times sin(180 times progress) is zero at both ends and 30 at the
        // midpoint.
        float yVar = 30f * (float) Math.sin(Math.toRadians(180f * Board.cells[i][j].fadeProgress));

        // From progress 0.9 on, the bounce tween's value drives the size instead of the pulse.
        if (Board.cells[i][j].fadeProgress >= .9f)
        {
          float time = 10f * (float) Math.sin(Math.toRadians(Board.cells[i][j].bounceTween.ease(500, 1, 0, 180, 1, 15)));

          yVar = time;
        }

         SpriteRenderer2.drawSpriteScaled(Board.textureIds[Board.cells[i][j].group], true, new float[]{x, y, 16 + yVar, 16 + yVar, .5f, .5f});

        // Progress is updated after drawing, so each frame draws the position from the previous
        // update.
        Board.cells[i][j].fadeProgress = Board.cells[i][j].fadeTween.ease(1000, 1, 0, 1.0f, 1.0f, 30);
        // The flight ends only when both the fade and the bounce tween are done; then the slot's
        // cleared count, which drawTicks and checkWin read, goes up by one and its tick pops.
        if (Board.cells[i][j].fadeTween.isDone() && Board.cells[i][j].bounceTween.isDone())
        {
          Board.cells[i][j].clearing = false;
          for (int t = 0; t < slotCount; t++)
          {
            if (slots[t][0] == Board.cells[i][j].group)
            {
              animators[t].resetProgress();
              slots[t][2]++;
              Board.cells[i][j].group = -1;
              break;
            }
          }
        }
        // Any cell still in flight keeps the animating flag on for this call.
        finished = false;
      }
    }
    if (finished)
    {
      animating = false;
      Board.refreshBoard();
    }
  }

  /**
   * Marks every unlocked special piece on the 9x9 board as highlighted and draws a wave over it,
   * but only while the board is neither busy nor animating.
   */
  public static void spawnEffects()
  {
    int counter = 0;
    for (int i = 0; i < 9; i++)
    {
      for (int j = 0; j < 9; j++)
      {
        if (Board.cells[i][j].tileType >= 8 && Board.cells[i][j].tileType <= 12 && !Board.busy && !Board.animating)
        {
          if (!Board.cells[i][j].isLocked)
          {
            int x = Board.columnX(j);
            int y = Board.rowY(i);
            Board.cells[i][j].isHighlighted = true;
            effects[counter].drawWave(Board.textureIds[Board.cells[i][j].tileType],
              x,
              y,
              Board.cellWidth,
              Board.cellHeight,
              0,
              0,
              1,
              1,
              6,
              8,
              0.04f);
            counter++;
          }
        }
      }
    }
  }

  /**
   * Loads the five special-piece textures under fixed ids.
   */
  public void loadTextures()
  {
     SpriteRenderer2.loadAssetTexture(-1309121069, "Game/GameTextures/BMD/special1.png", false);
     SpriteRenderer2.loadAssetTexture(-1308197548, "Game/GameTextures/BMD/special2.png", false);
     SpriteRenderer2.loadAssetTexture(-1307274027, "Game/GameTextures/BMD/special3.png", false);
     SpriteRenderer2.loadAssetTexture(-1306350506, "Game/GameTextures/BMD/special4.png", false);
     SpriteRenderer2.loadAssetTexture(-1305426985, "Game/GameTextures/BMD/special5.png", false);
  }

  /**
   * Builds a harder copy of default level pLevelNum: quotas rise with
   * DifficultyManager.currentPage, moves scale with them, pPoint gets the new values, and the
   * fields from index 14 onward are returned as a tilde string.
   */
  public String buildLevelSettings(int pLevelNum, MapPoint pPoint)
  {
    int quotaStep = 2;
    String[] lvlSettings;
    int moves;
    int targetQuota1;
    int targetQuota2;
    int targetQuota3;
    int[] quotas = new int[3];
    int[] finalQuotas = new int[3];
    int[] weights = new int[3];
    int[] maxQuotas = new int[3];
    lvlSettings = GameProgress.getDefLevel(8, pLevelNum);
    // Index 14 holds the reward id and index 15 the reward amount, in the order formatLevel writes
    // them.
    boolean quotaVar = (Integer.parseInt(lvlSettings[14]) >= 1);
    int quotaKey = Integer.parseInt(lvlSettings[15]);
    pPoint.hasReward = quotaVar;
    pPoint.rewardValue = quotaKey;
    moves = Integer.parseInt(lvlSettings[31]);
    targetQuota1 = Integer.parseInt(lvlSettings[25]);
    targetQuota2 = Integer.parseInt(lvlSettings[26]);
    targetQuota3 = Integer.parseInt(lvlSettings[27]);
    weights[0] = targetQuota1;
    weights[1] = targetQuota2;
    weights[2] = targetQuota3;
    maxQuotas[0] = Integer.parseInt(lvlSettings[28]);
    maxQuotas[1] = Integer.parseInt(lvlSettings[29]);
    maxQuotas[2] = Integer.parseInt(lvlSettings[30]);
    int steps = Integer.parseInt(lvlSettings[24]);
    quotas[0] = targetQuota1;
    quotas[1] = targetQuota2;
    quotas[2] = targetQuota3;
    // Each difficulty step raises one quota in turn; a quota at the cap hands the raise to the next one with room
    for (int difficultyCount = 0; difficultyCount < DifficultyManager.currentPage + 1; difficultyCount++)
    {
      for (int steppy = difficultyCount; steppy < difficultyCount + 1; steppy++)
      {
        int quotaIndex = steppy % steps;
        quotas[quotaIndex] = quotas[quotaIndex] + quotaStep;
        // With a cap of 14, a quota of 13 plus 2 is set to 14, and the next quota in order that
        // can take a full step of 2 gets it; if none can, the raise is dropped.
        if (quotas[quotaIndex] > maxQuotas[0])
        {
          quotas[quotaIndex] = maxQuotas[0];
          for (int j = 0; j < steps; j++)
          {
            quotaIndex = (quotaIndex + 1) % steps;
            if (quotas[quotaIndex] + quotaStep <= maxQuotas[0])
            {
              quotas[quotaIndex] = quotas[quotaIndex] + quotaStep;
              break;
            }
          }
        }
      }
      finalQuotas[0] = quotas[0];
      finalQuotas[1] = quotas[1];
      finalQuotas[2] = quotas[2];
    }
    int augMoves = 0;
    int baseMoves = 0;
    for (int newRow = 0; newRow < steps; newRow++)
    {
      augMoves += finalQuotas[newRow];
      baseMoves += weights[newRow];
    }
    // Moves scale with the ratio of new to original quota totals: 20 moves with totals going from
    // 30 to 36 gives round(20 times 1.2) = 24.
    int newLevelMoves = Math.round(moves * ((float) augMoves / (float) baseMoves));
    pPoint.mapIndex = newLevelMoves;
    pPoint.sortKey = 0;
    pPoint.colorIndex = finalQuotas[0];
    pPoint.moveCount = finalQuotas[1];
    pPoint.lastScore = finalQuotas[2];
    StringBuilder newLevelSetting = new StringBuilder();
    // Output starts at index 14, so the prefix fields are left out; indices 25 to 27 and 31 take
    // the new values, and the last field has no trailing tilde.
    for (int i = 14; i < lvlSettings.length; i++)
    {
      if (i < lvlSettings.length - 1)
      {
        if (i == 31)
        {
          newLevelSetting.append("").append(newLevelMoves).append("~");
        }
        else if (i == 25)
        {
          newLevelSetting.append("").append(finalQuotas[0]).append("~");
        }
        else if (i == 26)
        {
          newLevelSetting.append("").append(finalQuotas[1]).append("~");
        }
        else if (i == 27)
        {
          newLevelSetting.append("").append(finalQuotas[2]).append("~");
        }
        else
        {
          newLevelSetting.append("").append(lvlSettings[i]).append("~");
        }
      }
      else
      {
        newLevelSetting.append("").append(lvlSettings[i]);
      }
    }
    return newLevelSetting.toString();
  }

  /**
   * Order matters: GameFlow.refresh runs with modeIndex -1 before the level is set, and setupBoard
   * runs before the level total and saved row are read.
   */
  public void resetGame()
  {
    // Loads the selected level into the board, the power mode and the slot tables, and resets
    // every per-game counter and flag.
    int newLevel = GateRenderer.getSelectedLevelId();
    String[] pointsParts = GameProgress.getPointsParts(newLevel);
    settings.applyLevel(newLevel, pointsParts);
    levelComplete = false;
    placedThisTurn = false;
    wasDirty = true;
    placedCount = 0;
    remaining = 0;
    firstRun = true;
    ready = true;
    startTime = 0;
    animating = false;
    for (int i = 0; i < 9; i++)
    {
      used[i] = false;
    }

    for (int i = 0; i < 5; i++)
    {
      counts[i] = 0;
    }
    for (int i = 0; i < 9; i++)
    {
      cells[i].reset();
      flagged[i] = false;
    }
    for (int i = 0; i < 5; i++)
    {
      timesA[i] = 0;
      timesB[i] = 0;
    }

    GameFlow.modeIndex = -1;

    GameFlow.refresh();

    if (GameFlow.tutorialMode)
    {
      GameFlow.modeIndex = 0;
      GameFlow.showStep(GameFlow.modeIndex);
    }

    stage = Integer.parseInt(pointsParts[3]);
    Board.totalMoves = Integer.parseInt(pointsParts[31]);//moves
    Board.movesLeft = Board.totalMoves;
    Board.levelNumber = Integer.parseInt(pointsParts[16]);//time limit

    Board.resetBoard();

    Board.levelTotal = LevelTable.getTotal(Board.currentIndex);

    PowerManager2.powerType = Integer.parseInt(pointsParts[17]);

    for (int i = 0; i < 8; i++)
    {
      Board.activeColors[i] = Board.colorSets[0][i];
    }

    for (int i = 0; i < 5; i++)
    {
      // Slots are zeroed before the quotas from parts 25 to 27 are set; their modes come from
      // chosenModes below.
      slots[i][0] = 0;
      slots[i][1] = 0;
      slots[i][2] = 0;
    }

    slotCount = Integer.parseInt(pointsParts[24]);

    slots[0][1] = Integer.parseInt(pointsParts[25]);
    slots[1][1] = Integer.parseInt(pointsParts[26]);
    slots[2][1] = Integer.parseInt(pointsParts[27]);

    NegativePowerMode.mode = -1;
    NegativePowerMode.modeActive = false;
    // Part 14 equal to 1 starts the negative power mode with the kind from part 15.
    if (Integer.parseInt(pointsParts[14]) == 1)
    {
      NegativePowerMode.modeActive = true;
      NegativePowerMode.mode = Integer.parseInt(pointsParts[15]);
      NegativePowerMode.start(Integer.parseInt(pointsParts[14]), Integer.parseInt(pointsParts[15]));
    }
    for (int i = 0; i < 3; i++)
    {
      slots[i][0] = chosenModes[i];
      placed[i][0] = 0;
      placed[i][1] = slots[i][1];
    }


    // One slot's tick sits at 120; two at 80 and 140; three at 65, 115 and 165.
    int xStart = 120;
    int xMod = 0;

    if (slotCount == 2)
    {
      xStart = 80;
      xMod = 60;
    }
    else if (slotCount == 3)
    {
      xStart = 65;
      xMod = 50;
    }

    for (int i = 0; i < slotCount; i++)
    {
      tickX[i] = xStart + xMod * i;
      animators[i] = new Tween();
    }

    // remaining takes the running total, so it ends at the full sum; if no slot has a special
    // mode, it stays 0 and assignPiece places nothing.
    totalQuota = 0;
    for (int i = 0; i < slotCount; i++)
    {
      if (slots[i][0] >= 8 && slots[i][0] <= 12)
      {
        totalQuota += slots[i][1];
        remaining = totalQuota;
      }
    }

  }

  /**
   * Marks the level complete once every slot's cleared count has reached its quota, then sets
   * Board.levelResult to 1 for a win, 0 otherwise, or 2 for a loss.
   */
  public void checkWin()
  {
    int win = 0;
    for (int i = 0; i < slotCount; i++)
    {
      if (slots[i][0] >= 0)
      {
        if (slots[i][2] >= slots[i][1])
        {
          win++;
        }
      }
    }
    if (win >= slotCount)
    {
      levelComplete = true;
    }

    // While playState is positive, a win also needs moves not below zero, a positive stored
    // preference 99 and an idle board.
    if (Board.playState > 0)
    {
      if (levelComplete && Board.movesLeft >= 0 && IGT_GameActivity.preferences.getInt(99, 0, false) > 0 && Board.isIdle())
      {
        Board.levelResult = 1;
      }
      else
      {
        Board.levelResult = 0;
      }
    }

    // A loss needs no moves left or none possible, no completion, an idle board and no flight in
    // progress; it ends play and can replace the result set above.
    if ((Board.movesLeft <= 0 || !Board.hasMoves(2)) && (!levelComplete && Board.isIdle()) && !animating)
    {
      Board.playState = 0;
      Board.levelResult = 2;
    }
  }

  /**
   * Serializes one-based level pIndex into 22 tilde fields starting with the reward id; for a
   * nonzero pMap, it also writes the weight and quotas into that map point and stores it.
   */
  public String formatLevel(int pMap, int pIndex)
  {

    int i = pIndex - 1;
    String levelSettings = "" + levels[i].rewardId + "~" + levels[i].rewardAmount + "~" + levels[i].mode + "~" + levels[i].difficulty + "~"
                           + levels[i].slotCounts[0] + "~" + levels[i].slotCounts[1] + "~" + levels[i].slotCounts[2] + "~"
                           + levels[i].slotCounts[3] + "~" + levels[i].slotCounts[4] + "~" + levels[i].slotCounts[5] + "~"
                           + levels[i].layout + "~" + levels[i].quotas[0] + "~" + levels[i].quotas[1] + "~" + levels[i].quotas[2] + "~"
                           + levels[i].targets[0] + "~" + levels[i].targets[1] + "~" + levels[i].targets[2] + "~" + levels[i].weight
                           + "~" + levels[i].special + "~" + levels[i].baseNumber + "~" + levels[i].extraA + "~" + levels[i].extraB;
    if (pMap != 0)
    {
      MapPoint point = GameProgress.getLevel(pMap);
      point.mapIndex = levels[i].weight;
      point.sortKey = 0;
      point.colorIndex = levels[i].quotas[0];
      point.moveCount = levels[i].quotas[1];
      point.lastScore = levels[i].quotas[2];
      GameProgress.putLevel(pMap, point);
    }
    return levelSettings;
  }


  /**
   * Draws a level's preview on the medium square alert: for each slot (part 24), the icon of
   * chosenModes[i] with a badge holding its quota from part 25 + i, then the banner with moves
   * from part 31.
   */
  public static void applySettings(MapPoint pEditPoint, String[] pLevelInfo)
  {
    int movesLeft = Integer.parseInt(pLevelInfo[31]);
    int numColors = Integer.parseInt(pLevelInfo[24]);
    for (int i = 0; i < numColors; i++)
    {
      int quotaX = 0;
      // Icon x positions: one slot at 65; two at 45 and 85; three at 33, 65 and 97.
      if (numColors == 1)
      {
        quotaX = 65;
      }
      else if (numColors == 2)
      {
        quotaX = 45 + 40 * i;
      }
      else if (numColors == 3)
      {
        quotaX = 33 + 32 * i;
      }
      float tX = AlertLayouts.squareAlertMedium.xAt(quotaX);
      float tY = AlertLayouts.squareAlertMedium.yAt(210);
      float tWidth = AlertLayouts.squareAlertMedium.scaleWidth((20 + LevelBanner.stage));
      float tHeight = AlertLayouts.squareAlertMedium.scaleHeight((20 + LevelBanner.stage));

      float[] locs = SpriteRenderer2.drawSpriteScaled(Board.textureIds[chosenModes[i]], false, new float[]{tX, tY, tWidth, tHeight, 0, 0, 1, 1, .5f, .5f});

      float bkX = locs[0];
      float bkY = locs[1];
      float bkSize = locs[2];

      int quotaVal = Integer.parseInt(pLevelInfo[i + 25]);

       SpriteRenderer2.drawSpriteScaled(-646044808, true, bkX + bkSize, bkY, 30 + LevelBanner.stage, 30 + LevelBanner.stage, .5f, .5f);
      FontStyles.blankMerkinStyle.drawTextBlock(5, quotaVal + "", bkX + bkSize, bkY, 32, 32, GameScreen.alertShake + .29f, 1, -256, 255f, 0);
    }

    GameScreen.drawAlertBanner(8, numColors, movesLeft, Integer.parseInt(pLevelInfo[17]), Integer.parseInt(pLevelInfo[14]), Integer.parseInt(pLevelInfo[15]), null);
  }
}
