/*
 * Steps through the cells of a sprite sheet and draws the current one through SpriteRenderer2,
 * advancing by the GameRenderer frame time delta times speed. Callers use configure to set the
 * range, direction and cycle rules, then call updateAndDraw once per frame. With oneShot off,
 * position only rises and is held at limit. With oneShot on, it runs either way, optionally
 * ping-ponging, and counts cycles. When maxCycles is reached, finished is set and markFinished
 * restores the start settings.
 */
package com.ralrozo.an.animation;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.GameRenderer;

class FrameAnimator {
   final int sequenceId;
   final int drawId;
   private final float frameWidth;
   private final float frameHeight;
   private float startX;
   private float startY;
   float drawX;
   float drawY;
   private final float offsetX;
   private final float offsetY;
   float endValue;
   private float limit;
   private boolean oneShot;
   private int maxCycles;
   private final float tintR;
   private final float tintG;
   private final float scaleX;
   private final float scaleY;
   private final float startFrame;
   final float totalFrames;
   float position;
   private boolean playingBackward;
   private boolean pingPong;
   private boolean wrapping;
   boolean tiled;
   float frameIndex;
   float speed;
   private int cycleCount;
   private float invFrameWidth;
   private float invFrameHeight;
   private boolean finished;
   private float direction;
   private float bounceCount;

   /**
    * With absolute set, x and y become a fixed draw position and the offsets are 0; otherwise they
    * become offsets added to each draw call's x and y. frameWidth serves as the column count and
    * frameHeight as the row count (note the reversed parameter order), and their reciprocals give
    * one cell's size in texture coordinates.
    */
   public FrameAnimator(int drawId, float x, float y, float scaleX, float scaleY, float tintR, float tintG, float startValue, float frameHeight, float frameWidth, float totalFrames, int sequenceId, boolean absolute) {
      this.position = 0.0F;
      this.cycleCount = 0;
      this.speed = 0.0F;
      this.invFrameWidth = 0.0F;
      this.invFrameHeight = 0.0F;
      this.finished = false;
      this.direction = 1.0F;
      this.bounceCount = 0.0F;
      this.sequenceId = sequenceId;
      this.drawId = drawId;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      if(absolute) {
         this.startX = x;
         this.startY = y;
         this.drawX = x;
         this.drawY = y;
         this.offsetX = 0.0F;
         this.offsetY = 0.0F;
      } else {
         this.offsetX = x;
         this.offsetY = y;
      }

      this.tintR = tintR;
      this.tintG = tintG;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.endValue = startValue;
      this.startFrame = startValue;
      this.totalFrames = totalFrames;
      this.position = this.endValue;
      this.limit = this.endValue;
      this.oneShot = false;
      this.maxCycles = 0;
      this.frameIndex = 0.0F;
      this.invFrameHeight = 1.0F / frameHeight;
      this.invFrameWidth = 1.0F / frameWidth;
   }

   /**
    * Resets like reset does, but leaves frameIndex and the draw position alone.
    */
   private void markFinished() {
      this.endValue = this.startFrame;
      this.limit = this.endValue;
      this.oneShot = false;
      this.maxCycles = 0;
      this.cycleCount = 0;
      this.pingPong = false;
      this.bounceCount = -1.0F;
      this.wrapping = true;
   }

   public void reset() {
      this.endValue = this.startFrame;
      this.limit = this.endValue;
      this.oneShot = false;
      this.maxCycles = 0;
      this.cycleCount = 0;
      this.pingPong = false;
      this.bounceCount = -1.0F;
      this.wrapping = true;
      this.frameIndex = 0.0F;
      this.drawX = this.startX;
      this.drawY = this.startY;
   }

