/*
 * Shows a countdown as white centered text over a shape background. startTimer schedules a
 * CountdownTask every second, and stopTimer cancels it and drops the listener and handler. A
 * SizeSyncListener keeps measuredWidth and measuredHeight in step with the laid-out size.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Timer;

public class CountdownTextView extends TextView {

	DismissCallback timeoutListener = null;
	String unitText = "秒";
	int time = 15;
	private Timer timer = null;
	/**
	 * Bound to the looper of the thread that creates the view; stopTimer removes tickRunnable from
	 * it and then sets it to null.
	 */
	Handler handler = new Handler();
	/**
	 * Placeholders until the first pre-draw pass copies the real measured size.
	 */
	int measuredWidth = 120;
	int measuredHeight = 70;
	
	Runnable tickRunnable = new CountdownRunnable(this);
	
	/**
	 * Field initializers run after super() and before the constructor body, so this shape exists
	 * when createBackground reads it.
	 */
	Shape backgroundShape = new BackgroundShape(this);

	public CountdownTextView(Context context) {
		super(context);

		this.setBackgroundDrawable(createBackground());

		this.setTextColor(Color.WHITE);
		this.setTextSize(18);
		this.setPadding(10, 7, 10, 7);
		this.setGravity(Gravity.CENTER);

		// 注册监听器，获取TextView实际宽高
		getViewTreeObserver().addOnPreDrawListener(new SizeSyncListener(this));
	}

	/**
	 * 设置倒计时时间数,单位秒
	 */
	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * 设置计时结束监听器
	 */
	public void setOnTimeoutListener(DismissCallback timeoutListener) {
		this.timeoutListener = timeoutListener;
	}

	/**
	 * 开始倒计时运行
	 */
	public void startTimer() {
		timer = new Timer();
		// First run at once, then every 1000 ms.
		timer.schedule(new CountdownTask(this), 0, 1000);
	}

	/**
	 * 停止倒计时运行，清除资源
	 */
	public void stopTimer() {
		// Needs an earlier startTimer, since timer is null until then.
		timer.cancel();
		timer = null;
		timeoutListener = null;
		handler.removeCallbacks(tickRunnable);
		handler = null;
	}

	/**
	 * 计时条背景填充
	 */
	private Drawable createBackground() {
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setShape(backgroundShape);

		return drawable;
	}
}
