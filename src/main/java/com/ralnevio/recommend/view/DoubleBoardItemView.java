/*
 * A card that shows one recommended app: a network-loaded icon, its name, a size and download
 * count line, a one-line description and a download button. initItemView builds the child views
 * only on its first call and reuses them afterwards. Every call then reapplies content, ids and
 * layout rules through the init helpers. Pixel sizes are dp values times density and times mRatio,
 * so setRatio must come before the first initItemView to affect the card height. The background is
 * a nine-patch selector chosen by screen dpi.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.android.volley.toolbox.NetworkImageView;

public class DoubleBoardItemView extends RelativeLayout
{
    private Context         mContext;
    /**
     * Scale factor for sizes and text in this card; 1 means no scaling.
     */
    private float           mRatio;
    private NetworkImageView mIcon;
    private TextView        mName;
    private TextView        mSize;
    private TextView        mDCount;
    private TextView        mDownloadText;
    private ImageView       mDownloadIcon;
    private LinearLayout    mDownloadLayout;
    private LinearLayout    mDownloadView;
    private float           mDensity;
    private int             mDpi;
    private int             mThirdFontSize;
    /**
     * 6 dp in pixels; used as the right margin of the download column.
     */
    private int             mDefaultMargin;

    public DoubleBoardItemView(Context context)
    {
        super(context);
        mRatio = 1;
        mContext = context;
        mDpi = getResources().getDisplayMetrics().densityDpi;
        mThirdFontSize = RecommendUtils.getThirdFontSize(mDpi);
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mDefaultMargin = (int) (6 * mDensity);
        setClickable(true);
        // At 400 dpi or above the 400dpi background is used; both branches use the same pressed
        // image.
        if (mDpi >= 400)
            setBackgroundDrawable(RecommendUtils.getNinePatchSelectorDrawable(mContext,
                    RecommendUtils.getNinePatchDrawable(mContext, "punchbox_rec_card_bg_400dpi.9.png"),
                    RecommendUtils.getNinePatchDrawable(mContext, "punchbox_rec_card_bg_400dpi_click.9.png")));
        else
            setBackgroundDrawable(RecommendUtils.getNinePatchSelectorDrawable(mContext,
                    RecommendUtils.getNinePatchDrawable(mContext, "punchbox_rec_card_bg.9.png"),
                    RecommendUtils.getNinePatchDrawable(mContext, "punchbox_rec_card_bg_400dpi_click.9.png")));

    }

    public void setRatio(float ratio)
    {
        mRatio = ratio;
    }

    public void initItemView(RecommendAppItem item)
    {
        LinearLayout linearLayout;
        RelativeLayout relativeLayout;
        RelativeLayout.LayoutParams layoutParams;
        // Only an empty card builds its children, so reusing the view for another item only
        // rebinds content.
        if (getChildCount() == 0)
        {
            relativeLayout = new RelativeLayout(mContext);
            // Card content height is 80 dp times the ratio; at density 3 and ratio 1 that is 240
            // px.
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (80 * mDensity * mRatio));
            relativeLayout.setLayoutParams(layoutParams);
            LinearLayout downloadLayout = null;
            ImageView downloadIcon = null;
            RelativeLayout baseRelativeLayout = new RelativeLayout(mContext);
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            baseRelativeLayout.setLayoutParams(layoutParams);

            mIcon = new NetworkImageView(mContext);
            baseRelativeLayout.addView(mIcon);

            // Download layout
            linearLayout = new LinearLayout(mContext);
            mDownloadLayout = linearLayout;
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // RelativeLayout rules refer to siblings by id, so each view gets its own hash code as
            // an id; the size and description views use this column's id to stay to its left.
            linearLayout.setId(linearLayout.hashCode());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            layoutParams.setMargins(0, 0, mDefaultMargin, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mIcon.getId());
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
            downloadLayout = linearLayout;
            downloadIcon = new ImageView(mContext);
            mDownloadView = downloadLayout;
            mDownloadIcon = downloadIcon;
            linearLayout.addView(downloadIcon);

            mDownloadText = new TextView(mContext);
            linearLayout.addView(mDownloadText);
            baseRelativeLayout.addView(linearLayout);
            // Download layout end
            mName = new TextView(mContext);
            baseRelativeLayout.addView(mName);

            mSize = new TextView(mContext);
            baseRelativeLayout.addView(mSize);

            mDCount = new TextView(mContext);
            baseRelativeLayout.addView(mDCount);

            relativeLayout.addView(baseRelativeLayout);
            addView(relativeLayout);
        }

        // Order matters: the icon id is set first because the name, size and description rules
        // refer to it, and the size line must have its id before the description is placed below
        // it.
        initIconView(mIcon, item.getIcon());
        initNameView(mName, item.getName());

        // The size line ends left of the download column, whose id was set when the views were
        // built.
        initSizeView(mSize, mDownloadLayout.getId(), item == null ? 0 : item.getSize(), item == null ? "0" : item.getNum());
        initDiscription(mDCount, mDownloadLayout.getId(), item.getIntro());
        initDownloadTextView(mDownloadText);
        initDownloadView(mDownloadIcon);
    }

    public TextView getName()
    {
        return mName;
    }

    public TextView getSize()
    {
        return mSize;
    }

    public TextView getDCount()
    {
        return mDCount;
    }

    public ViewGroup getDownloadView()
    {
        return mDownloadView;
    }

    public NetworkImageView getIcon()
    {
        return mIcon;
    }

    private void initIconView(NetworkImageView iconView, String url)
    {
        iconView.setId(iconView.hashCode());
        // Square icon of 64 dp times the ratio with 8 dp padding; at density 2 and ratio 1 that is
        // 128 px with 16 px padding.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (64 * mDensity * mRatio),
                (int) (64 * mDensity * mRatio));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int padding = (int) (8 * mDensity * mRatio);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setLayoutParams(layoutParams);
        Drawable defaultIcon = null;
        // The default image is shown first and remains until the Volley loader supplies the image
        // at url.
        iconView.setImageDrawable(RecommendUtils.getDrawable(mContext, "punchbox_rec_icon_default.png"));
        iconView.setImageUrl(url, VolleyRequestQueue.getImageLoader(mContext));
    }

    private void initNameView(TextView textView, String name)
    {
        textView.setId(textView.hashCode());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setText(name);
        textView.setTextColor(0xff3c3c3c);
        // TextView.setTextSize(float) reads the value as sp, so only mRatio scales the text here,
        // not density.
        textView.setTextSize(16 * mRatio);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mIcon.getId());
        layoutParams.setMargins((int) (8 * mDensity * mRatio), (int) (5 * mDensity * mRatio), 0, 0);
        textView.setLayoutParams(layoutParams);
        Drawable dwBackground = null;
        textView.setSingleLine();
        textView.setEllipsize(TruncateAt.END);
    }

    private void initDownloadView(ImageView iconView)
    {
        iconView.setId(iconView.hashCode());
        // The button width is 140 scaled by mRatio before the density conversion; the height of 70
        // is not scaled by mRatio.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RecommendUtils.getDensitySize((int)(140 * mRatio), mDensity),
                RecommendUtils.getDensitySize(70, mDensity));
        // Two images, a normal one and a pressed one, are passed to getSelectorDrawable for the
        // button.
        iconView.setImageDrawable(RecommendUtils.getSelectorDrawable(mContext,
                "punchbox_rec_board_download.png",
                "punchbox_rec_board_download_click.png"));
        iconView.setScaleType(ScaleType.FIT_CENTER);
        iconView.setLayoutParams(layoutParams);
        // The button image handles its own clicks, so a tap on it can be handled apart from a tap
        // on the whole card.
        iconView.setClickable(true);
    }

    private void initDownloadTextView(TextView textView)
    {
        textView.setId(textView.hashCode());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Two spaces give the text view one line of height under the button while showing nothing.
        textView.setText("  ");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff3baa24);
        textView.setTextSize(12 * mRatio);
        textView.setLayoutParams(layoutParams);
    }

    private void initDiscription(TextView textView, int anchorId, String discription)
    {
        textView.setId(textView.hashCode());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setText(discription);
        textView.setTextColor(0xffa3a3a3);
        textView.setTextSize(14 * mRatio);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
        // The description sits below the size line, right of the icon and left of the download
        // column, and is pinned to the bottom.
        layoutParams.addRule(RelativeLayout.BELOW, mSize.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.LEFT_OF, anchorId);
        layoutParams.setMargins((int) (8 * mDensity * mRatio), (int) (2 * mDensity * mRatio), (int) (14 * mDensity * mRatio), 0);
        textView.setGravity(Gravity.TOP | Gravity.LEFT);
        textView.setLayoutParams(layoutParams);
        Drawable dwBackground = null;
        textView.setMaxLines(1);
        textView.setEllipsize(TruncateAt.END);
    }

    private void initSizeView(TextView textView, int anchorId, int size, String count)
    {
        textView.setId(textView.hashCode());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setText(RecommendUtils.getAppSize(size));
        // The text is the formatted size, a bar, then the count with a fixed suffix; for example,
        // count "120" gives the size text, "|120" and the suffix.
        textView.append("|");
        textView.append(count + "\u6b21\u4e0b\u8f7d");
        textView.setTextColor(0xffa3a3a3);
        textView.setTextSize(12 * mRatio);
        layoutParams.addRule(RelativeLayout.BELOW, mName.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
        layoutParams.addRule(RelativeLayout.LEFT_OF, anchorId);
        layoutParams.setMargins((int) (8 * mDensity * mRatio), (int) (2 * mDensity * mRatio), 0, 0);
        textView.setLayoutParams(layoutParams);
        Drawable dwBackground = null;
        textView.setSingleLine(true);
        textView.setEllipsize(TruncateAt.END);
    }
}
