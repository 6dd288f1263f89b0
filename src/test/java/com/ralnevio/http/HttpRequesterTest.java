package com.ralnevio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralnevio.ads.internal.AdUrlProvider;
import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;
import com.ralnevio.secure.SecureHelper;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.util.DeviceInfo;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the ad url for the given type, fetches it as a string through the shared requester
     * and parses the answer.
     */
    private AdResponse requestAd(int adType) throws Exception {
        AdUrlProvider provider = new AdUrlProvider();
        provider.setAdType(adType);
        provider.setPublisherID("pub-7");
        provider.setAppVersion("2.1");
        String body = HttpRequester.getInstance(context).request(String.class,
                provider.getUrl() + provider.getGetMethodUrl(context), "GET", null);
        AdResponse response = new AdResponse();
        response.parse(body);
        return response;
    }

    @Test
    public void signedGetWithDeviceKeyReadsTheGzipAnswer() throws Exception {
        StandInServer server = StandIn.server();
        DeviceInfo.init(context, "test-agent");
        assertEquals("320x50", requestAd(1).getSize());
        List<StandInServer.Recorded> asked = server.requests("service.ads.example", "/core/url");
        // The last recorded request is the one this call made.
        StandInServer.Recorded banner = asked.get(asked.size() - 1);
        assertEquals("1", banner.param("adtype"));
        // The device-key header must be derived from the same time value the request sends as a
        // parameter.
        assertEquals(SecureHelper.generateKeyHex(context, banner.param("time")), banner.headers.get("device-key"));
        // bt must be exactly 16 lowercase hex digits.
        assertTrue(banner.param("bt").matches("[0-9a-f]{16}"));

        AdResponse interstitial = requestAd(2);
        assertEquals("300x250", interstitial.getSize());
        assertTrue(interstitial.getAds()[0].getBody().contains("coco://click"));
    }

    @Test
    public void postSendsTheBodyAndAnErrorStatusIsAnError() throws Exception {
        StandInServer server = StandIn.server();
        String answer = HttpRequester.getInstance(context).request(String.class,
                "http://service.ads.example/core/applist", "POST", new StringEntity("{\"evt\":\"30\"}"));
        assertEquals(0, new JSONObject(answer).getInt("err"));
        List<StandInServer.Recorded> posts = server.requests("service.ads.example", "/core/applist");
        assertEquals("{\"evt\":\"30\"}", posts.get(posts.size() - 1).body);
        // The request must announce the encodings it accepts.
        assertNotEquals(null, posts.get(posts.size() - 1).headers.get("accept-encoding"));
        try {
            HttpRequester.getInstance(context).request(String.class, "http://service.ads.example/none", "GET", null);
            fail();
        } catch (PBException e) {
            // An error status surfaces as a PBException with code 2001 instead of a body.
            assertEquals(2001, e.getErrorCode());
        }
    }
}
