package com.ralnevio.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnevio.engine.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of download_t, one a download request; the url is unique.
 */
public class DownloadDao extends BaseDao {
	private static final String TABLE = "download_t";

	public long insert(DownloadData data) {
		// Returns the new row id, or -1 with no open database. A url that is already stored
		// throws.
		return insert(newParams(TABLE), toContentValues(data));
	}

	/**
	 * Returns an open cursor that the caller must close, or null with no open database.
	 */
	public Cursor queryById(long id) {
		return query(where("id=?", String.valueOf(id)));
	}

	public Cursor queryByPackageName(String packageName) {
		return query(where("pkg_name=?", packageName));
	}

	/**
	 * A null where clause updates every row.
	 */
	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		QueryParams params = newParams(TABLE);
		params.whereClause = whereClause;
		params.whereArgs = whereArgs;
		return update(params, values);
	}

	public int updatePackageName(long id, String packageName) {
		ContentValues values = new ContentValues();
		values.put("pkg_name", packageName);
		return update(where("id=?", String.valueOf(id)), values);
	}

	public int deleteById(long id) {
		return delete(where("id=?", String.valueOf(id)));
	}

	/**
	 * @return every row, or null when there is none
	 */
	public List<DownloadData> queryAll() {
		// A closed database and an empty table both give null, so callers must check for null
		// rather than for an empty list.
		Cursor c = query(newParams(TABLE));
		if (c == null) {
			return null;
		}
		List<DownloadData> list = new ArrayList<DownloadData>();
		try {
			while (c.moveToNext()) {
				DownloadData data = new DownloadData();
				fillObject(c, data);
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list.isEmpty() ? null : list;
	}

	private QueryParams where(String clause, String arg) {
		QueryParams params = newParams(TABLE);
		params.whereClause = clause;
		params.whereArgs = new String[] { arg };
		return params;
	}
}
