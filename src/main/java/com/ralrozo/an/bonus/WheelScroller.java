/*
 * Scrolls a vertical column of items by a single offset value, fed by Android gesture detection
 * and by a Scroller that animates flings, snap-backs and programmed moves. handleTouch passes
 * events to the detector. updateScroll must be called every frame to copy the Scroller's position
 * into scrollOffset, and getItemPoint places item n at n*itemSpacing below that offset. When
 * locked, the offset instead keeps decreasing over time and wraps between two limits.
 */
package com.ralrozo.an.bonus;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;
import com.ralrozo.tappedgeo.Layers;

public class WheelScroller implements SpriteListener {

	public final Scroller scroller;

	private float lastTouchY;

	/**
	 * Y position of item 0, read by getItemPoint and written by touches, by the Scroller and by
	 * the locked drift.
	 */
	public float scrollOffset;

	/**
	 * Despite the names, maxOffset is the lowest allowed offset and minOffset the highest:
	 * snapToBounds scrolls up to maxOffset from below and down to minOffset from above, and fling
	 * clamps Y to [maxOffset, minOffset].
	 */
	private float minOffset;
	private float maxOffset;
	
	private GestureDetector gestureDetector;
	private final float itemSpacing;
	private float yPosition;
	private final float xPosition;

	/**
	 * Reused for every getItemPoint result, so a caller must copy x and y before asking for the
	 * next item.
	 */
	private final PointF point;

	public boolean isLocked;

	/**
	 * Wrap bounds, used only while locked.
	 */
	private float limitHigh;
	private float limitLow;
	
	/**
	 * Set by animateTo and cleared in updateScroll once the Scroller finishes while unlocked;
	 * while it is set, flings and release snapping are skipped.
	 */
	public boolean isAnimating;
	
	/**
	 * Static, so all instances share it; every constructor sets it to true.
	 */
	private static boolean useDensity;

	private int scaleFactor;

