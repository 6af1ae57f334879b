/*
 * Runs a pooled particle effect: spawn activates two sprites from a fixed pool of 600 at a given
 * point and throws them up and to the left with spin, and updateAndDraw, called each frame, moves,
 * spins, grows and batches every live one into layer drawLayer. init must run once first, since
 * both methods read the pool and direction arrays it allocates. The static active flag is raised
 * by spawn and lowered by updateAndDraw once a frame finds no live particle. getFrameUv writes
 * into one shared PointF, so callers copy its values before the next call.
 */
package com.ralrozo.an.animation;

import android.graphics.PointF;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.Fruit;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.R;

public class SliceEffect {

    public static boolean active;

    // Particle pool
    private static final int MAX_PARTICLES = 600;
    /**
     * Reused Fruit objects: a slot is free when its active flag is false, so no allocation happens
     * after init.
     */
    private static Fruit[] particles;
    /**
     * Batch id shared by selectBatch, addBatchQuad, startBatch and drawBatchTexture in
     * updateAndDraw.
     */
    public static int drawLayer = 1010;

    // Predefined direction vectors for particles
    private static float[][] directions;

    // Scratch for UV results
    private static final PointF scratchPoint = new PointF();

    public static void init() {
        particles = new Fruit[MAX_PARTICLES];
        for (int i = 0; i < MAX_PARTICLES; i++) {
            particles[i] = new Fruit();
        }

        // Predefined diagonal directions pointing up
        directions = new float[2][2];
        // The first vector is already unit length (0.25 + 0.75 = 1); the second has length about
        // 0.917, and spawn normalizes it to about (-0.945, -0.327). Both have negative X and Y, so
        // particles leave up and to the left.
        directions[0][0] = -0.5f;   directions[0][1] = -0.866f;
        directions[1][0] = -0.866f; directions[1][1] = -0.3f;

    }

    /**
     * Spawns two slice particles at a given position; stops early if the pool is full.
     */

    public static void spawn(int iconRes,int iconIndex,float x, float y) {
        // The loop makes two particles, each taking the first free slot found by a linear scan.
        SpriteRenderer2.loadResourceTextureAsync(iconRes, 512f, 128f);
        int spawned;

        for ( spawned = 0; spawned <2; spawned++) {
            // Find free particle slot
            int slot = -1;
            for (int j = 0; j < MAX_PARTICLES; j++) {
                if (!particles[j].active) { slot = j; break; }
            }
            if (slot < 0) {return;}

            // Activate and set particle data
            Fruit p = particles[slot];
            p.active = true;

            p.layer = iconRes;
            p.label = "";
            p.directionIndex = spawned;
            // Speed is kept apart from the unit velocity; updateAndDraw multiplies the two, adds
            // gravity and splits the result back.
            p.speed = 130;

            p.position[0] = x;
            p.position[1] = y;
            p.position[2] = 0;

            p.velocity[0] = directions[spawned][0];
            p.velocity[1] = directions[spawned][1];
            p.velocity[2] = 0;
            p.scale = 0.4f;
            p.maxScale = 0.8f;
            p.alpha = 255f;
            // Spin of 10 to 14 degrees per frame, since nextInt(5) yields 0 to 4.
            p.spinStep = Board.random.nextInt(5)+10;
            p.angle = 0f;
            p.color[0] = 0f;
            p.color[1] = 1f;
            p.color[2] = 0.2f;
            p.color[3] = 1f;

            // getFrameUv returns a shared point, so its coordinates are copied into the particle
            // at once; each cell spans 0.125 by 0.5 of the sheet, an 8 by 2 grid.
            PointF uv = getFrameUv(Board.textureIds[iconIndex]);
            float cellW = 0.125f, cellH = 0.5f;
            p.u0 = uv.x;
            p.v0 = uv.y;
            p.u1 = uv.x + cellW;
            p.v1 = uv.y + cellH;


            // Normalize initial velocity
            float len = (float) Math.sqrt(p.velocity[0] * p.velocity[0] + p.velocity[1] * p.velocity[1]);
            // Guards the division for a zero vector.
            if (len > 0) {
                p.velocity[0] /= len;
                p.velocity[1] /= len;
            }


        }

        active = true;

    }


    /**
     * Updates slice particle animation and draws to screen each frame.
     */

