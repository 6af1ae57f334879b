/*
 * Maps flat screen positions onto the tilted map plane described by MapView's corners and uvScale.
 * computeWidths must run first to cache the widths of the top and bottom edges. solveHorizon turns
 * a view y into a projected height. intersectX joins a top-edge point to the bottom-edge point at
 * the same fraction across, then finds where that line crosses the projected height. projectPoint
 * first clips the point to the device rectangle along a line from the visible centre. Static
 * methods return the shared arrays point and follow, which each call overwrites.
 */
package com.ralrozo.an.map;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

public class Projector {

    /**
     * Holds the same array as point, so it changes whenever screenToPlane or projectPoint runs.
     */
    static float[] cachedPoint;

    private static float widthTop;

    private static float widthBottom;

    private static float edgeA;

    private static float edgeB;

    private static final PointF pointA = new PointF();

    private static final PointF pointB = new PointF();

    private static final PointF pointC = new PointF();

    private static final PointF pointD = new PointF();

    private static final float[] point = new float[2];

    private static final float[] update = new float[5];

    private static final float[] update2 = new float[5];

    static float[] follow = new float[]{0, 0, 0, 0};


    private static final float[][] fs = new float[4][2];
    public float outX;

    public float outY;

    private final RectF rect = new RectF();

    public float outWidth;

    public float outHeight;

    /**
     * Corners 2 and 3 form the top edge (device y 0 in intersectX), and corners 0 and 1 form the
     * bottom edge (device y 480).
     */
    static void computeWidths() {

        float ac = MapView.corners[2].x;
        float bc = MapView.corners[3].x;

        float ad = MapView.corners[0].x;
        float bd = MapView.corners[1].x;

        Projector.widthTop = bc - ac;
        Projector.widthBottom = bd - ad;
	}

	public static float[] screenToPlane(float x, float y) {
		x = Viewport.toViewX(x);
		y = Viewport.toViewY(y);

		point[0] = intersectX(x, y);
		// Heights are measured up from the bottom of the 480-unit device space, so y is flipped.
		point[1] = SpriteRenderer2.toDeviceY(480) - solveHorizon(y);

		return point;
	}

	private static float lineY(float y) {
		y = Viewport.toViewY(y);
		return SpriteRenderer2.toDeviceY(480) - solveHorizon(y);
	}

	public static float[] projectPoint(float x, float y) {
		x = Viewport.toViewX(x);
		y = Viewport.toViewY(y);

		// Clips the segment from the visible centre to the point against the 320x480 device box,
		// so points off screen land on its border.
		float[] result = clipLine(0,
				0,
				SpriteRenderer2.toDeviceX(320),
				SpriteRenderer2.toDeviceY(480),
				MapView.visibleRect.centerX(),
				MapView.visibleRect.centerY(),
				x,
				y);

		point[0] = intersectX(result[0], result[1]);
		point[1] = SpriteRenderer2.toDeviceY(480) - solveHorizon(result[1]);
		return point;
	}

	public void updateRect(float left, float top, float width, float height, float ox, float oy) {

        float[] ccc = Projector.screenToPlane(left, top);

        // unity is the top of the rect after shifting by the oy anchor. The projected height is
        // the gap between the projected lines for its top and bottom edges, and the width keeps
        // the rect's aspect ratio. For example, width 40, height 20 and a gap of 30 give a width
        // of 60 before the virtual conversion.
        float unity = top - (oy * height);
        float eA = lineY(unity);
        float eB = lineY(unity + height);

        outX = SpriteRenderer2.toVirtualX(ccc[0]);
        outY = SpriteRenderer2.toVirtualY(ccc[1]);

        outHeight = SpriteRenderer2.toVirtualY((eB - eA));
        outWidth = SpriteRenderer2.toVirtualX(((width / height) * (eB - eA)));

        // Caps the size at double only when both sides exceed double. If just one side does,
        // neither is capped.
        if (outWidth >= width * 2.0f && outHeight >= height * 2.0f) {
            outWidth = width * 2.0f;
            outHeight = height * 2.0f;
        }
	}

	/**
	 * Projects a rect onto the plane
	 */
	public static float[] projectRect(float x, float y, float width, float height, float ox, float oy) {

		cachedPoint = Projector.screenToPlane(x, y);

		float unity = y - (oy * height);
		edgeA = lineY(unity);
		edgeB = lineY(unity + height);

		follow[0] = SpriteRenderer2.toVirtualX(cachedPoint[0]);
		follow[1] = SpriteRenderer2.toVirtualY(cachedPoint[1]);
		follow[3] = SpriteRenderer2.toVirtualY((edgeB - edgeA));
		follow[2] = SpriteRenderer2.toVirtualX(((width / height) * (edgeB - edgeA)));
		
		return follow;
	}