   /**
    * Direction comes from comparing endValue with limit. With endValue 1 and limit 8,
    * playingBackward becomes true and position climbs from 1. With endValue 16 and limit 1, it
    * becomes false and position falls from 16, or from totalFrames when wrapping. If the two are
    * equal, the previous direction is kept.
    */
   public void configure(float endValue, float limit, boolean oneShot, int maxCycles, float speed, boolean pingPong, boolean wrapping) {
      this.speed = speed;
      this.endValue = endValue;
      this.limit = limit;
      this.oneShot = oneShot;
      this.maxCycles = maxCycles;
      this.cycleCount = 0;
      this.pingPong = pingPong;
      this.frameIndex = 0.0F;
      this.position = endValue;
      if(endValue > limit) {
         if(wrapping) {
            this.position = this.totalFrames;
         }

         this.playingBackward = false;
      } else if(endValue < limit) {
         if(wrapping) {
            this.position = 1.0F;
         }

         this.playingBackward = true;
      }

      this.bounceCount = -1.0F;
      this.wrapping = wrapping;
   }

   /**
    * Draws only startFrame from an 8-column, 2-row layout, where u is the cell's right edge. Frame
    * 3 gives u 0.375 in the top row. Frame 11 rounds to column 3 of the bottom row, where v is
    * 0.5.
    */
   public void drawFrame(float x, float y) {
      float drawPosX = x + this.offsetX;
      float drawPosY = y + this.offsetY;
      float frame = this.startFrame;
      float u;
      float v;
      if(frame <= 8.5F) {
         u = (float)Math.round(frame) / 8.0F;
         v = 0.0F;
      } else {
         u = (float)Math.round(frame - 8.0F) / 8.0F;
         v = 0.5F;
      }

      SpriteRenderer2.drawSpriteScaled(this.drawId, true, new float[]{drawPosX, drawPosY, this.scaleX, this.scaleY, u - 0.125F, v, u, v + 0.5F, this.tintR, this.tintG});
   }

   public void updateAndDraw(boolean batched, float x, float y) {
      float drawPosX = x + this.offsetX;
      float drawPosY = y + this.offsetY;
      if(!this.oneShot) {
         // At 16 ms and speed 8, step is 0.128 frames. With 8 columns and 2 rows, position 10.4
         // truncates to column 2 (u 0.25) and row 1 (v 0.5).
         float step = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / 1000.0F * this.speed;
         float current = this.position;
         float columns = this.frameWidth;
         float u = (float)((int)(current % columns)) / columns;
         float v = (float)((int)(current / columns)) / this.frameHeight;
         if(this.totalFrames == 1.0F) {
            SpriteRenderer2.drawSpriteScaled(this.drawId, true, new float[]{drawPosX, drawPosY, this.scaleX, this.scaleY, 0.0F, 0.0F, 1.0F, 1.0F, this.tintR, this.tintG});
         } else if(this.tiled) {
            SpriteRenderer2.drawSpriteTransformed(this.drawId, this.frameIndex, true, new float[]{drawPosX, drawPosY, this.scaleX, this.scaleY, u, v, u + this.invFrameWidth, v + this.invFrameHeight, this.tintR, this.tintG});
         } else if(batched) {
            SpriteRenderer2.drawBatchSpriteFull(this.drawId, drawPosX, drawPosY, this.scaleX, this.scaleY, u, v, u + this.invFrameWidth, v + this.invFrameHeight, this.tintR, this.tintG);
         } else {
            SpriteRenderer2.drawSpriteScaled(this.drawId, true, new float[]{this.drawX, this.drawY, this.scaleX, this.scaleY, u, v, u + this.invFrameWidth, v + this.invFrameHeight, this.tintR, this.tintG});
         }

         // The drawn cell comes from before this step. This path never loops and never changes
         // finished.
         this.position += step;
         float max = this.limit;
         if(this.position > max) {
            this.position = max;
         }
      } else {
         // Cleared on every oneShot update. Because markFinished then turns oneShot off, a true
         // value stays in place until a later oneShot update.
         this.finished = false;
         float step = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / 1000.0F * this.speed;
         float current = this.position;
         float columns = this.frameWidth;
         float u = (float)((int)(current % columns)) / columns;
         float v = (float)((int)(current / columns)) / this.frameHeight;
         if(this.tiled) {
            SpriteRenderer2.drawSpriteTransformed(this.drawId, this.frameIndex, true, new float[]{this.drawX, this.drawY, this.scaleX, this.scaleY, u, v, u + this.invFrameWidth, v + this.invFrameHeight, this.tintR, this.tintG});
         } else if(batched) {
            SpriteRenderer2.drawBatchSpriteFull(this.drawId, this.drawX, this.drawY, this.scaleX, this.scaleY, u, v, u + this.invFrameWidth, v + this.invFrameHeight, this.tintR, this.tintG);
         } else {
            SpriteRenderer2.drawSpriteScaled(this.drawId, true, new float[]{this.drawX, this.drawY, this.scaleX, this.scaleY, u, v, u + this.invFrameWidth, v + this.invFrameHeight, this.tintR, this.tintG});
         }

         // When not ping-ponging, playingBackward true moves position up and false moves it down.
         // Ping-pong bounces between the two ends and passes the lower one first.
         if(this.playingBackward) {
            if(this.pingPong) {
               this.bounce(step, this.endValue, this.limit);
            } else {
               this.position += step;
            }
         } else if(this.pingPong) {
            this.bounce(step, this.limit, this.endValue);
         } else {
            this.position -= step;
         }

         this.advanceFrame();
         // In wrapping mode, the run continues past the cycle limit until the rounded position
         // equals startFrame; the check below then ends it in the same call.
         if(this.hasReachedCycleLimit() && this.wrapping) {
            if(Math.round(this.position) == this.startFrame) {
               this.wrapping = false;
            }
         }

         if(this.hasReachedCycleLimit() && !this.wrapping) {
            this.finished = true;
            this.markFinished();
         }
      }

   }

