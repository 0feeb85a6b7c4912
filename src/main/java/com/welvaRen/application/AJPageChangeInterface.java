/*
 * Declares a single callback that hands an implementer an integer index.
 */
package com.welvaRen.application;

public interface AJPageChangeInterface {
	
	void setIndexChange(int index);
	
}
