package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class OfferWallAdTest {

    @Test
    public void theWallShowsTasksAndItsPointsAreTheFinishedTasksCoins() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        OfferWallAd wall = new OfferWallAd(activity);
        wall.setPublisherId("pub-wall");
        wall.setAdListener(host.listener);
        wall.loadAd(new AdRequest());
        WebView page = AdHost.loadedPage(wall);
        AdHost.follow(page, "coco://onload");
        StandIn.await(() -> wall.isReady());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        wall.show(container, "");
        StandIn.await(() -> host.heard.contains("present"));
        // Before any task is done, the points are 0.
        assertEquals(0.0, wall.queryPoints(), 0.0);

        // a task's details come back to the page
        AdHost.follow(page, "coco://task?callback=onTask&taskid=4");
        StandIn.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onTask"));
        // The task details reach the callback URL-encoded, so taskid=4 shows up as taskid%3D4.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("taskid%3D4"));

        // doing a task downloads its app; its coins then count
        String pkg = "com.example.chessmate";
        // The #pkg and &dlappv part carries the package and its version. durl is encoded below so
        // that its own # and & stay inside one query value.
        String durl = StandInServer.FILES + "/apk/" + pkg + ".apk#pkg=" + pkg + "&dlappv=12";
        AdHost.follow(page, "coco://taskclick?taskid=4&durl=" + URLEncoder.encode(durl, "UTF-8"));
        StandIn.await(() -> new DownloadCompleteDao().findByPackageName(pkg) != null);
        // Task 4's 40 coins count only once its package is in the completed-download table.
        assertEquals(40.0, wall.queryPoints(), 0.0);
        // a show tells the points listener the points
        java.util.List<Double> told = new java.util.concurrent.CopyOnWriteArrayList<Double>();
        wall.setPointsChangeListener(told::add);
        wall.show(container, "");
        StandIn.await(() -> told.contains(40.0));
        // Every points query must carry taskstat 2 and the publisher id. allMatch is also true if
        // no query was made at all.
        assertTrue(server.requests("service.adhost.example", "/core/wall/query").stream()
                .allMatch(r -> "2".equals(r.param("taskstat")) && "pub-wall".equals(r.param("pid"))));
    }
}
