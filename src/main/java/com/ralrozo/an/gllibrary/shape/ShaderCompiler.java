/*
 * Compiles GLSL source into a shader handle and holds the id of the shared shape program.
 */
package com.ralrozo.an.gllibrary.shape;

import android.opengl.GLES20;

class ShaderCompiler {
	public static int programId;
	
	public static int compileShader(int Type, String Code) {
		int shader = GLES20.glCreateShader(Type);
		GLES20.glShaderSource(shader, Code);
		GLES20.glCompileShader(shader);
		return shader;
	}
	
}
