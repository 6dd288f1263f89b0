/*
 * Shows a set of images full screen on a black background: a ViewPager fills the view and a 32dp
 * translucent strip of dot indicators sits along the bottom, above the pager because it is added
 * second. initFullScreenImageView creates one FullScreenImageFragment and one indicator per URL,
 * installs the adapter, and registers a listener that repaints the dots whenever a page is
 * selected. It then moves the pager to the requested start page. The context must be a
 * FragmentActivity, because the support fragment manager is taken from it by a cast.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevio.recommend.FullScreenImageFragment;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.widget.RecommendPagerAdapter;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class AppDetailFullScreenImageView extends RelativeLayout {

    private Context mContext;
    private ViewPager mPager;
    private LinearLayout mSelectorView;

    public AppDetailFullScreenImageView(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        addViewPager();
        addSelectorView();
    }

    private void addViewPager() {
        mPager = new ViewPager(mContext);
        mPager.setId(mPager.hashCode());
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        mPager.setLayoutParams(layoutParams);
        addView(mPager);
    }

    private void addSelectorView() {
        mSelectorView = new LinearLayout(mContext);
        mSelectorView.setOrientation(LinearLayout.HORIZONTAL);
        // Semi-transparent black, so the images stay partly visible behind the indicator strip.
        mSelectorView.setBackgroundColor(0xA0000000);

        LayoutParams selectorField = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (32 * mContext.getResources().getDisplayMetrics().density));
        selectorField.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectorField.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mSelectorView.setLayoutParams(selectorField);
        mSelectorView.setGravity(Gravity.CENTER);
        addView(mSelectorView);
    }

    /**
     * Chooses the selected image only when index equals selectIndex; with three URLs and
     * selectIndex 1 the dots read unselected, selected, unselected.
     */
    private void addSelectorViewChild(int index, int selectIndex) {
        ImageView selectorImage = new ImageView(mContext);
        selectorImage.setImageDrawable(RecommendUtils.getDrawable(mContext,
                index == selectIndex ? "punchbox_rec_fullscreen_selected_small.png"
                        : "punchbox_rec_fullscreen_unselect_small.png"));
        mSelectorView.addView(selectorImage);
    }

    /**
     * Assumes each child of the strip is an ImageView added by addSelectorViewChild in page order,
     * so child i stands for page i.
     */
    final void updateSelectorView(int selectIndex) {
        for (int i = 0; i < mSelectorView.getChildCount(); i++) {
            ImageView item = (ImageView) mSelectorView.getChildAt(i);
            item.setImageDrawable(RecommendUtils.getDrawable(mContext,
                    i == selectIndex ? "punchbox_rec_fullscreen_selected_small.png"
                            : "punchbox_rec_fullscreen_unselect_small.png"));
        }
    }

    public void initFullScreenImageView(String[] urlList, int firstDisplay) {
        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        // Clearing old dots first keeps the count equal to the new list when this method is called
        // again.
        mSelectorView.removeAllViews();
        for (int i = 0; i < urlList.length; i++) {
            mFragments.add(new FullScreenImageFragment(urlList[i]));
            addSelectorViewChild(i, firstDisplay);
        }
        // The cast fails with ClassCastException if the view was built with a context that is not
        // a FragmentActivity.
        mPager.setAdapter(new RecommendPagerAdapter(
                ((FragmentActivity) mContext).getSupportFragmentManager(), mFragments,
                new String[] {}));
        // Only page selection is handled; scroll progress and state changes are ignored.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                updateSelectorView(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The dots were already painted for firstDisplay when they were created, so they are
        // correct even when this call fires no page-selected event, for example when firstDisplay
        // is 0.
        mPager.setCurrentItem(firstDisplay);
    }
}
