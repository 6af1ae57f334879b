/*
 * Places up to three coins on board cells, draws them, flies each collected coin toward a fixed
 * screen point, and credits the stored wallet when it lands. spawnCoin may give a cell a coin and
 * a slot index from 0 to 2. drawCoin and drawCoinAt draw that coin. collectCoin empties the cell
 * and starts that slot's flight. updateCoins moves the flights only while coinsChanged is set. The
 * wallet and the board-coin totals are kept in IGT_GameActivity.preferences under separate keys.
 * initCoins must run before any slot is used, and resetCoins frees the slot counter for a new
 * board.
 */
package com.ralrozo.tappedgeo;

import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.GiftBox;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

public class CoinManager
{
	/**
	 * Caps coins per board: spawnCoin hands out slot indices 0 to 2 and then stops until
	 * resetCoins.
	 */
	static final int MAX_COINS = 3;
	/**
	 * Next free slot index, which is also the number of coins spawned since the last reset.
	 */
	private static int coinCount = 0;
	public static final ParticleState[] coins = new ParticleState[MAX_COINS];
	/**
	 * Set by collectCoin. updateCoins clears it only after a pass in which no slot is active.
	 */
	public static boolean coinsChanged = false;
	/**
	 * Fills every slot with a ParticleState. Until this runs, the array holds nulls, so drawing or
	 * collecting first fails.
	 */
	public static void initCoins()
	{
		for(int i= 0;i<MAX_COINS;i++)
			coins[i] = new ParticleState();
	}
	/**
	 * Clearing coinsChanged also halts any flight still marked active, because updateCoins returns
	 * at once until collectCoin sets the flag again.
	 */
	public static void resetCoins()
	{
		coinCount = 0;
		coinsChanged  = false;
	}
	public static void drawCoin(int i, int j)
	{
		// On level type 11, a collected cell draws nothing even if hasCoin is still set.
		if(Board.levelType == 11 && Board.cells[i][j].isCollected) return;
		if(Board.cells[i][j].hasCoin)
		{
			int cIndex = Board.cells[i][j].coinIndex;
			// Rare cells on level types 5, 6 and 7 that carry a bonus or multiplier, and type 13
			// cells with bonus coins, draw one still atlas frame. Every other coin plays the
			// eight-frame cycle of its own slot's tween.
			if(((Board.levelType == 6 &&	Board.cells[i][j].bonusCount > 0) || (Board.levelType == 5 &&	Board.cells[i][j].scoreMult > 0)||(Board.levelType == 7 &&	Board.cells[i][j].scoreMult > 0)) && Board.cells[i][j].isRare)
			{
				SpriteRenderer2.drawAtlasFrame(-1770283475, "coinframe.png", true, Board.cells[i][j].cellX - Board.cellWidth * 0.25f, Board.cells[i][j].cellY+Board.cellHeight * 0.28f, 12, 12, 0, 0f, 0.125f, 1f, 0.50f, 0.5f);
			}
			else if(Board.levelType == 13 && Board.cells[i][j].bonusCoins > 0)
			{
				SpriteRenderer2.drawAtlasFrame(-1770283475, "coinframe.png", true, Board.cells[i][j].cellX - Board.cellWidth * 0.25f, Board.cells[i][j].cellY+Board.cellHeight * 0.28f, 12, 12, 0, 0f, 0.125f, 1f, 0.50f, 0.5f);
			}
			else
				coins[cIndex].tween.drawLabeledEightFramesCycle(-1770283475, "coinframe.png", true, Board.cells[i][j].cellX-8f, Board.cells[i][j].cellY+9f, 12, 12, 0.5f, 0.5f,8);
		}
	}
	/**
	 * Same sprite choice as drawCoin, but at a caller-given position and with no collected-cell
	 * check for type 11. The cycling coin is offset by fractions of the cell size rather than by
	 * fixed pixels.
	 */
	public static void drawCoinAt(int i, int j, float x, float y)
	{
		if(Board.cells[i][j].hasCoin)
		{
			int cIndex = Board.cells[i][j].coinIndex;

			if(((Board.levelType == 6 &&	Board.cells[i][j].bonusCount > 0) || (Board.levelType == 5 &&	Board.cells[i][j].scoreMult > 0)||(Board.levelType == 7 &&	Board.cells[i][j].scoreMult > 0)) && Board.cells[i][j].isRare)
			{
				SpriteRenderer2.drawAtlasFrame(-1770283475, "coinframe.png", true, x- Board.cellWidth * 0.25f, y+Board.cellHeight * 0.28f, 12, 12, 0, 0f, 0.125f, 1f, 0.50f, 0.5f);
			}
			else if(Board.levelType == 13 && Board.cells[i][j].bonusCoins > 0)
			{
				SpriteRenderer2.drawAtlasFrame(-1770283475, "coinframe.png", true, x - Board.cellWidth * 0.25f, y+Board.cellHeight * 0.28f, 12, 12, 0, 0f, 0.125f, 1f, 0.50f, 0.5f);
			}
			else
				coins[cIndex].tween.drawLabeledEightFramesCycle(-1770283475, "coinframe.png", true, x - Board.cellWidth * 0.25f, y+Board.cellHeight * 0.28f, 12, 12, 0.5f, 0.5f,8);
		}
	}
	
