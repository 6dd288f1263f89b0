package com.ralnevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevio.data.DownloadCompleteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of download_complete_t, one a downloaded app, keyed by its package name.
 */
public class DownloadCompleteDao extends BaseDao {
	private static final String TABLE = "download_complete_t";

	public void insert(DownloadCompleteInfo info) {
		SQLiteDatabase db = db();
		if (db != null) {
			// replace first deletes any row with the same packageName, so inserting an app again
			// overwrites its url, adInfo and fileName.
			db.replace(TABLE, null, toContentValues(info));
		}
	}

	public int updateAdInfo(String packageName, String adInfo) {
		ContentValues values = new ContentValues();
		values.put("adInfo", adInfo);
		return update(byPackage(packageName), values);
	}

	public DownloadCompleteInfo findByPackageName(String packageName) {
		List<DownloadCompleteInfo> list = read(byPackage(packageName));
		// packageName is the primary key, so at most one row matches.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DownloadCompleteInfo> queryAll() {
		return read(newParams(TABLE));
	}

	/**
	 * Returns an empty list, never null, when no database is open or nothing matches. The cursor
	 * is closed even if filling fails.
	 */
	private List<DownloadCompleteInfo> read(QueryParams params) {
		List<DownloadCompleteInfo> list = new ArrayList<DownloadCompleteInfo>();
		Cursor c = query(params);
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				DownloadCompleteInfo info = new DownloadCompleteInfo();
				fillObject(c, info);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private QueryParams byPackage(String packageName) {
		QueryParams params = newParams(TABLE);
		params.whereClause = "packageName=?";
		// String.valueOf keeps a null name out of the bind arguments, which reject null. A null
		// name is then matched as the text "null".
		params.whereArgs = new String[] { String.valueOf(packageName) };
		return params;
	}
}
