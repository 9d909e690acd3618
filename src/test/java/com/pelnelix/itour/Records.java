/*
 * Builds waypoints for tests: alternating name and value arguments become a list of field maps,
 * and waypoint hands that list to ITWayPoint with an id and the Robolectric application.
 */
package com.pelnelix.itour;

import com.pelnelix.itour.data.ITWayPoint;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds waypoints from plist-shaped records: name, value, name, value, ...
 */
public class Records {
	public static ArrayList<Object> record(Object... namesAndValues) {
		ArrayList<Object> record = new ArrayList<Object>();
		// Steps by two, so an odd argument count throws on the missing value; every field is typed
		// String whatever its value actually is.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			HashMap<String, Object> field = new HashMap<String, Object>();
			field.put("FieldName", namesAndValues[i]);
			field.put("FieldType", "String");
			field.put("FieldValue", namesAndValues[i + 1]);
			record.add(field);
		}
		return record;
	}

	public static ITWayPoint waypoint(int id, Object... namesAndValues) {
		return new ITWayPoint(record(namesAndValues), id, RuntimeEnvironment.getApplication());
	}
}
