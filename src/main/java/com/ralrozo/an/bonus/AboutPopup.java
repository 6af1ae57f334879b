/*
 * Shows a small "About" dialog and animates it. show builds a vertical scroller sized to the
 * alert. draw, called each frame, slides the alert in or out, dims the screen behind it, draws the
 * header and title, and draws a tall image at the scroller's offset, clipped to the alert body.
 * show must run before draw, because draw reads the static dialog. Once the menu layer stops
 * looping and its easing is done, draw sets WheelScreen's state to 0,0.
 */
package com.ralrozo.an.bonus;

import android.content.Context;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;

public class AboutPopup {
    /**
     * Shared scroller: show creates it, and draw reads and updates it every frame.
     */
    public static WheelScroller dialog;

    public static void show(Context context) {
        // The scroller's first size argument is the alert's height, truncated to an int.
        dialog = new WheelScroller(context, (int)AlertLayouts.squareAlertSmall.height, 0f, 110f, 0f);
        dialog.setRangeFromSpacing(AlertLayouts.squareAlertSmall.toY(20),
                AlertLayouts.squareAlertSmall.toY(250), 5, 45, 50f);
    }
    public static void draw() {
		float x;
		float alphaRatio;
		// While the menu layer loops, x eases from minus half the alert width, which puts it
		// off-screen left, to 160. Otherwise it eases back out the same way.
		if (Layers.menuLayer.isLooping()) {
			x = Layers.menuLayer.easeFixed(3f,
					-AlertLayouts.squareAlertSmall.width / 2f, 160f, 3f,
					1);
			// alphaRatio maps the same x range onto 0..100, so the dimming follows the slide; x
			// halfway between the two ends gives 50.
			alphaRatio = Easing.interpolate(-AlertLayouts.squareAlertSmall.width / 2f,
					160f, 0f, 100f, x);
		} else {
			x = Layers.menuLayer.easeFixed(3f, 160f,
			-AlertLayouts.squareAlertSmall.width / 2f, 3f, 0);
			alphaRatio = Easing.interpolate(160f,
			-AlertLayouts.squareAlertSmall.width / 2f, 100f, 0f, x);
			// The state is reset only after the exit easing finishes, so the alert slides fully
			// away before the screen changes.
			if (Layers.menuLayer.isDone()) {
				WheelScreen.setState(0,0);
			}
		}
		GameRenderer.drawTint(alphaRatio, 0.6f);
		AlertLayouts.squareAlertSmall.setPosition(x, 250f, 0.5f, 0.5f);
		
        // The scroll bounds are set again every frame because the alert moves while sliding. toY
        // turns alert-local offsets into current screen values.
        dialog.setScrollLock(true,  AlertLayouts.squareAlertSmall.toY(250), AlertLayouts.squareAlertSmall.toY(10)
                -AlertLayouts.squareAlertSmall.toHeight(400));

       SpriteRenderer2.drawAtlasFrame(AlertLayouts.squareAlertSmall.index,
    		   AlertLayouts.squareAlertSmall.spriteName,
    		   false, AlertLayouts.squareAlertSmall.posX,
    		   AlertLayouts.squareAlertSmall.posY,
    		  AlertLayouts.squareAlertSmall.width,
    		  AlertLayouts.squareAlertSmall.height, 0.5f,0.5f);

       // The header draw returns frame metrics. The title below takes 90% of indices 2 and 3 as
       // its box and moves up by 30% of index 3.
       float[] vals  =SpriteRenderer2.drawAtlasFrame(-96305483,
        		"alert_header.png",false,
        		AlertLayouts.squareAlertSmall.toX(180-50),
        		AlertLayouts.squareAlertSmall.toY(22-22),
        		AlertLayouts.squareAlertSmall.toWidth(138),
        		AlertLayouts.squareAlertSmall.toHeight(45),0.5f,0.85f);
        
               FontStyles.blankStyle.drawTextBlock(10,
                "About",
                AlertLayouts.squareAlertSmall.toX(180-50),
                AlertLayouts.squareAlertSmall.toY(22-22)-vals[3]*0.3f,
                vals[2]*0.9f,
                vals[3]*0.9f,
                AlertLayouts.squareAlertSmall.getScaleFactor(0.5f),
                -5f,-1, 255f, 0);

        // The scroll is advanced before item 0's position is read, so the image uses this frame's
        // offset.
        dialog.updateScroll();
        
        // The scissor clips the scrolled image to the alert's inner area. It has to be turned off
        // again before the close button is drawn.
        SpriteRenderer2.enableScissor(AlertLayouts.squareAlertSmall.toX(5),
		   		  AlertLayouts.squareAlertSmall.toY(5),
		   		  AlertLayouts.squareAlertSmall.toWidth(320),
		   		  AlertLayouts.squareAlertSmall.toHeight(245));
        
                // The image is anchored at its top edge (pivot y 0) to item 0's scrolled y, so
                // scrolling moves the whole image.
                float controllerY = dialog.getItemPoint(0).y;
                SpriteRenderer2.drawSpriteScaled(R.drawable.about,false,
                		AlertLayouts.squareAlertSmall.toX(180-50),
                		controllerY,
                		AlertLayouts.squareAlertSmall.toWidth(200),
 	        		   AlertLayouts.squareAlertSmall.toHeight(400),0.5f,0.0f);
		SpriteRenderer2.disableScissor();
		
		// The close button is placed again every frame so it moves with the sliding alert.
		MainMenuScreen.closeButtons[1].placeFlipped(false,
        		AlertLayouts.squareAlertSmall.toX(180+70),
				AlertLayouts.squareAlertSmall.toY(24-18),
				AlertLayouts.squareAlertSmall.toWidth(28),
				AlertLayouts.squareAlertSmall.toHeight(28),
				0.5f,0.5f);
		MainMenuScreen.closeButtons[1].draw();		

	}
		
}
