package com.ralnevio.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralnevio.ads.AdHost;
import com.ralnevio.database.DatabaseManager;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.database.DownloadDao;
import com.ralnevio.database.DownloadDetailDao;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    @Test
    public void anInterruptedDownloadGoesOnFromWhatEachRangeHasAndOnlyThat() throws Exception {
        StandInServer server = StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        AdHost.network(ConnectivityManager.TYPE_WIFI);
        String pkg = "com.example.bubblepop";
        byte[] served = server.apk(pkg);
        // Four ranges of per bytes each, the last also taking the remainder; with a 1000-byte apk,
        // per is 250 and the last range is 750-999.
        int per = served.length / 4;
        File apk = new File(AppUtils.getDownloadDir(), pkg + ".apk");

        // what an earlier run left: the record, its four ranges (the first done, the second half
        // done) and the bytes they wrote
        DatabaseManager.getInstance().init(context);
        DownloadData record = new DownloadData();
        record.url = StandInServer.FILES + "/apk/" + pkg + ".apk";
        record.file_name = apk.getName();
        record.file_path = apk.getPath();
        record.pkg_name = pkg;
        record.total_size = served.length;
        record.download_status = DownloadState.DOWNLOADING;
        record.adInfo = "adid=205&appid=5";
        long id = new DownloadDao().insert(record);
        // First range complete, second half done, last two untouched; with per 250 that is 250,
        // 125, 0 and 0 bytes.
        long[] received = { per, per / 2, 0, 0 };
        for (int i = 0; i < 4; i++) {
            DownloadSubData range = new DownloadSubData();
            range.download_id = id;
            range.download_index = i;
            range.from_position = i * per;
            range.to_position = i == 3 ? served.length - 1 : (i + 1) * per - 1;
            range.buffer_received = received[i];
            new DownloadDetailDao().insert(range);
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // The file has its full length but only its first per + per/2 bytes hold content,
            // matching the recorded progress.
            file.setLength(served.length);
            file.write(served, 0, per + per / 2);
        }

        AdHost.start();
        StandIn.await(() -> new DownloadCompleteDao().findByPackageName(pkg) != null);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Set<String> ranges = new TreeSet<String>();
        for (StandInServer.Recorded r : server.requests("files.ads.example", "/apk/" + pkg)) {
            ranges.add(r.headers.get("range"));
        }
        Set<String> expected = new TreeSet<String>();
        // With per 250 this expects bytes=375-499, 500-749 and 750-999: the finished first range
        // is never asked for again.
        expected.add("bytes=" + (per + per / 2) + "-" + (2 * per - 1));
        expected.add("bytes=" + 2 * per + "-" + (3 * per - 1));
        expected.add("bytes=" + 3 * per + "-" + (served.length - 1));
        assertEquals(expected, ranges);
    }
}
