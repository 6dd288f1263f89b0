package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.GetAdDetailListener;
import com.ralnevio.listener.GetAdListListener;
import com.ralnevio.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OfferWallDataTest {

    @Test
    public void theListADetailAndThePointsComeThroughTheirListeners() throws Exception {
        StandIn.server();
        Activity activity = AdHost.start();
        OfferWallData data = new OfferWallData();
        data.init(activity, "pub-data");
        AtomicReference<List<OfferWallAdInfo>> list = new AtomicReference<List<OfferWallAdInfo>>();
        data.getAdList(new GetAdListListener() {
            public void getAdListSucceeded(List<OfferWallAdInfo> infoList) {
                list.set(infoList);
            }

            public void getAdListFailed(PBException pe) {
                throw new AssertionError(pe.getErrorCode());
            }
        });
        StandIn.await(() -> list.get() != null);
        // Entry 1 is checked by name, so the order of the list matters, not only its size of 6.
        assertEquals(6, list.get().size());
        assertEquals("Install Sky Racer", list.get().get(1).taskName);

        AtomicReference<OfferWallAdDetail> detail = new AtomicReference<OfferWallAdDetail>();
        // The detail is requested with the adid string as it is. Its coins come back as an int and
        // its status as the string "1".
        data.getAdDetail("adid=503", new GetAdDetailListener() {
            public void getAdDetailSucceeded(OfferWallAdDetail adDetail) {
                detail.set(adDetail);
            }

            public void getAdDetailFailed(PBException pe) {
                throw new AssertionError(pe.getErrorCode());
            }
        });
        StandIn.await(() -> detail.get() != null);
        assertEquals("Install Farm Day", detail.get().taskName);
        assertEquals(30, detail.get().coins);
        assertEquals("1", detail.get().taskStatus);

        AtomicReference<Double> points = new AtomicReference<Double>();
        // With no task finished, the points are 0.0.
        data.queryPoints(points::set);
        StandIn.await(() -> points.get() != null);
        assertEquals(0.0, points.get(), 0.0);
        // a task without its params object
        assertEquals(null, new com.ralnevio.response.TaskInfo(new org.json.JSONObject("{\"sid\":1}")).getParams());
    }
}