	/**
	 * Maps a view y onto the perspective plane
	 *
	 * @param y
	 *            Screen's y
	 */
	private static float solveHorizon(float y) {

		// ca is the height above the bottom edge; the ratio ha4/ha5 converts it into a perspective
		// depth using the two uvScale factors.
		final float ca = SpriteRenderer2.toDeviceY(480) - y;

		final float halfHeight = MapView.halfHeight;

		final float ha2 = halfHeight;
		final float ha3 = halfHeight * MapView.uvScale[1];
		final float ha4 = (ha2 * ca * MapView.uvScale[1]) - (ha2 * ha3);
		final float ha5 = (0.0f - ha3 - (MapView.uvScale[0] * ca)) + (ca * MapView.uvScale[1]);

		return halfHeight - (ha4 / ha5);
	}

	private static float intersectX(float x, float y) {

		// ac equals x, so the top point is x units right of corner 2. The bottom point sits at the
		// same fraction of the bottom width, measured from corner 0.
		final float ratio = x / widthTop;
		final float ac = widthTop * ratio;
		final float bc = ratio * widthBottom;

		fs[0][0] = MapView.corners[2].x + ac;
		fs[0][1] = 0;
		
		fs[1][0] = MapView.corners[0].x + bc;
		fs[1][1] = SpriteRenderer2.toDeviceY(480);

		fs[2][0] = SpriteRenderer2.toDeviceX(0);
		fs[2][1] = SpriteRenderer2.toDeviceY(480) - solveHorizon(y);

		fs[3][0] = SpriteRenderer2.toDeviceX(320);
		fs[3][1] = SpriteRenderer2.toDeviceY(480) - solveHorizon(y);

		// Standard determinant formula for where two lines meet: the line through the top and
		// bottom edge points, and the horizontal line at the projected height. It returns the x of
		// that crossing.
		return ((fs[0][0] * fs[1][1] - fs[0][1] * fs[1][0]) * (fs[2][0] - fs[3][0]) - (fs[0][0] - fs[1][0])
				* (fs[2][0] * fs[3][1] - fs[2][1] * fs[3][0]))
				/ ((fs[0][0] - fs[1][0]) * (fs[2][1] - fs[3][1]) - (fs[0][1] - fs[1][1]) * (fs[2][0] - fs[3][0]));
	}

	/**
	 * Parametric clipping in the Liang–Barsky style. update gathers exit parameters starting from
	 * 1, and update2 gathers entry parameters starting from 0. The smallest exit parameter gives
	 * the returned point. The result is {0, 0} when the segment has no x (or y) movement and
	 * starts left of (or above) the box.
	 */
	private static float[] clipLine(float left, float top, float right, float bottom, float x1, float y1, float x2, float y2) {

        float dx = x2 - x1;
        float dy = y2 - y1;

        float dxl = x1 - left;
        float dxr = right - x1;
        float dyt = y1 - top;
        float dyb = bottom - y1;

        final float left111 = -dx;
        final float right111 = dx;
        final float top111 = -dy;
        final float bottom111 = dy;

        update[0] = 1f;
        update2[0] = 0;

        int k1 = 1, k2 = 1;
        // Unlike the other helpers, this builds a fresh array on every call.
        float[] dummy = new float[]{0f, 0f};

        /*if the line is parallel to the screen...*/
        if(left111 == 0.0f && dxl < 0.0f)
        {
            return dummy;
        }

        if(top111 == 0.0f && dyt < 0.0f)
        {
            return dummy;
        }

        //x
        if(left111 != 0.0f)
        {
            float le = dxl / left111;
            float ri = dxr / right111;

            if(left111 < 0.0f)
            {
                update2[k1] = le;
                k1++;
                update[k2] = ri;
                k2++;
            }
            else
            {
                update2[k1] = ri;
                k1++;
                update[k2] = le;
                k2++;
            }
        }

        //y
        if(top111 != 0.0f)
        {
            float to = dyt / top111;
            float tu = dyb / bottom111;

            if(top111 < 0.0f)
            {
                update2[k1] = to;
                k1++;
                update[k2] = tu;
                k2++;
            }
            else
            {
                update2[k1] = tu;
                k1++;
                update[k2] = to;
                k2++;
            }
        }

        float maxXyad = maxOf(update2, k1);
        float minXyau = minOf(update, k2);

        dummy[0] = x1 + dx * minXyau;
        dummy[1] = y1 + dy * minXyau;

        return dummy;
	}

	/**
	 * Starting r at 0 keeps the result from going below 0, and minOf starts at 1 so its result
	 * never goes above 1; together they clamp the parameter to the segment.
	 */
	private static float maxOf(float[] array, int count) {
		
		float r = 0;
		
		for (int i=0;i<count;i++) {
			if (r < array[i])
				r=array[i];
		}
		return r;
	}

	private static float minOf(float[] array, int count) {
		
		float r = 1;
		
		for (int i=0;i<count;i++) {
			if (r > array[i])
				r = array[i];
		}		
		return r;
	}
}
