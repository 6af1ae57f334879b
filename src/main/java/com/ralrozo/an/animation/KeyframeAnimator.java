/*
 * Holds up to fifteen numbered tracks of FrameAnimator keyframes and drives the current one on
 * each frame. Setup runs in a fixed order: allocateTracks creates a track's five rows, selectTrack
 * makes one row current and sizes it, and addKeyframe fills that row's slots. updateTrack then
 * dispatches on the current type and row. Most tracks draw every keyframe at an anchor position.
 * Tracks 2, 3, 4 and 12 move a value by elapsed frame time read from GameRenderer, and tracks 3
 * and 5 hand control to track 4 or track 0 once their value passes 16.
 */
package com.ralrozo.an.animation;

import android.util.SparseArray;
import com.ralrozo.tappedgeo.GameRenderer;

public class KeyframeAnimator {
	private FrameAnimator[][] track0;
	private FrameAnimator[][] track1, track2, track3, track4, track5, track6, track7, track8, track9, track10, track11, track12, track13, track14;
	/**
	 * The starting type 0 and row 3 are the same pair that clampTrack5 switches back to when it
	 * finishes.
	 */
	private int trackType = 0;
	private int trackIndex = 3;
	/**
	 * Maps a track number to the same array object held in the matching trackN field; only
	 * selectTrack adds entries. The lookup methods below read from this map, so a type reached
	 * only through switchTrack must already have been registered here.
	 */
	private final SparseArray<FrameAnimator[][]> tracksByType = new SparseArray<FrameAnimator[][]>();
	/**
	 * startValue, endValue and speed are written by switchTrack and read by the per-frame movement
	 * methods, so switchTrack must run before those tracks update.
	 */
	private float startValue;
	private float endValue;
	private float speed;

	/**
	 * Each listed number from 0 to 14 gets a fresh track of five null rows, so row indexes 0 to 4
	 * are valid. Other numbers are ignored. Listing a number again replaces its earlier rows, and
	 * the keyframes in them are dropped.
	 */
	public void allocateTracks(int... trackList) {
		int len = trackList.length;
		int trackNo;
		for (int i = 0; i < len; i++) {
			trackNo = trackList[i];
			switch (trackNo) {
			case 0:
				track0 = new FrameAnimator[5][];
				break;
			case 1:
				track1 = new FrameAnimator[5][];
				break;
			case 2:
				track2 = new FrameAnimator[5][];
				break;
			case 3:
				track3 = new FrameAnimator[5][];
				break;
			case 4:
				track4 = new FrameAnimator[5][];
				break;
			case 5:
				track5 = new FrameAnimator[5][];
				break;
			case 6:
				track6 = new FrameAnimator[5][];
				break;
			case 7:
				track7 = new FrameAnimator[5][];
				break;
			case 8:
				track8 = new FrameAnimator[5][];
				break;
			case 9:
				track9 = new FrameAnimator[5][];
				break;
			case 10:
				track10 = new FrameAnimator[5][];
				break;
			case 11:
				track11 = new FrameAnimator[5][];
				break;
			case 12:
				track12 = new FrameAnimator[5][];
				break;
			case 13:
				track13 = new FrameAnimator[5][];
				break;
			case 14:
				track14 = new FrameAnimator[5][];
				break;
			}
		}
	}

