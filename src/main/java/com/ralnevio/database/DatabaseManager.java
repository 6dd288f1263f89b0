package com.ralnevio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database and creates its tables.
 */
public class DatabaseManager {
	/**
	 * One instance for the whole process, created on first use.
	 */
	private static DatabaseManager instance;
	private SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/**
	 * Opens only once. Later calls return while the database is open, and after close a new init
	 * opens it again.
	 */
	public synchronized void init(Context context) {
		if (database != null) {
			return;
		}
		// The application context is kept, so the helper does not hold on to an Activity.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "ralnevio_ads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createTables(db);
			}

			// Version 1 with an empty onUpgrade: raising the version alone leaves existing tables
			// as they are.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Runs onCreate when the file is first made. If this throws, database stays null.
		database = helper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * After this, reads through BaseDao give null or empty results and writes do nothing until
	 * init runs again.
	 */
	public synchronized void close() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		database = null;
	}

	/**
	 * Runs only when the file is new. The download_complete_t key and download_t's unique url
	 * decide how repeated writes behave.
	 */
	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE pre_download_t (id INTEGER PRIMARY KEY AUTOINCREMENT, adinfo TEXT, appinfo TEXT, "
				+ "apk_url TEXT, remote_image TEXT, adtype INTEGER, ad_expire INTEGER, "
				+ "ad_apk_download_status INTEGER DEFAULT 0, ad_res_download_status INTEGER DEFAULT 0, "
				+ "ad_apk_installed_status INTEGER DEFAULT 0, ad_progress_down_status INTEGER DEFAULT 0, "
				+ "ad_install_adtype INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE report_t (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, reportJsonData TEXT, "
				+ "type TEXT, createTime INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE download_t (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT, file_path TEXT, "
				+ "url TEXT UNIQUE, pkg_name TEXT, version TEXT, total_size INTEGER DEFAULT 0, network_type INTEGER, "
				+ "request_time INTEGER, download_status INTEGER DEFAULT 0, adInfo TEXT)");
		db.execSQL("CREATE TABLE download_detail_t (id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER, "
				+ "download_index INTEGER, from_position INTEGER, to_position INTEGER, buffer_received INTEGER)");
		db.execSQL("CREATE TABLE download_complete_t (packageName TEXT PRIMARY KEY, url TEXT, adInfo TEXT, fileName TEXT)");
	}
}
