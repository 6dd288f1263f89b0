/*
 * Builds a stand-alone vertical view holding a green title bar like the one in MainRecommendView:
 * a back button that finishes the host Activity, and a centred group of an icon followed by title
 * text. It differs only in layout details: the back button has a 6dp left margin, both images
 * scale with CENTER_INSIDE, the icon takes its asset's own size, and the divider is 2dp wide with
 * 4 raw pixels of spacing. Everything is built in the constructor, and no state is used
 * afterwards.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.util.RecommendUtils;

public class RecommendCocoTitleView extends LinearLayout {

	Context mContext;
	private float mDensity;
	private int mDpi;
	private int mDefaultMargin;
	
	public RecommendCocoTitleView(Context context) {
		super(context);
		mContext = context;
		mDensity = getResources().getDisplayMetrics().density;
		mDpi = getResources().getDisplayMetrics().densityDpi;
		// Six dp converted to pixels; at density 1.5 this is 9.
		mDefaultMargin = (int) (mDensity * 6.0F);
		setOrientation(LinearLayout.VERTICAL);
		addTitleView();
	}
	
	
	
	/**
	 * Adds the 48dp-high bar as this view's only child.
	 */
	private void addTitleView() {
		RelativeLayout navigationBarContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams navigationBarContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48.0F*mContext.getResources().getDisplayMetrics().density));
        navigationBarContainer.setBackgroundColor(0xff3baa24);
        navigationBarContainer.setLayoutParams(navigationBarContainerLayoutParams);
        navigationBarContainer.setId(navigationBarContainer.hashCode());
        
        addView(navigationBarContainer);
        
        ImageView imgNavigationBarLeftButton = new ImageView(mContext);
        // Ids come from hashCode so that RelativeLayout rules can refer to these views.
        imgNavigationBarLeftButton.setId(imgNavigationBarLeftButton.hashCode());
        RelativeLayout.LayoutParams navigationBarLeftButtonLayoutParams = new RelativeLayout.LayoutParams(RecommendUtils.getDensitySize(90, mDensity), RecommendUtils.getDensitySize(73, mDensity));
        navigationBarLeftButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 6dp margin moves the button in from the bar's left edge.
        navigationBarLeftButtonLayoutParams.setMargins(mDefaultMargin, 0, 0, 0);
        imgNavigationBarLeftButton.setImageDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_hdpi_back.png", "punchbox_rec_hdpi_back_click.png"));
        // CENTER_INSIDE keeps the asset's aspect ratio inside the button's box and shrinks the
        // image only if it is larger than the box.
        imgNavigationBarLeftButton.setScaleType(ScaleType.CENTER_INSIDE);
        imgNavigationBarLeftButton.setClickable(true);
        imgNavigationBarLeftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
        imgNavigationBarLeftButton.setLayoutParams(navigationBarLeftButtonLayoutParams);
        navigationBarContainer.addView(imgNavigationBarLeftButton);
        
        RelativeLayout navigationBarTileContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams navigationBarTileContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        navigationBarTileContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        navigationBarTileContainer.setLayoutParams(navigationBarTileContainerLayoutParams);
        
        ImageView navigationBarIcon = new ImageView(mContext);
        navigationBarIcon.setId(navigationBarIcon.hashCode());
        // With a wrap-content size the icon shows at the asset's own size rather than in a fixed
        // box.
        RelativeLayout.LayoutParams navigationBarIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        navigationBarIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        navigationBarIcon.setLayoutParams(navigationBarIconLayoutParams);
        navigationBarIcon.setScaleType(ScaleType.CENTER_INSIDE);
        // At 240 dpi and below, the second asset is used.
        if (mDpi > 240) {
        	navigationBarIcon.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_coco1.png"));
        } else {
        	navigationBarIcon.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_coco.png"));
        }
        navigationBarTileContainer.addView(navigationBarIcon);
        
        TextView navigationBarTitle = new TextView(mContext);
        RelativeLayout.LayoutParams navigationBarTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        navigationBarTitle.setText("\u7cbe\u54c1\u63a8\u8350");
        navigationBarTitle.setGravity(Gravity.CENTER);
        navigationBarTitle.setTextColor(Color.WHITE);
        navigationBarTitle.setTextSize(18);
        // A white rectangle, 2dp by 18dp, is drawn left of the title as a divider; the bounds must
        // be set because setCompoundDrawables draws with them. At density 2.0 it is 4 by 36
        // pixels.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setBounds(0, 0, (int) (2*mDensity), (int) (mDensity * 18.0F));
        shapeDrawable.getPaint().setColor(Color.WHITE);
        // This padding and the margin below are raw pixels, 4 on every density.
        navigationBarTitle.setCompoundDrawablePadding(4);
        navigationBarTitle.setCompoundDrawables(shapeDrawable, null, null, null);
        navigationBarTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the title right of the icon by using the icon's id.
        navigationBarTitleLayoutParams.addRule(RelativeLayout.RIGHT_OF, navigationBarIcon.getId());
        navigationBarTitleLayoutParams.setMargins(4, 0, 0, 0);
        navigationBarTitle.setLayoutParams(navigationBarTitleLayoutParams);
        navigationBarTileContainer.addView(navigationBarTitle);
        
        navigationBarContainer.addView(navigationBarTileContainer);
	}
	
	

}