	public void initGestureDetector(){
		if (gestureDetector == null){
			gestureDetector = new GestureDetector(AppContext.getContext(),
					new GestureDetector.OnGestureListener() {

						@Override
						public boolean onDown(MotionEvent e) {
							return true;
						}

						@Override
						public void onShowPress(MotionEvent e) {
							
						}

						@Override
						public boolean onSingleTapUp(MotionEvent e) {
						

							return false;
						}

						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {

							if (scrollOffset > maxOffset - 50 || scrollOffset < minOffset + 50) {
								// GestureDetector reports distanceY as previous minus current
								// position, so subtracting it moves the content with the finger;
								// the density path scales the virtual distance by scaleFactor/480,
								// so a scaleFactor of 960 doubles it.
								if (useDensity)
								scrollOffset -= scaleFactor * SpriteRenderer2.toVirtualY(distanceY) / 480.0f;	
								else
									scrollOffset -= SpriteRenderer2.toVirtualY(distanceY);
							}

							

							return true;
						}

						@Override
						public void onLongPress(MotionEvent e) {
							
						}

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// A fling starts from the current offset, and Scroller clamps its end
							// to the same bounds that snapToBounds uses.
							if (!isLocked && !isAnimating) {
								if (useDensity)
								scroller.fling(0, (int) scrollOffset,
										(int) SpriteRenderer2
												.toVirtualX(velocityX),
										(int) (scaleFactor
												* SpriteRenderer2
														.toVirtualY(velocityY) / 480.0f), 0,
										0, (int) maxOffset, (int) minOffset);
								else 
									scroller.fling(0, (int) scrollOffset,
											(int) SpriteRenderer2
													.toVirtualX(velocityX),
											(int) SpriteRenderer2
													.toVirtualY(velocityY), 0,
											0,  (int) maxOffset, (int) minOffset);
							}
							return true;
						}
					});
		}
	}
	
	public WheelScroller(Context context, int scaleFactor, float itemSpacing, float xPosition, float firstItem) {
		scroller = new Scroller(context);
		this.scrollOffset = firstItem;
		this.itemSpacing = itemSpacing;
		this.xPosition = xPosition;
		point = new PointF();
		this.scaleFactor = scaleFactor;
		useDensity = true;
	}

	public void setScrollLock(boolean lockScroll, float limitHigh,
			float limitLow) {
		isLocked = lockScroll;
		this.limitHigh = limitHigh;
		this.limitLow = limitLow;

	}

	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;
	}

	/**
	 * Stops a running fling where it is.
	 */
	public void stopFling() {
		scroller.forceFinished(true);
	}

	public void handleTouch(float x, float y, MotionEvent e) {
		// Touches are ignored while the achievement list's Scroller is still moving, and for that
		// list this includes its entry animation.
		if (!AchievementManager.scrollView.scroller.isFinished())
			return;
		// The detector is built on the first touch, from the context AppContext holds at that
		// moment.
		initGestureDetector();
		gestureDetector.onTouchEvent(e);
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = e.getY();
			// A finger landing on a moving list stops the list where it is.
			if (scroller.computeScrollOffset()) {
				scroller.forceFinished(true);
			}
		}
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (!isLocked && !isAnimating) {
					// On release, an offset outside the range starts a one-second scroll back to
					// the nearest bound.
					snapToBounds();

				if (scrollOffset < maxOffset) {
					scroller.forceFinished(true);
					scroller.startScroll(0, (int) scrollOffset, 0,
							(int) (maxOffset - scrollOffset), 1000);
				}
				if (scrollOffset > minOffset) {
					scroller.forceFinished(true);
					scroller.startScroll(0, (int) scrollOffset, 0,
							(int) (minOffset - scrollOffset), 1000);
				}
			}

			if (MainMenuScreen.isSoundOn()) {
				// Releasing restarts the scroll sound only in state 16 while the icon layer is
				// looping.
				if (WheelScreen.state == 16 && Layers.iconLayer
						.isLooping()) {
					SoundPlayer.releaseSound(R.raw.scroll_sud);
					SoundPlayer.playSound(R.raw.scroll_sud);
				}
			}
		}
	}

	public void animateTo(int from, int to) {
		isAnimating = true;
		scroller.forceFinished(true);
		// Example: animateTo(500, 116) scrolls by -384 over 1000 ms, and the offset follows only
		// as updateScroll reads the Scroller.
		scroller.startScroll(0, from, 0, to - from, 1000);
	}

	public void snapToBounds() {
		// An offset already inside the range starts no scroll.
		if (scrollOffset < maxOffset) {
			scroller.forceFinished(true);
			scroller.startScroll(0, (int) scrollOffset, 0,
					(int) (maxOffset - scrollOffset), 1000);
		}
		if (scrollOffset > minOffset) {
			scroller.forceFinished(true);
			scroller.startScroll(0, (int) scrollOffset, 0,
					(int) (minOffset - scrollOffset), 1000);
		}
	}

	public void updateScroll() {
		// computeScrollOffset advances the Scroller to the current time and returns false once it
		// has finished.
		if (scroller.computeScrollOffset()) {
			
			scrollOffset = scroller.getCurrY();
		} else {
			if (!isLocked) {
				isAnimating = false;
				return;
			}
			// locked: scroll continuously and wrap between the limits
			scrollOffset -= 0.03f * GameRenderer.getElapsedTime();
			if (scrollOffset < limitLow)
				scrollOffset = limitHigh;
			else if (scrollOffset > limitHigh)
				scrollOffset = limitLow;
		}
	}

	@Override
	public void onSpriteTapped(Sprite sprite) {
	}

	public PointF getItemPoint(int index) {
		// Example: index 2, spacing 60 and offset -92 give y = 28.
		yPosition = index * itemSpacing + scrollOffset;
		point.x = xPosition;
		point.y = yPosition;
		return point;
	}

	/**
	 * Takes the lowest bound first, then the highest.
	 */
	public void setRange(int max, int min) {
		maxOffset = max;
		minOffset = min;
	}

	public void setRangeFromItems(int firstItemMin, int firstItemMax,
			int itemCount, int multiplier) {
		// Example: firstItemMin 100, 8 items and multiplier 50 give a lowest bound of 100 - 400 =
		// -300; firstItemMax is not read.
		maxOffset = firstItemMin - (itemCount * multiplier);
		minOffset = firstItemMin;
	}

	public void setRangeFromSpacing(float min, float max, int itemCount,
			int extraItemPadding, float spacing) {

		// Example: min 100, 8 items, padding 3 and spacing 50 give 100 - (3 - 8)*50 = 350.
		maxOffset = min
				- ((extraItemPadding - itemCount) * spacing);
		minOffset = min;
	}
	

}
