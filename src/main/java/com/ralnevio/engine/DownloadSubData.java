/*
 * Database row for one numbered part of a download: parent download id, index, from and to
 * positions and bytes received so far.
 */
package com.ralnevio.engine;

import com.ralnevio.database.DbColumn;

public class DownloadSubData {
	@DbColumn(enabled = true)
	public long id;

	@DbColumn
	public long download_id;

	@DbColumn
	public int download_index;

	@DbColumn
	public long from_position;

	@DbColumn
	public long to_position;

	@DbColumn
	public long buffer_received;
}
