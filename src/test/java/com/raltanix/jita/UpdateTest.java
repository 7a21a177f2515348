package com.raltanix.jita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Root of the files StandInServer answers, so a file at update/x is served at path /update/x.
     */
    @Rule public TemporaryFolder served = new TemporaryFolder();
    private StandInServer server;
    /**
     * AsyncTask work queues here and does nothing until runAll, which lets a test choose when
     * checks and downloads happen.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Arbitrary package bytes; a test compares the downloaded file byte for byte against them.
     */
    private final byte[] apk = {80, 75, 3, 4, 42, 0, -1, 7};

    @Before public void startServer() throws Exception {
        server = StandInServer.start(served.getRoot());
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After public void tearDown() {
        // The null check covers the test that stops the server itself and clears the field.
        if (server != null) server.stop();
        // INSTANCE is static and outlives each test's activities, so it is closed here after every
        // test.
        ChordDatabase.INSTANCE.close();
    }

    /**
     * For (2, "2.0") this writes update/version.txt holding "2", "2.0" and the address of
     * jita-2.0.apk on three lines, plus that package. newFolder fails if the folder exists, so
     * call it once per test.
     */
    private void serveVersion(int code, String name) throws Exception {
        served.newFolder("update");
        Files.write(new File(served.getRoot(), "update/version.txt").toPath(),
                (code + "\n" + name + "\nhttp://downloads.example/update/jita-" + name + ".apk\n").getBytes("UTF-8"));
        Files.write(new File(served.getRoot(), "update/jita-" + name + ".apk").toPath(), apk);
    }

    /** Runs the AsyncTasks' background work and what they post back, until nothing is left. */
    private void settle() {
        // Each round runs the queued background work and then what it posted to the main thread. A
        // posted result can start a further task, such as a download after the check, so one round
        // could leave work queued.
        for (int i = 0; i < 3; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the update screen and answers its dialog 1 once the check is done. */
    private AlertDialog checkResult(AutoUpdateActivity[] out) {
        // setup() runs the activity up to resumed; the check it starts stays queued until settle.
        out[0] = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Code 2 is newer than the installed version, whereas code 1 is treated as current by the
        // next test.
        serveVersion(2, "2.0");
        AutoUpdateActivity[] activity = new AutoUpdateActivity[1];
        AlertDialog dialog = checkResult(activity);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The install request is a VIEW of the package type pointing at a copy in the activity's
        // cache directory.
        Intent install = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(install.getData().getPath().startsWith(activity[0].getCacheDir().getPath()));
    }

    @Test public void sameVersionSaysNoneAndStoppedServerSaysFailed() throws Exception {
        serveVersion(1, "1.0");
        AutoUpdateActivity[] activity = new AutoUpdateActivity[1];
        AlertDialog none = checkResult(activity);
        assertTrue(shadowOf(none).getMessage().toString().contains("最新版本"));
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's dismissal run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity[0].isFinishing());

        // Stopped and cleared, so tearDown skips it; a fresh check then cannot connect and must
        // report failure.
        server.stop();
        server = null;
        assertTrue(shadowOf(checkResult(activity)).getMessage().toString().contains("失败"));
    }

    @Test public void autoUpdateSettingOffersNewerVersionAtStart() throws Exception {
        serveVersion(2, "2.0");
        // commit() stores the setting synchronously, so it is in place before StrumActivity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("AutoUpdate", true).commit();
        StrumActivity strum = Robolectric.buildActivity(StrumActivity.class).setup().get();
        settle();
        boolean offered = false;
        // Each call removes one started intent, so the loop scans every activity StrumActivity
        // started, whatever the order.
        for (Intent i; (i = shadowOf(strum).getNextStartedActivity()) != null; ) {
            offered |= AutoUpdateActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(offered);
    }

    @Test public void whatsNewShowsUntilOkThenNotAgain() {
        ActivityController<StrumActivity> controller = Robolectric.buildActivity(StrumActivity.class).setup();
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(whatsNew.isShowing());
        assertNotNull(whatsNew.findViewById(R.id.whats_new_content));

        // Pressing OK stores 1 under WhatsNewVersion, which is what keeps the dialog away on the
        // next resume.
        whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("WhatsNewVersion", 0));

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(whatsNew.isShowing());
    }

    @Test public void helpMenuOpensHelp() {
        StrumActivity strum = Robolectric.buildActivity(StrumActivity.class).setup().get();
        shadowOf(strum).clickMenuItem(R.id.menu_help);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.help_dialog_root));
    }
}
