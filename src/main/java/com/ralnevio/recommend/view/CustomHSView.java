/*
 * A horizontal scroller for use inside a vertical ScrollView, keeping horizontal drags for itself
 * and passing steep ones to the parent. On touch down it tells the parent not to intercept. On
 * each move it compares the drag angle with 67.5°: mostly horizontal drags scroll this view, and
 * others release the parent and are not consumed. setParentView must be called before any touch
 * arrives, because the parent is used without a null check.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class CustomHSView extends HorizontalScrollView
{
    /**
     * 为了防止出现误判，设置临界角度为67.5度.
     */
    private static final double CRITICAL_RATE_VALUE = Math.tan(Math.toRadians(67.5));
    /**
     * Minimum horizontal travel in raw pixels before a drag counts as horizontal.
     */
    private static final int DEFAULT_GAP    = 20;

    /**
     * 父容器ScrollView，现需要禁止父容器ScrollView滑动.
     */
    private ScrollView          mParentView;
    /**
     * Touch-down position; onTouchEvent measures every move from it.
     */
    private float               mDownX;
    private float               mDownY;

    public void setParentView(ScrollView parentView)
    {
        this.mParentView = parentView;
    }

    public CustomHSView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            mDownY = event.getY();
            mDownX = event.getX();
            mParentView.requestDisallowInterceptTouchEvent(true);
            break;
        }
        default:
            break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_MOVE:
        {
            float dx = Math.abs(mDownX - ev.getX());
            float dy = Math.abs(mDownY - ev.getY());
            // For example, dx 30 and dy 60 give 2, below tan 67.5° (about 2.414), so the view
            // keeps scrolling; dy 90 gives 3 and passes the drag to the parent.
            double rate = Math.abs(dy / dx);
            /** 滑动角度在规定范围内，则不拦截事件 */
            if ((dx > DEFAULT_GAP && rate < CRITICAL_RATE_VALUE))
                return super.onTouchEvent(ev);
            else
            {
                mParentView.requestDisallowInterceptTouchEvent(false);
                return false;
            }

        }
        case MotionEvent.ACTION_UP:
            // On lift the parent is again told not to intercept, as it is on touch down.
            mParentView.requestDisallowInterceptTouchEvent(true);
            break;
        default:
        }
        return super.onTouchEvent(ev);
    }
}
