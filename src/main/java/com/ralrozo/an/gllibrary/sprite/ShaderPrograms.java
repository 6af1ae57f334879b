/*
 * Compiles GLSL source into shader handles and holds the two program ids that SpriteRenderer
 * links.
 */
package com.ralrozo.an.gllibrary.sprite;

import android.opengl.GLES20;

class ShaderPrograms {

	public static int colorProgram;
	public static int textureProgram;
	
	public static int compileShader(int Type, String Code) {
		int shader = GLES20.glCreateShader(Type);
		GLES20.glShaderSource(shader, Code);
		GLES20.glCompileShader(shader);
		return shader;
	}
	
}
