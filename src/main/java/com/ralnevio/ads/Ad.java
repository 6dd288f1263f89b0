package com.ralnevio.ads;

import com.ralnevio.listener.AdListener;

/**
 * What every ad of the SDK offers.
 */
public interface Ad {
	/**
	 * The example sets the listener and publisher id before calling loadAd.
	 */
	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);

	void setPublisherId(String publisherId);

	boolean isReady();

	void destroy();
}
