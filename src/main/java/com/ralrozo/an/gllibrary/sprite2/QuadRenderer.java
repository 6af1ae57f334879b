/*
 * Draws one textured quadrilateral with perspective-correct texture mapping through a single GLES
 * 2.0 program kept in static state. init must run first: it builds the pixel-to-clip matrix,
 * allocates direct vertex and index buffers, compiles and links the shaders and looks up their
 * uniform and attribute locations. Each drawQuad call binds the texture of a SpriteRenderer2
 * framebuffer, has buildVertices turn the four corners into vertices carrying a per-corner weight
 * q, then draws two indexed triangles. Everything is static, so there is one renderer per process.
 */
package com.ralrozo.an.gllibrary.sprite2;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

//----------------------------------------
//QuadRenderer
//----------------------------------------

public class QuadRenderer {
	/**
	 * Two triangles over the vertex order buildVertices writes; init and drawQuad copy it into
	 * indexBuffer.
	 */
	private static short indices[] = { 0, 1, 2, 2, 3, 0 };
	private static int programId;
	private static FloatBuffer vertexBuffer;
	private static ShortBuffer indexBuffer;
	/**
	 * One-element output array shared by both the link status and the compile status queries.
	 */
	private static final int compileStatus[] = new int[1];
	private static int textureUniformLoc;
	private static int worldMatrixLoc;
	private static int positionAttrib;
	private static int regionAttrib;
	private static float[] worldMatrix;
	private static float[] vertexData;

	public static void init(int width, int height) {
		
		// Column-major 3x3, uploaded untransposed, giving x' = 2x/width - 1 and y' = 2y/height -
		// 1; with width 800, x of 0, 400 and 800 land at -1, 0 and 1.
		worldMatrix = new float[] { 2f / width, 0, 0, 0, 2f / height, 0, -1,
				-1, 1 };

		// Four vertices of five floats at four bytes each, 80 bytes, direct and in native order so
		// GL can read it.
		vertexBuffer = ByteBuffer.allocateDirect(4 * 4 * 5)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		vertexData = new float[4 * 5];

		indexBuffer = ByteBuffer.allocateDirect(2 * 6)
				.order(ByteOrder.nativeOrder()).asShortBuffer();

		indices = new short[] { 0, 1, 2, 2, 3, 0 };

		indexBuffer.position(0);
		indexBuffer.put(indices);

		// The fragment shader divides the interpolated (u*q, v*q) by the interpolated q at each
		// pixel, which undoes the per-corner weighting and gives perspective-correct sampling.
		programId = buildProgram(
				"attribute vec2 a_Position;"
						+ "attribute vec3 a_Region;"
						+ "varying vec3 v_Region;"
						+ "uniform mat3 u_World;"
						+ "void main()"
						+ "{"
						+ "   v_Region = a_Region;"
						+ "   vec3 xyz = u_World * vec3(a_Position, 1);"
						+ "   gl_Position = vec4(xyz.xy, 0, 1);"
						+ "}",
				"precision mediump float;"
						+ "varying vec3 v_Region;"
						+ "uniform sampler2D u_TextureId;"
						+ "void main()"
						+ "{"
						+ "   gl_FragColor = texture2D(u_TextureId, v_Region.xy / v_Region.z);"
						+ "}");
		GLES20.glUseProgram(programId);

		worldMatrixLoc = GLES20.glGetUniformLocation(programId, "u_World");
		textureUniformLoc = GLES20.glGetUniformLocation(programId, "u_TextureId");
		positionAttrib = GLES20.glGetAttribLocation(programId, "a_Position");
		regionAttrib = GLES20.glGetAttribLocation(programId, "a_Region");
	}

