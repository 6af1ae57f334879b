/*
 * Groups mutable per-element drawing data: transform, slide and fade ranges, colors, layer, and
 * hover and press flags.
 */
package com.ralrozo.an.animation;

class RenderState {
    float rotation, scaleX, scaleY, offsetX, offsetY,
          startX, endX;
    public boolean visible;
  
    float pivotX, pivotY,
          slideStart, slideEnd, fadeStart, fadeEnd;
    String label;
    int frameIndex;
    
    float alpha;
    int layer;
    
    float lastX, lastY, targetX, targetY;
    float speed, depth;
    boolean animating;
	
    /**
     * Final arrays, so the reference is fixed but the entries can change.
     */
    final float[] startColor = new float[3];
    final float[] endColor = new float[3];
    boolean hovered;     
    
    final float[] rgbaTemp = new float[4];
    boolean pressed;     
}
