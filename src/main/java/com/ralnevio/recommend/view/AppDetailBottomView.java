/*
 * Builds, in code, a download bar that sits along the bottom of an app-detail screen: a 48dp
 * background strip holding a horizontal progress bar laid exactly under a clickable text button.
 * The constructor computes density-based sizes and then calls init, so the text and progress bar
 * exist before any public method runs. updateProgress drives both the label and the bar from one
 * 0–100 value. initDownloadView hands the same text view to RecommendDownloadViewUtil together
 * with a launch intent for the package. getDownloadText exposes that text view to callers.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.util.RecommendDownloadViewUtil;
import com.ralnevio.recommend.util.RecommendUtils;

/**
 * 应用详情页底部下载布局
 */
@SuppressWarnings("deprecation")
public class AppDetailBottomView extends RelativeLayout {

    private Context mContext;
    private float mDensity;
    private int mDefaultMargin;

    private ProgressBar mProgressBar;

    private TextView mText;

    public AppDetailBottomView(Context context) {
        super(context);
        mContext = context;
        mDensity = getResources().getDisplayMetrics().density;
        // Six density-independent pixels, for example 12 px at density 2.0, used as the inset of
        // the text on all four sides inside the 48dp strip.
        mDefaultMargin = (int) (6 * mDensity);

        init();
    }

    /**
     * The value is meant to be on the 0–100 scale set by setMax(100): 45 shows "45%", and only
     * exactly 100 shows the install label. The text's selector background is cleared on every call
     * so the progress drawable behind the text becomes visible.
     */
    public void updateProgress(int progress) {
        if (mText != null) {
            if (progress != 100) {
                mText.setText(progress + "%");
            } else {
                mText.setText("安装");
            }
            mText.setBackgroundDrawable(null);
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Resolves a start intent for the package through RecommendUtils and passes it with the url
     * and the text view to RecommendDownloadViewUtil, which prepares the button text; mText is
     * already set because init runs in the constructor.
     */
    public void initDownloadView(String mPackageName,String url){
        Intent intent = RecommendUtils.getStartIntent(mContext, mPackageName);
        RecommendDownloadViewUtil.initdownloadText(mContext, intent, mText, url);
    }

    private void init() {
        // 下载背景
        RelativeLayout bgRelativeLayout = new RelativeLayout(mContext);
        // The view's own hashCode serves as its id so RelativeLayout rules can refer to it.
        bgRelativeLayout.setId(bgRelativeLayout.hashCode());
        LayoutParams bgRelativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * mDensity));
        bgRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bgRelativeLayout.setLayoutParams(bgRelativeLayoutParams);
        bgRelativeLayout.setBackgroundDrawable(RecommendUtils.getDrawable(mContext,
                "punchbox_rec_detail_download_bg.9.png"));
        addView(bgRelativeLayout);

        // 下载按钮
        mText = new TextView(mContext);
        mText.setId(mText.hashCode());
        LayoutParams downloadTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        downloadTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        downloadTextLayoutParams.setMargins(mDefaultMargin, mDefaultMargin, mDefaultMargin,
                mDefaultMargin);
        mText.setLayoutParams(downloadTextLayoutParams);
        mText.setClickable(true);
        mText.setBackgroundDrawable(RecommendUtils.getSelectorDrawable(mContext,
                "punchbox_rec_download.9.png", "punchbox_rec_download_click.9.png"));

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setId(mProgressBar.hashCode());
        LayoutParams mProgressBarparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Aligning all four edges to the text makes the bar cover exactly the text's margined
        // bounds instead of using its wrap_content size.
        mProgressBarparams.addRule(RelativeLayout.ALIGN_LEFT, mText.getId());
        mProgressBarparams.addRule(RelativeLayout.ALIGN_TOP, mText.getId());
        mProgressBarparams.addRule(RelativeLayout.ALIGN_RIGHT, mText.getId());
        mProgressBarparams.addRule(RelativeLayout.ALIGN_BOTTOM, mText.getId());
        mProgressBar.setLayoutParams(mProgressBarparams);
        mProgressBar.setProgressDrawable(RecommendUtils.getProgressLayerListDrawable(mContext));
        mProgressBar.setMax(100);
        // The bar is added before the text, so the text is drawn on top of it.
        bgRelativeLayout.addView(mProgressBar);

        mText.setText("极速下载");
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(14);
        mText.setGravity(Gravity.CENTER);
        bgRelativeLayout.addView(mText);
    }

    public TextView getDownloadText() {
        return mText;
    }
}
