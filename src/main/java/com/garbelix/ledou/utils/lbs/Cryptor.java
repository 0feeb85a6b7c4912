/*
 * Encrypts a whole buffer in one call. The key is read as four words, the data is copied into a
 * larger padded array, and each 8-byte block is then enciphered in place and the array returned.
 * word and put convert between bytes and ints at an offset, and the input array is left unchanged.
 */
package com.garbelix.ledou.utils.lbs;

/**
 * TEA (32 rounds, big-endian words, 128-bit key) over 8-byte blocks, in ECB order. The data is
 * first padded to a whole number of blocks with n bytes of value n (1..8), so that the receiver
 * can strip the padding after decrypting.
 */
public class Cryptor {
	private static final int DELTA = 0x9E3779B9;

	public byte[] encrypt(byte[] data, byte[] teaKey) {
		// teaKey needs at least 16 bytes: extra bytes are ignored, and fewer throw
		// ArrayIndexOutOfBoundsException.
		int[] k = new int[4];
		for (int i = 0; i < 4; i++) {
			k[i] = word(teaKey, i * 4);
		}
		// Always 1..8: 13 bytes give pad 3 and 16 bytes out, while 16 bytes give pad 8, a whole
		// extra block, so padding is always present to strip.
		int pad = 8 - data.length % 8;
		byte[] out = new byte[data.length + pad];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		for (int off = 0; off < out.length; off += 8) {
			int v0 = word(out, off);
			int v1 = word(out, off + 4);
			int sum = 0;
			// int arithmetic wraps at 32 bits as the rounds require, and >>> shifts in zeros as an
			// unsigned shift would.
			for (int r = 0; r < 32; r++) {
				sum += DELTA;
				v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			}
			put(out, off, v0);
			put(out, off + 4, v1);
		}
		return out;
	}

	private static int word(byte[] b, int off) {
		// & 0xff stops negative bytes from sign-extending into the higher bits.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
				| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void put(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
