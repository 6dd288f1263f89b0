package com.ralnevio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.ads.AdHost;
import com.ralnevio.database.PreDownloadDao;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PreDownloadTest {

    /**
     * True only once at least two entries exist and every one is both loaded and ready; a missing
     * or short table reads as not ready.
     */
    private static boolean allReady() {
        List<PreDownloadData> all = new PreDownloadDao().queryAll();
        if (all == null || all.size() < 2) {
            return false;
        }
        for (PreDownloadData data : all) {
            if (!data.isLoaded() || !data.isReady()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theListIsFetchedOnceADayAndItsAppsAndImagesLoadSilentlyOnWifi() throws Exception {
        StandInServer server = StandIn.server();
        AdHost.network(ConnectivityManager.TYPE_WIFI);
        AtomicReference<Object> ready = new AtomicReference<Object>();
        DownloadClient client = DownloadClientTest.boundClient(new Handler(Looper.getMainLooper(), msg -> {
            // Only a message with what 2 carries the ready list; other messages are swallowed.
            if (msg.what == 2) {
                ready.set(msg.obj);
            }
            return true;
        }));

        // an image that an earlier, larger download left is replaced whole
        for (String app : new String[] { "puzzletown", "skyracer", "farmday", "chessmate", "bubblepop", "cardking" }) {
            Files.write(new File(AppUtils.getDownloadDir(), "com.example." + app + "_land.png").toPath(), new byte[100000]);
        }
        client.getPreDownloadList("pub-pre", "1.0");
        StandIn.await(PreDownloadTest::allReady);
        for (PreDownloadData data : new PreDownloadDao().queryAll()) {
            // The package is taken from the url's #pkg= fragment up to the next ampersand, so
            // "...#pkg=com.example.farmday&v=1" gives com.example.farmday.
            String pkg = data.getUrl().replaceAll(".*#pkg=([^&]*).*", "$1");
            assertTrue(new File(AppUtils.getDownloadDir(), pkg + ".apk").exists());
            // Each image must end below the 100000 bytes planted above, so a leftover file is
            // replaced and never appended to.
            assertTrue(new File(AppUtils.getDownloadDir(), pkg + "_land.png").length() < 100000);
        }
        client.getPreDownloadReadyAds();
        StandIn.await(() -> ready.get() != null);
        assertEquals(2, ((List<?>) ready.get()).size());

        // the list is fetched once a day
        client.getPreDownloadList("pub-pre", "1.0");
        StandIn.idle();
        // The second call within the day should send nothing; the pause lets any stray request
        // arrive before the adtype 7 fetches are counted.
        Thread.sleep(500);
        assertEquals(1, server.requests("api.adserver.example", "/core/url").stream()
                .filter(r -> "7".equals(r.param("adtype"))).count());
        // an entry without images reads as none
        assertEquals("[]", new PreDownloadData(new org.json.JSONObject("{\"type\":2,\"ad\":\"x\"}")).getImagesJson());
    }
}
