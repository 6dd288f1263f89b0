/*
 * On click, hides the banner first and then dismisses the dialog it was built with.
 */
package com.ralnevio.ads.internal;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	final AlertDialog dialog;
	final AdBannerView host;
	
	DialogDismissListener(AdBannerView host, AlertDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		host.hide();
		dialog.dismiss();
	}
}
