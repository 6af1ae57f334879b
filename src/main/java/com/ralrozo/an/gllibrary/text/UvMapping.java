/*
 * Turns a pixel position and size within a texture into UV scale and offset values, where the
 * offset adds depth or deltaY over width or height. Example: width 1024, x 512 and depth 32 give
 * scaleU 0.5 and offsetU 0.53125.
 */
package com.ralrozo.an.gllibrary.text;

//========================================================================================
//UV Mapping for the Glyph
//========================================================================================
class UvMapping 
	{
		public float scaleU,scaleV;		
		public float offsetU,offsetV;
		public float depth;
		public UvMapping()
		{
		}
		public void set(float width,float height,float x,float y,float depth,float deltaY)
		{
			scaleU = x/width;
			scaleV = y/height;
			offsetU = scaleU + depth/width;
			offsetV = scaleV + deltaY/height;
			this.depth = depth;
		}
	}
