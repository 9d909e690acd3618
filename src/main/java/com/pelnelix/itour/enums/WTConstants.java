/*
 * Holds string keys for category, subcategory and waypoint fields, intent extras and popup events.
 * It also holds colours built with Color.rgb, a months table and a typeface loader.
 */
package com.pelnelix.itour.enums;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class WTConstants {

	// My WayTour List Category Names
	public static final String CATEGORY_NAME = "Name";
	public static final String CATEGORY_CATEGORY = "Category";
	public static final String CATEGORY_IMAGE = "Image";
	public static final String CATEGORY_PINIMAGE = "PinImage";
	public static final String CATEGORY_BASEIMAGE = "BaseImage";
	public static final String CATEGORY_THUMB = "Thumb";
	public static final String CATEGORY_SUBCATEGORIES = "Subcategories";
	
	/**
	 * The subcategory keys reuse the category strings, minus "Category" and "Subcategories". So
	 * the same key, such as "Image", reads both kinds of map.
	 */
	public static final String SUBCATEGORY_NAME = "Name";
	public static final String SUBCATEGORY_IMAGE = "Image";
	public static final String SUBCATEGORY_PINIMAGE = "PinImage";
	public static final String SUBCATEGORY_BASEIMAGE = "BaseImage";
	public static final String SUBCATEGORY_THUMB = "Thumb";

	/**
	 * FIELD_CATEGORY and FIELD_IMAGE hold the same strings as CATEGORY_CATEGORY and
	 * CATEGORY_IMAGE. Lookups by either constant therefore hit the same entry.
	 */
	public static final String FIELD_ADDRESS = "Address";
	public static final String FIELD_CITY = "City";
	public static final String FIELD_STATE = "State";
	public static final String FIELD_ZIP = "Zip";
	public static final String FIELD_LONGLAT = "Location";
	public static final String FIELD_DESCRIPTION = "Description";
	public static final String FIELD_CATEGORY = "Category";
	public static final String FIELD_ANNOTATIONS = "Images";
	public static final String FIELD_PHONE = "Phone";
	public static final String FIELD_URL = "Website";
	public static final String FIELD_ID = "WaypointID";
	public static final String FIELD_TITLE = "Title";
	public static final String FIELD_SUBTITLE = "Subtitle";
	public static final String FIELD_IMAGE = "Image";
	public static final String FIELD_DIRECTIONS = "Directions";

	// Wt Intent constants
	public static final String WT_INTENT_CATEGORY = "Intent Category";
	/**
	 * These are keys for Intent extras. ITListFragment puts the serialized waypoint under
	 * WT_INTENT_WAYPOINT and "Map" under WT_INTENT_ACTIVITY_PARENT.
	 */
	public static final String WT_INTENT_WAYPOINT = "Intent Waypoint";
	public static final String WT_INTENT_EVENT = "Intent Event";
	public static final String WT_INTENT_ACTIVITY_PARENT = "Activity Parent";

	/**
	 * The index is zero-based: a 1-based month must be reduced by one first, so month 12 reads
	 * index 11, "December".
	 */
	public static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

	/**
	 * Passed as a request or result code, it only needs to differ from the other codes compared
	 * against it.
	 */
	public static final int RESULT_SHOW_MAP = 100;

	// My WayTour List key constants
	public static final String POPUP_OPEN = "PopupOpen";
	public static final String POPUP_CLOSE = "PopupClose";
	public static final String FOCUS_WAYPOINT = "FocusWaypoint";

	/**
	 * These match the "FieldName", "FieldType" and "FieldValue" keys that CreekCaption reads from
	 * each JSON field record.
	 */
	public static final String WTFieldName = "FieldName";
	public static final String WTFieldType = "FieldType";
	public static final String WTFieldValue = "FieldValue";

	/**
	 * WT_FILES and WT_TITLES each hold a single entry, at index 0.
	 */
	public static final String[] WT_FILES = { "waypoints" };

	public static final String[] WT_TITLES = { "Myrtle Hill" };

	/**
	 * Color.rgb packs the components into an ARGB int with alpha 255, so each colour here is fully
	 * opaque.
	 */
	public static final int TINT_COLOR = Color.rgb(123, 148, 100);

	public static final int TEXT_COLOR = Color.rgb(170, 170, 170);

	public static final int TEXT_COLOR2 = Color.rgb(85, 85, 85);

	public static final int TEXT_COLOR3 = Color.rgb(111, 133, 86);

	public static final int BG_COLOR = Color.rgb(59, 56, 47);

	
	/**
	 * Returns the typeface from fonts/lobster_13.ttf in ctx's assets for any font argument. Each
	 * call creates a new Typeface, and createFromAsset throws if the asset is absent.
	 */
	public static Typeface getCustomFont (String font, Context ctx){
		return Typeface.createFromAsset(ctx.getAssets(), "fonts/lobster_13.ttf");
	}
}
