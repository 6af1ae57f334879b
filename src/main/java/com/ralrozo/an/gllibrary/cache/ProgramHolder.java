/*
 * Holds one static program id, shared through the class rather than an instance.
 */
package com.ralrozo.an.gllibrary.cache;

class ProgramHolder {
	public static int programId;
}
