/*
 * Writes each named value into whichever of its two targets is non-null, a JSONObject or a
 * ContentValues, so one pass over an object's fields can fill both. A JSONException on the JSON
 * side is dropped and does not stop the ContentValues write.
 */
package com.ralnevio.report;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

class ContentCollector {

	final AnnotatedFieldMapper owner;

	public ContentCollector(AnnotatedFieldMapper annotatedFieldMapper,
			JSONObject jsonObject, ContentValues contentValues) {
		owner = annotatedFieldMapper;
		json = jsonObject;
		values = contentValues;
	}

	JSONObject json;

	ContentValues values;

	/**
	 * Every put method follows the same order: the JSON put first, then the ContentValues put,
	 * each behind its own null check.
	 */
	public void putLong(String name, long value) {
		try {
			if (json != null) {
				json.put(name, value);
			}
		} catch (JSONException e) {
			// ignore
		}
		if (values != null) {
			values.put(name, value);
		}
	}

	public void putString(String name, String value) {
		try {
			if (json != null) {
				json.put(name, value);
			}
		} catch (JSONException e) {
			// ignore
		}
		if (values != null) {
			values.put(name, value);
		}
	}

	public void putDouble(String name, double value) {
		try {
			if (json != null) {
				json.put(name, value);
			}
		} catch (JSONException e) {
			// ignore
		}
		if (values != null) {
			values.put(name, value);
		}
	}

	public void putShort(String name, short value) {
		try {
			if (json != null) {
				json.put(name, value);
			}
		} catch (JSONException e) {
			// ignore
		}
		if (values != null) {
			values.put(name, value);
		}
	}

}
