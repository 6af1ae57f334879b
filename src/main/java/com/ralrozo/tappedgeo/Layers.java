/*
 * Holds the Tween objects that serve as named layers and creates them. sharedLayer, cursorLayer
 * and the trailLayers array are created once when the class loads. Every other layer field stays
 * null until createLayers runs, and each later call replaces them all with fresh Tweens, so
 * references taken before the call still point at the old objects.
 */
package com.ralrozo.tappedgeo;

import com.ralrozo.an.animation.Tween;

public class Layers {
	public static Tween backLayer, frontLayer, menuLayer, fruitLayer, squashLayer, specialLayer, tileLayer, iconLayer, effectLayer, scoreLayer, timerLayer, textLayer,buttonLayer,dialogLayer, popupLayer;
	public static Tween hudLayer, pauseLayer, overlayLayer, topLayer;
	
	public static final Tween sharedLayer = new Tween();
	public static final Tween[] trailLayers = new Tween[3];
	public static final Tween cursorLayer = new Tween();
	
	public static void createLayers() {
		backLayer = new Tween();
		frontLayer = new Tween();
		topLayer = new Tween();
		overlayLayer = new Tween();
		hudLayer = new Tween();
		pauseLayer = new Tween();
		pauseLayer.restart(true);//to active this tween
		menuLayer = new Tween();
		scoreLayer = new Tween();
		timerLayer = new Tween();
		fruitLayer = new Tween();
		squashLayer = new Tween();
		specialLayer = new Tween();
		tileLayer = new Tween();
		effectLayer = new Tween();
		textLayer = new Tween();
		buttonLayer = new Tween();
		dialogLayer = new Tween();
		// Fills the final trailLayers array in place; the array object itself is never replaced.
		for(int i = 0; i < 3; i++){
			trailLayers[i] = new Tween();
		}		
		popupLayer = new Tween();
		iconLayer=new Tween();
	}
}
