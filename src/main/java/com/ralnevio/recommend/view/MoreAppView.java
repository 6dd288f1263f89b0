/*
 * Builds a vertical screen made of a green title bar with a CustomAppListView below it. The
 * two-argument constructor builds both, with the given text beside a back button that finishes the
 * host Activity, and exposes the list through getListView so the caller can fill it.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.util.RecommendUtils;

public class MoreAppView extends LinearLayout {

	Context mContext;
	private float mDensity;
	private CustomAppListView mListView;
	/**
	 * Calls only the superclass constructor: it adds no title bar and no list, mContext stays
	 * unset, and getListView returns null.
	 */
	public MoreAppView(Context context) {
		super(context);
	}
	
	/**
	 * Makes itself fill its parent, then adds the title bar before the list so that the bar sits
	 * on top.
	 */
	@SuppressWarnings("deprecation")
	public MoreAppView(Context context, String navigationBarLeftTitle) {
		super(context);
		this.mContext = context;
		setBackgroundColor(0xffe4e8ec);
		mDensity = getResources().getDisplayMetrics().density;
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		addTitleView(navigationBarLeftTitle);
		
		mListView = new CustomAppListView(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// setMargins takes pixels, so the gap above and below the list is 8 pixels on every screen
		// density.
		layoutParams.setMargins(0, 8, 0, 8);
		mListView.setLayoutParams(layoutParams);
		addView(mListView);
		
	}
	
	/**
	 * Builds the same 48dp bar as the other title bars, but the caller's text is placed right of
	 * the back button instead of a centred icon. The back button finishes mContext, which must be
	 * an Activity.
	 */
	private void addTitleView(String navigationBarLeftTitle) {
		RelativeLayout navigationBarContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams navigationBarContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48.0F*mContext.getResources().getDisplayMetrics().density));
        navigationBarContainer.setBackgroundColor(0xff3baa24);
        navigationBarContainer.setLayoutParams(navigationBarContainerLayoutParams);
        navigationBarContainer.setId(navigationBarContainer.hashCode());
        
        addView(navigationBarContainer);
        
        ImageView imgNavigationBarLeftButton = new ImageView(mContext);
        // The id lets the RIGHT_OF rule of the title text refer to this button.
        imgNavigationBarLeftButton.setId(imgNavigationBarLeftButton.hashCode());
        RelativeLayout.LayoutParams navigationBarLeftButtonLayoutParams = new RelativeLayout.LayoutParams(RecommendUtils.getDensitySize(90, mDensity), RecommendUtils.getDensitySize(73, mDensity));
        navigationBarLeftButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        navigationBarLeftButtonLayoutParams.setMargins(0, 0, 0, 0);
        imgNavigationBarLeftButton.setImageDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_hdpi_back.png", "punchbox_rec_hdpi_back_click.png"));
        imgNavigationBarLeftButton.setClickable(true);
        imgNavigationBarLeftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
        imgNavigationBarLeftButton.setLayoutParams(navigationBarLeftButtonLayoutParams);
        navigationBarContainer.addView(imgNavigationBarLeftButton);
        
        TextView imgNavigationBarLeftTitle = new TextView(mContext);
        RelativeLayout.LayoutParams navigationBarLeftTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgNavigationBarLeftTitle.setText(navigationBarLeftTitle);
        imgNavigationBarLeftTitle.setGravity(Gravity.CENTER);
        imgNavigationBarLeftTitle.setTextColor(Color.WHITE);
        imgNavigationBarLeftTitle.setTextSize(18);
        navigationBarLeftTitleLayoutParams.addRule(RelativeLayout.RIGHT_OF, imgNavigationBarLeftButton.getId());
        navigationBarLeftTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgNavigationBarLeftTitle.setLayoutParams(navigationBarLeftTitleLayoutParams);
        navigationBarContainer.addView(imgNavigationBarLeftTitle);
	}
	
	/**
	 * Returns the list built by the two-argument constructor so the caller can fill it.
	 */
	public CustomAppListView getListView() {
		return mListView;
	}
	

}
