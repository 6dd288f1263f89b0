package com.ralnevio.ads.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * Draws a translucent black rounded rectangle the size of the close button, as cached by
 * SizeMeasureListener.
 */
class CloseButtonShape extends Shape {

	final AdBannerView host;
	
	CloseButtonShape(AdBannerView host) {
		this.host = host;
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// An alpha of 0x99 is 153 of 255, about 60% opaque; the corner radii are 4 pixels.
		paint.setColor(Color.argb(0x99, 0, 0, 0));
		// Until the first pre-draw sets closeButtonWidth and closeButtonHeight, the rectangle has zero size.
		canvas.drawRoundRect(new RectF(0, 0, host.closeButtonWidth, host.closeButtonHeight), 4, 4, paint);
	}
}
