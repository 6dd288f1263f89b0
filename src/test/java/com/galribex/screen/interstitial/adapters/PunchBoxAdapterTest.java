package com.galribex.screen.interstitial.adapters;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.util.model.AdRation;
import com.ralnevio.ads.AdHost;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PunchBoxAdapterTest {

    @Test
    public void theHostLoadsTheAdapterWhichLoadsShowsAndReportsTheInterstitial() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdapterRegistry registry = new AdapterRegistry();
        registry.loadAdapter(PunchBoxAdapter.class.getName());
        AdInstlManager manager = new AdInstlManager(activity);
        AdViewAdapter adapter = manager.start(registry, new AdRation(16, "pub-mediation"));
        WebView page = AdHost.loadedPage(adapter);
        assertTrue(server.requests("service.ads.example", "/core/url").stream()
                .anyMatch(r -> "2".equals(r.param("adtype")) && "pub-mediation".equals(r.param("pid"))));
        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> manager.getEvents().contains("received 16"));

        manager.showInstl();
        StandIn.await(() -> manager.getEvents().contains("impression pub-mediation"));
        AdHost.follow(page, "coco://close");
        StandIn.await(() -> manager.getEvents().contains("dismiss"));

        // no ad for the publisher: the host rotates to the next network
        AdInstlManager empty = new AdInstlManager(activity);
        empty.start(registry, new AdRation(16, "no-fill"));
        StandIn.await(() -> empty.getEvents().contains("rotate"));
    }
}
