/*
 * Prepares GL state for drawing shapes that are coloured per vertex. init needs a current GL
 * context. It turns on premultiplied-alpha blending and copies three float arrays into direct
 * native-order buffers. It then compiles and links the vertex-colour program into
 * ShaderCompiler.programId, looks up that program's locations and takes the projection matrix from
 * SpriteRenderer2. Every buffer, location and matrix field is static, so these hold the values
 * from the latest init call.
 */
package com.ralrozo.an.gllibrary.shape;

import android.opengl.GLES20;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader and buffer setup for vertex-coloured shapes
 * 
 * 
 */
public class ShapeRenderer {

	private static FloatBuffer quadBuffer;
	private static FloatBuffer unitQuadBuffer;
	private static FloatBuffer vertexBuffer;

	private static int positionLocation;
	private static int colorLocation;

	private static int mvpLocation;
	private static float[] mvpMatrix;

	private static float[] scratchArray = new float[12];
	private static final float[] vertexArray = new float[12];
	/**
	 * Room for 240 floats, zero until written.
	 */
	private static final float[] quadArray = new float[240];
	/**
	 * Four vertices as x, y, z, w, each with w set to 1.
	 */
	private static float unitQuadArray[] = { 0, 0, 0, 1,
		0, 0, 0, 1, 
		0, 0, 0, 1,
		0, 0, 0, 1 };

	
	public static void init() {

		GLES20.glEnable(GLES20.GL_BLEND);
		// A source factor of GL_ONE means colours must already be multiplied by their alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Four bytes per float; GLES20 vertex pointers read from direct buffers in native byte
		// order.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertexArray);
		// Rewinds after put so later reads start at the first float.
		vertexBuffer.position(0);
		

		byteBuffer = ByteBuffer.allocateDirect(quadArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		quadBuffer = byteBuffer.asFloatBuffer();
		quadBuffer.put(quadArray);
		quadBuffer.position(0);
		
		byteBuffer = ByteBuffer.allocateDirect(unitQuadArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		unitQuadBuffer = byteBuffer.asFloatBuffer();
		unitQuadBuffer.put(unitQuadArray);
		unitQuadBuffer.position(0);

		// Vertex colour shader
		int vertexShader = ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER, "uniform   mat4 uMVPMatrix;"
				+ "attribute vec4 vPosition;" + "attribute vec4 a_color;" + "varying vec4 v_color;" + "void main() {"
				+ "  gl_Position = uMVPMatrix * vPosition; v_color = a_color; }");

		int fragmentShader = ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump float;"

				+ "varying vec4 v_color;"

				+ "void main() { " + "gl_FragColor = v_color;}");

		ShaderCompiler.programId = GLES20.glCreateProgram();

		GLES20.glAttachShader(ShaderCompiler.programId, vertexShader);
		GLES20.glAttachShader(ShaderCompiler.programId, fragmentShader);
		GLES20.glLinkProgram(ShaderCompiler.programId);

		colorLocation = GLES20.glGetAttribLocation(ShaderCompiler.programId, "a_color");
		positionLocation = GLES20.glGetAttribLocation(ShaderCompiler.programId, "vPosition");
		mvpLocation = GLES20.glGetUniformLocation(ShaderCompiler.programId, "uMVPMatrix");
		

		// Only the position array is enabled here, not the colour attribute.
		GLES20.glEnableVertexAttribArray(positionLocation);
		
		
		// mvpMatrix holds whatever SpriteRenderer2.getMatrix returns at this moment.
		fetchMatrix();
	}
	
	private static void fetchMatrix() {
		mvpMatrix = SpriteRenderer2.getMatrix();
	}


}
