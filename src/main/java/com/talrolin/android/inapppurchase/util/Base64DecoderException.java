package com.talrolin.android.inapppurchase.util;

/**
 * Exception thrown when encountering an invalid Base-64 string.
 *
 */
public class Base64DecoderException extends Exception {
	/**
	 * Fixed serialization version; change it only when the serialized form of this exception
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public Base64DecoderException() {
		super();
	}
}
