package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.GetMoreGameListListener;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MoreGameDataTest {

    /**
     * Waits for one page of the list. A failure ends in an AssertionError that carries the error
     * code.
     */
    private static List<MoreGameListInfo> page(MoreGameData data) throws Exception {
        AtomicReference<List<MoreGameListInfo>> got = new AtomicReference<List<MoreGameListInfo>>();
        data.getMoreGameList(new GetMoreGameListListener() {
            public void getMoreGameListSucceeded(List<MoreGameListInfo> list) {
                got.set(list);
            }

            public void getMoreGameListFailed(PBException pe) {
                throw new AssertionError(pe.getErrorCode());
            }
        });
        StandIn.await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void theListComesPageByPageAndAGameIsShownAndDownloaded() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        MoreGameData data = new MoreGameData();
        data.init(activity, "pub-mg");
        List<MoreGameListInfo> first = page(data);
        // Page 1 holds 5 games and page 2 holds 10. Page 2 starts at idx=6, right after the 5 of
        // page 1.
        assertEquals(5, first.size());
        data.setCurrentPageNum(2);
        List<MoreGameListInfo> second = page(data);
        assertEquals(10, second.size());
        assertTrue(second.get(0).adInfo.contains("idx=6"));
        StandInServer.Recorded asked = server.requests("service.ads.example", "/core/url").stream()
                .filter(r -> "9".equals(r.param("evt"))).findFirst().get();
        assertEquals("json", asked.param("fmt"));
        // The page request must ask for fmt=json and reuse the sid that the regex pulls out of the
        // first page's adInfo.
        assertEquals(first.get(0).adInfo.replaceAll(".*sid=([^&]*).*", "$1"), asked.param("sid"));

        MoreGameListInfo game = second.get(0);
        data.show(game.adInfo);
        // show must come before download, because the click's dur is measured from the show and
        // has to stay under 60000.
        data.download(game.downUrl, game.adInfo);
        StandIn.await(() -> new DownloadCompleteDao().findByPackageName(game.pkgName) != null);
        StandIn.await(() -> server.requests("api.adserver.example", "/core/url").stream()
                .anyMatch(r -> "10".equals(r.param("evt")) && "3".equals(r.param("adtype"))));
        // the click reports the time since the game was shown
        StandInServer.Recorded click = server.requests("api.adserver.example", "/core/url").stream()
                .filter(r -> "10".equals(r.param("evt")) && "3".equals(r.param("adtype"))).findFirst().get();
        assertTrue(Long.parseLong(click.param("dur")) < 60000);
        // an answer that is no JSON gives no list
        assertEquals(null, new com.ralnevio.response.MoreGameResponse("not json").getGames());
    }
}
