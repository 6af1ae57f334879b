/*
 * Builds eight gates from a "~"-separated list of booleans stored under gateKey, one entry per
 * gate in array order, and keeps them in a static array that all static methods share.
 * unlockReadyGates and unlockGate open gates, write the list back and unlock the children of a
 * completed neighbouring tile. drawGates marks which gates are on screen and draws the closed or
 * open frame plus the coin. handleTouch relies on those flags to route touches to coins. A
 * GateManager must be constructed before any static method runs, because the array starts empty.
 */
package com.ralrozo.an.bonus;

import com.ralrozo.an.map.Projector;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.MainMenuScreen;

public class GateManager {

	/**
	 * Index i matches entry i in the stored string and the gateIndex given to its coin.
	 */
	private static final Gate[] gates = new Gate[8];
	/**
	 * Shared scratch projector: its out fields are read right after each updateRect, so the coin
	 * call in drawGates overwrites the gate rectangle.
	 */
	private static final Projector scratchRect = new Projector();
	
	public GateManager() {
		String gateString = GameProgress.generalPrefs.getString("gateKey","false~false~false~false~false~false~false~false", true);
		// The stored string needs at least eight entries; Boolean.parseBoolean counts only "true"
		// (any case) as open, so any other text leaves a gate closed.
		String[] gateArray = gateString.split("~");
		// Arguments are gate index, the two tile ids, open flag, level (1000 or 500, which also
		// picks the coin image), atlas names, world x and y, scale, and coin icon position.
		gates[0] = new Gate(0, 16, 15, Boolean.parseBoolean(gateArray[0]), 1000, 
				"closedgate_one_128x128.png", "opengate_one_128x128.png", 2672, 2821, 0.35F, 0.64F, 2657, 2765);
		gates[1] = new Gate(1, 55, 77, Boolean.parseBoolean(gateArray[1]), 1000, 
				"closedgate_six_128x128.png", "opengate_six_128x128.png", 2270, 1940, 0.59F, 0.65F, 2256, 1880);
		gates[2] = new Gate(2, 68, 45, Boolean.parseBoolean(gateArray[2]), 500, 
				"closedgate_two_128x128.png", "opengate_two_128x128.png", 1505, 1885, 0.304F, 0.664F, 1500, 1840);
		gates[3] = new Gate(3, 170, 151, Boolean.parseBoolean(gateArray[3]), 500, 
				"closedgate_four_128x128.png", "opengate_four_128x128.png", 2715, 1397, 0.28F, 0.7F, 2700, 1360);
		gates[4] = new Gate(4, 500, 188, Boolean.parseBoolean(gateArray[4]), 1000, 
				"closedgate_ten_128x128.png", "opengate_ten_128x128.png", 3505, 2072, 0.46F, 0.57F, 3510, 2020);
		gates[5] = new Gate(5, 625, 624, Boolean.parseBoolean(gateArray[5]), 1000, 
				"closedgate_nine_128x128.png", "opengate_nine_128x128.png", 4211, 1427, 0.46F, 0.54F, 4212, 1377);
		gates[6] = new Gate(6, 363, 362, Boolean.parseBoolean(gateArray[6]), 1000, 
				"closedgate_eight_128x128.png", "opengate_eight_128x128.png", 4605, 2345, 0.51F, 0.59F, 4612, 2290);
		gates[7] = new Gate(7, 800, 576, Boolean.parseBoolean(gateArray[7]), 500, 
				"closedgate_seven_128x128.png", "opengate_seven_128x128.png", 5325, 2785, 0.5F, 0.5F, 5330, 2742);
	}
	
	/**
	 * Only the stored string and open flags are reset; hovered flags and tile state stay as they
	 * are.
	 */
	public void resetGates() {
		GameProgress.generalPrefs.setString("gateKey", "false~false~false~false~false~false~false~false", true);
		for (int i = 0;i < gates.length; i++) {
			gates[i].open = false;
		}
	}
	
	public static boolean openGate(int tileId) {
		int index = findGateIndex(tileId);
		// Returns true only when the tile belongs to a gate that is still closed, and then passes
		// the gate index as the dialog's first argument.
		if (index != -1 && !gates[index].open) {
			MainMenuScreen.unlockDialog.setup(index, gates[index].level, true);
			return true;
		}
		return false;
	}
	
	public static void unlockReadyGates() {
		for (int i = 0;i < gates.length; i++) {
			if (!gates[i].open) {
				MapPoint pointA = LevelMap.pointsById.get(gates[i].tileB);
				MapPoint pointB = LevelMap.pointsById.get(gates[i].tileA);
				// Both tiles of the gate must be unlocked, so the order of the two lookups does
				// not matter.
				if (pointA.unlocked && pointB.unlocked) {
					unlockGate(i);
				}
			}
		}
	}
	
