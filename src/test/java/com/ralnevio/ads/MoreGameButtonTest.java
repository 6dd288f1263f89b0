package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralnevio.exception.PBException;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MoreGameButtonTest {

    @Test
    public void theButtonShowsItsImageOpensMoreGamesAndMarksTheBadgeSeen() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        LinearLayout screen = new LinearLayout(activity);
        // A second button with the same name is added so that its later removal can be checked not
        // to cut off the button under test.
        MoreGameButton other = new MoreGameButton(activity, "corner");
        screen.addView(other);
        MoreGameButton button = new MoreGameButton(activity, "corner");
        button.setAdListener(host.listener);
        screen.addView(button);
        activity.setContentView(screen);
        // The drawable is already set at construction, before any click or load.
        assertNotNull(button.getDrawable());
        // pressed while its games load: the loading window, then the page, on one request
        button.performClick();
        WebView page = AdHost.loadedPage(button);
        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> host.heard.contains("received") && host.heard.contains("present"));
        assertEquals(1, server.requests("service.ads.example", "/core/url").size());

        // another button leaves the screen; this one still opens the games
        screen.removeView(other);
        host.heard.clear();
        button.performClick();
        StandIn.await(() -> host.heard.contains("present"));
        // Opening the games stores today's day of year under today-moregame. This comparison fails
        // if the test runs across midnight.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR),
                new PreferenceStore(activity).getInt("today-moregame", 0));
    }

    @Test
    public void theScaleMustLieAboveHalfAndAtMostOne() throws Exception {
        MoreGameButton button = new MoreGameButton(AdHost.start(), "corner");
        // 0.5 is rejected, so the lower bound is exclusive, and 1.01 lies just over the upper
        // bound. Both must throw PBException with code 2007, while 1.0 must pass.
        for (float wrong : new float[] { 0.5f, 1.01f }) {
            try {
                button.setScale(wrong);
                fail();
            } catch (PBException e) {
                assertEquals(2007, e.getErrorCode());
            }
        }
        button.setScale(1.0f);
    }
}
