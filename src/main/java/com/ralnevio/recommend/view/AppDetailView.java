/*
 * Builds, entirely in code, a full-screen app detail page: a title bar with a back button, a
 * download bar pinned to the bottom, and a scroll area between them holding the icon/name/size
 * row, a horizontal strip of screenshot thumbnails, like/dislike counts and an HTML description.
 * The constructor lays out empty widgets, and updateDetailContent later fills them from a
 * RecommendAppDetail and makes the content visible. The download text's click handler reads the
 * stored detail and either launches the app, installs a finished download, or starts a download
 * through DownloadClient. Tapping a thumbnail opens a separate full-screen image activity.
 */
package com.ralnevio.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnevio.engine.DownloadClient;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.recommend.RecommendAppDetailFullScreenImage;
import com.ralnevio.recommend.gsonobjects.RecommendAppDetail;
import com.ralnevio.recommend.util.RecommendLogic;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.IOException;

public class AppDetailView extends RelativeLayout{
	/**
	 * Must be an Activity: the back button, the download handler and the result reporting all cast
	 * it to Activity.
	 */
	Context mContext;
	
	private ScrollView mScrollView;
	private LinearLayout mScrollViewChild;
	/**
	 * Stays null until updateDetailContent runs; the download click handler checks for that before
	 * reading it.
	 */
	RecommendAppDetail mDetail;
	
	private RelativeLayout mTitleView;
	
	/**
	 * Six dp converted to pixels and truncated, e.g. density 1.5 gives 9 px and density 2.0 gives
	 * 12 px; used for paddings and margins throughout.
	 */
	private int mDefaultMargin;
	private float mDensity;
	
	private NetworkImageView mIcon;
	private TextView mName;
	private TextView mDlCount;
	private TextView mSize;
	
	private CustomHSView mHsView;
	private LinearLayout mHsLayout;
	
	private LinearLayout mPraiseView;
	private TextView mPraise;
	private TextView mUnPraise;
	
	private TextView mDescription;
	
	/**
	 * Package-visible so callers can also reach it through getBottomView to update the download
	 * progress text.
	 */
	AppDetailBottomView mBottomView;
	
	public AppDetailView(Context context) {
		super(context);
		mContext = context;
		
		setBackgroundColor(0xFFE4E8EC);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mDensity = metrics.density;
		
		// Computed before init so every layout step below can use it.
		mDefaultMargin = (int) (6 * mDensity);
		
		init();
	}
	
