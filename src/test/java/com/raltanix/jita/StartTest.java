/*
 * Covers the start flow from SplashActivity, with a StandInServer on a fresh temporary folder for
 * each test. It checks the unlicensed path ending at the MobirooActivity check and its error
 * report, a dismissed notice followed by the upgrade screen's store links, and the expired screen
 * with and without a grace period. The helpers press a dialog button and return the newest dialog,
 * check the class of the next started activity, and click a button to read the address its
 * ACTION_VIEW intent opens.
 */
package com.raltanix.jita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.raltanix.jita.stubs.StandInServer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Gives each test's server an empty root folder, which JUnit deletes afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before public void startServer() throws Exception { server = StandInServer.start(folder.getRoot()); }
    @After public void stopServer() { server.stop(); }

    private static SplashActivity start() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Idles so the splash screen's first dialog is showing when the test looks for it.
        ShadowLooper.idleMainLooper();
        return splash;
    }

    private static AlertDialog press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the newest dialog after the press, which is the same one if nothing replaced it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent carries only the component, so class names are compared.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String viewed(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test public void unlicensedStartEndsOnRefusedLicenceCheck() throws Exception {
        SplashActivity splash = start();
        // The first dialog carries the don't-show-again box, and the start button stays invisible
        // meanwhile.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dont_show_again));
        assertEquals(View.INVISIBLE, splash.startButton.getVisibility());
        AlertDialog unlicensed = press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(splash.getString(R.string.start_unlicensed_text), shadowOf(unlicensed).getMessage());
        // The second positive press finishes the splash screen.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());

        MobirooActivity check = Robolectric.buildActivity(MobirooActivity.class, next(splash, MobirooActivity.class)).setup().get();
        // Polls up to 400 times at 25 ms, so for about 10 s of real time, until the error report
        // button exists. The loop itself never fails; the assertions after it do.
        for (int i = 0; i < 400 && check.findViewById(R.id.error_report_btn) == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(((TextView) check.findViewById(R.id.error_details)).getText().toString().contains("403"));
        check.findViewById(R.id.error_report_btn).performClick();
        // The report opens a chooser whose EXTRA_INTENT holds the send intent.
        Intent mail = shadowOf(check).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // chooser
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Could not connect"));
        check.findViewById(R.id.error_exit_btn).performClick();
        assertTrue(check.isFinishing());
    }

    @Test public void dismissedNoticeSkippedAndUpgradeOpensStore() {
        SplashActivity splash = start();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dont_show_again)).setChecked(true);
        // With the box checked, the negative button finishes the splash. On the next start the
        // notice is skipped and the unlicensed message is the first dialog.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());

        splash = start();
        assertEquals(splash.getString(R.string.start_unlicensed_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The neutral button leads to UpgradeActivity, whose two buttons each open a view intent.
        press(AlertDialog.BUTTON_NEUTRAL);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, next(splash, UpgradeActivity.class)).setup().get();
        assertEquals("http://www.androidlicenser.com/store_fronts/29/buy", viewed(upgrade, R.id.buy_btn));
        assertEquals("market://search?q=pub:\"Sample Studio\"", viewed(upgrade, R.id.market_btn));
    }

    @Test public void passedExpiryDateOpensExpiredScreen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // An expiry of 1000 ms after the epoch is long past, so the splash leads to
        // ExpiredActivity.
        prefs.edit().putLong("ExpiryDate", 1000L).commit();
        SplashActivity splash = start();
        press(AlertDialog.BUTTON_POSITIVE);
        ExpiredActivity expired = Robolectric.buildActivity(ExpiredActivity.class, next(splash, ExpiredActivity.class)).setup().get();
        assertTrue(splash.isFinishing());
        // Without the GracePeriodActive extra, the grace button is disabled.
        assertFalse(expired.findViewById(R.id.grace_btn).isEnabled());
        // Running init again with the expired screen moves ExpiryDate past the current time.
        AppSettings.instance.init(expired);
        assertTrue(prefs.getLong("ExpiryDate", 0) > System.currentTimeMillis());
        assertEquals("market://search?q=pub:\"Sample Publisher\"", viewed(expired, R.id.update_btn));
        expired.findViewById(R.id.cancel_btn).performClick();
        assertTrue(expired.isFinishing());

        // Starting with GracePeriodActive set to true enables the grace button. That button leads
        // to MobirooActivity and finishes the expired screen.
        expired = Robolectric.buildActivity(ExpiredActivity.class,
                new Intent(splash, ExpiredActivity.class).putExtra("GracePeriodActive", true)).setup().get();
        assertTrue(expired.findViewById(R.id.grace_btn).isEnabled());
        expired.findViewById(R.id.grace_btn).performClick();
        next(expired, MobirooActivity.class);
        assertTrue(expired.isFinishing());
    }
}
