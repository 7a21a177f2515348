package com.raltanix.jita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import com.raltanix.jita.stubs.StandInServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebOverlayTest {
    /**
     * Intent action that opens WebActivity directly, without going through StrumActivity.
     */
    private static final String OVERLAY = "com.raltanix.jita.action.OVERLAY";
    @Rule public TemporaryFolder served = new TemporaryFolder();
    private StandInServer server;
    private final PausedExecutorService background = new PausedExecutorService();

    @Before public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After public void tearDown() {
        if (server != null) server.stop();
        ChordDatabase.INSTANCE.close();
    }

    /** Runs the AsyncTasks' background work, then what they post back. */
    private void settle() {
        // Unlike the update test's settle this is a single round, so a task started by a posted
        // result would stay queued.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebActivity web(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Returns the last URL the web view was asked to load, or null when the press loaded nothing.
     */
    private static String go(WebActivity web, String text) {
        web.searchField.setText(text);
        web.findViewById(R.id.go_button).performClick();
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    /** Presses back and releases it at once or holds it; true if the activity closes within 1.3 s. */
    private static boolean back(Activity a, boolean hold) throws InterruptedException {
        // Without a key-up the press counts as held. The real 1.3 s sleep gives a held press time
        // to close the activity, while a released press must not.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        if (!hold) a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Thread.sleep(1300);
        return a.isFinishing();
    }

    private static void menu(Activity a, int id) {
        a.onMenuItemSelected(0, new RoboMenuItem(id));
    }

    /** Notes the thread that loads a page: web view methods belong to the main thread. */
    @Implements(WebView.class)
    public static class LoadThreadShadow extends ShadowWebView {
        static Thread loadedOn;

        @Implementation @Override protected void loadUrl(String url) {
            loadedOn = Thread.currentThread();
            super.loadUrl(url);
        }
    }

    @Test public void wordsSearchTheTabSiteAnAddressOpensAndAnEmptyFieldDoesNothing() {
        WebActivity web = web(new Intent(OVERLAY));
        assertNull(go(web, ""));
        // Words become a search of the tab site, lowercased and URL-encoded, so a space is %20 and
        // & is %26.
        assertEquals("http://www.ultimate-guitar.com/search.php?title=hotel%20california%20%26%20more&page=1&order=myweight&type=300",
                go(web, "Hotel California & more"));
        View cover = web.findViewById(R.id.webview_overlay), progress = web.findViewById(R.id.webview_progress);
        // The cover and progress bar show while a load is under way; the success callbacks and a
        // main-looper idle hide them again.
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web.webView).performSuccessfulPageLoadClientCallbacks();
        assertEquals("https://example.com", go(web, "https://example.com"));
        assertEquals("http://example.com", go(web, "example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Config(shadows = LoadThreadShadow.class)
    @Test public void savedPageShowsOverTheStringsHidesAdjustsAndComesBack() {
        ActivityController<StrumActivity> strum = Robolectric.buildActivity(StrumActivity.class).setup();
        menu(strum.get(), R.id.menu_search_www);
        ShadowActivity.IntentForResult asked = shadowOf(strum.get()).getNextStartedActivityForResult();
        // The request code of the WebActivity launch is the menu item's id, which is how the
        // returned result is matched.
        assertEquals(R.id.menu_search_www, asked.requestCode);

        WebActivity web = web(asked.intent);
        go(web, "example.com");
        web.findViewById(R.id.web_save_btn).performClick();
        // Saving finishes WebActivity with RESULT_OK and the page state in the Overlay bundle
        // extra.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        Intent saved = shadowOf(web).getResultIntent();
        assertNotNull(saved.getBundleExtra("com.raltanix.jita.Overlay"));

        // Robolectric does not route results between activities, so the result is handed to
        // StrumActivity by hand.
        strum.get().onActivityResult(R.id.menu_search_www, Activity.RESULT_OK, saved);
        settle();
        WebActivity.MyWebView page = strum.get().overlayWeb;
        assertEquals("http://example.com", shadowOf(page).getLastLoadedUrl());
        // The overlay is rebuilt through queued work, yet the page must still be loaded on the
        // main thread, since web view methods belong there.
        assertSame(Looper.getMainLooper().getThread(), LoadThreadShadow.loadedOn);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertFalse(page.adjusting);

        menu(strum.get(), R.id.menu_overlay_show_hide);
        // Hiding uses INVISIBLE rather than GONE, and the same menu item shows the overlay again.
        assertEquals(View.INVISIBLE, page.getVisibility());
        menu(strum.get(), R.id.menu_overlay_show_hide);
        assertEquals(View.VISIBLE, page.getVisibility());
        menu(strum.get(), R.id.menu_overlay_adjust);
        assertTrue(page.adjusting);
        // Searching again while an overlay exists opens WebActivity at the overlay's page.
        menu(strum.get(), R.id.menu_search_www);
        WebActivity again = web(shadowOf(strum.get()).getNextStartedActivityForResult().intent);
        assertEquals("http://example.com", shadowOf(again.webView).getLastLoadedUrl());

        // After recreation the overlay comes back with the same page and visible.
        strum.recreate();
        settle();
        page = strum.get().overlayWeb;
        assertEquals("http://example.com", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test public void whileAdjustingBackGoesBackInThePageAndHeldBackCloses() throws Exception {
        StrumActivity strum = Robolectric.buildActivity(StrumActivity.class).setup().get();
        // An empty Overlay bundle together with the OverlayURL extra is enough to build an
        // overlay.
        strum.onActivityResult(R.id.menu_search_www, Activity.RESULT_OK, new Intent()
                .putExtra("com.raltanix.jita.Overlay", new Bundle()).putExtra("com.raltanix.jita.OverlayURL", "http://example.com"));
        settle();
        menu(strum, R.id.menu_overlay_adjust);
        // Once the page can go back, a short back press calls goBack once and leaves the screen
        // open, while a held press closes it.
        shadowOf(strum.overlayWeb).setCanGoBack(true);
        assertFalse(back(strum, false));
        assertEquals(1, shadowOf(strum.overlayWeb).getGoBackInvocations());
        assertTrue(back(strum, true));

        // WebActivity follows the same back rule for its own web view.
        WebActivity web = web(new Intent(OVERLAY));
        shadowOf(web.webView).setCanGoBack(true);
        assertFalse(back(web, false));
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertTrue(back(web, true));
    }

    @Test public void withoutTheWebActivityTheInstallScreenFetchesTheAddOnOrCloses() throws Exception {
        StrumActivity strum = Robolectric.buildActivity(StrumActivity.class).setup().get();
        // With WebActivity no longer resolvable, the search menu starts InstallAddOnActivity
        // instead.
        shadowOf(strum.getPackageManager()).removeActivity(new ComponentName(strum, WebActivity.class));
        menu(strum, R.id.menu_search_www);
        Intent next = shadowOf(strum).getNextStartedActivity();
        assertEquals(InstallAddOnActivity.class.getName(), next.getComponent().getClassName());

        byte[] apk = {80, 75, 3, 4, 9, 8, 7};
        served.newFolder("download");
        Files.write(new File(served.getRoot(), "download/SoloOverlay.apk").toPath(), apk);
        // Started only now, once the add-on file is in place under download/.
        server = StandInServer.start(served.getRoot());
        InstallAddOnActivity install = Robolectric.buildActivity(InstallAddOnActivity.class, next).setup().get();
        install.findViewById(R.id.overlay_install_btn).performClick();
        settle();
        Intent installer = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        assertTrue(installer.getData().getPath().startsWith(install.getCacheDir().getPath()));
        assertTrue(install.isFinishing());

        // Started without an intent, cancelling just finishes and starts nothing.
        InstallAddOnActivity cancel = Robolectric.buildActivity(InstallAddOnActivity.class).setup().get();
        cancel.findViewById(R.id.overlay_cancel_btn).performClick();
        assertTrue(cancel.isFinishing());
        assertNull(shadowOf(cancel).getNextStartedActivity());
    }
}
