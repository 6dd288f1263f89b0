package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    @Test
    public void aBannerIsRequestedShownAndReported() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        AdView banner = new AdView(activity, "bottom");
        banner.setPublisherId("pub-banner");
        banner.setAdListener(host.listener);
        activity.setContentView(banner);
        banner.loadAd(new AdRequest());
        WebView page = AdHost.loadedPage(banner);

        StandInServer.Recorded asked = server.requests("service.ads.example", "/core/url").get(0);
        assertEquals("1", asked.param("adtype"));
        assertEquals("pub-banner", asked.param("pid"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("coco://click"));

        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> host.heard.contains("received") && host.heard.contains("present"));
        StandIn.await(() -> server.requests("api.adserver.example", "/core/url").stream()
                .anyMatch(r -> "4".equals(r.param("evt")) && "pub-banner".equals(r.param("pid"))));
    }

    @Test
    public void aRequestWithoutAnAdReachesTheFailureCallback() throws Exception {
        StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        AdView banner = new AdView(activity, "bottom");
        banner.setPublisherId("no-fill");
        banner.setAdListener(host.listener);
        activity.setContentView(banner);
        banner.loadAd(new AdRequest());
        StandIn.await(() -> host.heard.contains("failed 1006"));
    }
}
