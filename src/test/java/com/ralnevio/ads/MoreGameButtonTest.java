package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.webkit.WebView;

import com.ralnevio.exception.PBException;
import com.ralnevio.standin.StandIn;
import com.ralnevio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MoreGameButtonTest {

    @Test
    public void theButtonShowsItsImageOpensMoreGamesAndMarksTheBadgeSeen() throws Exception {
        StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        MoreGameButton button = new MoreGameButton(activity, "corner");
        button.setAdListener(host.listener);
        activity.setContentView(button);
        assertNotNull(button.getDrawable());
        WebView page = AdHost.loadedPage(button);
        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> host.heard.contains("received"));

        button.performClick();
        StandIn.await(() -> host.heard.contains("present"));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR),
                new PreferenceStore(activity).getInt("today-moregame", 0));
    }

    @Test
    public void theScaleMustLieAboveHalfAndAtMostOne() throws Exception {
        MoreGameButton button = new MoreGameButton(AdHost.start(), "corner");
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
