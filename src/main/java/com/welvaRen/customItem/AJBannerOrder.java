/*
 * Holds per-banner order counters as plain public fields with no behaviour.
 */
package com.welvaRen.customItem;

public class AJBannerOrder {
	public long orderId;
	public long clickCount;
	public long puCount;
}
