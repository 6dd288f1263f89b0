package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreGameAdTest {

    @Test
    public void moreGamesShowPagesOnAndCloseAndOpenTheirActivity() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        MoreGameAd ad = new MoreGameAd(activity);
        ad.setPublisherId("pub-more");
        ad.setAdListener(host.listener);
        ad.loadAd(new AdRequest());
        // shown while its load runs: the loading view now, the page once loaded, no second request
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // show comes before the page has loaded, so it must reuse the single /core/url request
        // that loadAd made. A second request would fail the count below.
        ad.show(container, "");
        WebView page = AdHost.loadedPage(ad);
        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> host.heard.contains("received") && ad.isReady());
        StandIn.await(() -> host.heard.contains("present"));
        assertEquals(page, AdHost.webView(container));
        assertEquals(1, server.requests("service.ads.example", "/core/url").size());

        // further pages come back to the page's callback
        AdHost.follow(page, "coco://showmore?callback=onMore&start=6&end=15");
        StandIn.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onMore"));
        StandInServer.Recorded more = server.requests("service.ads.example", "/core/url").stream()
                .filter(r -> "9".equals(r.param("evt"))).findFirst().get();
        assertEquals("6", more.param("sp"));
        assertEquals("15", more.param("ep"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("idx%3D6"));

        // the buttons follow the download and install states
        ad.updateBtnState();
        StandIn.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:setButton"));
        activity.sendBroadcast(new Intent("com.ralnevio.action.installed").putExtra("packagename", "com.example.puzzletown"));
        StandIn.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("installed"));

        AdHost.follow(page, "coco://close");
        StandIn.await(() -> host.heard.contains("dismiss"));

        ad.showActivity(activity, "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, started).setup().get();
        StandIn.await(() -> AdHost.webView(screen.getWindow().getDecorView()) != null);
        AdHost.follow(AdHost.webView(screen.getWindow().getDecorView()), "coco://close");
        StandIn.await(screen::isFinishing);
    }
}
