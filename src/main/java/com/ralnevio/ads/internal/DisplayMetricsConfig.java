/*
 * Holds static layout sizes for the dialog ad, recomputed by setScreenSize from the screen's pixel
 * size. A single factor, the smaller of the width and height ratios against the 1080 by 1620
 * portraitSize, scales every value. The fields are shared globally, so the last call decides them.
 */
package com.ralnevio.ads.internal;

public class DisplayMetricsConfig {

	public static final PixelSize portraitSize = new PixelSize(1080, 1620);
	public static final PixelSize landscapeSize = new PixelSize(972, 546 + 250);

	public static PixelSize screenSize;
	
	public static PixelSize scaledScreenSize;
	
	public static int topPadding;
	public static int leftPadding;
	public static int gap;
	public static int itemHeight;
	public static int titleHeight;
	public static int bottomPadding;
	
	public static int marginLeft;
	public static int marginTop;
	public static int marginRight;
	public static int marginBottom;
	
	public static int iconMarginLeft;
	public static int iconMarginTop;
	
	public static int dialogWidth;
	public static int dialogHeight;
	
	public static void setScreenSize(int width, int height){
		screenSize = new PixelSize(width, height);
		computeLayout();
	}
	
	private static void computeLayout(){
		// define a common factor for both directions
		float factor = Math.min((float) screenSize.width / portraitSize.width, (float) screenSize.height / portraitSize.height);
		// copy keeps landscapeSize intact because scale changes its receiver. Example: a 540 by
		// 960 screen gives factor min(0.5, 0.593) = 0.5, so scaledScreenSize is 486 by 398 and
		// itemHeight is 63.
		scaledScreenSize = landscapeSize.copy().scale(factor, factor);
		
		topPadding = (int)(0 * factor);
		leftPadding = (int)(0 * factor);
		gap = (int)(5 * factor);
		itemHeight = (int)(126 * factor);
		titleHeight = (int)(36 * factor);
		bottomPadding = (int)(0 * factor);
		
		marginLeft = (int)(26 * factor);
		marginTop = (int)(26 * factor);
		marginRight = (int)(26 * factor);
		marginBottom = (int)(26 * factor);
		
		iconMarginLeft = (int)(26 * factor);
		iconMarginTop = (int)(26 * factor);
		
		dialogWidth = (int)(466 * factor);
		dialogHeight = (int)(104 * factor);
	}
	
}
