package com.ralnevio.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.ralnevio.ads.AdHost;
import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.util.AppUtils;
import com.ralnevio.v4.messages.DownloadMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest {

    /**
     * Starts the host activity, then returns the client from getInstance after register has bound
     * it to the application.
     */
    static DownloadClient boundClient(Handler ui) {
        Application app = RuntimeEnvironment.getApplication();
        AdHost.start();
        DownloadClient client = DownloadClient.getInstance(app, ui);
        client.register(app);
        return client;
    }

    @Test
    public void anAppIsDownloadedInRangesOnceAndListed() throws Exception {
        StandInServer server = StandIn.server();
        DownloadClient client = boundClient(new Handler(Looper.getMainLooper()));
        String pkg = "com.example.skyracer";
        File apk = new File(AppUtils.getDownloadDir(), pkg + ".apk");
        byte[] served = server.apk(pkg);

        client.requestDownload(StandInServer.FILES + "/apk/" + pkg + ".apk#pkg=" + pkg + "&dlappv=7", "adid=207&appid=2");
        StandIn.await(() -> new DownloadCompleteDao().findByPackageName(pkg) != null);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // The served APK must match byte for byte and must have been fetched in exactly 4 range
        // requests.
        int ranges = 0;
        for (StandInServer.Recorded r : server.requests("files.ads.example", "/apk/" + pkg)) {
            ranges += r.headers.containsKey("range") ? 1 : 0;
        }
        assertEquals(4, ranges);

        AtomicBoolean listed = new AtomicBoolean();
        client.setStatusListener(new StatusListener() {
            public void onPackageListResult(boolean ok) {
            }

            public void onDownloadedAppsResult(boolean ok) {
                listed.set(ok);
            }
        });
        client.loadDownloadedApps();
        StandIn.await(listed::get);
        boolean found = false;
        for (DownloadedAppInfo info : client.getDownloadedApps()) {
            found |= pkg.equals(info.getPackageName()) && apk.getName().equals(info.getFileName());
        }
        assertTrue(found);

        // A second request for a package that is already complete must not touch the file host.
        // Instead it reports err=2203.
        int asked = server.requests("files.ads.example", "/apk/" + pkg).size();
        client.requestDownload(StandInServer.FILES + "/apk/" + pkg + ".apk#pkg=" + pkg + "&dlappv=7", "adid=207&appid=2");
        StandIn.await(() -> server.requests("api.adserver.example", "/core/url").stream()
                .anyMatch(r -> "2203".equals(r.param("err"))));
        assertEquals(asked, server.requests("files.ads.example", "/apk/" + pkg).size());

        // an unreachable file ends in the download error report
        client.requestDownload(StandInServer.FILES + "/gone/none.apk#pkg=com.example.none&dlappv=1", "adid=1");
        StandIn.await(() -> server.requests("api.adserver.example", "/core/url").stream()
                .anyMatch(r -> "14".equals(r.param("evt")) && "com.example.none".equals(r.param("pkg"))));
        // so does one whose parts come without their length, which the report names
        client.requestDownload(StandInServer.FILES + "/chunked/com.example.cardking.apk#pkg=com.example.cardking&dlappv=1", "adid=4");
        StandIn.await(() -> server.requests("api.adserver.example", "/core/url").stream()
                .anyMatch(r -> "14".equals(r.param("evt")) && "2113".equals(r.param("err"))));
        // dismissed, each download's notification names its own download
        int named = 0;
        for (StatusBarNotification shown : ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // Only notifications that have a delete intent are checked. Their id extra must equal
            // the notification's own id, and at least one must exist.
            if (shown.getNotification().deleteIntent != null) {
                assertEquals(shown.getId(), shadowOf(shown.getNotification().deleteIntent).getSavedIntent().getIntExtra("id", 0));
                named++;
            }
        }
        assertTrue(named > 0);

        // updateAdInfo gives the downloaded app the ad it was shown with; installBuiltInApp installs it
        client.updateAdInfo(pkg, "adid=300&appid=2");
        StandIn.await(() -> "adid=300&appid=2".equals(new DownloadCompleteDao().findByPackageName(pkg).adInfo));
        Application app = RuntimeEnvironment.getApplication();
        // Installs started by the earlier downloads are drained, so the peek below sees only the
        // intent from installBuiltInApp.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the installs that the downloads started
        }
        client.installBuiltInApp(pkg, apk.getName(), "adid=300&appid=2", null, 1, false);
        StandIn.await(() -> {
            Intent install = shadowOf(app).peekNextStartedActivity();
            return install != null && Intent.ACTION_VIEW.equals(install.getAction())
                    && install.getData().getPath().equals(apk.getPath());
        });

        // the user is told why a download can't start: no room on the card, no network
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        client.requestDownload(StandInServer.FILES + "/apk/com.example.farmday.apk#pkg=com.example.farmday&dlappv=1", "adid=2");
        StandIn.await(() -> ShadowToast.showedToast(DownloadMessages.sdcardFullMessage));
        // The active network is cleared and the change is broadcast, and idle lets the receiver
        // run before the next request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idle();
        client.requestDownload(StandInServer.FILES + "/apk/com.example.chessmate.apk#pkg=com.example.chessmate&dlappv=1", "adid=3");
        StandIn.await(() -> ShadowToast.showedToast(DownloadMessages.networkUnavailableMessage));
    }
}
