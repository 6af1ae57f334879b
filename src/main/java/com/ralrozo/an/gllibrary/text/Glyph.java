package com.ralrozo.an.gllibrary.text;

/**
 * One cached character. width and quad stay at their defaults until FontRenderer.loadFont fills
 * them.
 */
public class Glyph {
	final char character;
	float width;
	final UvMapping quad;

	/**
	 * Constructs a new Glyph object from the given character.
	 * 
	 * @param character
	 *            The character this object represents.
	 */
	public Glyph(char character) {
		this.character = character;
		this.width = 0;
		this.quad = new UvMapping();
	}

}
