/*
 * Converts between int flags and booleans: any nonzero int is true, and true becomes 1.
 */
package com.evvalio.appinbox.utils;

public class BooleanUtils {
	
	public static boolean toBoolean(final int val){

        return val != 0;
    }

    public static int toInt(final boolean val){

        return val ? 1 : 0;
    }
}
