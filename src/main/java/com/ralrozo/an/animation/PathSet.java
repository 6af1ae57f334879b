/*
 * Holds five growable PointF lists, each created empty by the constructor.
 */
package com.ralrozo.an.animation;

import android.graphics.PointF;

import java.util.ArrayList;

class PathSet {
	public class PointList {
		final public ArrayList<PointF> points = new ArrayList<PointF>();
	}

	final public PointList[] lists = new PointList[5];

	public PathSet() {
		for (int i = 0; i < 5; i++) {
			lists[i] = new PointList();
		}
	}
}
