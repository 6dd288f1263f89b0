/*
 * Lays recommended apps out as grid rows, where each list row holds mColumn cells built by
 * HorizontalGridView. Row p covers list indices p*mColumn up to p*mColumn+mColumn-1, and getCount,
 * getItem and getView all use that mapping. A new row view is built from placeholder items for
 * every column. Each bind then fills the cells with real items, hides the cells past the end, and
 * sets each download label from install state. Tapping a cell opens RecommendAppDetailActivity and
 * passes any percentage shown on its label.
 */
package com.ralnevio.recommend.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.recommend.RecommendAppDetailActivity;
import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.view.HorizontalGridItemView;
import com.ralnevio.recommend.view.HorizontalGridView;

import java.util.ArrayList;
import java.util.List;

public class MoreListAdapter extends BaseAdapter {

	private static class ViewHolder {
		HorizontalGridItemView[] viewArray;
	}
	private List<RecommendAppItem> mList;
	Activity mContext;
	/**
	 * Three columns, or four when the screen is wider than 720 pixels.
	 */
	private int mColumn = 3;
	/**
	 * Scratch list used only while building a new row view, and cleared right after.
	 */
	private List<RecommendAppItem> mTempList = new ArrayList<RecommendAppItem>();

	public MoreListAdapter(Context context, List<RecommendAppItem> mList) {
		mContext = (Activity) context;
		this.mList = mList;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		if (width > 720) {
			mColumn = 4;
		}
	}
	@Override
	public int getCount() {
		// Rows are rounded up, so 10 items in 3 columns give ceil(3.33) = 4 rows.
		return mList == null ? 0 : (int)Math.ceil(mList.size() / Double.valueOf(mColumn));
	}

	@Override
	public Object getItem(int position) {
		if (mList == null) return null;
		if (position >= getCount()) return null;
		// Returns the first item of the row.
		return mList.get(position * mColumn);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getColumns() {
		return mColumn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			HorizontalGridView gridView = new HorizontalGridView(mContext);
			convertView = gridView;
			// pad the row with empty items so every column gets a view
			for (int i = 0; i < mColumn; i++) {
				if (position * mColumn + i < mList.size()) {
					RecommendAppItem item = mList.get(position * mColumn + i);
					mTempList.add(item);
				} else {
					mTempList.add(new RecommendAppItem());
				}
			}
			// Building from a full mColumn list makes the grid create a cell for every column,
			// even on a short last row.
			gridView.addGridView(null, mTempList);
			mTempList.clear();
			ViewHolder holder = new ViewHolder();
			holder.viewArray = new HorizontalGridItemView[mColumn];
			// The grid's first child is the row layout; each column in it is a LinearLayout whose
			// first child is the item view.
			LinearLayout layout = (LinearLayout) gridView.getChildAt(0);
			for (int i = 0; i < layout.getChildCount(); i++) {
				holder.viewArray[i] = (HorizontalGridItemView) ((LinearLayout)layout.getChildAt(i)).getChildAt(0);
			}
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		for (int i = 0; i < mColumn; i++) {
			// For example, with 10 items in 3 columns, row 3 shows index 9 and hides the cells for
			// indices 10 and 11 with INVISIBLE, so they keep their space.
			if (position * mColumn + i < mList.size()) {
				holder.viewArray[i].setTag(mList.get(position * mColumn + i));
				holder.viewArray[i].setOnClickListener(mDetailClickListener);
				holder.viewArray[i].setVisibility(View.VISIBLE);
				updateContent(holder.viewArray[i], mList.get(position * mColumn + i));
				initDownloadView(position * mColumn + i , holder.viewArray[i].getDownloadText());
			} else {
				holder.viewArray[i].setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

	private void updateContent(HorizontalGridItemView view, RecommendAppItem item) {
		view.setIcon(item.getIcon());
		view.setName(item.getName());
		view.setSize(item.getSize());
		view.setCount(item.getNum());
	}
	private void initDownloadView(int position, TextView downloadView) {
		// A label ending in % is left as is while it shows progress. Otherwise a launchable app
		// comes before a downloaded file, which comes before not downloaded. Text color -1 is
		// opaque white.
		if (downloadView.getText().toString().endsWith("%")) {
			
		} else {
			if (RecommendUtils.getStartIntent(mContext, mList.get(position).getPackname()) != null) {
				downloadView.setText("打开");
				downloadView.setTextColor(-1);
				downloadView.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_open.9.png",
						"punchbox_rec_open_click.9.png"));
			} else if (RecommendUtils.isDownloaded(mContext, mList.get(position).getDownurl())) {
				downloadView.setText("安装");
				downloadView.setTextColor(-1);
				downloadView.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_install.9.png",
						"punchbox_rec_install_click.9.png"));
			} else {
				downloadView.setText("下载");
				downloadView.setTextColor(-1);
				downloadView.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_download.9.png",
						"punchbox_rec_download_click.9.png"));
			}
		}
	}
	private View.OnClickListener mDetailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The cell's tag is the item itself, set in getView.
			RecommendAppItem item = (RecommendAppItem) view.getTag();
			if (item != null) {
				if (TextUtils.isEmpty(item.getUrl())) return;
				Intent intent = new Intent(mContext, RecommendAppDetailActivity.class);
				intent.putExtra("package", item.getPackname());
				intent.putExtra("url", item.getUrl().concat("&").concat(item.getAdInfo()));
				HorizontalGridItemView itemView = (HorizontalGridItemView) view;
				String text = itemView.getDownloadText().getText().toString();
				int progress = -1;
				// Recovers progress from a label such as 45%, giving 45; any other label, or a
				// parse failure, sends -1.
				if (text.endsWith("%")) {
					try {
						progress = Integer.valueOf(text.substring(0, text.length() - 1));
					} catch (Exception e) {
					}
				}
				intent.putExtra("progress", progress);
				mContext.startActivityForResult(intent, 1000);
			}
		}
	};
}
