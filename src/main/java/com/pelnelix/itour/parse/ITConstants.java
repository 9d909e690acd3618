/*
 * Collects constants shared by the app: opaque colors built once when the class loads, string keys
 * for waypoint, category and subcategory fields and for intent extras, single-entry arrays of data
 * file names and tour titles, month names, and a helper that loads a typeface from the assets
 * fonts folder.
 */
package com.pelnelix.itour.parse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class ITConstants {
    // Colors and Typeface
    public static final int TINT_COLOR = Color.rgb(123, 148, 100);
    public static final int TEXT_COLOR = Color.rgb(170, 170, 170);
    public static final int TEXT_COLOR2 = Color.rgb(85, 85, 85);
    public static final int TEXT_COLOR3 = Color.rgb(111, 133, 86);
    public static final int BG_COLOR = Color.rgb(59, 56, 47);

    /**
     * Field keys for a waypoint record. Some values are shared with the category keys below:
     * "Image" and "PinImage" appear in both groups, so a single map lookup by key cannot tell a
     * waypoint field from a category field.
     */
    public static final String FIELD_TITLE = "Title";
    public static final String FIELD_SUBTITLE = "Subtitle";
    public static final String FIELD_ADDRESS = "Address";
    public static final String FIELD_DESCRIPTION = "Description";
    public static final String FIELD_DIRECTIONS = "Directions";
    public static final String FIELD_CATEGORY = "Category";
    public static final String FIELD_IMAGE = "Image";
    public static final String FIELD_PIN_IMAGE = "PinImage";
    public static final String FIELD_ANNOTATION = "Annotation";
    public static final String FIELD_ANNOTATIONS = "Images";
    public static final String FIELD_LONGLAT = "Location";
    public static final String FIELD_URL = "Website";

    /**
     * Key for a waypoint's identifier, plus event names for opening and closing a popup and for
     * focusing a waypoint.
     */
    public static final String FIELD_ID = "WaypointID";
    public static final String POPUP_OPEN = "PopupOpen";
    public static final String POPUP_CLOSE = "PopupClose";
    public static final String FOCUS_WAYPOINT = "FocusWaypoint";

    public static final String FIELD_CITY = "City";
    public static final String FIELD_STATE = "State";
    public static final String FIELD_ZIP = "Zip";
    public static final String FIELD_PHONE = "Phone";

    /**
     * Keys for a category record. SUBCATEGORY_NAME through SUBCATEGORY_THUMB repeat these same
     * strings.
     */
    public static final String CATEGORY_NAME = "Name";
    public static final String CATEGORY_BASEIMAGE = "BaseImage";
    public static final String CATEGORY_PINIMAGE = "PinImage";
    public static final String CATEGORY_IMAGE = "Image";
    public static final String CATEGORY_THUMB = "Thumb";
    public static final String CATEGORY_CATEGORY = "Category";
    public static final String CATEGORY_SUBCATEGORIES = "Subcategories";

    public static final String SUBCATEGORY_NAME = "Name";
    public static final String SUBCATEGORY_BASEIMAGE = "BaseImage";
    public static final String SUBCATEGORY_PINIMAGE = "PinImage";
    public static final String SUBCATEGORY_IMAGE = "Image";
    public static final String SUBCATEGORY_THUMB = "Thumb";

    //Waypoint Communications

    public static final String FIELD_URL_LINK = "url";

    //WAYPOINT CUSTOM FIELDS

    public static final String FIELD_WAYPOINT_ID = "ID";
    /**
     * The padding in these lines is only alignment; the key values have no leading or trailing
     * spaces.
     */
    public static final String FIELD_IS_PATH 	 = "IsPath";
    public static final String FIELD_IS_FIXED    = "IsFixed";
    public static final String FIELD_PIN_TYPE    = "Pin_type";
    public static final String FIELD_LOCATIONS   = "Locations";
    public static final String FIELD_MORE_LOCATIONS = "More Locations";

    //Waypoint Communications to Map Activity

    public static final String WT_INTENT_WAYPOINT = "Intent Waypoint";
    public static final String WT_INTENT_CATEGORY = "Intent Category";
    public static final String WT_INTENT_ACTIVITY_PARENT = "Activity Parent";


    /**
     * Keys naming the parts of a custom field: its name, its type and its value.
     */
    public static final String WTFieldName = "FieldName";
    public static final String WTFieldType = "FieldType";
    public static final String WTFieldValue = "FieldValue";

    public static final String WT_INTENT_EVENT = "Intent Event";

    /**
     * Holds one entry. WT_TITLES below also holds one entry, so index 0 of each refers to the same
     * tour.
     */
    public static final String[] WT_FILES = {"waypoints"};
    public static final String[] WT_TITLES = {"Myrtle Hill"};

    /**
     * Index 0 is January. A zero-based month such as Calendar.MONTH indexes this directly, while a
     * 1-based month must be lowered by one, so 3 gives "April" here but means March.
     */
    public static final String[] MONTHS = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Joins the name onto the "fonts/" folder, so "A.ttf" is read from assets/fonts/A.ttf. A new
     * Typeface is built on every call because nothing is cached.
     */
    public static Typeface getCustomFont(String fontName, Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }
}
