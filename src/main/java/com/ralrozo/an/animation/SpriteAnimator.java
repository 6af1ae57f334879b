package com.ralrozo.an.animation;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.GameRenderer;

/**
 * One playback position shared by every draw method. Each call draws the frame it finds and only
 * then advances it, so what is shown lags the time step by one call. Only the ping-pong methods
 * read the direction flag.
 */
public class SpriteAnimator {
	private float offset = 0.0f;
	private float delay = 0.0f;
	public float frame = 0.0f;
	private float elapsed = 0.0f;
	public boolean forward; // play direction of the ping-pong methods

	public SpriteAnimator(boolean forward) {
		// if forward is true, we initialise the animator's frame at
		// animation end (8.0f). Otherwise, at animation start (0.0f)
		if(forward)  {
			// 8.0 lies outside the [0, 8) range the eight-frame methods draw, so a forward-started
			// animator draws nothing on its first call to them.
			frame = 8.0f;
		} else  {
			frame = 0.0f;
		}
		elapsed = 0.0f;
		this.forward = forward;
	}

	/**
	 * Direction is left as it was; only the position and the accumulated step are cleared.
	 */
	public void reset()  {
		frame = 0.0f;
		elapsed = 0.0f;
	}

	// Draws the current frame of a strip of 'frames' frames and advances it.
	// Once the end is reached the frame is held past the last one, so nothing more is drawn.
	public void drawStripClamped(int tex, boolean cropable, float size1, float size2, float offset1, 
			float offset2, float interval, int frames)
	{
		float timePerFrame;
		float currentFrame;

	    // Despite the name, this is the width of one column in texture space, e.g. 0.125 for 8
	    // frames.
	    timePerFrame = 1.0f/(float)frames;

	    // frame to draw
	    currentFrame = frame;

	    if(currentFrame >= 0.0f  &&  currentFrame < frames) {
	        // Draw the current frame.
	        float texoffset, texw, texh;
	        // Math.round(f + 0.5) equals floor(f) + 1, so frame values in [k, k+1) select column
	        // k+1. For 8 frames, frame 2.3 gives round(2.8) = 3, so u runs from 0.375 to 0.5.
	        texoffset = (float) Math.round(currentFrame + 0.5f) / (float) frames;
	        texw=texoffset + timePerFrame;
	        texh=1.0f;
	        
	        SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texw, texh,
					0.5f, 0.5f});
	    }
	    
	    // The frame-time difference is divided by 1000, so it is treated as milliseconds. For
	    // example, 16 ms at a rate of 30 gives an advance of 0.48 frames.
	    frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * interval;
	    // Simple check to sync up with the end of the animation cycle.
	    if(frame>= frames-1)
	    {
	    	// Setting frame to exactly frames fails the < frames test above, so later calls draw
	    	// nothing. Each call still adds time and lands back here, so frame never grows past
	    	// frames until reset() is called.
	    	frame=frames;
	    }
	}

	/**
	 * Eight-column sheet that loops. It is drawn through the batch renderer with a scale, and the
	 * pivot comes from texoffx and texoffy.
	 */
	public void drawEightFrameSheet(int tex, float size1, float size2, float offset1, float offset2,
			float texoffx, float texoffy, float fps, float scale)  {
		float timePerFrame;
		float currentFrame;

	    timePerFrame = 0.125f;

	    // frame to draw
	    currentFrame = frame;

	    if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
	        // Draw the current frame.
	        float texoffset, texw, texh;
	        texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;
	        texw=texoffset + timePerFrame;
	        texh=1.0f;
	        
	        SpriteRenderer2.drawSpriteScaled(tex, true, size1, size2, offset1, offset2,
				texoffset, 0.0f,
				texw, texh, scale, texoffx, texoffy);
	    }
	    
	    frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * fps;
	    // Simple check to sync up with the end of the animation cycle.
	    if(frame>= 7.0f)
	    {
	    	// Because of the +1 column shift, frames in [0, 7) reach columns 1 to 7. For example,
	    	// 6.9 gives round(7.4) = 7, so u starts at 0.875.
	    	frame=0.0f;
	    }
	}

	/**
	 * The body is the same as drawStripLooping; only the parameter order differs.
	 */
	public void drawStripWrappingWithOffset(int tex, boolean cropable, float size1, float size2, float offset1,
			float offset2, float fps, int frames, float texoffx, float texoffy)
	{
		float timePerFrame;
		float currentFrame;

		timePerFrame = 1.0f/(float)frames;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < frames) {
			// Draw the current frame.
			float texoffset, texw, texh;
			texoffset = (float) Math.round(currentFrame + 0.5f) / (float) frames;
			texw=texoffset + timePerFrame;
			texh=1.0f;

			SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texw, texh,
					texoffx, texoffy});
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= frames-1)
		{
			// Wrapping at frames - 1 still shows the last column, because frame values just below
			// it round up into that column.
			frame=0.0f;
		}
	}

	public void drawStripLooping(int tex, boolean cropable, float size1, float size2, float offset1,
			float offset2, float texoffx, float texoffy, float fps, int frames)
	{
		float timePerFrame;
		float currentFrame;

		timePerFrame = 1.0f/(float)frames;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < frames) {
			// Draw the current frame.
			float texoffset, texw, texh;
			texoffset = (float) Math.round(currentFrame + 0.5f) / (float) frames;
			texw=texoffset + timePerFrame;
			texh=1.0f;

			SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texw, texh,
					texoffx, texoffy});
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= frames-1)
		{
			frame=0.0f;
		}
	}

	// Like drawStripClamped, but returns true once the end of the strip is reached.
	public boolean drawStripUntilEnd(int tex, boolean cropable, float size1, float size2, float offset1,
			float offset2, float interval, int frames)
	{
		// The result is true on every call once the end is reached, since frame stays at frames
		// until reset().
		float timePerFrame;
		float currentFrame;
		boolean finished = false;

		timePerFrame = 1.0f/(float)frames;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < frames) {
			// Draw the current frame.
			float texoffset, texw, texh;
			texoffset = (float) Math.round(currentFrame + 0.5f) / (float) frames;
			texw=texoffset + timePerFrame;
			texh=1.0f;

			SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texw, texh,
					0.5f, 0.5f});
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * interval;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= frames-1)
		{
			// From here on nothing is drawn, as frames is outside the drawable range.
			frame=frames;
			finished = true;
		}
		return finished;
	}

	/**
	 * 'interval' is passed to the renderer, while 'fps' alone sets playback speed. 'loop' chooses
	 * between wrapping to the start and stopping at the end.
	 */
	public void drawLabeledStrip(int tex, String label, boolean cropable, float size1, float size2, float offset1, 
			float offset2, float texoffx, float texoffy, float interval, float fps, 
			boolean loop, int frames)
	{
		float timePerFrame;
		float currentFrame;

	    timePerFrame = 1.0f/(float)frames;

	    // frame to draw
	    currentFrame = frame;

	    if(currentFrame >= 0.0f  &&  currentFrame < frames) {
	        // Draw the current frame.
	        float texoffset, texw, texh;
	        texoffset = (float) Math.round(currentFrame + 0.5f) / (float) frames;
	        texw=texoffset + timePerFrame;
	        texh=1.0f;
	        
	        if(label == "")  {
	        	SpriteRenderer2.drawSpriteScaled(tex, cropable, size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texw, texh, texoffx, texoffy, interval);
	        } else {
	        	SpriteRenderer2.drawAtlasFrame(tex, label, cropable, size1, size2, offset1, offset2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy, interval);
	        }
	    }
	    
	    frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * fps ;
	    // Simple check to sync up with the end of the animation cycle.
	    if(frame>= frames-1)
	    {
	    	// A stopped strip holds frame at frames, which is outside the drawn range, so it
	    	// disappears rather than freezing on its last column.
	    	if(loop)  {
	    		frame=0.0f;
	    	} else  {
	    		frame=frames;
	    	}
	    }
	}

	/**
	 * Looping eight-column strip through drawQuad, pivoted at the centre.
	 */
	public void drawEightFrameQuad(int tex, float size1, float size2, float offset1,
			float offset2, float fps)
	{
		float timePerFrame;
		float currentFrame;

		timePerFrame = 0.125f;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
			// Draw the current frame.
			float texoffset, texw, texh;
			texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;
			texw=texoffset + timePerFrame;
			texh=1.0f;

			SpriteRenderer2.drawSprite(tex, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texw, texh,
					0.5f, 0.5f});
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= 7.0f)
		{
			frame=0.0f;
		}
	}

	/**
	 * Same playback as drawEightFrameSheet. The label chooses the atlas path, and 'interval' is
	 * forwarded to the renderer.
	 */
	public void drawLabeledEightFrames(int tex, String label, boolean cropable, float size1, float size2,
			float offset1, float offset2, float texoffx, float texoffy, float interval, float fps)
	{
		float timePerFrame;
		float currentFrame;

		timePerFrame = 0.125f;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
			// Draw the current frame.
			float texoffset, texw, texh;
			texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;
			texw=texoffset + timePerFrame;
			texh=1.0f;

			if(label == "")  {
				SpriteRenderer2.drawSpriteScaled(tex, cropable, size1, size2, offset1, offset2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy, interval);
			} else {
				SpriteRenderer2.drawAtlasFrame(tex, label, cropable, size1, size2, offset1, offset2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy, interval);
			}
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= 7.0f)
		{
			frame=0.0f;
		}
	}

	// Returns false when the cycle wraps around to the first frame.
	public boolean drawLabeledEightFramesCycle(int tex, String label, boolean cropable, float size1, float size2,
			float offset1, float offset2, float texoffx, float texoffy, float fps)
	{
		float timePerFrame;
		float currentFrame;

		timePerFrame = 0.125f;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
			// Draw the current frame.
			float texoffset, texw, texh;
			texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;
			texw=texoffset + timePerFrame;
			texh=1.0f;

			if(label == "")  {
				SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy});
			} else {
				SpriteRenderer2.drawAtlasFrame(tex, label, cropable, size1, size2, offset1, offset2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy);
			}
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= 7.0f)
		{
			// False only on the call where the wrap happens; the following calls return true
			// again.
			frame=0.0f;
			return false;
		}
		return true;
	}

	/**
	 * Here the offsets come before the sizes, both in the signature and in the renderer arguments,
	 * unlike the other methods. 'flipy' only chooses which atlas call is used.
	 */
	public void drawLabeledEightFramesFlag(int tex, String label, float offset1, float offset2, float size1, 
			float size2, float texoffx, float texoffy, float fps, boolean flipy)
	{
		float timePerFrame;
		float currentFrame;

	    timePerFrame = 0.125f;

	    // frame to draw
	    currentFrame = frame;

	    if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
	        // Draw the current frame.
	        float texoffset, texw, texh;
	        texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;
	        texw=texoffset + timePerFrame;
	        texh=1.0f;
	        
	        if(!flipy)  {
	        	SpriteRenderer2.drawAtlasFrame(tex, label, false, offset1, offset2, size1, size2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy);
	        } else {
	        	SpriteRenderer2.drawAtlasFrame(tex, label, false, new float[] {offset1, offset2, size1, size2,
	        			texoffset, 0.0f,
	        			texw, texh, texoffx, texoffy});
	        }
	    }
	    
	    frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * fps ;
	    // Simple check to sync up with the end of the animation cycle.
	    if(frame>= 7.0f)
	    {
	    	frame=0.0f;
	    }
	}

	// Eight frame strip drawn between the given vertical texture coordinates.
	public void drawEightFrameRange(int tex, float size1, float size2, float offset1, float offset2,
			float texTop, float texBottom, float texoffx, float texoffy, float fps)
	{
		float currentFrame;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
			// Draw the current frame.
			float texoffset;
			// Column width is fixed at 0.125. The vertical span is taken from texTop and texBottom
			// as given.
			texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;

			SpriteRenderer2.drawSpriteScaled(tex, true, new float[] {size1, size2, offset1, offset2,
					texoffset, texTop,
					0.125f + texoffset, texBottom,
					texoffx, texoffy});
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= 7.0f)
		{
			frame=0.0f;
		}
	}

	// Returns true once the end is reached or the frame is outside the strip;
	// at the end the frame is held just before the last one.
	public boolean drawStripHoldLast(int tex, float size1, float size2, float offset1, float offset2,
			float fps, int frames)
	{
		float currentFrame;
		boolean outside = false;
		boolean finished = true;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < frames) {
			// Draw the current frame; the frame width is an eighth of the texture.
			float texoffset;
			texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;

			SpriteRenderer2.drawSprite(tex, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					0.125f + texoffset, 1.0f,
					0.5f, 0.5f});
		} else {
			outside = true;
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		if(frame>= frames-1)
		{
			// The frame is held inside the drawn range, so the last columns keep showing. For
			// frames = 8 it becomes 6.5, giving round(7.0) = 7 and u = 0.875.
			frame = frames - 1.5f;
		} else {
			// Not finished unless the starting frame was outside [0, frames).
			finished = outside;
		}
		return finished;
	}

	// Eight frames played over 'duration' milliseconds; returns false when the cycle wraps around.
	public boolean drawEightFramesTimed(int tex, float size1, float size2, float offset1, float offset2,
			float duration)
	{
		float currentFrame;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
			// Draw the current frame.
			float texoffset;
			texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;

			SpriteRenderer2.drawSpriteScaled(tex, true, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					0.125f + texoffset, 1.0f,
					0.5f, 0.5f});
		}

		// Speed comes from a total duration in milliseconds. For duration 800 and a 16 ms step,
		// frame advances by 0.16. Wrapping at 7 makes one cycle last about 700 ms, which is 7/8 of
		// the duration.
		frame+=(GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / duration * 8.0f;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= 7.0f)
		{
			frame=0.0f;
			return false;
		}
		return true;
	}

	// Ping-pong over a strip of 'frames' frames.
	// Returns false when either end has been reached.
	public boolean drawLabeledPingPong(int tex, String label, float size1, float size2, float offset1, 
			float offset2, float texoffx, float texoffy, float fps, int frames)
	{
		float timePerFrame;
		float currentFrame;

	    timePerFrame = 1.0f/(float)frames;

	    // frame to draw
	    currentFrame = frame;

	    if(currentFrame >= 0.0f  &&  currentFrame < frames) {
	        // Draw the current frame.
	        float texoffset, texw, texh;
	        // round(f - 0.5) equals floor(f), so frame 2.7 selects column 2 with no shift, unlike
	        // the +0.5 methods.
	        texoffset = (float) Math.round(currentFrame - 0.5f) / (float) frames;
	        texw=texoffset + timePerFrame;
	        texh=1.0f;
	        
	        if(label == "")  {
	        	SpriteRenderer2.drawSprite(tex, new float[] {size1, size2, offset1, offset2,
	        			texoffset, 0.0f,
	        			texw, texh, texoffx, texoffy});
	        } else  {
	        	SpriteRenderer2.drawAtlasFrame(tex, label, false, size1, size2, offset1, offset2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy);
	        }
	    }
	    
	    // This method never changes 'forward'. The caller reverses direction through setForward
	    // when false comes back.
	    if(forward)  {
	    	frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                    1000.0f) * fps ;
	    	// Simple check to sync up with the end of the animation cycle.
	    	if(frame >= frames-1)  {
	    		// For frames = 8 the frame is held at 7.5, which gives round(7.0) = 7 and the last
	    		// column, u = 0.875.
	    		frame = (frames-1) + 0.5f;
	    		return false;
	    	}
	    } else  {
	    	 frame-=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
		                1000.0f) * fps ;
	    	 if(frame <= 0.0f)  {
	    		 frame = 0.0f;
	    		 return false;
	    	 }
	    }
	    return true;
	}

	// Two rows of (overallframes / frames) frames each.
	public void drawGridLabeled(int tex, String label, float size1, float size2, float offset1, 
			float offset2, float texoffx, float texoffy, float fps, int overallframes, int frames)
	{
		float timePerFrame;
		float currentFrame;

	    // overallframes / frames is integer division and truncates. For 16 and 2 it gives 8
	    // columns per row, each 0.125 wide.
	    timePerFrame = 1.0f/(overallframes/frames );

	    // frame to draw
	    currentFrame = frame;

	    if(currentFrame >= 0.0f  &&  currentFrame < (overallframes/frames)) {
	        // first row
	        float texoffset, texw, texh;
	        texoffset = (float) Math.round(currentFrame - 0.5f) / 
	        		((overallframes/frames) * 1.0f);
	        texw=texoffset + timePerFrame;
	        texh=0.5f;
	        
	        if(label == "")  {
	        	SpriteRenderer2.drawSpriteScaled(tex, false, new float[] {size1, size2, offset1, offset2,
	        			texoffset, 0.0f,
	        			texw, texh, texoffx, texoffy});
	        } else  {
	        	SpriteRenderer2.drawAtlasFrame(tex, label, false, size1, size2, offset1, offset2,
						texoffset, 0.0f,
						texw, texh, texoffx, texoffy);
	        }
	    } else if(currentFrame >= (overallframes/frames) && currentFrame < overallframes)  {
	    	// second row
	    	float texoffset, texw, texh;
	    	// Second row uses round-to-nearest of the offset into the row. With 8 per row, frame
	    	// 10.3 gives round(2.3) = 2, so u = 0.25 and v runs 0.5 to 1.0.
	    	texoffset = (float) Math.round(currentFrame - (overallframes/frames)) / 
	    			((overallframes/frames) * 1.0f);
	    	texw=texoffset + timePerFrame;
	    	texh=1.0f;
		        
		    if(label == "")  {
		    	SpriteRenderer2.drawSpriteScaled(tex, false, new float[] {size1, size2, offset1, offset2,
		    			texoffset, 0.5f,
		    			texw, texh, texoffx, texoffy});
		    } else  {
		    	SpriteRenderer2.drawAtlasFrame(tex, label, false, size1, size2, offset1, offset2,
							texoffset, 0.5f,
							texw, texh, texoffx, texoffy);
		    }
	    }
	    
    	frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * fps ;
    	// Simple check to sync up with the end of the animation cycle.
    	if(frame>= (overallframes-1))  {// last frame
    		// The last frame is held and keeps drawing, as overallframes - 1 is still inside the
    		// second-row range.
    		frame = (overallframes-1); // set it to the last frame
    	}
	}

	public void drawGridLabeledFlagged(int tex, String label, boolean cropable, float size1, float size2, float offset1, 
			float offset2, float texoffx, float texoffy, float fps, int totalframes, int frames)
	{
		float timePerFrame;
		float currentFrame;

		// 'frames' is the row count here and fpr is columns per row. With totalframes 12 and
		// frames 3, fpr = 4, each column is 0.25 wide and each row is 1/3 tall.
		int fpr = totalframes / frames;
	    timePerFrame = 1.0f/(fpr);
	    float ptimePerFrame = 1.0f/frames;

	    // frame to draw
	    currentFrame = frame;

	    // The row is taken by truncation. With fpr 4, frame 5.7 falls in row 1.
	    int currow = (int)(currentFrame/fpr);

	    if(currentFrame >= 0.0f  &&  currentFrame < totalframes) {
	        // Draw the current frame.
	        float texoffset, texw, ptexoffset, ptexh;
	        // Column within the row is floor of the remainder. Frame 5.7 gives round(1.2) = 1, so
	        // u = 0.25 and v runs about 0.333 to 0.667.
	        texoffset = (float) Math.round(currentFrame - 0.5f - fpr*currow) / 
	        		((fpr) * 1.0f);
	        texw=texoffset + timePerFrame;
	        
	        ptexoffset = currow * ptimePerFrame;
	        ptexh = ptexoffset + ptimePerFrame;
	        
	        if(label == "")  {
	        	SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
	        			texoffset, ptexoffset,
	        			texw, ptexh, texoffx, texoffy});
	        } else  {
	        	SpriteRenderer2.drawAtlasFrame(tex, label, cropable, size1, size2, offset1, offset2,
						texoffset, ptexoffset,
						texw, ptexh, texoffx, texoffy);
	        }
	    }
	    
    	frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * fps ;
    	// Simple check to sync up with the end of the animation cycle.
    	if(frame>= (totalframes-1))  {// last frame
    		// Wraps one frame before the end, at totalframes - 1.
    		frame = 0.0f;
    	}
	}

	// Grid animation; frac shrinks the frame width (horizontal) or the row height (vertical).
	public void drawGridDirectional(int tex, boolean cropable, float size1, float size2, float offset1, 
			float offset2, float texoffx, float texoffy, float fps, int totalframes, int frames,
			float frac, boolean horizontal)
	{
		float timePerFrame;
		float currentFrame;

		// Shrinking by 'frac' narrows the sampled cell but not the column step. Columns still
		// start at multiples of 1/fpr.
		int fpr = totalframes / frames;
	    timePerFrame = 1.0f/(fpr);
	    if(horizontal == true)  {
	    	timePerFrame *= frac;
	    }
	    float ptimePerFrame = 1.0f/frames;
	    if(horizontal == false)  {
	    	ptimePerFrame *= frac;
	    }

	    // frame to draw
	    currentFrame = frame;

	    int currow = (int)(currentFrame/fpr);

	    if(currentFrame >= 0.0f  &&  currentFrame < totalframes) {
	        // Draw the current frame.
	        float texoffset, texw, ptexoffset, ptexh;
	        texoffset = (float) Math.round(currentFrame - 0.5f - fpr*currow) / 
	        		((fpr) * 1.0f);
	        texw=texoffset + timePerFrame;
	        
	        // For vertical shrinking the row step uses the reduced height as well. Frames 4 with
	        // frac 0.5 puts rows 0.125 apart.
	        ptexoffset = currow * ptimePerFrame;
	        ptexh = ptexoffset + ptimePerFrame;
	        
	        	SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
	        			texoffset, ptexoffset,
	        			texw, ptexh, texoffx, texoffy});
	    }
	    
    	frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * fps ;
    	// Simple check to sync up with the end of the animation cycle.
    	if(frame>= (totalframes))  {// last frame
    		// Unlike the other grid methods, this one wraps only at totalframes.
    		frame = 0.0f;
    	}
	}

	// The row index is passed as the top texture coordinate; the frame is held at the last one.
	public void drawStripRowClamped(int tex, boolean cropable, float size1, float size2, float offset1,
			float offset2, float texoffx, float texoffy, float fps, int frames)
	{
		float timePerFrame;
		float currentFrame;

		timePerFrame = 1.0f/(float)frames;

		// frame to draw
		currentFrame = frame;

		// Inside the drawn range frame < frames, so currow is always 0 when drawn. The top
		// coordinate is then 0 and u is floor(frame) / frames.
		int currow = (int)(currentFrame/frames);

		if(currentFrame >= 0.0f  &&  currentFrame < frames) {
			// Draw the current frame.
			float texoffset;
			texoffset = (float) Math.round(currentFrame - 0.5f - currow*frames) /
					(frames * 1.0f);

			SpriteRenderer2.drawSpriteScaled(tex, cropable, new float[] {size1, size2, offset1, offset2,
					texoffset, currow * 1.0f,
					texoffset + timePerFrame, 1.0f, texoffx, texoffy});
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps ;
		if(frame>= (frames-1))  {// last frame
			// Held at the last frame, which is still drawn on every later call.
			frame = (frames-1);
		}
	}

	public void drawGridAlpha(int tex, float size1, float size2, float offset1, float offset2,
			float texoffx, float texoffy, float fps, int totalframes, int frames, float alpha, float scale)
	{
		float timePerFrame;
		float currentFrame;

		int fpr = totalframes / frames;
		timePerFrame = 1.0f/(fpr);
		float ptimePerFrame = 1.0f/frames;

		// frame to draw
		currentFrame = frame;

		int currow = (int)(currentFrame/fpr);

		if(currentFrame >= 0.0f  &&  currentFrame < totalframes) {
			// Draw the current frame.
			float texoffset, texw, ptexoffset, ptexh;
			texoffset = (float) Math.round(currentFrame - 0.5f - fpr*currow) /
					((fpr) * 1.0f);
			texw=texoffset + timePerFrame;

			ptexoffset = currow * ptimePerFrame;
			ptexh = ptexoffset + ptimePerFrame;

			// Alpha and scale are forwarded to the renderer. Frame layout is the same as
			// drawGridLabeledFlagged.
			SpriteRenderer2.drawSpriteTransformed(tex, alpha, true, new float[] {size1, size2, offset1, offset2,
					texoffset, ptexoffset,
					texw, ptexh, scale, texoffx, texoffy});
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps ;
		// Simple check to sync up with the end of the animation cycle.
		if(frame>= (totalframes-1))  {// last frame
			frame = 0.0f;
		}
	}

	// World
	public void drawStripWrapping(int tex, float size1, float size2, float offset1, 
			float offset2, float interval, int frames)
	{
		float timePerFrame;
		float currentFrame;

	    timePerFrame = 1.0f/(float)frames;

	    // frame to draw
	    currentFrame = frame;

	    if(currentFrame >= 0.0f  &&  currentFrame < frames) {
	        // Draw the current frame.
	        float texoffset, texw, texh;
	        texoffset = (float) Math.round(currentFrame + 0.5f) / (float) frames;
	        texw=texoffset + timePerFrame;
	        texh=1.0f;
	        
	        SpriteRenderer2.drawSpriteScaled(tex, true, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texw, texh,
					0.5f, 0.5f});
	    }
	    
	    frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
                1000.0f) * interval;
	    // Simple check to sync up with the end of the animation cycle.
	    if(frame>= frames-1)
	    {
	    	frame=0.0f;
	    }
	}

	/**
	 * drawEightFramePingPong overwrites this flag itself at each end.
	 */
	public void setForward(boolean forward) {
		this.forward = forward;
	}

	public float getFrame() {
		return frame;
	}

	// Returns false once the last frame is reached; the frame then stays there.
	public boolean drawEightFrameSpriteOnce(int tex, float size1, float size2, float offset1, float offset2,
			float fps, float scale)
	{
		float currentFrame;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
			// Draw the current frame.
			float texoffset;
			// The +1 column shift applies here as well, so frame 0 draws the second column.
			texoffset = (float) Math.round(currentFrame + 0.5f) / 8.0f;

			SpriteRenderer2.drawSprite(tex, size1, size2, offset1, offset2,
					texoffset, 0.0f,
					0.125f + texoffset, 1.0f, scale, 0.5f, 0.5f);
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		if(frame>= 7.0f)
		{
			// Held at 7 and returns false on every later call until reset().
			frame=7.0f;
			return false;
		}
		return true;
	}

	// Sixteen frames in two rows of eight; returns false when the cycle wraps around.
	public boolean drawSixteenFrameLoop(int tex, boolean cropable, float size1, float size2, float offset1,
			float offset2, float texoffx, float texoffy, float interval, float fps)
	{
		float currentFrame;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f)  {
			float texoffset;
			// First row uses floor, so frame 3.9 draws column 3 with v running 0 to 0.5.
			texoffset = (float) Math.round(currentFrame - 0.5f) / 8.0f;

			SpriteRenderer2.drawSpriteScaled(tex, cropable, size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texoffset + 0.125f, 0.5f, texoffx, texoffy, interval);
		} else if(currentFrame >= 8.0f  &&  currentFrame < 16.0f)  {
			float texoffset;
			// Second row uses round-to-nearest. Frame 8.6 gives round(0.6) = 1, so u = 0.125.
			texoffset = (float) Math.round(currentFrame - 8.0f) / 8.0f;

			SpriteRenderer2.drawSpriteScaled(tex, cropable, size1, size2, offset1, offset2,
					texoffset, 0.5f,
					texoffset + 0.125f, 1.0f, texoffx, texoffy, interval);
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		if(frame>= 15.0f)
		{
			// Wrap happens at 15, so the true return resumes on the next call.
			frame=0.0f;
			return false;
		}
		return true;
	}

	// Sixteen frames in two rows of eight; returns true once the last frame is reached.
	public boolean drawSixteenFrameOnce(int tex, boolean cropable, float size1, float size2, float offset1,
			float offset2, float texoffx, float texoffy, float interval, float fps)
	{
		float currentFrame;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f)  {
			float texoffset;
			texoffset = (float) Math.round(currentFrame - 0.5f) / 8.0f;

			SpriteRenderer2.drawSpriteScaled(tex, cropable, size1, size2, offset1, offset2,
					texoffset, 0.0f,
					texoffset + 0.125f, 0.5f, texoffx, texoffy, interval);
		} else if(currentFrame >= 8.0f  &&  currentFrame < 16.0f)  {
			float texoffset;
			texoffset = (float) Math.round(currentFrame - 8.0f) / 8.0f;

			SpriteRenderer2.drawSpriteScaled(tex, cropable, size1, size2, offset1, offset2,
					texoffset, 0.5f,
					texoffset + 0.125f, 1.0f, texoffx, texoffy, interval);
		}

		frame+=((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) /
				1000.0f) * fps;
		if(frame>= 15.0f)
		{
			// Held at 15, which still draws the second row at round(7.0) = 7, u = 0.875.
			frame=15.0f;
			return true;
		}
		return false;
	}

	// Sixteen frames played over 'duration' milliseconds; returns false when the cycle wraps around.
	public boolean drawSixteenFrameTimed(int tex, float size1, float size2, float offset1, float offset2,
			float texoffx, float texoffy, float duration)
	{
		float currentFrame;
		// Computed once so the same advance is applied to both the position and the accumulator.
		// Wrapping at 15 makes a cycle take 15/16 of the duration, e.g. 750 ms for 800.
		float step = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / duration * 16.0f;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f)  {
			float texoffset;
			texoffset = (float) Math.round(currentFrame - 0.5f) / 8.0f;
			elapsed += step;

			SpriteRenderer2.drawSprite(tex, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					0.125f + texoffset, 0.5f, texoffx, texoffy});
		} else if(currentFrame >= 8.0f  &&  currentFrame < 16.0f)  {
			float texoffset;
			texoffset = (float) Math.round(currentFrame - 8.0f) / 8.0f;
			elapsed += step;

			SpriteRenderer2.drawSprite(tex, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.5f,
					0.125f + texoffset, 1.0f, texoffx, texoffy});
		}

		frame += step;
		if(frame>= 15.0f)
		{
			frame=0.0f;
			return false;
		}
		return true;
	}

	// Plays eight frames back and forth, turning around at either end.
	public void drawEightFramePingPong(int tex, float size1, float size2, float offset1, float offset2,
			float fps)
	{
		float currentFrame;
		float step = ((GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / 1000.0f) * fps;

		// frame to draw
		currentFrame = frame;

		if(currentFrame >= 0.0f  &&  currentFrame < 8.0f) {
			float texoffset;
			texoffset = (float) Math.round(currentFrame - 0.5f) / 8.0f;

			SpriteRenderer2.drawSprite(tex, new float[] {size1, size2, offset1, offset2,
					texoffset, 0.0f,
					0.125f + texoffset, 1.0f,
					0.5f, 0.5f});
		}

		// Unlike drawLabeledPingPong, the direction flips here at each end. Frame 7 draws column 7
		// (round(6.5) = 7) and frame 0 draws column 0.
		if(forward)  {
			frame += step;
			if(frame >= 7.0f)  {
				frame = 7.0f;
				forward = false;
			}
		} else  {
			frame -= step;
			if(frame <= 0.0f)  {
				frame = 0.0f;
				forward = true;
			}
		}
	}

	// Draws the given frame of a sixteen frame sheet (two rows of eight) without animating.
	public static void drawSixteenFrameStatic(int tex, float size1, float size2, float offset1, float offset2, 
				float texoffx, float texoffy, float frame)
	 {
	   // Static: it uses only the given frame and never touches an instance's state.
	   if(frame >= 0.0f &&  frame < 8.0f)  {
	       float texoffset, texw, texh;
	       texoffset = (float) Math.round(frame - 0.5f) / 8.0f;
	       texw=texoffset + 0.125f;
	       texh=1.0f/2;
	   
	       SpriteRenderer2.drawSpriteScaled(tex, false, new float[] {size1, size2, offset1, offset2,
				texoffset, 0.0f,
				texw, texh, texoffx, texoffy});
		     
	   } else if(frame >= 8.0f &&  frame < 16.0f)  {
	       float texoffset, texw, texh;
	       // Frame 12.4 gives round(4.4) = 4, so u runs from 0.5 to 0.625 in the lower half.
	       texoffset = (float) Math.round(frame - 8.0f) / 8.0f;
	       texw=texoffset + 0.125f;
	       texh=1.0f;
	   
	       SpriteRenderer2.drawSpriteScaled(tex, false, new float[] {size1, size2, offset1, offset2,
	    		    texoffset, 0.5f,
	    		    texw, texh, texoffx, texoffy});
	   }
	   
	   if(frame > 15.0f)  {
	   }
	 }
}
