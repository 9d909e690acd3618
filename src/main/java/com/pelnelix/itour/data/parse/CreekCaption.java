/*
 * Builds a Parse object of class "Captions" from a list of JSON field records, each holding a
 * field name and a value. loadWithArray first passes the list to the superclass, then handles each
 * record in turn. The caption name and id go into plain Java fields. Every other value is put into
 * the Parse object under its name with spaces replaced by underscores.
 */
package com.pelnelix.itour.data.parse;

import com.parse.ParseClassName;
import com.pelnelix.common.parse.PIDataObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

@ParseClassName("Captions")
public class CreekCaption extends PIDataObject implements Serializable, Comparable<CreekCaption>{

	public static  String ITFieldName =  "FieldName";
    public static  String ITFieldType =  "FieldType";
    public static  String ITFieldValue =  "FieldValue";
    public static final String CAPTIONS_FIELD_ID = "Caption_Id";
    public static final String CAPTIONS_FIELD_DESCRIPTION = "Caption_Name";
	
	public String caption_id;
	public String caption_description;
	

	@Override
	public void loadWithArray(ArrayList<JSONObject> fields) {
		super.loadWithArray(fields);
		for (int i = 0; i < fields.size(); i++) {
			try {
				JSONObject field = fields.get(i);
				String fieldName = field.getString(ITFieldName);				
				// A name such as "x_Caption_Name" loses its first two characters. A name shorter
				// than two characters throws inside the try, so that record alone is skipped and
				// the loop goes on.
				if(fieldName.charAt(1) == '_'){
					fieldName = fieldName.substring(2);
				}
				Object fieldValue = field.get(ITFieldValue);
				if (fieldName.compareTo(CAPTIONS_FIELD_DESCRIPTION) == 0) {
					// A non-string value makes the cast throw ClassCastException. It is caught, so
					// the caption keeps its previous description.
					setCaption_description((String) fieldValue);
				} else if (fieldName.compareTo(CAPTIONS_FIELD_ID) == 0) {
					setCaption_id((String) fieldValue);
				}
				else {
					// For example, a field "Sort Order" is stored under the key "Sort_Order".
					put(fieldName.replace(" ", "_"), fieldValue);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public String getCaption_id() {
		return caption_id;
	}


	public String getCaption_description() {
		return caption_description;
	}


	public void setCaption_id(String caption_id) {
		this.caption_id = caption_id;
	}


	public void setCaption_description(String caption_description) {
		this.caption_description = caption_description;
	}


	@Override
	public int compareTo(CreekCaption another) {
		// Every pair compares as equal, so a stable sort such as Collections.sort leaves captions
		// in their original order.
		return 0;
	}
	
}
