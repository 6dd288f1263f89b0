/*
 * Keeps report records in the report_t table through BaseDao helpers. insert adds one ReportData,
 * and queryByStatus reads every row with a given status back into objects. The update and delete
 * methods change or remove rows picked by id, or change status with no where clause set. Id lists
 * become OR-joined placeholders built by buildWhereClause.
 */
package com.ralnevio.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnevio.report.ReportData;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.List;

public class ReportDao extends BaseDao {
	public List<ReportData> queryByStatus(int status) {
		List<ReportData> li = new ArrayList<ReportData>();
		QueryParams params = newParams("report_t");
		// Gives "status = ? " with the status as its one string argument, e.g. 2 becomes {"2"}.
		String whereClause = String.format("%s = ? ", "status");
		String[] whereArgs = { status + "" };
		params.whereClause = whereClause;
		params.whereArgs = whereArgs;
		Cursor c = query(params);
		// A null cursor gives an empty list, never null. If a row fails to read, the rows already
		// added are kept.
		if (c == null)
			return li;
		try {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				ReportData reportData = new ReportData();
				fillObject(c, reportData);
				li.add(reportData);
			}
		} catch (Exception e) {
			PBLog.d("c.moveToFirst() 有异常了");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return li;
	}

	/**
	 * @param reportData
	 * @return 返回插入记录的id
	 */
	public long insert(ReportData reportData) {
		QueryParams params = newParams("report_t");
		return super.insert(params, toContentValues(reportData));
	}

	public void updateStatusByIds(int status, Long... ids) {
		if (ids == null || ids.length == 0)
			return;
		QueryParams params = newParams("report_t");
		// Ids 3 and 7 select rows with id 3 or id 7; a null element becomes the argument "null".
		buildWhereClause("id", params, ids, " or ");
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		update(params, cv);
	}

	public void updateAllStatus(int status) {
		QueryParams params = newParams("report_t");
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		update(params, cv);
	}

	public void deleteAll() {
		deleteAll("report_t");
	}

	/** Like updateStatusByIds, an empty or null argument deletes nothing. */
	public void deleteByIds(Long... ids) {
		if (ids == null || ids.length == 0)
			return;
		QueryParams params = newParams("report_t");
		buildWhereClause("id", params, ids, " or ");
		delete(params);
	}

	/**
	 * The values argument must be an Object[]. Each value becomes one placeholder joined by
	 * separator. The delete keeps the last character of the final separator, so ids 3 and 7 give " id
	 * = ? or  id = ? " with args {"3","7"}.
	 */
	private void buildWhereClause(Object field, QueryParams params, Object values, String separator) {
		StringBuilder whereClause = new StringBuilder();
		String[] whereArgs = new String[((Object[]) values).length];
		Object[] objs = (Object[]) values;
		for (int i = 0; i < objs.length; i++) {
			whereClause.append(String.format(" %s = ?", field));
			whereClause.append(separator);
			whereArgs[i] = String.valueOf(objs[i]);
		}
		int lastSeparator = whereClause.lastIndexOf(separator);
		whereClause.delete(lastSeparator, whereClause.length() - 1);
		params.whereClause = whereClause.toString();
		params.whereArgs = whereArgs;
	}

}
