/*
 * Byte ids used to select which manager ManagerFactory builds.
 */
package com.garbelix.ledou.engine;

public interface IManager {
	byte managerId();
	
	byte STA_ID = 1;
	byte LOC_ID = 3;
	byte DB_ID = 4;
	byte DOWNLOAD_ID = 6;
	byte NOTIFICATION_ID = 7;
	byte DOWNLOADFLOATWIN_ID = 9;
	byte ACTIVITY_ID = 10;
	byte NETWORK_ID = 11;
	
}
