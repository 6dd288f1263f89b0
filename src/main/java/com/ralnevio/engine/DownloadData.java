/*
 * Database row for one download: file name and path, URL, package, version, total size, network
 * type, request time, status and ad info.
 */
package com.ralnevio.engine;

import com.ralnevio.database.DbColumn;

public class DownloadData {
	/**
	 * Only id sets enabled = true on its column annotation.
	 */
	@DbColumn(enabled = true)
	public long id;

	@DbColumn
	public String file_name;

	@DbColumn
	public String file_path;

	@DbColumn
	public String url;

	@DbColumn
	public String pkg_name;

	@DbColumn
	public String version;

	@DbColumn
	public long total_size;

	@DbColumn
	public long network_type;

	@DbColumn
	public long request_time;

	@DbColumn
	public long download_status;
	
	@DbColumn
	public String adInfo;
}