	/**
	 * A failed compile throws from compileShader before linking; a failed link deletes the program
	 * and throws with its info log.
	 */
	private static int buildProgram(String vertexSource,
			String fragmentSource) {

		int program = GLES20.glCreateProgram();
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
				fragmentSource);

		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, compileStatus, 0);

		if (compileStatus[0] == 0) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Shader error:" + log);

		}
		return program;
	}

	private static int compileShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
		if (compileStatus[0] == 0) {
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Shader error");

		}
		return shader;
	}

	/**
	 * p1 and p4 end one diagonal, p2 and p3 the other, so the outline runs p1, p2, p4, p3; p1 gets
	 * (u1, v2), p2 (u2, v2), p4 (u2, v1) and p3 (u1, v1).
	 */
	public static void drawQuad(int id, float x1, float y1, float x2, float y2,
			float x3, float y3, float x4, float y4, float u1, float v1,
			float u2, float v2) {

		SpriteRenderer fB = SpriteRenderer2.framebuffers.get(id);

		GLES20.glUseProgram(programId);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Unit 0 matches the sampler value set to 0 below.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fB.framebufferTexture[0]);

		indexBuffer.position(0);
		indexBuffer.put(indices);

		
		vertexData = buildVertices(x1, y1, x2, y2, x3, y3, x4, y4, u1, v1,
				u2, v2);

		vertexBuffer.position(0);
		vertexBuffer.put(vertexData);

		vertexBuffer.position(0);

		GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false,
				5 * 4, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionAttrib);
		// A Buffer passed to glVertexAttribPointer is read from its current position, so skipping
		// two floats starts a_Region at each vertex's (u*q, v*q, q) with the same 20-byte stride.
		vertexBuffer.position(2);

		GLES20.glVertexAttribPointer(regionAttrib, 3, GLES20.GL_FLOAT, false,
				5 * 4, vertexBuffer);
		GLES20.glEnableVertexAttribArray(regionAttrib);
		// The put above left the position at 6; rewinding lets glDrawElements read all six
		// indices.
		indexBuffer.position(0);
		GLES20.glUniformMatrix3fv(worldMatrixLoc, 1, false, worldMatrix, 0);

		GLES20.glUniform1i(textureUniformLoc, 0);
		// Indices map to triangles p1, p2, p4 and p4, p3, p1, split along the p1 to p4 diagonal.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
				GLES20.GL_UNSIGNED_SHORT, indexBuffer);

	}

	// Builds perspective-correct vertices (x, y, u*q, v*q, q) from the
	// intersection of the quad's diagonals; returns zeros if they don't cross.
	private static float[] buildVertices(float x1, float y1, float x2,
			float y2, float x3, float y3, float x4, float y4, float u1,
			float v1, float u2, float v2) {

		// The first pair runs along the diagonal p1 to p4, the second along p2 to p3.
		float dx13 = x4 - x1, dy13 = y4 - y1;
		float dx24 = x3 - x2, dy24 = y3 - y2;

		// 2D cross product of the two diagonals; zero means they are parallel and never meet.
		float det = dx13 * dy24 - dy13 * dx24;
		if (det == 0) {
			// Every position collapses to the origin, so both triangles have no area.
			return new float[5 * 4];
		}
		float dx21 = x1 - x2, dy21 = y1 - y2;

		// t is the fraction along p2 to p3 where the diagonals meet, and u below the fraction
		// along p1 to p4; both strictly inside (0, 1) means the diagonals cross inside the quad.
		float t = (dx13 * dy21 - dy13 * dx21) / det;
		if (!(t > 0 && t < 1)) {
			return new float[5 * 4];
		}

		float u = (dx24 * dy21 - dy24 * dx21) / det;
		if (!(u > 0 && u < 1)) {
			return new float[5 * 4];
		}

		// Each q is the full diagonal over the segment opposite its corner: p1 gets 1/(1-u), p4
		// 1/u, p2 1/(1-t), p3 1/t. A parallelogram has u = t = 0.5, so every q is 2 and the
		// mapping stays affine.
		float ua = 1 / (1 - u);
		float ub = 1 / (1 - t);
		float uc = 1 / u;
		float ud = 1 / t;

		// Written in the order p1, p2, p4, p3 so the index list traces the outline.
		return new float[] { x1, y1, ua * u1, ua * v2, ua, x2, y2, ub * u2,
				ub * v2, ub, x4, y4, uc * u2, uc * v1, uc, x3, y3, ud * u1,
				ud * v1, ud };
	}
}
