package com.ralrozo.an.bonus;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;

import java.util.HashMap;

/**
 * The endless ladder of one mode, opened from that mode's dock on the map: 40 levels per mode,
 * with point ids of 10000 and above (see makeId), shown as a grid of 5 by 8 cells. Tapping an
 * unlocked level picks its difficulty and starts it through DifficultyManager.
 */
public class EndpointMapScreen implements SpriteListener {

	public static final HashMap<Integer, MapPoint> pointsById = new HashMap<Integer, MapPoint>();
	private static final int LEVELS_PER_MODE = 40;
	/** Grades posted per mode, one for every 10 completed levels. */
	public static final String[] rankNames = { "1", "2", "3", "4" };
	public static String rankName = rankNames[0];
	public static int selectedLevel;
	/** The mode id (1 to 13) whose ladder is shown or played. */
	public static int currentWorld = 1;
	/** Set while a ladder level is being played, so the level starts in currentWorld's mode. */
	public static boolean mapActive;

	/** While set, the ladder is on screen and takes every touch. */
	public boolean needsRefresh;
	public boolean open;
	/** Set by the map before a dock opens the ladder; cleared once it shows. */
	public boolean pendingLevelReward;

	private static final float CELL_WIDTH = 56f;
	private static final float CELL_HEIGHT = 46f;
	private static final float GRID_LEFT = 48f;
	private static final float GRID_TOP = 90f;

	public EndpointMapScreen(Context context) {
	}

	/** Point id of level n (1-based) of a mode: 10000 + mode * 100 + n. */
	public static int makeId(int mode, int n) {
		return 10000 + mode * 100 + n;
	}

	public int getModeId(int pointId) {
		return (pointId - 10000) / 100;
	}

	/** 1-based level number of pointId within world. */
	public int getLevelNumber(int world, int pointId) {
		return pointId - makeId(world, 0);
	}

	/**
	 * Loads the stored levels of world after firstLevel into pointsById.
	 */
	public void loadWorld(int world, int firstLevel) {
		for (int n = firstLevel + 1; n <= LEVELS_PER_MODE; n++) {
			int id = makeId(world, n);
			if (GameProgress.getPointsParts(id).length >= 14) {
				GameProgress.loadPoints(id);
			}
		}
	}

	/**
	 * Marks pointId of world as the level being played and closes the ladder.
	 */
	public static void open(int world, int pointId) {
		currentWorld = world;
		selectedLevel = pointId;
		GateRenderer.selectedLevelId = pointId;
		mapActive = true;
		int completed = 0;
		for (int n = 1; n <= LEVELS_PER_MODE; n++) {
			MapPoint point = pointsById.get(makeId(world, n));
			if (point != null && point.completed) {
				completed++;
			}
		}
		rankName = rankNames[Math.min(completed / 10, rankNames.length - 1)];
		GameRenderer.endpointMapScreen.close();
	}

	/**
	 * A won ladder level is kept completed with its best score and stars, and the next level of the
	 * ladder opens; both records are saved, for loadWorld to read back on the next start.
	 */
	public static void completeLevel(int pointId) {
		MapPoint point = GameProgress.getLevel(pointId);
		point.completed = true;
		point.bestScore = Math.max(point.bestScore, IGT_GameActivity.preferences.getInt(99, 0, false));
		point.bestValue = Math.max(point.bestValue, Board.starCount);
		GameProgress.storeLevel(pointId);
		if (pointId < makeId(currentWorld, LEVELS_PER_MODE)) {
			GameProgress.getLevel(pointId + 1).unlocked = true;
			GameProgress.storeLevel(pointId + 1);
		}
	}

	/**
	 * Opens the ladder of modeId; category is the map region of the dock.
	 */
	public void showReward(int modeId, int category) {
		currentWorld = modeId;
		loadWorld(modeId, 0);
		needsRefresh = true;
		open = true;
		pendingLevelReward = false;
		MainMenuScreen.closeButtons[2].setListener(this);
		MainMenuScreen.closeButtons[2].setVisible(true);
	}

	private void close() {
		needsRefresh = false;
		open = false;
	}

	/** Draws the ladder while it is open. */
	public void draw() {
		if (!open) {
			return;
		}
		GameRenderer.drawBlackTint(100f, 0.75f);
		FontStyles.blankStyle.drawTextBlock(20, GameScreen.modeNames[currentWorld], 160f, 50f,
				280f, 40f, 0.5f, -5f, Color.WHITE, 255f, 0);
		for (int n = 1; n <= LEVELS_PER_MODE; n++) {
			float x = GRID_LEFT + ((n - 1) % 5) * CELL_WIDTH;
			float y = GRID_TOP + ((n - 1) / 5) * CELL_HEIGHT;
			MapPoint point = pointsById.get(makeId(currentWorld, n));
			if (point == null || !point.unlocked) {
				SpriteRenderer2.drawAtlasFrame(17827667, "star_disable.png", false, x, y, 36f, 36f, 0.5f, 0.5f);
			} else {
				if (point.completed) {
					SpriteRenderer2.drawAtlasFrame(17827667, "star_2.png", false, x, y, 36f, 36f, 0.5f, 0.5f);
				}
				FontStyles.poetsenAlphabetStyle.drawTextBlock(5, "" + n, x, y, CELL_WIDTH, CELL_HEIGHT,
						0.45f, -3f, Color.WHITE, 255f, 0);
			}
		}
		MainMenuScreen.closeButtons[2].placeAt(290f, 40f, 30f, 30f, 0.5f, 0.5f);
		MainMenuScreen.closeButtons[2].update();
	}

	/**
	 * A release on an unlocked level starts it.
	 */
	public void onTouch(float x, float y, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return;
		}
		int column = (int) Math.floor((x - GRID_LEFT + CELL_WIDTH / 2) / CELL_WIDTH);
		int row = (int) Math.floor((y - GRID_TOP + CELL_HEIGHT / 2) / CELL_HEIGHT);
		if (column < 0 || column >= 5 || row < 0 || row >= LEVELS_PER_MODE / 5) {
			return;
		}
		int id = makeId(currentWorld, row * 5 + column + 1);
		MapPoint point = pointsById.get(id);
		if (point != null && point.unlocked) {
			DifficultyManager.startLevel(id);
		}
	}

	@Override
	public void onSpriteTapped(Sprite sprite) {
		close();
	}
}
