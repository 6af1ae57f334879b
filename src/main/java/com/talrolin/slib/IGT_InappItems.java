/*
 * Holds a package name, an alphabet string and two state flags.
 */
package com.talrolin.slib;

public class IGT_InappItems {
	protected boolean bWriting = false;
	 String PackageName ="";
	String key = "0123456789abcdefghijklmnopqrstuvwxyz";
	private boolean bisSetDefaultValue =false;
}
