/*
 * Drives the game under Robolectric to check the "Classic Beginner" achievement. Each test seeds
 * the count of Classic levels completed, wins a level through winLevel, then reads the
 * achievement's status, the coin balance and the wheel and result screens. winLevel starts the
 * selected level and waits for the board to reach mode 3. It then writes the level's target score
 * into preference slot 99 and waits until Board.levelResult is 1.
 */
package com.ralrozo.an.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;
import com.ralrozo.tappedgeo.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AchievementManagerTest {

    @Test
    public void aWonLevelCompletesAnAchievementWhoseCoinsAreGivenOnTheResultScreen() throws Exception {
        Play p = PlayTaps.startReturning();
        String key = AppContext.getContext().getString(R.string.achievement_classic_beginner);
        // Four Classic levels done; "Classic Beginner" asks for five.
        GameProgress.modePrefs.setInt("modeLevelsCompleted1", 4, true);
        int coins = CoinManager.getCoins();

        winLevel(p, 1);
        // This loop runs up to 120 steps of 500 ms frames while waiting for the wheel screen to
        // reach state 16. The assert after the loop fails the test if that state never comes.
        for (int i = 0; i < 120 && WheelScreen.getState() != 16; i++) {
            p.frames(500);
        }
        assertEquals(16, WheelScreen.getState());
        assertTrue(AchievementManager.isCompleted(key));
        // Payment is awaited while an unlock is pending or the reward still animates, for at most
        // 40 steps of 500 ms.
        for (int i = 0; i < 40 && (AchievementManager.pendingUnlock || LuckyWheel.rewardAnimating); i++) {
            p.frames(500);
        }
        // The four seeded levels plus this win make five, so the achievement's ten coins are paid
        // once here.
        assertEquals(coins + 10, CoinManager.getCoins());
        assertEquals("true", AchievementManager.getStatus(key)[7]);

        // Closed, the result screen goes on; the achievement is not paid again.
        PlayTaps.tap(p, MainMenuScreen.closeButtons[0]);
        p.frames(2000);
        assertEquals(0, WheelScreen.getState());
        assertEquals(6, ResultScreen.phase);
        // Re-evaluating every achievement after payment must leave nothing newly unlocked, which
        // shows the completed one is not paid a second time.
        AchievementManager.updateAll(AppContext.getContext(), false);
        assertEquals(0, AchievementManager.unlocked.size());
    }

    @Test
    public void progressIsKeptUntilTheGoalAndOnlyAFirstWinOfALevelCounts() throws Exception {
        Play p = PlayTaps.startReturning();
        String key = AppContext.getContext().getString(R.string.achievement_classic_beginner);
        GameProgress.modePrefs.setInt("modeLevelsCompleted1", 3, true);
        int coins = CoinManager.getCoins();

        winLevel(p, 1);
        p.frames(3000);
        String[] status = AchievementManager.getStatus(key);
        // The three seeded levels plus this win give 4 of the 5 needed, which status[5] shows as
        // 80 (4 / 5 × 100).
        assertEquals("4", status[4]);
        assertEquals("80", status[5]);
        assertFalse(AchievementManager.isCompleted(key));
        assertEquals(0, WheelScreen.getState());

        // The same level won again is no new Classic level.
        winLevel(p, 1);
        p.frames(3000);
        assertEquals("4", AchievementManager.getStatus(key)[4]);
        // The balance is unchanged because no achievement completed on either win.
        assertEquals(coins, CoinManager.getCoins());
    }

    /** The level as its panel starts it, played to its target score. */
    private static void winLevel(Play p, int level) throws Exception {
        GateRenderer.selectedLevelId = level;
        MainMenuScreen.startLevel();
        for (int i = 0; i < 20 && Board.getMode() != 3; i++) {
            p.frames(500);
        }
        // Writing the target score into slot 99 lets the running level see its goal reached, so
        // levelResult turns to 1, the value asserted below.
        IGT_GameActivity.preferences.setInt(99, Board.targetScore, true);
        for (int i = 0; i < 20 && Board.levelResult != 1; i++) {
            p.frames(250);
        }
        assertEquals(1, Board.levelResult);
    }
}
