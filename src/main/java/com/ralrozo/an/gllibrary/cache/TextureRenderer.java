/*
 * Loads textures into OpenGL ES 2.0 and draws one textured quad. Its shader overlays two scrolling
 * textures, multiplied together and scaled by a per-vertex alpha, on a main texture, except where
 * a mask texture is fully opaque. initShader links the program once, stores it in
 * ProgramHolder.programId and caches every attribute and uniform location in static fields. It
 * also takes the projection matrix from SpriteRenderer2. drawQuad depends on that state and on the
 * static vertex buffer that the no-argument constructor allocates, so both must run on the GL
 * thread before the first draw. Each texture loader generates a name into the caller's one-slot
 * array and returns it.
 */
package com.ralrozo.an.gllibrary.cache;

import android.graphics.Bitmap;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ralrozo.an.gllibrary.shader.ProgramLinker;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class TextureRenderer {
    /**
     * Corner UVs in the same order as the vertices in drawQuad: lower-left, lower-right,
     * upper-left, upper-right. This is the order a triangle strip needs to cover the rectangle.
     */
    private static final float[] texCoordData = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,

    };
    private static int positionLoc;
    private static int texCoordLoc;
    private static int texCoord1Loc;
    private static int mvpMatrixLoc;
    private static int seaAlphaLoc;

    private static int fTimeLoc, fTime2Loc;
    private static int textureLoc, texture2Loc, texture3Loc, alphaTextureLoc;
    private final int textures[] = new int[3];
    /**
     * Four xyz vertices. drawQuad rewrites x and y on each call, and z stays 0.
     */
    private static float[] vertexData = {
            0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f,

    };

    /**
     * Static, so every instance draws from the buffer made by the most recent no-argument
     * construction.
     */
    private static FloatBuffer quadBuffer;
    private FloatBuffer texCoordBuffer, texCoordBuffer2, texCoord1Buffer, seaAlphaBuffer;

    /**
     * One alpha per vertex. drawQuad sets all four to the same value, so the foam strength is even
     * across the quad.
     */
    private static float[] seaAlphaData =
            {0.0f,
                    0.0f,
                    0.0f,
                    0.0f};
    private static float[] mvpMatrix = new float[16];

    public TextureRenderer() {

        // Direct buffers in native byte order let glVertexAttribPointer read the data; each float
        // takes 4 bytes.
        ByteBuffer tcbb = ByteBuffer.allocateDirect(texCoordData.length * 4);
        tcbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tcbb.asFloatBuffer();
        texCoordBuffer.put(texCoordData);
        texCoordBuffer.position(0);

        tcbb = ByteBuffer.allocateDirect(texCoordData.length * 4);
        tcbb.order(ByteOrder.nativeOrder());
        texCoordBuffer2 = tcbb.asFloatBuffer();
        texCoordBuffer2.put(texCoordData);
        texCoordBuffer2.position(0);

        tcbb = ByteBuffer.allocateDirect(texCoordData.length * 4);
        tcbb.order(ByteOrder.nativeOrder());
        texCoord1Buffer = tcbb.asFloatBuffer();
        texCoord1Buffer.put(texCoordData);
        texCoord1Buffer.position(0);


        tcbb = ByteBuffer.allocateDirect(4 * 4);
        tcbb.order(ByteOrder.nativeOrder());
        seaAlphaBuffer = tcbb.asFloatBuffer();
        seaAlphaBuffer.put(seaAlphaData);
        seaAlphaBuffer.position(0);


        // Initialize the buffers.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexData.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        quadBuffer = vbb.asFloatBuffer();
        quadBuffer.put(vertexData);
        quadBuffer.position(0);
    }

    /**
     * The texture loaders use none of the buffers. drawQuad needs them, so it must be called on an
     * instance built with the no-argument constructor.
     */
    public TextureRenderer(boolean modelApproachNear) {
        // Creates an instance without allocating any buffers.
    }

    public static void initShader() {

        String vShaderSource = "uniform   mat4 u_mvpMatrix_Map;" +
                "attribute vec4 a_position_Map;" +
                "attribute vec2 a_texCoord_Map;" +
                "attribute vec2 a_texCoord1_Map;" +
                "varying   vec2 v_texCoord_Map;" +
                "varying   vec2 v_texCoord1_Map;" +
                "attribute float aSeaAlpha_Map;" +
                "varying   float fSeaAlpha_Map;" +
                "void main() {" +
                "  gl_Position = u_mvpMatrix_Map * a_position_Map;" +
                "  v_texCoord_Map  = a_texCoord_Map;" +
                "  v_texCoord1_Map  = a_texCoord1_Map;" +
                "  fSeaAlpha_Map = aSeaAlpha_Map;" +
                "}";
        // floor of the mask alpha is 1 only at alpha 1.0, so foam is added where the mask is below
        // opaque and hidden where it is opaque. For example, a=0.6 gives mul 0 and adds foam,
        // while a=1.0 shows only the main texture. The foam is the per-vertex alpha times texture2
        // shifted by fTime on x, times texture3 shifted by fTime2 on both axes.
        String fShaderSource = "precision mediump   float;" +
                "uniform   sampler2D u_texture_Map;" +
                "uniform   sampler2D u_texture2_Map;" +
                "uniform   sampler2D u_texture3_Map;" +
                "uniform   sampler2D u_AlphaTexture_Map;" +
                "varying   vec2      v_texCoord_Map;" +
                "varying   vec2      v_texCoord1_Map;" +
                "uniform float fTime_Map;" +
                "uniform float fTime2_Map;" +
                "varying float fSeaAlpha_Map;" +
                "void main() {" +
                "vec4 finalFoam = vec4(fSeaAlpha_Map, fSeaAlpha_Map, fSeaAlpha_Map, fSeaAlpha_Map) * " +
                "(texture2D(u_texture2_Map,vec2(v_texCoord1_Map.x+fTime_Map,v_texCoord1_Map.y)) * " +
                "texture2D(u_texture3_Map,vec2(v_texCoord1_Map.x+fTime2_Map,v_texCoord1_Map.y+fTime2_Map)));" +
                "vec4 result = texture2D( u_texture_Map  ,  v_texCoord_Map );" +
                "float mul = floor(texture2D( u_AlphaTexture_Map  ,  v_texCoord_Map ).a);" +
                "gl_FragColor = vec4((finalFoam.r * (1.0 - mul)) + result.r, (finalFoam.g * (1.0 - mul)) + result.g, (finalFoam.b * (1.0 - mul)) + result.b, (finalFoam.a * (1.0 - mul)) + result.a);" +
                "}";


        int vs = ProgramLinker.compileShader(GLES20.GL_VERTEX_SHADER, vShaderSource, "vs_MapImageMask");
        int fs = ProgramLinker.compileShader(GLES20.GL_FRAGMENT_SHADER, fShaderSource, "fs_MapMask_Image");
        // The program and its locations are static, so the last initShader call applies to all
        // instances.
        ProgramHolder.programId = ProgramLinker.linkProgram(vs, fs, new String[]{"a_texCoord_Map", "a_texCoord1_Map"});
        positionLoc = GLES20.glGetAttribLocation(ProgramHolder.programId, "a_position_Map");
        mvpMatrixLoc = GLES20.glGetUniformLocation(ProgramHolder.programId, "u_mvpMatrix_Map");
        texCoordLoc = GLES20.glGetAttribLocation(ProgramHolder.programId, "a_texCoord_Map");
        texCoord1Loc = GLES20.glGetAttribLocation(ProgramHolder.programId, "a_texCoord1_Map");
        textureLoc = GLES20.glGetUniformLocation(ProgramHolder.programId, "u_texture_Map");
        texture2Loc = GLES20.glGetUniformLocation(ProgramHolder.programId, "u_texture2_Map");
        texture3Loc = GLES20.glGetUniformLocation(ProgramHolder.programId, "u_texture3_Map");
        alphaTextureLoc = GLES20.glGetUniformLocation(ProgramHolder.programId, "u_AlphaTexture_Map");
        fTimeLoc = GLES20.glGetUniformLocation(ProgramHolder.programId, "fTime_Map");
        fTime2Loc = GLES20.glGetUniformLocation(ProgramHolder.programId, "fTime2_Map");

        seaAlphaLoc = GLES20.glGetAttribLocation(ProgramHolder.programId, "aSeaAlpha_Map");


        // Attributes are enabled once here; drawQuad does not enable them again.
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glEnableVertexAttribArray(texCoord1Loc);
        GLES20.glEnableVertexAttribArray(seaAlphaLoc);


        // The matrix is taken once here, and drawQuad uploads that array on every call.
        loadProjectionMatrix();
    }

    private static void loadProjectionMatrix() {
        mvpMatrix = SpriteRenderer2.getMatrix();
    }

    public int loadEtc1Texture(InputStream fis, int[] holder, boolean repeatable) {
        GLES20.glGenTextures(1, holder, 0);

        // A zero name means generation failed. glGetError clears the pending error flag before the
        // throw.
        if (holder[0] == 0) {
            GLES20.glGetError();
            throw new RuntimeException("Could not generate texture.");
        }
        try {

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, holder[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Set texture repeat mode
            if (repeatable) {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            } else {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }

            // The upload size is the byte count remaining in the buffer read from the stream.
            ETC1Util.ETC1Texture image = ETC1Util.createTexture(fis);

            ByteBuffer data = image.getData();
            int size = data.remaining();

            // ETC1 RGB8 carries no alpha channel, so textures from this path are opaque.
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D,
                    0,
                    ETC1.ETC1_RGB8_OES,
                    image.getWidth(),
                    image.getHeight(),
                    0,
                    size,
                    data);

            // Unbind texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);


        } catch (IOException e) {
            // On failure the generated name is unbound and deleted and the holder is set to zero
            // before rethrowing, so no half-built texture is returned.
            e.printStackTrace();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glDeleteTextures(1, holder, 0);
            holder[0] = 0;
            throw new RuntimeException("Could not load texture.", e);
        }

        return holder[0];
    }


    public int loadBitmapTexture(Bitmap bitmap, boolean modelApproachNear, int[] holder) {
        GLES20.glGenTextures(1, holder, 0);

        if (holder[0] == 0) {
            GLES20.glGetError();
            throw new RuntimeException("Could not generate texture.");
        }

        // Bind to the texture object.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, holder[0]);

        // Set filtering.
        if (modelApproachNear) {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        } else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);    // no filtering.
        }
        // Set texture repeat mode
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // RGB_565 bitmaps are uploaded without alpha; all other configs are uploaded as RGBA.
        if (bitmap.getConfig() == Bitmap.Config.RGB_565)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, bitmap, 0);
        else
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);
        // The bitmap is recycled after upload, so the caller must not draw or reuse it afterwards.
        bitmap.recycle();
        return holder[0];
    }

    public void drawQuad(int mainTextureId, int alphaTextureId, int textureId2, int textureId3, float xCenter, float yCenter, float width, float height, float minTransparentX, float minTransparentY, float textureWidth, float textureHeight, float fTime, float fTime2, float seaAlpha) {
        // Tell OpenGL which program should be active.
        GLES20.glUseProgram(ProgramHolder.programId);

        // xCenter and yCenter act as the lower-left corner. For example, x 10, y 20, width 5,
        // height 3 gives corners (10,20), (15,20), (10,23), (15,23).
        vertexData[0] = xCenter;
        vertexData[1] = yCenter;

        vertexData[3] = xCenter + width;
        vertexData[4] = yCenter;

        vertexData[6] = xCenter;
        vertexData[7] = yCenter + height;

        vertexData[9] = xCenter + width;
        vertexData[10] = yCenter + height;
        seaAlphaData[3] = seaAlpha;
        seaAlphaData[2] = seaAlpha;
        seaAlphaData[1] = seaAlpha;
        seaAlphaData[0] = seaAlpha;
        // clear, put and position(0) refill the buffer and rewind it so GL reads from the first
        // vertex.
        quadBuffer.clear();
        quadBuffer.put(vertexData);
        quadBuffer.position(0);

        //Set the sampler texture unit to our fill
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glUniform1i(texture2Loc, 1);
        GLES20.glUniform1i(texture3Loc, 2);
        GLES20.glUniform1i(alphaTextureLoc, 3);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTextureId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId3);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainTextureId);

        texCoordBuffer.clear();
        texCoordBuffer.put(texCoordData);
        texCoordBuffer.position(0);

        // Both coordinate sets cover the full 0 to 1 range, so the scrolling comes only from fTime
        // and fTime2. It tiles when those textures use repeat wrapping.
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        texCoord1Buffer.clear();
        texCoord1Buffer.put(texCoordData);
        texCoord1Buffer.position(0);

        GLES20.glVertexAttribPointer(texCoord1Loc, 2, GLES20.GL_FLOAT, false, 0, texCoord1Buffer);

        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, quadBuffer);

        GLES20.glUniform1f(fTimeLoc, fTime);
        GLES20.glUniform1f(fTime2Loc, fTime2);

        seaAlphaBuffer.clear();
        seaAlphaBuffer.put(seaAlphaData);
        seaAlphaBuffer.position(0);


        GLES20.glVertexAttribPointer(seaAlphaLoc, 1, GLES20.GL_FLOAT, false, 0, seaAlphaBuffer);

        // Uploaded with transpose false, as GLES20 requires.
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);


        // Four vertices drawn as a triangle strip make the rectangle from two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
