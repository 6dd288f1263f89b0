/*
 * Shows one recommendation page in a ViewPager tab. For any template other than the board
 * template, it builds a ScrollView of category rows. For the board template, it uses a paged
 * BoardFragmentView list. Categories come either from the constructor or from a Volley GET of
 * mFragmentUrl, fired only when mCateList is null and the tab is visible. This fragment is both
 * the success and the error listener, and responses fill mCateList, the views and mList.
 * mIsLoading stops duplicate first-page fetches, and URL, template and category survive recreation
 * through the saved-state Bundle.
 */
package com.ralnevio.recommend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralnevio.exception.PBException;
import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.gsonobjects.RecommendOtherPage;
import com.ralnevio.recommend.gsonobjects.RecommendSubColumn;
import com.ralnevio.recommend.request.MoreAppRequest;
import com.ralnevio.recommend.request.PageRequest;
import com.ralnevio.recommend.request.RecommendOtherPageRequest;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.recommend.view.BoardFragmentView;
import com.ralnevio.recommend.view.CustomAppListView.OnRefreshListener;
import com.ralnevio.recommend.view.HorizontalGridView;
import com.ralnevio.recommend.view.RefreshView;
import com.ralnevio.recommend.view.RefreshView.RefreshDataListener;
import com.ralnevio.recommend.view.SingleHotView;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.LogUtil;
import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 自定义模板 推荐应用详情页显示：其他推荐页
 */
