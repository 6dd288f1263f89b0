/*
 * Builds the "load more" footer row: a centred horizontal strip 32 dp high holding a label and a
 * small indeterminate spinner. It creates no behaviour of its own; CustomAppListView takes the
 * label and spinner through the two getters and switches their visibility when a load starts or
 * ends. All child views are created in the constructor, so the getters never return null.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomListFooterView extends RelativeLayout
{
    private Context         mContext;

    private TextView        mMore;

    private ProgressBar     mMoreProgress;

    private float           mDensity;

    public CustomListFooterView(Context context)
    {
        super(context);
        mContext = context;
        // Pixels per dp, used to turn the 32 dp heights into pixels; for example, density 2 gives
        // 64 px.
        mDensity = mContext.getResources().getDisplayMetrics().density;
        init();
    }

    private void init()
    {
        LinearLayout layout;
        layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (32 * mDensity)));
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        mMore = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (32 * mDensity));
        // The 8-pixel right margin between label and spinner is raw pixels and is not scaled by
        // density.
        layoutParams.setMargins(0, 0, 8, 0);
        mMore.setLayoutParams(layoutParams);
        mMore.setGravity(Gravity.CENTER_VERTICAL);
        mMore.setText("\u52a0\u8f7d\u66f4\u591a\u6570\u636e");
        layout.addView(mMore);
        // The small inverse style gives a compact spinner; setIndeterminate keeps it animating
        // with no progress value.
        mMoreProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmallInverse);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mMoreProgress.setLayoutParams(layoutParams2);
        mMoreProgress.setIndeterminate(true);

        layout.addView(mMoreProgress);
        addView(layout);
    }

    public TextView getFooterTextView()
    {
        return mMore;
    }

    public ProgressBar getFooterProgress()
    {
        return mMoreProgress;
    }
}
