package com.ralnevio.ads.internal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.ralnevio.ads.AdHost;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadFailedViewTest {

    /**
     * Counts only the requests for publisher id no-fill, so other traffic cannot move the count.
     */
    private static long asked(StandInServer server) {
        return server.requests("service.ads.example", "/core/url").stream()
                .filter(r -> "no-fill".equals(r.param("pid"))).count();
    }

    @Test
    public void aPageThatFailsShowsTheRefreshWhichAsksAgain() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        PopupAd popup = new PopupAd(activity);
        popup.setPublisherId("no-fill");
        popup.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.await(() -> AdHost.find(dialog.getWindow().getDecorView(), LoadFailedView.class, v -> true) != null);
        // The count is taken after the failed view has appeared, so only the refresh click can
        // raise it.
        long before = asked(server);
        View failed = AdHost.find(dialog.getWindow().getDecorView(), LoadFailedView.class, v -> true);
        AdHost.find(failed, ImageView.class, View::hasOnClickListeners).performClick();
        StandIn.await(() -> asked(server) > before);
    }
}
