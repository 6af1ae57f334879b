package com.ralrozo.an.gllibrary.atlas;

/**
 * One frame of a TexturePacker atlas, in pixels. Floats, since the UVs divide one field by
 * another.
 */
public class AtlasFrame {
	public boolean rotated;
	// "frame": the rectangle within the atlas
	public float x, y, width, height;
	// "spriteSourceSize": the trimmed offset and size
	public float offsetX, offsetY, trimWidth, trimHeight;
	// "sourceSize": the untrimmed size
	public float sourceWidth, sourceHeight;
	// "meta.size"
	public float atlasWidth, atlasHeight;
}
