/*
 * Holds one Tween and one SpriteAnimator, built with false, as private final fields.
 */
package com.ralrozo.an.animation;

class AnimationPair {
    private final Tween spring = new Tween();
    private final SpriteAnimator ticker = new SpriteAnimator(false);
    
}
