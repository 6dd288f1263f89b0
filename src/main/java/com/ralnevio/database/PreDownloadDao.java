/*
 * Stores and reads pre-download ad records in the pre_download_t table through BaseDao's query,
 * insert, update and delete helpers. insert writes a new row's descriptive columns. The mark and
 * update methods then set single columns on rows picked by id or by the adinfo text. queryAll,
 * queryFirst, isProgressDownFinished and getAppInfo read the rows back, and each read closes its
 * cursor in a finally block. deleteExpired removes rows whose ad_expire is below the current time
 * in seconds.
 */
package com.ralnevio.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.List;

public class PreDownloadDao extends BaseDao {
	private static final String TAG = PreDownloadDao.class.getName();

	/**
	 * query all the predownload data to data object list
	 *
	 * @return List<PreDownloadData>
	 */
	public List<PreDownloadData> queryAll() {
		// Returns null, not an empty list, when the cursor is null or has no rows. If reading a
		// row throws, the exception is only logged and the rows read so far are returned.
		List<PreDownloadData> li = new ArrayList<PreDownloadData>();
		QueryParams param = newParams("pre_download_t");
		Cursor c = query(param);
		try {
			if (c == null || c.getCount() == 0) {
				return null;
			}

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				PreDownloadData data = new PreDownloadData();
				// Column-to-field mapping: id goes to loadCount, ad_install_adtype to showCount,
				// and the status columns to flags set only when the stored value equals 1. It must
				// stay in step with insert and the mark methods.
				data.setLoadCount(c.getInt(c.getColumnIndex("id")));
				data.setAdName(c.getString(c.getColumnIndex("adinfo")));
				data.setTitle(c.getString(c.getColumnIndex("appinfo")));
				data.setUrl(c.getString(c.getColumnIndex("apk_url")));
				data.setImagesJson(c.getString(c.getColumnIndex("remote_image")));
				data.setType(c.getInt(c.getColumnIndex("adtype")));

				// Each flag is true only for a stored value of 1, and any other number gives
				// false.
				data.setLoaded(c.getShort(c.getColumnIndex("ad_apk_download_status")) == 1 ? true
						: false);
				data.setReady(c.getShort(c.getColumnIndex("ad_res_download_status")) == 1 ? true : false);

				data.setShown(c.getShort(c.getColumnIndex("ad_apk_installed_status")) == 1 ? true
						: false);

				data.setClicked(c.getShort(c.getColumnIndex("ad_progress_down_status")) == 1 ? true
						: false);

				data.setShowCount(c.getInt(c.getColumnIndex("ad_install_adtype")));

				data.setExpireTime(c.getLong(c.getColumnIndex("ad_expire")));

				li.add(data);
			}

		} catch (Exception e) {
			PBLog.d(TAG, "query all exception.");
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return li;
	}

	/**
	 * query first predowload object
	 *
	 * @param id
	 * @return PreDownloadData
	 */
	public PreDownloadData queryFirst(String id) {
		// One object is created up front and filled from the first row. If reading throws partway,
		// that partly filled object is returned rather than null; null comes back only for a null
		// or empty cursor.
		PreDownloadData data = new PreDownloadData();
		QueryParams param = newParams("pre_download_t");
		Cursor c = query(param);
		try {
			if (c == null || c.getCount() == 0) {
				return null;
			}
			// The break after one pass means only the first row of the unfiltered query is read,
			// and the loop never advances.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToFirst()) {

				data.setLoadCount(c.getInt(c.getColumnIndex("id")));
				data.setAdName(c.getString(c.getColumnIndex("adinfo")));
				data.setTitle(c.getString(c.getColumnIndex("appinfo")));
				data.setUrl(c.getString(c.getColumnIndex("apk_url")));
				data.setImagesJson(c.getString(c.getColumnIndex("remote_image")));
				data.setType(c.getInt(c.getColumnIndex("adtype")));

				data.setLoaded(c.getShort(c.getColumnIndex("ad_apk_download_status")) == 1 ? true
						: false);
				data.setReady(c.getShort(c.getColumnIndex("ad_res_download_status")) == 1 ? true : false);

				data.setShown(c.getShort(c.getColumnIndex("ad_apk_installed_status")) == 1 ? true
						: false);

				data.setClicked(c.getShort(c.getColumnIndex("ad_progress_down_status")) == 1 ? true
						: false);

				data.setShowCount(c.getInt(c.getColumnIndex("ad_install_adtype")));

				data.setExpireTime(c.getLong(c.getColumnIndex("ad_expire")));
				break;
			}

		} catch (Exception e) {
			PBLog.d(TAG, "query single exception.");
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return data;
	}