	public AppDetailBottomView getBottomView(){
		return mBottomView;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the scroll content's space reserved, so the title and
	 * bottom bars do not shift when the content is hidden.
	 */
	public void updateVisibility(boolean show){
		if(mScrollViewChild != null){
			mScrollViewChild.setVisibility(show?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * The title bar and bottom bar are added first because the scroll view's BELOW and ABOVE rules
	 * refer to their ids. The scroll sections are then appended in display order.
	 */
	private void init(){
		 addTitleView();
		 
		 mBottomView = new AppDetailBottomView(mContext);
		 // Gives the view an id so the scroll view's ABOVE rule below can refer to it.
		 mBottomView.setId(mBottomView.hashCode());
		 LayoutParams ll = new LayoutParams(
				 LayoutParams.MATCH_PARENT, (int) (48 * mDensity));
		 ll.addRule(ALIGN_PARENT_BOTTOM);
		 mBottomView.setLayoutParams(ll);
		 mBottomView.setBackgroundDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_detail_download_bg.9.png"));
		 addView(mBottomView);
		 mBottomView.getDownloadText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// nothing to open or download before updateDetailContent gave the app
				if (mDetail == null) {
					return;
				}
				// When RecommendUtils can build a start intent for the package, the app is
				// launched and no download logic runs.
				Intent startIntent = RecommendUtils.getStartIntent(mContext, mDetail.getPackname());
				if(startIntent != null){
					mContext.startActivity(startIntent);
					return ;
				}
				// a trailing '%' means a download is already in progress
				if("%".equals(mBottomView.getDownloadText().getText().subSequence(mBottomView.getDownloadText().length()-1, mBottomView.getDownloadText().length()))){
					// Only logs the current text, so tapping again during a download does not
					// start a second request.
					PBLog.i("COCOdetailview "+(String)mBottomView.getDownloadText().getText());
					
				}else{
					String recommendAdInfo = RecommendUtils.genRecommendDetailAdInfor(mDetail);
					// A finished download is installed instead of being fetched again, and the
					// click is still logged.
					if(RecommendUtils.isDownloaded(mContext, mDetail.getDownurl())){
						
						RecommendUtils.sendClickLog(mContext,recommendAdInfo);
						// The file name is the decoded last path segment of the download URL, so a
						// URL whose path ends in /game.apk maps to game.apk inside the download
						// directory.
						File file = resolveDownloadFile(Uri.decode(Uri.parse(mDetail.getDownurl())
								.getLastPathSegment()));
						if(file != null){
							RecommendUtils.startInstallActivity(mContext, file);
						}
						return ;
					}
					// Before downloading, reports the package name with progress 0 back to the
					// calling activity using result code 1001.
					Intent intent = new Intent();
					intent.putExtra("packageName", mDetail.getPackname());
					intent.putExtra("progress", 0);
					((Activity)mContext).setResult(1001, intent);
					
					RecommendUtils.sendClickLog(mContext,recommendAdInfo);
					
					// Shows progress 0 at once when the button still carries its fixed initial
					// label, instead of waiting for the first progress update.
					if(mBottomView.getDownloadText().getText().toString().equals("极速下载")){
						mBottomView.updateProgress(0);
					}
					
					// The download is queued with the package's URL, name and version code, and
					// with the same ad info string that was used for the click log.
					RecommendLogic logic = new RecommendLogic();
					DownloadClient.getInstance(mContext,logic.getMainHandler()).requestDownload(RecommendUtils.genDownloadUrlInfor(
							mDetail.getDownurl(),
							mDetail.getPackname(),
							mDetail.getVersionCode()), RecommendUtils.genRecommendDetailAdInfor(mDetail));
				}
			}
		});
		 
		 // Fills the space between the title bar and the bottom bar, which is why those two views
		 // needed ids before this point.
		 mScrollView = new ScrollView(mContext);
		 ll = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		 ll.addRule(BELOW, mTitleView.getId());
		 ll.addRule(ABOVE, mBottomView.getId());
		 mScrollView.setLayoutParams(ll);
		 addView(mScrollView);
		 // Stretches the child to at least the viewport height, so short content still fills the
		 // area between the bars.
		 mScrollView.setFillViewport(true);
		 
		 mScrollViewChild = new LinearLayout(mContext);
		 mScrollViewChild.setOrientation(LinearLayout.VERTICAL);
		 LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		 mScrollViewChild.setPadding(mDefaultMargin, 0, mDefaultMargin, 0);
		 mScrollViewChild.setLayoutParams(childLp);
		 mScrollView.addView(mScrollViewChild);
		 
		 // Sections are appended to mScrollViewChild in this order, which is also their
		 // top-to-bottom order on screen.
		 addTopAreaView();
		 
		 addHorizontalThumbView();
		 addPraiseView();
		 addDescriptionView();
		 
		 RecommendUtils.addEmptyPaddingView(mContext, mScrollViewChild, mDescription.getId());
	}
	
	/**
	 * Expects a non-null detail. mDetail is assigned first because updateThumbView,
	 * updatePraiseView and the description step all read the field rather than the parameter.
	 */
	public void updateDetailContent(RecommendAppDetail detail) {
		this.mDetail = detail;
		// Only icon strings that begin with "http" are loaded; any other value leaves the current
		// drawable in place. The placeholder is set again so it shows while the network image is
		// loading.
		if (!TextUtils.isEmpty(detail.getIcon()) && detail.getIcon().startsWith("http")) {
			mIcon.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_icon_default.png"));
			mIcon.setImageUrl(detail.getIcon(),
					VolleyRequestQueue.getImageLoader(mContext));
		}
		
		mName.setText(detail.getName());
		mDlCount.setText(detail.getNum() + "次下载");
		mSize.setText(RecommendUtils.getAppSize(detail.getSize()));
		
		updateThumbView();
		updatePraiseView();
		
		// description
		mDescription.setText(Html.fromHtml(mDetail.getIntro()));
		mBottomView.getDownloadText().setTag(mDetail.getPackname());
		mBottomView.initDownloadView(mDetail.getPackname(), mDetail.getDownurl());
		
		// The content is made visible only after every widget has been filled.
		updateVisibility(true);
	}
	
	/**
	 * Joins the name onto the download directory under external storage and returns the file only
	 * if its canonical path stays inside that directory. A name such as "../other.apk" resolves
	 * outside it and gives null, as does an IOException during canonicalization.
	 */
	private static File resolveDownloadFile(String name) {
		File base = new File(Environment.getExternalStorageDirectory()
				+ File.separator + EngineConstants.downloadPath);
		File file = new File(base.getPath() + File.separator + name);
		try {
			// The separator is appended so that a sibling directory whose name merely begins with
			// the download directory's name fails the prefix check.
			String basePath = base.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			PBLog.i("detailview " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * One listener is shared by every thumbnail; each thumbnail's tag holds its index, which
	 * showFullScreenImage reads.
	 */
	private OnClickListener mImageZoomListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showFullScreenImage(v);
		}
	};
	
	/**
	 * Title bar 48 dp high, with a back button that finishes the hosting Activity and a title
	 * placed to its right. Its id is set so the scroll view can sit below it.
	 */
	private void addTitleView(){
		mTitleView = new RelativeLayout(mContext);
		
		float tempDensity = mContext.getResources().getDisplayMetrics().density;
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * tempDensity));
		mTitleView.setBackgroundColor(0xFF3BAA24);
		mTitleView.setLayoutParams(ll);
		mTitleView.setId(mTitleView.hashCode());
		
		addView(mTitleView);
		ImageView back = new ImageView(mContext);
		back.setId(back.hashCode());
		LayoutParams ll2 = new LayoutParams(RecommendUtils.getDensitySize(90, mDensity), RecommendUtils.getDensitySize(73, mDensity));
		ll2.addRule(CENTER_VERTICAL);
		back.setImageDrawable(RecommendUtils.getSelectorDrawable(mContext, "punchbox_rec_hdpi_back.png", "punchbox_rec_hdpi_back_click.png"));
		back.setClickable(true);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
		back.setLayoutParams(ll2);
		
		mTitleView.addView(back);
		
		TextView title = new TextView(mContext);
		LayoutParams ll3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.setText("应用详情");
		title.setGravity(Gravity.CENTER);
		
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		
		ll3.addRule(RelativeLayout.RIGHT_OF, back.getId());
		ll3.addRule(RelativeLayout.CENTER_VERTICAL);
		title.setLayoutParams(ll3);
		mTitleView.addView(title);
	}
	
