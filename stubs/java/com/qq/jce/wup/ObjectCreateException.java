// Stand-in for the WUP packet library: thrown when a value cannot be taken out of a UniPacket.
package com.qq.jce.wup;

public class ObjectCreateException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectCreateException(String message) {
		super(message);
	}

	public ObjectCreateException(String message, Throwable cause) {
		super(message, cause);
	}
}
