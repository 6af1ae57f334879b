package com.ralrozo.an.control;

/**
 * Set while a level is already prepared, so the intro's closing steps start no level and leave
 * the map state alone.
 */
public class ControlState {
	public static boolean levelReady;
}
