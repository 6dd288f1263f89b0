package com.ralnevio.v4.response;

public interface ReportCallback {
    public void onSuccess(Long... ids);
    public void onFailure(int code,  Long... ids);
}
