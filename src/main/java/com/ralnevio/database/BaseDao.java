package com.ralnevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevio.report.AnnotatedFieldMapper;

import java.lang.reflect.Field;

/**
 * Table access through the database that DatabaseManager opened, and field mapping through
 * DbColumn. Without an open database reads give null and writes change nothing.
 */
public class BaseDao extends AnnotatedFieldMapper<DbColumn> {

	@Override
	protected String columnName(DbColumn annotation, Field field) {
		// The column name is the field's declared name, so renaming a field changes the column it
		// maps to.
		return field.getName();
	}

	@Override
	protected boolean isIgnored(DbColumn annotation) {
		return annotation.enabled();
	}

	@Override
	protected Class<DbColumn> annotationClass() {
		return DbColumn.class;
	}

	protected SQLiteDatabase db() {
		// Looked up on every call, so DAOs see a reopened database after close and init. Between
		// those calls they see null.
		return DatabaseManager.getInstance().getDatabase();
	}

	protected QueryParams newParams(String table) {
		return new QueryParams(table);
	}

	protected Cursor query(QueryParams params) {
		SQLiteDatabase db = db();
		if (db == null) {
			return null;
		}
		// Null columns select every column, and a null where clause matches every row.
		return db.query(params.table, null, params.whereClause, params.whereArgs, null, null, params.orderBy);
	}

	protected long insert(QueryParams params, ContentValues cv) {
		SQLiteDatabase db = db();
		if (db == null) {
			return -1;
		}
		// A constraint failure, such as a repeated url in download_t, throws instead of returning
		// -1. Here -1 means only that no database is open.
		return db.insertOrThrow(params.table, null, cv);
	}

	protected int update(QueryParams params, ContentValues cv) {
		SQLiteDatabase db = db();
		if (db == null) {
			return 0;
		}
		return db.update(params.table, cv, params.whereClause, params.whereArgs);
	}

	protected int delete(QueryParams params) {
		SQLiteDatabase db = db();
		if (db == null) {
			return 0;
		}
		return db.delete(params.table, params.whereClause, params.whereArgs);
	}

	/**
	 * Has no where clause, so every row of the table is deleted.
	 */
	protected int deleteAll(String table) {
		return delete(newParams(table));
	}

	protected void fillObject(Cursor cursor, Object object) {
		fillFromCursor(cursor, object);
	}
}
