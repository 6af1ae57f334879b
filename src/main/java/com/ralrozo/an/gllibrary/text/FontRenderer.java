package com.ralrozo.an.gllibrary.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Renders text from a glyph texture built from a TrueType font.
 */
public class FontRenderer {

	// Characters pre-cached by the default constructor
	private static final String BASIC_GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 %.-&$+!:?/,";

	private final Paint fillPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private Canvas canvas = new Canvas();
	/**
	 * Insertion order matters here. loadFont measures, draws and assigns UVs in three separate
	 * passes over this map. Each glyph's UV rect matches its pixels only because all three passes
	 * visit the glyphs in the same order.
	 */
	private final Map<Integer, Glyph> glyphs = new LinkedHashMap<Integer, Glyph>();
	/**
	 * Caller ids key drawTextAligned and drawTextSingleLine.
	 */
	private Map<Integer, Vector3> layouts = new HashMap<Integer, Vector3>();
	/**
	 * Capacity-keyed batches: drawTextBlock uses 2 × capacity, and drawTextCapped uses the
	 * capacity itself.
	 */
	private Map<Integer, Vector3> capacityLayouts = new HashMap<Integer, Vector3>();
	private int cellWidth, cellHeight;
    private int textureId;
    
    /**
     * Constructs a new renderer with the basic set of characters.
     */
    public FontRenderer()
    {   
        for(int i = 0; i < BASIC_GLYPHS.length(); i++)
        {
            Glyph fontGlyph = new Glyph(BASIC_GLYPHS.charAt(i));
            this.glyphs.put(Integer.valueOf(BASIC_GLYPHS.charAt(i)), fontGlyph);
        }
        
        // These stay zero until loadFont runs. Before that, every text height is 0 and always
        // passes the height check.
        this.cellWidth = 0;
        this.cellHeight = 0;        
    }
    
    /**
     * Constructs a new renderer with a custom set of characters.
     * @param customGlyphs Characters to pre-cache.
     */
    public FontRenderer(String customGlyphs)
    {   
        for(int i = 0; i < customGlyphs.length(); i++)
        {
            Glyph fontGlyph = new Glyph(customGlyphs.charAt(i));
            // A repeated character keeps its first position in the map; the second put only
            // replaces its Glyph.
            this.glyphs.put(Integer.valueOf(customGlyphs.charAt(i)), fontGlyph);
        }
        
        this.cellWidth = 0;
        this.cellHeight = 0;        
    }
    
