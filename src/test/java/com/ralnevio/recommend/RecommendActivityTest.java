package com.ralnevio.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.ads.AdHost;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.view.CustomAppListView;
import com.ralnevio.recommend.view.PagerSlidingTabStrip;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    /**
     * Returns the first view of the given type under root, or null when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        return AdHost.find(root, type, v -> true);
    }

    @Test
    public void theStoreOpensWithItsTabsAndPages() throws Exception {
        StandInServer server = StandIn.server();
        Activity host = AdHost.start();
        RecommendUtils.loadOriginalRecommend(host, "pub-store", null);
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), start.getComponent().getClassName());
        RecommendActivity store = Robolectric.buildActivity(RecommendActivity.class, start).setup().get();
        View root = store.getWindow().getDecorView();
        // The tab strip appears only once the home data is in, so the pager is read after it.
        StandIn.await(() -> find(root, PagerSlidingTabStrip.class) != null);
        ViewPager pager = find(root, ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is the ranking tab.
        assertEquals("Ranking", pager.getAdapter().getPageTitle(1));
        StandInServer.Recorded home = server.requests("m.recommend.example", "/api/index/").get(0);
        assertEquals("pub-store", home.param("pid"));
        // the host app's version rides along
        assertEquals("1.0", home.param("appv"));

        // a column's more link opens that column, and its result is to come back to the store
        StandIn.await(() -> AdHost.find(root, TextView.class, v -> "更多".equals(v.getText().toString())) != null);
        AdHost.find(root, TextView.class, v -> "更多".equals(v.getText().toString())).performClick();
        Intent more = shadowOf(store).getNextStartedActivity();
        assertEquals("http://m.recommend.example/api/column/?id=12", more.getStringExtra("url"));
        // Without NEW_TASK the column stays in the store's task, so its result can come back to
        // the store.
        assertEquals(0, more.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // the ranking tab: a board list that loads more pages
        pager.setCurrentItem(1);
        // The last pager child is taken as the ranking page; its list gets an adapter only after
        // its first load.
        StandIn.await(() -> find(pager.getChildAt(pager.getChildCount() - 1), CustomAppListView.class) != null
                && find(pager.getChildAt(pager.getChildCount() - 1), CustomAppListView.class).getAdapter() != null);
        CustomAppListView board = find(pager.getChildAt(pager.getChildCount() - 1), CustomAppListView.class);
        StandIn.await(() -> board.getAdapter().getCount() >= 5);
        // Asking for the next page must request tab 2, page 2.
        board.RefreshListView(1);
        StandIn.await(() -> server.requests("m.recommend.example", "/api/tab/").stream()
                .anyMatch(r -> "2".equals(r.param("id")) && "2".equals(r.param("page"))));
    }
}
