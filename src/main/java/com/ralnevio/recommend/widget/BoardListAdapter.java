/*
 * Backs a ranked list of recommended apps, with each row a DoubleBoardItemView bound to one
 * RecommendAppItem. The row's download area shows an open, waiting, progress, install or download
 * state. getView binds the item and calls initDownloadView, which picks that state from
 * RecommendUtils checks and sets tags so the click listeners can find the item again. Tapping the
 * row opens RecommendAppDetailActivity for a result. Tapping the icon passes the item to
 * RecommendUtils.downloadClickProgress and, for an idle item, marks its progress as started in the
 * shared list.
 */
package com.ralnevio.recommend.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.recommend.RecommendAppDetailActivity;
import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.recommend.view.DoubleBoardItemView;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class BoardListAdapter extends BaseAdapter {

	public class ViewHolder{
		/**
		 * getView creates two slots here but fills and reads only the first.
		 */
		DoubleBoardItemView[] viewArray;
	}

	Context mContext;
	private ImageLoader mImageLoader;
	List<RecommendAppItem> mList;
	/**
	 * The default icon and the rank 3 and rank 2 badges are loaded once in the constructor; the
	 * badges also get explicit bounds there.
	 */
	private Drawable mDefaultDrawable, mThird, mSecond;
	/**
	 * Scale factor given to each new row view so that one screen height holds at most ten rows.
	 */
	private float mRatio = 1.0f;

	public BoardListAdapter(Context context, List<RecommendAppItem> list) {
		mContext = context;
		mList = list;
		mImageLoader = VolleyRequestQueue.getImageLoader(mContext);
		mDefaultDrawable = RecommendUtils.getDrawable(mContext, "punchbox_rec_icon_default.png");
		// 对于 3 2 1  做小标记
		mThird = RecommendUtils.getDrawable(mContext, "punchbox_rec_board_no3.png");
		// Each badge's bounds are its intrinsic size multiplied by the screen density and then
		// passed through getDensitySize.
		float density = context.getResources().getDisplayMetrics().density;
		mThird.setBounds(0, 0, RecommendUtils.getDensitySize((int)(mThird.getIntrinsicWidth() * density), density),
				RecommendUtils.getDensitySize((int)(mThird.getIntrinsicHeight() * density), density));
		mSecond = RecommendUtils.getDrawable(mContext, "punchbox_rec_board_no2.png");
		mSecond.setBounds(0, 0, RecommendUtils.getDensitySize((int)(mSecond.getIntrinsicWidth() * density), density),
				RecommendUtils.getDensitySize((int)(mSecond.getIntrinsicHeight() * density), density));
		
		float dp = mContext.getResources().getDisplayMetrics().density;
		float height = context.getResources().getDisplayMetrics().heightPixels;
		// item高度为80dp； 调整一屏能显示的item个数在10个以下
		float item = 80 * dp;
		// Grows the ratio in steps of 0.2 until height / item is at most 10. For example, 2560 px
		// high at density 3 gives 240 px items (about 10.7 rows), so the ratio becomes 1.2 and
		// items become 288 px (about 8.9 rows).
		while (height / item > 10) {
			mRatio += 0.2;
			item = 80 * dp * mRatio;
		}
		
	}
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position past the end yields null instead of throwing.
		if (mList == null) return null;
		if (position >= getCount()) return null;
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view and holder are built only when none is recycled; a recycled view keeps the
		// ratio and holder it was given here.
		if (convertView == null) {
			DoubleBoardItemView view = new DoubleBoardItemView(mContext);
			convertView = view;
			view.setRatio(mRatio);
			ViewHolder holder = new ViewHolder();
			holder.viewArray = new DoubleBoardItemView[2];
			holder.viewArray[0] = view;
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		RecommendAppItem item = mList.get(position);
		DoubleBoardItemView itemView = holder.viewArray[0];
		itemView.initItemView(item);
		// The item is keyed by the view's own id so mDetailClickListener can read it back with
		// getTag(view.getId()).
		itemView.setTag(itemView.getId(), item);
		itemView.setOnClickListener(mDetailClickListener);
		if (itemView.getDownloadView() != null) {
			itemView.getDownloadView().setTag(item.getPackname());
			// The download area holds the ImageView at child 0 and the label TextView at child 1.
			initDownloadView(position, (TextView) holder.viewArray[0].getDownloadView().getChildAt(1), 
					(ImageView) holder.viewArray[0].getDownloadView().getChildAt(0));
		}
		return convertView;
	}

	private void initDownloadView(int position, TextView downloadView, ImageView icon) {
		// A label ending in % is showing progress, so its text and icon are left alone; the tags
		// and click listener at the end are still set.
		if (downloadView.getText().toString().endsWith("%")) {
			
		} else {
			// Checks in order: a launchable installed app, then a download in progress, then a
			// downloaded file, and otherwise not started.
			if (RecommendUtils.getStartIntent(mContext, mList.get(position).getPackname()) != null) {
				downloadView.setText("打开");
				icon.setImageDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_board_open.png",
						"punchbox_rec_board_open_click.png"));
				downloadView.setTextColor(0xff00b7ee);
			} else {
				int isDown;
				if ((isDown = RecommendUtils.isDownloading(mList.get(position).getPackname())) > 0) {
					// Any other positive state code leaves the label and icon as they are.
					switch (isDown) {
					case RecommendUtils.DOWNLOAD_WAITING:
						icon.setImageDrawable(RecommendUtils.getDrawable(
								icon.getContext(), "punchbox_rec_board_downloading.png"));
						downloadView.setText("等待中");
						break;
					case RecommendUtils.DOWNLOAD_DOWNLOADING:
						icon.setImageDrawable(RecommendUtils.getDrawable(
								icon.getContext(), "punchbox_rec_board_downloading.png"));
						// A progress of 0 or less shows the calculating label instead of a
						// percentage.
						if (mList.get(position).getProgress() > 0) {
							downloadView.setText(mList.get(position).getProgress() + "%");
						} else {
							downloadView.setText("计算中");
						}
						break;
					default:
						;
					}
				} else if (RecommendUtils.isDownloaded(mContext, mList.get(position).getDownurl())) {
					downloadView.setText("安装");
					icon.setImageDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_board_install.png",
							"punchbox_rec_board_install_click.png"));
					downloadView.setTextColor(0xffffce54);
				} else {
					downloadView.setText("  ");
					icon.setImageDrawable(RecommendUtils.getSelectorDrawable(mContext, 
							"punchbox_rec_board_download.png", "punchbox_rec_board_download_click.png"));
					downloadView.setTextColor(0xff3baa24);
					// -1 marks the item as not started, which is the value mClickListener looks
					// for before it shows the waiting state.
					mList.get(position).setProgress(-1);
				}
			}
		}
		// Links icon to label and label to item, so mClickListener can reach both from the tapped
		// icon.
		icon.setTag(downloadView);
		downloadView.setTag(mList.get(position));
		icon.setOnClickListener(mClickListener);
		
	}
	private View.OnClickListener mDetailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			RecommendAppItem item = (RecommendAppItem) view.getTag(view.getId());
			if (item != null) {
				// Items without a detail url do not open the detail screen.
				if (TextUtils.isEmpty(item.getUrl())) return;
				Intent intent = new Intent(mContext, RecommendAppDetailActivity.class);
				intent.putExtra("package", item.getPackname());
				intent.putExtra("url", item.getUrl().concat("&").concat(item.getAdInfo()));
				// The url sent is the item url and its ad info joined by &. The cast below needs
				// the view's context to be an Activity, and the result comes back with request
				// code 1000.
				intent.putExtra("progress", item.getProgress());
				((Activity)view.getContext()).startActivityForResult(intent, 1000);
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			final TextView downloadText = (TextView)view.getTag();
			final RecommendAppItem tempItem = (RecommendAppItem)downloadText.getTag();
			ImageView innerView = (ImageView)view;
			// The icon switches to the downloading image before the click is handed to
			// RecommendUtils.
			innerView.setImageDrawable(RecommendUtils.getDrawable(view.getContext(),
					"punchbox_rec_board_downloading.png"));
			// When downloadClickProgress returns true, this listener does nothing more.
			if (RecommendUtils.downloadClickProgress(mContext, downloadText, 
					(RecommendAppItem)downloadText.getTag())) return;
			// Only an idle item moves to waiting: the first list entry with the same appid gets
			// progress 0, so a second tap no longer enters this branch.
			if (tempItem.getProgress() == -1) {
				downloadText.setText("等待中");
				downloadText.setTextColor(0xff3baa24);
				for (RecommendAppItem item : mList) {
					if (item.getAppid() == tempItem.getAppid()) {
						item.setProgress(0);
						break;
					}
				}
			}
		}
	};
	
}
