/*
 * Lets the show button be dragged within the screen and snapped to the nearest edge when released;
 * a press that barely moves counts as a tap and reveals the control bar. The screen size is read
 * once, when the listener is created.
 */
package com.ralnevio.ads.internal;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class DragTouchListener implements OnTouchListener {

	DragTouchListener(AdBrowserView owner) {
		AdBrowserView my = this.owner = owner;
		screenWidth = my.getContext().getResources().getDisplayMetrics().widthPixels;
		screenHeight = my.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	final AdBrowserView owner;

	/**
	 * startX and startY hold the last raw position for incremental moves; downX and downY keep the
	 * press position for the tap test.
	 */
	int startX, startY, downX, downY;

	int screenWidth, screenHeight;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();

			downX = startX;
			downY = startY;

			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are measured from the previous event, because startX and startY are reset
			// after each move.
			int dx = (int) event.getRawX() - startX;
			int dy = (int) event.getRawY() - startY;

			int l = v.getLeft() + dx;
			int t = v.getTop() + dy;
			int r = v.getRight() + dx;
			int b = v.getBottom() + dy;

			// Clamping keeps the view's size: a left of -20 becomes 0, and the right becomes the
			// width.
			if (l < 0) {
				l = 0;
				r = l + v.getWidth();
			}

			if (r > screenWidth) {
				r = screenWidth;
				l = r - v.getWidth();
			}

			if (t < 0) {
				t = 0;
				b = t + v.getHeight();
			}

			if (b > screenHeight) {
				b = screenHeight;
				t = b - v.getHeight();
			}

			v.layout(l, t, r, b);
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) event.getRawX();
			int upY = (int) event.getRawY();

			// Less than 10 px of travel on both axes counts as a tap.
			if (Math.abs(downX - upX) < 10 && Math.abs(downY - upY) < 10) {
				owner.controlBar.setVisibility(View.VISIBLE);
				owner.showButton.setVisibility(View.INVISIBLE);

				// Refreshes the back and forward state, which may have changed while the bar was
				// hidden.
				owner.updateNavButtons();
			} else {
				// Finds the smallest gap to the left, top, right or bottom edge; the strict
				// comparisons let the earlier edge win ties. With width 1080, left 900, right 1000
				// and top 500, the right gap of 80 wins and the view moves to 980..1080.
				int closestScreenColumn = v.getLeft();
				int closestScreenRow = v.getTop();
				int closestScreenOffset = closestScreenColumn;
				int aspectRatio = 1;
				if (closestScreenRow < closestScreenOffset) {
					closestScreenOffset = closestScreenRow;
					aspectRatio = 2;
				}
				if ((screenWidth - v.getRight()) < closestScreenOffset) {
					closestScreenOffset = screenWidth - v.getRight();
					aspectRatio = 3;
				}
				if ((screenHeight - v.getBottom()) < closestScreenOffset) {
					closestScreenOffset = (screenHeight - v.getBottom());
					aspectRatio = 4;
				}
				switch (aspectRatio) {
				case 1:
					v.layout(0, closestScreenRow, v.getWidth(), v.getBottom());
					break;
				case 2:
					v.layout(closestScreenColumn, 0, v.getRight(),
							v.getHeight());
					break;
				case 3:
					v.layout(screenWidth - v.getWidth(), closestScreenRow,
							screenWidth, v.getBottom());
					break;
				case 4:
					// For the bottom edge, the view's bottom ends one view height above
					// screenHeight.
					v.layout(closestScreenColumn, screenHeight - v.getHeight()
							* 2, v.getRight(), screenHeight - v.getHeight());
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		// Returning true consumes every event of the gesture.
		return true;
	}
}
