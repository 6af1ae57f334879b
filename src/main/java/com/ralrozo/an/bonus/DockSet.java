/*
 * Draws the map's fourteen dock markers, whose positions and kinds LevelSlotManager fills in when
 * it builds the level buttons. Each call to drawDocks sizes a 128-unit rectangle around every
 * dock's touch point and draws only the docks that GateRenderer reports as on screen. While
 * GameScreen.ready is active, each visible dock is drawn inside a scene driven by a sine ripple
 * value, on top of an animated water-ripple sprite, and mode docks also get a text label. While it
 * is inactive, the docks are drawn as plain sprites and the ripple phase goes back to zero.
 */
package com.ralrozo.an.bonus;

import android.content.Context;
import android.graphics.Color;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Projector;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.R;

public class DockSet {

    /**
     * Dock 13 holds the finish dock (kind 102), and dock modeId-1 holds the dock for that mode
     * (kind 100), as LevelSlotManager assigns them.
     */
    public final DragState docks[] = new DragState[14];
    private final Projector bounds = new Projector();
    /**
     * Ripple phase in degrees; it advances only while ready is active, so the ripple starts again
     * from zero after each inactive period.
     */
    private float rippleAngle = 0.0f;
    public DockSet(Context ctx)
    {
        for (int i = 0; i < docks.length; i++)
        {
            docks[i] = new DragState();
        }
    }

    public void drawDocks()
    {
        if (GameScreen.ready.isActive())
        {
            // At 0.45 degrees per call, one full ripple cycle takes 800 calls before the wrap to
            // 0.
            rippleAngle += 0.45f;
            if (rippleAngle >= 360) rippleAngle = 0;

            // Ranges from -12 to 12; for example, angle 90 gives 12 and angle 270 gives -12.
            float rippleSize = (float) Math.sin(Math.toRadians(rippleAngle)) * 12.0f;
            for (int i = 0; i < docks.length; i++)
            {
                // The same 0.5/0.7 anchors go to intersectsRect and to every draw call, so the
                // visibility test covers the rectangle that is actually drawn.
                bounds.updateRect(docks[i].touchPoint.x, docks[i].touchPoint.y, 128, 128, 0.5f, 0.7f);

    				if (GateRenderer.intersectsRect(bounds.outX, bounds.outY, bounds.outWidth, bounds.outHeight, 0.5f, 0.7f))
    				{
    					// This scene is closed by the endScene call after the dock sprite, so the
    					// ripple, dock and label all share the setup made with rippleSize.
    					SpriteRenderer2.beginScene(rippleSize, bounds.outX, bounds.outY, 1.0f,0.0f, 0.0f, 1.0f);
    				    docks[i].gesture.drawGridLabeledFlagged(17827667 , "waterripple_dock.png", false, bounds.outX, bounds.outY,  bounds.outWidth, bounds.outHeight, 0.5f, 0.4f, 4.0f, 6, 1);

                        if (docks[i].index == 100)
                        {
                            SpriteRenderer2.drawAtlasFrame(17827667, "dock.png", false, bounds.outX, bounds.outY, bounds.outWidth, bounds.outHeight, 1f, 0.5f, 0.7f);
                            // Works out to outY - outHeight*0.35; for example, a height of 128
                            // puts the label 44.8 units above outY.
                            float boardY = bounds.outY - (bounds.outHeight * 0.7f - bounds.outHeight * 0.35f);
                            // Uses modeNames[i + 1] because dock i holds the dock for mode i+1.
                            // Alpha follows the ready value, so a value of 0.5 gives 127.5.
                            FontStyles.blankStyle.drawTextBlock(30, ""+ GameScreen.modeNames[i + 1], bounds.outX, boardY, bounds.outWidth * 0.7f, bounds.outHeight * 0.5f, bounds.outWidth * 0.47f/128.0f, -7, Color.rgb(255,255,255), 255 * GameScreen.ready.getValue(), 0);
                        }
                        else if (docks[i].index == 102)
                        {
                            SpriteRenderer2.drawSpriteScaled(R.drawable.finish_dock, false, bounds.outX, bounds.outY, bounds.outWidth, bounds.outHeight, 1f, 0.5f, 0.7f);
                        }
                        SpriteRenderer2.endScene();
                    }
                }
            }
        else
        {
            // Inactive path: no ripple, no scene and no label, only the static dock or finish
            // sprite.
            rippleAngle = 0;
            for (DragState dock : docks) {
                bounds.updateRect(dock.touchPoint.x, dock.touchPoint.y, 128, 128, 0.5f, 0.7f);

                if (GateRenderer.intersectsRect(bounds.outX, bounds.outY, bounds.outWidth, bounds.outHeight, 0.5f, 0.7f)) {
                    if (dock.index == 100) {
                        SpriteRenderer2.drawAtlasFrame(17827667, "dock.png", false, bounds.outX, bounds.outY, bounds.outWidth, bounds.outHeight, 1f, 0.5f, 0.7f);
                    }
                    else if (dock.index == 102) {
                        SpriteRenderer2.drawSpriteScaled(R.drawable.finish_dock, false, bounds.outX, bounds.outY, bounds.outWidth, bounds.outHeight, 1f, 0.5f, 0.7f);
                    }
                }
            }
        }
    }




}
