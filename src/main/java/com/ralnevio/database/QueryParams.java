package com.ralnevio.database;

/**
 * Table and where clause of one DAO call.
 */
public class QueryParams {
	public String table;
	public String whereClause;
	public String[] whereArgs;
	public String orderBy;

	/**
	 * Other fields start null, meaning all rows in no set order.
	 */
	QueryParams(String table) {
		this.table = table;
	}
}
