/*
 * Fetches one ad over HTTP and hands the parsed result to a callback, as a Runnable. run() copies
 * the ad's placement id into the request and builds a GET URL from the request. It reads the body
 * through the shared HttpRequester, parses it into an AdResponse and reports either onResponse or
 * onFailure. The failure paths also switch the ad's refresh off, in the exception handlers always
 * and elsewhere only when a listener is set.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.ResponseCallback;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.PBLog;
import com.ralnevio.http.HttpRequester;

public class AdRequestTask implements Runnable {

    private Context context = null;

    private AdRequest request = null;

    private AdBase ad = null;

    private ResponseCallback listener = null;

    private static final String TAG = AdRequestTask.class.getName();

    public AdRequestTask(Context c, AdRequest adRequest, AdBase ad,
            ResponseCallback listener) {
        this.context = c;
        this.request = adRequest;
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void run() {
        // An empty or null placement id leaves whatever placement the request already carries.
        String placementID = ad.getPlacementId();
        if (!TextUtils.isEmpty(placementID)) {
            request.setPlacementID(placementID);
        }

        // The URL is the request's base URL with its GET query appended, built from the context.
        String url = request.getUrl()
                + request.getGetMethodUrl(context);
        try {
            // This local variable named request shadows the AdRequest field for the rest of the
            // try block.
            HttpRequester request = HttpRequester.getInstance(context);
            String response = request.request(String.class,
                    url, "GET", null);
            if (TextUtils.isEmpty(response)) {
                PBLog.i(TAG, "[[response]]: null");
                if (listener != null) {
                    listener.onFailure(new PBException(
                            PBException.RETURN_NULL, "return null"));
                    ad.setRefresh(false);
                }
                return;
            }
            PBLog.i(TAG, "[[response]]:" + response);
            AdResponse adResponse = new AdResponse();
            adResponse.parse(response);
            // A parsed body whose result flag is false is reported with the error code taken from
            // the response and an empty message.
            if (adResponse.isResult()) {
                if (listener != null)
                    listener.onResponse(adResponse);
            } else {
                if (listener != null) {
                    listener.onFailure(new PBException(adResponse.getErr(), ""));
                    ad.setRefresh(false);
                }
            }
        } catch (PBException e) {
            e.printStackTrace();
            ad.setRefresh(false);
            if (listener != null)
                listener.onFailure(e);
        } catch (Exception e) {
            ad.setRefresh(false);
            e.printStackTrace();
            // The message passes through String.valueOf, so an exception without a message is
            // reported as the text "null".
            if (listener != null)
                listener.onFailure(new PBException(PBException.NETWORK_ERROR, String.valueOf(e.getMessage())));
        }
    }

}