	private static int findGateIndex(int tileId) {
		MapPoint point = LevelMap.pointsById.get(tileId);
		for (int i = 0; i < gates.length; i++) {
			// The first gate listed with the tile on either side wins; for example, tile 15 gives
			// gate 0.
			if (point.pointId == gates[i].tileA || point.pointId == gates[i].tileB) {
				return i;
			}
		}
		return -1;
	}
	
	public static boolean isBlocked(int gateTileId, int lastTileId) {
		int index = findGateIndex(gateTileId);
		// Returns false only when the gate is closed and lastTileId is one of its two tiles; every
		// other case returns true, including tiles with no gate.
		if (index != -1 && !gates[index].open && (lastTileId == gates[index].tileA || lastTileId == gates[index].tileB)) {
			return false;
		}
		return true;
	}
	
	public static void unlockGate(int id) {
		gates[id].open = true;
		// Re-reads the stored list so the other gates' entries survive; opening gate 2 from the
		// default gives "false~false~true~false~false~false~false~false".
		String gateString = GameProgress.generalPrefs.getString("gateKey","false~false~false~false~false~false~false~false", false);
		String[] gateArray = gateString.split("~");
		gateArray[id] = "true";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < gateArray.length; i++) {
			// Joins with "~" after every entry except the last, so there is no trailing separator.
			if (i < gateArray.length-1) {
				sb.append("").append(gateArray[i]).append("~"); 
			} else {
				sb.append("").append(gateArray[i]);
			}
		}
		GameProgress.generalPrefs.setString("gateKey",sb.toString(), true);
		//now unlock the children of the first completed linked tile
		int[] linkIds = new int[]{gates[id].tileB, gates[id].tileA};
		MapPoint linked;
		for (int i = 0; i< linkIds.length; i++) {
			linked = LevelMap.pointsById.get(linkIds[i]);
			if (linked.completed) {
				for (int j = 0; j < linked.childCount; j++) {
					MapPoint child = LevelMap.pointsById.get(linked.childIds[j]);
					child.unlocked = true;
					LevelMap.setPointState(child.pointId, 11, true);
				}
				break;
			}
		}
	}
	
	//push the touched info to all visible coins unless they are open
	public static void handleTouch(float tappedX, float tappedY,int evtType) {
		// Converts to virtual coordinates once so every coin receives the same point.
		float x = SpriteRenderer2.toVirtualX(tappedX);
		float y = SpriteRenderer2.toVirtualY(tappedY);
		for (int i = 0; i < gates.length; i++) {
			// hovered comes from the last drawGates pass, so touches follow the previous frame's
			// visibility.
			if (!gates[i].open && gates[i].hovered) {
				gates[i].coin.onTouch(x, y, evtType);
			}
		}		
	}
	
	public void drawGates() {
		for (int i = 0; i < gates.length; i++) {
			// A 100 by 100 base size scaled by the gate's width and height factors, which
			// intersectsRect receives again as its scale.
			scratchRect.updateRect(gates[i].x, gates[i].y, 100, 100, gates[i].width, gates[i].height);
			if (GateRenderer.intersectsRect(scratchRect.outX, scratchRect.outY, scratchRect.outWidth, scratchRect.outHeight, gates[i].width,gates[i].height)) {
				gates[i].hovered = true;
				if (!gates[i].open) {
					SpriteRenderer2.drawAtlasFrame(17827667, gates[i].closedImageName, false, scratchRect.outX, scratchRect.outY, scratchRect.outWidth, scratchRect.outHeight, 1.0F, gates[i].width,gates[i].height);
					// Reuses scratchRect for the coin at its icon position, so the gate rectangle
					// is gone after this call.
					scratchRect.updateRect(gates[i].iconX, gates[i].iconY, 48.0F, 40.0F, 0.5F, 1.0F);
					gates[i].coin.placeFlipped(false, scratchRect.outX, scratchRect.outY, scratchRect.outWidth, scratchRect.outHeight, 0.5F, 0.5F);
					// The coin is updated only while its gate is closed and on screen.
					gates[i].coin.update();
				} else {
					SpriteRenderer2.drawAtlasFrame(17827667, gates[i].openImageName, false, scratchRect.outX, scratchRect.outY, scratchRect.outWidth, scratchRect.outHeight, 1.0F, gates[i].width,gates[i].height);
				}
			} else {
				gates[i].hovered = false;
			}
		}
	}
	
}
