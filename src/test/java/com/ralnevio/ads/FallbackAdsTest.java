package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ralnevio.database.PreDownloadDao;
import com.ralnevio.engine.DownloadClient;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.v4.sdk.CocoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FallbackAdsTest {

    private static boolean reported(StandInServer server, String adType, String evt, String text) {
        return server.requests("api.adserver.example", "/core/url").stream()
                .anyMatch(r -> java.util.Objects.equals(adType, r.param("adtype")) && evt.equals(r.param("evt")) && r.query.contains(text));
    }

    @Test
    public void fallbacksShowBundledImagesADownloadedAppAndPreDownloadedAds() throws Exception {
        StandInServer server = StandIn.server();
        AdHost.network(ConnectivityManager.TYPE_WIFI);
        Activity activity = AdHost.start();
        // the service's config (pre-download switched on) is in before the app shows its banner
        StandIn.await(() -> CocoSdk.getBooleanConfig(EngineConstants.hashKey, EngineConstants.keyPredownload, false));
        AdView banner = new AdView(activity, "fallback");
        banner.setPublisherId("pub-fallback");
        activity.setContentView(banner);
        banner.loadAd(new AdRequest());
        // the pre-download list is asked for 10 s after the first load; on Wi-Fi its apps and images come
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        StandIn.await(() -> {
            List<PreDownloadData> all = new PreDownloadDao().queryAll();
            return all != null && all.size() == 2 && all.stream().allMatch(d -> d.isLoaded() && d.isReady());
        });
        DownloadClient client = DownloadClient.getInstance(activity, null);
        client.loadDownloadedApps();
        client.getPreDownloadReadyAds();
        StandIn.await(() -> client.getDownloadedApps() != null && client.getDownloadedApps().size() == 2);

        banner.loadInnerAd();
        StandIn.await(() -> reported(server, "1", "40", "ctp=2"));
        banner.loadCacheAd();
        StandIn.await(() -> reported(server, null, "40", "ctp=1&thp=4"));
        banner.loadPreDownAd();
        StandIn.await(() -> reported(server, "1", "4", "pred=1"));

        // the interstitial's fallbacks: its bundled image and its pre-downloaded ad
        InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setPublisherId("pub-fallback");
        // before any load too
        interstitial.showInnerAd(activity);
        interstitial.loadAd(new AdRequest());
        // on a portrait screen the bundled image is the portrait one
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        Bitmap image = ((BitmapDrawable) AdHost.find(windows.getViews().get(windows.getViews().size() - 1),
                ImageView.class, v -> true).getDrawable()).getBitmap();
        assertTrue(image.getHeight() > image.getWidth());
        StandIn.await(() -> reported(server, "2", "40", "ctp=2"));
        // the pre-downloaded ads are taken in turn; only the interstitial's own kind shows
        interstitial.showPreAd(activity, 0.9);
        interstitial.showPreAd(activity, 0.9);
        StandIn.await(() -> reported(server, "2", "4", "pred=1"));

        // the bundled image shown while an ad loads stays when the ad comes, until its close button closes it
        interstitial.destroy();
        AdHost host = new AdHost();
        InterstitialAd next = new InterstitialAd(activity);
        next.setPublisherId("pub-orchard-5");
        next.setAdListener(host.listener);
        next.loadAd(new AdRequest());
        next.showInnerAd(activity);
        View shown = windows.getViews().get(windows.getViews().size() - 1);
        AdHost.loadedPage(next);
        assertTrue(windows.getViews().contains(shown));
        AdHost.find(shown, ImageView.class, v -> v.getId() == 123456).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, shown.getVisibility());
        assertTrue(host.heard.contains("dismiss"));
    }
}
