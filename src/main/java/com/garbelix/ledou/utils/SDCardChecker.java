/*
 * checkResult asks each link in turn whether its state() matches and returns the first match's
 * result() text. Once the chain runs out, it returns a fixed fallback text instead.
 */
package com.garbelix.ledou.utils;

/**
 * One link of the chain that turns Environment.getExternalStorageState() into the text the
 * screens show: a link answers its own state and hands any other to its successor.
 */
public abstract class SDCardChecker {
	/**
	 * Package-private and set by the code that builds the chain; null marks the last link.
	 */
	SDCardChecker successor;

	/** The Environment.MEDIA_* state this link answers. */
	abstract String state();

	/** The text for that state. */
	abstract String result();

	public String checkResult(String mediaState) {
		// state() is the receiver of equals, so a null mediaState never matches and walks the
		// whole chain to the fallback.
		if (state().equals(mediaState)) {
			return result();
		}
		return successor != null ? successor.checkResult(mediaState) : "存储卡不可用";
	}
}
