/*
 * Holds a fixed set of sprite-sheet keyframe animations that share one set of placement values: UV
 * origin, cell size, base position, offsets, size and direction. init must run first, because it
 * allocates every slot and stores the shared values. addAnimation then fills the slots in order
 * and loads each sheet's texture into its layer. drawAll and updateAll visit every slot on each
 * frame and pass the shared values to each animated one. Only drawAll also moves that animation's
 * time by step. The playback controls for direction, loop, reverse, reset, position and finished
 * act only on the last array slot.
 */
package com.ralrozo.an.gllibrary.animation;

import android.content.Context;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

public class AnimationPlayer {
    /**
     * Sized by init. Slots that addAnimation never fills keep the default animated=false, so both
     * draw loops skip them.
     */
    private KeyframeAnimation[] animations;
    /**
     * Passed on as the base screen position. KeyframeAnimation adds its scaled keyframe offset to
     * these values.
     */
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    private float baseU = 0.0f;
    private float baseV = 0.0f;
    private float cellWidth;
    private float cellHeight;
    private float directionX;
    private float directionY;
    private float offsetX;
    private float offsetY;
    private float width;
    private float height;
    private Context context;
    /**
     * Index of the next slot that addAnimation fills. Once it reaches animations.length, further
     * adds do nothing.
     */
    private int currentIndex = 0;

    public void init(Context context, int maxAnimations, float minTransparentX, float minTransparentY, float textureWidth, float textureHeight, float scaleX, float scaleY, float offsetX, float offsetY, float width, float height, float directionX, float directionY) {
        this.cellWidth = textureWidth;
        this.cellHeight = textureHeight;
        this.baseU = minTransparentX;
        this.baseV = minTransparentY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.directionX = directionX;
        this.directionY = directionY;

        animations = new KeyframeAnimation[maxAnimations];
        for (int i = 0; i < maxAnimations; i++) {
            animations[i] = new KeyframeAnimation();
        }
        currentIndex = 0;
        this.context = context;


    }


    public void addAnimation(String animationSource, String extra, int layer, String textureSource, int columns, int rows, int columnIndex, int rowIndex, boolean fromAsset, boolean repeat) {
        // Animations beyond maxAnimations are dropped silently, and their texture is not loaded.
        if (currentIndex >= animations.length)
            return;
        animations[currentIndex].init(context, layer, animationSource, extra, columns, rows, columnIndex, rowIndex, fromAsset, repeat);
        SpriteRenderer2.loadAssetTexture(layer, textureSource, false);
        currentIndex += 1;
    }

    public void setPlayDirection(int direction) {
        // If init ran with maxAnimations 0 there is no last slot, so this call and the other
        // controls below do nothing or return a default.
        if (animations.length - 1 < 0) {
            return;
        }
        // The value -1 moves the last slot to the batch sprite draw call. Because directionX is
        // shared, it also mirrors the keyframe offsets on X for every slot. For example, an offset
        // of 3 from a base of 10 lands at 7.
        if (direction == -1) {
            animations[animations.length - 1].setUseFloatArray(true);
        } else
            animations[animations.length - 1].setUseFloatArray(false);
        directionX = direction;
    }

    public void setLoop(boolean loop) {
        if (animations.length - 1 < 0) {
            return;
        }

        animations[animations.length - 1].loop = loop;
    }


    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    public void setReversed(boolean reversed) {

        if (animations.length - 1 < 0) {
            return;
        }
        // Starts the last slot from its final keyframe, moving backward when reversed is true, and
        // turns looping off.
        animations[animations.length - 1].rewind(reversed);
    }

    public void setOffsets(float scaleX, float scaleY, float offsetX, float offsetY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getPosX() {
        if (animations.length - 1 < 0) {
            return 0;
        }
        return animations[animations.length - 1].getPosX();
    }

    public float getPosY() {
        if (animations.length - 1 < 0) {
            return 0;
        }
        return animations[animations.length - 1].getPosY();
    }

    public boolean isFinished() {
        if (animations.length - 1 < 0) {
            return false;
        }
        return animations[animations.length - 1].finished;
    }

    public void reset() {
        if (animations.length - 1 < 0) {
            return;
        }
        animations[animations.length - 1].reset();
    }

    public void drawAll(float currencyOrthoWidth, float currencyOrthoHeight, float step) {
        // Draws each animated slot and then moves its time by step, so one call per frame drives
        // playback.
        for (KeyframeAnimation animation :
                animations) {
            if (animation.animated)
                animation.advance(animation.layer, currencyOrthoWidth, currencyOrthoHeight, baseU, baseV, cellWidth, cellHeight, scaleX, scaleY, offsetX, offsetY, width, height, directionX, directionY, step);
        }
    }

    public void updateAll(float currencyOrthoWidth, float currencyOrthoHeight, float step) {
        // Draws each animated slot at the base position, with step used as the frame. The slot's
        // own time does not move and no keyframe offset is applied.
        for (KeyframeAnimation animation :
                animations) {
            if (animation.animated)
                animation.drawFrame(animation.layer, currencyOrthoWidth, currencyOrthoHeight, baseU, baseV, cellWidth, cellHeight, scaleX, scaleY, offsetX, offsetY, width, height, directionX, directionY, step);
        }
    }
}
