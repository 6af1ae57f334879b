package com.ralrozo.tappedgeo;

/**
 * Whether the achievement list plays its scroll sound; switched on when the list opens.
 */
public class TutorialHelper {
	private static boolean active;

	public static void setActive(boolean isActive) {
		active = isActive;
	}

	public static boolean isActive() {
		return active;
	}
}
