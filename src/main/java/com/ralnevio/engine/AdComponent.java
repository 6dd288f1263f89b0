package com.ralnevio.engine;

public interface AdComponent {
	public void start();
	public void pause();
	public void stop();
}
