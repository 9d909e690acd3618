package com.pelnelix.cvbplistreaderalt;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads an XML property list. root holds its top value: array as ArrayList, dict as
 * HashMap<String, Object>, string (also date and data) as String, integer as Long, real as Double,
 * true and false as Boolean.
 */
public class PIPListParser {
	public Object root;

	public PIPListParser(InputStream in) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			parser.nextTag();
			if ("plist".equals(parser.getName()))
				parser.nextTag();
			root = readValue(parser);
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/**
	 * Starts on the value's start tag and ends on its end tag.
	 */
	Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG)
				list.add(readValue(parser));
			return list;
		} else if (tag.equals("dict")) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String key = parser.nextText();
				parser.nextTag();
				dict.put(key, readValue(parser));
			}
			return dict;
		} else if (tag.equals("true") || tag.equals("false")) {
			parser.nextTag();
			return Boolean.valueOf(tag);
		}
		String text = parser.nextText().trim();
		if (tag.equals("integer"))
			return Long.valueOf(text);
		if (tag.equals("real"))
			return Double.valueOf(text);
		return text;
	}
}
