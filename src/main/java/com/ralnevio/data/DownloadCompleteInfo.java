/*
 * Holds a finished download's package name, URL, ad info and file name, all four marked for
 * database storage.
 */
package com.ralnevio.data;

import com.ralnevio.database.DbColumn;

public class DownloadCompleteInfo {
   @DbColumn//带有DbColumn注释，就说明存入数据库
    public String packageName;

    @DbColumn
    public String url;

    @DbColumn
    public String adInfo;
    
    @DbColumn
    public String fileName;
}
