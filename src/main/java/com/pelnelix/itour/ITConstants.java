/*
 * Shared constants for the tour screens: theme colours, key strings for waypoint, category,
 * subcategory and intent fields, tour titles paired with data file names, and month names. It also
 * loads the custom font from the app's assets.
 */
package com.pelnelix.itour;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class ITConstants {
	
	/**
	 * Color.rgb packs these as fully opaque ARGB ints, with alpha 255.
	 */
	public static final int TINT_COLOR = Color.rgb(123, 148, 100);
	public static final int TEXT_COLOR = Color.rgb(170, 170, 170);
	public static final int TEXT_COLOR2 = Color.rgb(85, 85, 85);
	public static final int TEXT_COLOR3 = Color.rgb(111, 133, 86);
	public static final int BG_COLOR = Color.rgb(59, 56, 47);

	/**
	 * Loads fonts/lobster_13.ttf from ctx's assets whatever fontName is passed, creating a new
	 * Typeface on every call.
	 */
	public static Typeface getCustomFont(String fontName, Context ctx){
		return Typeface.createFromAsset(ctx.getAssets(), "fonts/lobster_13.ttf");
	}
	
	public static final String FOCUS_WAYPOINT = "FocusWaypoint";
	public static final String POPUP_OPEN = "PopupOpen";
	public static final String POPUP_CLOSE = "PopupClose";
	
	/**
	 * Several keys share one value: FIELD_IMAGE, CATEGORY_IMAGE and SUBCATEGORY_IMAGE are all
	 * "Image", and FIELD_PIN_IMAGE equals CATEGORY_PINIMAGE. These keys cannot be told apart by
	 * value, so they should only be used on the record kind they are named for.
	 */
	public static final String FIELD_ID = "WaypointID";
	public static final String FIELD_LONGLAT = "Location";
	public static final String FIELD_TITLE = "Title";
	public static final String FIELD_SUBTITLE = "Subtitle";
	public static final String FIELD_URL = "Website";
	public static final String FIELD_DESCRIPTION = "Description";
	public static final String FIELD_ANNOTATION = "Annotation";
	public static final String FIELD_ANNOTATIONS = "Images";
	public static final String FIELD_IMAGE = "Image";
	public static final String FIELD_CATEGORY = "Category";
	public static final String FIELD_PHONE = "Phone";
	public static final String FIELD_ADDRESS = "Address";
	public static final String FIELD_CITY = "City";
	public static final String FIELD_PIN_IMAGE = "PinImage";
	public static final String FIELD_DIRECTIONS = "Directions";
	public static final String FIELD_IS_PATH = "IsPath";
	public static final String FIELD_IS_FIXED = "IsFixed";
	public static final String FIELD_LOCATIONS = "Locations";
	/**
	 * Unlike the other field keys, this value contains a space, so it must be matched exactly.
	 */
	public static final String FIELD_MORE_LOCATIONS = "More Locations";
	public static final String FIELD_STATE = "State";
	public static final String FIELD_ZIP = "Zip";
	public static final String CATEGORY_IMAGE = "Image";
	public static final String CATEGORY_NAME = "Name";
	public static final String CATEGORY_THUMB = "Thumb";
	public static final String CATEGORY_BASEIMAGE = "BaseImage";
	public static final String CATEGORY_PINIMAGE = "PinImage";
	public static final String CATEGORY_CATEGORY = "Category";
	public static final String CATEGORY_SUBCATEGORIES = "Subcategories";
	public static final String SUBCATEGORY_IMAGE = "Image";
	public static final String SUBCATEGORY_NAME = "Name";
	public static final String SUBCATEGORY_THUMB = "Thumb";
	public static final String SUBCATEGORY_BASEIMAGE = "BaseImage";
	public static final String SUBCATEGORY_PINIMAGE = "PinImage";
	
	/**
	 * These values are only meaningful as strings that the putting side and the reading side must
	 * spell identically.
	 */
	public static final String WT_INTENT_WAYPOINT = "Intent Waypoint";
	public static final String WT_INTENT_EVENT = "Intent Event";
	public static final String WT_INTENT_CATEGORY = "Intent Category";
	public static final String WT_INTENT_ACTIVITY_PARENT = "Activity Parent";
	public static final String WTFieldType = "FieldType";
	public static final String WTFieldName = "FieldName";
	public static final String WTFieldValue = "FieldValue";
	
	/**
	 * WT_TITLES and WT_FILES are parallel arrays: index i pairs a title with its data file name,
	 * so both must grow together. Here index 0 maps "Myrtle Hill" to "waypoints".
	 */
	public static final String[] WT_TITLES = new String[] {"Myrtle Hill"};
	public static final String[] WT_FILES = new String[] {"waypoints"};

	/**
	 * Index 0 is January, so a zero-based month such as Calendar.MONTH indexes it directly, while
	 * a 1-12 month needs one subtracted first.
	 */
	public static final String[] MONTHS = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
}
