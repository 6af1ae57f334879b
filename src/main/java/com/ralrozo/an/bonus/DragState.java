/*
 * Holds one drag's index, touch point and gesture animator. The point and animator are created
 * once and reused.
 */
package com.ralrozo.an.bonus;

import android.graphics.PointF;

import com.ralrozo.an.animation.SpriteAnimator;

class DragState {
    public int index = 0;
    public final PointF touchPoint = new PointF();
    public final SpriteAnimator gesture = new SpriteAnimator(false);

    public DragState() {}
}
