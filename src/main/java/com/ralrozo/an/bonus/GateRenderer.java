/*
 * Draws the map's level tiles as batched quads and tests on-screen positions against a fixed
 * virtual rectangle that GateManager also uses. setup fills the UV table and resets the pan. The
 * Viewport onFinish callback then redraws tiles into batch 1000 while drawEnabled is set.
 * drawGates counts visible slots into LevelMap.pointCount and marks them dirty, and drawHighlights
 * reads both to draw sub-point dots into batch 1001, so it must follow drawGates in a frame.
 */
package com.ralrozo.an.bonus;

import android.graphics.RectF;

import com.ralrozo.an.animation.EasedValue;
import com.ralrozo.an.gllibrary.shape.DrawState;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Projector;
import com.ralrozo.an.map.Viewport;

public class GateRenderer implements Viewport.Callback {

	public static int selectedLevelId = 1;

	private static DrawState highlightPaint;
	private static DrawState outlinePaint;


	/**
	 * A point counts as inside when left <= x < right and top <= y < bottom, per RectF.contains.
	 */
	private static final RectF bounds = new RectF(-10.0F, -15.0F, 330.0F, 495.0F);

	public final EasedValue batch = new EasedValue();

	private static float[] hitRect;

	public static boolean drawEnabled = true;
	public static boolean visible = true;
	public static int frameIndex = 0;

	/**
	 * Row 0 gives the U range 0 to 0.5 for locked tiles, row 1 gives 0.5 to 1.0 for unlocked ones.
	 */
	private static final float[][] stateUv = new float[][] 
	                                                   {{ 0.0F,0.5F },{ 0.5F, 1.0F }};
	/**
	 * One V range per frame: rows 0 to 12 come from columnIndices, and row 13 is used for points
	 * with more than two children.
	 */
	private static final float[][] uvTable = new float[14][2];
	
	//atlas column of each of the first 13 frames
	private static final int[] columnIndices = new int[]{3,6,7,3,4,5,6,7,2,8,1,1,6};

	public static float sc = 0.0F;
	public static float offsetX = 0.0F;
	public static float offsetY = 0.0F;

	private void initResources() {
		highlightPaint = new DrawState();
		highlightPaint.setAlpha(5f);
		highlightPaint.setDepth(12);

		outlinePaint = new DrawState();
		outlinePaint.setFrame(0xff000000);
		outlinePaint.setAlpha(5f);
		outlinePaint.setDepth(1);
		
		for (int j = 0; j < 14; j++) {
			//do the first 13 frames
			if (j<13) {
				// For example, column 3 gives (3 - 1) * 0.111 = 0.222 to 0.333.
				uvTable[j][0]=((columnIndices[j]-1)*0.111F);
				uvTable[j][1]=uvTable[j][0]+0.111F;
			} else {//do last frame
				uvTable[j][0]=(0.888F);
				uvTable[j][1]=uvTable[j][0]+0.111F;				
			}
		}
		
	}

	public void setup() {
		initResources();
		//reset offset
		Viewport.resetPan(-320.0F, -230.0F);
	}

	public void flush() {
		batch.reset();
	}
		
	@Override
	public void onTap() {
	};

	@Override
	public void onFinish() {
		if (drawEnabled) {
			drawGates();
		}
	};
	/**
	 * Static, so a point that takes the keep branch reuses the frame of whatever point was drawn
	 * before it, even one from the previous frame.
	 */
	private static int stateIndex = 0;
	private static int frame = 0;
	public void drawHighlights() {
		// Sizes the batch from the visible count that drawGates set, at 15 per point.
		final int dstVertexCount = LevelMap.pointCount * 15;
		SpriteRenderer2.selectBatch(1001,
				dstVertexCount, true);
		for (int i = 0; i < 510; i++) {
			
			// Only slots marked visible by the last drawGates pass contribute dots.
			if (LevelSlotManager.levelSlots[i].dirty) {
				for (int j = 0; j < LevelSlotManager.levelSlots[i].childCount; j++) {
					int key = LevelMap.makeKey(LevelSlotManager.levelSlots[i].pointId, LevelSlotManager.levelSlots[i].childIds[j]);
					if (LevelMap.subPointGroups.get(key) != null) {
					LevelMap.SubPointGroup group = LevelMap.subPointGroups.get(key);
					MapPoint child = LevelMap.pointsById.get(LevelSlotManager.levelSlots[i].childIds[j]);
					for (int k = 0;k < group.count; k++) {
						float[] hitRect = Projector.projectRect(
								group.points[k].x,
								group.points[k].y,
								10.0F,
								10.0F, 0.5f, 0.5f);
						// projectRect used a 0.5 anchor, so this moves from the centre to the
						// top-left corner.
						hitRect[0] -= hitRect[2] * 0.5f;
						hitRect[1] -= hitRect[3] * 0.5f;
						SpriteRenderer2.addBatchQuad(1001, false, hitRect[0], hitRect[1], hitRect[2], hitRect[3],0, 0, 1.0F, 1.0F, 180.0F);
					}
				}
				}
			}
		}
		SpriteRenderer2.startBatch(1001, true);

	}	
	
