package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;

import com.ralnevio.ads.internal.PopupAd;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {

    /**
     * Counts the requests with evt=4 and adtype=3 sent to the report host.
     */
    private static long shows(StandInServer server) {
        return server.requests("api.adserver.example", "/core/url").stream()
                .filter(r -> "4".equals(r.param("evt")) && "3".equals(r.param("adtype"))).count();
    }

    @Test
    public void thePopupShowsItsPageCountsDownRefreshesButtonsAndCloses() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        PopupAd popup = new PopupAd(activity);
        popup.setPublisherId("pub-pop");
        popup.setAdListener(host.listener);
        popup.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = AdHost.loadedPage(popup);
        // The popup's own ad request carries adtype=3 and sf=4.
        assertTrue(server.requests("service.ads.example", "/core/url").stream()
                .anyMatch(r -> "3".equals(r.param("adtype")) && "4".equals(r.param("sf"))));
        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> host.heard.contains("present"));
        StandIn.await(() -> shows(server) > 0);
        // Pending work is drained before counting, so exactly one count means the show is reported
        // once, not repeated later.
        StandIn.idle();
        assertEquals(1, shows(server));
        StandIn.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:setButton"));
        Button close = AdHost.find(dialog.getWindow().getDecorView(), Button.class, v -> true);
        // The close button's text starts with a digit while the countdown runs. Clicking it then
        // must still dismiss the dialog.
        StandIn.await(() -> close.getText().toString().matches("\\d.*"));

        close.performClick();
        StandIn.await(() -> !dialog.isShowing());
    }
}
