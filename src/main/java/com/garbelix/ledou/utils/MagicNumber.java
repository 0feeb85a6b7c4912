/*
 * Named byte constants for 0 through 4, 9 and 10.
 */
package com.garbelix.ledou.utils;

public interface MagicNumber {
	
	byte NUM0	= 0x0;
	
	byte NUM1	= 0x1;
	
	byte NUM2	= 0x2;
	
	byte NUM3	= 0x3;
	
	byte NUM4	= 0x4;
	
	byte NUM9 	= 0x9;
	
	byte NUM10	= 0xa;
}
