/*
 * Builds the fruit sprite lookup tables and assigns a texture pattern to the eight board slots for
 * a level. loadFruits fills the glow-name map, loads one atlas, then creates twenty NamedValues
 * entries with their frame UVs and indexes them by id in fruitsById. selectPattern picks one row
 * of patternTable, records the key at the same index in seedValue, and writes each slot's texture
 * id and glow file into Board's shared arrays. fruitPosition reads those slot ids back and maps
 * each one to a fractional offset on an eight-by-two grid. loadFruits must run before
 * selectPattern, because the glow lookups in selectPattern read the map that loadFruits fills.
 */
package com.ralrozo.tappedgeo;

import android.graphics.PointF;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.util.HashMap;

public class FruitLayout {
	/**
	 * Set by selectPattern to the key from shortKeys or longKeys at the same index as the chosen
	 * patternTable row.
	 */
	public static int seedValue;
	/**
	 * Pattern index for levels 1 to 7 when maxUnlocked is 0, read at level minus one; levels 6 and
	 * 7 reuse rows 0 and 1.
	 */
	public static int[] cycleIndices = {0, 1, 2, 3, 4, 0, 1};
	/**
	 * Five keys used when maxUnlocked is 0, so only patternTable rows 0 to 4 can be reached in
	 * that case.
	 */
	private static final int[] shortKeys = {-739678751, -740602272, -741525793, -738755230, -736908188};
	/**
	 * Six keys, one per patternTable row, used when maxUnlocked is not 0.
	 */
	private static final int[] longKeys = {-739678751, -740602272, -741525793, -738755230, -736908188, -737831709};
	/**
	 * Each row lists the texture ids for slots 0 to 7. Every id here is also a key of glowNames
	 * and a case in fruitPosition, so no slot gets a null glow or a default position.
	 */
	private static final int[][] patternTable = {
			{1565391106, 1284216760, 1282369718, 1283293239, 1570008711, 1571855753, 1572779274, 1567238148},
			{1572779274, 1567238148, 1283293239, 1570932232, 1286063802, 1566314627, 1570008711, 1571855753},
			{1569085190, 1570008711, 1285140281, 1568161669, 1286063802, 1570932232, 1571855753, 1572779274},
			{1570932232, 1569085190, 1285140281, 1572779274, 1286063802, 1283293239, 1566314627, 1568161669},
			{1572779274, 1571855753, 1567238148, 1570008711, 1283293239, 1282369718, 1284216760, 1565391106},
			{1567238148, 1571855753, 1570932232, 1569085190, 1572779274, 1568161669, 1285140281, 1570008711}};
	/**
	 * Filled only by loadFruits; several ids share the same glow file.
	 */
	private static final HashMap<Integer, String> glowNames = new HashMap<Integer, String>();
	/**
	 * Holds all twenty squashSprites entries once loadFruits has run, so other code can look up a
	 * sprite entry by its id.
	 */
	public static final HashMap<Integer, NamedValues> fruitsById = new HashMap<Integer, NamedValues>();

	private static NamedValues[] squashSprites = new NamedValues[20];

