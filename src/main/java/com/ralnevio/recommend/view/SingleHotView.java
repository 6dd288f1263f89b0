/*
 * Builds a recommendation section made of a title row followed by app cards. Either constructor
 * computes density-based sizes and then calls init, which adds the title with a green bar. Each
 * addItemView call then appends one clickable card for a RecommendAppItem: an 80dp icon, the name,
 * size, download count, a two-line intro and a download button. addItemView keeps the item and its
 * download button in fields that updateDownloadInfor and onClick use afterwards. A card click
 * opens RecommendAppDetailActivity with the package, the detail URL joined to the ad info, and any
 * percentage shown on the download button as progress.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.RecommendAppDetailActivity;
import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.util.RecommendDownloadViewUtil;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.util.PBLog;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 带标题的热门应用卡片
 */
public class SingleHotView extends LinearLayout implements OnClickListener {

	Activity mContext;
	private ShapeDrawable mDrawable;
	private int mDefaultMargin;
	private float mDensity;
	private int mThirdFontSize;
	/**
	 * Set only by addItemView and replaced on each call. It is null until the first card is added,
	 * which updateDownloadInfor checks for.
	 */
	TextView mDownload;
	RecommendAppItem mItemInfor;

	public SingleHotView(Context context) {
		super(context);
		// Must be an Activity, since onClick calls startActivityForResult; any other Context
		// throws ClassCastException here.
		this.mContext = (Activity) context;

		setOrientation(LinearLayout.VERTICAL);
		// Text size for the size, count and intro lines, chosen by RecommendUtils from the screen
		// dpi.
		mThirdFontSize = RecommendUtils.getThirdFontSize(getResources().getDisplayMetrics().densityDpi);
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mDefaultMargin = (int) (6 * mDensity);
		setPadding(mDefaultMargin, 0, mDefaultMargin, 0);
		// init must come after the density setup because it sizes the title bar with mDensity.
		// Adding the title before any card keeps it at the top of this vertical layout.
		init("今日热门");
	}

	public SingleHotView(Context context, String title) {
		super(context);
		this.mContext = (Activity) context;

		setOrientation(LinearLayout.VERTICAL);
		mThirdFontSize = RecommendUtils.getThirdFontSize(getResources().getDisplayMetrics().densityDpi);
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mDefaultMargin = (int) (6 * mDensity);
		setPadding(mDefaultMargin, 0, mDefaultMargin, 0);
		// Same setup as the one-argument constructor, with a caller-chosen title instead of the
		// default.
		init(title);
	}