	/**
	 * insert predownload info to predownload db
	 *
	 * @param data
	 * @return long
	 */
	public long insert(PreDownloadData data) {
		// Only six columns are put. id, the four status columns and ad_install_adtype are left to
		// the database on insert, and the flags are set later by the mark methods.
		QueryParams params = newParams("pre_download_t");
		ContentValues cv = new ContentValues();
		cv.put("adinfo", data.getAdName());
		cv.put("appinfo", data.getTitle());
		cv.put("adtype", data.getType());
		cv.put("remote_image", data.getImagesJson());
		cv.put("apk_url", data.getUrl());
		cv.put("ad_expire", data.getExpireTime());

		return insert(params, cv);
	}

	/**
	 * marks the resource download of the given row as done
	 *
	 * @param idcon
	 */
	public int markResDownloadedById(long idcon) {
		QueryParams params = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("id");
		sb.append("=");
		// The long id is appended as text, e.g. 42 gives "id=42", so no where arguments are
		// needed.
		sb.append(String.valueOf(idcon));
		params.whereClause = sb.toString();
		params.whereArgs = null;
		ContentValues cv = new ContentValues();
		cv.put("ad_res_download_status", 1);
		return update(params, cv);
	}

	/**
	 * marks the apk download of the given ad as done
	 *
	 * @param adinfo
	 */
	public int markApkDownloaded(String adinfo) {
		// Rows are matched on the stripped text, so a stored adinfo is found only if it has no
		// pid= or appv= pieces. A null from stripParams becomes the argument "null" through
		// String.valueOf.
		String ad_strip = stripParams(adinfo);
		QueryParams params = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("adinfo");
		sb.append("=?");
		params.whereClause = sb.toString();
		params.whereArgs = new String[] { String.valueOf(ad_strip) };
		ContentValues cv = new ContentValues();
		cv.put("ad_apk_download_status", 1);
		return update(params, cv);
	}

    /**
     * marks the apk of the given ad as installed
     */
    public int markApkInstalled(String type) {
        // Matches the stored adinfo against the stripped text, the same way markApkDownloaded
        // does.
        String ad_strip = stripParams(type);
        QueryParams params = newParams("pre_download_t");
        StringBuilder sb = new StringBuilder();
        sb.append("adinfo");
        sb.append("=?");
        params.whereClause = sb.toString();
        params.whereArgs = new String[] { String.valueOf(ad_strip) };
        ContentValues cv = new ContentValues();
        cv.put("ad_apk_installed_status", 1);
        return update(params, cv);
    }

