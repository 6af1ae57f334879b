/*
 * Draws textured 2D quads with OpenGL ES 2.0 through three shader programs that initShaders
 * compiles and stores in Config: an image program with a global fade, a per-channel tint program,
 * and a program that multiplies an image by a mask read from the same texture. Projection and
 * transform state lives in static matrices shared by every instance. setProjection or
 * multiplyProjection fills mvpMatrix, which every draw method uploads. Batched sprites go through
 * resizeBuffers, then addQuad or addRotatedQuad per sprite, then uploadBuffers, then drawBatch.
 * The other draw methods each refill reused direct buffers and issue one draw call.
 */
package com.ralrozo.an.gllibrary.sprite2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.ralrozo.an.gllibrary.shader.ProgramLinker;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class SpriteRenderer {
    /**
     * Scratch projection matrix rebuilt by setProjection and multiplyProjection. It is static like
     * the other matrices, so all renderer instances share one projection and one transform state.
     */
    private static final float[] orthoMatrix = new float[16];
    private static final float[] viewMatrix = new float[16];
    /**
     * Holds projection times view, further changed by rotateMatrix and applyTransform. Every draw
     * method uploads it as the shader's MVP uniform, so whatever it holds at draw time applies to
     * that draw.
     */
    public static final float[] mvpMatrix = new float[16];
    /**
     * Copy of the projection-times-view product, taken by setProjection only; multiplyProjection
     * leaves it unchanged.
     */
    private static final float[] combinedMatrix = new float[16];
    /**
     * Attribute and uniform locations of the image program, set by initShaders. They stay 0 until
     * that runs, so initShaders must come before any draw.
     */
    private static int textureLocation;
    private static int alphaLocation;
    private static int positionLocation;
    private static int texCoordLocation;
    private static int mvpLocation;
    /**
     * Locations in the tint program, set by initShaders.
     */
    private static int tintTexCoordLocation;
    private static int tintTextureLocation;
    private static int tintPositionLocation;
    private static int tintColorLocation;
    private static int tintMvpLocation;
    /**
     * Locations in the mask program. maskTexCoordMaskLocation feeds the second coordinate set, the
     * one that samples the mask.
     */
    private static int maskTexCoordLocation;
    private static int maskTexCoordMaskLocation;
    private static int maskTextureLocation;
    private static int etcAlphaLocation;
    private static int maskPositionLocation;
    private static int maskMvpLocation;
    /**
     * Last tint colour written by drawTintedQuad, each channel in 0 to 1.
     */
    private float tintRed;
    private float tintGreen;
    private float tintBlue;
    private float tintAlpha;
    /**
     * Direct buffers for the batch, created by uploadBuffers. drawBatch draws nothing while either
     * of them is null.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private static float[] zeroQuad12 = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    static float[] zeroTriangle18 = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    private final float[] unitQuadTexCoords = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private final float[] zeroQuadPositions = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    private final float[] unitQuadTexCoordsCopy = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private final float[] zeroQuadPositionsCopy = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    private final int[] scratchHandles = new int[2];
    private ByteBuffer vertexByteBuffer;
    private ByteBuffer texCoordByteBuffer;
    /**
     * Divisor that turns 0..255 colour channels into 0..1; for example, a red of 128 becomes about
     * 0.502.
     */
    private final float colorScale = 255.0f;
    private static final float[] defaultColors = {1.0f, 0.5f, 0.0f, 1.0f, 0.5f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] zeroVector4 = {0.0f, 0.0f, 0.0f, 0.0f};
    private static final float[] rotationMatrix = new float[16];
    private static final float[] translationMatrix = new float[16];
    /**
     * Single save slot shared by saveMatrix and restoreMatrix. A second saveMatrix overwrites the
     * first, so saves do not nest.
     */
    private static final float[] savedMatrix = new float[16];
    /**
     * Copy of mvpMatrix taken before each multiply, because Matrix.multiplyMM gives undefined
     * results when its output array is also one of its inputs.
     */
    private static float[] previousMatrix = new float[16];
    private static FloatBuffer colorBuffer;
    /**
     * One-element arrays, because glGenTextures and glGenFramebuffers write handles into an array.
     * createFramebuffer fills them and the framebuffer draw methods read index 0.
     */
    public final int[] framebufferTexture = new int[1];
    public final int[] framebufferHandle = new int[1];
    /**
     * Quad capacity of the batch arrays, as last passed to resizeBuffers.
     */
    private int vertexCapacity = 0;
    /**
     * Next free quad slot. Each add method writes at quadCount*18 and quadCount*12 and then
     * increments it, and nothing checks it against vertexCapacity.
     */
    private int quadCount = 0;
    private float reservedFloat1 = 0.0f;
    private float reservedFloat2 = 0.0f;
    private float reservedFloat3 = 0.0f;
    private float reservedFloat4 = 0.0f;
    private float reservedFloat5 = 0.0f;
    private float reservedFloat6 = 0.0f;
    private float reservedFloat7 = 0.0f;
    private float reservedFloat8 = 0.0f;
    private float reservedFloat9 = 0.0f;
    private float reservedFloat10 = 0.0f;
    /**
     * Batch arrays: 18 floats per quad (six vertices of x, y, z) and 12 floats per quad (six u, v
     * pairs).
     */
    private float[] vertexData;
    private float[] texCoordData;
    /**
     * Reused client-side arrays for the single-quad draw methods. The 8-float buffers hold u, v
     * for four strip vertices. The 12-float buffers hold either four x, y, z vertices or six u, v
     * pairs. positionBuffer18 holds six x, y, z vertices.
     */
    private FloatBuffer unitTexCoordBuffer;
    private FloatBuffer texCoordBuffer12;
    private FloatBuffer maskTexCoordBuffer8;
    private FloatBuffer maskTexCoordBuffer12;
    private FloatBuffer positionBuffer12;
    private FloatBuffer positionBuffer18;
    /**
     * Created only by createFramebuffer and used only by drawFramebufferQuadAlpha, so that method
     * needs a prior createFramebuffer call.
     */
    private FloatBuffer quadPositionBuffer;
    private FloatBuffer quadTexCoordBuffer;
    private FloatBuffer zeroColorBuffer;

    /**
     * Allocates none of the per-quad buffers. On such an instance only the batch methods, which
     * create their own arrays and buffers, can run; the single-quad draws would hit null buffers.
     */
    public SpriteRenderer(boolean batchMode) {
    }

    /**
     * Allocates each reused buffer as a direct buffer in native byte order, at four bytes per
     * float, so GL reads the floats correctly. For example, 8 texture coordinates take 32 bytes.
     */
    public SpriteRenderer() {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(this.unitQuadTexCoordsCopy.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        this.unitTexCoordBuffer = byteBuf.asFloatBuffer();
        this.unitTexCoordBuffer.put(this.unitQuadTexCoordsCopy);
        // Rewinds after the put so GL reads from the first float; the same pattern follows each
        // buffer below.
        this.unitTexCoordBuffer.position(0);

        ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(this.zeroQuadPositionsCopy.length * 4);
        byteBuf2.order(ByteOrder.nativeOrder());
        this.texCoordBuffer12 = byteBuf2.asFloatBuffer();
        this.texCoordBuffer12.put(this.zeroQuadPositionsCopy);
        this.texCoordBuffer12.position(0);

        ByteBuffer byteBuf3 = ByteBuffer.allocateDirect(96);
        byteBuf3.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuf = byteBuf3.asFloatBuffer();
        floatBuf.put(new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
        floatBuf.position(0);

        ByteBuffer byteBuf4 = ByteBuffer.allocateDirect(this.unitQuadTexCoordsCopy.length * 4);
        byteBuf4.order(ByteOrder.nativeOrder());
        this.maskTexCoordBuffer8 = byteBuf4.asFloatBuffer();
        this.maskTexCoordBuffer8.put(this.unitQuadTexCoordsCopy);
        this.maskTexCoordBuffer8.position(0);

        ByteBuffer byteBuf5 = ByteBuffer.allocateDirect(this.zeroQuadPositionsCopy.length * 4);
        byteBuf5.order(ByteOrder.nativeOrder());
        this.maskTexCoordBuffer12 = byteBuf5.asFloatBuffer();
        this.maskTexCoordBuffer12.put(this.zeroQuadPositionsCopy);
        this.maskTexCoordBuffer12.position(0);

        // colorBuffer is static, so each new instance replaces the buffer built by the previous
        // one.
        float[] colors = defaultColors;
        ByteBuffer byteBuf6 = ByteBuffer.allocateDirect(colors.length * 4);
        byteBuf6.order(ByteOrder.nativeOrder());
        colorBuffer = byteBuf6.asFloatBuffer();
        colorBuffer.put(colors);
        colorBuffer.position(0);

        ByteBuffer byteBuf7 = ByteBuffer.allocateDirect(zeroQuad12.length * 4);
        byteBuf7.order(ByteOrder.nativeOrder());
        this.positionBuffer12 = byteBuf7.asFloatBuffer();
        this.positionBuffer12.put(zeroQuad12);
        this.positionBuffer12.position(0);

        ByteBuffer byteBuf8 = ByteBuffer.allocateDirect(zeroTriangle18.length * 4);
        byteBuf8.order(ByteOrder.nativeOrder());
        this.positionBuffer18 = byteBuf8.asFloatBuffer();
        this.positionBuffer18.put(zeroTriangle18);
        this.positionBuffer18.position(0);

        // The 16 bytes hold the four floats of zeroVector4.
        ByteBuffer byteBuf9 = ByteBuffer.allocateDirect(16);
        byteBuf9.order(ByteOrder.nativeOrder());
        this.zeroColorBuffer = byteBuf9.asFloatBuffer();
        this.zeroColorBuffer.put(zeroVector4);
        this.zeroColorBuffer.position(0);
    }

    /**
     * Requires uploadBuffers first. It draws vertexData.length / 3 vertices as GL_TRIANGLES, which
     * is the whole capacity rather than quadCount. With capacity 10 it draws 60 vertices, and
     * unused slots, left as zeros, form zero-area triangles.
     */
    public void drawBatch(int textureId, float alpha) {
        if (this.vertexBuffer != null && this.texCoordBuffer != null) {
            GLES20.glUseProgram(Config.textureMode);
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 3, 5126, false, 0, (Buffer) this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, 5126, false, 0, (Buffer) this.texCoordBuffer);
            // GL_TEXTURE0 is made active and u_texture is set to unit 0, so the sampler reads the
            // texture bound here.
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glUniform1i(textureLocation, 0);
            GLES20.glUniform1f(alphaLocation, alpha);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
            GLES20.glDrawArrays(4, 0, this.vertexData.length / 3);
        }
    }

    /**
     * Prepares the batch arrays for quadCapacity quads. Existing arrays are reallocated when
     * allocate is true; otherwise they are zeroed at their old size, and quadCapacity only updates
     * vertexCapacity. For example, capacity 10 gives 180 position floats and 120 texture floats.
     */
    void resizeBuffers(int quadCapacity, boolean allocate) {
        if (this.vertexData != null && this.texCoordData != null) {
            if (allocate) {
                this.vertexData = null;
                this.texCoordData = null;
                this.vertexData = new float[quadCapacity * 18];
                this.texCoordData = new float[quadCapacity * 12];
            } else {
                Arrays.fill(this.vertexData, 0.0f);
                Arrays.fill(this.texCoordData, 0.0f);
            }
        } else {
            this.vertexData = new float[quadCapacity * 18];
            this.texCoordData = new float[quadCapacity * 12];
        }
        // Clearing resets each buffer's position, so the next uploadBuffers writes from the start.
        if (this.vertexBuffer != null) {
            this.vertexBuffer.clear();
        }
        if (this.texCoordBuffer != null) {
            this.texCoordBuffer.clear();
        }
        this.vertexCapacity = quadCapacity;
        // Filling restarts at slot 0, so quads added before this call get overwritten.
        this.quadCount = 0;
    }

    /**
     * Appends one unrotated quad whose anchor point sits at (x, y). The anchor fractions shift the
     * corner: x 100, width 40 and anchorX 0.5 give left 80 and right 120. The two triangles map
     * startV to the bottom row and endV to the bottom + height row. quadCount must stay below
     * capacity, or arraycopy throws.
     */
    public void addRotatedQuad(boolean rotation0, float x, float y, float width, float height, float startU, float startV, float endU, float endV, float anchorX, float anchorY) {
        float left = x - (width * anchorX);
        float bottom = y - (height * anchorY);
        float[] positions = {left, height + bottom, 0.0f, width + left, bottom, 0.0f, left, bottom, 0.0f, left, height + bottom, 0.0f, width + left, height + bottom, 0.0f, width + left, bottom, 0.0f};
        float[] coords = {startU, endV, endU, startV, startU, startV, startU, endV, endU, endV, endU, startV};
        System.arraycopy(positions, 0, this.vertexData, this.quadCount * 18, 18);
        System.arraycopy(coords, 0, this.texCoordData, this.quadCount * 12, 12);
        this.quadCount++;
    }

    /**
     * Appends one quad rotated by angle degrees about its centre (x + width/2, y + height/2); here
     * (x, y) is the corner itself. Texture rows pair opposite to addRotatedQuad: startV lands on
     * the y + height edge and endV on the y edge.
     */
    public void addQuad(boolean textured, float x, float y, float width, float height, float startU, float startV, float endU, float endV, float angle) {
        float centerX = x + (width * 0.5f);
        float centerY = y + (0.5f * height);
        float[] tempVertices = {x, height + y, 0.0f, width + x, y, 0.0f, x, y, 0.0f, x, height + y, 0.0f, width + x, height + y, 0.0f, width + x, y, 0.0f};
        float[] tempTexCoords = {startU, startV, endU, endV, startU, endV, startU, startV, endU, startV, endU, endV};
        // rotate each vertex about the quad centre
        if (textured) {
            // With textured set, each rotated offset from the centre passes through
            // SpriteRenderer2.toWorldX or toWorldY before the centre is added back; otherwise the
            // offset is used as is.
            float resultX = 0.0f;
            float resultY = 0.0f;
            // i visits the x of each of the six vertices. (i + 1) % 3 is 1 for every such i, so
            // every vertex is rotated and z is left untouched.
            for (int i = 0; i < tempVertices.length; i += 3) {
                if ((i + 1) % 3 != 0) {
                    resultX = SpriteRenderer2.toWorldX((float) ((((double) (tempVertices[i] - centerX)) * Math.cos(Math.toRadians((double) angle))) - (((double) (tempVertices[i + 1] - centerY)) * Math.sin(Math.toRadians((double) angle))))) + centerX;
                    resultY = SpriteRenderer2.toWorldY((float) ((((double) (tempVertices[i] - centerX)) * Math.sin(Math.toRadians((double) angle))) + (((double) (tempVertices[i + 1] - centerY)) * Math.cos(Math.toRadians((double) angle))))) + centerY;
                }
                tempVertices[i] = resultX;
                tempVertices[i + 1] = resultY;
            }
        } else {
            float resultX2 = 0.0f;
            float resultY2 = 0.0f;
            for (int i2 = 0; i2 < tempVertices.length; i2 += 3) {
                if ((i2 + 1) % 3 != 0) {
                    // Standard 2D rotation: x' = dx cos a - dy sin a and y' = dx sin a + dy cos a.
                    // Example: a 10 by 20 quad at (0, 0) with angle 90 has centre (5, 10). Vertex
                    // (0, 0) has offset (-5, -10) and lands at (10 + 5, -5 + 10) = (15, 5).
                    resultX2 = ((float) ((((double) (tempVertices[i2] - centerX)) * Math.cos(Math.toRadians((double) angle))) - (((double) (tempVertices[i2 + 1] - centerY)) * Math.sin(Math.toRadians((double) angle))))) + centerX;
                    resultY2 = ((float) ((((double) (tempVertices[i2] - centerX)) * Math.sin(Math.toRadians((double) angle))) + (((double) (tempVertices[i2 + 1] - centerY)) * Math.cos(Math.toRadians((double) angle))))) + centerY;
                }
                tempVertices[i2] = resultX2;
                tempVertices[i2 + 1] = resultY2;
            }
        }
        // Writes the six vertices into the next free slot; the slot is quadCount times 18 floats.
        System.arraycopy(tempVertices, 0, this.vertexData, this.quadCount * 18, 18);
        System.arraycopy(tempTexCoords, 0, this.texCoordData, this.quadCount * 12, 12);
        this.quadCount++;
    }

    /**
     * Copies the batch arrays into native-order direct buffers for drawBatch. The buffers are
     * created on the first call and recreated only when redrawBuffers is true. After resizeBuffers
     * grows the arrays, pass true, or put exceeds the old capacity and throws
     * BufferOverflowException. Quads added after this call reach GL only at the next upload.
     */
    void uploadBuffers(boolean redrawBuffers) {
        if (this.vertexByteBuffer == null) {
            this.vertexByteBuffer = ByteBuffer.allocateDirect(this.vertexData.length * 4);
            this.vertexByteBuffer.order(ByteOrder.nativeOrder());
            this.vertexBuffer = this.vertexByteBuffer.asFloatBuffer();
        } else if (redrawBuffers) {
            this.vertexByteBuffer = ByteBuffer.allocateDirect(this.vertexData.length * 4);
            this.vertexByteBuffer.order(ByteOrder.nativeOrder());
            this.vertexBuffer = this.vertexByteBuffer.asFloatBuffer();
        }
        this.vertexBuffer.put(this.vertexData);
        // Rewinds so that glVertexAttribPointer starts at the first float.
        this.vertexBuffer.position(0);
        if (this.texCoordByteBuffer == null) {
            this.texCoordByteBuffer = ByteBuffer.allocateDirect(this.texCoordData.length * 4);
            this.texCoordByteBuffer.order(ByteOrder.nativeOrder());
            this.texCoordBuffer = this.texCoordByteBuffer.asFloatBuffer();
        } else if (redrawBuffers) {
            this.texCoordByteBuffer = ByteBuffer.allocateDirect(this.texCoordData.length * 4);
            this.texCoordByteBuffer.order(ByteOrder.nativeOrder());
            this.texCoordBuffer = this.texCoordByteBuffer.asFloatBuffer();
        }
        this.texCoordBuffer.put(this.texCoordData);
        this.texCoordBuffer.position(0);
    }

    /**
     * Orthographic projection with left 0, right width, bottom height and top 0, so y grows
     * downward from the top-left corner. With height 800, y 0 maps to the top edge and y 800 to
     * the bottom. The eye sits at z 0.9 looking down -z with y up. The product replaces mvpMatrix
     * and combinedMatrix, discarding earlier transforms.
     */
    public static void setProjection(float width, float height) {
        float[] ortho = orthoMatrix;
        Matrix.orthoM(ortho, 0, 0.0f, width, height, 0.0f, 100.0f, -100.0f);
        float[] view = viewMatrix;
        Matrix.setLookAtM(view, 0, 0.0f, 0.0f, 0.9f, 0.0f, 0.0f, 0.8f, 0.0f, 1.0f, 0.0f);
        float[] mvp = mvpMatrix;
        Matrix.multiplyMM(mvp, 0, ortho, 0, view, 0);
        System.arraycopy(mvp, 0, combinedMatrix, 0, 16);
    }

    /**
     * Same as setProjection, but with bottom 0 and top height, so y grows upward, and a depth
     * range of 2 to -2. It leaves combinedMatrix unchanged.
     */
    public static void multiplyProjection(float width, float height) {
        float[] ortho = orthoMatrix;
        Matrix.orthoM(ortho, 0, 0.0f, width, 0.0f, height, 2.0f, -2.0f);
        float[] view = viewMatrix;
        Matrix.setLookAtM(view, 0, 0.0f, 0.0f, 0.9f, 0.0f, 0.0f, 0.8f, 0.0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mvpMatrix, 0, ortho, 0, view, 0);
    }

    /**
     * Compiles and links the three programs and caches their locations. It needs a current GL
     * context and must run before any draw; the program handles and locations are valid only in
     * the context that was current here.
     */
    public static void initShaders() {
        // Image program: the fragment shader multiplies all four channels by x_alpha. With alpha
        // 0.5, a texel (1, 1, 1, 1) becomes (0.5, 0.5, 0.5, 0.5), a premultiplied fade.
        Config.textureMode = ProgramLinker.linkProgram(ProgramLinker.compileShader(GLES20.GL_VERTEX_SHADER, "uniform mat4 u_mvpMatrix;" + "attribute vec4 a_position;" + "attribute vec2 a_texCoord;" + "varying   vec2 v_texCoord;" + "void main() {" + "  gl_Position = u_mvpMatrix * a_position;" + "  v_texCoord  = a_texCoord;" + "}", "vs_Image"), ProgramLinker.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump   float;" + "varying   vec2      v_texCoord;" + "uniform   sampler2D u_texture;" + "uniform   float \t   x_alpha;" + "void main() {" + "  vec4 tex     = texture2D(u_texture, v_texCoord);" + "  gl_FragColor = vec4(tex.r*x_alpha,tex.g*x_alpha,tex.b*x_alpha,tex.a*x_alpha);" + "}", "fs_Image_Alpha"), new String[]{"a_texCoord", "a_position"});
        texCoordLocation = GLES20.glGetAttribLocation(Config.textureMode, "a_texCoord");
        positionLocation = GLES20.glGetAttribLocation(Config.textureMode, "a_position");
        textureLocation = GLES20.glGetUniformLocation(Config.textureMode, "u_texture");
        alphaLocation = GLES20.glGetUniformLocation(Config.textureMode, "x_alpha");
        mvpLocation = GLES20.glGetUniformLocation(Config.textureMode, "u_mvpMatrix");
        // Tint program, per channel with texel value t and tint c. floor(t + 0.4) is 1 when t is
        // at least 0.6 and 0 below. Bright texels take 1 - (1 - 2(t - 0.5))(1 - c) and dark ones
        // take 2tc. With c 0.5, t 0.8 gives 0.8 and t 0.3 gives 0.3; with c 1, t 0.3 gives 0.6.
        // The texel's alpha is kept and the tint's alpha is not read.
        Config.textureFilter = ProgramLinker.linkProgram(ProgramLinker.compileShader(GLES20.GL_VERTEX_SHADER, "uniform mat4 u_mvpMatrix_Tint;" + "attribute vec4 a_position_Tint;" + "attribute vec2 a_texCoord_Tint;" + "varying   vec2 v_texCoord_Tint;" + "void main() {" + "  gl_Position = u_mvpMatrix_Tint * a_position_Tint;" + "  v_texCoord_Tint  = a_texCoord_Tint;" + "}", "vs_Image_Tint"), ProgramLinker.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump   float;" + "varying vec2 v_texCoord_Tint;" + "uniform vec4 u_color_Tint;" + "uniform sampler2D u_texture_Tint;" + "void main() {" + "vec4 texel=(texture2D(u_texture_Tint, v_texCoord_Tint));" + "float r=((floor((texel.r-0.1)+0.5))*(1.0-(1.0-2.0*(texel.r-0.5))*(1.0-u_color_Tint.r)))" + "+((1.0-(floor((texel.r-0.1)+0.5)))*((2.0*texel.r)*u_color_Tint.r));" + "float g=((floor((texel.g-0.1)+0.5))*(1.0-(1.0-2.0*(texel.g-0.5))*(1.0-u_color_Tint.g)))" + "+((1.0-(floor((texel.g-0.1)+0.5)))*((2.0*texel.g)*u_color_Tint.g));" + "float b=((floor((texel.b-0.1)+0.5))*(1.0-(1.0-2.0*(texel.b-0.5))*(1.0-u_color_Tint.b)))" + "+((1.0-(floor((texel.b-0.1)+0.5)))*((2.0*texel.b)*u_color_Tint.b));" + "gl_FragColor =vec4(r,g,b,texel.a);" + "}", "fs_Image_Tint"), new String[]{"a_texCoord_Tint", "a_position_Tint", "a_color_Tint"});
        tintTexCoordLocation = GLES20.glGetAttribLocation(Config.textureFilter, "a_texCoord_Tint");
        tintPositionLocation = GLES20.glGetAttribLocation(Config.textureFilter, "a_position_Tint");
        tintColorLocation = GLES20.glGetUniformLocation(Config.textureFilter, "u_color_Tint");
        tintTextureLocation = GLES20.glGetUniformLocation(Config.textureFilter, "u_texture_Tint");
        tintMvpLocation = GLES20.glGetUniformLocation(Config.textureFilter, "u_mvpMatrix_Tint");
        // Mask program: samples the same texture unit twice, once at the image coordinates and
        // once at the mask coordinates. It multiplies the image colour by the mask's red value,
        // then every channel by etc_alpha. A mask red of 0.5 with etc_alpha 1 halves all four
        // channels.
        Config.textureWrap = ProgramLinker.linkProgram(ProgramLinker.compileShader(GLES20.GL_VERTEX_SHADER, "uniform   mat4 u_mvpMatrix_L;" + "attribute vec4 a_position_L;" + "attribute vec2 a_texCoord_L;" + "varying   vec2 v_texCoord_L;" + "attribute vec2 a_texCoord_Mask_L;" + "varying   vec2 v_texCoord_Mask_L;" + "void main() {" + "  gl_Position = u_mvpMatrix_L * a_position_L;" + "  v_texCoord_L  = a_texCoord_L;" + "  v_texCoord_Mask_L  = a_texCoord_Mask_L;" + "}", "vs_Mask_Image"), ProgramLinker.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump   float;" + "uniform   sampler2D u_texture_L;" + "varying   vec2      v_texCoord_L;" + "varying   vec2      v_texCoord_Mask_L;" + "uniform   float \t   etc_alpha;" + "void main() {" + "  vec4 tex     = texture2D( u_texture_L  ,  v_texCoord_L ) * texture2D( u_texture_L  ,  v_texCoord_Mask_L ).r;" + "  gl_FragColor = vec4(tex.r * etc_alpha, tex.g * etc_alpha, tex.b * etc_alpha, tex.a * etc_alpha);" + "}", "fs_Mask_Image"), new String[]{"a_texCoord_L", "a_texCoord_Mask_L"});
        maskTexCoordLocation = GLES20.glGetAttribLocation(Config.textureWrap, "a_texCoord_L");
        maskTexCoordMaskLocation = GLES20.glGetAttribLocation(Config.textureWrap, "a_texCoord_Mask_L");
        maskPositionLocation = GLES20.glGetAttribLocation(Config.textureWrap, "a_position_L");
        maskTextureLocation = GLES20.glGetUniformLocation(Config.textureWrap, "u_texture_L");
        maskMvpLocation = GLES20.glGetUniformLocation(Config.textureWrap, "u_mvpMatrix_L");
        etcAlphaLocation = GLES20.glGetUniformLocation(Config.textureWrap, "etc_alpha");
        // Attribute enable state belongs to each index in the context, not to a program. Enabling
        // these indices here covers the draw methods that set pointers without enabling them.
        // Where two programs share an index, the pointer set last before a draw decides what it
        // reads.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(maskPositionLocation);
        GLES20.glEnableVertexAttribArray(tintPositionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glEnableVertexAttribArray(maskTexCoordLocation);
        GLES20.glEnableVertexAttribArray(maskTexCoordMaskLocation);
        GLES20.glEnableVertexAttribArray(tintTexCoordLocation);
    }

    /**
     * Uploads a bitmap as a GL_TEXTURE_2D and returns the new handle, which also stays in
     * textureHandle[0]. RGB_565 bitmaps go up as RGB and all others as RGBA. The bitmap is
     * recycled, so the caller must not use it afterwards. The texture stays bound to the active
     * unit.
     */
    public int loadBitmapTexture(Bitmap textureBitmap, int[] textureHandle) {
        GLES20.glGenTextures(1, textureHandle, 0);
        GLES20.glBindTexture(3553, textureHandle[0]);
        // 10241 and 10240 are the min and mag filters, 9728 is GL_NEAREST, 10242 and 10243 are
        // wrap S and T, and 33071 is GL_CLAMP_TO_EDGE.
        GLES20.glTexParameterf(3553, 10241, 9728.0f);
        GLES20.glTexParameterf(3553, 10240, 9728.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        if (textureBitmap.getConfig() == Bitmap.Config.RGB_565) {
            GLUtils.texImage2D(3553, 0, 6407, textureBitmap, 0);
        } else {
            GLUtils.texImage2D(3553, 0, 6408, textureBitmap, 0);
        }
        textureBitmap.recycle();
        return textureHandle[0];
    }

    /**
     * Works like the other overload, but with linear filtering (9729) and, when repeat is true,
     * GL_REPEAT (10497). Under OpenGL ES 2.0, repeat on a texture whose sides are not powers of
     * two leaves it incomplete, and it samples as black.
     */
    public int loadBitmapTexture(Bitmap textureBitmap, int[] textureHandle, boolean repeat) {
        GLES20.glGenTextures(1, textureHandle, 0);
        GLES20.glBindTexture(3553, textureHandle[0]);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        if (repeat) {
            GLES20.glTexParameterf(3553, 10242, 10497.0f);
            GLES20.glTexParameterf(3553, 10243, 10497.0f);
        } else {
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
        }
        if (textureBitmap.getConfig() == Bitmap.Config.RGB_565) {
            GLUtils.texImage2D(3553, 0, 6407, textureBitmap, 0);
        } else {
            GLUtils.texImage2D(3553, 0, 6408, textureBitmap, 0);
        }
        textureBitmap.recycle();
        return textureHandle[0];
    }

    /**
     * Reads an ETC1 texture from the stream with ETC1Util and uploads it compressed as format
     * 36196, GL_ETC1_RGB8_OES, which holds RGB only. It uses linear filtering and clamp-to-edge. A
     * zero handle throws before anything is read. On success the texture is unbound and its handle
     * returned.
     */
    public int loadEtc1Texture(InputStream etc1Input, int[] textureHandle) {
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0) {
            // Clears the error flag left by the failed generate, so later glGetError checks do not
            // see it.
            GLES20.glGetError();
            throw new RuntimeException("Could not generate texture.");
        }
        try {
            GLES20.glBindTexture(3553, textureHandle[0]);
            GLES20.glTexParameteri(3553, 10241, 9729);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            ETC1Util.ETC1Texture etcTexture = ETC1Util.createTexture(etc1Input);
            int width = etcTexture.getWidth();
            int textureHeight = etcTexture.getHeight();
            ByteBuffer etcData = etcTexture.getData();
            int dataSize = etcData.remaining();
            // Sizes are passed as stored in the stream, so they match dataSize, the byte count of
            // the stream's data.
            GLES20.glCompressedTexImage2D(3553, 0, 36196, width, textureHeight, 0, dataSize, etcData);
            GLES20.glBindTexture(3553, 0);
        } catch (IOException exception) {
            // Unbinds and deletes the texture, so a failed read leaves no texture object behind.
            GLES20.glBindTexture(3553, 0);
            GLES20.glDeleteTextures(1, textureHandle, 0);
            throw new RuntimeException("Could not load ETC1 texture.", exception);
        }
        return textureHandle[0];
    }

    /**
     * Draws one quad as a four-vertex GL_TRIANGLE_STRIP ordered (x, y), (right, y), (x, bottom),
     * (right, bottom); the two triangles share the diagonal. uWidth and vHeight are extents added
     * to u and v, so u 0.25 with uWidth 0.5 samples 0.25 to 0.75.
     */
    public void drawQuad(int textureHandle, float x, float y, float width, float height, float u, float v, float uWidth, float vHeight, float alpha) {
        GLES20.glUseProgram(Config.textureMode);
        float right = x + width;
        float bottom = y + height;
        float[] positions = {x, y, 0.0f, right, y, 0.0f, x, bottom, 0.0f, right, bottom, 0.0f};
        // Refilling shared buffers per call works because glDrawArrays reads client-side arrays
        // during the call itself.
        this.positionBuffer12.clear();
        this.positionBuffer12.put(positions);
        this.positionBuffer12.position(0);
        float u1 = u + uWidth;
        float v1 = v + vHeight;
        float[] texCoords = {u, v, u1, v, u, v1, u1, v1};
        this.unitTexCoordBuffer.clear();
        this.unitTexCoordBuffer.put(texCoords);
        this.unitTexCoordBuffer.position(0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textureHandle);
        GLES20.glVertexAttribPointer(positionLocation, 3, 5126, false, 0, (Buffer) this.positionBuffer12);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, 5126, false, 0, (Buffer) this.unitTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Draws one quad rotated by angle degrees about its centre, as six GL_TRIANGLES vertices. Here
     * uWidth and vHeight are used directly as the end coordinates, not added to u and v as in
     * drawQuad. A full image therefore needs u 0, v 0, uWidth 1 and vHeight 1.
     */
    public void drawRotatedQuad(int textureHandle, float angle, boolean textured, float x, float y, float width, float height, float u, float v, float uWidth, float vHeight, float alpha) {
        GLES20.glUseProgram(Config.textureMode);
        float centerX = x + (width * 0.5f);
        float centerY = y + (0.5f * height);
        float[] positions = {x, y, 0.0f, x + width, y + height, 0.0f, x, y + height, 0.0f, x, y, 0.0f, x + width, y, 0.0f, x + width, y + height, 0.0f};
        float[] tempTexCoords = {u, v, uWidth, vHeight, u, vHeight, u, v, uWidth, v, uWidth, vHeight};
        // rotate each vertex about the quad centre
        if (textured) {
            // With textured set, rotated offsets pass through SpriteRenderer2.toWorldX and
            // toWorldY before the centre is added back. The loop test is true for every vertex, as
            // in addQuad.
            float resultX = 0.0f;
            float resultY = 0.0f;
            for (int i = 0; i < positions.length; i += 3) {
                if ((i + 1) % 3 != 0) {
                    resultX = SpriteRenderer2.toWorldX((float) ((((double) (positions[i] - centerX)) * Math.cos(Math.toRadians((double) angle))) - (((double) (positions[i + 1] - centerY)) * Math.sin(Math.toRadians((double) angle))))) + centerX;
                    resultY = SpriteRenderer2.toWorldY((float) ((((double) (positions[i] - centerX)) * Math.sin(Math.toRadians((double) angle))) + (((double) (positions[i + 1] - centerY)) * Math.cos(Math.toRadians((double) angle))))) + centerY;
                }
                positions[i] = resultX;
                positions[i + 1] = resultY;
            }
        } else {
            float resultX2 = 0.0f;
            float resultY2 = 0.0f;
            for (int i2 = 0; i2 < positions.length; i2 += 3) {
                if ((i2 + 1) % 3 != 0) {
                    resultX2 = ((float) ((((double) (positions[i2] - centerX)) * Math.cos(Math.toRadians((double) angle))) - (((double) (positions[i2 + 1] - centerY)) * Math.sin(Math.toRadians((double) angle))))) + centerX;
                    resultY2 = ((float) ((((double) (positions[i2] - centerX)) * Math.sin(Math.toRadians((double) angle))) + (((double) (positions[i2 + 1] - centerY)) * Math.cos(Math.toRadians((double) angle))))) + centerY;
                }
                positions[i2] = resultX2;
                positions[i2 + 1] = resultY2;
            }
        }
        // Six vertices of x, y, z fill all 18 floats of this buffer, and six u, v pairs fill
        // texCoordBuffer12.
        this.positionBuffer18.clear();
        this.positionBuffer18.put(positions);
        this.positionBuffer18.position(0);
        this.texCoordBuffer12.clear();
        this.texCoordBuffer12.put(tempTexCoords);
        this.texCoordBuffer12.position(0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textureHandle);
        GLES20.glVertexAttribPointer(positionLocation, 3, 5126, false, 0, (Buffer) this.positionBuffer18);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, 5126, false, 0, (Buffer) this.texCoordBuffer12);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(4, 0, 6);
    }

    /**
     * Draws the whole offscreen texture, 0..1 in u and v, stretched over the rectangle; it needs a
     * successful createFramebuffer. It enables no attribute arrays itself and relies on
     * initShaders or an earlier draw having enabled them.
     */
    public void drawFramebufferQuad(float x, float y, float width, float height, float alpha) {
        GLES20.glUseProgram(Config.textureMode);
        float right = x + width;
        float bottom = y + height;
        float[] positions = {x, y, 0.0f, right, y, 0.0f, x, bottom, 0.0f, right, bottom, 0.0f};
        float[] tempTexCoords = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        this.positionBuffer12.clear();
        this.positionBuffer12.put(positions);
        this.positionBuffer12.position(0);
        this.unitTexCoordBuffer.clear();
        this.unitTexCoordBuffer.put(tempTexCoords);
        this.unitTexCoordBuffer.position(0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.framebufferTexture[0]);
        GLES20.glVertexAttribPointer(positionLocation, 3, 5126, false, 0, (Buffer) this.positionBuffer12);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, 5126, false, 0, (Buffer) this.unitTexCoordBuffer);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Builds an offscreen render target: a width by height texture, RGBA when withAlpha is true
     * and RGB otherwise, attached to a new framebuffer. It also creates the two buffers
     * drawFramebufferQuadAlpha uses. It returns false when the framebuffer is not complete (36053
     * is GL_FRAMEBUFFER_COMPLETE). On success both objects are unbound, so drawing goes to the
     * default framebuffer until framebufferHandle[0] is bound.
     */
    public boolean createFramebuffer(int width, int height, boolean withAlpha) {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(this.unitQuadTexCoords.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        this.quadTexCoordBuffer = byteBuf.asFloatBuffer();
        this.quadTexCoordBuffer.put(this.unitQuadTexCoords);
        this.quadTexCoordBuffer.position(0);
        ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(this.zeroQuadPositions.length * 4);
        byteBuf2.order(ByteOrder.nativeOrder());
        this.quadPositionBuffer = byteBuf2.asFloatBuffer();
        this.quadPositionBuffer.put(this.zeroQuadPositions);
        this.quadPositionBuffer.position(0);
        GLES20.glGenFramebuffers(1, this.framebufferHandle, 0);
        // 36160 is GL_FRAMEBUFFER. It must be bound here because glFramebufferTexture2D acts on
        // the bound framebuffer.
        GLES20.glBindFramebuffer(36160, this.framebufferHandle[0]);
        GLES20.glGenTextures(1, this.framebufferTexture, 0);
        GLES20.glBindTexture(3553, this.framebufferTexture[0]);
        if (withAlpha) {
            // Null data allocates storage without uploading pixels, so initial contents are
            // undefined; 5121 is GL_UNSIGNED_BYTE.
            GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
        } else {
            GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 5121, null);
        }
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        // 36064 is GL_COLOR_ATTACHMENT0.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.framebufferTexture[0], 0);
        if (GLES20.glCheckFramebufferStatus(36160) != 36053) {
            // Deleting bound objects reverts those bindings to 0, so this path needs no separate
            // unbind.
            GLES20.glDeleteTextures(1, this.framebufferTexture, 0);
            GLES20.glDeleteFramebuffers(1, this.framebufferHandle, 0);
            return false;
        }
        GLES20.glBindTexture(3553, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return true;
    }

    /**
     * Masked version of drawRotatedQuad, except that uWidth is an extent added to u. The radians
     * flag only picks the SpriteRenderer2 conversion path; angle goes through Math.toRadians in
     * both branches. It relies on initShaders having enabled the mask attribute arrays.
     */
    public void drawMaskedRotatedQuad(int textureHandle, float angle, boolean radians, float x, float y, float width, float height, float u, float v, float uWidth, float vHeight, float alpha) {
        GLES20.glUseProgram(Config.textureWrap);
        float centerX = x + (width * 0.5f);
        float centerY = y + (0.5f * height);
        float[] positions = {x, y, 0.0f, x + width, y + height, 0.0f, x, y + height, 0.0f, x, y, 0.0f, x + width, y, 0.0f, x + width, y + height, 0.0f};
        // the upper half of the region holds the image, the lower half its mask
        float height2 = vHeight / 2.0f;
        float u1 = u + uWidth;
        float v1 = v + height2;
        float[] tempTexCoords = {u, v, u1, v1, u, v1, u, v, u1, v, u1, v1};
        this.texCoordBuffer12.clear();
        this.texCoordBuffer12.put(tempTexCoords);
        this.texCoordBuffer12.position(0);
        GLES20.glVertexAttribPointer(maskTexCoordLocation, 2, 5126, false, 0, (Buffer) this.texCoordBuffer12);
        float u2 = u;
        float v2 = v1;
        // Pairs vertices the same way as the image coordinates, shifted down by height2, so each
        // fragment reads matching image and mask texels.
        float[] secondaryTexCoords = {u2, v2, u1, height2 + v2, u2, height2 + v2, u2, v2, u1, v2, u1, height2 + v2};
        this.maskTexCoordBuffer12.clear();
        this.maskTexCoordBuffer12.put(secondaryTexCoords);
        this.maskTexCoordBuffer12.position(0);
        GLES20.glVertexAttribPointer(maskTexCoordMaskLocation, 2, 5126, false, 0, (Buffer) this.maskTexCoordBuffer12);
        if (radians) {
            float resultX = 0.0f;
            float resultY = 0.0f;
            for (int i = 0; i < positions.length; i += 3) {
                if ((i + 1) % 3 != 0) {
                    resultX = SpriteRenderer2.toWorldX((float) ((((double) (positions[i] - centerX)) * Math.cos(Math.toRadians((double) angle))) - (((double) (positions[i + 1] - centerY)) * Math.sin(Math.toRadians((double) angle))))) + centerX;
                    resultY = SpriteRenderer2.toWorldY((float) ((((double) (positions[i] - centerX)) * Math.sin(Math.toRadians((double) angle))) + (((double) (positions[i + 1] - centerY)) * Math.cos(Math.toRadians((double) angle))))) + centerY;
                }
                positions[i] = resultX;
                positions[i + 1] = resultY;
            }
        } else {
            float resultX2 = 0.0f;
            float resultY2 = 0.0f;
            for (int i2 = 0; i2 < positions.length; i2 += 3) {
                if ((i2 + 1) % 3 != 0) {
                    resultX2 = ((float) ((((double) (positions[i2] - centerX)) * Math.cos(Math.toRadians((double) angle))) - (((double) (positions[i2 + 1] - centerY)) * Math.sin(Math.toRadians((double) angle))))) + centerX;
                    resultY2 = ((float) ((((double) (positions[i2] - centerX)) * Math.sin(Math.toRadians((double) angle))) + (((double) (positions[i2 + 1] - centerY)) * Math.cos(Math.toRadians((double) angle))))) + centerY;
                }
                positions[i2] = resultX2;
                positions[i2 + 1] = resultY2;
            }
        }
        this.positionBuffer18.clear();
        this.positionBuffer18.put(positions);
        this.positionBuffer18.position(0);
        GLES20.glVertexAttribPointer(maskPositionLocation, 3, 5126, false, 0, (Buffer) this.positionBuffer18);
        GLES20.glUniform1i(maskTextureLocation, 0);
        GLES20.glUniform1f(etcAlphaLocation, alpha);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textureHandle);
        GLES20.glUniformMatrix4fv(maskMvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(4, 0, 6);
    }

    /**
     * Unrotated masked draw as a four-vertex triangle strip. Image rows run from v to v +
     * vHeight/2 and mask rows over the next vHeight/2.
     */
    public void drawMaskedQuad(int textureHandle, float x, float y, float width, float height, float u, float v, float uWidth, float vHeight, float alpha) {
        GLES20.glUseProgram(Config.textureWrap);
        float right = x + width;
        float bottom = y + height;
        float[] positions = {x, y, 0.0f, right, y, 0.0f, x, bottom, 0.0f, right, bottom, 0.0f};
        this.positionBuffer12.clear();
        this.positionBuffer12.put(positions);
        this.positionBuffer12.position(0);
        GLES20.glVertexAttribPointer(maskPositionLocation, 3, 5126, false, 0, (Buffer) this.positionBuffer12);
        float height2 = vHeight / 2.0f;
        float u1 = u + uWidth;
        float v1 = v + height2;
        float[] tempTexCoords = {u, v, u1, v, u, v1, u1, v1};
        this.unitTexCoordBuffer.clear();
        this.unitTexCoordBuffer.put(tempTexCoords);
        this.unitTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(maskTexCoordLocation, 2, 5126, false, 0, (Buffer) this.unitTexCoordBuffer);
        float u2 = u;
        float v2 = v1;
        // Mirrors the image coordinates shifted by height2, strip vertex for strip vertex.
        float[] secondaryTexCoords = {u2, v2, u1, v2, u2, v2 + height2, u1, v2 + height2};
        this.maskTexCoordBuffer8.clear();
        this.maskTexCoordBuffer8.put(secondaryTexCoords);
        this.maskTexCoordBuffer8.position(0);
        GLES20.glVertexAttribPointer(maskTexCoordMaskLocation, 2, 5126, false, 0, (Buffer) this.maskTexCoordBuffer8);
        GLES20.glUniform1i(maskTextureLocation, 0);
        GLES20.glUniform1f(etcAlphaLocation, alpha);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textureHandle);
        GLES20.glUniformMatrix4fv(maskMvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Draws a sub-region of the offscreen texture, given as u and v plus extents. It fills the
     * buffers created by createFramebuffer, so it needs that call first.
     */
    public void drawFramebufferQuadAlpha(float x, float y, float width, float height, float u, float v, float uWidth, float vHeight, float alpha) {
        GLES20.glUseProgram(Config.textureMode);
        float right = x + width;
        float bottom = y + height;
        float[] positions = {x, y, 0.0f, right, y, 0.0f, x, bottom, 0.0f, right, bottom, 0.0f};
        this.quadPositionBuffer.clear();
        this.quadPositionBuffer.put(positions);
        this.quadPositionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 3, 5126, false, 0, (Buffer) this.quadPositionBuffer);
        float u1 = u + uWidth;
        float v1 = v + vHeight;
        float[] tempTexCoords = {u, v, u1, v, u, v1, u1, v1};
        this.quadTexCoordBuffer.clear();
        this.quadTexCoordBuffer.put(tempTexCoords);
        this.quadTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, 5126, false, 0, (Buffer) this.quadTexCoordBuffer);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.framebufferTexture[0]);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Mirrors the image horizontally by swapping u and u1: left vertices sample u1 and right
     * vertices sample u. With u 0 and uWidth 1, texture column 1 appears at x.
     */
    public void drawMirroredQuad(int textureHandle, float x, float y, float width, float height, float u, float v, float uWidth, float vHeight, float alpha) {
        GLES20.glUseProgram(Config.textureMode);
        float right = x + width;
        float bottom = y + height;
        float[] positions = {x, y, 0.0f, right, y, 0.0f, x, bottom, 0.0f, right, bottom, 0.0f};
        this.positionBuffer12.clear();
        this.positionBuffer12.put(positions);
        this.positionBuffer12.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 3, 5126, false, 0, (Buffer) this.positionBuffer12);
        float u1 = u + uWidth;
        float v1 = v + vHeight;
        float[] tempTexCoords = {u1, v, u, v, u1, v1, u, v1};
        this.unitTexCoordBuffer.clear();
        this.unitTexCoordBuffer.put(tempTexCoords);
        this.unitTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, 5126, false, 0, (Buffer) this.unitTexCoordBuffer);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textureHandle);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Draws one strip quad through the tint program. The tint is each of color's four channels
     * divided by 255, kept in the tint fields; the fragment shader reads only red, green and blue.
     */
    public void drawTintedQuad(int textureHandle, float x, float y, float width, float height, float u, float v, float uWidth, float vHeight, int color) {
        this.tintRed = ((float) Color.red(color)) / this.colorScale;
        this.tintGreen = ((float) Color.green(color)) / this.colorScale;
        this.tintBlue = ((float) Color.blue(color)) / this.colorScale;
        this.tintAlpha = ((float) Color.alpha(color)) / this.colorScale;
        GLES20.glUseProgram(Config.textureFilter);
        float right = x + width;
        float bottom = y + height;
        float[] positions = {x, y, 0.0f, right, y, 0.0f, x, bottom, 0.0f, right, bottom, 0.0f};
        this.positionBuffer12.clear();
        this.positionBuffer12.put(positions);
        this.positionBuffer12.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 3, 5126, false, 0, (Buffer) this.positionBuffer12);
        float u1 = u + uWidth;
        float v1 = v + vHeight;
        float[] tempTexCoords = {u, v, u1, v, u, v1, u1, v1};
        this.unitTexCoordBuffer.clear();
        this.unitTexCoordBuffer.put(tempTexCoords);
        this.unitTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, 5126, false, 0, (Buffer) this.unitTexCoordBuffer);
        GLES20.glUniform4f(tintColorLocation, this.tintRed, this.tintGreen, this.tintBlue, this.tintAlpha);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textureHandle);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(tintMvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Copies mvpMatrix into the single save slot. Pair each call with restoreMatrix to undo
     * rotateMatrix or applyTransform changes.
     */
    public static void saveMatrix() {
        System.arraycopy(mvpMatrix, 0, savedMatrix, 0, 16);
    }

    /**
     * Post-multiplies mvpMatrix by a rotation of angle degrees about the axis (x, y, z). The
     * rotation therefore acts on vertices before the existing projection and transforms.
     */
    public static void rotateMatrix(float angle, float x, float y, float z) {
        float[] rotation = rotationMatrix;
        Matrix.setRotateM(rotation, 0, angle, x, y, z);
        float[] mvp = mvpMatrix;
        previousMatrix = (float[]) mvp.clone();
        Matrix.multiplyMM(mvp, 0, previousMatrix, 0, rotation, 0);
    }

    /**
     * Post-multiplies mvpMatrix by a translation. The identity reset comes first because
     * translateM multiplies into the matrix it is given.
     */
    private static void translateMatrix(float x, float y, float z) {
        float[] translation = translationMatrix;
        Matrix.setIdentityM(translation, 0);
        Matrix.translateM(translation, 0, x, y, z);
        float[] mvp = mvpMatrix;
        previousMatrix = (float[]) mvp.clone();
        Matrix.multiplyMM(mvp, 0, previousMatrix, 0, translation, 0);
    }

    // rotates the current matrix about the pivot (x, y, z)
    public static void applyTransform(float x, float y, float z, float angle, float axisX, float axisY, float axisZ) {
        // Builds mvp * T(x, y, z) * R * T(-x, -y, -z): a vertex is shifted so the pivot sits at
        // the origin, rotated, then shifted back. With pivot (100, 50) and angle 90 about z, point
        // (110, 50) becomes (10, 0), then (0, 10), then (100, 60). Swapping the calls rotates
        // about a different point.
        translateMatrix(x, y, z);
        rotateMatrix(angle, axisX, axisY, axisZ);
        translateMatrix(-x, -y, -z);
    }

    public static void restoreMatrix() {
        // Overwrites mvpMatrix with the last saveMatrix copy; before any save, this copies an
        // all-zero matrix.
        System.arraycopy(savedMatrix, 0, mvpMatrix, 0, 16);
    }
}
