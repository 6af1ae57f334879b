package com.ralrozo.an.gllibrary.shader;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles shaders and links them into a program, binding the named attributes to locations 0, 1,
 * 2... in the order given.
 */
public class ProgramLinker {
	private static final String TAG = "ProgramLinker";
	private static final int[] status = new int[1];

	/**
	 * Returns the shader handle, or 0 after logging the info log under debugName when compilation
	 * fails.
	 */
	public static int compileShader(int type, String source, String debugName) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, debugName + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Returns the program handle, or 0 after logging the info log when linking fails.
	 */
	public static int linkProgram(int vertexShader, int fragmentShader, String[] attributes) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		for (int i = 0; i < attributes.length; i++) {
			GLES20.glBindAttribLocation(program, i, attributes[i]);
		}
		GLES20.glLinkProgram(program);
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
