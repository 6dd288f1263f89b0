/*
 * Performs one countdown tick on the text view. While time is positive it shows the number,
 * coloured, followed by the unit text, and then decrements it. Once time reaches zero, each tick
 * calls the timeout listener if one is set.
 */
package com.ralnevio.ads.internal;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

class CountdownRunnable implements Runnable {

	final CountdownTextView view;

	CountdownRunnable(CountdownTextView view) {
		this.view = view;
	}

	public void run() {

		if (view.time > 0) {

			SpannableString spanText = new SpannableString(view.time + view.unitText);
			spanText.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x88, 0x88)), 0,
					String.valueOf(view.time).length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			view.setText(spanText);
			view.time -= 1;
		} else if (view.timeoutListener != null) {

			view.timeoutListener.onTimeout();
		}
	}
}
