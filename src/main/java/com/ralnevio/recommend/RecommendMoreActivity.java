/*
 * Shows a paged list of recommended apps loaded from the URL passed in the intent extra "url",
 * with the title from "column_name". onCreate builds the view and an adapter over the shared
 * mList, then requests the first page. Each request asks for page mPage + 1 through Volley and is
 * tagged with mUrl, so onDestroy can cancel it. onResponse parses the reply with
 * RecommendOtherPage, appends the first category's apps to mList and stores the page the server
 * returned. Download progress, install status and results from child activities update the rows in
 * place.
 */
package com.ralnevio.recommend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.gsonobjects.RecommendOtherPage;
import com.ralnevio.recommend.request.MoreAppRequest;
import com.ralnevio.recommend.request.PageRequest;
import com.ralnevio.recommend.util.RecommendDownloadViewUtil;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.recommend.view.CustomAppListView;
import com.ralnevio.recommend.view.MoreAppView;
import com.ralnevio.recommend.view.RefreshView.RefreshDataListener;
import com.ralnevio.recommend.widget.BoardListAdapter;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendMoreActivity extends RecommendBaseActivity
		implements
			RecommendBaseActivity.DownloadProgressUpdateListener,
			RecommendBaseActivity.InstallStatusUpdateListener,
			com.ralnevio.recommend.view.CustomAppListView.OnRefreshListener,
			RefreshDataListener,
			ErrorListener,
			Listener<JSONObject> {
	/**
	 * Used as the request address, as the Volley tag that onDestroy cancels by, and as the source
	 * of the category id in getCategoryString.
	 */
	private String mUrl;
	/**
	 * Holds the last page number the server reported; 0 means nothing has loaded yet, and the
	 * error paths check that. The next request asks for mPage + 1, so after page 2 loads it asks
	 * for page 3.
	 */
	private int mPage = 0;
	/**
	 * The adapter shares this list; responses only append to it, so every change must be followed
	 * by notifyDataSetChanged.
	 */
	private List<RecommendAppItem> mList;
	private ProgressDialog mDialog;
	private CustomAppListView mListView;
	private BoardListAdapter mAdapter;
	private MoreAppView mMoreAppView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMoreAppView = new MoreAppView(RecommendMoreActivity.this,
				this.getIntent().getStringExtra("column_name"));
		setContentView(initFrameView(getApplicationContext(), mMoreAppView));
		// The refresh view may be absent; when present, its callback is refreshData, which reloads
		// with the dialog shown.
		if (getRefreshView() != null) {
			getRefreshView().setRefreshDataListener(this);
		}
		// Registers this activity so the base class forwards download progress to updateProgress
		// and install results to updateAppStatus.
		setProgressUpdateListener(this);
		setInstallStatusUpdateListener(this);
		mListView = mMoreAppView.getListView();
		mList = new ArrayList<RecommendAppItem>();
		mAdapter = new BoardListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setCacheColorHint(0x00000000);
		mListView.SetOnRefreshListener(this);
		// Must be set before getMoreAppRequest runs, because that method uses mUrl as both the
		// address and the tag.
		mUrl = this.getIntent().getStringExtra("url");
		// The returned dialog is kept so that both onResponse and onErrorResponse can close it.
		mDialog = RecommendUtils.showLoadingDialog(mDialog, this);
		getMoreAppRequest();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only requests tagged with mUrl in getMoreAppRequest are cancelled here.
		if (mUrl != null) {
			VolleyRequestQueue.getInstance(getApplicationContext()).cancelAll(mUrl);
		}
	}

	private void getMoreAppRequest() {
		// Requests the page after the last one loaded; this activity is passed as both the
		// response listener and the error listener.
		MoreAppRequest mMoreAppRequest = new MoreAppRequest(mPage + 1, this);
		PageRequest pRequest = mMoreAppRequest.genGetRequest(mUrl, this, this);
		pRequest.setTag(mUrl);
		pRequest.setContext(getApplicationContext());
		VolleyRequestQueue.getInstance(getApplicationContext()).add(pRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The value closeDialog returns replaces mDialog.
		mDialog = RecommendUtils.closeDialog(mDialog);
		if (mListView != null) {
			// Ends the list's refresh state whether or not the load worked.
			mListView.onRefreshComplete(1);
		}
		// Shows an error only when nothing has loaded yet; a failed later page keeps the items
		// already shown.
		if (mPage == 0) {
			sendDisplayError(RecommendUtils.ERROR_NETWORK_TIMEOUT, error.getMessage());
		}
		if (mPage == 0 && getRefreshView() != null) {
			getRefreshView().updateVisibility(true);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		mDialog = RecommendUtils.closeDialog(mDialog);
		try {
			// Only the first category of the reply is used below.
			RecommendOtherPage mRecommendOtherPage = new RecommendOtherPage(
					response);

			if (mRecommendOtherPage != null) {
				if (mRecommendOtherPage.getCate() != null
						&& mRecommendOtherPage.getCate().size() > 0) {
					if (mRecommendOtherPage.getCate().get(0).getApps() != null) {
						// The log query joins the ad info, the "&cateid=" part from
						// getCategoryString, "&sf=7" and the reply's sid.
						sendPresentLog(3,
								RecommendUtils.genRecommendDetailAdInfor(null)
										+ getCategoryString() + "&sf=7"
										+ "&sid="
										+ mRecommendOtherPage.getSid());
						// Appends without checking for duplicates, so a page fetched twice shows
						// its items twice.
						if (mList != null) {
							mList.addAll(mRecommendOtherPage.getCate().get(0)
									.getApps());
						}
					} else {
						sendDisplayError(RecommendUtils.ERROR_DATAERROR, "data error");
					}
				}
				// If the reply has no "page", optInt gives 0, so the next request asks for page 1
				// again.
				mPage = mRecommendOtherPage.getPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during parsing is printed; it is shown as an error only before the
			// first page has loaded.
			if (mPage == 0) {
				sendDisplayError(RecommendUtils.ERROR_DATAERROR, "data error");
			}
		}

		// Runs on both the success path and the failure path, so the list always reflects what
		// mList holds.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		if (mListView != null) {
			mListView.onRefreshComplete(1);
		}

	}

	@Override
	public void onRefresh(int type) {
		getMoreAppRequest();
	}

	@Override
	public void updateProgress(String packageName, int progress) {

		if (mMoreAppView != null) {
			RecommendDownloadViewUtil.notifyBoardStatusChanged(
					getApplicationContext(), mMoreAppView, progress,
					packageName);
		}
	}

	@Override
	public void updateAppStatus(String packageName, boolean isSuccess) {
		if (mMoreAppView != null) {
			RecommendDownloadViewUtil.notifyBoardStatusChanged(
					getApplicationContext(), mMoreAppView, packageName,
					isSuccess);
		}
	}

	@Override
	public void refreshData() {
		// Unlike onRefresh, this shows the loading dialog before requesting the next page.
		mDialog = RecommendUtils.showLoadingDialog(mDialog, this);
		getMoreAppRequest();
	}

	/**
	 * Builds "&cateid=" plus everything after "?id=" in mUrl. For "…/list?id=12" this gives
	 * "&cateid=12"; "…/list?id=12&p=1" gives "&cateid=12&p=1". It returns "" when the URL has no
	 * "?id=".
	 */
	private String getCategoryString() {
		StringBuilder stringBuilder = new StringBuilder();
		int index = mUrl.indexOf("?id=");
		if (index != -1) {
			stringBuilder.append("&cateid=");
			stringBuilder.append(mUrl.substring(index + 4, mUrl.length()));
		} else {
			return "";
		}
		return stringBuilder.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String packageName = null;
		int progress = 0;
		// Whatever the request code, the returned package and progress are passed on as this
		// activity's own result 1001, so its caller gets the same update.
		if (data != null) {
			packageName = data.getStringExtra("packageName");
			progress = data.getIntExtra("progress", 0);
			Intent intent = new Intent();
			intent.putExtra("packageName", packageName);
			intent.putExtra("progress", progress);
			this.setResult(1001, intent);
		}
		// Only request 1000 with result 1001 updates the rows.
		if (requestCode == 1000) {
			if (resultCode == 1001) {
				if (data != null && mList != null) {
					for (RecommendAppItem item : mList) {
						// Updates every item with this package name, including duplicates.
						if (item.getPackname().equals(packageName)) {
							// Progress 0 marks the item as waiting; any other value goes through
							// setProgress, which picks downloading or completed at the 100
							// threshold.
							if (progress == 0) {
								item.setDownloadStatus(RecommendUtils.DOWNLOAD_WAITING);
							} else {
								item.setProgress(progress);
							}
							// A launch intent for the package overrides the status with COMPLETED.
							// Otherwise, a downloaded package gets INSTALL_COMPLATED. If neither
							// holds, the status set above stays.
							Intent intentTmp = RecommendUtils.getStartIntent(
									this, packageName);
							if (intentTmp != null) {
								item.setDownloadStatus(RecommendUtils.DOWNLOAD_COMPLETED);
							} else {
								if (RecommendUtils.isDownloaded(this,
										packageName)) {
									item.setDownloadStatus(RecommendUtils.DOWNLOAD_INSTALL_COMPLATED);
								}
							}
						}
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		}
	}
}
