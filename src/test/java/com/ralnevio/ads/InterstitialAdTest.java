package com.ralnevio.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.FrameLayout;

import com.ralnevio.ads.internal.CountdownTextView;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Test
    public void anInterstitialLoadsShowsAndClosesByCountdown() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setPublisherId("pub-inter");
        ad.setAdListener(host.listener);
        ad.setCloseMode(2);
        ad.loadAd(new AdRequest());
        WebView page = AdHost.loadedPage(ad);
        assertTrue(server.requests("service.ads.example", "/core/url").stream()
                .anyMatch(r -> "2".equals(r.param("adtype")) && "pub-inter".equals(r.param("pid"))));
        assertFalse(ad.isReady());
        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> host.heard.contains("received") && ad.isReady());

        ad.show(container);
        StandIn.await(() -> host.heard.contains("present"));
        assertTrue(AdHost.webView(container) != null);
        // the countdown closes it
        StandIn.await(() -> host.heard.contains("dismiss"));
        // the next ad that the close loads takes the place of the closed one, whose page is released
        StandIn.await(() -> shadowOf(page).wasDestroyCalled());
    }
}
