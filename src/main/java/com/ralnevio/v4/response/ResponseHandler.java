package com.ralnevio.v4.response;

import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.database.ReportDao;
import com.ralnevio.report.ReportData;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {
    private static final String tag = ResponseHandler.class.getSimpleName();
    private String responseBody;
    protected ReportDao reporter;
    protected ReportCallback listener;

    public void setListener(ReportCallback listener) {
        this.listener = listener;
    }

    public final void onResponse(ReportResponse response, Long... ids) {
        int isError = response.err;
        PBLog.d(tag, "response : " + response.toString());
        switch (isError) {
            case -1:
            case 1001:
                onFailure(response.err, ids);
                break;
            case 0:
            default:
                onSuccess(ids);
                break;
        }
    }

    public ResponseHandler(String responseBody, ReportDao dao) {
        this.responseBody = responseBody;
        this.reporter = dao;
    }

    public ReportResponse parseResponse() {
        ReportResponse response = new ReportResponse();
        try {
            JSONObject resObject = new JSONObject(responseBody);
            if (resObject.has("err")) {
                response.err = (resObject.getInt("err"));
            }
            if (resObject.has("result")) {
                response.result = (resObject.getBoolean("result"));
            }
            if (resObject.has("ver")) {
                response.ver = (resObject.getInt("ver"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 在返回成功的状态下，处理reportData
     *
     * @param executedId 本次request 入的report id
     */
    protected void onSuccess(Long... executedId) {
        PBLog.d(tag, "report to server success delete report " + idsToString(executedId));
        if (AppUtils.isEnabled()) {
            reporter.deleteByIds(executedId);
        }
        if (listener != null) {
            listener.onSuccess(executedId);
        }
    }

    /**
     * 在返回失败的状态下，处理reportData
     *
     * @param executedId 本次request 入的report id
     */
    protected void onFailure(int code, Long... executedId) {
        PBLog.d(tag, "report to server failed change reportData status " + idsToString(executedId));
        if (AppUtils.isEnabled()) {
            reporter.updateStatusByIds(ReportData.REPORT_STATUS_FAILED, executedId);
        }

        if (listener != null) {
            listener.onFailure(code, executedId);
        }
    }

    private String idsToString(Long[] executedId) {
        if (executedId == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : executedId) {
            builder.append(id).append(" ");
        }
        return builder.toString();
    }
}
