/*
 * Plays one sprite-sheet animation whose timing comes from a list of JSON keyframes. A float time
 * indexes the keyframes and is mapped proportionally onto the sheet's grid of cells to choose a UV
 * rectangle. The current keyframe's location supplies a position offset. init builds the keyframes
 * from an asset file, from a JSON string, or as blank entries, and sets the cell size in UV space.
 * advance draws at the keyframe position and then moves time forward or backward, handling wrap,
 * clamp and the finished state. drawFrame draws at a frame and position the caller gives.
 */
package com.ralrozo.an.gllibrary.animation;

import android.content.Context;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AnimationPlayer reads and writes the fields that have no access modifier directly.
 */
class KeyframeAnimation {
    public int layer;
    /**
     * False after init and reset. When true, reaching either end reverses the direction instead of
     * wrapping or finishing.
     */
    boolean pingPong;
    boolean animated;
    boolean finished;
    boolean loop;
    boolean reversed;
    private int frameIndex = 0;
    private Keyframe frames[];
    private int frameCount;
    private float rows, columns;
    private int xIndex = 0, yIndex = 0;
    private float uOffset = 0.0f;
    private float vOffset = 0.0f;
    private float uScale = 1.0f;
    private float vScale = 1.0f;
    /**
     * Playback position measured in keyframes. Its integer part selects the keyframe.
     */
    private float time = 0.0f;
    private int currentFrame = 0;
    private boolean useFloatArray;
    private float posX = 0.0f;
    private float posY = 0.0f;

    public void init(Context context, int bindLayer, String animationSourcePath, String animationName, int rows, int columns, int xIndex, int yIndex, boolean fromAsset, boolean loop) {
        time = 0.0f;
        reversed = false;
        pingPong = false;

        this.xIndex = xIndex;
        this.yIndex = yIndex;
        this.layer = bindLayer;
        this.loop = loop;
        this.columns = columns;
        this.rows = rows;
        // Number of cells in the sheet. For example, 4 by 2 gives 8 cells, so animated is true; a
        // single cell is never drawn by AnimationPlayer.
        frameCount = (int) (columns * rows);
        animated = (frameCount > 1);
        // Without a source, one blank keyframe is created per cell, so time runs over exactly the
        // cell count.
        if (animationSourcePath != null) {
            if (fromAsset) {
                loadJsonAsset(context, animationSourcePath);
            } else
                parseJson(animationSourcePath, animationName);
        } else {
            System.out.println("====Jump Without jSon");
            createBlankFrames();
        }

        // Size of one cell in UV space, for example 0.25 for 4 columns. Adding it to the cell
        // origin gives the far UV corner.
        uScale = 1.0f / columns;
        vScale = 1.0f / rows;
    }

