/*
 * Encrypts and decrypts byte arrays with DES in CBC mode and PKCS5 padding, using the UTF-8 bytes
 * of one key string as both the DES key material and the IV. Each call builds a new Cipher, so no
 * cipher state carries from one call to the next. Neither method does any work until setKey has
 * been given a non-null string.
 */
package a.a.a.b;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
	private String key = null;
	
	/**
	 * Default constructor
	 * */
	public DesCipher() {
	}
	/**
	 * Interface to do the client side DES/CBC/PKCS5Padding decryption
	 * 
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws InvalidAlgorithmParameterException 
	 */
	public byte[] decrypt(byte[] src)  throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// A null key or null input gives null instead of an exception, so callers must check the
		// result.
		if (key == null || src == null) {
			return null;
		}
		javax.crypto.Cipher c1 = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec takes the first 8 bytes of the encoded key and throws InvalidKeyException if
		// there are fewer.
		DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));
		javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance("DES");
		javax.crypto.SecretKey securekey = keyFactory.generateSecret(desKey);
		// Key and IV are built from the string exactly as in encrypt, so decrypt undoes encrypt
		// only when both sides set the identical key string.
		c1.init(javax.crypto.Cipher.DECRYPT_MODE, securekey,new IvParameterSpec(key.getBytes("UTF-8")));
		// Input whose length is not a multiple of 8 fails with IllegalBlockSizeException, and a
		// mismatched key usually surfaces as BadPaddingException.
		byte[] result= c1.doFinal(src);
		return result;
	}

	/**
	 * Interface to do the client side DES/CBC/PKCS5Padding encryption
	 * 
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws InvalidAlgorithmParameterException 
	 */
	public byte[] encrypt(byte[] src) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (key == null || src == null) {
			return null;
		}
		javax.crypto.Cipher c1 = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
																					
		javax.crypto.spec.DESKeySpec desKey = new javax.crypto.spec.DESKeySpec(key.getBytes("UTF-8"));
		javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance("DES");
		
		javax.crypto.SecretKey securekey = keyFactory.generateSecret(desKey);
		c1.init(javax.crypto.Cipher.ENCRYPT_MODE, securekey,new IvParameterSpec(key.getBytes("UTF-8")));
		// PKCS5 padding always adds 1 to 8 bytes, so 5 input bytes give 8 output bytes and 8 input
		// bytes give 16.
		byte[] result= c1.doFinal(src);

		return result;
	}


	public void setKey(String key) {
		// A null argument is ignored, so a key can be replaced once set but never cleared.
		if (key != null) {
			this.key = key;
		}
	}

}
