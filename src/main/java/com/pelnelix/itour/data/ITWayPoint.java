/*
 * Turns one plist record of field dicts into a tour stop. The constructor copies every named,
 * non-null field into keyVals as text, puts list values into the image, audio or location list
 * chosen by field name, takes the id and coordinates from their fields, and then sorts the detail
 * images. setAnnotations adds image captions from a second set of records, and the getters read
 * what these two steps stored.
 */
package com.pelnelix.itour.data;

import android.content.Context;

import com.pelnelix.itour.ITConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tour stop, built from a plist record: a list of {FieldName, FieldType, FieldValue} dicts.
 * It is passed between screens serialized, so it keeps no Context.
 */
public class ITWayPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	static final String FIELD_AUDIO = "Audio";

	/**
	 * Becomes the id field's text when the record has a non-list id field, e.g. Long 12 gives
	 * "12"; if the field repeats, the last one wins.
	 */
	public String uniqueidentifier;
	/**
	 * Holds every kept field's value as toString text, lists included, so a name repeated later in
	 * the record overwrites the earlier value.
	 */
	HashMap<String, String> keyVals = new HashMap<String, String>();
	/**
	 * Maps an image name to its caption text; it is filled only by setAnnotations and stays empty
	 * until that is called.
	 */
	HashMap<String, String> annotations = new HashMap<String, String>();
	/**
	 * Stays empty unless the record has the annotations field as a list; the constructor sorts it.
	 */
	ArrayList<String> detailImages = new ArrayList<String>();
	ArrayList<String> audios = new ArrayList<String>();
	ArrayList<String> locations = new ArrayList<String>();
	ArrayList<String> moreLocations = new ArrayList<String>();
	/**
	 * Both stay 0 until a location field parses.
	 */
	double latitude, longitude;

	/**
	 * The running id stands in when the record has no WaypointID.
	 */
	@SuppressWarnings("unchecked")
	public ITWayPoint(ArrayList<Object> record, int id, Context context) {
		uniqueidentifier = "" + id;
		for (Object item : record) {
			Map<String, Object> field = (Map<String, Object>) item;
			String name = (String) field.get(ITConstants.WTFieldName);
			Object value = field.get(ITConstants.WTFieldValue);
			// Such fields reach neither keyVals nor the lists.
			if (name == null || value == null)
				continue;
			keyVals.put(name, value.toString());
			// A list value replaces the matching list whole, and each entry becomes a string, so
			// Long 3 and 4 become "3" and "4"; a list under any other name is kept only as text in
			// keyVals.
			if (value instanceof List) {
				ArrayList<String> names = new ArrayList<String>();
				for (Object entry : (List<Object>) value)
					names.add(entry.toString());
				if (name.equals(ITConstants.FIELD_ANNOTATIONS))
					detailImages = names;
				else if (name.equals(FIELD_AUDIO))
					audios = names;
				else if (name.equals(ITConstants.FIELD_LOCATIONS))
					locations = names;
				else if (name.equals(ITConstants.FIELD_MORE_LOCATIONS))
					moreLocations = names;
			} else if (name.equals(ITConstants.FIELD_ID)) {
				// Only a non-list value reaches this branch, so an id given as a list leaves the
				// running id in place.
				uniqueidentifier = value.toString();
			} else if (name.equals(ITConstants.FIELD_LONGLAT)) {
				setLocation(value.toString());
			}
		}
		// Sorting waits until every field is read, because the comparator is given this waypoint.
		Collections.sort(detailImages, new DetailKeyComparator(this));
	}

	/**
	 * Reads "{lat, lng}"; anything else leaves 0,0, which the screens treat as no location.
	 */
	void setLocation(String location) {
		// "{1.5, -2.25}" becomes "1.5, -2.25" and splits into "1.5" and " -2.25", which are
		// trimmed and parsed; a single number gives one part and leaves both values unchanged.
		String[] parts = location.replace("{", "").replace("}", "").split(",");
		try {
			if (parts.length > 1) {
				latitude = Double.parseDouble(parts[0].trim());
				longitude = Double.parseDouble(parts[1].trim());
			}
		} catch (NumberFormatException e) {
			// Both are reset, so a pair with a good latitude and a bad longitude never stays half
			// read.
			latitude = 0;
			longitude = 0;
		}
	}

	/**
	 * Keeps the text of each annotations.xml record (Image, Annotation) under its image name.
	 */
	@SuppressWarnings("unchecked")
	public void setAnnotations(ArrayList<ArrayList<Object>> records) {
		// Within a record the last Image and the last Annotation field win; a record missing
		// either one is dropped, and a later record for the same image replaces the earlier text.
		for (ArrayList<Object> record : records) {
			String image = null, text = null;
			for (Object item : record) {
				Map<String, Object> field = (Map<String, Object>) item;
				Object value = field.get(ITConstants.WTFieldValue);
				if (ITConstants.FIELD_IMAGE.equals(field.get(ITConstants.WTFieldName)))
					image = (String) value;
				else if (ITConstants.FIELD_ANNOTATION.equals(field.get(ITConstants.WTFieldName)))
					text = (String) value;
			}
			if (image != null && text != null)
				annotations.put(image, text);
		}
	}

	public HashMap<String, String> getKeyVals() {
		// Returns the map itself, so changes made through it show in every getter.
		return keyVals;
	}

	public String getUniqueidentifier() {
		return uniqueidentifier;
	}

	public String getTitle() {
		return keyVals.get(ITConstants.FIELD_TITLE);
	}

	public String getSubtitle() {
		return keyVals.get(ITConstants.FIELD_SUBTITLE);
	}

	public String getDescription() {
		String description = keyVals.get(ITConstants.FIELD_DESCRIPTION);
		// Never null, unlike the title and subtitle getters.
		return description == null ? "" : description;
	}

	public String getListImage() {
		return keyVals.get(ITConstants.FIELD_IMAGE);
	}

	public String getPinImage() {
		return keyVals.get(ITConstants.FIELD_PIN_IMAGE);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isPath() {
		// Only the exact text "1" counts: Long 1 gives "1" and is true, but Double 1.0 gives "1.0"
		// and is false.
		return "1".equals(keyVals.get(ITConstants.FIELD_IS_PATH));
	}

	public boolean isFixed() {
		return "1".equals(keyVals.get(ITConstants.FIELD_IS_FIXED));
	}

	public ArrayList<String> getLocations() {
		return locations;
	}

	public ArrayList<String> getMoreLocations() {
		return moreLocations;
	}

	public ArrayList<String> getDetailImages() {
		return detailImages;
	}

	public ArrayList<String> getAudios() {
		return audios;
	}

	public HashMap<String, String> getAnnotations() {
		return annotations;
	}
}