    private void createBlankFrames() {
        frames = new Keyframe[frameCount];
        System.out.println("====Jump MaxIndex = " + frameCount);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new Keyframe();
        }
    }

    private void loadJsonAsset(Context context, String filename) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // On IOException the stack trace is printed and init leaves the keyframes as they were.
        if (json == null) {
            return;
        }
        // The asset's file name without extension is the key of the frame array.
        filename = filename.replace(".json", "");
        try {
            JSONObject obj = new JSONObject(json);
            // Only the text ".json" is removed, so a path such as anim/walk.json is looked up
            // under the key anim/walk.
            JSONArray objArray = obj.getJSONArray(filename);
            frames = new Keyframe[objArray.length()];

            for (int i = 0; i < objArray.length(); i++) {
                frames[i] = new Keyframe();

                // Each element is read as a string and parsed again as an object. Its four arrays
                // are then copied value by value, as floats, into the keyframe's own arrays.
                JSONObject subObj = new JSONObject(objArray.getString(i));
                JSONArray curValAr = null;

                curValAr = subObj.getJSONArray("location");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].location[pIndex] = (float) curValAr.getDouble(pIndex);
                }
                curValAr = subObj.getJSONArray("rotation");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].rotation[pIndex] = (float) curValAr.getDouble(pIndex);
                }
                curValAr = subObj.getJSONArray("scaling");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].scaling[pIndex] = (float) curValAr.getDouble(pIndex);
                }
                curValAr = subObj.getJSONArray("dimensions");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].dimensions[pIndex] = (float) curValAr.getDouble(pIndex);
                }

            }
        } catch (JSONException e) {
            // A missing key or a bad value stops parsing here. Entries after the failing one stay
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout as the asset path, but the JSON text is passed in directly and the
     * array key is the animation name.
     */
    private void parseJson(String fileContentJson, String animationName) {
        try {
            JSONObject obj = new JSONObject(fileContentJson);
            JSONArray objArray = obj.getJSONArray(animationName);
            frames = new Keyframe[objArray.length()];
            for (int i = 0; i < objArray.length(); i++) {
                frames[i] = new Keyframe();

                JSONObject subObj = new JSONObject(objArray.getString(i));
                JSONArray curValAr = null;

                curValAr = subObj.getJSONArray("location");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].location[pIndex] = (float) curValAr.getDouble(pIndex);
                }
                curValAr = subObj.getJSONArray("rotation");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].rotation[pIndex] = (float) curValAr.getDouble(pIndex);
                }
                curValAr = subObj.getJSONArray("scaling");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].scaling[pIndex] = (float) curValAr.getDouble(pIndex);
                }
                curValAr = subObj.getJSONArray("dimensions");
                for (int pIndex = 0; pIndex < curValAr.length(); pIndex++) {
                    frames[i].dimensions[pIndex] = (float) curValAr.getDouble(pIndex);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        pingPong = false;
        finished = false;
        reversed = false;
        time = 0.0f;
        // Looping is also turned off, so after reset the animation plays once unless loop is set
        // again.
        loop = false;
    }

    public void setUseFloatArray(boolean floatArray) {
        useFloatArray = floatArray;
    }

    public void rewind(boolean backWard) {
        reversed = backWard;
        // Time starts at the last keyframe index, for example 9 for 10 keyframes. A reversed run
        // then counts down to 0 and finishes, because loop is now false.
        time = frames.length - 1;
        loop = false;
        finished = false;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    // Draws the frame at the given position; the position itself is owned by the caller.
    public void drawFrame(int textureId, float currencyOrtWidth, float currencyOrtHeight, float minTransparentX, float minTransparentY, float textureWidth, float textureHeight, float scaleX, float scaleY, float offsetX, float offsetY, float width, float height, float directionX, float directionY, float frame) {
        currentFrame = (int) frame;
        frameIndex = (int) (frame / frames.length * (float) frameCount);
        uOffset = frameIndex % (int) columns;
        uOffset /= columns;
        vOffset = frameIndex / (int) columns;
        vOffset /= rows;

        // The given position is used as it is; no keyframe location is added.
        posX = scaleX;
        posY = scaleY;

        if (!useFloatArray)
            SpriteRenderer2.drawSpriteScaled(textureId, true, new float[]{scaleX, scaleY, currencyOrtWidth, currencyOrtHeight, uOffset, vOffset, uOffset + uScale, vOffset + vScale, width, height});
        else
            SpriteRenderer2.drawBatchSpriteFull(textureId, scaleX, scaleY, currencyOrtWidth, currencyOrtHeight, uOffset, vOffset, uOffset + uScale, vOffset + vScale, width, height);
        if (finished) {
            return;
        }

        // frame is a local value, so these branches only change reversed and finished.
        if (frame >= frames.length - 1) {
            if (loop) {
                if (!pingPong) {
                    frame = 0.0f;
                } else {
                    frame = frames.length - 1;
                    reversed = true;
                }
            } else {
                frame = frames.length - 1;
                if (!pingPong) {
                    finished = true;
                } else {
                    reversed = true;
                }
            }
        }
        if (frame < 0.0f) {
            if (!loop) {
                finished = true;
            } else {
                reversed = false;
            }
        }
    }


    public void advance(int textureId, float currencyOrthowidth, float currencyOrthoHeight, float minTransparentX, float minTransparentY, float textureWidth, float textureHeight, float scaleX, float scaleY, float offsetX, float offsetY, float width, float height, float directionX, float directionY, float step) {
        // After each step, time is kept between 0 and frames.length, so currentFrame is a valid
        // keyframe index.
        currentFrame = (int) time;
        // Maps keyframe time onto the grid. With 20 keyframes, 8 cells and time 12.5, 12.5 / 20 *
        // 8 = 5. With 4 columns and 2 rows that is column 1, row 1, with UV origin (0.25, 0.5).
        frameIndex = (int) (time / frames.length * (float) frameCount);
        uOffset = frameIndex % (int) columns;
        uOffset /= columns;
        vOffset = frameIndex / (int) columns;
        vOffset /= rows;

        // Takes the location's distance from the origin, divides it by the texture size and
        // multiplies it by the offset scale. The result is flipped by direction and added to the
        // base position. For example, location 120, origin 100, width 40 and offsetX 2 give 1, and
        // base 5 with direction -1 gives 4.
        posX = (frames[currentFrame].location[xIndex] - minTransparentX) / textureWidth * offsetX;
        posY = (frames[currentFrame].location[yIndex] - minTransparentY) / textureHeight * offsetY;
        posX = (scaleX + posX * directionX);
        posY = (scaleY + posY * directionY);

        if (!useFloatArray)
            SpriteRenderer2.drawSpriteScaled(textureId, true, new float[]{posX, posY, currencyOrthowidth, currencyOrthoHeight, uOffset, vOffset, uOffset + uScale, vOffset + vScale, width, height});
        else
            SpriteRenderer2.drawBatchSpriteFull(textureId, posX, posY, currencyOrthowidth, currencyOrthoHeight, uOffset, vOffset, uOffset + uScale, vOffset + vScale, width, height);

        // A finished animation keeps drawing its last pose, but its time no longer moves.
        if (finished) {
            return;
        }

        if (!reversed) {
            time += step;
        } else
            time -= step;

        // Past the end, a looping animation wraps to 0, or with pingPong turns back from the last
        // keyframe. Otherwise time clamps to the last keyframe and the animation finishes. For
        // example, with 10 keyframes, 9.6 plus 0.5 gives 10.1, which wraps to 0 when looping.
        if (time >= frames.length) {
            if (loop) {
                if (!pingPong) {
                    time = 0.0f;
                } else {
                    time = frames.length - 1;
                    reversed = true;
                }
            } else {
                time = frames.length - 1;
                if (!pingPong) {
                    finished = true;
                } else {
                    reversed = true;
                }
            }
        }

        // Time only goes below 0 when reversed. It clamps to 0; a non-looping animation then
        // finishes and a looping one turns forward again.
        if (time < 0.0f) {
            time = 0.0f;
            if (!loop) {
                finished = true;
            } else {
                reversed = false;
            }
        }

    }
}