	public static void loadFruits() {
		glowNames.put(1565391106, "fruit_glow3.png");
		glowNames.put(1566314627, "fruit_glow4.png");
		glowNames.put(1567238148, "fruit_glow7.png");
		glowNames.put(1568161669, "fruit_glow4.png");
		glowNames.put(1569085190, "fruit_glow7.png");
		glowNames.put(1570008711, "fruit_glow3.png");
		glowNames.put(1570932232, "fruit_glow4.png");
		glowNames.put(1571855753, "fruit_glow7.png");
		glowNames.put(1572779274, "fruit_glow4.png");
		glowNames.put(1282369718, "fruit_glow7.png");
		glowNames.put(1283293239, "fruit_glow4.png");
		glowNames.put(1284216760, "fruit_glow7.png");
		glowNames.put(1285140281, "fruit_glow4.png");
		glowNames.put(1286063802, "fruit_glow6.png");

		// The atlas must be loaded before the getFrameUV calls below, which all read frames from
		// this same atlas id.
		SpriteRenderer2.loadAtlas(1416733338, "Game/Fruits/fruits.png", "Game/Fruits/fruitsJson.json");
		// Entries 0 to 13 use the same ids as glowNames and fruitPosition, in the order that
		// fruitPosition lays them out on the grid.
		squashSprites[0] = new NamedValues(1565391106, "squash_s1.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s1.png"));
		squashSprites[1] = new NamedValues(1566314627, "squash_s2.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s2.png"));
		squashSprites[2] = new NamedValues(1567238148, "squash_s3.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s3.png"));
		squashSprites[3] = new NamedValues(1568161669, "squash_s4.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s4.png"));
		squashSprites[4] = new NamedValues(1569085190, "squash_s5.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s5.png"));
		squashSprites[5] = new NamedValues(1570008711, "squash_s6.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s6.png"));
		squashSprites[6] = new NamedValues(1570932232, "squash_s7.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s7.png"));
		squashSprites[7] = new NamedValues(1571855753, "squash_s8.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s8.png"));
		squashSprites[8] = new NamedValues(1572779274, "squash_s9.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s9.png"));
		squashSprites[9] = new NamedValues(1282369718, "squash_s10.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s10.png"));
		squashSprites[10] = new NamedValues(1283293239, "squash_s11.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s11.png"));
		squashSprites[11] = new NamedValues(1284216760, "squash_s12.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s12.png"));
		squashSprites[12] = new NamedValues(1285140281, "squash_s13.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s13.png"));
		squashSprites[13] = new NamedValues(1286063802, "squash_s14.png",
				SpriteRenderer2.getFrameUV(1416733338, "squash_s14.png"));
		// Entries 14 to 19 have no glow and no grid position; they can be reached only through
		// fruitsById.
		squashSprites[14] = new NamedValues(-1309121069, "special1.png",
				SpriteRenderer2.getFrameUV(1416733338, "special1.png"));
		squashSprites[15] = new NamedValues(-1308197548, "special2.png",
				SpriteRenderer2.getFrameUV(1416733338, "special2.png"));
		squashSprites[16] = new NamedValues(-1307274027, "special3.png",
				SpriteRenderer2.getFrameUV(1416733338, "special3.png"));
		squashSprites[17] = new NamedValues(-1306350506, "special4.png",
				SpriteRenderer2.getFrameUV(1416733338, "special4.png"));
		squashSprites[18] = new NamedValues(-1305426985, "special5.png",
				SpriteRenderer2.getFrameUV(1416733338, "special5.png"));
		squashSprites[19] = new NamedValues(-1658715076, "paper_tile.png",
				SpriteRenderer2.getFrameUV(1416733338, "paper_tile.png"));

		// All ids are distinct, so each entry gets its own key; a second loadFruits call
		// overwrites the same keys.
		for (int i = 0; i < squashSprites.length; i++) {
			fruitsById.put(squashSprites[i].id, squashSprites[i]);
		}
	}

	/**
	 * level must be 1 or more, since level 0 would index cycleIndices or a key array at -1 and
	 * throw. Examples: with maxUnlocked 0, level 3 gives cycleIndices[2] = 2 and level 9 gives (9
	 * - 1) % 5 = 3; with maxUnlocked 2, level 7 gives 6 % 6 = 0.
	 */
	public static void selectPattern(int level, int maxUnlocked) {
		int patternIdx;
		if (maxUnlocked == 0) {
			if (level > 7) {
				patternIdx = (level - 1) % shortKeys.length;
				seedValue = shortKeys[patternIdx];
			} else {
				patternIdx = cycleIndices[level - 1];
				seedValue = shortKeys[patternIdx];
			}
		} else {
			patternIdx = (level - 1) % longKeys.length;
			seedValue = longKeys[patternIdx];
		}
		// Writes eight slots, so Board.textureIds and Board.boardGlows must each hold at least
		// eight entries.
		for (int slot = 0; slot <= 7; slot++) {
			Board.textureIds[slot] = patternTable[patternIdx][slot];
			Board.boardGlows[slot] = glowNames.get(Board.textureIds[slot]);
		}
	}

	/**
	 * The id at squashSprites index i maps to x = (i % 8) * 0.125 and y = (i / 8) * 0.5; for
	 * example, index 9 gives (0.125, 0.5). An id with no case leaves the point at (0, 0), the same
	 * as index 0. slot must be a valid Board.textureIds index.
	 */
	public static PointF fruitPosition(int slot) {
		PointF pos = new PointF();
		switch (Board.textureIds[slot]) {
			case 1565391106:
				pos.x = 0f;
				pos.y = 0f;
				break;
			case 1566314627:
				pos.x = 0.125f;
				pos.y = 0f;
				break;
			case 1567238148:
				pos.x = 0.25f;
				pos.y = 0f;
				break;
			case 1568161669:
				pos.x = 0.375f;
				pos.y = 0f;
				break;
			case 1569085190:
				pos.x = 0.5f;
				pos.y = 0f;
				break;
			case 1570008711:
				pos.x = 0.625f;
				pos.y = 0f;
				break;
			case 1570932232:
				pos.x = 0.75f;
				pos.y = 0f;
				break;
			case 1571855753:
				pos.x = 0.875f;
				pos.y = 0f;
				break;
			case 1572779274:
				pos.x = 0f;
				pos.y = 0.5f;
				break;
			case 1282369718:
				pos.x = 0.125f;
				pos.y = 0.5f;
				break;
			case 1283293239:
				pos.x = 0.25f;
				pos.y = 0.5f;
				break;
			case 1284216760:
				pos.x = 0.375f;
				pos.y = 0.5f;
				break;
			case 1285140281:
				pos.x = 0.5f;
				pos.y = 0.5f;
				break;
			case 1286063802:
				pos.x = 0.625f;
				pos.y = 0.5f;
				break;
		}
		return pos;
	}
}
