package com.ralnevio.recommend;

import android.content.Intent;
import android.view.View;

import com.ralnevio.ads.AdHost;
import com.ralnevio.recommend.view.RefreshView;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendRefreshTest {

    @Test
    public void aFailedLoadShowsTheRefreshViewWhoseButtonAsksAgain() throws Exception {
        StandInServer server = StandIn.server();
        AdHost.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RecommendMoreActivity.class)
                .putExtra("url", "http://m.recommend.example/api/gone/?id=9").putExtra("column_name", "Gone");
        RecommendMoreActivity column = Robolectric.buildActivity(RecommendMoreActivity.class, start).setup().get();
        RefreshView refresh = RecommendActivityTest.find(column.getWindow().getDecorView(), RefreshView.class);
        StandIn.await(() -> refresh.getVisibility() == View.VISIBLE);
        // The first clickable view in the refresh view is its button; a second request for the
        // same url proves it asked again.
        AdHost.find(refresh, View.class, View::hasOnClickListeners).performClick();
        StandIn.await(() -> server.requests("m.recommend.example", "/api/gone/").size() == 2);
    }
}
