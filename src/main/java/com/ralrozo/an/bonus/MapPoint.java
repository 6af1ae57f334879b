/*
 * Mutable record of one map point: position, up to five child ids, unlock and completion flags,
 * scores, reward data, lock keys and friend entries. The constructor also creates its sprite
 * animators.
 */
package com.ralrozo.an.bonus;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.facebook.Friend;
import com.ralrozo.an.map.Button2;
import com.ralrozo.an.map.Projector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Level data
 * 
 * 
 */
public class MapPoint {
	public int category;

	public int pointId;
	public int tinyId;
	public int posX;
	public int posY;
	public int mapIndex;
	public boolean hidden;

	public int childCount;
	/**
	 * Fixed capacity of five, so childCount must not exceed 5.
	 */
	public final int[] childIds = new int[5];

	public boolean unlocked;
	public boolean locked;
	public boolean completed;

	public int rank;
	public int colorIndex;
	public int modeId;
	public int kind;
	public final Projector progressState = new Projector();
	public int bestScore;
	public int bestValue;
	public int lastScore;
	public int moveCount;
	public int sortKey; // the level's target score
	public boolean newRecord;
	public int rewardType;
	public int starsRequired;
	public int lockKeyA;
	public int lockKeyB;
	public int attempts;
	public int bonusParamA;
	public int bonusParamB;
	public int extraValue;
	public int secondaryValue;
	public int rewardValue;
	public boolean hasReward;
	public boolean dirty = false;

	public long checksum;
	public Map<String, Friend> entriesByName = new ConcurrentHashMap<String, Friend>();
	public List<Friend> entryList = new ArrayList<Friend>();
	public Button2 button;

	/**
	 * Two state animators plus a default one are created for every point.
	 */
	SpriteAnimator [] stateArray = new SpriteAnimator[2];
	SpriteAnimator defaultState;

	public MapPoint () {

		for (int i = 0; i < 2; i++) {
			stateArray[i] = new SpriteAnimator(false);
		}

		defaultState = new SpriteAnimator(false);
		// createPoints and the first-run branch of loadMapPoints later set both lock keys to -1.
		lockKeyA = 0;
		lockKeyB = -1;

	}
}
