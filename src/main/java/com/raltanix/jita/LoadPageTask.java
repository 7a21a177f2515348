/*
 * Shows a web page in an overlay on the strum activity, creating the overlay on first use. The
 * pre-execute step inflates the web view stub only while the activity's overlayWeb is null and
 * stores the view there, so later tasks reuse it. The background step does nothing. The
 * post-execute step loads the URL, restores saved state and picture from the bundle, and then
 * shows the overlay, all on the UI thread.
 */
package com.raltanix.jita;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

final class LoadPageTask extends AsyncTask {

  LoadPageTask(StrumActivity mainActivity, String urlToLoad, Bundle bundle) {
    activity = mainActivity;
    url = urlToLoad;
    state = bundle;
  }

  /** {@inheritDoc} */
  @Override
  protected final void onPostExecute(Object result) {
    // Web view methods run on the UI thread, so the page is loaded here and not in the background.
    activity.overlayWeb.loadUrl(url);
    // Any exception while restoring is printed and skipped, so the overlay is still made visible.
    try {
      activity.overlayWeb.restoreState(state);
      String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solo/overlay";
      File outFile = new File(folder);    
      activity.overlayWeb.restorePicture(state, outFile);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    activity.setOverlayVisible(true);
  }
  
  /** {@inheritDoc} */
  @Override
  protected final void onPreExecute() {
    if (activity.overlayWeb == null) {
      View root = ((ViewStub)activity.findViewById(R.id.stub_webview_frame)).inflate();
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
      // Replays the ChordBtnSize preference through the settings listener using the current shared
      // preferences.
      activity.settingsListener.onSharedPreferenceChanged(preferences, "ChordBtnSize");
      WebActivity.MyWebView webView = (WebActivity.MyWebView)root.findViewById(R.id.webview);
      activity.overlayWeb = webView;
      webView.progressBar = (ProgressBar)root.findViewById(R.id.webview_progress);
      webView.setProgressVisible(false);
      ViewGroup rootFrame = (ViewGroup)activity.findViewById(R.id.main_root);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
         ViewGroup.LayoutParams.WRAP_CONTENT));
      // The zoom controls span the width just above the bottom controls and start hidden.
      params.addRule(RelativeLayout.ABOVE, R.id.btmControls);
      View zoomBtns = webView.getZoomControls();
      zoomBtns.setVisibility(View.GONE);
      rootFrame.addView(zoomBtns,params);
    }
  }

  /** {@inheritDoc} */
  @Override
  protected final Object doInBackground(Object params[]) {
    // Returns null, which reaches onPostExecute as its unused result.
    return null;
  }
  
  private StrumActivity activity;
  private final String url;
  private final Bundle state;


}
