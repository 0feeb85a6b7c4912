/*
 * Links six SD card checkers into a chain, removed, nofs, unmounted, shared, readOnly, mounted,
 * and checkResult passes the status to its head; mounted gets no successor here.
 */
package com.garbelix.ledou.utils;

public class PluginSDCardChecker {
	SDCardChecker removed = new SDCardRemoved();
	SDCardChecker nofs = new SDCardNOFS();
	SDCardChecker shared = new SDCardShared();
	SDCardChecker readOnly = new SDCardReadOnly();
	SDCardChecker mounted = new SDCardMounted();
	SDCardChecker unmounted = new SDCardUnmounted();
		
	public PluginSDCardChecker() {
		removed.successor = nofs;
		nofs.successor = unmounted;
		unmounted.successor = shared;
		shared.successor = readOnly;
		readOnly.successor = mounted;
	}

	public String checkResult(String mediaStatus) {
		return removed.checkResult(mediaStatus);
	}	
	
}
