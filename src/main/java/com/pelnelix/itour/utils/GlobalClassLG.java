/*
 * Holds one public static string that any code can read or reassign.
 */
package com.pelnelix.itour.utils;

public class GlobalClassLG {
	
	public static String lg_hashtags = "#DaltOn!";

}
