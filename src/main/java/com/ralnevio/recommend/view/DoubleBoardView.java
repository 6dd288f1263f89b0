/*
 * A horizontal row of two equal-width app cards. addLayoutView adds a left card and a right card,
 * each wrapped in a LinearLayout of width 0 and weight 1, so both halves share the row width
 * equally. A missing second app still gets its slot, hidden, so the first card keeps half the
 * width.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnevio.recommend.gsonobjects.RecommendAppItem;

public class DoubleBoardView extends LinearLayout
{
    private Context mContext;
    private int     mDefaultMargin;

    public DoubleBoardView(Context context)
    {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        float density = mContext.getResources().getDisplayMetrics().density;
        mDefaultMargin = (int) (6 * density);
    }

    /**
     * getChildAt(1) is the second slot only when the row was empty before this call; each call
     * appends two more slots.
     */
    public void addLayoutView(RecommendAppItem app1, RecommendAppItem app2)
    {
        addItemView(app1, true);
        addItemView(app2, false);
        // INVISIBLE keeps the empty slot's space, so a lone left card does not stretch across the
        // whole row.
        if (app2 == null)
            getChildAt(1).setVisibility(View.INVISIBLE);
    }

    private void addItemView(RecommendAppItem app, boolean isLeftView)
    {
        LinearLayout baseLayout;
        DoubleBoardItemView itemView;
        LinearLayout.LayoutParams layoutParams;
        baseLayout = new LinearLayout(mContext);
        layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        // Outer edges get the full 6 dp and inner edges half of it, so the gap between cards
        // equals the outer margin; at density 2 that is 12 px outside and 6 + 6 px between.
        // Integer halving loses a pixel on odd margins: 9 gives 4 + 4.
        layoutParams.setMargins(isLeftView ? mDefaultMargin : mDefaultMargin / 2, mDefaultMargin, isLeftView ? mDefaultMargin / 2
                : mDefaultMargin, 0);
        baseLayout.setLayoutParams(layoutParams);
        
        Drawable dwBackground = null;
        itemView = new DoubleBoardItemView(mContext);
        // With a null app the card keeps no children, leaving an empty slot.
        if (app != null)
            itemView.initItemView(app);
        
        baseLayout.addView(itemView);
        addView(baseLayout);
    }
}
