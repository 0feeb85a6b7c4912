/*
 * Returns a new DesCipher for package version 1 and null for any other version, so callers must
 * check for null.
 */
package a.a.a.b;

public final class DesCipherFactory {
	
	/**
	 * Interface to do the client side DES/CBC/PKCS5Padding encryption/decryption
	 * */	
	public static DesCipher create(int packageVersion) {
		if(packageVersion==1){
			return new DesCipher();
		}
		return null;
	}
}
