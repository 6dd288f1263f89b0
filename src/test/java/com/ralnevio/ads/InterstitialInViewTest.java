package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialInViewTest {

    @Test
    public void shownInTheAppsViewBeforeItLoadedItComesThereAndLeavesTheAppsOwnViewsOnDestroy() throws Exception {
        StandIn.server();
        Activity activity = AdHost.start();
        LinearLayout screen = new LinearLayout(activity);
        TextView appText = new TextView(activity);
        FrameLayout container = new FrameLayout(activity);
        screen.addView(appText);
        screen.addView(container);
        activity.setContentView(screen);
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setPublisherId("pub-inter");
        // No loadAd is called here, so show on a container has to start the load itself, and the
        // page must arrive in that same container.
        ad.show(container);
        AdHost.follow(AdHost.loadedPage(ad), "coco://onload");
        StandIn.await(() -> AdHost.webView(container) != null);

        // destroy may remove only the ad's own views. The app's TextView must still be the
        // screen's first child afterwards.
        ad.destroy();
        assertEquals(appText, screen.getChildAt(0));
    }
}
