/*
 * Keeps the GL program handle that MeshBatch.draw binds before drawing, and compiles one shader
 * from source, returning its handle.
 */
package com.ralrozo.an.gllibrary.text;

import android.opengl.GLES20;

public class ShaderUtil {
	
	/**
	 * Starts at 0, and MeshBatch.draw passes it to glUseProgram as it stands.
	 */
	static public int program = 0;
	
	// Helper function to compile a shader.
	public static int compileShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);

		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		return shader;
	}
}
