package com.ralnevio.recommend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.recommend.util.RecommendResources;

/**
 * The store's tabs above its pager: one title a page, the selected one in green with a bar under
 * it; a tap selects the page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabs;
	private final Paint paint = new Paint();
	private final float density;
	private ViewPager pager;
	private OnPageChangeListener delegate;
	private int selected;

	public PagerSlidingTabStrip(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		setFillViewport(true);
		// Without this, onDraw is never called and the underline, dividers and selection bar do
		// not appear.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		setBackgroundColor(RecommendResources.COLOR_TABSTRIP_BACKGROUND);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		delegate = listener;
	}

	/**
	 * The pager needs its adapter first, because the tabs are rebuilt from it. This replaces the
	 * pager's page listener; the delegate still gets every event.
	 */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		tabs.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the strip equally among the tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		}
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
				if (delegate != null) {
					delegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (delegate != null) {
					delegate.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegate != null) {
					delegate.onPageScrollStateChanged(state);
				}
			}
		});
		// This highlights the page shown now, since onPageSelected fires only on a change.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position
					? RecommendResources.COLOR_TABSTRIP_SELECTED : RecommendResources.COLOR_TABSTRIP_NORMAL);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(RecommendResources.COLOR_TABSTRIP_UNDERLINE);
		// The underline is 1 dp tall and spans all the tabs.
		canvas.drawRect(0, height - density, tabs.getWidth(), height, paint);
		paint.setColor(RecommendResources.COLOR_TABSTRIP_DIVIDER);
		for (int i = 1; i < tabs.getChildCount(); i++) {
			float x = tabs.getChildAt(i).getLeft();
			// Dividers sit at each tab's left edge except the first and cover the middle half of
			// the height. For example, a height of 48 gives 12 to 36.
			canvas.drawRect(x, height / 4, x + density, height * 3 / 4, paint);
		}
		View tab = tabs.getChildAt(selected);
		if (tab != null) {
			paint.setColor(RecommendResources.COLOR_TABSTRIP_SELECTED);
			// The selected tab gets a 3 dp bar. It is skipped when no tab has that position.
			canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
		}
	}
}
