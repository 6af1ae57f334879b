/*
 * Draws text strings as textured quads. It renders each distinct string once into an atlas page
 * bitmap and caches where it landed. The first drawText2 call for a string only rasterizes it,
 * uploads the whole page bitmap to that page's GL texture and stores a GlyphEntry. Later calls
 * draw the cached quad in the given colour. Each cached draw bumps a shared counter, and
 * evictStale uses it to pick old unpinned entries when AtlasManager runs out of space. init must
 * run on the GL thread before any draw.
 */
package com.ralrozo.an.gllibrary.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextRenderer {
    /**
     * Keyed by the text alone, so the same string drawn later with another Paint or spacing reuses
     * the first image.
     */
    private static final HashMap<String, GlyphEntry> glyphCache = new HashMap();
    private static float[] projMatrix;
    private static FloatBuffer vertexBuffer;
    private static FloatBuffer texCoordBuffer;
    private static int positionAttrib;
    private static int texCoordAttrib;
    private static int mvpUniform;
    private static int samplerUniform;
    private static int colorUniform;
    /**
     * Incremented on every draw of a cached string, and lastUsed stamps are compared against it.
     */
    private static long frameTime = 0L;
    /**
     * GL texture names for atlas pages 0 and 1; zero means the name has not been generated yet.
     */
    private static final int[] pageTextures0 = new int[1];
    private static final int[] pageTextures1 = new int[1];

    public static void init() {
        // Four UV pairs (8 floats, 32 bytes) for a triangle strip, overwritten by drawText2 on
        // each draw.
        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect((int)32);
        texCoordBytes.order((ByteOrder)ByteOrder.nativeOrder());
        texCoordBuffer = texCoordBytes.asFloatBuffer();
        float[] texCoords = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        texCoordBuffer.put(texCoords);
        ((Buffer)texCoordBuffer).position((int)0);
        // Twelve floats for four xyz corners, filled on each draw.
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect((int)48);
        vertexBytes.order((ByteOrder)ByteOrder.nativeOrder());
        vertexBuffer = vertexBytes.asFloatBuffer();
        float[] initialVertices = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        vertexBuffer.put(initialVertices);
        ((Buffer)vertexBuffer).position((int)0);
        ByteBuffer colorBytes = ByteBuffer.allocateDirect((int)64);
        colorBytes.order((ByteOrder)ByteOrder.nativeOrder());
        FloatBuffer colorBuffer = colorBytes.asFloatBuffer();
        float[] colorData = new float[]{1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
        colorBuffer.put(colorData);
        ((Buffer)colorBuffer).position((int)0);
        // The fragment output is the texel times the colour uniform, with no separate alpha
        // factor.
        String vertexShaderSrc = "uniform mat4 tuMVPMatrix_n;attribute vec4 tvPosition_n;attribute vec2 ta_texCoord_n;varying vec2 tv_texCoord_n;void main() {  gl_Position = tuMVPMatrix_n * tvPosition_n;  tv_texCoord_n = ta_texCoord_n;}";
        String fragmentShaderSrc = "precision mediump float;varying vec2 tv_texCoord_n;uniform vec4 tu_color_n;uniform sampler2D ts_texture_n;void main() {  gl_FragColor = texture2D( ts_texture_n, tv_texCoord_n )*tu_color_n;}";
        int vertexShader = ShaderCompiler.compile((int)35633, (String)vertexShaderSrc);
        int fragmentShader = ShaderCompiler.compile((int)35632, (String)fragmentShaderSrc);
        // The linked program is stored in ShaderCompiler.program, which drawText2 binds before
        // each draw.
        ShaderCompiler.program = GLES20.glCreateProgram();
        GLES20.glAttachShader((int)ShaderCompiler.program, (int)vertexShader);
        GLES20.glAttachShader((int)ShaderCompiler.program, (int)fragmentShader);
        GLES20.glLinkProgram((int)ShaderCompiler.program);
        GLES20.glBindAttribLocation((int)ShaderCompiler.program, (int)0, (String)"ta_texCoord_n");
        positionAttrib = GLES20.glGetAttribLocation((int)ShaderCompiler.program, (String)"tvPosition_n");
        texCoordAttrib = GLES20.glGetAttribLocation((int)ShaderCompiler.program, (String)"ta_texCoord_n");
        mvpUniform = GLES20.glGetUniformLocation((int)ShaderCompiler.program, (String)"tuMVPMatrix_n");
        samplerUniform = GLES20.glGetUniformLocation((int)ShaderCompiler.program, (String)"ts_texture_n");
        colorUniform = GLES20.glGetUniformLocation((int)ShaderCompiler.program, (String)"tu_color_n");
        GLES20.glEnableVertexAttribArray((int)positionAttrib);
        GLES20.glEnableVertexAttribArray((int)texCoordAttrib);
        projMatrix = com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2.getMatrix();
    }

    /**
     * kind becomes the entry's pinned value, and any nonzero value keeps the entry safe from stale
     * eviction.
     */
    private static void cacheGlyph(String text, float letterSpacing, int kind, Paint mainPaint) {
        float allocW;
        float allocH;
        int n = text.length();
        float[] widths = new float[n + 1];
        mainPaint.getTextWidths(text, widths);
        mainPaint.setTextAlign(Paint.Align.LEFT);
        float w = 0.0f;
        // widths has n+1 slots and getTextWidths fills n of them, so spacing is added n+1 times.
        // Example: three 10-pixel characters with spacing 2 give 30 + 8 = 38.
        for (int i = 0; i < n + 1; ++i) {
            w += widths[i] + letterSpacing;
        }
        Paint.FontMetrics fm = mainPaint.getFontMetrics();
        float h = (float)Math.ceil((double)(Math.abs(fm.bottom) + Math.abs(fm.ascent) - Math.abs(fm.descent)));
        float size = mainPaint.getTextSize();
        // Strings wider than a page are redrawn at a smaller size. For example, w 2048 at size 40
        // scales by 0.5 to size 20. Only a copy of the Paint changes, so the caller's Paint keeps
        // its size. The height here subtracts only half the descent.
        if (w > 1024.0f) {
            float scale = 1024.0f / w;
            size = (float)Math.floor((double)(size * scale));
            mainPaint = new Paint(mainPaint);
            mainPaint.setTextSize(size);
            allocW = 1024.0f;
            fm = mainPaint.getFontMetrics();
            h = (float)Math.ceil((double)(Math.abs(fm.bottom) + Math.abs(fm.ascent) - Math.abs(fm.descent) * 0.5f));
            allocH = h;
        } else {
            allocW = w;
            allocH = h;
        }
        // The origin and span are read right away because the next allocate overwrites them.
        AtlasPage alloc = AtlasManager.allocate(allocW, allocH, kind);
 
        float[] pos  = new float[]{alloc.originX, alloc.originY};
        Canvas canvas = new Canvas(alloc.bitmap);
        // The baseline sits half a descent above the bottom of the allocated box.
        float textY = alloc.originY + allocH - Math.abs(fm.descent) * 0.5f;
        canvas.drawText(text, alloc.originX, textY, mainPaint);

        float GlyphHeightMultiplier = 0.05f;

        // The quad and its V range use a height 5% above the allocated one, so 40 becomes 42.
        float glHeight = allocH + GlyphHeightMultiplier * allocH;
        int tex = 0;
        // set when a page texture was just generated and still needs its parameters
        boolean freshTexture;

        // Each page's texture name is generated once, for the first string placed there, and only
        // then are its filtering and wrap parameters set.
        if (pageTextures0[0] == 0 && alloc.pageIndex == 0) {
            GLES20.glGenTextures((int)1, (int[])pageTextures0, (int)0);
            GLES20.glActiveTexture((int)33984);
            freshTexture = true;
        } else {
            freshTexture = false;
        }

        if (alloc.pageIndex == 0) {
            GLES20.glBindTexture((int)3553, (int)pageTextures0[0]);
            tex = pageTextures0[0];
        }

        if (pageTextures1[0] == 0 && alloc.pageIndex == 1) {
            GLES20.glGenTextures((int)1, (int[])pageTextures1, (int)0);
            GLES20.glActiveTexture((int)33984);
            freshTexture = true;
        }
        if (alloc.pageIndex == 1) {
            GLES20.glBindTexture((int)3553, (int)pageTextures1[0]);
            tex = pageTextures1[0];
        }

        if (freshTexture) {
            // Sets linear filtering both ways and clamp-to-edge wrapping on S and T.
            GLES20.glTexParameteri((int)3553, (int)10241, (int)9729);
            GLES20.glTexParameteri((int)3553, (int)10240, (int)9729);
            GLES20.glTexParameteri((int)3553, (int)10242, (int)33071);
            GLES20.glTexParameteri((int)3553, (int)10243, (int)33071);
        }

        // Uploads the whole page, which also pushes any regions that eviction cleared on the
        // bitmap since the last upload.
        GLUtils.texImage2D((int)3553, (int)0, (int)6408, (Bitmap)alloc.bitmap, (int)0);

        GlyphEntry e = new GlyphEntry();
        e.texture = tex;
        e.width = allocW;
        e.height = glHeight;
        // UVs map pixel positions on the 1024 page into 0..1, so an origin of 64 gives 0.0625.
        e.u0 = pos[0] / 1024.0f;
        e.v0 = pos[1] / 1024.0f;
        e.u1 = (pos[0] + allocW) / 1024.0f;
        e.v1 = (pos[1] + glHeight) / 1024.0f;
        e.page = alloc.pageIndex;
        e.row = alloc.startRow;
        e.col = alloc.startCol;
        e.endCol = alloc.endCol;
        e.endRow = alloc.endRow;
        e.pinned = alloc.kind;
        alloc.textureId = tex;
        glyphCache.put(text, e);
    }

    /**
     * The call that first caches a string draws nothing, and the string appears from the next call
     * on. Alignment 0 centres on x, 1 ends at x, and any other value starts at x. y always becomes
     * the vertical centre. c is an ARGB colour int.
     */
    public static void drawText2(String text, float x, float y, float maxwidth, float maxheight, float scale, float letterMargin, int c, int alignment, Paint textPaint, int kind) {
        int loops;
        if (!glyphCache.containsKey(text)) {
            TextRenderer.cacheGlyph(text, letterMargin, kind, textPaint);
            return;
        }
        GlyphEntry e = glyphCache.get(text);
        GLES20.glUseProgram((int)ShaderCompiler.program);
        // The pre-increment gives this draw a stamp newer than every earlier one.
        e.lastUsed = ++frameTime;
        boolean scaleChanged = false;
        float adjustScale = scale;
        loops = 0;
        // Shrinks until the width fits maxwidth, each step larger than the last. With scale 1 the
        // tries are 0.9, 0.7 and 0.4, and it stops after three steps even if still too wide.
        do {
            scaleChanged = e.width * adjustScale > maxwidth;
            if (scaleChanged) {
                adjustScale -= scale / 10.0f * (float)(++loops);
                continue;
            }
            break;
        } while (scaleChanged && loops < 3);
        if (alignment == 0) {
            x -= e.width / 2.0f * adjustScale;
        } else if (alignment == 1) {
            x -= e.width * adjustScale;
        }
        y -= e.height * adjustScale / 2.0f;

        float posX = x;
        float posY = y;
        float quadW;
        float quadH;

        // When SpriteRenderer2 is flipped, position and size go through its device conversion;
        // otherwise they are used as they are.
        if (SpriteRenderer2.flipped) {
            posX = SpriteRenderer2.toDeviceX(x);
            posY = SpriteRenderer2.toDeviceY(y);
            quadW = SpriteRenderer2.toDeviceX(e.width * adjustScale);
            quadH = SpriteRenderer2.toDeviceY(e.height * adjustScale);
        } else {
            quadW = e.width * adjustScale;
            quadH = e.height * adjustScale;
        }

        // The corner order matches the UV order below, so the strip's two triangles cover the
        // quad.
        float[] vertices = new float[]{
                posX, posY, 0.0f,
                posX + quadW, posY, 0.0f,
                posX, posY + quadH, 0.0f,
                posX + quadW, posY + quadH, 0.0f
        };

        ((Buffer)vertexBuffer).clear();
        vertexBuffer.put(vertices);
        ((Buffer)vertexBuffer).position(0);

        float[] texCoords = new float[]{
                e.u0, e.v0,
                e.u1, e.v0,
                e.u0, e.v1,
                e.u1, e.v1
        };

        ((Buffer)texCoordBuffer).clear();
        texCoordBuffer.put(texCoords);
        ((Buffer)texCoordBuffer).position(0);

        // Uses texture unit 0, which matches the sampler value set below.
        GLES20.glActiveTexture((int)33984);
        GLES20.glBindTexture((int)3553, (int)e.texture);

        GLES20.glVertexAttribPointer((int)positionAttrib, (int)3, (int)5126, (boolean)false, (int)0, (Buffer)vertexBuffer);
        GLES20.glVertexAttribPointer((int)texCoordAttrib, (int)2, (int)5126, (boolean)false, (int)0, (Buffer)texCoordBuffer);
        GLES20.glUniformMatrix4fv((int)mvpUniform, (int)1, (boolean)false, (float[])projMatrix, (int)0);
        GLES20.glUniform1i((int)samplerUniform, (int)0);

        float r = (float)Color.red((int)c) / 255.0f;
        float g = (float)Color.green((int)c) / 255.0f;
        float b = (float)Color.blue((int)c) / 255.0f;
        float a = (float)Color.alpha((int)c) / 255.0f;
        GLES20.glUniform4f((int)colorUniform, (float)r, (float)g, (float)b, (float)a);
        // Draws a triangle strip of four vertices, which makes two triangles.
        GLES20.glDrawArrays((int)5, (int)0, (int)4);
    }

    public static void init2() {
        // Recycles the page bitmaps and empties the cache, while the page objects stay in place.
        AtlasManager.recycleAll();
        glyphCache.clear();
    }

    /**
     * Removes unpinned entries not drawn within the last 5% of the counter. With frameTime 1000,
     * entries last drawn before 950 go. Their cells are freed and their pixels made transparent,
     * and the GL texture catches up at the next upload.
     */
    public static void evictStale() {
        List<String> evict = new ArrayList<String>();
        for (String key : glyphCache.keySet()) {
            GlyphEntry e = glyphCache.get(key);
            if (e.pinned != 0 || !(e.lastUsed < frameTime * 0.95f)) continue;
            evict.add(key);
        }
        if (evict.size() > 0) {
            Paint clear = new Paint();
            clear.setColor(0);
            clear.setAlpha(0);
            // DST_IN with a zero-alpha paint multiplies the destination alpha by zero, which
            // clears the rectangle.
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            for (String k : evict) {
                GlyphEntry e = glyphCache.get(k);
                Bitmap bmp = AtlasManager.getBitmap(e.page);
                AtlasManager.clearRegion(e.page, e.row, e.col, e.endRow, e.endCol);
                Canvas c = new Canvas(bmp);
                // The rectangle comes from the UVs, so it includes the 5% extra height.
                c.drawRect(e.u0 * 1024.0f, e.v0 * 1024.0f, e.u1 * 1024.0f, e.v1 * 1024.0f, clear);
                glyphCache.remove(k);
            }
        }
    }

    /**
     * Removes every unpinned entry and every pinned entry on the given page, then makes the given
     * page's bitmap transparent and frees every cell of that page.
     */
    public static void evictPage(int page) {
        Canvas clear;
        List<String> evict = new ArrayList<String>();
        for (String key : glyphCache.keySet()) {
            GlyphEntry e = glyphCache.get(key);
            if (e.pinned != 0 && e.page != page) continue;
            evict.add(key);
        }
        for (String k : evict) {
            if (!glyphCache.containsKey(k)) continue;
            glyphCache.remove(k);
        }
        Bitmap bmp = AtlasManager.getBitmap(page);
        // With no bitmap, as after recycleAll, nothing is drawn and the cells stay as they were.
        if (bmp == null) {
            return;
        }
        clear = new Canvas(bmp);
        Paint p = new Paint();
        p.setColor(0);
        p.setAlpha(0);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clear.drawRect(0.0f, 0.0f, 1024.0f, 1024.0f, p);
        // 32 is the grid size, 1024 / 32, so every cell of the page is freed.
        AtlasManager.clearRegion(page, 0, 0, 32, 32);
    }
}
