package com.ralnevio.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralnevio.ads.AdHost;
import com.ralnevio.data.AppInfo;
import com.ralnevio.database.DatabaseManager;
import com.ralnevio.database.ReportDao;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.v4.network.ConnectivityMonitor;
import com.ralnevio.v4.request2.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * True when a recorded request with this method and path has the text in its query or body; a
     * null query or body reads as "null".
     */
    private static boolean sent(StandInServer server, String method, String path, String text) {
        for (StandInServer.Recorded r : server.requests()) {
            if (r.method.equals(method) && r.path.equals(path)
                    && (String.valueOf(r.query) + r.body).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a stored report with that status has the text in its url.
     */
    private static boolean stored(int status, String text) {
        for (ReportData data : new ReportDao().queryByStatus(status)) {
            if (data.url.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFailedReportStaysAndGoesInTheCachedBatchOnWifi() throws Exception {
        StandInServer server = StandIn.server();
        DatabaseManager.getInstance().init(context);
        ReportManager manager = ReportManager.getInstance(context);
        // On mobile data a failed report is stored as failed rather than sent in a batch.
        AdHost.network(ConnectivityManager.TYPE_MOBILE);

        server.failReports(true);
        // With reports failing, the GET still goes out once, carrying evt and a 16-digit hex bt,
        // before the report is stored.
        manager.enqueueReport(UrlConfig.baseUrl + "?pid=p5&appv=1.0&adtype=1&evt=4&ad=r1", "DisplayList");
        StandIn.await(() -> stored(ReportData.REPORT_STATUS_FAILED, "ad=r1"));
        StandInServer.Recorded get = server.requests("api.adserver.example", "/core/url").stream()
                .filter(r -> "r1".equals(r.param("ad"))).findFirst().get();
        assertEquals("4", get.param("evt"));
        assertTrue(get.param("bt").matches("[0-9a-f]{16}"));

        // a url without a query is sent too
        manager.enqueueReport("http://api.adserver.example/core/plain", "DisplayList");
        StandIn.await(() -> server.requests("api.adserver.example", "/core/plain").size() == 1);

        // counter reports are only kept
        manager.enqueueReport(UrlConfig.baseUrl + "?pid=p5&appv=1.0&adtype=1&evt=111&tt=3", "CounterList");
        StandIn.await(() -> stored(ReportData.REPORT_STATUS_FAILED, "tt=3"));
        assertTrue(!sent(server, "GET", "/core/url", "tt=3"));

        server.failReports(false);
        AdHost.network(ConnectivityManager.TYPE_WIFI);
        // Switching to wifi and starting the monitor posts stored reports to the cached path,
        // after which none stay failed.
        ConnectivityMonitor.getInstance(context).start();
        StandIn.await(() -> sent(server, "POST", "/core/cached", "r1") && sent(server, "POST", "/core/cached", "tt"));
        StandIn.await(() -> new ReportDao().queryByStatus(ReportData.REPORT_STATUS_FAILED).isEmpty());

        // a failed report is sent again once, however many reports follow it, and is not lost to their success
        server.failReports(true);
        manager.enqueueReport(UrlConfig.baseUrl + "?pid=p5&appv=1.0&adtype=1&evt=4&ad=r2", "DisplayList");
        StandIn.await(() -> stored(ReportData.REPORT_STATUS_FAILED, "ad=r2"));
        server.failReports(false);
        manager.enqueueReport(UrlConfig.baseUrl + "?pid=p5&appv=1.0&adtype=1&evt=4&ad=r3", "DisplayList");
        manager.enqueueReport(UrlConfig.baseUrl + "?pid=p5&appv=1.0&adtype=1&evt=4&ad=r4", "DisplayList");
        // Waits for r4's send and r2's resend; idling afterwards shows r2 went out exactly once
        // despite two reports after it.
        StandIn.await(() -> sent(server, "GET", "/core/url", "ad=r4") && resent(server, "r2") > 0);
        StandIn.idle();
        assertEquals(1, resent(server, "r2"));

        // an app list that goes through takes no other stored report with it
        manager.enqueueReport(UrlConfig.baseUrl + "?pid=p5&appv=1.0&adtype=1&evt=111&tt=5", "CounterList");
        StandIn.await(() -> stored(ReportData.REPORT_STATUS_FAILED, "tt=5"));
        // An app list posted on its own must leave the stored tt=5 report in place.
        manager.enqueueBatch("AppList", new AppInfo[] { new AppInfo() });
        StandIn.await(() -> server.requests("service.ads.example", "/core/applist").size() == 1);
        StandIn.idle();
        assertTrue(stored(ReportData.REPORT_STATUS_FAILED, "tt=5"));
    }

    /**
     * Counts POST requests whose body contains the text.
     */
    private static long resent(StandInServer server, String text) {
        return server.requests().stream().filter(r -> r.method.equals("POST") && String.valueOf(r.body).contains(text)).count();
    }
}