	/**
	 * A 96 dp row inside the scroll content with an 80 dp icon on the left. The name sits to the
	 * right of the icon, aligned with its top. The download count goes under the name, and the
	 * size goes to the right of the count.
	 */
	private void addTopAreaView(){
		RelativeLayout topAreaView = new RelativeLayout(mContext);
		topAreaView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (96 * mDensity)));
		mScrollViewChild.addView(topAreaView);
		
		// icon
		mIcon = new NetworkImageView(mContext);
		mIcon.setId(mIcon.hashCode());
		LayoutParams ll = new LayoutParams((int) (80 * mDensity),
				(int) (80 * mDensity));
		mIcon.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_icon_default.png"));
		ll.addRule(RelativeLayout.CENTER_VERTICAL);
		ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mIcon.setLayoutParams(ll);
		topAreaView.addView(mIcon);
		
		// name
		mName = new TextView(mContext);
		mName.setId(mName.hashCode());
		LayoutParams ll2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ll2.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
		ll2.addRule(RelativeLayout.ALIGN_TOP, mIcon.getId());
		ll2.setMargins(mDefaultMargin, mDefaultMargin * 2, 0, 0);
		mName.setLayoutParams(ll2);

		mName.setSingleLine(true);
		mName.setEllipsize(TruncateAt.END);
		mName.setTextColor(Color.BLACK);
		mName.setTextSize(14);
		topAreaView.addView(mName);
		
		// downloadCount
		mDlCount = new TextView(mContext);
		mDlCount.setId(mDlCount.hashCode());
		LayoutParams ll3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ll3.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
		// BELOW and ALIGN_LEFT on the name's id keep the count lined up under the name's left
		// edge, whatever length the name has.
		ll3.addRule(RelativeLayout.BELOW, mName.getId());
		ll3.addRule(RelativeLayout.ALIGN_LEFT, mName.getId());
		ll3.setMargins(0, mDefaultMargin * 2, 0, 0);
		mDlCount.setLayoutParams(ll3);

		mDlCount.setSingleLine(true);
		mDlCount.setEllipsize(TruncateAt.END);
		mDlCount.setTextColor(0xFF787878);
		mDlCount.setTextSize(12);
		topAreaView.addView(mDlCount);
		
		// app size
		mSize = new TextView(mContext);
		mSize.setId(mSize.hashCode());
		LayoutParams ll4 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Aligning the size's top to the count keeps both on one baseline, with mDefaultMargin
		// between them.
		ll4.addRule(RelativeLayout.RIGHT_OF, mDlCount.getId());
		ll4.addRule(RelativeLayout.BELOW, mName.getId());
		ll4.addRule(RelativeLayout.ALIGN_TOP, mDlCount.getId());
		ll4.setMargins(mDefaultMargin, 0, 0, 0);		
		mSize.setLayoutParams(ll4);

		mSize.setSingleLine(true);
		mSize.setEllipsize(TruncateAt.END);
		mSize.setTextColor(0xFF787878);
		mSize.setTextSize(12);
		topAreaView.addView(mSize);
	}
	
	/**
	 * Creates the thumbnail strip: a CustomHSView linked to the outer scroll view, holding one
	 * horizontal LinearLayout that updateThumbView fills.
	 */
	private void addHorizontalThumbView(){
		mHsView = new CustomHSView(mContext);
		mHsView.setParentView(mScrollView);
		
		boolean isTablet = AppUtils.isTablet(mContext);
		
		LinearLayout.LayoutParams deLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) ((isTablet?340:170) * mDensity));
		mHsView.setPadding(0, mDefaultMargin, 0, mDefaultMargin);
		mHsView.setLayoutParams(deLayout);
		mHsView.setBackgroundColor(Color.WHITE);
		mScrollViewChild.addView(mHsView);
		
		mHsLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams thumbLy = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) ((isTablet?324:162) * mDensity));
		thumbLy.gravity = Gravity.CENTER_VERTICAL;
		mHsLayout.setLayoutParams(thumbLy);
		mHsLayout.setGravity(Gravity.CENTER_VERTICAL);
		mHsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHsLayout.setBackgroundColor(Color.WHITE);
		mHsView.addView(mHsLayout);
		mHsLayout.removeAllViews();
	}
	
	/**
	 * Adds one NetworkImageView per thumbnail URL. When the array is null or empty, the strip is
	 * hidden with GONE so it takes no space.
	 */
	private void updateThumbView(){
		if(mDetail.getThumbs() != null && mDetail.getThumbs().length != 0){
			mHsView.setVisibility(View.VISIBLE);
			int thumbMargin = (int) (4 * mDensity);
			
			boolean isTablet = AppUtils.isTablet(mContext);
			for (int i = 0; i < mDetail.getThumbs().length; i++) {
				NetworkImageView thumb = new NetworkImageView(mContext);
				// Each thumbnail is 114 x 162 dp, or 228 x 324 dp on tablets, with a 4 dp margin
				// on every side.
				RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
						(int) ((isTablet?228:114) * mDensity), (int) ((isTablet?324:162) * mDensity));
				tParams.setMargins(thumbMargin, thumbMargin, thumbMargin,
						thumbMargin);

				// The loop index is stored as the tag, so the full-screen viewer can open at the
				// image that was tapped.
				thumb.setTag(i);
				thumb.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_detail_default.png"));
				thumb.setScaleType(ScaleType.FIT_XY);
				thumb.setLayoutParams(tParams);
				thumb.setPadding(mDefaultMargin, 0, mDefaultMargin, 0);
				thumb.setImageUrl(mDetail.getThumbs()[i],
						VolleyRequestQueue.getImageLoader(mContext));
				thumb.setClickable(true);
				thumb.setOnClickListener(mImageZoomListener);
				mHsLayout.addView(thumb);

			}
		}else {
			mHsView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A 48 dp white row split into two equal-weight halves for the like and dislike counts,
	 * separated by a thin vertical line.
	 */
	private void addPraiseView(){
		// praise 
		mPraiseView = new LinearLayout(mContext);
		LinearLayout.LayoutParams praiseLy = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (48 * mDensity));
		mPraiseView.setOrientation(LinearLayout.HORIZONTAL);
		mPraiseView.setBackgroundColor(Color.WHITE);
		praiseLy.setMargins(0, mDefaultMargin, 0, mDefaultMargin);
		mPraiseView.setLayoutParams(praiseLy);
		mScrollViewChild.addView(mPraiseView);
		
		LinearLayout praiseChild = new LinearLayout(mContext);
		LinearLayout.LayoutParams praiseChildLy = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		praiseChildLy.weight = 1;
		praiseChildLy.gravity = Gravity.CENTER;
		praiseChild.setLayoutParams(praiseChildLy);
		praiseChild.setGravity(Gravity.CENTER);
		mPraiseView.addView(praiseChild);
		
		mPraise = new TextView(mContext);
		LayoutParams praiseTvLy = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		praiseTvLy.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPraise.setLayoutParams(praiseTvLy);
		Drawable praiseDrawable = RecommendUtils.getDrawable(mContext, "punchbox_rec_detail_praise.png");
		// Bounds must be set explicitly because setCompoundDrawables draws with the drawable's own
		// bounds instead of its intrinsic size.
		praiseDrawable.setBounds(0, 0, RecommendUtils.getDensitySize((int) (praiseDrawable.getIntrinsicWidth() * mDensity), mDensity), RecommendUtils.getDensitySize((int) (praiseDrawable.getIntrinsicHeight() * mDensity), mDensity));
		mPraise.setCompoundDrawables(praiseDrawable, null, null, null);
		mPraise.setCompoundDrawablePadding(mDefaultMargin);
		mPraise.setTextColor(Color.BLACK);
		mPraise.setTextSize(14);
		mPraise.setGravity(Gravity.CENTER);
		praiseChild.addView(mPraise);
		
		// The divider is 2 raw pixels wide, not dp, and uses the same color as the page
		// background.
		View line = new View(mContext);
		LinearLayout.LayoutParams lineLy = new LinearLayout.LayoutParams(
				2, LayoutParams.MATCH_PARENT);
		line.setBackgroundColor(0xFFE4E8EC);
		line.setLayoutParams(lineLy);
		mPraiseView.addView(line);
		
		LinearLayout unPraiseLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams unPraiseLayoutLy = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		unPraiseLayoutLy.weight = 1;
		unPraiseLayoutLy.gravity = Gravity.CENTER;
		unPraiseLayout.setLayoutParams(unPraiseLayoutLy);
		unPraiseLayout.setGravity(Gravity.CENTER);
		mPraiseView.addView(unPraiseLayout);
		
		mUnPraise = new TextView(mContext);
		LayoutParams unPraiseLy = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		unPraiseLy.addRule(RelativeLayout.CENTER_IN_PARENT);
		mUnPraise.setLayoutParams(unPraiseLy);
		Drawable unPraiseDrawable = RecommendUtils.getDrawable(mContext, "punchbox_rec_detail_unpraise.png");
		unPraiseDrawable.setBounds(0, 0, RecommendUtils.getDensitySize((int) (unPraiseDrawable.getIntrinsicWidth() * mDensity), mDensity), RecommendUtils.getDensitySize((int) (unPraiseDrawable.getIntrinsicHeight() * mDensity), mDensity));
		mUnPraise.setCompoundDrawables(unPraiseDrawable, null, null, null);
		mUnPraise.setCompoundDrawablePadding(mDefaultMargin);
		mUnPraise.setTextColor(Color.BLACK);
		mUnPraise.setTextSize(14);
		mUnPraise.setGravity(Gravity.CENTER);
		unPraiseLayout.addView(mUnPraise);
	}
	
	/**
	 * Each label is followed by the count from mDetail in full-width brackets; this is called only
	 * from updateDetailContent, after mDetail is set.
	 */
	private void updatePraiseView(){
		mPraise.setText("喜欢（" + mDetail.getPraise() + "）");
		mUnPraise.setText("一般（" + mDetail.getUnpraise() + "）");
	}
	
	/**
	 * Adds a card with a fixed heading, a dashed separator under it and the description text
	 * below, all left-aligned to the heading. The ids are set so these RelativeLayout rules can
	 * refer to them.
	 */
	private void addDescriptionView(){
		RelativeLayout descriptionArea = new RelativeLayout(mContext);
		LayoutParams descriptionAreaLy = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		descriptionArea.setBackgroundDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_card_bg.9.png"));
		descriptionAreaLy.setMargins(0, mDefaultMargin, 0, 0);
		descriptionArea.setLayoutParams(descriptionAreaLy);
		mScrollViewChild.addView(descriptionArea);
	
		TextView title = new TextView(mContext);
		title.setId(title.hashCode());
		LayoutParams titleLy = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLy.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLy.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLy.setMargins(mDefaultMargin, mDefaultMargin, 0, 0);
		title.setLayoutParams(titleLy);
		title.setSingleLine(true);
		title.setEllipsize(TruncateAt.END);
		title.setTextColor(Color.BLACK);
		title.setTextSize(14);
		title.setText("应用描述");
		descriptionArea.addView(title);
		
		View itemLine = new View(mContext);
		itemLine.setId(itemLine.hashCode());
		LayoutParams itemLineLy = new LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		itemLineLy.addRule(RelativeLayout.ALIGN_LEFT, title.getId());
		itemLineLy.addRule(RelativeLayout.BELOW, title.getId());
		itemLineLy.setMargins(0, mDefaultMargin, 0, 0);
		itemLine.setLayoutParams(itemLineLy);
		itemLine.setBackgroundDrawable(RecommendUtils.genDashLine(0xFFD8D8D8, 2, 6, 3));
		descriptionArea.addView(itemLine);
		
		mDescription = new TextView(mContext);
		mDescription.setId(mDescription.hashCode());
		LayoutParams descriptionTvLy = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descriptionTvLy.addRule(RelativeLayout.BELOW, itemLine.getId());
		descriptionTvLy.addRule(RelativeLayout.ALIGN_LEFT, title.getId());
		descriptionTvLy.setMargins(0, mDefaultMargin, 0, mDefaultMargin);
		mDescription.setLayoutParams(descriptionTvLy);
		mDescription.setTextColor(Color.BLACK);
		mDescription.setTextSize(14);
		mDescription.setLineSpacing(3, 1);
		descriptionArea.addView(mDescription);
		
		RecommendUtils.addEmptyPaddingView(mContext, descriptionArea, mDescription.getId());
	}
	
	/**
	 * Opens the full-screen viewer with the tapped thumbnail's index as "seq" and the whole URL
	 * array as "url". NEW_TASK is set because the start goes through the stored Context.
	 */
	final void showFullScreenImage(View v) {
        Intent intent = new Intent(mContext, RecommendAppDetailFullScreenImage.class);
        intent.putExtra("seq", (Integer) v.getTag());
        intent.putExtra("url", mDetail.getThumbs());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
