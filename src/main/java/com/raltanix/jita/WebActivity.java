package com.raltanix.jita;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.File;

/**
 * 查找曲谱网页, 保存后作为叠加层显示在琴弦上 (action com.raltanix.jita.action.OVERLAY)
 */
public class WebActivity extends CrashHandledActivity {

    EditText searchField;
    Button goButton;
    MyWebView webView;

    /** Set while back is held on a page that can go back; WebFinishRunnable then finishes */
    boolean finishRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        searchField = (EditText) findViewById(R.id.search_field);
        goButton = (Button) findViewById(R.id.go_button);
        webView = (MyWebView) findViewById(R.id.webview);
        webView.progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        webView.overlay = findViewById(R.id.webview_overlay);
        // Here the page is being chosen, so it always takes touches
        webView.setAdjusting(true);

        goButton.setOnClickListener(new SearchClickListener(this));
        findViewById(R.id.web_save_btn).setOnClickListener(new SaveOverlayClickListener(this));
        findViewById(R.id.web_close_btn).setOnClickListener(new WebCloseClickListener(this));

        // Show the page that is over the strings now, in the strum screen's orientation
        Intent intent = getIntent();
        // Without the extra, the saved landscape setting decides the orientation.
        setRequestedOrientation(intent.getBooleanExtra("com.raltanix.jita.InLandscapeMode", AppSettings.instance.landscapeMode)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle state = intent.getBundleExtra("com.raltanix.jita.Overlay");
        String url = intent.getStringExtra("com.raltanix.jita.OverlayURL");
        // Restoring comes first, so a URL extra loads over the restored page.
        if (state != null) {
            webView.restoreState(state);
            webView.restorePicture(state, new File(getCacheDir(), "overlay"));
        }
        if (url != null) {
            searchField.setText(url);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back in the page; held for a second it closes the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // onKeyUp clears this on a short press; if it is still set after the hold,
            // WebFinishRunnable closes the activity.
            finishRequested = true;
            new Thread(new WebFinishRunnable(this)).start();
            return true;
        }
        // Without page history, back keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && finishRequested) {
            // A short press goes back one page instead of closing.
            finishRequested = false;
            webView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The page view, used here and as the overlay over the strings in StrumActivity */
    public static class MyWebView extends WebView {
        ProgressBar progressBar;
        /** Covers the page while it loads; null over the strings */
        View overlay;
        boolean adjusting;

        public MyWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setWebViewClient(new PageFinishedClient(this));
            getSettings().setJavaScriptEnabled(true);
            getSettings().setBuiltInZoomControls(true);
        }

        final void setProgressVisible(boolean visible) {
            // progressBar must be set before this runs, because the page finishing calls it.
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /** While adjusting the page scrolls and zooms; otherwise touches pass through to the strings */
        final void setAdjusting(boolean isAdjusting) {
            adjusting = isAdjusting;
        }

        /** The framework's zoom buttons are gone (null or a blank view); LoadPageTask places this hidden one */
        @Override
        public View getZoomControls() {
            return new View(getContext());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the touch to the views below; while not adjusting, super
            // never sees it.
            return adjusting && super.onTouchEvent(event);
        }
    }
}