@SuppressLint("ValidFragment")
public class CustomFragment extends Fragment implements RefreshDataListener,
		ErrorListener, Listener<JSONObject> {

	/**
	 * Null means page data has not been loaded; onResume and setUserVisibleHint fetch only in that
	 * case.
	 */
	private List<RecommendSubColumn> mCateList;
	private String mFragmentUrl;
	private BoardFragmentView mBoardView = null;
	private boolean mIsHomePage = false;
	private ProgressDialog mDialog = null;
	private RefreshView mRefreshView;
	/**
	 * Sent as cateid in every present and error log; the default is 2.
	 */
	private int mMenuId = 2;
	private int mTempleteId;
	/**
	 * Board paging index; getMoreBoardData asks for mPage + 1, and each board response overwrites
	 * it with the server's page.
	 */
	private int mPage = 0;
	private Context mContext;
	/**
	 * Set by getFragmentDataReq and cleared by both callbacks; getMoreBoardData does not check or
	 * set it.
	 */
	private boolean mIsLoading = false;// 是否正在请求网络

	private ScrollView mScrollView;
	private LinearLayout mScrollViewChild;
	private FrameLayout mFrameLayout;
	private SingleHotView mSingleHotView;
	/**
	 * Apps shown in the board list, and also the first set scanned by updataProgressToAppList.
	 */
	private List<RecommendAppItem> mList;
	private LogUtil mLogUtil;
	/**
	 * Taken from RecommendActivity at construction, replaced by the sid of each successful
	 * response, and appended to present logs.
	 */
	private String mSid;

	public CustomFragment() {

	}

	/**
	 * No preloaded categories, so the page is fetched once the tab becomes visible.
	 */
	public CustomFragment(String url, int tempelteId, int menuId) {
		this(url, tempelteId, menuId, false, null, 0);
	}

	public CustomFragment(String url, int tempelteId, int menuId,
			boolean isHomePage, List<RecommendSubColumn> adsggets, int page) {
		mFragmentUrl = url;
		mTempleteId = tempelteId;
		mCateList = adsggets;
		mIsHomePage = isHomePage;
		mMenuId = menuId;
		mPage = page;
		mSid = RecommendActivity.getSID();

	}

	public int getTempleteID() {
		return mTempleteId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PBLog.i("onCreate");
		super.onCreate(savedInstanceState);
		// Request builders get the application context, while views, dialogs and the request queue
		// use the activity.
		mContext = getActivity().getApplicationContext();
		mList = new ArrayList<RecommendAppItem>();
		mLogUtil = LogUtil.getInstance(getActivity());
		// Configures the log helper with publisher, version and place before any log is sent.
		mLogUtil.setAppInfo(RecommendUtils.getPublisherID(),
				RecommendUtils.getAppVersion(), RecommendUtils.getPlaceID());

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PBLog.e("xdebug", "onCreateView : " + mFragmentUrl + ", mTempleteId : "
				+ mTempleteId);

		// After recreation through the no-arg constructor, the fields are unset; the keys must
		// match those written in onSaveInstanceState.
		if (mFragmentUrl == null && savedInstanceState != null) {
			// 对于fragment不是由原始url启动的，就得重新onCreate，
			// 会导致获取到的mFragmentUrl 和mTempleteId 都为空
			// 需要从Fragment里的map里取到存起来的mFragmentUrl 和mTempleteId
			mFragmentUrl = savedInstanceState.getString("url");
			mTempleteId = savedInstanceState.getInt("templete");
			mMenuId = savedInstanceState.getInt("category");
		}

		if (mTempleteId != RecommendUtils.TEMPLETE_BOARD) {
			addScrollView();
			if (getUserVisibleHint()) {
				// 当ViewPager滚动到这个Tab时会同时运行setUserVisibleHint(true)
				// 和onCreateView(),所以这里不确定哪个先运行,用getUserVisibleHint()
				// 来判断具体是哪个先运行来决定是否执行发送展示统计,避免重复发送
				sendPresentLog(3,
						RecommendUtils.genRecommendDetailAdInfor(null));
			}

			// initFrameView wraps mScrollView, so addScrollView must run first. initDynamicView
			// only adds rows if mCateList is already set; otherwise onResponse adds them later.
			initFrameView(mScrollView);
			initDynamicView();
			return mFrameLayout;
		}
		mBoardView = new BoardFragmentView(getActivity());
		mBoardView.getListView().SetOnRefreshListener(
				new OnRefreshListener() {

					@Override
					public void onRefresh(int refreshType) {
						getMoreBoardData();
					}
				});

		// Only the first category's apps are shown. mList is filled only while empty, so a
		// recreated view does not duplicate items.
		if (mCateList != null && mCateList.size() > 0) {
			if (mList.size() == 0) {
				mList.addAll(mCateList.get(0).getApps());
			}
			mBoardView.init(mList);
			if (getUserVisibleHint()) {
				sendPresentLog(3,
						RecommendUtils.genRecommendDetailAdInfor(null));
			}
		}

		initFrameView(mBoardView);
		return mFrameLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// setUserVisibleHint has the same trigger; when both fire, mIsLoading turns the second
		// call into a no-op, though a loading dialog is still requested.
		if (mCateList == null && getUserVisibleHint()) {
			if (mFragmentUrl != null) {
				mDialog = RecommendUtils.showLoadingDialog(mDialog,
						getActivity());
				getFragmentDataReq();
			}
		}

		// Re-syncs visible items with current state when returning to the fragment.
		if (mBoardView != null) {
			mBoardView.updateView();
		} else if (mScrollViewChild != null) {
			for (int i = 0; i < mScrollViewChild.getChildCount(); i++) {
				View child = mScrollViewChild.getChildAt(i);
				if (child instanceof HorizontalGridView) {
					((HorizontalGridView) child).updataView();
				}
			}
		}

	}

	/**
	 * 通知所有的View需要刷新界面
	 */
	public void NotifyDataChange() {
		// Unlike onResume, this checks both views independently and calls NotifyViewStatus instead
		// of updataView.
		if (mBoardView != null) {
			mBoardView.updateView();
		}
		if (mScrollViewChild != null) {
			for (int i = 0; i < mScrollViewChild.getChildCount(); i++) {
				View child = mScrollViewChild.getChildAt(i);
				if (child instanceof HorizontalGridView) {
					((HorizontalGridView) child).NotifyViewStatus();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels queued requests tagged with mFragmentUrl (see getFragmentDataReq), so Volley
		// delivers no callbacks for them after destruction.
		mDialog = RecommendUtils.closeDialog(mDialog);
		if (mFragmentUrl != null) {
			VolleyRequestQueue.getInstance(getActivity()).cancelAll(mFragmentUrl);
		}
		if (mLogUtil != null) {
			mLogUtil.release();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mCateList == null) {
			if (mFragmentUrl != null) {
				mDialog = RecommendUtils.showLoadingDialog(mDialog,
						getActivity());
				getFragmentDataReq();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// 对于fragment不是由原始url启动的，就得重新onCreate，
		// 会导致获取到的mFragmentUrl 和mTempleteId 都为空
		// 需要从Fragment里的map里取到存起来的mFragmentUrl 和mTempleteId
		outState.putString("url", mFragmentUrl);
		outState.putInt("templete", mTempleteId);
		outState.putInt("category", mMenuId);
		super.onSaveInstanceState(outState);
	}

	public List<RecommendAppItem> getList() {
		return mList;
	}

	private String getCategoryString() {
		// With mMenuId 2 this yields "&cateid=2".
		return "&cateid=" + mMenuId;
	}

	private void sendPresentLog(int teacid, String info) {
		if (mLogUtil != null) {
			// For example, with page 0 the appended part is "&cateid=2&sf=7&page=0&sid=" followed
			// by mSid.
			mLogUtil.sendLog(teacid, info + getCategoryString() + "&sf=7" + "&page="
					+ mPage + "&sid=" + mSid, "");
		}
	}

	private void sendDisplayError(int errorCode, String errMsg) {
		if (mLogUtil != null) {
			mLogUtil.sendErrorLog(errorCode, errMsg,
					RecommendUtils.genRecommendDetailAdInfor(null)
							+ getCategoryString());
		}
	}

	/**
	 * Stacks the content view and a full-size RefreshView in one FrameLayout, and registers this
	 * fragment as the RefreshView's data listener.
	 */
	private void initFrameView(View view) {
		mFrameLayout = new FrameLayout(getActivity());

		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mFrameLayout.setLayoutParams(frameLayoutParams);

		mFrameLayout.addView(view);

		mRefreshView = new RefreshView(getActivity());
		RelativeLayout.LayoutParams refreshViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		refreshViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRefreshView.setLayoutParams(refreshViewLayoutParams);
		mRefreshView.setRefreshDataListener(this);
		mFrameLayout.addView(mRefreshView);
	}

	/**
	 * 添加滚动的容器
	 */
	private void addScrollView() {
		PBLog.i("addScrollView ");
		mScrollView = new ScrollView(getActivity());
		// A ScrollView holds a single child, so every row goes into the vertical LinearLayout
		// mScrollViewChild.
		ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mScrollViewChild = new LinearLayout(getActivity());
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollViewChild.setOrientation(LinearLayout.VERTICAL);
		mScrollViewChild.setLayoutParams(linearParams);
		mScrollView.setLayoutParams(layoutParam);

		mScrollView.addView(mScrollViewChild);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		PBLog.i("onErrorResponse");
		// The dialog is closed before the activity check, so it is dismissed even when the
		// fragment is detached.
		mDialog = RecommendUtils.closeDialog(mDialog);
		if (getActivity() == null) {
			return;
		}
		mIsLoading = false;

		if (mBoardView != null) {
			// Ends the board list's refresh or load-more indicator.
			mBoardView.getListView().onRefreshComplete(1);
		}

		if (mRefreshView != null) {
			// Non-board pages show the retry view on any error. Board pages show it only when
			// nothing is listed, so items already loaded stay visible after a failed load-more.
			if (mTempleteId != RecommendUtils.TEMPLETE_BOARD) {
				mRefreshView.updateVisibility(true);
			} else {
				if (mBoardView != null) {
					if (mBoardView.getList() == null
							|| mBoardView.getList().size() == 0) {
						mRefreshView.updateVisibility(true);

					}
				}
			}
		}
		// Errors are logged only for the visible tab.
		if (getUserVisibleHint()) {
			sendDisplayError(PBException.NETWORK_ERROR,
					error.getMessage());
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		PBLog.i("onResponse");
		mDialog = RecommendUtils.closeDialog(mDialog);
		mIsLoading = false;

		if (getActivity() == null) {
			return;
		}
		try {
			// A false result, or a nonzero error, changes nothing and logs nothing.
			if (response.getBoolean("result")) {
				RecommendOtherPage otherPageBoardObj = new RecommendOtherPage(
						response);
				mSid = otherPageBoardObj.getSid();
				if (otherPageBoardObj != null && otherPageBoardObj.getError() == 0) {
					mCateList = otherPageBoardObj.getCate();
					// Non-board pages append new rows. Board pages take the server page and append
					// the first category's apps to both the board list and mList.
					if (mTempleteId != RecommendUtils.TEMPLETE_BOARD) {
						// 动态添加
						initDynamicView();
					} else {
						mPage = otherPageBoardObj.getPage();
						if (mBoardView != null && mCateList.size() > 0) {
							if (mBoardView.getList() == null) {
								mBoardView.init(mCateList.get(0).getApps());
							} else {
								mBoardView.getList().addAll(
										mCateList.get(0).getApps());
								mBoardView.updateView();
							}
							mList.addAll(mCateList.get(0).getApps());
						}
					}
					if (getUserVisibleHint()) {
						sendPresentLog(
								3,
								RecommendUtils.genRecommendDetailAdInfor(null));
					}
				}
			}
		} catch (Exception e) {
			// Any failure while parsing, such as a missing "result" key, is logged as RETURN_NULL
			// with the text "data error".
			PBLog.i("exception");
			if (getUserVisibleHint()) {
				sendDisplayError(PBException.RETURN_NULL, "data error");
			}
		}

		// Stops the board indicator on every path except the early return when detached.
		if (mBoardView != null) {
			mBoardView.getListView()
					.onRefreshComplete(1);
		}

	}

	/********************************* 网络操作 ************************/
	/**
	 * 请求页面数据，正在请求时不重复请求
	 */
	private void getFragmentDataReq() {
		// Prevents overlapping page requests; the flag is cleared in onResponse and
		// onErrorResponse.
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;

		PageRequest req = new RecommendOtherPageRequest(mContext)
				.genGetRequest(mFragmentUrl, this, this);

		// Tagging with the URL lets onDestroy cancel these requests by the same key.
		req.setTag(mFragmentUrl);
		req.setContext(getActivity());
		VolleyRequestQueue.getInstance(getActivity()).add(req);
	}

	/**
	 * 加载更多的时候，请求下一页数据
	 */
	final void getMoreBoardData() {

		// For example, with mPage 0 this requests page 1; onResponse then sets mPage from the
		// reply. It shares this fragment's callbacks with the first-page request.
		PageRequest req = new MoreAppRequest(mPage + 1, mContext)
				.genGetRequest(mFragmentUrl, this, this);

		req.setTag(mFragmentUrl);
		req.setContext(getActivity());
		VolleyRequestQueue.getInstance(getActivity()).add(req);

	}

	/**
	 * 初始化横向View
	 */
	private void initDynamicView() {
		// Categories with no apps are skipped. A category with num 1 becomes a SingleHotView
		// showing only its first app; any other becomes a titled HorizontalGridView. A padding
		// view is appended after all rows.
		if (mCateList != null) {
			for (int i = 0; i < mCateList.size(); i++) {
				if (mCateList.get(i).getApps().size() == 0) {
					continue;
				}
				if (mCateList.get(i).getNum() == 1) {
					mSingleHotView = new SingleHotView(getActivity(), mCateList
							.get(i).getCatename());
					mSingleHotView.addItemView(mCateList.get(i).getApps()
							.get(0));
					mScrollViewChild.addView(mSingleHotView);
				} else {
					HorizontalGridView horizontalView = new HorizontalGridView(
							getActivity());
					horizontalView.addTitleView(mCateList.get(i).getCatename());
					horizontalView.addGridView(mCateList.get(i).getUrl(),mCateList.get(i).getApps());
					mScrollViewChild.addView(horizontalView);
				}
			}
			if (mScrollViewChild != null) {
				RecommendUtils.addEmptyPaddingView(getActivity(),
						mScrollViewChild, LinearLayout.LayoutParams.MATCH_PARENT);
			}
		}

	}
	/**
	 * For each item whose package name matches, progress 0 marks it waiting, and any other value
	 * sets the progress. An installed check then overrides this: a launch intent means COMPLETED,
	 * otherwise a finished download means INSTALL_COMPLATED. Board responses add the same item
	 * objects to mList and mCateList, so both loops can update one item.
	 */
	public void updataProgressToAppList(String packName, int progress) {
		if (mList != null) {
			for (RecommendAppItem tempAppItem : mList) {
				if (tempAppItem.getPackname().equals(packName)) {
					if (progress == 0) {
						tempAppItem.setDownloadStatus(RecommendUtils.DOWNLOAD_WAITING);
					} else {
						tempAppItem.setProgress(progress);
					}
					if (RecommendUtils.getStartIntent(getActivity(),packName) != null) {
						tempAppItem.setDownloadStatus(RecommendUtils.DOWNLOAD_COMPLETED);
					} else if (RecommendUtils.isDownloaded(getActivity(), packName)) {
						tempAppItem.setDownloadStatus(RecommendUtils.DOWNLOAD_INSTALL_COMPLATED);
					}
				}
			}
		}
		if (mCateList != null) {
			for (RecommendSubColumn recommendSubColumn : mCateList) {
				List<RecommendAppItem> itemList = recommendSubColumn.getApps();
				if (itemList != null) {
					for (RecommendAppItem tempAppItem : itemList) {
						if (tempAppItem.getPackname().equals(packName)) {
							if (progress == 0) {
								tempAppItem.setDownloadStatus(RecommendUtils.DOWNLOAD_WAITING);
							} else {
								tempAppItem.setProgress(progress);
							}
							if (RecommendUtils.getStartIntent(getActivity(),packName) != null) {
								tempAppItem.setDownloadStatus(RecommendUtils.DOWNLOAD_COMPLETED);
							} else if (RecommendUtils.isDownloaded(getActivity(), packName)) {
								tempAppItem.setDownloadStatus(RecommendUtils.DOWNLOAD_INSTALL_COMPLATED);
							}
						}
					}
				}
			}
		}
	}
	
	public void refreshData() {
		// Shows the dialog even if a request is already running, in which case getFragmentDataReq
		// returns without a new request.
		mDialog = RecommendUtils.showLoadingDialog(mDialog, getActivity());
		getFragmentDataReq();
	}

}
