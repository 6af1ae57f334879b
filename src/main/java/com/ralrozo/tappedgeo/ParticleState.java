/*
 * Holds one particle's position, speed and active flag along with its own sprite animator, and
 * starts inactive.
 */
package com.ralrozo.tappedgeo;

import com.ralrozo.an.animation.SpriteAnimator;

class ParticleState {
   public final SpriteAnimator tween;
   public boolean active;
   public float positionX;
   public float positionY;
   public float speed = 0;
   
   public ParticleState(){
        this.tween = new SpriteAnimator(false);
        this.active = false;
   }
}
