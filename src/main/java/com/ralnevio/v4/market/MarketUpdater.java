package com.ralnevio.v4.market;

import android.content.Context;
import android.content.Intent;

import com.ralnevio.ads.internal.AdBase;
import com.ralnevio.engine.DownloadClient;
import com.ralnevio.engine.EngineConstants;

import java.util.Arrays;

/**
 * Sends an app's ad to the market app: opens it when installed, else installs the market that the
 * SDK bundles, else downloads the app itself.
 */
public class MarketUpdater {
	static final String MARKET_PACKAGE = "com.shen.market";
	private static MarketUpdater instance;
	private Context context;
	private String publisherId;

	public static synchronized MarketUpdater getInstance() {
		if (instance == null) {
			instance = new MarketUpdater();
		}
		return instance;
	}

	public void start(AdBase ad, String publisherId) {
		this.context = ad.getContext();
		this.publisherId = publisherId;
	}

	public void launchMarket(String appId, String packageName, String url, String placementId, String adInfo,
			int adType) {
		if (context == null) {
			return;
		}
		Intent market = context.getPackageManager().getLaunchIntentForPackage(MARKET_PACKAGE);
		if (market != null) {
			market.putExtra("appid", appId);
			market.putExtra("pkg", packageName);
			market.putExtra("pid", publisherId);
			market.putExtra("placeid", placementId);
			market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(market);
			return;
		}
		DownloadClient client = DownloadClient.getInstance(context, null);
		if (hasBundledMarket()) {
			client.installBuiltInApp(MARKET_PACKAGE, EngineConstants.defaultApkName, adInfo, null, adType, true);
		} else {
			client.requestDownload(url, adInfo);
		}
	}

	private boolean hasBundledMarket() {
		try {
			return Arrays.asList(context.getAssets().list("")).contains(EngineConstants.defaultApkName);
		} catch (Exception e) {
			return false;
		}
	}
}
