package com.ralnevio.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnevio.engine.DownloadSubData;

/**
 * Rows of download_detail_t, one a range of a download.
 */
public class DownloadDetailDao extends BaseDao {
	private static final String TABLE = "download_detail_t";

	/**
	 * Returns the new row id, or -1 with no open database.
	 */
	public long insert(DownloadSubData data) {
		return insert(newParams(TABLE), toContentValues(data));
	}

	public Cursor queryByDownloadId(long downloadId) {
		QueryParams params = newParams(TABLE);
		params.whereClause = "download_id=?";
		params.whereArgs = new String[] { String.valueOf(downloadId) };
		// Rows come back in range order whatever order they were inserted in.
		params.orderBy = "download_index";
		return query(params);
	}

	/**
	 * A null where clause updates every row of the table.
	 */
	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		QueryParams params = newParams(TABLE);
		params.whereClause = whereClause;
		params.whereArgs = whereArgs;
		return update(params, values);
	}

	/**
	 * Removes every range row of one download.
	 */
	public int deleteByDownloadId(long downloadId) {
		QueryParams params = newParams(TABLE);
		params.whereClause = "download_id=?";
		params.whereArgs = new String[] { String.valueOf(downloadId) };
		return delete(params);
	}
}
