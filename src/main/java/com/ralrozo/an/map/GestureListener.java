/*
 * Callbacks from Button2 when its press animation ends: onClick only after a confirmed release,
 * then onReset every time.
 */
package com.ralrozo.an.map;

public interface GestureListener {

	public void onClick(Button2 button);

	public void onReset();
}
