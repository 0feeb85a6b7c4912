/*
 * Data for one list row, naming the cell class that draws it.
 */
package com.welvaRen.ui.common;

public abstract class AJResource {
	public long m_resourceID;
	public boolean m_isEnable = true;

	abstract protected Class<? extends AJListCellView> GetCellClass();
}