   public boolean isFinished() {
      return this.finished;
   }

   /**
    * A value of -1 never completes. A value of 0 completes at once, so a non-wrapping oneShot run
    * finishes on its first update.
    */
   private boolean hasReachedCycleLimit() {
      int cycles = this.maxCycles;
      return cycles == -1?false:this.cycleCount >= cycles;
   }

   /**
    * Clamps position at a bound and reverses direction, and counts one cycle per two touches.
    * Since bounceCount starts at -1, the first cycle needs three touches. direction is never reset
    * by configure.
    */
   private void bounce(float step, float low, float high) {
      float current = this.position;
      if(current <= low) {
         this.direction = 1.0F;
         ++this.bounceCount;
         this.position = low;
      } else if(current >= high) {
         this.direction = -1.0F;
         ++this.bounceCount;
         this.position = high;
      }

      this.position += step * this.direction;
      if(this.bounceCount >= 2.0F && this.pingPong) {
         this.bounceCount = 0.0F;
         ++this.cycleCount;
      }

   }

   /**
    * Before the limit, crossing limit counts a cycle and restarts the run at endValue. For
    * example, when climbing with endValue 1 and limit 8, position 8.1 becomes 1. After the limit
    * in wrapping mode, passing totalFrames returns position to 1.
    */
   private void advanceFrame() {
      if(this.hasReachedCycleLimit() && this.wrapping) {
         if(this.position >= this.totalFrames && !this.pingPong) {
            this.position = 1.0F;
            float first = (float)Math.round(1.0F);
            float start = this.startFrame;
            if(first == start) {
               this.position = start;
            }
         }
      } else if(this.playingBackward) {
         if(this.position >= this.limit && !this.pingPong) {
            ++this.cycleCount;
            this.position = this.endValue;
         }
      } else if(this.position <= this.limit && !this.pingPong) {
         ++this.cycleCount;
         this.position = this.endValue;
      }

   }
}
