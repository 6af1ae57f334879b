/*
 * Builds a second text shader program. Its fragment stage multiplies the sampled texel by a colour
 * uniform, then scales all four channels by a separate alpha uniform, which gives premultiplied
 * output. init stores the program handle in ShaderUtil.program and the attribute and uniform
 * locations in protected static fields for later drawing, and it enables both vertex attribute
 * arrays. It issues GLES20 calls, so it has to run on a thread with a current GL context.
 */
package com.ralrozo.an.gllibrary.text;

import android.opengl.GLES20;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

public class QuadShader {
    protected static int positionAttrib;
    protected static int texCoordAttrib;
    protected static int mvpUniform;
    protected static int textureUniform;
    protected static int colorUniform;
    protected static float[] projMatrix;
    protected static int alphaUniform;
    public static int[] fontSizes = {5, 10, 15, 20, 30, 40, 50, 80};

    public static void init() {
        // Turns on blending with source factor one and destination factor one minus source alpha,
        // which suits the premultiplied output below.
        GLES20.glEnable((int)3042);
        GLES20.glBlendFunc((int)1, (int)771);
        String textVertex = "uniform mat4 tuMVPMatrix;attribute vec4 tvPosition;attribute vec2 ta_texCoord;varying vec2 tv_texCoord;void main() {  gl_Position = tuMVPMatrix * tvPosition;  tv_texCoord = ta_texCoord;}";
        String textFragment = "precision mediump float;varying vec2 tv_texCoord;uniform vec4 tu_color;uniform sampler2D ts_texture;uniform float ft_alpha;void main() {  vec4 finalTex = texture2D( ts_texture, tv_texCoord )*tu_color;  gl_FragColor = vec4(finalTex.r*ft_alpha,finalTex.g*ft_alpha,finalTex.b*ft_alpha,finalTex.a*ft_alpha);}";
        int textVertexShader = ShaderUtil.compileShader((int)35633, (String)textVertex);
        int textFragmentShader = ShaderUtil.compileShader((int)35632, (String)textFragment);
        ShaderUtil.program = GLES20.glCreateProgram();
        GLES20.glAttachShader((int)ShaderUtil.program, (int)textVertexShader);
        GLES20.glAttachShader((int)ShaderUtil.program, (int)textFragmentShader);
        GLES20.glLinkProgram((int)ShaderUtil.program);
        GLES20.glBindAttribLocation((int)ShaderUtil.program, (int)0, (String)"ta_texCoord");
        positionAttrib = GLES20.glGetAttribLocation((int)ShaderUtil.program, (String)"tvPosition");
        texCoordAttrib = GLES20.glGetAttribLocation((int)ShaderUtil.program, (String)"ta_texCoord");
        mvpUniform = GLES20.glGetUniformLocation((int)ShaderUtil.program, (String)"tuMVPMatrix");
        textureUniform = GLES20.glGetUniformLocation((int)ShaderUtil.program, (String)"ts_texture");
        colorUniform = GLES20.glGetUniformLocation((int)ShaderUtil.program, (String)"tu_color");
        alphaUniform = GLES20.glGetUniformLocation((int)ShaderUtil.program, (String)"ft_alpha");
        GLES20.glEnableVertexAttribArray((int)positionAttrib);
        GLES20.glEnableVertexAttribArray((int)texCoordAttrib);
        // Takes the MVP matrix from SpriteRenderer2.getMatrix when init runs.
        projMatrix = SpriteRenderer2.getMatrix();
    }
}