    public static void updateAndDraw() {

        // Shadows the static flag: it is set for every particle processed this frame, and the
        // static flag drops only when none was.
        boolean active=false;
        float deltaTicks = GameRenderer.getElapsedTime();
        float frameRatio = deltaTicks / 600f;
        float step = frameRatio * 8f;

        // velStep is deltaTicks * 16 / 600; with an elapsed time of 16 it is about 0.427, so an
        // off-screen particle loses about 3 alpha per frame and is released after about 86 frames.
        float velStep = step*2f;



        SpriteRenderer2.selectBatch(drawLayer,MAX_PARTICLES,false);

        for (int j = 0; j < MAX_PARTICLES; j++) {

            if ( !particles[j].active) continue;
            float s = particles[j].scale * 30f;
            particles[j].angle += particles[j].spinStep;
            if (particles[j].angle > 360f){
                particles[j].angle =0f;
            }

            SpriteRenderer2.addBatchQuad(drawLayer,true, particles[j].position[0], particles[j].position[1], s, s,
                    particles[j].u0,  particles[j].v0,
                    particles[j].u1,particles[j].v1,particles[j].angle);

            // Horizontal motion stops once a particle reaches the floor at Y 460; vertical motion
            // always applies.
            if(particles[j].position[1] < 460f){
                particles[j].position[0] += particles[j].velocity[0] * (deltaTicks / 750f)*particles[j].speed;
            }
            particles[j].position[1] += particles[j].velocity[1] * (deltaTicks / 1200f) * particles[j].speed;

            // Rebuilds the full velocity, adds downward gravity and renormalizes, so speed becomes
            // the new magnitude. With speed 130, direction (-0.5, -0.866) and an elapsed time of
            // 16, gravity adds 12.48 to Y, giving (-65, -100.1) and a new speed of about 119.4, so
            // the rise slows and bends.
            particles[j].velocity[0] = particles[j].velocity[0]*particles[j].speed;
            particles[j].velocity[1] = particles[j].velocity[1]*particles[j].speed;

            particles[j].velocity[1] += particles[j].speed * (deltaTicks / 500f)*3f;


            float len = (float) Math.sqrt(particles[j].velocity[0] * particles[j].velocity[0] + particles[j].velocity[1] * particles[j].velocity[1]);
            if (len > 0) {
                particles[j].speed = len;
                particles[j].velocity[0] /= len;
                particles[j].velocity[1] /= len;
            }


            // Growth factor of 1.6 plus elapsed/2000 per frame, capped at maxScale; from 0.4 with
            // an elapsed time of 16 it reaches 0.643, then hits the 0.8 cap on the next frame.
            particles[j].scale *= 1.6f + ((deltaTicks / 500f)/4f);
            if(particles[j].scale > particles[j].maxScale){
                particles[j].scale = particles[j].maxScale;
            }

            // Outside the 320 by 460 field a particle is pinned to the floor, stops spinning and
            // counts its alpha down until it is released back to the pool.
            if (particles[j].position[0] < 0 || particles[j].position[0] > 320 ||
                    particles[j].position[1] < 0 || particles[j].position[1] > 460) {

                particles[j].position[1] = 460;
                particles[j].spinStep =0;

                particles[j].alpha -= 7*velStep;
                if( particles[j].alpha < 0){
                    particles[j].active = false;
                }

            }
            active = true;
        }

        // Quads added after selectBatch are submitted together with the slice texture once the
        // loop ends.
        SpriteRenderer2.startBatch(drawLayer, false);
        SpriteRenderer2.drawBatchTexture(drawLayer, R.drawable.fruit_slice, 1f);

        if(!active){
            SliceEffect.active = false;
        }

    }


    /**
     * Maps a texture id to the top-left UV of its cell; ids not listed leave the previous value in
     * the shared point.
     */
    public static PointF getFrameUv(int frameIndex) {
        switch (frameIndex) {
            case 1565391106: scratchPoint.x = 0.0f;   scratchPoint.y = 0.0f; break;  // cell 0: u=0%,     v=0%
            case 1566314627: scratchPoint.x = 0.125f; scratchPoint.y = 0.0f; break;  // cell 1: u=12.5%,  v=0%
            case 1567238148: scratchPoint.x = 0.25f;  scratchPoint.y = 0.0f; break;  // cell 2: u=25%,    v=0%
            case 1568161669: scratchPoint.x = 0.375f; scratchPoint.y = 0.0f; break;  // cell 3: u=37.5%,  v=0%
            case 1569085190: scratchPoint.x = 0.5f;   scratchPoint.y = 0.0f; break;  // cell 4: u=50%,    v=0%
            case 1570008711: scratchPoint.x = 0.625f; scratchPoint.y = 0.0f; break;  // cell 5: u=62.5%,  v=0%
            case 1570932232: scratchPoint.x = 0.75f;  scratchPoint.y = 0.0f; break;  // cell 6: u=75%,    v=0%
            case 1571855753: scratchPoint.x = 0.875f; scratchPoint.y = 0.0f; break;  // cell 7: u=87.5%,  v=0%

            case 1572779274: scratchPoint.x = 0.0f;   scratchPoint.y = 0.5f; break;  // cell 8: u=0%,     v=50%
            case 1282369718: scratchPoint.x = 0.125f; scratchPoint.y = 0.5f; break;  // cell 9: u=12.5%, v=50%
            case 1283293239: scratchPoint.x = 0.25f;  scratchPoint.y = 0.5f; break;  // cell 10: u=25%,  v=50%
            case 1284216760: scratchPoint.x = 0.375f; scratchPoint.y = 0.5f; break;  // cell 11: u=37.5%, v=50%
            case 1285140281: scratchPoint.x = 0.5f;   scratchPoint.y = 0.5f; break;  // cell 12: u=50%,   v=50%
            case 1286063802: scratchPoint.x = 0.625f; scratchPoint.y = 0.5f; break;  // cell 13: u=62.5%, v=50%

        }
        return scratchPoint;
    }
}
