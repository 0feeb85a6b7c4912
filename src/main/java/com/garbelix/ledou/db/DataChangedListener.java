/*
 * Callback that DBManager invokes with a table's name after that table changes.
 */
package com.garbelix.ledou.db;

public interface DataChangedListener {
	public void onDataChanged(String name);
}
