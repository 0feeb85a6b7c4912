/*
 * Callbacks with empty defaults; subclasses override only the variant a dialog calls.
 */
package com.garbelix.ledou.ui.base;

public abstract class MessageBoxHandler {

	public void commandHandler(String value, int cursorIndex) {		
	}
	
	public void commandHandler(boolean checkBoxChcked) {

	}
	
	public void commandHandler() {
		
	}
}
