package com.ralnevio.v4.response;

/**
 * The answer of a report request: {err, result, ver}.
 */
public class ReportResponse {
    public int err;
    public boolean result;
    public int ver;

    @Override
    public String toString() {
        return "err=" + err + " result=" + result + " ver=" + ver;
    }
}
