/*
 * Turns the search field text into a URL and loads it in the activity's web view, showing its
 * progress bar and overlay; empty input does nothing.
 */
package com.raltanix.jita;

import android.net.Uri;
import android.view.View;

final class SearchClickListener implements View.OnClickListener
{
	SearchClickListener(WebActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v)
    {
    	String textLow = activity.searchField.getText().toString().toLowerCase();
        if(textLow.length() > 0)
        {
            if(!textLow.contains("."))
                textLow = "http://www.ultimate-guitar.com/search.php?title=" + Uri.encode(textLow) + "&page=1&order=myweight&type=300";
            else
            if(!textLow.contains("http://") && !textLow.contains("https://"))
                textLow = "http://" + textLow;
            activity.webView.progressBar.setVisibility(View.VISIBLE);
            activity.webView.overlay.setVisibility(View.VISIBLE);
            activity.webView.loadUrl(textLow);
            activity.goButton.setEnabled(true);
        }
    }

	private WebActivity activity;
}
