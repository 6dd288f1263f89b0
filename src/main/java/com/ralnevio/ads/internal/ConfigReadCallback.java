/*
 * Passes config-update notifications to its AdBase, which rereads and rebroadcasts its config.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.v4.sdk.ConfigListener;

/**
 * 配置读取回调
 *
 */
class ConfigReadCallback implements ConfigListener {
	final AdBase owner;
	
	ConfigReadCallback(AdBase impl) {
		owner = impl;
	}

	@Override
	public void onConfigUpdated() 
	{
		owner.readFromConfig();
	}

}
