/*
 * Holds one on/off flag, which is false until set.
 */
package com.ralrozo.an.animation;

class Toggle {
  boolean on;
}
