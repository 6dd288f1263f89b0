package com.ralnevio.engine;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevio.http.HttpRequester;
import com.ralnevio.v4.params.ExtraParamsUrl;

final class ReportTask implements Runnable {

    final ExtraParamsUrl request;
    final Context context;

    ReportTask(ExtraParamsUrl request, Context context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public void run() {

        String baseUrl = request.getBaseUrl();
        String url = baseUrl + request.buildUrl(context);

        String result = null;

        try {
            result = HttpRequester.getInstance(context).request(String.class, url, "GET", null);
            if (TextUtils.isEmpty(result)) {
                //report failed
            }
        } catch (Exception e) {
            //request failed
        }

    }
}
