/*
 * Mutable integer width and height; scale changes this instance and returns it, so callers copy
 * first to keep the original.
 */
package com.ralnevio.ads.internal;

public class PixelSize {
	public int width;
	public int height;
	
	public PixelSize(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	public PixelSize scale(float xScale, float yScale){
		this.width = (int)(this.width * xScale);
		this.height = (int)(this.height * yScale);
		return this;
	}
	
	public PixelSize copy(){
		return new PixelSize(width, height);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
