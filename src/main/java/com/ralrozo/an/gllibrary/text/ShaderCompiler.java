/*
 * Compiles a GLES 2.0 shader and returns its handle as created. program holds the text program
 * that TextRenderer links and draws with.
 */
package com.ralrozo.an.gllibrary.text;

import android.opengl.GLES20;

class ShaderCompiler {
    public static int program;

    public static int compile(int type, String source) {
        int shader = GLES20.glCreateShader((int)type);
        GLES20.glShaderSource((int)shader, (String)source);
        GLES20.glCompileShader((int)shader);
        return shader;
    }
}
