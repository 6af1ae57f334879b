/*
 * Runs an 800 ms Scroller animation that brings a rectangle into place from beyond one edge, or
 * grows its size from zero. Calls must go configure, then prepareScroll, then startSlide, after
 * which the caller polls scroller for the current values.
 */
package com.ralrozo.an.menu;

import android.content.Context;
import android.graphics.RectF;
import android.widget.Scroller;

public class SlideAnimator
{
	static public enum SlideDirection{
		LEFT_IN,RIGHT_IN,TOP_IN,BOTTOM_IN,ZOOM_IN
	}
	
	SlideDirection direction;
	private float startX;
	private float startY;
	private float deltaX;
	private float deltaY;
	final Scroller scroller;
	final RectF bounds;
	
	private static long timeStamp;
	
	public SlideAnimator(Context context)
	{
		scroller = new Scroller(context);
		bounds = new RectF();
	}
	
	/**
	 * Each slide ends at the top-left of bounds. With LEFT_IN, left 40 and width 100 give a start
	 * x of -100 and a scroll of 140. A null direction makes the switch throw.
	 */
	public void prepareScroll(){
		switch(direction)
		{
			case LEFT_IN:
				startX = 0-(bounds.right-bounds.left);
				startY = bounds.top;
				deltaX = bounds.left-startX;
				deltaY = 0;
				break;
				
			case BOTTOM_IN:
				startX = bounds.left;
				startY = 480;
				deltaX = 0;
				deltaY = bounds.top-startY;
				break;
				
			case TOP_IN:
				startX = bounds.left;
				startY = 0-(bounds.bottom-bounds.top);
				deltaX = 0;
				deltaY = bounds.top-startY;
				break;
				
			case RIGHT_IN:
				startX = 320;
				startY = bounds.top;
				deltaX = bounds.left-startX;
				deltaY = 0;
				break;
				
			// Here the scroller's x and y carry width and height, which grow from 0,0 to the full
			// size.
			case ZOOM_IN:
				startX = 0;
				startY = 0;
				deltaX = bounds.right-bounds.left;
				deltaY = bounds.bottom-bounds.top;
				break;
		}
	}
	
	public void configure(SlideDirection direction, float x, float y, float w, float h){
		this.direction = direction;
		bounds.left = x;
		bounds.top = y;
		bounds.right = x+w;
		bounds.bottom = y+h;
	}
	
	public void startSlide(){
		scroller.startScroll((int)startX, (int)startY, (int)deltaX, (int)deltaY, 800);
	}
	
	public static void setTimeStamp(long ts){
		SlideAnimator.timeStamp = ts;
	}
}
