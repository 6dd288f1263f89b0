/*
 * Builds a ranking-style recommendation card. Each addItemView call assembles one clickable card
 * from a RecommendAppItem and appends it below any earlier cards in this vertical LinearLayout.
 * The card holds an icon, a name with a rank badge, the size, the download count, an intro and a
 * download button. The constructor fixes the density-derived sizes that addItemView reads, so it
 * must run first. addItemView also keeps the item and its download button in fields, and onClick
 * reads them to open RecommendAppDetailActivity with the package, the detail URL and any download
 * percentage shown on the button.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.android.volley.toolbox.NetworkImageView;

/**
 * 排行样式的应用卡片
 */
public class SingleBoardView extends LinearLayout implements OnClickListener {

	Activity mContext;
	private int mDefaultMargin;
	TextView download;
	RecommendAppItem mItemInfor;
	private int mDpi;
	private int mThirdFontSize;
	private float mDensity;

	public SingleBoardView(Context context) {
		super(context);
		// The context must be an Activity, because onClick calls startActivityForResult on it; any
		// other Context fails this cast with a ClassCastException.
		this.mContext = (Activity) context;

		setOrientation(LinearLayout.VERTICAL);
		mDpi = getResources().getDisplayMetrics().densityDpi;
		mThirdFontSize = RecommendUtils.getThirdFontSize(mDpi);
		mDensity = mContext.getResources().getDisplayMetrics().density;
		// Six density-independent pixels converted to device pixels and truncated: at density 1.5
		// this is (int) 9.0 = 9, and at 2.0 it is 12.
		mDefaultMargin = (int) (6 * mDensity);
		setPadding(mDefaultMargin, mDefaultMargin, mDefaultMargin, 0);
	}

	@SuppressWarnings("deprecation")
	public void addItemView(RecommendAppItem info) {
		// Each call overwrites mItemInfor and download. Both the card's onClick and the download
		// listener read these fields when clicked, so they act on the most recently added item.
		this.mItemInfor = info;
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setClickable(true);
		layout.setOnClickListener(this);
		
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Screens at 400 dpi or above get the 400dpi card background. The pressed state uses the
		// same 400dpi image in both branches.
		if (mDpi >= 400) {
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
		itemView.setPadding(0, (int) (6 * mDensity), 0,
				(int) (6 * mDensity));
		NetworkImageView icon = new NetworkImageView(mContext);
		// The RelativeLayout rules below refer to siblings by id, so each child gets an id taken
		// from its hash code before any rule names it.
		icon.setId(icon.hashCode());
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				(int) (64 * mDensity),
				(int) (64 * mDensity));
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
		name.setTextSize(12);
		
		Drawable top = RecommendUtils.getDrawable(mContext, "punchbox_rec_board_no1.png");
		// Bounds must be set explicitly because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws the drawable at the bounds it already has. The size
		// here is the intrinsic size scaled by density, then passed through getDensitySize.
		top.setBounds(0, 0, RecommendUtils.getDensitySize((int) (top.getIntrinsicWidth() * mDensity), mDensity), 
				RecommendUtils.getDensitySize((int) (top.getIntrinsicHeight() * mDensity), mDensity));
		nameParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		nameParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
		nameParams.setMargins((int) (8*mDensity), 0, 0, 0);
		name.setLayoutParams(nameParams);
		name.setCompoundDrawables(top, null, null, null);
		name.setCompoundDrawablePadding(4);
		name.setSingleLine();
		name.setEllipsize(TruncateAt.END);
		itemView.addView(name);

		download = new TextView(mContext);
		download.setId(download.hashCode());
			RelativeLayout.LayoutParams appDownLoadLayoutParmas = new RelativeLayout.LayoutParams(
					RecommendUtils.getBtnWidth(mContext),
					RecommendUtils.getBoardBtnHeight(mContext));
			download.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(mContext,
					"punchbox_rec_download.9.png",
					"punchbox_rec_download_click.9.png"));
			download.setText("下载");
			download.setClickable(true);
			download.setGravity(Gravity.CENTER);
			download.setTextColor(Color.WHITE);
			download.setTextSize(12);
			appDownLoadLayoutParmas.addRule(RelativeLayout.ALIGN_BOTTOM, icon.getId());
			appDownLoadLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			appDownLoadLayoutParmas.setMargins(0, 0, mDefaultMargin, 0);
			download.setLayoutParams(appDownLoadLayoutParmas);
			
