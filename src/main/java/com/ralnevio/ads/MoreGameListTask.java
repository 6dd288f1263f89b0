package com.ralnevio.ads;

import com.ralnevio.ads.internal.AdUrlProvider;
import com.ralnevio.exception.PBException;
import com.ralnevio.http.HttpRequester;
import com.ralnevio.listener.GetMoreGameListListener;
import com.ralnevio.response.MoreGameResponse;

/**
 * Requests one page of the more-games list and hands it to the listener.
 */
class MoreGameListTask implements Runnable {
    final MoreGameData data;
    final AdUrlProvider urlProvider;
    final GetMoreGameListListener listener;

    MoreGameListTask(MoreGameData data, AdUrlProvider urlProvider, GetMoreGameListListener listener) {
        this.data = data;
        this.urlProvider = urlProvider;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The method URL is appended to the provider's base URL.
        String url = urlProvider.getUrl() + urlProvider.getGetMethodUrl(data.context);
        try {
            String result = HttpRequester.getInstance(data.context).request(String.class, url, "GET", null);
            MoreGameResponse response = new MoreGameResponse(result);
            if (response.getGames() == null) {
                // A missing games list is a failure; an err of 0 in the answer is reported as code
                // 2002.
                listener.getMoreGameListFailed(new PBException(response.getErr() == 0 ? 2002 : response.getErr(), "Return null"));
                return;
            }
            // the first page sets the session of the later ones and the offset where they start
            if (data.currentPageNum <= 1) {
                data.sid = response.getSid();
                data.appId = response.getAppId();
                data.startOffset = response.getGames().size();
            }
            // Every page replaces moreGameList rather than adding to it.
            data.moreGameList = response.getGames();
            listener.getMoreGameListSucceeded(data.moreGameList);
        } catch (PBException e) {
            // A PBException from the request or the parsing goes to the same failure callback.
            listener.getMoreGameListFailed(e);
        }
    }
}
