package com.pelnelix.common.parse;

import com.parse.ParseObject;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A cloud row whose content sits in a list of {FieldName, FieldType, FieldValue} fields.
 */
public class PIDataObject extends ParseObject {

	/**
	 * Keeps each field's value under its name. Subclasses read the fields they know as well.
	 */
	public void loadWithArray(ArrayList<JSONObject> fields) {
		for (JSONObject field : fields) {
			try {
				put(field.getString("FieldName"), field.get("FieldValue"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