	public static int getCoins()
	{
		return IGT_GameActivity.preferences.getInt("gamecoins", 0, false);
	}
	
	public static void setCoins(int value)
	{
		IGT_GameActivity.preferences.setInt("gamecoins", value, true);
	}
	private static void addBoardCoins(int value)
	{
		value += getBoardCoins();
		IGT_GameActivity.preferences.setInt("collectedboardcoin", value, true);
	}
	public static int getBoardCoins()
	{
		return IGT_GameActivity.preferences.getInt("collectedboardcoin", 0, false);
	}
	public static void updateCoins()
	{
		if(!coinsChanged) 
			return;
		// Stays true only if no slot is active. The flag therefore survives the pass in which the
		// last coin lands and is cleared on the next pass.
		boolean stop = true;

		for(int i= 0;i<MAX_COINS;i++)
		{
			if(coins[i].active)
			{
				// Each flying coin moves from where it was collected toward (135, 40) and shrinks
				// from 25 to 5, driven by speed against the same span of 7 that ends the flight.
				float x = Tween.easeLinear(coins[i].speed, coins[i].positionX, 135, 7);
				float y = Tween.easeLinear(coins[i].speed, coins[i].positionY, 40, 7);
				float s = Tween.easeLinear(coins[i].speed, 25, 5, 7);
				SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png", true, x, y, s, s, 0.5f, 0.5f);
				// Progress grows by elapsed time divided by 100. At 16 per frame that is 0.16, so
				// a flight lasts about 44 updates.
				coins[i].speed += GameRenderer.getElapsedTime()/100f;
				if(coins[i].speed > 7)
				{
					coins[i].active = false;
					coins[i].speed = 0;
					// Landing adds one coin to the wallet and refreshes the dialog and button
					// layers. It adds to the board-coin total only while the achievement read from
					// that string resource is incomplete.
					CoinManager.addCoins(1);
					Layers.dialogLayer.resetProgress();
					Layers.buttonLayer.restart(true);
					String id = AppContext.getContext().getString(R.string.achievement_200_coins_collector);
					if (!AchievementManager.isCompleted(id)) {
						CoinManager.addBoardCoins(1);
					}
				}
				stop = false;
			}

		}
		if(stop)
			coinsChanged = false;
	}
	public static void spendCoins(int value)
	{
		int coins = getCoins();
		coins-=value;
		IGT_GameActivity.preferences.setInt("gamecoins", coins, true);
	}
	public static void addCoins(int value)
	{
		int coins = getCoins();
		coins+=value;
		IGT_GameActivity.preferences.setInt("gamecoins", coins, true);
	}
	/**
	 * x and y index Board.cells, not screen space. The slot index is read before the cell's index
	 * is set to -1.
	 */
	public static void collectCoin(int x, int y)
	{

		Board.cells[x][y].hasCoin = false;
		int cIndex = Board.cells[x][y].coinIndex;
		// A slot already in flight keeps its current flight. The cell is emptied either way.
		if(!coins[cIndex].active)
		{
			coins[cIndex].active = true;
			coins[cIndex].speed = 0;
			coins[cIndex].positionX = Board.cells[x][y].cellX;
			coins[cIndex].positionY = Board.cells[x][y].cellY;
			GiftBox.collected = true;
		}
		Board.cells[x][y].coinIndex = -1;
		
		if(MainMenuScreen.isSoundOn())
		{
			SoundPlayer.playSound(R.raw.swipe_spin_sud);
			SoundPlayer.playSound(R.raw.coin_sud);
		}
		coinsChanged = true;
	}
	public static void spawnCoin(int x, int y)
	{
		// Level types 2, 6, 7 and 12 use a fixed chance of 2 in 100. Other types derive the chance
		// from spawnRate, so a rate of 4 gives (1/4)*100 = 25.
		int dice;
		if(Board.levelType == 6 )
			dice = 2;
		else if(Board.levelType == 7 )
			dice = 2;
		else if(Board.levelType == 12 )
			dice = 2;
		else if(Board.levelType == 2 )
			dice = 2;
		else
			dice = (int)((1.0f/Board.spawnRate) * 100.0f);
		
		// A roll below dice wins the coin. After three wins on a board, no more coins appear.
		if((Board.nextRandom()%100) < dice)
		{
			if(coinCount < MAX_COINS)
			{
				Board.cells[x][y].hasCoin = true;
				Board.cells[x][y].coinIndex = coinCount;
				if(Board.levelType == 11 )
				{
					Board.cells[x][y].hasCoin = true;
					Board.cells[x][y].coinIndex = coinCount;
				}
				coinCount++;
			}
		}
	}
}
