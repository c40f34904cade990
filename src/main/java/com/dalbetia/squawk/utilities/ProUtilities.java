/*
 * Holds one public static string key, max_squawks, named LITE_MAX_SQUAWKS.
 */
package com.dalbetia.squawk.utilities;

public class ProUtilities {

	public static String LITE_MAX_SQUAWKS = "max_squawks";
	
}