    public void loadFont(Context context, String ttfFile, float fontSize, int fillColor, boolean useStroke, float strokeWidth, int strokeColor, float shadowRadius, float shadowX, float shadowY, int shadowColor)
    {        
        float converted_stroke = Math.round(SpriteRenderer2.toVirtualY(strokeWidth * SpriteRenderer2.unitScale));        // convert the stroke size according to zoom level
        
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setFilterBitmap(true);
        this.strokePaint.setTextSize(fontSize);
        this.strokePaint.setColor(strokeColor);
        this.strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.strokePaint.setStrokeWidth(converted_stroke);
        
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setTextSize(fontSize);
        this.fillPaint.setColor(fillColor);
        this.fillPaint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        this.fillPaint.setFilterBitmap(true);
        
        // Try to use custom ttf font file if specified.
        if(ttfFile != null && ttfFile.length() > 0)
        {
            try {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), ttfFile);                
                this.strokePaint.setTypeface(typeface);
                this.fillPaint.setTypeface(typeface);
            }
            catch(Exception e)
            {
                // keep the default typeface
            }
        }
        
        
        // Metrics must be read after the typeface is set, or the cell sizes come from the default
        // font.
        Paint.FontMetrics metrics = this.fillPaint.getFontMetrics();
        
        // Compute some cell relative font values
        float fontHeight = Math.round(Math.abs(metrics.bottom) + Math.abs(metrics.top) + 5.0f);
        float fontDescend = Math.round(Math.abs(metrics.descent));
                        
        // Width of the image to render the glyphs on
        int target_width = 512;
        
        // Big fonts get a larger texture
        float max_size = fontSize > 120.0f ? 120.0f : fontSize;

        // Only sizes above 75 switch to a 1024-pixel-wide texture. A size of 60 keeps 512, while
        // 100 or 200 get 1024.
        if(max_size > 75) // Medium Fonts
        {
            target_width = 1024;
        } 
                                        
        int rowHeight = 0;
        float pos_x = 0;
        float pos_y = 0;
        float biggest_x = 0;
        float biggest_y = 0;
        boolean grewHigh = false;
        
        char[] charArray = new char[1];
        float[] widthArray = new float[1];
        
        // Pre-Cache the height and width of each intended glyph
        Iterator<Map.Entry<Integer, Glyph>> it;
        it = this.glyphs.entrySet().iterator();
        
        while(it.hasNext())
        {
            Map.Entry<Integer, Glyph> element = it.next();
            Glyph fontGlyph = element.getValue();
            
            // Get the bounds of the glyph and create a rect for the image
            charArray[0] = fontGlyph.character;
            this.fillPaint.getTextWidths(charArray, 0, 1, widthArray);
            // Width comes from fillPaint, so the stroke is added by hand. An advance of 20 with
            // stroke 3 gives 25; a j adds another 5 (30), and an f adds another 2.
            fontGlyph.width =  widthArray[0] + (converted_stroke + 2);
            
            // The j and J characters require extra space
            if(charArray[0] == 'j' || charArray[0] == 'J')
                fontGlyph.width += converted_stroke + 2;
            
            // The f character require extra space
            if(charArray[0] == 'f')
                fontGlyph.width += 2;
            
            
            // Tracks the widest glyph (rounded), not a row height. cellWidth is this value plus 6.
            if(fontGlyph.width  > rowHeight)
                rowHeight = Math.round(fontGlyph.width); // otherwise use default text cell size
            
            
            pos_x += fontGlyph.width;
            
            // Wraps after the pen has already advanced, checking room for one more glyph of the
            // same width. A wrap restarts at x = 3.
            if(pos_x + fontGlyph.width >= target_width)
            {
                pos_x = 3;
                pos_y += fontHeight;
                grewHigh = true;
            }
            else
                biggest_x = Math.round(fontHeight + pos_x);
        }
        
        // The glyphs needed more than one row: use the full texture width.
        if(grewHigh)
            biggest_x = target_width;
        
        
        // We needed more rows publish the incremental height of the image glyph map.
        biggest_y = Math.round(pos_y + fontHeight);
        
        this.strokePaint.getTextWidths(charArray, 0, 1, widthArray);
                
        // Store font cell size - biggest width found
        this.cellWidth = Math.round(rowHeight + 6);
        this.cellHeight = Math.round(fontHeight + 0);
        
        // Count the rows with the wrap rule of the drawing and UV passes
        float row_x = 0;
        int rows = 1;
        for (Glyph rowGlyph : this.glyphs.values())
        {
            row_x += rowGlyph.width;
            if (row_x + this.cellWidth > Math.round(biggest_x))
            {
                row_x = 0;
                rows++;
            }
        }
        biggest_y = rows * this.cellHeight;
        
        // Create a target bitmap for the font
        Bitmap glyphImage = Bitmap.createBitmap(Math.round(biggest_x), Math.round(biggest_y), Bitmap.Config.ARGB_8888);
        
        // Assign Canvas to draw text
        this.canvas.setBitmap(glyphImage);
        
        
        // Draw defined glyphs onto created bitmap image
        float left = 3;
        // Pen y is the baseline. Placing it descent + 1 above the cell bottom keeps descenders
        // inside the row.
        float right = this.cellHeight - 1 - fontDescend + 0;
        float x = left;
        float y = right;
        
        it = this.glyphs.entrySet().iterator();
        
        while(it.hasNext())
        {
            Map.Entry<Integer, Glyph> element = it.next();
            Glyph fontGlyph = element.getValue();
            
            charArray[0] = fontGlyph.character;
                        
            // Draw text on the canvas - only adjust x
            if('j' == charArray[0] || 'J' == charArray[0])
            {
                float j_offset = 2;
                if(useStroke)
                {
                    this.canvas.drawText(charArray, 0, 1, x + converted_stroke + j_offset, y, this.strokePaint);
                }
                
                this.canvas.drawText(charArray, 0, 1, x + converted_stroke + j_offset, y, this.fillPaint);
                x += fontGlyph.width;   
            }
            else if('f' == charArray[0])
            {
                if(useStroke)
                    this.canvas.drawText(charArray, 0, 1, x - 1, y, this.strokePaint);
                
                this.canvas.drawText(charArray, 0, 1, x - 1, y, this.fillPaint);
                x += fontGlyph.width;
            }
            else
            {
                if(useStroke)
                    this.canvas.drawText(charArray, 0, 1, x, y, this.strokePaint);
                
                this.canvas.drawText(charArray, 0, 1, x, y, this.fillPaint);
                                
                x += fontGlyph.width;
            }
            
            // Increment the canvas width else set size to 0 and grow the canvas height
            if(x + cellWidth - left > Math.round(biggest_x))
            {
                x = left;
                y += this.cellHeight;
            }
        }
        
        // Generate Canvas Bitmap as a GLES texture
        try
        {            
            // GL calls need a current context on the calling thread, so loadFont must run on the
            // GL thread.
            int[] temp = new int[1];
            GLES20.glGenTextures(1, temp, 0);
            
            // Bind the texture        
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, temp[0]);
            
            // Setup the texture for scaling
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            
            // Clamp texture coordinates outside the 0 to 1 range to the edge
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            
            // Upload the bitmap
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, glyphImage, 0);
            // texImage2D copies the pixels, so the bitmap can be freed right away.
            glyphImage.recycle();
            
            if (this.textureId != 0)
                GLES20.glDeleteTextures(1, new int[] { this.textureId }, 0);
            this.textureId = temp[0];
        }
        catch(Exception e)
        {
            // texture creation failed, keep the previous texture id
        }
                
        // Compute the texture coordinate's for each character and store them
        int image_width = Math.round(biggest_x);
        x = 0;
        y = 0;
        
        it = this.glyphs.entrySet().iterator();
        
        while(it.hasNext())
        {
            Map.Entry<Integer, Glyph> element = it.next();
            Glyph fontGlyph = element.getValue();
            
            // set the UV texture scaling coordinates 
            fontGlyph.quad.set(image_width, Math.round(biggest_y), x + 1, y + 3, fontGlyph.width, this.cellHeight - 2);
            
            x += fontGlyph.width;
            
            if((x + this.cellWidth) > image_width)
            {
                x = 0;
                y += this.cellHeight;
            }   
        }
                
    }
    
    /**
     * Rounds up the size of requested texture to the closest power of 2 size.
     * @param size Requested texture size.
     * @return Best power-of-2 texture size based on input.
     */
    public static int roundUpPow2(int size)
    {
        // Returns the first QuadShader.fontSizes entry strictly greater than size, or 0 when there
        // is none. A size equal to an entry takes the next one.
        int found_size = 0;
        
        for(int i = 0; i < QuadShader.fontSizes.length; i++)
        {
            if(size < QuadShader.fontSizes[i])
            {
                found_size = QuadShader.fontSizes[i];
                break;
            }
        }
        
        return found_size;
    }
    
    /**
     * align = 0 (center)
     * align = 1 (left of x)
     * align = 2 (right of x)
     * @param uniqueId
     * @param text
     * @param x
     * @param y
     * @param maxWidth
     * @param maxHeight
     * @param size
     * @param spacing
     * @param color
     * @param alpha
     * @param align
     */
    public void drawTextAligned(int uniqueId, String text, float x, float y, float maxWidth, float maxHeight, float size, float spacing, int color, float alpha, int align) {        

		// text must be non-null, because its length is read here before any null handling below.
		int n = text.length();
        Vector3 dimensions = layouts.get(uniqueId);
		
		float fontScale;
        float baseLine = 0;
        float textWidth = 0;
        float textHeight = 0;
        
		// Layout is fitted once per uniqueId. Later calls reuse the cached width, height,
		// scale and batch, with the same baseline as the first call.
		if (dimensions == null) {
			int trial = 0;
			fontScale = size;
			boolean success;
			
			// At most four tries, and the cut grows with each try. For size 1 the scale goes 0.9,
			// 0.7, 0.4 and stops there.
			do {
                
                success = false;
                trial++;
                
                // Calc the Rect Height and then check if it fits
                textHeight = cellHeight * fontScale;
                textHeight = SpriteRenderer2.toVirtualY(textHeight * SpriteRenderer2.unitScale);

                // Height is checked first. When it doesn't fit, width is not measured and
                // textWidth keeps its last value (0 on the first try).
                if (textHeight <= maxHeight) {
                    
                    baseLine = y;
                    
					if (text == null) {
						text = "null";
					}
	
					n = text.length();
					textWidth = 0;
					for (int i = 0; i < n; i++) {
						// Unknown characters measure as a space. If no space is cached either,
						// glyph is null and adds no width.
						final Glyph glyph = glyphFor(Math.round(text
								.charAt(i)));
						// Width is in unscaled cell pixels; the alignment step converts it with
						// toVirtualX.
						if (glyph != null)
							textWidth += (glyph.width + spacing) * fontScale;
					}
                    
					// For the case: Text is too big for frame
                    if(textWidth > maxWidth)
                        success = false;
                    else
                        success = true;
                    
                }
                else
                {
                    baseLine = y;
                }
				
				// Text doesn't fit: shrink the scale and retry
	            if(!success && trial < 4)
	            {
	                fontScale -= ((size / 10) *trial);
	            }				

			} while (!success && trial < 4);

			dimensions = new Vector3();
			dimensions.x = fontScale;
			dimensions.y = textWidth;
			dimensions.z = textHeight;

			dimensions.transform = new MeshBatch();
			// Two quads per character, one for the shadow pass and one for the text. Later strings
			// under this id must not be longer than the first.
			dimensions.transform.allocate(2 * n);
			layouts.put(uniqueId, dimensions);
		} else {
			fontScale = dimensions.x;
			baseLine = y;
		}

		int align_adj = 0;
		// 0 centres on x, 1 ends at x, 2 starts at x, and any other value leaves x unchanged.
		if (align == 0) {
			// center text
			align_adj = 1;
	    }
        else if(align == 1)
        {
            // text ends at x
            align_adj = 2;
        }
        else if(align == 2){
            // text starts at x
        	align_adj = 3;
        }
		
		float xOff = 0;        
	    
		switch (align_adj) {
        case 1: // center text - default
            xOff = SpriteRenderer2.toVirtualX(dimensions.y * SpriteRenderer2.unitScale); // Analog to center
            xOff = xOff/2;
            x = x - xOff;
            break;
        case 2: // text ends at x
            xOff = SpriteRenderer2.toVirtualX(dimensions.y * SpriteRenderer2.unitScale);
            x = x - xOff;
            break;
        // Case 3 computes xOff but keeps x.
        case 3: // text starts at x
            xOff = SpriteRenderer2.toVirtualX(dimensions.y * SpriteRenderer2.unitScale);
            break;
        default:
            break;
        }
		float yOff = dimensions.z / 2;
	    
        // The half-height shift centres the text on y: y = 100 and textHeight = 20 give 90 to 110.
        baseLine -= yOff;

		final MeshBatch transform = dimensions.transform;

				
		transform.clear2(2 * n);

		// Render drop shadow & outline

            // Shadow
			float shadow_x =  x;
			// Shadow quads go first so the text quads that follow, drawn in the same glDrawArrays
			// call, paint over them.
			float shadow_y = baseLine + 1 * fontScale;

			for (int i = 0; i < n; i++) {
				final Glyph glyph = glyphFor(Math.round(text.charAt(i)));
				if (glyph != null) {
					boolean flipped = false;
					transform.addGlyph(flipped, shadow_x, shadow_y, glyph,
							fontScale, dimensions.z);
					shadow_x += SpriteRenderer2.toVirtualX((glyph.width + spacing)
							* fontScale * SpriteRenderer2.unitScale);
				}
			}
			
			// Regular Text
			float regular_x = x;
			float regular_y = baseLine;

			for (int i = 0; i < n; i++) {
				final Glyph glyph = glyphFor(Math.round(text.charAt(i)));
				if (glyph != null) {
					boolean flipped = false;
					transform.addGlyph(flipped, regular_x, regular_y, glyph,
							fontScale, dimensions.z);
					regular_x += SpriteRenderer2.toVirtualX((glyph.width + spacing)
							* fontScale * SpriteRenderer2.unitScale);
				}
			}
        
		transform.upload(false);

		// Callers pass alpha as 0–255, but draw takes 0–1; for example, 128 becomes about 0.502.
		alpha = alpha / 255.0f;

		// draw the string and apply shader
		transform.draw(this.textureId, color, alpha);

	}

    /**
     * Draw the string to the GL scene.
     * @param text String - String to use on the GL scene.
     * @param x float - X position to place string.
     * @param y float - Y position to place string.
     * @param align int - Alignment of text from specified position { center / left / right }
     * @param color int - Color to render text
     * @param size float - Size of text render.
     * @param spacing Spacing between letters in text
     */
	public void drawTextBlock(int uniqueId, String text, float x, float y, float width, float height, float size, float spacing, int color, float alpha, int align)
    {
        int n = text.length();
		int key_n = 0;
		
		if (n <= uniqueId) {
			key_n = uniqueId;
		} else {
			// When n <= uniqueId, uniqueId serves as the capacity; for example, uniqueId 32 with
			// 10 characters gives 32 per pass. Otherwise roundUpPow2 sets it, and a 0 result gives
			// a batch that cannot take a glyph.
			key_n = roundUpPow2(n);
		}
		
        // Batches are shared by all strings of the same capacity
        Vector3 dimensions = this.capacityLayouts.get(key_n * 2);
        if(dimensions == null)
        {
            dimensions = new Vector3();
            dimensions.transform = new MeshBatch();
            dimensions.transform.allocate(2 * key_n);     
            this.capacityLayouts.put(2 * key_n, dimensions);
        }
        
        float fontScale;
        float baseLine = 0;
        float textWidth = 0;
        float textHeight = 0;
        
        // The layout is recomputed on every call
        int trial = 0;
        fontScale = size;
        boolean success;
        do
        {
            success = false;
            trial++;
                            
            // Calc the Rect Height and then check if it fits
            textHeight = cellHeight * fontScale;
            textHeight = SpriteRenderer2.toVirtualY(textHeight * SpriteRenderer2.unitScale);

            if(textHeight <= height)
            {
                
                baseLine = y - (textHeight / 2);
                
    			if(text == null)
    				text = "null";

                n = text.length();
                textWidth = 0;
    		    for(int i = 0; i < n; i++)
    		    {
    		    	final Glyph glyph = this.glyphFor(Math.round(text.charAt(i)));
    		    	if(glyph != null)
	    	            textWidth  += (glyph.width + spacing) * fontScale;
    		    }
                
				// For the case: Text is too big for frame
                if(textWidth > width)
                    success = false;
                else
                    success = true;
                
            }
            else
            {
                baseLine = y;
            }
            
            // Text doesn't fit: shrink the scale and retry
            if(!success && trial < 4)
            {
                fontScale -= ((size / 10) *trial);
            }
            
        }
        while(!success && trial < 4);
        
        // Adapt the text location according to the text alignment
	    int align_adj = 0;
        if(align == 0)
        {
            // center text
            align_adj = 1;
        }
        else if(align == 1)
        {
            // text ends at x
            align_adj = 2;
        }
        else if(align == 2){
            // text starts at x
            align_adj = 3;
        }
        
        float xOff =0;
        switch (align_adj) {
        case 1: // center text - default
            xOff = SpriteRenderer2.toVirtualX(textWidth * SpriteRenderer2.unitScale); // Analog to center
            xOff = xOff/2;
            x = x - xOff;
            break;
        case 2: // text ends at x
            xOff = SpriteRenderer2.toVirtualX(textWidth * SpriteRenderer2.unitScale);
            x = x - xOff;
            break;
        case 3: // text starts at x
            xOff = SpriteRenderer2.toVirtualX(textWidth * SpriteRenderer2.unitScale);
            break;
        default:
            break;
        }
                
        
        final MeshBatch transform = dimensions.transform;
	
        transform.clear2(2 * key_n);
        
        // To draw more than one layer of the strings we have to use a slighty diff approach
        for(int z = 0; z < 2; z++)
        {
            float xx = x, yy = baseLine;
            
            if(z == 0)
            {
                // Move the shadow below the glyph
                float scale = 1.0f;
                yy += scale * fontScale;
            }
                        
            for(int i = 0, len = text.length(); i < len; i++)
            {
            	final Glyph glyph = this.glyphFor(Math.round(text.charAt(i)));
                if(glyph != null)
                {
                    transform.addGlyph(false, xx, yy,  glyph, fontScale, textHeight);
                    
                    // Update the various screen positions expressing where to place the glyphmap
                    xx += SpriteRenderer2.toVirtualX((glyph.width + spacing) * fontScale * SpriteRenderer2.unitScale);
                }
            }
        }
        
        // Passed the buffers
        transform.upload(false);
        
        alpha = alpha / 255.0f;
        
        // draw the string and apply shader
        transform.draw(this.textureId, color, alpha);
	}
    
    public void drawTextSingleLine(int uid, String text, float x, float y, float w, float h, float size, float spacing, int color, float alpha, int align) {
		Vector3 dimensions = layouts.get(uid);

		int n = text.length();
		
		float fontScale;
        float baseLine = 0;
        float textWidth = 0;
        float textHeight = 0;

		if (dimensions == null) {
			
			int trial = 0;
            fontScale = size;
            boolean success;
            do
            {
                success = false;
                trial++;
                
                textHeight = cellHeight * fontScale;
                textHeight = SpriteRenderer2.toVirtualY(textHeight * SpriteRenderer2.unitScale);

                if(textHeight <= h)
                {
                    baseLine = y;

                    if(text == null)
        				text = "null";

                    textWidth = 0;
        		    for(int i = 0; i < n; i++)
        		    {
        		    	final Glyph glyph = this.glyphFor(Math.round(text.charAt(i)));
        		    	if(glyph != null)
    	    	            textWidth  += (glyph.width + spacing) * fontScale;
        		    }
                    
					// For the case: Text is too big for frame
                    if(textWidth > w)
                        success = false;
                    else
                        success = true;
                    
                }
                else
                {
                    baseLine = y;
                }
                
                if(!success && trial < 4)
                {
                    fontScale -= ((size / 10) *trial);
                }
                
            }
            while(!success && trial < 4);
            
			
			dimensions = new Vector3();
			dimensions.x = fontScale;
            dimensions.y = textWidth;
            dimensions.z = textHeight;

			dimensions.transform = new MeshBatch();
			// Single pass with one quad per character. Later strings under this uid must not be
			// longer than the first.
			dimensions.transform.allocate(n);     
			this.layouts.put(uid, dimensions);
		} 
		else {
            fontScale = dimensions.x;
            baseLine = y;
        }

		int align_adj = 0;
        if(align == 0){
            // center text
            align_adj = 1;
        }
        else if(align == 1){
            // text ends at x
            align_adj = 2;
        }
        else if(align == 2){
            // text starts at x
            align_adj = 3;
        }
        
        float xOff =0;
        switch (align_adj) {
        case 1: // center text - default
            xOff = SpriteRenderer2.toVirtualX(dimensions.y * SpriteRenderer2.unitScale); // Analog to center
            xOff = xOff/2;
            x = x - xOff;
            break;
        case 2: // text ends at x
            xOff = SpriteRenderer2.toVirtualX(dimensions.y * SpriteRenderer2.unitScale);
            x = x - xOff;
            break;
        case 3: // text starts at x
            xOff = SpriteRenderer2.toVirtualX(dimensions.y * SpriteRenderer2.unitScale);
            break;
        default:
            break;
        }
        
        // The same half-height shift as in drawTextAligned.
        baseLine -= dimensions.z / 2;
		
		final MeshBatch transform = dimensions.transform;
				
		
		transform.clear2(n);
		for(int i = 0, len = text.length(); i < len; i++){
	    	final Glyph glyph = this.glyphFor(Math.round(text.charAt(i)));
	        if(glyph != null){
	        		// Quad size uses the cached scale dimensions.x and the advance uses
	        		// fontScale, which holds the same cached scale on every call.
	        		transform.addGlyph(false, x, baseLine, glyph, dimensions.x, dimensions.z);	        		
	            	x += SpriteRenderer2.toVirtualX((glyph.width + spacing) * fontScale * SpriteRenderer2.unitScale);
	        }
	    }
		transform.upload(false);
		
		alpha = alpha / 255.0f;	
		transform.draw(this.textureId, color, alpha);
	}
    
    public void drawTextCapped(int uid, String text, float x, float y, float w, float h, float size, float spacing, int color, float alpha, int align) {        
        int n = text.length();
        int key_n = 0;
        
        if (n <= uid) {
        	key_n = uid;
        } else {
        	key_n = roundUpPow2(n);
        }
        
        // Batches are shared by all strings of the same capacity
        Vector3 dimensions = capacityLayouts.get(key_n);
        if (dimensions == null) {
			dimensions = new Vector3();
			dimensions.transform = new MeshBatch();
			dimensions.transform.allocate(key_n);     
			capacityLayouts.put(key_n, dimensions);
        }
        
        float textHeight;
        float baseLine = y;
        float fontScale = size;
        float textWidth = 0;
        
        // The layout is recomputed on every call
    	int trial = 0;
        boolean success;
        do
        {
            success = false;
            trial++;
            
            textHeight = cellHeight * fontScale;
            textHeight = SpriteRenderer2.toVirtualY(textHeight * SpriteRenderer2.unitScale);

            if(textHeight <= h)
            {
                // Unlike the other draw methods, baseLine is not shifted again, so the text is
                // centred on y. For example, y = 100 and textHeight = 20 span 90 to 110.
                baseLine = y - (textHeight / 2);

                if(text == null)
    				text = "null";

                textWidth = 0;
    		    for(int i = 0; i < n; i++)
    		    {
    		    	final Glyph glyph = this.glyphFor(Math.round(text.charAt(i)));
    		    	if(glyph != null)
	    	            textWidth  += (glyph.width + spacing) * fontScale;
    		    }
                
				// For the case: Text is too big for frame
                if(textWidth > w)
                    success = false;
                else
                    success = true;
                
            }
            else
            {
                baseLine = y;
            }
            
            if(!success && trial < 4)
            {
                fontScale -= ((size / 10) *trial);
            }
            
        }
        while(!success && trial < 4);
        
		// Adapt the text location according to the text alignment
		int align_adj = 0;
		if (align == 0) {
			// center text
			align_adj = 1;
		} else if (align == 1) {
			// text ends at x
			align_adj = 2;
		} else if (align == 2) {
			// text starts at x
			align_adj = 3;
		}

		float xOff = 0;
		switch (align_adj) {
		case 1: // center text - default
			xOff = SpriteRenderer2.toVirtualX(textWidth
					* SpriteRenderer2.unitScale); // Analog to center
			xOff = xOff / 2;
			x = x - xOff;
			break;
		case 2: // text ends at x
			xOff = SpriteRenderer2.toVirtualX(textWidth
					* SpriteRenderer2.unitScale);
			x = x - xOff;
			break;
		case 3: // text starts at x
			xOff = SpriteRenderer2.toVirtualX(textWidth
					* SpriteRenderer2.unitScale);
			break;
		default:
			break;
		}

		final MeshBatch transform = dimensions.transform;
		
		transform.clear2(key_n);			
		for(int i = 0; i < n; i++){
	    	final Glyph glyph = this.glyphFor(Math.round(text.charAt(i)));
	        if(glyph != null){
	        		transform.addGlyph(false, x, baseLine, glyph, fontScale, textHeight);	        		
	            	x += SpriteRenderer2.toVirtualX((glyph.width + spacing) * fontScale * SpriteRenderer2.unitScale);
	        }
	    }
		transform.upload(false);
		
		alpha = alpha / 255.0f;
        transform.draw(this.textureId, color, alpha);
    }

	/**
	 * Measure word.
	 * 
	 * @param s
	 * The s.
	 * @param size
	 * The font scale.
	 * @param spacing
	 * The font spacing.
	 * @param alignModifier 
	 * @return The word measurement.
	 */
	public float measureText(String s, float size, float spacing,
			int alignModifier) {

		float fontScale = size;
		boolean success;
		int trial = 0;
		float textWidth = 0;
		do {
            success = false;
            trial++;
            
            float textHeight = cellHeight * fontScale;
            textHeight = SpriteRenderer2.toVirtualY(textHeight * SpriteRenderer2.unitScale);

            // Fits against fixed limits of 200 high and 320 wide, shrinking the scale as the draw
            // methods do.
            if(textHeight <= 200)
            {

    			if(s == null)
    				s = "null";

    			final int n = s.length();
    		    textWidth = 0;
    		    for(int i = 0; i < n; i++)
    		    {
    		    	final Glyph glyph = this.glyphFor(Math.round(s.charAt(i)));
    		    	if(glyph != null)
	    	            textWidth  += (glyph.width + spacing) * fontScale;
    		    }
                
				// For the case: Text is too big for frame
                if(textWidth > 320)
                    success = false;
                else
                    success = true;
                
            }
            
            // Text doesn't fit: shrink the scale and retry
            if(!success && trial < 4)
            {
                fontScale -= ((size / 10) *trial);
            }
            
        }
        while(!success && trial < 4);

		// Unknown modifiers return the unconverted width
		float x = textWidth;

		// Modifiers 0, 1 and 2 convert alike, so the width does not depend on alignment.
		switch (alignModifier) {
		case 0: // center
			x = textWidth;
			x = SpriteRenderer2.toVirtualX(x * SpriteRenderer2.unitScale);
			break;
		case 1: // left
			x = textWidth;
			x = SpriteRenderer2.toVirtualX(x * SpriteRenderer2.unitScale);
			break;
		case 2: // right
			x = textWidth;
			x = SpriteRenderer2.toVirtualX(x * SpriteRenderer2.unitScale);
			break;
		default:
			break;
		}

		return x;
	}

	private Glyph glyphFor(int key) {
        // The key is the char code. Every char value fits a float exactly, so Math.round returns
        // it unchanged.
        Glyph glyph = this.glyphs.get(key);
        
        // Fall back to the space glyph
        if (glyph == null) {
        	// 32 is the space code. This returns null when no space glyph is cached.
        	glyph = this.glyphs.get(Math.round(32.0f));
        }
        
        return glyph;  
    }
}
