/*
 * Builds a full-size panel holding a centred column of an image, a line of text and a reload
 * button, and starts hidden. The reload button hides the panel and calls the registered
 * RefreshDataListener; showing the panel again is left to the caller through
 * updateVisibility(true).
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.util.PBLog;

public class RefreshView extends RelativeLayout {
	/**
	 * Set through setRefreshDataListener; while it is null the reload button does nothing.
	 */
	RefreshDataListener mListener;
	private Context mContext;
	public RefreshView(Context context) {
		super(context);
		mContext = context;
		initRefreshView();
		// Starts hidden so that it takes no space until a caller shows it.
		updateVisibility(false);
	}
	
	
	/**
	 * Adds the content column as a child; since it is public, each further call would add another
	 * copy.
	 */
	public void initRefreshView() {
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutParams.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setGravity(Gravity.CENTER);
		
		ImageView imgNoData = new ImageView(mContext);
		float density = getResources().getDisplayMetrics().density;
		LayoutParams noNetworkImageViewLayoutParams = new LayoutParams((int) (119*density), (int) (84*density));
		noNetworkImageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgNoData.setLayoutParams(noNetworkImageViewLayoutParams);
		imgNoData.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_nodata.png"));
		linearLayout.addView(imgNoData);
		
		TextView txtNoNetwork = new TextView(mContext);
		LayoutParams txtNoNetworkLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtNoNetworkLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		txtNoNetwork.setLayoutParams(txtNoNetworkLayoutParams);
		// Puts 32dp above the text and 16dp below it, spacing it from the image and the button.
		txtNoNetwork.setPadding(0, (int)(32*density), 0, (int)(16*density));
		txtNoNetwork.setGravity(Gravity.CENTER);
		txtNoNetwork.setText("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
		txtNoNetwork.setTextSize(16);
		txtNoNetwork.setTextColor(0xffced3d8);
		linearLayout.addView(txtNoNetwork);
		
		TextView txtReloadButton = new TextView(mContext);
		LayoutParams txtReloadButtonLayoutParams = new LayoutParams((int) (100*density), (int)(32*density));
		txtReloadButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		txtReloadButton.setLayoutParams(txtReloadButtonLayoutParams);
		txtReloadButton.setGravity(Gravity.CENTER);
		txtReloadButton.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_download.9.png", "punchbox_rec_download_click.9.png"));
		txtReloadButton.setText("\u91cd\u65b0\u52a0\u8f7d");
		txtReloadButton.setTextSize(16);
		txtReloadButton.setTextColor(Color.WHITE);
		txtReloadButton.setClickable(true);
		txtReloadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener the click is ignored and the panel stays visible; with one,
				// the panel hides before asking for data, so after another failure the caller must
				// show it again.
				if (mListener != null) {
					updateVisibility(false);
					mListener.refreshData();
				}
			}
		});
		linearLayout.addView(txtReloadButton);
		addView(linearLayout);
	}
	
	
	public void updateVisibility(boolean isVisible) {
		PBLog.i("updateVisibility "+isVisible);
		// Uses GONE rather than INVISIBLE, so a hidden panel takes no layout space.
		setVisibility(isVisible?View.VISIBLE:View.GONE);
	}
	
	public void setRefreshDataListener(RefreshDataListener listener) {
		mListener = listener;
	}
	
	public interface RefreshDataListener {
		public void refreshData(); 
	}
}
