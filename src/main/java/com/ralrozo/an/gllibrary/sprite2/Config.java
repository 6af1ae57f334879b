/*
 * Holds shared static texture mode, filter and wrap settings, each starting at zero.
 */
package com.ralrozo.an.gllibrary.sprite2;

class Config {
	public static int textureMode = 0, textureFilter = 0, textureWrap = 0;

}
