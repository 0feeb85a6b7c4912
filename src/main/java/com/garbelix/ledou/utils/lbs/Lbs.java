/*
 * Turns a hex string into a 16-byte key, taking two hex digits for each byte.
 */
package com.garbelix.ledou.utils.lbs;

public class Lbs {

	/**
	 * The 16-byte TEA key that the portal sends in its q-nkey header as 32 hex digits (the same
	 * hex form the location headers go back in). Missing digits leave zero bytes.
	 */
	public static byte[] getTeaKeyFromQney(String qnkey) {
		byte[] key = new byte[16];
		// The i*2+1 test requires both digits to be present: a 3-digit string fills key[0] only
		// and drops the last digit. A pair that is not hex throws NumberFormatException, and a
		// null string throws NullPointerException.
		for (int i = 0; i < key.length && i * 2 + 1 < qnkey.length(); i++) {
			key[i] = (byte) Integer.parseInt(qnkey.substring(i * 2, i * 2 + 2), 16);
		}
		return key;
	}
}
