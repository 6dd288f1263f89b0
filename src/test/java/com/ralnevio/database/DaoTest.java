package com.ralnevio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import com.ralnevio.engine.DownloadData;
import com.ralnevio.report.ReportData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Before
    public void open() {
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static DownloadData download(String url) {
        DownloadData data = new DownloadData();
        data.url = url;
        data.file_name = url.substring(url.lastIndexOf('/') + 1);
        data.total_size = 554;
        return data;
    }

    @Test
    public void downloadRowsAreUniqueByUrlReadBackAndUpdatedAllWithoutWhere() {
        DownloadDao dao = new DownloadDao();
        // An empty table gives null, not an empty list.
        assertNull(dao.queryAll());
        long first = dao.insert(download("http://files/a.apk"));
        dao.insert(download("http://files/b.apk"));
        try {
            // insert throws instead of replacing the row, so a caller that inserts twice must
            // handle the exception.
            dao.insert(download("http://files/a.apk"));
            fail();
        } catch (SQLiteConstraintException expected) {
            // the same url is one download
        }
        ContentValues values = new ContentValues();
        values.put("download_status", 1);
        // With a null where clause, update touches every row, here both of them.
        assertEquals(2, dao.update(values, null, null));
        dao.updatePackageName(first, "com.example.a");
        List<DownloadData> all = dao.queryAll();
        assertEquals(2, all.size());
        // Row 0 is expected to be the first one inserted.
        DownloadData a = all.get(0);
        assertEquals(first, a.id);
        assertEquals("a.apk", a.file_name);
        assertEquals(554, a.total_size);
        assertEquals(1, a.download_status);
        assertEquals("com.example.a", a.pkg_name);
        dao.deleteById(first);
        assertEquals(1, dao.queryAll().size());
    }

    @Test
    public void reportRowsGetTheirIdAndFollowTheirStatus() {
        ReportDao dao = new ReportDao();
        ReportData data = new ReportData();
        data.url = "http://api/core/url?evt=4";
        data.type = ReportData.REPORT_TYPE_AD_SHOW;
        data.status = ReportData.REPORT_STATUS_PROGRESS;
        long id = dao.insert(data);
        // The same object is inserted twice and gives two rows with their own ids. Only the id
        // passed to updateStatusByIds turns failed.
        dao.insert(data);
        dao.updateStatusByIds(ReportData.REPORT_STATUS_FAILED, id);
        List<ReportData> failed = dao.queryByStatus(ReportData.REPORT_STATUS_FAILED);
        assertEquals(1, failed.size());
        assertEquals(id, failed.get(0).id);
        assertEquals("http://api/core/url?evt=4", failed.get(0).url);
        // deleteAll removes rows of every status, not only failed ones.
        dao.deleteAll();
        assertEquals(0, dao.queryByStatus(ReportData.REPORT_STATUS_PROGRESS).size());
    }
}
