package com.raltanix.jita;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;

final class SaveOverlayClickListener implements View.OnClickListener {
	private WebActivity activity;
	
	SaveOverlayClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// send back the overlay image in the response intent
		final Intent response = new Intent();
		// The bundle is attached before savePicture fills it.
		final Bundle overlayData = new Bundle();
		response.putExtra("com.raltanix.jita.Overlay", overlayData);
		response.putExtra("com.raltanix.jita.OverlayURL", activity.webView.getUrl());

		// save webview to overlay image file
		try {
			// make sure the output directory exists
			String dstPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solo";
			File dstlocation = new File(dstPath);
			// mkdir creates only the last level, not missing parents.
			if (!dstlocation.exists()) {
				dstlocation.mkdir();
			}
			File out = new File(dstPath + "/overlay");
			
			// write image to file!
			activity.webView.savePicture(overlayData, out);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// return result
		activity.setResult(Activity.RESULT_OK, response);
		// Reached even when saving threw, so the caller gets RESULT_OK with the URL but possibly
		// no image file.
		activity.finish();
	}
}
