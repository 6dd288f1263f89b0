package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerRefreshTest {

    private static long asked(StandInServer server) {
        return server.requests("service.ads.example", "/core/url").stream()
                .filter(r -> "pub-refresh".equals(r.param("pid"))).count();
    }

    private final java.util.Set<WebView> loaded = new java.util.HashSet<WebView>();

    /** The page's part: a newly loaded page says it has loaded. */
    private void onload(AdView banner) throws Exception {
        StandIn.await(() -> fresh(banner) != null);
        WebView page = fresh(banner);
        loaded.add(page);
        AdHost.follow(page, "coco://onload");
        StandIn.idle();
    }

    private WebView fresh(AdView banner) {
        try {
            return AdHost.pages(banner).stream().filter(p -> !loaded.contains(p)
                    && shadowOf(p).getLastLoadDataWithBaseURL() != null).findFirst().orElse(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void pass(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        StandIn.idle();
    }

    @Test
    public void theBannerHidesAfterItsDisplayTimeRefreshesAndPausesWhileTheScreenIsOff() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdView banner = new AdView(activity, "refresh");
        banner.setPublisherId("pub-refresh");
        banner.setRequestInterval(60);
        banner.setDisplayTime(45);
        activity.setContentView(banner);
        // the window's part, which Robolectric leaves out: the banner is told that it shows
        banner.onWindowVisibilityChanged(View.VISIBLE);
        banner.loadAd(new AdRequest());
        StandIn.await(() -> asked(server) == 1);
        onload(banner);

        pass(46);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        pass(15);
        StandIn.await(() -> asked(server) == 2);
        onload(banner);

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pass(61);
        pass(61);
        assertEquals(2, asked(server));
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        pass(61);
        StandIn.await(() -> asked(server) == 3);
    }
}
