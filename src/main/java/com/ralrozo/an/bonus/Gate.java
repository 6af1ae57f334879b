/*
 * Holds one map gate's fixed data (the two tile ids it joins, its unlock level, closed and open
 * atlas frame names, world position and scale, coin icon position) plus the mutable open and
 * hovered flags. It also owns a coin sprite whose taps come back to the gate, which then opens the
 * shared unlock dialog for the gate's level.
 */
package com.ralrozo.an.bonus;

import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;
import com.ralrozo.tappedgeo.MainMenuScreen;

class Gate implements SpriteListener {

	public final int tileA;
	public final int tileB;
	/**
	 * Changed only from GateManager: unlockGate sets it, resetGates clears it, and while it is
	 * false the closed frame and coin are drawn.
	 */
	public boolean open;
	public final int level;
	//atlas names
	public final String closedImageName;
	public final String openImageName;
	public final int x;
	public final int y;
	public final float width;
	public final float height;
	//icon
	public final Sprite coin;
	/**
	 * Set by GateManager.drawGates each frame from the on-screen test; handleTouch forwards
	 * touches only to hovered gates that are still closed.
	 */
	public boolean hovered = false;
	public final int iconX;
	public final int iconY;
	
	public Gate(int gateIndex, int tileA, int tileB, boolean open, int level, String closedImageName, String openImageName, int x, int y, float width, float height, int iconX, int iconY) {
		this.tileA = tileA;
		this.tileB = tileB;
		this.open = open;
		this.level = level;
		this.closedImageName = closedImageName;
		this.openImageName = openImageName;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.iconX = iconX;
		this.iconY = iconY;
		// Level 1000 picks gate_coin.png, any other level gate_coin1.png; each uses its own
		// texture id, and onSpriteTapped switches on those same two ids.
		if (level == 1000) {
			this.coin = new Sprite(17827667, -1807699392, "gate_coin.png",gateIndex);
		} else {
			this.coin = new Sprite(17827667, -203299705, "gate_coin1.png",gateIndex);
		}
		// Placed with zero size here; GateManager.drawGates repositions it every frame through
		// placeFlipped.
		this.coin.placeAt(0, 0, 0, 0, 0.5F, 0.5F);
		this.coin.setVisible(true);
		this.coin.setListener(this);
		
	}

	@Override
	public void onSpriteTapped(Sprite spr) {
		// A sprite whose texture id matches neither case is ignored.
		switch(spr.getTextureId()) {
		case 	-203299705:
			MainMenuScreen.unlockDialog.setup(spr.getLayer(), level, true);
			break;
		case 	-1807699392:
			MainMenuScreen.unlockDialog.setup(spr.getLayer(), level, true);
			break;
		}		
		
	}
	
}
