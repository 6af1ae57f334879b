/*
 * Holds class-wide particle settings, a tick timestamp and a fixed array of 200 particle slots.
 */
package com.ralrozo.an.animation;

public class ParticleRegistry {
    public static int count;
    public static float gravity;
    public static float spread;
    public static long lastTick;
    private static final Particle[] particles = new Particle[200];
}
