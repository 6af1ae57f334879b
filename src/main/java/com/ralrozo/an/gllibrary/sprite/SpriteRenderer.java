/*
 * Builds two GL programs for untextured drawing, plus the buffers they read; init needs a current
 * GL context. init creates direct native-order buffers for a quad, a unit quad and a 1092-float
 * batch. It then links a flat-colour program, whose uniform colour is scaled by f_alpha, and a
 * vertex-colour program, and stores both ids in ShaderPrograms. positionLocation and
 * matrixLocation are first read from the flat-colour program, then overwritten with the
 * vertex-colour program's values. init ends by taking the shared matrix from SpriteRenderer2.
 */
package com.ralrozo.an.gllibrary.sprite;

import android.opengl.GLES20;

import com.ralrozo.an.gllibrary.shader.ProgramLinker;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Sets up the colour shaders and vertex buffers
 * 
 * 
 */
public class SpriteRenderer {

	private static FloatBuffer quadBuffer, unitQuadBuffer, batchBuffer;

	private static int  alphaLocation,positionLocation, colorLocation;

	private static int matrixLocation;
	private static float[] matrix;

	/**
	 * Twelve zeros, four vertices of x, y, z.
	 */
	private static float vertexArray[] = {0,0,0,

		0,0,0,

		0,0,0,
		0,0,0 };
	private static float unitQuadArray[] = { 0, 0, 0, 1,
		0, 0, 0, 1, 
		0, 0, 0, 1,
		0, 0, 0, 1 };

	
	/**
	 * Batch storage, all zero at init; batchCount and batchIndex start at zero.
	 */
	private final static float[] batchArray = new float[1092];
	private static ByteBuffer byteBuffer;
	private static int batchCount=0;
	private static int batchIndex=0;
	
	public static void init() {

		

		// The byteBuffer field is reused for each allocation, so after init it refers to the batch
		// storage.
		byteBuffer = ByteBuffer.allocateDirect(vertexArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		quadBuffer = byteBuffer.asFloatBuffer();
		quadBuffer.put(vertexArray);
		quadBuffer.position(0);
		
		byteBuffer = ByteBuffer.allocateDirect(unitQuadArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		unitQuadBuffer = byteBuffer.asFloatBuffer();
		unitQuadBuffer.put(unitQuadArray);
		unitQuadBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(batchArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		batchBuffer = byteBuffer.asFloatBuffer();
		batchBuffer.put(batchArray);
		batchBuffer.position(0);

		
		// Color shader - untextured
		int vertexShader = ShaderPrograms
				.compileShader(GLES20.GL_VERTEX_SHADER, "uniform   mat4 u_mvpmatrix;"
						+ "attribute vec4 a_position;" + "void main() {"
						+ "  gl_Position = u_mvpmatrix * a_position;}");

		// All four channels are multiplied by f_alpha, so the output is premultiplied and fits a
		// GL_ONE source blend.
		int fragmentShader = ShaderPrograms
				.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump float;"
						+ "uniform vec4 u_color;" + "uniform float f_alpha;"
						+ "void main() { "
						+ "gl_FragColor = vec4(u_color.r * f_alpha, u_color.g * f_alpha, u_color.b * f_alpha, u_color.a * f_alpha);}");

		// The attribute names go to ProgramLinker along with the two shader handles.
		ShaderPrograms.colorProgram = ProgramLinker.linkProgram(vertexShader,
				fragmentShader, new String[] { "a_position" });
		
		colorLocation = GLES20.glGetUniformLocation(ShaderPrograms.colorProgram, "u_color");
		positionLocation = GLES20.glGetAttribLocation(ShaderPrograms.colorProgram, "a_position");
		matrixLocation = GLES20.glGetUniformLocation(ShaderPrograms.colorProgram, "u_mvpmatrix");
		alphaLocation= GLES20.glGetUniformLocation(ShaderPrograms.colorProgram, "f_alpha");
		
		// Vertex colour shader
		 vertexShader = ShaderPrograms
				.compileShader(GLES20.GL_VERTEX_SHADER, "uniform   mat4 u_mvpmatrix;"
						+ "attribute vec4 a_position;" + "attribute vec4 a_color;" + "varying vec4 v_color;" + "void main() {"
						+ "  gl_Position = u_mvpmatrix * a_position;v_color=a_color;}");

		 fragmentShader = ShaderPrograms
				.compileShader(GLES20.GL_FRAGMENT_SHADER, "precision mediump float;"
						
						+ "varying vec4 v_color;"
						
						+ "void main() { "
						+ "gl_FragColor = v_color;}");

		ShaderPrograms.textureProgram = ProgramLinker.linkProgram(vertexShader,
				fragmentShader, new String[] { "a_position","a_color"});
		
		int colorAttribLocation = GLES20.glGetAttribLocation(ShaderPrograms.textureProgram, "a_color");
		// These overwrite the flat-colour program's locations found above, so only the
		// vertex-colour ones remain.
		positionLocation = GLES20.glGetAttribLocation(ShaderPrograms.textureProgram, "a_position");
		matrixLocation = GLES20.glGetUniformLocation(ShaderPrograms.textureProgram, "u_mvpmatrix");

		// Both attribute arrays are enabled using the vertex-colour program's locations.
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(colorAttribLocation);
		
		fetchMatrix();
	}
	
	private static void fetchMatrix() {
		matrix = SpriteRenderer2.getMatrix();
	}

	

}
