package com.ralrozo.an.effects;

import android.graphics.Path;
import android.graphics.PathMeasure;

class TrailCurve {
    private final Path path = new Path();
    private final PathMeasure measure = new PathMeasure();

    public TrailCurve() {}
    
    /**
     * Appends a quadratic curve starting at (x1,y1) with the control point
     * at (x,y) and ending at (x2,y2), then re-measures the path. The last
     * argument is ignored.
     */
    public void addCurve(final float x1, final float y1,
            final float x, final float y,
            final float x2, final float y2, final float weight) {
        // Each call opens a new contour with moveTo. The measure is then positioned at the first
        // contour of the path.
        path.moveTo(x1, y1);
        path.quadTo(x, y, x2, y2);
        measure.setPath(path, false);
        
    }
    
    
}
