/*
 * Groups public mutable fields for one body (position and last position, velocities, spin, pivot,
 * timing values, flags and a point list) together with its own Tween and a SpriteAnimator built
 * with false. The class has no methods; callers read and write the fields directly.
 */
package com.ralrozo.an.animation;

import android.graphics.PointF;

import java.lang.reflect.Array;
import java.util.ArrayList;

class BodyState {
   /**
    * Built by reflection with the same shape as new float[4][2], and every entry starts at 0.
    */
   public final float[][] corners = (float[][])Array.newInstance(Float.TYPE, new int[]{4, 2});
   public float gravity;
   public final Tween pathState = new Tween();
   public final SpriteAnimator interpolator = new SpriteAnimator(false);
   public float angle = 0.0F;
   public PointF position = new PointF();
   public float pivotX = 0.0F;
   public float pivotY = 0.0F;
   public float lastX;
   public float lastY;
   public float velocityX;
   public float velocityY;
   public float spinSpeed = 0.0F;
   public float moveSpeed = 0.0F;
   public float weight = 0.0F;
   public float elapsed = 0.0F;
   public float friction;
   public float drag;
   public float pathX, pathY;
   public float delay, duration;
   public int typeIndex = 0;
   public int flags;
   public float scale;
   public float timeLeft = 0.0F;
   public boolean active = true;
   public final ArrayList<PointF> points = new ArrayList<>();
}
