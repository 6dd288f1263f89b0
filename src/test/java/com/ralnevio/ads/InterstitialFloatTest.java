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
public class InterstitialFloatTest {

    /**
     * The float view goes straight into the window manager rather than the activity's layout, so
     * the test takes the newest window from the shadow. Any window added after showFloatView would
     * make this pick the wrong view.
     */
    @Test
    public void aFloatingInterstitialClosesByItsButtonWhileTheCountdownRuns() throws Exception {
        StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setPublisherId("pub-float");
        ad.setAdListener(host.listener);
        ad.setCloseMode(3);
        ad.loadAd(new AdRequest());
        AdHost.follow(AdHost.loadedPage(ad), "coco://onload");
        StandIn.await(ad::isReady);

        ad.showFloatView(activity);
        StandIn.await(() -> host.heard.contains("present"));
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View window = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(AdHost.find(window, CountdownTextView.class, v -> true) != null);
        // The close button is the ImageView that has a click listener. Clicking it while the
        // countdown view is still present must already close the ad.
        AdHost.find(window, ImageView.class, View::hasOnClickListeners).performClick();
        StandIn.await(() -> host.heard.contains("dismiss"));
    }
}