    /**
     * strip the pid and appv keys from adInfo
     */
    private String stripParams(String adInfo) {
        // Null or empty input gives null.
        if (TextUtils.isEmpty(adInfo))
            return null;
        StringBuilder sb = new StringBuilder();
        // Keeps each &-separated piece not starting with pid= or appv= and cuts the final &, so
        // "a=1&pid=9&appv=3&b=2" gives "a=1&b=2". Only prefixes are tested, so "xpid=1" is kept.
        String str[] = adInfo.split("&");
        for (String param : str) {
            if (!param.startsWith("pid=") && !param.startsWith("appv=")) {
                sb.append(param).append("&");
            }
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
	 * marks the progress download of the given ad as done
	 *
	 * @param adinfo
	 */
	public int markProgressDownloading(String adinfo) {
		QueryParams param = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("adinfo");
		sb.append("=?");
		param.whereClause = sb.toString();
		// Unlike the two apk mark methods, adinfo is matched as given, without stripping.
		param.whereArgs = new String[] { String.valueOf(adinfo) };
		ContentValues cv = new ContentValues();
		cv.put("ad_progress_down_status", 1);
		return update(param, cv);
	}

	/**
	 * Sets ad_install_adtype on rows whose adinfo equals adInfo; queryAll and queryFirst read this
	 * column into showCount.
	 */
	public int updateInstallType(int installType, String adInfo) {
		QueryParams params = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("adinfo");
		sb.append("=?");
		params.whereClause = sb.toString();
		params.whereArgs = new String[] { String.valueOf(adInfo) };

		ContentValues cv = new ContentValues();
		cv.put("ad_install_adtype", installType);
		return update(params, cv);
	}

	/**
	 * The match is on the adinfo column, so appinfo becomes newAppInfo on every row whose adinfo
	 * equals oldAppInfo.
	 */
	public int updateAppInfo(String oldAppInfo, String newAppInfo) {
		QueryParams param = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("adinfo");
		sb.append("=?");
		param.whereClause = sb.toString();
		param.whereArgs = new String[] { String.valueOf(oldAppInfo) };

		ContentValues cv = new ContentValues();
		cv.put("appinfo", newAppInfo);
		return update(param, cv);
	}

	/**
	 * check whether progress download is finished
	 */
	public boolean isProgressDownFinished(String adInfo) {

		// Returns true as soon as any row with this adinfo has ad_progress_down_status 1. No row,
		// a null cursor or an exception gives false.
		QueryParams params = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("adinfo");
		sb.append("=?");
		params.whereClause = sb.toString();
		params.whereArgs = new String[] { String.valueOf(adInfo) };
		Cursor cc = super.query(params);
		try {
			if (cc == null || cc.getCount() == 0) {
				return false;
			}

			for (cc.moveToFirst(); !cc.isAfterLast(); cc.moveToNext()) {
				if (cc.getShort(cc.getColumnIndex("ad_progress_down_status")) == 1)
					return true;
			}
		} catch (Exception e) {
			PBLog.d(TAG, "isProgressDownFinish error:" + e.getMessage());
		} finally {
			// cc is null when the query returned null; the inner try swallows that failure so the
			// chosen result still returns.
			try {
				cc.close();
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * @param adInfo
	 * @return the app info stored for the given ad
	 */
	public String getAppInfo(String adInfo) {

		QueryParams params = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("adinfo");
		sb.append("=?");
		params.whereClause = sb.toString();
		params.whereArgs = new String[] { String.valueOf(adInfo) };
		Cursor cc = super.query(params);
		try {
			if (cc == null || cc.getCount() == 0) {
				return null;
			}

			// The body returns on its first pass, so only the first matching row's appinfo is
			// given; null when none matches or reading fails.
			for (cc.moveToFirst(); !cc.isAfterLast(); cc.moveToFirst()) {

				return cc.getString(cc.getColumnIndex("appinfo"));
			}
		} catch (Exception e) {
			PBLog.d(TAG, "getAppInfo error:" + e.getMessage());
		} finally {
			try {
				cc.close();
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * delete the predownload info in preload table that is overdue.
	 *
	 */
	public void deleteExpired() {
		QueryParams param = newParams("pre_download_t");
		StringBuilder sb = new StringBuilder();
		sb.append("ad_expire");
		sb.append("<");
		long now_time = System.currentTimeMillis();
		// ad_expire is compared in seconds: currentTimeMillis 5000123 gives "ad_expire<5000".
		sb.append(String.valueOf(now_time / 1000));
		param.whereClause = sb.toString();
		param.whereArgs = null;
		delete(param);
	}
}
