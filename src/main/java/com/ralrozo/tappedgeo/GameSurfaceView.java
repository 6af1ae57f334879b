/*
 * Hosts the game's OpenGL ES 2 surface. It renders continuously through a GameRenderer stored on
 * the activity and passes every touch to that renderer.
 */
package com.ralrozo.tappedgeo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GameSurfaceView extends GLSurfaceView
{

	private final IGT_GameActivity activity;
	public GameSurfaceView(IGT_GameActivity activity, Context context)
	{
		super(context);

		this.activity = activity;

		// GLSurfaceView requires the client version to be chosen before setRenderer is called.
		setEGLContextClientVersion(2);
		// Stored on the activity before setRenderer so onTouchEvent can reach it.
		activity.renderer = new GameRenderer(context);
		 
		setRenderer(activity.renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		activity.renderer.handleTouch(event);

		return true;
	}
	
	@Override
	   public boolean dispatchTouchEvent(MotionEvent event) 
	{
	    try {
	        // An IllegalArgumentException during dispatch is printed, and the event is reported as
	        // unhandled.
	        return super.dispatchTouchEvent(event);
	    }catch(IllegalArgumentException e){
	        e.printStackTrace();
	    }
	    return false;
	}
}
