/*
 * Shows one recommended app's details. It loads JSON from the URL passed in the "url" extra, fills
 * AppDetailView on success and logs a present event. On failure it shows the base activity's
 * refresh view, which retries through refreshData. Download progress and install status arrive
 * through RecommendBaseActivity listeners and are filtered to mPackage. The latest progress is
 * returned to the caller as result 1001, which RecommendActivity.onActivityResult reads; until
 * then the result is 1002 with just the package name.
 */
package com.ralnevio.recommend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnevio.recommend.gsonobjects.RecommendAppDetail;
import com.ralnevio.recommend.request.AppDetailRequest;
import com.ralnevio.recommend.request.PageRequest;
import com.ralnevio.recommend.util.RecommendDownloadViewUtil;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.recommend.view.AppDetailView;
import com.ralnevio.recommend.view.RefreshView;
import com.ralnevio.util.PBLog;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class RecommendAppDetailActivity extends RecommendBaseActivity
		implements RecommendBaseActivity.DownloadProgressUpdateListener,
		RecommendBaseActivity.InstallStatusUpdateListener, RefreshView.RefreshDataListener, ErrorListener,
		Listener<JSONObject> {
	private AppDetailView mAppDetailView;
	private int mProgress;
	private String mPackage;
	private ProgressDialog mDialog;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PBLog.i("onCreate");
		mAppDetailView = new AppDetailView(this);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mAppDetailView.setLayoutParams(mParams);
		setContentView(initFrameView(getApplicationContext(), mAppDetailView));
		if (getRefreshView() != null) {
			getRefreshView().setRefreshDataListener(this);
		}
		setProgressUpdateListener(this);
		setInstallStatusUpdateListener(this);
		// -1 means the caller passed no progress, and then the bottom bar is left as it is.
		mProgress = getIntent().getIntExtra("progress", -1);
		mPackage = getIntent().getStringExtra("package");
		Intent data = new Intent();
		data.putExtra("packageName",mPackage);
		// Default result so the caller gets the package name even if no progress update arrives.
		setResult(1002, data);
		mUrl = getIntent().getStringExtra("url");
		if (mProgress != -1) {
			mAppDetailView.getBottomView().updateProgress(mProgress);
		}
		mDialog = RecommendUtils.showLoadingDialog(mDialog,this);
		// Content and bottom bar stay hidden until a valid response arrives.
		mAppDetailView.updateVisibility(false);
		mAppDetailView.getBottomView().setVisibility(View.INVISIBLE);
		getDetailRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The request was tagged with mUrl, so this cancels it if it is still pending.
		if (mUrl != null)
			VolleyRequestQueue.getInstance(getApplicationContext())
			.cancelAll(mUrl);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mDialog = RecommendUtils.closeDialog(mDialog);
		if (getRefreshView() != null) {
			getRefreshView().updateVisibility(true);
		}
		sendDisplayError(RecommendUtils.ERROR_NETWORK_TIMEOUT, error.getMessage());
	}

	@Override
	public void onResponse(JSONObject response) {
		mDialog = RecommendUtils.closeDialog(mDialog);
		try {
			RecommendAppDetail mDetailModel = new RecommendAppDetail(response);
			// Only an error code of 0 counts as success; any other code, or a parse exception, is
			// reported as ERROR_DATAERROR.
			if (mDetailModel != null && mDetailModel.getError() == 0) {
				if (mAppDetailView != null) {
					mAppDetailView.updateDetailContent(mDetailModel);
					mAppDetailView.getBottomView()
							.setVisibility(View.VISIBLE);
					if ((!mDetailModel.getStuffid().equals("0"))) {
						sendPresentLog(3,
								RecommendUtils.genRecommendDetailAdInfor(mDetailModel) + "&sf=7");
					} else {
						sendPresentLog(3,
								RecommendUtils.genRecommendDetailAdInfor(mDetailModel) + "&sf=7");
					}
				}
				// mPackage is replaced by the package name from the server, so later progress and
				// install events are matched against it.
				mPackage = mDetailModel.getPackname();
			} else {
				sendDisplayError(RecommendUtils.ERROR_DATAERROR, "data error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendDisplayError(RecommendUtils.ERROR_DATAERROR, "data error");
		}
	}

	private void getDetailRequest() {
		AppDetailRequest mAppDetailRequest = new AppDetailRequest(this);
		PageRequest mRequest = mAppDetailRequest.genGetRequest(
				mUrl, this, this);
		mRequest.setTag(mUrl);
		mRequest.setContext(getApplicationContext());
		VolleyRequestQueue.getInstance(getApplicationContext())
				.add(mRequest);
	}

	@Override
	public void updateProgress(String packageName, int progress) {
		if (mAppDetailView != null
				&& mAppDetailView.getBottomView() != null
				&& packageName.equals(mPackage)) {
			Intent data = new Intent();
			data.putExtra("packageName",packageName);
			data.putExtra("progress",progress);
			// Each matching update overwrites the result, so the caller receives the last progress
			// seen before this activity finishes.
			setResult(1001, data);
			mAppDetailView.getBottomView().updateProgress(progress);
			RecommendDownloadViewUtil.notifyStatusChanged(getApplicationContext(),
					mAppDetailView.getBottomView().getDownloadText(), progress,
					packageName);
		}
	}

	@Override
	public void updateAppStatus(String packageName, boolean isInstalled) {
		// Install changes for other packages are ignored; only the download text of the bottom bar
		// is updated.
		if (mAppDetailView != null && packageName.equals(mPackage)) {
			RecommendDownloadViewUtil.notifyStatusChanged(getApplicationContext(),
					mAppDetailView.getBottomView().getDownloadText(),
					packageName, isInstalled);
		}
	}

	@Override
	public void refreshData() {
		mDialog = RecommendUtils.showLoadingDialog(mDialog,this);
		getDetailRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes directly, returning whatever result was last set.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
