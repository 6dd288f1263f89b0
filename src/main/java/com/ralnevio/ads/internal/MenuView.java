/*
 * Builds the share popup's two full-width rows, ids 12347 and 12348, each 50 dp tall with 20 sp
 * text and the control bar's background drawable. Clicks go to the owner's onClick, which either
 * opens the URL in an external browser or just closes the menu. The owner's controlBar must
 * already exist.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

class MenuView extends LinearLayout {

	final AdBrowserView owner;

	public MenuView(AdBrowserView owner, Context context) {
		super(context);
		this.owner = owner;
		this.setOrientation(VERTICAL);
		addMenuItems(context);
	}

	@SuppressWarnings("deprecation")
	private void addMenuItems(Context context) {
		TextView item = new TextView(context);

		item.setId(12347);
		item.setBackgroundDrawable(owner.controlBar.getBackgroundDrawable());
		item.setHeight(owner.dpToPx(50));
		item.setText("在浏览器中打开");
		item.setTextSize(20);
		item.setGravity(Gravity.CENTER);
		item.setOnClickListener(owner);

		TextView cancel = new TextView(context);
		cancel.setId(12348);
		cancel.setBackgroundDrawable(owner.controlBar
				.getBackgroundDrawable());
		cancel.setHeight(owner.dpToPx(50));
		cancel.setText("取消");
		cancel.setTextSize(20);
		cancel.setGravity(Gravity.CENTER);
		cancel.setOnClickListener(owner);

		addView(item);
		addView(cancel);
	}
}
