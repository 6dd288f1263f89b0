/*
 * Draws a rounded rectangle in 60 percent opaque black (alpha 153 of 255) with a 4 px corner
 * radius, sized from the owner's measuredWidth and measuredHeight fields at each draw.
 */
package com.ralnevio.ads.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

class BackgroundShape extends Shape {

	final CountdownTextView owner;

	BackgroundShape(CountdownTextView owner) {
		this.owner = owner;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(Color.argb(153, 0, 0, 0));
		canvas.drawRoundRect(new RectF(0, 0, owner.measuredWidth,
				owner.measuredHeight), 4, 4, paint);
	}
}
