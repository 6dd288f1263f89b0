/*
 * Maps an object's fields to named columns by reflection, driven by one annotation type that a
 * subclass picks through annotationClass, columnName and isIgnored. toContentValues and toJson
 * both run collect, which walks the declared fields and passes each annotated one to putField.
 * putField writes the value through a ContentCollector into a JSONObject and a ContentValues at
 * once, and each caller keeps one of the two. fillFromCursor goes the other way and reads each
 * annotated field's column from the cursor's current row back into the object.
 */
package com.ralnevio.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * reflection utility that is able to put attributes in a ContentValues object
 * 
 */
public abstract class AnnotatedFieldMapper<T extends Annotation> {

	protected abstract String columnName(T annotation, Field field);

	protected abstract boolean isIgnored(T annotation);

	protected abstract Class<T> annotationClass();

	/**
	 * Builds both outputs and returns only the ContentValues; a null object gives an empty one.
	 */
	public ContentValues toContentValues(Object object) {
		ContentCollector collector = collect(object);
		return collector.values;
	}

	public JSONObject toJson(Object object) {
		ContentCollector collector = collect(object);
		return collector.json;
	}

	/**
	 * getDeclaredFields lists only fields declared on the object's own class, so inherited fields
	 * are never mapped. A null object skips the loop and leaves both containers empty.
	 */
	private ContentCollector collect(Object object) {
		ContentCollector collector = new ContentCollector(this,
				new JSONObject(), new ContentValues());
		if (object != null) {
			for (Field field : object.getClass().getDeclaredFields()) {
				putField(object, field, collector, annotationClass());
			}
		}
		return collector;
	}

	/**
	 * The cursor must already sit on a row, because each field is read from that row by the column
	 * index looked up for its name.
	 */
	public void fillFromCursor(Cursor cursor, Object object) {
		for (Field field : object.getClass().getDeclaredFields()) {
			fillField(cursor, object, field, annotationClass());
		}
	}

	/**
	 * puts the value of an annotated field into the collector.
	 * 
	 */
	private void putField(Object object, Field field,
			ContentCollector collector, Class annotationClass) {
		// setAccessible lets private fields be read; a field with no annotation, or one that
		// isIgnored accepts, is skipped.
		field.setAccessible(true);
		Class<?> typeClass = field.getType();
		Annotation annotation = field.getAnnotation(annotationClass);
		if (annotation == null || isIgnored((T) annotation))
			return;

		// Only String, int, long, double, short and their boxed forms are written, and any other
		// type is passed over. A boxed field holding null is left out, while a null String is
		// still handed to putString. int and Integer go in as longs, so an int field of 5 becomes
		// 5L in the ContentValues. Any reflection exception is swallowed, and only that field is
		// dropped.
		try {
			String name = columnName((T) annotation, field);
			if (typeClass == String.class) {
				collector.putString(name, (String) field.get(object));
			} else if (typeClass == int.class) {
				collector.putLong(name, field.getInt(object));
			} else if (typeClass == Integer.class) {
				Integer value = (Integer) field.get(object);
				if (value != null) {
					collector.putLong(name, value.intValue());
				}
			} else if (typeClass == long.class) {
				collector.putLong(name, field.getLong(object));
			} else if (typeClass == Long.class) {
				Long value = (Long) field.get(object);
				if (value != null) {
					collector.putLong(name, value.longValue());
				}
			} else if (typeClass == double.class) {
				collector.putDouble(name, field.getDouble(object));
			} else if (typeClass == Double.class) {
				Double value = (Double) field.get(object);
				if (value != null) {
					collector.putDouble(name, value.doubleValue());
				}
			} else if (typeClass == short.class) {
				collector.putShort(name, field.getShort(object));
			} else if (typeClass == Short.class) {
				Short value = (Short) field.get(object);
				if (value != null) {
					collector.putShort(name, value.shortValue());
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * restore a field from cursor to an dao object according to its annotations
	 */
	@SuppressWarnings("unchecked")
	protected void fillField(Cursor cursor, Object object, Field field,
			Class<T> annotationClass) {
		field.setAccessible(true);
		Class<?> typeClass = field.getType();
		Annotation annotation = field.getAnnotation(annotationClass);
		if (annotation == null)
			return;
		// Primitive and boxed forms share a branch because Field.set unboxes the value it is
		// given. Any exception is logged under the AnnotationParse tag, that field is left
		// unchanged, and fillFromCursor goes on with the next field.
		try {
			String name = columnName((T) annotation, field);
			if (typeClass == int.class || typeClass == Integer.class) {
				field.set(object, readInt(cursor, name));
			} else if (typeClass == String.class) {
				field.set(object, readString(cursor, name));
			} else if (typeClass == long.class || typeClass == Long.class) {
				field.set(object, readLong(cursor, name));
			} else if (typeClass == short.class || typeClass == Short.class) {
				field.set(object, readShort(cursor, name));
			}
		} catch (Exception e) {
			Log.e("AnnotationParse", e.getMessage(), e);
		}
	}

	/**
	 * Each reader finds the column by name, so the cursor's column names must match what
	 * columnName returns for the field.
	 */
	protected final long readLong(Cursor cursor, String name) {
		return cursor.getLong(cursor.getColumnIndex(name));
	}

	protected final String readString(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	protected final int readInt(Cursor cursor, String name) {
		return cursor.getInt(cursor.getColumnIndex(name));
	}

	protected final short readShort(Cursor cursor, String name) {
		return cursor.getShort(cursor.getColumnIndex(name));
	}

}
