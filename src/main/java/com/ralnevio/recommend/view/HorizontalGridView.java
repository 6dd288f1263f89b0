/*
 * Stacks recommendation sections vertically: addTitleView adds a header with a "more" link, and
 * addGridView adds a row of equal-width HorizontalGridItemView cards. Each card is recorded in
 * itemList so that updataView and NotifyViewStatus can refresh all button states later. The more
 * link and the card clicks start activities for a result through the hosting Activity, using
 * request codes 1001 and 1000. mUrl is shared between addGridView, which sets it, and the more
 * link, which reads it when clicked.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.RecommendAppDetailActivity;
import com.ralnevio.recommend.RecommendMoreActivity;
import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.List;

public class HorizontalGridView extends LinearLayout {
	Activity mContext;
	String mUrl;
	/**
	 * Collects every card built by addGridView across all its calls; nothing here ever removes an
	 * entry.
	 */
	private ArrayList<HorizontalGridItemView> itemList = new ArrayList<HorizontalGridItemView>();

	private int mDefaultMargin;
	private float mDensity;

	public HorizontalGridView(Context context) {
		super(context);
		// The cast fails with a ClassCastException unless the context is an Activity, which
		// startActivityForResult requires.
		mContext = (Activity) context;
		setOrientation(VERTICAL);
		mDensity = mContext.getResources().getDisplayMetrics().density;
		// A 6 dp margin, for example 9 px at density 1.5. It is used for this view's left, top and
		// right padding and for the header spacing.
		mDefaultMargin = (int) (6 * mDensity);
		this.setPadding(mDefaultMargin, mDefaultMargin, mDefaultMargin, 0);
	}

	public void addTitleView(final String s) {
		PBLog.i("addTitleView");
		RelativeLayout titleView = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (32 * mContext.getResources().getDisplayMetrics().density));
		titleView.setLayoutParams(lp);

		TextView tv = new TextView(mContext);
		tv.setId(tv.hashCode());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (32 * mContext.getResources().getDisplayMetrics().density));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(s);
		tv.setTextSize(16);
		tv.setTextColor(0xff3c3c3c);
		// A 4 by 16 dp green bar drawn to the left of the section title; its bounds must be set
		// before setCompoundDrawables.
		ShapeDrawable leftIcon = new ShapeDrawable(new RectShape());
		leftIcon.setBounds(0, 0, (int) (4 * mDensity), (int) (16 * mDensity));
		leftIcon.getPaint().setColor(0xff3baa24);
		tv.setCompoundDrawablePadding(4);
		tv.setCompoundDrawables(leftIcon, null, null, null);
		tv.setLayoutParams(params);
		titleView.addView(tv);

		// more
		TextView more = new TextView(mContext);
		more.setId(more.hashCode());
		RelativeLayout.LayoutParams morelp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		more.setGravity(Gravity.CENTER_VERTICAL);
		more.setText("更多");
		more.setTextSize(14);
		more.setTextColor(0xffa3a3a3);
		Drawable arrow;
		// Screens below the high-density bucket (240 dpi) use the smaller arrow image; it is
		// always drawn at 10 by 17 dp.
		if (getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_HIGH) {
			arrow = RecommendUtils.getDrawable(mContext,
					"punchbox_rec_dpi_arrow.png");
		} else {
			arrow = RecommendUtils.getDrawable(mContext,
					"punchbox_rec_hdpi_arrow.png");
		}
		arrow.setBounds(0, 0, (int) (10 * mDensity), (int) (17 * mDensity));
		more.setCompoundDrawablePadding(4);
		more.setCompoundDrawables(null, null, arrow, null);
		morelp.addRule(RelativeLayout.CENTER_VERTICAL);
		morelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		morelp.setMargins(0, 0, mDefaultMargin, 0);
		more.setLayoutParams(morelp);
		more.setClickable(true);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mUrl is read when clicked, not when the header is built, so the link opens
				// whatever URL the latest addGridView call stored.
				Intent intent = new Intent(mContext, RecommendMoreActivity.class);
				intent.putExtra("url", mUrl);
				intent.putExtra("column_name", s);
				mContext.startActivityForResult(intent, 1001);
			}
		});
		titleView.addView(more);

		View titleLine = new View(mContext);
		// Grey rule that fills the space between the title and the more link, centred vertically,
		// through the RIGHT_OF and LEFT_OF rules on their ids.
		RelativeLayout.LayoutParams titleLineParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		titleLine.setBackgroundColor(0xffd8d8d8);
		titleLineParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLineParams.addRule(RelativeLayout.RIGHT_OF, tv.getId());
		titleLineParams.addRule(RelativeLayout.LEFT_OF, more.getId());
		titleLineParams.setMargins(mDefaultMargin, 0, mDefaultMargin, 0);
		titleLine.setLayoutParams(titleLineParams);
		titleView.addView(titleLine);

		this.addView(titleView);
	}

	public void addGridView(String url, List<RecommendAppItem> list) {
		PBLog.i("addGridView");
		mUrl = url;
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(HORIZONTAL);
		// Each card gets a wrapper with zero width and weight 1, so n items split the row evenly;
		// with 4 items each gets a quarter minus 3 px margins on each side.
		for (int i = 0; i < list.size(); i++) {
			RecommendAppItem item = list.get(i);
			LinearLayout parent = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.setMargins(3, 0, 3, 0);
			parent.setLayoutParams(params);
			HorizontalGridItemView itemView = new HorizontalGridItemView(
					mContext);
			itemView.setClickable(true);
			// The detail listener casts the clicked view to HorizontalGridItemView, so it must
			// only be attached to cards.
			itemView.setOnClickListener(mDetailListener);
			itemView.init(item);
			parent.addView(itemView);
			itemList.add(itemView);
			layout.addView(parent);
		}
		// The tag holds only the most recently added row.
		this.setTag(layout);
		this.addView(layout);
	}

	private View.OnClickListener mDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			PBLog.i("onClick");

			RecommendAppItem infor = ((HorizontalGridItemView) view)
					.getItemInfor();
			if (infor == null) {
				PBLog.i("infor == null");
				return;
			}
			Intent intent = new Intent(mContext, RecommendAppDetailActivity.class);
			intent.putExtra("package", infor.getPackname());
			// The detail URL is the item URL, then "&", then its ad info string.
			intent.putExtra("url", infor.getUrl().concat("&")
					.concat(infor.getAdInfo()));
			// Progress stays -1 unless the button text ends in "%" and the part before it parses
			// as an integer; for example, "57%" gives 57. A parse failure is swallowed and -1 is
			// kept.
			int progress = -1;
			String temProgressText = ((HorizontalGridItemView) view)
					.getDownloadText().getText().toString();
			// a download in progress shows its percentage on the button
			if (temProgressText.endsWith("%")) {
				try {
					progress = Integer.valueOf(temProgressText.substring(0,
							temProgressText.length() - 1));
				} catch (Exception e) {
				}
			}
			intent.putExtra("progress", progress);
			mContext.startActivityForResult(intent, 1000);
		}
	};

	/**
	 * Runs the status-to-label mapping first and then the installed-state check, so an installed
	 * or downloaded app overrides the label just set.
	 */
	public void updataView() {
		for (int i = 0; i < itemList.size(); i++) {
			View view = itemList.get(i);
			if (view instanceof HorizontalGridItemView) {
				((HorizontalGridItemView) view).updataDownloadStatus();
				((HorizontalGridItemView) view).NotifyItemStatus();
			}
		}
	}

	/**
	 * Only re-checks installed and downloaded state, leaving labels for other statuses as they
	 * are.
	 */
	public void NotifyViewStatus() {
		for (int i = 0; i < itemList.size(); i++) {
			View view = itemList.get(i);
			if (view instanceof HorizontalGridItemView) {
				((HorizontalGridItemView) view).NotifyItemStatus();
			}
		}
	}
}
