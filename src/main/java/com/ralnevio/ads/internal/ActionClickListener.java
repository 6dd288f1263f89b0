/*
 * Turns a click on the banner's action view into handler messages: a market install in modes 3 and
 * 6, otherwise a pre-download install, always followed by a dismiss.
 */
package com.ralnevio.ads.internal;

import android.os.Message;
import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final AdBannerView host;
	
	ActionClickListener(AdBannerView host) {
		this.host = host;
	}
	
	@Override
	public void onClick(View v) {

		if (host.mode == 3 || host.mode == 6)
		{	
			host.handler.sendEmptyMessage(AdBase.AD_ON_INSTALL_MARKET);
		}
		else
		{
			// The pre-download data travels as the message's object.
			Message msg = Message.obtain(host.handler, AdBase.AD_INSTALL_PREDOWN_APP, host.preDownloadData);
			msg.sendToTarget();
		}
		host.handler.sendEmptyMessage(AdBase.AD_DISMISS);
	}
}
