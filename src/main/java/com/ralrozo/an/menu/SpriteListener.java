/*
 * Callback from Sprite.onTouch when a press is released inside a visible sprite.
 */
package com.ralrozo.an.menu;

public interface SpriteListener {
	abstract public void onSpriteTapped(Sprite sp);
}
