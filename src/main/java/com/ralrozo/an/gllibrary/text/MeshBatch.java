package com.ralrozo.an.gllibrary.text;

import android.graphics.Color;
import android.opengl.GLES20;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Holds up to count glyph quads, each made of two triangles: 18 position floats (6 vertices × xyz)
 * and 12 UV floats (6 × uv).
 */
public class MeshBatch {

	public int count = 0;
	private int quadIndex = 0;
	private float[] vertices;
	private float[] texCoords;

	private ByteBuffer vertexBytes;
	private FloatBuffer vertexBuffer;

	private ByteBuffer texCoordBytes;
	private FloatBuffer texCoordBuffer;

	
	/**
	 * Draw a mesh using the Renderer texture
	 * @param textureId
	 * @param color
	 * @param opacity
	 */
	public void draw(int textureId, int color, float opacity) {
		if (vertexBuffer == null || texCoordBuffer == null) {
			return;
		}

		// Use ShaderProgram
		GLES20.glUseProgram(ShaderUtil.program);

		// Select texture unit 0
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Load the texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		// Prepare the Quad coordinate data
		GLES20.glVertexAttribPointer(QuadShader.positionAttrib, 3, GLES20.GL_FLOAT, false, 0,
				vertexBuffer);
		GLES20.glVertexAttribPointer(QuadShader.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0,
				texCoordBuffer);

		// Set the shader data
		GLES20.glUniformMatrix4fv(QuadShader.mvpUniform, 1, false, QuadShader.projMatrix, 0);
		GLES20.glUniform1i(QuadShader.textureUniform, 0);
		
		// Set opacity
		GLES20.glUniform1f(QuadShader.alphaUniform, opacity);
		
		// Set Color
		float red = Color.red(color) / 255.0f;
		float green = Color.green(color) / 255.0f;
		float blue = Color.blue(color) / 255.0f;
		float alpha =Color.alpha(color) / 255.0f; 
		GLES20.glUniform4f(QuadShader.colorUniform, red, green, blue, alpha);

		// Draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length/3);
	}


	/**
	 * Clear the batch
	 * @param n
	 */
	void clear2(int n) {
		// n is not read. Zeroing turns quads left over from a longer earlier string into zero-area
		// triangles that draw nothing.
		Arrays.fill(vertices, 0.0f);
		Arrays.fill(texCoords, 0.0f);
		if (vertexBuffer != null)
			vertexBuffer.clear();
		if (texCoordBuffer != null)
			texCoordBuffer.clear();
		quadIndex = 0;
	}

	/**
	 * Allocate storage for the batch
	 * @param n
	 */
	void allocate(int n) {
		// Arrays grow when n needs more room than they hold. A smaller n updates count but keeps
		// the old capacity.
		if ((vertices == null) || (texCoords == null) || (vertices.length < n * 18)) {
			vertices = new float[n * 18];
			texCoords = new float[n * 12];
			vertexBytes = null;
			vertexBuffer = null;
			texCoordBytes = null;
			texCoordBuffer = null;
		} 

		count = n;
		quadIndex = 0;
	}

	/**
	 * Add a Glyph to the Batch at position x1, y1 with width w and height h
	 * @param flipx
	 * @param x1
	 * @param y1
	 * @param glyph
	 * @param fontScale
	 * @param fh
	 */
	public void addGlyph(boolean flipx, float x1, float y1, Glyph glyph,
			float fontScale, float fh) {
		float aw = 0;
		float ah = 0;
		float x2 = 0, y2 = 0, w = 0, h = 0;
		
		if (SpriteRenderer2.flipped) {
			x1 = SpriteRenderer2.toDeviceX(x1);
			y1 = SpriteRenderer2.toDeviceY(y1);
			aw = SpriteRenderer2.toDeviceX(glyph.quad.depth * fontScale);
			ah = SpriteRenderer2.toDeviceY(fh);
			
			w = SpriteRenderer2.toVirtualX(aw * SpriteRenderer2.unitScale);
			h = ah;
			x2 = x1 + w;
			y2 = y1 + h;
		} else {
			aw = glyph.quad.depth * fontScale;
			ah = fh;
			
			w = SpriteRenderer2.toVirtualX(aw * SpriteRenderer2.unitScale);
			h = fh;
			x2 = x1 + w;
			y2 = y1 + h;
		}
		
		float quads[] = {
				// Front
				x1, y2, 0.0f, x2, y1, 0.0f, x1, y1, 0.0f, x1, y2, 0.0f, x2, y2,
				0.0f, x2, y1, 0.0f,
		};
		float cords[] = {
				glyph.quad.scaleU, glyph.quad.offsetV, glyph.quad.offsetU,
				glyph.quad.scaleV, glyph.quad.scaleU, glyph.quad.scaleV,
				glyph.quad.scaleU, glyph.quad.offsetV, glyph.quad.offsetU,
				glyph.quad.offsetV, glyph.quad.offsetU, glyph.quad.scaleV,
		};

		// Quad k fills vertices[18k..18k+17] and texCoords[12k..12k+11]. For example, k = 2 fills
		// vertices 36–53. Adding more quads than were allocated throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(quads, 0, vertices, quadIndex * 6 * 3, 3 * 6);
		System.arraycopy(cords, 0, texCoords, quadIndex * 6 * 2, 2 * 6);
		quadIndex++;
	}

	/**
	 * Passes data buffers to the vertex buffer objects
	 */
	void upload(boolean reallocate) {
		// GL reads direct buffers in native byte order. They are built at the arrays' size and
		// rebuilt after allocate replaces the arrays, or when reallocate is set.
		if (vertexBytes == null) {
			vertexBytes = ByteBuffer.allocateDirect(4 * vertices.length);
			vertexBytes.order(ByteOrder.nativeOrder());
			vertexBuffer = vertexBytes.asFloatBuffer();
		} else {
			if (reallocate) {
				vertexBytes = ByteBuffer.allocateDirect(4 * vertices.length);
				vertexBytes.order(ByteOrder.nativeOrder());
				vertexBuffer = vertexBytes.asFloatBuffer();
			}
		}
		vertexBuffer.put(vertices);
		// Rewind so GL reads from the first float and the next put starts at 0.
		vertexBuffer.position(0);

		if (texCoordBytes == null) {
			texCoordBytes = ByteBuffer.allocateDirect(4 * texCoords.length);
			texCoordBytes.order(ByteOrder.nativeOrder());
			texCoordBuffer = texCoordBytes.asFloatBuffer();
		} else {
			if (reallocate) {
				texCoordBytes = ByteBuffer.allocateDirect(4 * texCoords.length);
				texCoordBytes.order(ByteOrder.nativeOrder());
				texCoordBuffer = texCoordBytes.asFloatBuffer();
			}
		}

		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}

}
