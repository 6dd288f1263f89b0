package com.ralnevio.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.util.PBLog;

/**
 * Ad Activity 组件。 需要在 AndroidManifest.xml 中链接。
 * 
 */
public class AdActivity extends Activity implements AdListener {
	private static final String TAG = AdActivity.class.getName();
	
	private MoreGameAd moreGameAd = null;
	private RelativeLayout container = null;
	private boolean pendingShow = false;
	private int orientation = 0;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If the orientation differs from the one saved in the bundle, setup is skipped, so no
		// container or MoreGameAd is created and onResume returns early.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 监测Data Saved
		if (savedInstanceState != null) {
			if (getResources().getConfiguration().orientation 
					!= savedInstanceState.getInt("ori")) {
				PBLog.i("Orientation Changed");
				return;
			}
		} 
		// The orientation is stored so onSaveInstanceState can write it under "ori" for the check
		// above.
		orientation = getResources().getConfiguration().orientation;
		container = new RelativeLayout(this);
		container.setBackgroundColor(Color.WHITE);
		setContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		moreGameAd = new MoreGameAd(this);
		moreGameAd.setPlacementID("test");
		moreGameAd.setAdListener(this);
		try {
			// A PBException from show is swallowed, so the activity stays open with an empty white
			// container.
			moreGameAd.show(container, "");
		} catch (PBException e) {
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (null == moreGameAd) {
			return;
		}
		moreGameAd.updateBtnState();
	}

	/*
	 * Implements method of AdListener
	 */
	@Override
	public void onReceiveAd() {
		try {
			// pendingShow is never set to true here, so this branch runs only if it is set
			// elsewhere.
			if (pendingShow) {
				moreGameAd.show(container, "");
				pendingShow = false;
			}
		} catch (PBException e) {
		}
	}

	@Override
	public void onFailedToReceiveAd(PBException e) {
		PBLog.d(TAG, "onFailedToReceiveAd");
	}

	@Override
	public void onPresentScreen() {
	}

	/**
	 * Closing the ad screen ends this activity.
	 */
	@Override
	public void onDismissScreen() {
		finish();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so the key "ori" is in the bundle that onCreate reads back.
		outState.putInt("ori", orientation);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}
}