			download.setTag(mItemInfor.getPackname());
			download.setClickable(true);
			final Intent localIntent = RecommendUtils.getStartIntent(mContext, mItemInfor.getPackname());
			RecommendDownloadViewUtil.initdownloadText(mContext, localIntent, download, mItemInfor.getDownurl());
			download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the download and mItemInfor fields at click time, not values captured
					// when this card was built.
					RecommendUtils.downloadClickProgress(mContext, download, mItemInfor);
				}
			});
			itemView.addView(download);

		TextView size = new TextView(mContext);
		size.setId(size.hashCode());
		RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		size.setText(RecommendUtils.getAppSize(mItemInfor.getSize()));
		size.setTextColor(0xffa3a3a3);
		size.setTextSize(10);
		sizeParams.addRule(RelativeLayout.RIGHT_OF, name.getId());
		sizeParams.addRule(RelativeLayout.ALIGN_BOTTOM, name.getId());
		// A grey bar 2 pixels wide and 12dp tall, drawn to the right of the size text, separates
		// the size from the download count. Like the rank badge, it needs bounds before
		// setCompoundDrawables.
		ShapeDrawable line = new ShapeDrawable(new RectShape());
		line.setBounds(0, 0, 2, (int)(12 * mDensity));
		line.getPaint().setColor(0xffd8d8d8);
		sizeParams.setMargins(mDefaultMargin, 0, 0, 0);
		size.setLayoutParams(sizeParams);
		size.setCompoundDrawablePadding(4);
		size.setCompoundDrawables(null, null, line, null);
		itemView.addView(size);

		TextView num = new TextView(mContext);
		num.setId(num.hashCode());
		RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		num.setText(mItemInfor.getNum() + "次下载");
		numParams.addRule(RelativeLayout.RIGHT_OF, size.getId());
		numParams.addRule(RelativeLayout.ALIGN_BOTTOM, size.getId());
		num.setTextColor(0xffa3a3a3);
		num.setTextSize(10);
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
		content.setTextSize(10);
		contentParams.addRule(RelativeLayout.ALIGN_LEFT, name.getId());
		contentParams.addRule(RelativeLayout.ALIGN_BOTTOM, icon.getId());
		// Keeps the two-line intro from running under the download button. Together with
		// ALIGN_BOTTOM on the icon, this lines up the text's bottom with the icon's bottom.
		contentParams.addRule(RelativeLayout.LEFT_OF,download.getId());
		contentParams.setMargins(0, mDefaultMargin, mDefaultMargin, 0);
		content.setLayoutParams(contentParams);
		content.setMaxLines(2);
		content.setEllipsize(TruncateAt.END);
		itemView.addView(content);
		layout.addView(itemView);
		// Cards are appended, so repeated calls stack them vertically in call order.
		addView(layout);
	}

	@Override
	public void onClick(View v) {
		// Without a detail URL, the card click does nothing.
		if (mItemInfor != null && !TextUtils.isEmpty(mItemInfor.getUrl())) {
			Intent intent = new Intent(mContext,RecommendAppDetailActivity.class);
			intent.putExtra("package", mItemInfor.getPackname());
			intent.putExtra("url", mItemInfor.getUrl());
			
			// 按钮文字为百分比时表示下载进度
			String status = download.getText().toString();
			// The value -1 means no progress. It stays -1 when the text does not end in %, or when
			// the part before % is not an integer, since the parse exception is swallowed. For
			// example, "45%" gives 45 and "ab%" gives -1.
			int progress = -1;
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