	/** 添加标题栏 */
	private void init(String title) {
		TextView titleView = new TextView(mContext);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (32 * mContext.getResources().getDisplayMetrics().density));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setText(title);
		titleView.setTextSize(16);
		titleView.setTextColor(0xff3c3c3c);
		mDrawable = new ShapeDrawable(new RectShape());
		// A bar 4dp wide and 16dp tall; at density 3.0 it is 12 by 48 pixels. Bounds must be set
		// first, because setCompoundDrawables uses them as given.
		mDrawable.setBounds(0, 0, (int) (4 * mDensity), (int) (16 * mDensity));
		mDrawable.getPaint().setColor(0xff3baa24);
		titleView.setCompoundDrawablePadding(4);
		titleView.setCompoundDrawables(mDrawable, null, null, null);
		titleView.setLayoutParams(titleParams);
		addView(titleView);
	}

	/**
	 * Changes only the button of the most recently added card. Text ending in % is read later by
	 * onClick as download progress, so "30%" gives 30.
	 */
	public void updateDownloadInfor(String text) {
		if (mDownload != null) {
			mDownload.setText(text);
		}
	}

	@SuppressWarnings("deprecation")
	public void addItemView(RecommendAppItem info) {
		PBLog.i("addItemView");
		// Overwrites the item that onClick and the download listener read later, so both act on
		// the item of the most recently added card.
		this.mItemInfor = info;
		// A horizontal LinearLayout by default; its single child fills the width.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setClickable(true);
		layout.setOnClickListener(this);
		// At 400 dpi or above the 400dpi card background is used. The pressed state uses the
		// 400dpi image in both branches.
		if (mContext.getResources().getDisplayMetrics().densityDpi >= 400) {
			layout.setBackgroundDrawable(RecommendUtils.getNinePatchSelectorDrawable(mContext, 
					RecommendUtils.getNinePatchDrawable(mContext,
							"punchbox_rec_card_bg_400dpi.9.png"), 
							RecommendUtils.getNinePatchDrawable(mContext, 
									"punchbox_rec_card_bg_400dpi_click.9.png")));
		} else {
			layout.setBackgroundDrawable(RecommendUtils.getNinePatchSelectorDrawable(mContext, 
					RecommendUtils.getNinePatchDrawable(mContext,
							"punchbox_rec_card_bg.9.png"), 
							RecommendUtils.getNinePatchDrawable(mContext, 
									"punchbox_rec_card_bg_400dpi_click.9.png")));
		}
		RelativeLayout itemView = new RelativeLayout(mContext);
		itemView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		itemView.setPadding(0, (int) (8 * mDensity), 0,
				(int) (8 * mDensity));
		NetworkImageView icon = new NetworkImageView(mContext);
		// Sibling rules below refer to this id, so it is set from the hash code before any rule
		// uses it.
		icon.setId(icon.hashCode());
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				(int) (80 * mDensity),
				(int) (80 * mDensity));
		icon.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_icon_default.png"));
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.setMargins((int) (8 * mDensity), 0, 0, 0);
		icon.setLayoutParams(iconParams);
		icon.setImageUrl(mItemInfor.getIcon(),
				VolleyRequestQueue.getImageLoader(mContext));
		itemView.addView(icon);

		TextView name = new TextView(mContext);
		name.setId(name.hashCode());
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		name.setText(mItemInfor.getName());
		name.setTextColor(0xff3c3c3c);
		name.setTextSize(16);
		nameParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		nameParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
		nameParams.setMargins((int) (8*mDensity), 0, 0, 0);
		name.setLayoutParams(nameParams);
		name.setSingleLine();
		name.setEllipsize(TruncateAt.END);
		itemView.addView(name);

		mDownload = new TextView(mContext);
		mDownload.setId(mDownload.hashCode());
		RelativeLayout.LayoutParams appDownLoadLayoutParmas = new RelativeLayout.LayoutParams(
				RecommendUtils.getBtnWidth(mContext),
				RecommendUtils.getBtnHeight(mContext));
		mDownload.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(mContext,
				"punchbox_rec_download.9.png",
				"punchbox_rec_download_click.9.png"));
		mDownload.setText("下载");
		mDownload.setGravity(Gravity.CENTER);
		mDownload.setTextColor(Color.WHITE);
		mDownload.setTextSize(14);
		// Unlike the ranking card, the button is vertically centred in the card and sized with
		// getBtnHeight.
		appDownLoadLayoutParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		appDownLoadLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		appDownLoadLayoutParmas.setMargins(0, 0, mDefaultMargin, 0);
		mDownload.setLayoutParams(appDownLoadLayoutParmas);

		mDownload.setClickable(true);
		mDownload.setTag(mItemInfor.getPackname());
		final Intent localIntent = RecommendUtils.getStartIntent(mContext, mItemInfor.getPackname());
		RecommendDownloadViewUtil.initdownloadText(mContext, localIntent, mDownload, mItemInfor.getDownurl());
		mDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendUtils.downloadClickProgress(mContext, mDownload, mItemInfor);
			}
		});
		itemView.addView(mDownload);

		TextView size = new TextView(mContext);
		size.setId(size.hashCode());
		RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		size.setText(RecommendUtils.getAppSize(mItemInfor.getSize()));
		size.setTextColor(0xffa3a3a3);
		size.setTextSize(mThirdFontSize);
		sizeParams.addRule(RelativeLayout.ALIGN_LEFT, name.getId());
		// The size sits under the name. The count goes to its right and ends at the download
		// button's left edge, so a long count is cut with an ellipsis rather than overlapping the
		// button.
		sizeParams.addRule(RelativeLayout.BELOW, name.getId());
		ShapeDrawable line = new ShapeDrawable(new RectShape());
		// A grey divider 2 pixels wide and 12dp tall, drawn right of the size text; its bounds are
		// set before setCompoundDrawables uses them.
		line.setBounds(0, 0, 2, (int)(12 * mDensity));
		line.getPaint().setColor(0xffd8d8d8);
		sizeParams.setMargins(0, mDefaultMargin, 0, 0);
		size.setLayoutParams(sizeParams);
		size.setCompoundDrawablePadding(4);
		size.setCompoundDrawables(null, null, line, null);
		itemView.addView(size);

		TextView num = new TextView(mContext);
		num.setId(num.hashCode());
		RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		num.setText(mItemInfor.getNum() + "次下载");
		num.setTextColor(0xffa3a3a3);
		num.setTextSize(mThirdFontSize);
		numParams.addRule(RelativeLayout.RIGHT_OF, size.getId());
		numParams.addRule(RelativeLayout.BELOW, name.getId());
		numParams.addRule(RelativeLayout.ALIGN_TOP, size.getId());
		numParams.addRule(RelativeLayout.LEFT_OF, mDownload.getId());
		numParams.setMargins(4, 0, 4, 0);
		num.setLayoutParams(numParams);
		num.setSingleLine(true);
		num.setEllipsize(TruncateAt.END);
		itemView.addView(num);

		TextView content = new TextView(mContext);
		content.setId(content.hashCode());
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		content.setText(mItemInfor.getIntro());
		content.setTextColor(0xff787878);
		content.setTextSize(mThirdFontSize);
		contentParams.addRule(RelativeLayout.ALIGN_LEFT, name.getId());
		// The intro sits under the count row and left of the button, limited to two lines with an
		// ellipsis.
		contentParams.addRule(RelativeLayout.BELOW, num.getId());
		contentParams.addRule(RelativeLayout.LEFT_OF, mDownload.getId());
		contentParams.setMargins(0, mDefaultMargin, mDefaultMargin, 0);
		content.setLayoutParams(contentParams);
		content.setLineSpacing(3, 1);
		content.setMaxLines(2);
		content.setEllipsize(TruncateAt.END);
		itemView.addView(content);
		layout.addView(itemView);
		// Cards are appended after the title and any earlier cards, in call order.
		addView(layout);
	}

	@Override
	public void onClick(View v) {
		PBLog.i("onClick");
		if (mItemInfor != null && !TextUtils.isEmpty(mItemInfor.getUrl())) {
			Intent intent = new Intent(mContext,RecommendAppDetailActivity.class);
			intent.putExtra("package", mItemInfor.getPackname());
			// The URL is the detail URL, an ampersand and the ad info: detail URL U and ad info A
			// give "U&A".
			intent.putExtra("url", mItemInfor.getUrl().concat("&").concat(mItemInfor.getAdInfo()));

			// 按钮文字为百分比时表示下载进度
			int progress = -1;
			String status = mDownload.getText().toString();
			if (status.endsWith("%")) {
				try {
					progress = Integer.valueOf(status.substring(0, status.length() - 1));
				} catch (Exception e) {
				}
			}
			intent.putExtra("progress", progress);
			// Request code 1000 identifies this launch in the Activity's onActivityResult.
			mContext.startActivityForResult(intent, 1000);
		}
	}
}
