/*
 * Builds the recommendation home screen as a vertical stack: a green title bar with a back button,
 * an optional tab strip, and a ViewPager whose pages are fragments, one per menu entry of a
 * RecommendHomePage. The constructor adds only the title bar. init stores the data and calls
 * addPagerView, which drops fragments from any earlier load, derives the tab names and the start
 * page from the menu, builds the fragments, and then adds the strip and the pager.
 * resetByChangeOrientation rebuilds the title and strip around the same pager, and a RefreshView
 * can be appended and reached through getRefreshView.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.CustomFragment;
import com.ralnevio.recommend.gsonobjects.RecommendHomePage;
import com.ralnevio.recommend.gsonobjects.RecommendMenu;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.widget.RecommendPagerAdapter;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;

public class MainRecommendView extends LinearLayout {

	Context mContext;
	private float mDensity;
	private int mDpi;
    private PagerSlidingTabStrip mTabStrip;
    /**
     * Last data passed to init; null until then, and resetByChangeOrientation does nothing while
     * it is null.
     */
    private RecommendHomePage mHomePageData = null;
    private RecommendPagerAdapter pageAdapter;
    /**
     * Fragments of the current pager, one per menu entry in menu order; addPagerView removes them
     * from the fragment manager before building new ones, unless removeFragmentList has set this
     * to null.
     */
    private ArrayList<Fragment> mFragmentList;
    private ViewPager mPager;
    private RefreshView mRefreshView;
    /**
     * Position of the menu entry whose isindex is 1, set as a side effect of initTabStripNames; it
     * picks which fragment gets the extra arguments and the page the pager opens on. It stays 0,
     * or keeps its last value, when no entry is flagged.
     */
    private int mHomePageIndex;
    /**
     * Page index taken from the response, passed only to the fragment at mHomePageIndex.
     */
    private int mCustomFragmentPageIndex;
	public MainRecommendView(Context context) {
		super(context);
		mContext = context;
		mDensity = getResources().getDisplayMetrics().density;
		// Read once here and used only to choose between two icon assets in addTitleView.
		mDpi = getResources().getDisplayMetrics().densityDpi;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xffe4e8ec);
		
		// Only the title bar is built here; the pager waits for init.
		addTitleView();
	}
	
	
	public void init(RecommendHomePage response) {
		PBLog.i("init");
		mHomePageData = response;
		// a reload replaces the pager and tab strip of the earlier data
		if (mPager != null) {
			// removeAllViews also drops any RefreshView added by showRefreshView, and the title
			// bar is added back first so it stays the top child.
			removeAllViews();
			addTitleView();
		}
		addPagerView(response);
	}
	
	
	/**
	 * Appends a new RefreshView after the current children; it starts hidden because its
	 * constructor calls updateVisibility(false), so callers must show it and set its listener
	 * through getRefreshView. Each call adds another one, and only the newest is kept in
	 * mRefreshView.
	 */
	public void showRefreshView() {
		PBLog.i("showRefreshView");
		mRefreshView = new RefreshView(mContext);
		RelativeLayout.LayoutParams refreshViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		refreshViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRefreshView.setLayoutParams(refreshViewLayoutParams);
		addView(mRefreshView);
	}
	
	public RefreshView getRefreshView() {
		return mRefreshView;
	}
	
	public ArrayList<Fragment> getFragmentList() {
		return mFragmentList;
	}
	
	/**
	 * Forgets the fragment list without touching the fragment manager, so the next addPagerView
	 * skips its remove transaction.
	 */
	public void removeFragmentList() {
		mFragmentList = null;
	}
	
	/**
	 * Builds the 48dp-high title bar and adds it as the next child: a back button on the left that
	 * finishes the host Activity, so mContext must be one, and a centred group of an icon plus
	 * title text.
	 */
	private void addTitleView() {
		PBLog.i("addTitleView");
		RelativeLayout navigationBarContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams navigationBarContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48.0F*mContext.getResources().getDisplayMetrics().density));
        navigationBarContainer.setBackgroundColor(0xff3baa24);
        navigationBarContainer.setLayoutParams(navigationBarContainerLayoutParams);
        // Ids come from hashCode so that RelativeLayout rules such as RIGHT_OF can refer to a
        // sibling.
        navigationBarContainer.setId(navigationBarContainer.hashCode());
        
        addView(navigationBarContainer);
        
        ImageView imgNavigationBarLeftButton = new ImageView(mContext);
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
        
        RelativeLayout navigationBarTileContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams navigationBarTileContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        navigationBarTileContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        navigationBarTileContainer.setLayoutParams(navigationBarTileContainerLayoutParams);
        
        ImageView navigationBarIcon = new ImageView(mContext);
        navigationBarIcon.setId(navigationBarIcon.hashCode());
        RelativeLayout.LayoutParams navigationBarIconLayoutParams = new RelativeLayout.LayoutParams((int)(84*mDensity), (int)(28*mDensity));
        navigationBarIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        navigationBarIcon.setLayoutParams(navigationBarIconLayoutParams);
        // Chooses between two icon assets by screen dpi; at exactly 240 the second one is used.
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
        // A solid white rectangle 1 pixel wide and 18dp tall is drawn left of the title as a
        // divider; setCompoundDrawables uses the bounds already set, so without setBounds nothing
        // would show. At density 2.0 it is 1 by 36 pixels, with 8 pixels of padding to the text.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setBounds(0, 0, 1, (int) (mDensity * 18.0F));
        shapeDrawable.getPaint().setColor(Color.WHITE);
        navigationBarTitle.setCompoundDrawablePadding((int) (4*mDensity));
        navigationBarTitle.setCompoundDrawables(shapeDrawable, null, null, null);
        navigationBarTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the text right of the icon, which is why the icon was given an id.
        navigationBarTitleLayoutParams.addRule(RelativeLayout.RIGHT_OF, navigationBarIcon.getId());
        navigationBarTitleLayoutParams.setMargins((int) (4*mDensity), 0, 0, 0);
        navigationBarTitle.setLayoutParams(navigationBarTitleLayoutParams);
        navigationBarTileContainer.addView(navigationBarTitle);
        
        navigationBarContainer.addView(navigationBarTileContainer);
	}
	
	/**
	 * Adds a 48dp-high tab strip bound to the given pager; callers add it before the pager so that
	 * it sits above the pages.
	 */
	private void addTabStripView(ViewPager pager) {
		PBLog.i("addTabStripView");
		mTabStrip = new PagerSlidingTabStrip(mContext);
		LayoutParams mPagerSlidingTabStripLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48.0F*mContext.getResources().getDisplayMetrics().density));
		mTabStrip.setLayoutParams(mPagerSlidingTabStripLayoutParams);
		mTabStrip.setViewPager(pager);
		mTabStrip.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		addView(mTabStrip);
	}
	
	/**
	 * Rebuilds the title bar and tab strip and re-adds the existing pager with its adapter and
	 * fragments, without creating new fragments. initTabStripNames runs again, so mHomePageIndex
	 * is recomputed, but the current page is not reset.
	 */
	public void resetByChangeOrientation() {
		if (mHomePageData != null) {
			removeAllViews();
			addTitleView();
			String[] tabStripNames = initTabStripNames();
			// A null or empty menu gives no names and no tab strip.
			if (tabStripNames != null && tabStripNames.length > 1) {
				addTabStripView(mPager);
			}
			addView(mPager);
		}
	}
	
	
	/**
	 * Builds one fragment per menu entry in order; only the entry at mHomePageIndex gets the long
	 * constructor with the category and mCustomFragmentPageIndex. For example, with three entries
	 * and mHomePageIndex 1, entries 0 and 2 get the short form. initTabStripNames must have run
	 * first so that the index is current.
	 */
	private void initFragments() {
		PBLog.i("initFragments");
		mFragmentList = new ArrayList<Fragment>();
		for (int i = 0; i < mHomePageData.getMenu().size(); i++) {
			PBLog.i("COCOtest MainRecommendView-mHomePageIndex = "+mHomePageIndex+"  i="+i);
			RecommendMenu recommendMenu = mHomePageData.getMenu().get(i);
			if (mHomePageIndex == i) {
				mFragmentList.add(new CustomFragment(recommendMenu.getUrl(), recommendMenu.getTplid(), recommendMenu.getId(), true, mHomePageData.getCate(), mCustomFragmentPageIndex));
			} else {
				mFragmentList.add(new CustomFragment(recommendMenu.getUrl(), recommendMenu.getTplid(), recommendMenu.getId()));
			}
		}
	}
	
	/**
	 * Order matters here. The tab names are derived first because that sets mHomePageIndex, then
	 * mCustomFragmentPageIndex is set, then the fragments that read both are built. The strip is
	 * added before the pager, and the pager is then moved to the home page.
	 */
	private void addPagerView(RecommendHomePage response) {
		PBLog.i("addPagerView");
        try {
            mPager = new ViewPager(mContext);
            if (mFragmentList != null) {
                // Old fragments are removed in one committed transaction before the list is
                // cleared, so they do not stay in the fragment manager beside the new ones. The
                // cast requires mContext to be a FragmentActivity.
                FragmentTransaction transaction = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < mFragmentList.size(); i++) {
                	transaction.remove(mFragmentList.get(i));
                }
                transaction.commit();
                mFragmentList.clear();
            }
            ViewPager.LayoutParams mPagerLayoutParams = new ViewPager.LayoutParams();
            mPagerLayoutParams.width = LayoutParams.MATCH_PARENT;
            mPagerLayoutParams.height = LayoutParams.MATCH_PARENT;
            mPager.setLayoutParams(mPagerLayoutParams);
            String[] tabStripNames = initTabStripNames();
          	mCustomFragmentPageIndex = response.getPageIndex();
          	initFragments();
          	pageAdapter = new RecommendPagerAdapter(((FragmentActivity)mContext).getSupportFragmentManager(), mFragmentList, tabStripNames);
          	mPager.setAdapter(pageAdapter);
          	// Gives the pager an id derived from a fixed string, so it is the same on every
          	// rebuild.
          	mPager.setId("ViewPager".hashCode());
          	// A single tab shows no strip; two or more tabs do.
          	if (tabStripNames != null && tabStripNames.length > 1) {
          		addTabStripView(mPager);
          	}
          	addView(mPager);
          	mPager.setCurrentItem(mHomePageIndex);
         } catch (Exception e) {
          	e.printStackTrace();
         }
	}
	
	public RecommendPagerAdapter getPageAdapter() {
		return pageAdapter;
	}
	
	/**
	 * Returns the catename of each menu entry in order, or null for a null or empty menu. As it
	 * loops it sets mHomePageIndex to the last entry whose isindex is 1. For example, a menu [A,
	 * B(isindex 1), C] gives {A, B, C} and sets mHomePageIndex to 1.
	 */
	private String[] initTabStripNames() {
		PBLog.i("initTabStripNames");
		if (mHomePageData.getMenu() == null || mHomePageData.getMenu().size() == 0)
			return null;
		String[] tabStripNames = new String[mHomePageData.getMenu().size()];
		for (int i = 0; i < mHomePageData.getMenu().size(); i++) {
			tabStripNames[i] = mHomePageData.getMenu().get(i).getCatename();
			if (mHomePageData.getMenu().get(i).getIsindex() == 1) {
				mHomePageIndex = i;
			}
		}
		return tabStripNames;
    }
}
