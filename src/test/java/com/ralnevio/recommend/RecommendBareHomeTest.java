package com.ralnevio.recommend;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ralnevio.ads.AdHost;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.view.PagerSlidingTabStrip;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendBareHomeTest {

    @Test
    public void aStoreWithAnEmptyMenuTurnsWithTheScreen() throws Exception {
        StandInServer server = StandIn.server();
        Activity host = AdHost.start();
        RecommendUtils.loadOriginalRecommend(host, "pub-bare", null);
        Intent start = shadowOf(host).getNextStartedActivity();
        RecommendActivity store = Robolectric.buildActivity(RecommendActivity.class, start).setup().get();
        // the home page is in once its loading dialog is closed
        StandIn.await(() -> server.requests("m.recommend.example", "/api/index/").size() == 1
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        // the host declares that it handles the turn itself
        Configuration turned = new Configuration(store.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        store.onConfigurationChanged(turned);
        // With an empty menu, the turned layout must hold no tab strip.
        assertNull(RecommendActivityTest.find(store.getWindow().getDecorView(), PagerSlidingTabStrip.class));
    }
}
