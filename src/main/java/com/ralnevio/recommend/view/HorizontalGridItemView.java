/*
 * Builds one app card for a horizontal recommendation row: an icon loaded over the network, a
 * dashed divider, the app name, a size and download-count line, and an action button. The
 * constructor only sets up the density-dependent background, and init(item) creates every child
 * view. The setters, the click handler and the two status methods all depend on those children, so
 * init must run first. NotifyItemStatus and updataDownloadStatus rewrite the button's label,
 * background and tag from the item's download status, which both methods read and update.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.util.RecommendDownloadViewUtil;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.util.PBLog;
import com.android.volley.toolbox.NetworkImageView;

public class HorizontalGridItemView extends RelativeLayout {
	/**
	 * Set by the constructor and used for every view, drawable and image loader built afterwards.
	 */
	Context mContext;
	/**
	 * The item passed to init; the click listener and both status methods read it, and
	 * NotifyItemStatus writes its download status.
	 */
	RecommendAppItem mItemInfor;
	private NetworkImageView mIcon;
	private TextView mName;
	private TextView mSize;
	private TextView mDownload;
	private TextView mDlCount;
	private Intent mStartIntent;
	/**
	 * Text size for the size and count labels, worked out once from the screen's densityDpi.
	 */
	private int mThirdFontSize;
	/**
	 * Scale factor from dp to pixels; for example, at 2.0 the 80 dp icon becomes 160 px.
	 */
	private float mDensity;

	public HorizontalGridItemView(Context context) {
		super(context);
		PBLog.i("COCOtest HorizontalGridItemView");
		mContext = context;
		mThirdFontSize = RecommendUtils.getThirdFontSize(getResources()
				.getDisplayMetrics().densityDpi);
		mDensity = getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);

		setBackgroundDrawable(RecommendUtils.getNinePatchDrawable(mContext,
				"punchbox_rec_card_bg.9.png"));

		// Screens at 400 dpi or above get a different normal-state card image. The selector pairs
		// a normal nine-patch with a pressed one so the whole card shows press feedback.
		if (getResources().getDisplayMetrics().densityDpi >= 400) {
			setBackgroundDrawable(RecommendUtils.getNinePatchSelectorDrawable(
					mContext, RecommendUtils.getNinePatchDrawable(mContext,
							"punchbox_rec_card_bg_400dpi.9.png"),
					RecommendUtils.getNinePatchDrawable(mContext,
							"punchbox_rec_card_bg_400dpi_click.9.png")));
		} else {
			setBackgroundDrawable(RecommendUtils.getNinePatchSelectorDrawable(
					mContext, RecommendUtils.getNinePatchDrawable(mContext,
							"punchbox_rec_card_bg.9.png"),
					RecommendUtils.getNinePatchDrawable(mContext,
							"punchbox_rec_card_bg_400dpi_click.9.png")));
		}
		// Lets the card receive clicks, such as the detail listener that HorizontalGridView
		// attaches.
		this.setClickable(true);
	}

	/**
	 * Like the other setters, this does nothing until init has created the child view it writes
	 * to.
	 */
	public void setIcon(String url) {
		if (null != mIcon)
			mIcon.setImageUrl(url, VolleyRequestQueue.getImageLoader(mContext));
	}

	public void setName(String name) {
		if (null != mName) {
			mName.setText(name);
		}
	}

	public void setSize(int size) {
		if (null != mSize) {
			mSize.setText(RecommendUtils.getAppSize(size));
		}
	}

	/**
	 * The count is appended to a fixed suffix, so "120" becomes "120" plus that suffix.
	 */
	public void setCount(String count) {
		if (null != mDlCount) {
			mDlCount.setText(count + "次下载");
		}
	}

	public void setDownloadText(String text) {
		if (null != mDownload) {
			mDownload.setText(text);
		}
	}

	/**
	 * HorizontalGridView reads this button's current text to recover the download progress.
	 */
	public TextView getDownloadText() {
		return mDownload;
	}

	public RecommendAppItem getItemInfor() {
		return mItemInfor;
	}

	public void init(RecommendAppItem item) {
		PBLog.i("COCOtest HorizontalGridItemView-init");
		mItemInfor = item;
		mIcon = new NetworkImageView(mContext);
		// RelativeLayout rules refer to siblings by id, so each child that later views anchor to
		// gets its hash code as an id.
		mIcon.setId(mIcon.hashCode());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (80 * mDensity), (int) (80 * mDensity));
		// Shows a local placeholder until the network image at item.getIcon() finishes loading.
		mIcon.setImageDrawable(RecommendUtils.getDrawable(mContext,
				"punchbox_rec_icon_default.png"));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.setMargins(0, (int) (8 * mDensity), 0, 0);
		mIcon.setLayoutParams(params);
		mIcon.setImageUrl(item.getIcon(), VolleyRequestQueue.getImageLoader(mContext));
		this.addView(mIcon);

		View iconLine = new View(mContext);
		iconLine.setId(iconLine.hashCode());
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		// One-pixel-high dashed divider set to full width, placed 8 dp below the icon.
		iconLine.setBackgroundDrawable(RecommendUtils.genDashLine(0xffd8d8d8, 1,
				6, 3));
		lineParams.addRule(RelativeLayout.BELOW, mIcon.getId());
		lineParams.setMargins(0, (int) (8 * mDensity), 0, 0);
		iconLine.setLayoutParams(lineParams);
		this.addView(iconLine);

		mName = new TextView(mContext);
		mName.setId(mName.hashCode());
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mName.setText(item.getName());
		mName.setTextColor(0xff3c3c3c);
		mName.setTextSize(14);
		params.addRule(RelativeLayout.BELOW, iconLine.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The top margin is 8 raw pixels, not scaled by density, unlike the icon margins.
		params.setMargins(0, 8, 0, 0);
		mName.setLayoutParams(params);
		mName.setSingleLine();
		mName.setEllipsize(TextUtils.TruncateAt.END);
		this.addView(mName);

		// Inner row that holds the size and count labels side by side, centred under the name.
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setId(layout.hashCode());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, mName.getId());
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		mSize = new TextView(mContext);
		mSize.setId(mSize.hashCode());
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSize.setText(RecommendUtils.getAppSize(item.getSize()));
		mSize.setTextColor(0xffa3a3a3);
		mSize.setTextSize(mThirdFontSize);
		// setCompoundDrawables uses the drawable's bounds exactly as set, so the bounds must be
		// set first. Here they give a 2 px wide, 12 dp tall grey bar to the right of the size
		// text, which separates it from the count.
		ShapeDrawable lineDrawable = new ShapeDrawable(new RectShape());
		lineDrawable.setBounds(0, 0, 2, (int) (12 * mDensity));
		lineDrawable.getPaint().setColor(0xffd8d8d8);
		params.setMargins(4, 0, 0, 0);
		mSize.setLayoutParams(params);
		mSize.setCompoundDrawablePadding(4);
		mSize.setCompoundDrawables(null, null, lineDrawable, null);
		layout.addView(mSize);

		mDlCount = new TextView(mContext);
		mDlCount.setId(mDlCount.hashCode());
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDlCount.setText(item.getNum() + "次下载");
		mDlCount.setTextColor(0xffa3a3a3);
		mDlCount.setTextSize(mThirdFontSize);
		// The count sits to the right of the size label with their tops aligned, so both stay on
		// one line.
		params.addRule(RelativeLayout.RIGHT_OF, mSize.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, mSize.getId());
		params.setMargins(4, 0, 4, 0);
		mDlCount.setLayoutParams(params);
		mDlCount.setSingleLine(true);
		mDlCount.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(mDlCount);

		this.addView(layout);

		mDownload = new TextView(mContext);
		mDownload.setId(mDownload.hashCode());
		params = new RelativeLayout.LayoutParams(
				RecommendUtils.getBtnWidth(mContext),
				RecommendUtils.getBtnHeight(mContext));
		mDownload.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(
				mContext, "punchbox_rec_download.9.png",
				"punchbox_rec_download_click.9.png"));
		mDownload.setText("下载");
		mDownload.setGravity(Gravity.CENTER);
		mDownload.setTextColor(0xffffffff);
		mDownload.setTextSize(14);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, layout.getId());
		params.setMargins(0, 0, 0, 0);
		mDownload.setLayoutParams(params);
		mDownload.setClickable(true);
		// The tag starts as the package name; the status methods replace it with "start" once the
		// app is installed.
		mDownload.setTag(item.getPackname());
		// A non-null launch intent is taken to mean the package is already installed, and
		// NotifyItemStatus later checks the same thing.
		mStartIntent = RecommendUtils.getStartIntent(mContext,
				item.getPackname());
		RecommendDownloadViewUtil
				.initdownloadText(mContext, mStartIntent, mDownload,
						item.getDownurl());
		mDownload.setOnClickListener(mDownloadClickListener);
		this.addView(mDownload);

		// An empty one-pixel view 8 dp below the button that only adds bottom spacing inside the
		// card.
		View line = new View(mContext);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
		params.addRule(RelativeLayout.BELOW, mDownload.getId());
		params.setMargins(0, (int) (8 * mDensity), 0, 0);
		line.setLayoutParams(params);
		this.addView(line);
	}

	/**
	 * Passes the clicked button and the item to the shared download handler, which receives the
	 * view as a TextView.
	 */
	private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			RecommendUtils.downloadClickProgress(mContext, (TextView) view,
					mItemInfor);
		}
	};

	/**
	 * Checks the installed state on the device. If the app can be launched, the button switches to
	 * the open state and its tag to "start". Otherwise, if the download URL is already on disk, it
	 * switches to the install state. In any other case the button is left unchanged, and if the
	 * package name is null nothing happens.
	 */
	public void NotifyItemStatus() {
		if (mItemInfor.getPackname() != null) {
			mStartIntent = RecommendUtils.getStartIntent(mContext,
					mItemInfor.getPackname());

			if (null != mStartIntent) {
				mDownload.setText("打开");
				mDownload.setTag("start");
				mDownload.setBackgroundDrawable(RecommendUtils
						.getSelectorDrawable(mContext,
								"punchbox_rec_open.9.png",
								"punchbox_rec_open_click.9.png"));
				mItemInfor.setDownloadStatus(RecommendUtils.DOWNLOAD_INSTALL_COMPLATED);
			} else {
				if (RecommendUtils.isDownloaded(mContext,
						mItemInfor.getDownurl())) {
					mDownload.setText("安装");
					mDownload.setBackgroundDrawable(RecommendUtils
							.getSelectorDrawable(mContext,
									"punchbox_rec_install.9.png",
									"punchbox_rec_install_click.9.png"));
					mItemInfor
							.setDownloadStatus(RecommendUtils.DOWNLOAD_COMPLETED);
				}
			}
		}
	}

	/**
	 * Maps the item's stored download status to a button label and background. While downloading,
	 * a progress of 42 shows as "42%", the form HorizontalGridView parses back. Unknown statuses
	 * leave the button unchanged.
	 */
	public void updataDownloadStatus() {
		switch (mItemInfor.getDownloadStatus()) {
		case RecommendUtils.DOWNLOAD_WAITING:
			mDownload.setText("等待中");
			mDownload
					.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(
							mContext, "punchbox_rec_download.9.png",
							"punchbox_rec_download_click.9.png"));
			break;
		case RecommendUtils.DOWNLOAD_DOWNLOADING:
			mDownload.setText(mItemInfor.getProgress() + "%");
			mDownload
					.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(
							mContext, "punchbox_rec_download.9.png",
							"punchbox_rec_download_click.9.png"));
			break;
		case RecommendUtils.DOWNLOAD_COMPLETED:
			mDownload.setText("安装");
			mDownload
					.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(
							mContext, "punchbox_rec_install.9.png",
							"punchbox_rec_install_click.9.png"));
			break;
		case RecommendUtils.DOWNLOAD_INSTALL_COMPLATED:
			mDownload.setText("打开");
			mDownload.setTag("start");
			mDownload.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(
					mContext, "punchbox_rec_open.9.png",
					"punchbox_rec_open_click.9.png"));
			break;
		default:
			break;
		}
	}
}