	/**
	 * Stores a new keyframe in the current row at slot sequenceId. selectTrack must already have
	 * created the row with more than sequenceId slots. Every slot must be filled before
	 * updateTrack runs, because each update loop calls a method on every entry of the row.
	 */
	public void addKeyframe(int sequenceId, int aniId, float x, float y,
			float endX, float endY, float scaleX, float scaleY, float startVal,
			float endVal, float speed, int totalFrames, int onFrame) {
		switch (trackType) {
		case 0:
			track0[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 1:
			track1[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 2:
			track2[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 3:
			track3[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 4:
			track4[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 5:
			track5[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 6:
			track6[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 7:
			track7[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 8:
			track8[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 9:
			track9[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 10:
			track10[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 11:
			track11[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 12:
			track12[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			// Only track 12 keyframes get the tiled flag.
			track12[trackIndex][sequenceId].tiled = true;
			break;
		case 13:
			track13[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		case 14:
			track14[trackIndex][sequenceId] = new FrameAnimator(
					aniId, x, y, endX, endY, scaleX, scaleY, startVal,
					endVal, speed, totalFrames, onFrame, true);
			break;
		}
	}

	/**
	 * Configures the keyframe with the given id in the current track.
	 */
	public void configureKeyframe(int animationId, int x, int y,
			boolean scaleLarger, int speed, float scaleVal, boolean fadeIn,
			boolean fadeOut) {
		// The keyframe is found by drawId; if no entry matches, slot 0 is configured instead.
		int keyframeIndex = findKeyframeIndex(animationId);
		tracksByType.get(trackType)[trackIndex][keyframeIndex].configure(x, y,
				scaleLarger, speed, scaleVal, fadeIn, fadeOut);
	}

	public void startKeyframe(int animationId) {
		// Looks up the entry in the same way as configureKeyframe and calls reset() on it.
		int keyframeIndex = findKeyframeIndex(animationId);
		tracksByType.get(trackType)[trackIndex][keyframeIndex].reset();
	}

	/**
	 * Sets the current type and row, then replaces that row with an empty array of totalKeyframes
	 * slots, dropping any keyframes it held. allocateTracks must have run for this type first. For
	 * a type outside 0 to 14, only the current type and row change.
	 */
	public void selectTrack(int trackType, int trackIndex, int totalKeyframes) {
		this.trackType = trackType;
		this.trackIndex = trackIndex;
		
		switch (trackType) {
		case 0:
			track0[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track0);
			break;
		case 1:
			track1[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track1);
			break;
		case 2:
			track2[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track2);
			break;
		case 3:
			track3[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track3);
			break;
		case 4:
			track4[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track4);
			break;
		case 5:
			track5[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track5);
			break;
		case 6:
			track6[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track6);
			break;
		case 7:
			track7[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track7);
			break;
		case 8:
			track8[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track8);
			break;
		case 9:
			track9[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track9);
			break;
		case 10:
			track10[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track10);
			break;
		case 11:
			track11[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track11);
			break;
		case 12:
			track12[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track12);
			break;
		case 13:
			track13[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track13);
			break;
		case 14:
			track14[trackIndex] = new FrameAnimator[totalKeyframes];
			tracksByType.put(trackType, track14);
			break;
		}
	}

	public void switchTrack(int nextTrackType, int nextIndex, int startVal,
			int endVal) {
		// Runs the drawId lookup in the current track, so the current type must already be
		// registered in tracksByType.
		int keyframeIndex = findKeyframeIndex(tracksByType.get(trackType)[trackIndex][0].sequenceId);
		switch (nextTrackType) {
		case 2:
			this.trackType = nextTrackType;
			this.trackIndex = nextIndex;
			if (nextIndex == 1 || nextIndex == 2) {
				// For types 2 and 4, endValue is set here when the next row is 1 or 2, and is set
				// again together with startValue after the switch.
				int halfTimeIndex = (endVal - startVal) / 2;
				endValue = endVal;
			}
			break;
		case 4:
			this.trackType = nextTrackType;
			this.trackIndex = nextIndex;
			if (nextIndex == 1 || nextIndex == 2) {
				int halfTimeIndex = (endVal - startVal) / 2;
				endValue = endVal;
			}
			break;
		case 12:
			// The spin delta is the span of the range. For example, startVal 0 and endVal 90 give
			// speed 90, which spinCounterclockwise and spinClockwise spread across each keyframe's
			// totalFrames.
			speed = endVal - startVal;
			this.trackType = nextTrackType;
			this.trackIndex = nextIndex;
			startValue = startVal;
			endValue = endVal;
			break;
		// Other types only change the current type and row; the stored values are left unchanged.
		default:
			this.trackType = nextTrackType;
			this.trackIndex = nextIndex;
			break;
		}
		
		// Tracks 2 and 4 keep the full range, which slideRight, slideLeft and clampTrack5 later
		// write into track 4's drawX.
		if (trackType == 2 || trackType == 4){
			startValue = startVal;
			endValue = endVal;
		}
	}

	public int getTrackType() {
		return trackType;
	}

	/**
	 * Searches the current row for the first entry whose drawId equals animationId and returns its
	 * slot. It returns 0 when nothing matches, so a missing id silently acts on slot 0.
	 */
	private int findKeyframeIndex(int animationId) {
		FrameAnimator[][] track = tracksByType.get(trackType);
		
		int len = track[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (animationId == track[trackIndex][i].drawId) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * In tracks 2, 3, 4 and 12, only the listed rows do anything; any other row index draws
	 * nothing that frame. localTouchMode only affects track 0.
	 */
	public void updateTrack(boolean localTouchMode) {
		switch (trackType) {
		case 0:
			updateTrack0(localTouchMode);
			break;

		case 1:
			updateTrack1();
			break;

		case 2:
			switch (trackIndex) {
			case 0:
				updateTrack2();
				break;
			case 1:
				moveLeft();
				break;
			case 2:
				updateTrack2Reverse();
				break;
			}
			break;

		case 3:
			switch (trackIndex) {
			case 1:
				slideRight();
				break;
			case 2:
				slideLeft();
				break;
			}
			break;

		case 4:
			switch (trackIndex) {
			case 1:
				shrinkHeight();
				break;
			case 2:
				growHeight();
				break;
			}
			break;
		case 5:
			clampTrack5();
			break;
		case 6:
			updateTrack6();
			break;
		case 7:
			updateTrack7();
			break;

		case 8:
			updateTrack8();
			break;

		case 9:
			updateTrack9();
			break;
		case 10:
			updateTrack10();
			break;

		case 11:
			updateTrack11();
			break;

		case 12:
			switch (trackIndex) {
			case 1:
				spinCounterclockwise();
				break;
			case 2:
				spinClockwise();
				break;
			}
			break;

		case 13:
			updateTrack13();
			break;

		case 14:
			updateTrack14();
			break;
		}
	}

	private void updateTrack14() {
		float x = 0;
		float y = 0;
		int len = track14[trackIndex].length;
		for (int i = 0; i < len; i++) {
			// The anchor follows the entry whose drawId equals its sequenceId. Entries before the
			// first match are drawn at (0, 0), and later entries are drawn at the most recent
			// anchor.
			if (track14[trackIndex][i].drawId == track14[trackIndex][i].sequenceId) {
				x = track14[trackIndex][i].drawX;
				y = track14[trackIndex][i].drawY;
			}

			track14[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void updateTrack13() {
		float x = 0;
		float y = 0;
		int len = track13[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track13[trackIndex][i].drawId == track13[trackIndex][i].sequenceId) {
				x = track13[trackIndex][i].drawX;
				y = track13[trackIndex][i].drawY;
			}

			track13[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void updateTrack6() {
		float x = 0;
		float y = 0;
		int len = track6[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track6[trackIndex][i].drawId == track6[trackIndex][i].sequenceId) {
				x = track6[trackIndex][i].drawX;
				y = track6[trackIndex][i].drawY;
			}

			track6[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void updateTrack7() {
		float x = 0;
		float y = 0;
		int len = track7[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track7[trackIndex][i].drawId == track7[trackIndex][i].sequenceId) {
				x = track7[trackIndex][i].drawX;
				y = track7[trackIndex][i].drawY;
			}

			track7[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void spinCounterclockwise() {
		// The frame time difference is divided by 1000 and scaled by the row's first speed. For
		// example, a difference of 20 with speed 2 gives pct 0.04.
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float pct = (diff / 1000f) * track12[1][0].speed;

		float pos = 0;
		int len = track12[1].length;
		for (int i = 0; i < len; i++) {
			if (track12[1][i].drawId == track12[1][i].sequenceId) {
				// Moves the anchor by speed / totalFrames × pct. With speed 90, totalFrames 30 and
				// pct 0.04, drawX drops by 0.12.
				track12[1][i].drawX -= (float) speed
						/ (float) track12[1][i].totalFrames * pct;
				// Maps drawX linearly from the startValue to endValue range onto 0 to 360. With
				// startValue 0, endValue 10 and drawX 5, frameIndex becomes 180.
				track12[1][i].frameIndex = interpolateQuadratic(
						startValue, endValue, 0, 360, track12[1][i].drawX);
				pos = track12[1][i].drawX;
			}

			// Every entry's drawX is overwritten with the latest anchor, so entries before the
			// first match are pinned to 0.
			track12[1][i].drawX = pos;
			track12[1][i].updateAndDraw(false, track12[1][i].drawX,
					track12[1][i].drawY);
		}
	}

	/**
	 * Mirrors spinCounterclockwise on row 2, but increases drawX and maps the range onto 0 to 720.
	 */
	private void spinClockwise() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float pct = (diff / 1000f) * track12[2][0].speed;

		float pos = 0;
		int len = track12[2].length;
		for (int i = 0; i < len; i++) {
			if (track12[2][i].drawId == track12[2][i].sequenceId) {
				track12[2][i].drawX += (float) speed
						/ (float) track12[2][i].totalFrames * pct;
				track12[2][i].frameIndex = interpolateQuadratic(
						startValue, endValue, 0, 720, track12[2][i].drawX);
				pos = track12[2][i].drawX;
			}

			track12[2][i].drawX = pos;
			track12[2][i].updateAndDraw(false, track12[2][i].drawX,
					track12[2][i].drawY);
		}
	}

	/**
	 * Lagrange interpolation through the two points (x1, y1) and (x2, y2),
	 * evaluated at x.
	 */
	private float interpolateQuadratic(float x1, float x2, float y1, float y2,
			float x) {
		float x_a[] = new float[2];
		float y_a[] = new float[2];

		x_a[0] = x1;
		x_a[1] = x2;
		y_a[0] = y1;
		y_a[1] = y2;

		float newY = 0;
		float yi = 0;

		for (int i = 0; i < 2; i++) {
			yi = y_a[i];
			for (int j = 0; j < 2; j++) {
				if (i != j) {
					yi *= (x - x_a[j]) / (x_a[i] - x_a[j]);
				}
			}
			newY += yi;
		}

		return newY;
	}

	/**
	 * Always works on track 5 row 1, whatever the current row is. Once the first keyframe's
	 * position reaches 16, it is clamped to 16, the track 4 rows and track 0 row 3 are given their
	 * starting drawX, and control returns to type 0 row 3.
	 */
	private void clampTrack5() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float moveX = 16f;

		if (track5[1][0].position >= moveX) {
			track5[1][0].position = moveX;
			// The search runs over the current track row, not over track 4, and the slot it
			// returns is then used to index track 4's rows.
			int keyframeIndex = findKeyframeIndex(track4[2][0].sequenceId);
			track4[1][keyframeIndex].drawX = endValue;
			track4[2][keyframeIndex].drawX = startValue;
			track0[3][0].drawX = startValue;
			trackType = 0;
			trackIndex = 3;
		}

		int len = track5[1].length;
		for (int i = 0; i < len; i++) {
			// Every entry is drawn at the first keyframe's coordinates after that keyframe's drawX
			// is reset to startValue.
			track5[1][0].drawX = startValue;
			track5[1][i].updateAndDraw(false, track5[1][0].drawX,
					track5[1][0].drawY);
		}
	}

	private void slideRight() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float moveX = 16f;
		// Advances at 16 units per second. A frame time difference of 16 adds 0.256 to the first
		// keyframe's endValue until it passes 16.
		float xMove = (diff / 1000f) * moveX;

		track3[1][0].endValue += xMove;
		if (track3[1][0].endValue > moveX) {
			track3[1][0].endValue = moveX;
			// Finished: position track 4 and switch to it
			int keyframeIndex = findKeyframeIndex(track4[2][0].sequenceId);
			track4[1][keyframeIndex].drawX = endValue;
			track4[2][keyframeIndex].drawX = startValue;
			trackType = 4;
			trackIndex = 2;
		}

		int len = track3[1].length;
		for (int i = 0; i < len; i++) {
			track3[1][0].drawX = startValue;
			track3[1][i].updateAndDraw(false, track3[1][0].drawX,
					track3[1][0].drawY);
		}
	}

	/**
	 * Mirrors slideRight on row 2, but draws at endValue with a true first argument and hands over
	 * to type 4 row 1, which runs shrinkHeight.
	 */
	private void slideLeft() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float moveX = 16f;
		float xMove = (diff / 1000f) * moveX;

		track3[2][0].endValue += xMove;
		if (track3[2][0].endValue > moveX) {
			track3[2][0].endValue = moveX;
			// Finished: position track 4 and switch to it
			int keyframeIndex = findKeyframeIndex(track4[1][0].sequenceId);
			track4[2][keyframeIndex].drawX = startValue;
			track4[1][keyframeIndex].drawX = endValue;
			trackType = 4;
			trackIndex = 1;
		}

		int len = track3[2].length;
		for (int i = 0; i < len; i++) {
			track3[2][0].drawX = endValue;
			track3[2][i].updateAndDraw(true, track3[2][0].drawX,
					track3[2][0].drawY);
		}
	}

	private void updateTrack2() {
		float x = 0;
		float y = 0;
		int len = track2[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track2[trackIndex][i].drawId == track2[trackIndex][i].sequenceId) {
				x = track2[trackIndex][i].drawX;
				y = track2[trackIndex][i].drawY;
			}

			track2[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	/**
	 * Moves the anchor left by 100/32 = 3.125 units per unit of pct. With pct 0.04 that is 0.125
	 * per frame, and the anchor position is copied to every entry, as in the spin methods.
	 */
	private void moveLeft() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float pct = (diff / 1000f) * track2[1][0].speed;
		float moveX = 100f / 32f;

		float pos = 0;
		int len = track2[1].length;
		for (int i = 0; i < len; i++) {
			if (track2[1][i].drawId == track2[1][i].sequenceId) {
				track2[1][i].drawX -= moveX * pct;
				pos = track2[1][i].drawX;
			}

			track2[1][i].drawX = pos;
			track2[1][i].updateAndDraw(false, track2[1][i].drawX,
					track2[1][i].drawY);
		}
	}

	/**
	 * Mirrors moveLeft on row 2, moving drawX to the right and passing true to updateAndDraw.
	 */
	private void updateTrack2Reverse() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float moveX = 100f / 32f;
		float pct = (diff / 1000f) * track2[2][0].speed;

		float pos = 0;
		int len = track2[2].length;
		for (int i = 0; i < len; i++) {
			if (track2[2][i].drawId == track2[2][i].sequenceId) {
				track2[2][i].drawX += moveX * pct;
				pos = track2[2][i].drawX;
			}

			track2[2][i].drawX = pos;
			track2[2][i].updateAndDraw(true, track2[2][i].drawX,
					track2[2][i].drawY);
		}
	}

	/**
	 * Decreases drawX, not drawY, by 150/32 = 4.6875 × pct. With pct 0.04 that is 0.1875 per
	 * frame.
	 */
	private void shrinkHeight() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float pct = (diff / 1000f) * track4[1][0].speed;
		float moveY = 150f / 32f;

		float pos = 0;
		int len = track4[1].length;
		for (int i = 0; i < len; i++) {
			if (track4[1][i].drawId == track4[1][i].sequenceId) {
				track4[1][i].drawX -= moveY * pct;
				pos = track4[1][i].drawX;
			}

			track4[1][i].drawX = pos;
			track4[1][i].updateAndDraw(false, track4[1][i].drawX,
					track4[1][i].drawY);
		}
	}

	/**
	 * Mirrors shrinkHeight on row 2, increasing drawX and passing true to updateAndDraw.
	 */
	private void growHeight() {
		long now = GameRenderer.currentFrameTime;
		long diff = now - GameRenderer.lastFrameTime;
		float moveY = 150f / 32f;
		float pct = (diff / 1000f) * track4[2][0].speed;

		float pos = 0;
		int len = track4[2].length;
		for (int i = 0; i < len; i++) {
			if (track4[2][i].drawId == track4[2][i].sequenceId) {
				track4[2][i].drawX += moveY * pct;
				pos = track4[2][i].drawX;
			}

			track4[2][i].drawX = pos;
			track4[2][i].updateAndDraw(true, track4[2][i].drawX,
					track4[2][i].drawY);
		}
	}

	private void updateTrack11() {
		float x = 0;
		float y = 0;
		int len = track11[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track11[trackIndex][i].drawId == track11[trackIndex][i].sequenceId) {
				x = track11[trackIndex][i].drawX;
				y = track11[trackIndex][i].drawY;
			}

			track11[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void updateTrack8() {
		float x = 0;
		float y = 0;
		int len = track8[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track8[trackIndex][i].drawId == track8[trackIndex][i].sequenceId) {
				x = track8[trackIndex][i].drawX;
				y = track8[trackIndex][i].drawY;
			}

			track8[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void updateTrack9() {
		float x = 0;
		float y = 0;
		int len = track9[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track9[trackIndex][i].drawId == track9[trackIndex][i].sequenceId) {
				x = track9[trackIndex][i].drawX;
				y = track9[trackIndex][i].drawY;
			}

			track9[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void updateTrack10() {
		float x = 0;
		float y = 0;
		int len = track10[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track10[trackIndex][i].drawId == track10[trackIndex][i].sequenceId) {
				x = track10[trackIndex][i].drawX;
				y = track10[trackIndex][i].drawY;
			}

			track10[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	private void updateTrack0(boolean timeNotValue) {
		float x = 0;
		float y = 0;
		int len = track0[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track0[trackIndex][i].drawId == track0[trackIndex][i].sequenceId) {
				x = track0[trackIndex][i].drawX;
				y = track0[trackIndex][i].drawY;
			}

			// When the flag is true, the keyframe is only drawn with drawFrame at the anchor, and
			// updateAndDraw is not called for it.
			if (timeNotValue) {
				track0[trackIndex][i].drawFrame(x, y);
			} else {
				track0[trackIndex][i].updateAndDraw(false, x, y);
			}
		}
	}

	private void updateTrack1() {
		float x = 0;
		float y = 0;
		int len = track1[trackIndex].length;
		for (int i = 0; i < len; i++) {
			if (track1[trackIndex][i].drawId == track1[trackIndex][i].sequenceId) {
				x = track1[trackIndex][i].drawX;
				y = track1[trackIndex][i].drawY;
			}

			track1[trackIndex][i].updateAndDraw(false, x, y);
		}
	}

	/**
	 * Resolves the keyframe whose drawId equals the row's first sequenceId, then rounds its
	 * position to the nearest int, so 2.5 becomes 3. The same lookup is used by isComplete,
	 * getValue, setValues and getSecondaryValue.
	 */
	public int getRoundedValue() {
		FrameAnimator[][] track = tracksByType.get(trackType);
		
		int keyframeIndex = findKeyframeIndex(track[trackIndex][0].sequenceId);
		return Math.round(track[trackIndex][keyframeIndex].position);
	}

	public boolean isComplete() {
		FrameAnimator[][] track = tracksByType.get(trackType);
		int keyframeIndex = findKeyframeIndex(track[trackIndex][0].sequenceId);
		return track[trackIndex][keyframeIndex].isFinished();
	}

	public float getValue() {
		FrameAnimator[][] track = tracksByType.get(trackType);
		
		int keyframeIndex = findKeyframeIndex(track[trackIndex][0].sequenceId);
		return track[trackIndex][keyframeIndex].drawX;
	}

	/**
	 * Writes both coordinates to the resolved keyframe. In the anchor-following tracks, this moves
	 * every later entry in the row on the next update.
	 */
	public void setValues(float x, float y) {
		FrameAnimator[][] track = tracksByType.get(trackType);
		
		int keyframeIndex = findKeyframeIndex(track[trackIndex][0].sequenceId);
		track[trackIndex][keyframeIndex].drawX = x;
		track[trackIndex][keyframeIndex].drawY = y;
	}

	public float getSecondaryValue() {
		FrameAnimator[][] track = tracksByType.get(trackType);

		int keyframeIndex = findKeyframeIndex(track[trackIndex][0].sequenceId);
		return track[trackIndex][keyframeIndex].drawY;
	}
}
