package com.ralnevio.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.ads.AdHost;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.engine.DownloadClient;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecommendPagesTest {

    /**
     * Returns the first TextView under root whose text equals the given string, or null.
     */
    private static TextView text(View root, String text) {
        return AdHost.find(root, TextView.class, v -> text.equals(v.getText().toString()));
    }

    @Test
    public void aColumnListLoadsMorePages() throws Exception {
        StandInServer server = StandIn.server();
        AdHost.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RecommendMoreActivity.class)
                .putExtra("url", "http://m.recommend.example/api/column/?id=12").putExtra("column_name", "New games");
        RecommendMoreActivity column = Robolectric.buildActivity(RecommendMoreActivity.class, start).setup().get();
        ListView list = RecommendActivityTest.find(column.getWindow().getDecorView(), ListView.class);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
        // Asking for the next page must grow the list to at least ten items and request page 2.
        column.onRefresh(1);
        StandIn.await(() -> list.getAdapter().getCount() >= 10);
        assertTrue(server.requests("m.recommend.example", "/api/column/").stream()
                .anyMatch(r -> "2".equals(r.param("page"))));
    }

    @Test
    public void theDetailShowsTheAppItsScreenshotsAndDownloadsIt() throws Exception {
        StandIn.server();
        AdHost.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RecommendAppDetailActivity.class)
                .putExtra("url", "http://m.recommend.example/api/detail/?id=3").putExtra("package", "com.example.farmday");
        ActivityController<RecommendAppDetailActivity> opening = Robolectric.buildActivity(RecommendAppDetailActivity.class, start);
        RecommendAppDetailActivity detail = opening.create().get();
        View root = detail.getWindow().getDecorView();
        // pressed before the app is in, the button does nothing
        text(root, "极速下载").performClick();
        // The rest of the lifecycle runs only now, after the early click.
        opening.start().postCreate(null).resume().visible();
        StandIn.await(() -> text(root, "Farm Day") != null);

        // a screenshot opens the full-screen pager at it
        StandIn.await(() -> findTagged(root) != null);
        findTagged(root).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecommendAppDetailFullScreenImage.class.getName(), full.getComponent().getClassName());
        RecommendAppDetailFullScreenImage screen = Robolectric.buildActivity(RecommendAppDetailFullScreenImage.class,
                full).setup().get();
        // The full-screen pager must hold two pages.
        assertEquals(2, RecommendActivityTest.find(screen.getWindow().getDecorView(), ViewPager.class)
                .getAdapter().getCount());

        // the bottom button downloads the app through the service, whose client the store registered
        DownloadClient.getInstance(detail, null).register(detail);
        TextView button = text(root, "极速下载");
        button.performClick();
        // The download has to complete before the button can switch to install.
        StandIn.await(() -> new DownloadCompleteDao().findByPackageName("com.example.farmday") != null);
        // the service's progress reaches the button: install once complete
        StandIn.await(() -> "安装".equals(button.getText().toString()));
        // a base url that starts the query goes after the request's own pairs
        assertEquals("http://m.recommend.example/d?sf=7&id=3", new com.ralnevio.recommend.request.AppDetailRequest(
                RuntimeEnvironment.getApplication()).genRequestUrl("http://m.recommend.example/d", "?id=3"));
    }

    private static View findTagged(View root) {
        // A screenshot is an ImageView with an Integer tag and a click listener.
        return AdHost.find(root, ImageView.class, v -> v.getTag() instanceof Integer && v.hasOnClickListeners());
    }
}