	private static void drawGates() {
		
        //draw the tiles normally 
		SpriteRenderer2.selectBatch(1000,600, false);
		// Cleared here so that after the loop it holds the number of slots found on screen.
		LevelMap.pointCount = 0;
		for(MapPoint point:LevelSlotManager.levelSlots) {
			hitRect = Projector.projectRect(point.posX,point.posY, LevelSlotManager.offsetX,
					LevelSlotManager.offsetY, 0.5f, 0.5f);
			if (intersectsRect(hitRect[0], hitRect[1], hitRect[2], hitRect[3],
					0.5F, 0.5F)) {
				LevelMap.pointCount++;
				point.dirty = true;
				hitRect[0] -= hitRect[2] * 0.5f;
				hitRect[1] -= hitRect[3] * 0.5f;
				// stateIndex picks the locked or unlocked half, and frame picks the row in
				// uvTable.
				if (!point.unlocked) {
				 stateIndex=0;
				 //check for too many children
				 if (point.childCount > 2 ) {
				 	frame = 13;
				 } else if (point.childCount == 1 && point.kind == 100 && point.pointId != 1) {
				 	// keeps the frame of the previously drawn point
				 } else {
					 // Rank 1 maps to row 0; rank 0 would give -1, which is clamped to 0.
					 frame = point.rank-1;
					 if (frame == -1) {
						 frame = 0;
					 }
				 }
				 
				} else {
					 stateIndex=1;
					 //check for too many children
					 if (point.childCount > 2 ) {
					 	frame = 13;
					 } else if (point.childCount == 1 && point.kind == 100 && point.pointId != 1) {
					 	// keeps the frame of the previously drawn point
					 }else {
						 frame = point.rank-1;
						 if (frame == -1) {
							 frame = 0;
						 }
					}
				}

				// Pressed tiles are left out of batch 1000 and handed to their button with the
				// centre point instead of the corner.
				if (!point.button.pressed) {
					SpriteRenderer2.addBatchQuad(1000, false,hitRect[0], hitRect[1], hitRect[2], hitRect[3],
							stateUv[stateIndex][0], uvTable[frame][0],
							stateUv[stateIndex][1], uvTable[frame][1], 180.0F);
				} else {//Pressed Reward
					point.button.setVertices(hitRect[0] + hitRect[2]*0.5F, hitRect[1] + hitRect[3]*0.5F, hitRect[2], hitRect[3],
							stateUv[stateIndex][0], uvTable[frame][0],
							stateUv[stateIndex][1], uvTable[frame][1]);
				}
			} else {
				// Off-screen slots are cleared so drawHighlights skips them.
				point.dirty = false;
			}
		}
		SpriteRenderer2.startBatch(1000, false);
	}

	public static boolean intersectsRect(float u, float v, float w, float h,
			float scaleX, float scaleY) {
		// For example, w = 100 with scaleX 0.5 becomes 50; the corner point and six offset points
		// are then tested, and any hit returns true.
		w *= scaleX;
		h *= scaleY;
		if (bounds.contains(u, v))
			return true;
		if (bounds.contains(u + w, v))
			return true;
		if (bounds.contains(u, v + h))
			return true;
		if (bounds.contains(u - w, v))
			return true;
		if (bounds.contains(u, v - h))
			return true;
		if (bounds.contains(u + w, v + h))
			return true;
		if (bounds.contains(u - w, v - h))
			return true;
		return false;
	}


	public static int getSelectedLevelId() {
		return selectedLevelId;
	}

}
