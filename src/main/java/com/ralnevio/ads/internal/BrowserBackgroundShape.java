/*
 * Draws the close button's opaque black background as a rounded rectangle with 8 px corners, sized
 * from the owner's closeButtonWidth and closeButtonHeight, which are 50 by 50 until
 * PreDrawListener updates them.
 */
package com.ralnevio.ads.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

class BrowserBackgroundShape extends Shape {

	BrowserBackgroundShape(AdBrowserView owner) {
		this.owner = owner;
	}

	final AdBrowserView owner;

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(Color.argb(255, 0, 0, 0));
		canvas.drawRoundRect(new RectF(0, 0, owner.closeButtonWidth,
				owner.closeButtonHeight), 8, 8, paint);
	}
};
