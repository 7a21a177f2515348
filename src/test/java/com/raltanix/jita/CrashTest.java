/*
 * Drives the crash handler under Robolectric. An uncaught exception is passed straight to the
 * default handler, which must write CrashDump.txt in the app's files directory. The next
 * UpgradeActivity then shows the dump's text in a dialog, mails it on the positive button and
 * deletes the file, so the dialog is not offered again. Each test first installs a do-nothing
 * process handler and afterwards puts the JVM's own handler back.
 */
package com.raltanix.jita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    /** Android always has a default handler (it ends the process); without one CrashHandler chains to itself. */
    @Before public void installProcessHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {}
        });
    }

    @After public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test public void crashDumpOfferedOnceOnNextScreenAndSent() {
        ActivityController<UpgradeActivity> crashed = Robolectric.buildActivity(UpgradeActivity.class).setup();
        // Calls whichever handler is the default once setup has run, not necessarily the no-op
        // from installProcessHandler. The dump file must exist straight afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        File dump = new File(crashed.get().getFilesDir(), "CrashDump.txt");
        assertTrue(dump.exists());
        // The crashed screen is torn down completely before the next screen starts.
        crashed.pause().stop().destroy();

        UpgradeActivity next = Robolectric.setupActivity(UpgradeActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("test crash"));
        // The positive button sends the dump. Idling the main looper lets the send step run before
        // the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(next).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // chooser
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("test crash"));

        // Sending deletes the dump, so a third start must show no new dialog: the latest dialog is
        // still the one from the second start.
        assertFalse(dump.exists());
        Robolectric.setupActivity(UpgradeActivity.class);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Coming back, Android destroys the capo screen after the strum screen has resumed. */
    @Test public void dumpWrittenAfterARoundTripToTheCapoScreen() {
        // The capo screen is destroyed only after the strum screen has resumed. A crash after that
        // round trip must still write the dump.
        ActivityController<StrumActivity> strum = Robolectric.buildActivity(StrumActivity.class).setup();
        shadowOf(strum.get()).clickMenuItem(R.id.menu_add_capo);
        strum.pause();
        ActivityController<CapoActivity> capo = Robolectric.buildActivity(CapoActivity.class,
                shadowOf(strum.get()).getNextStartedActivity()).setup();
        capo.get().findViewById(R.id.capo_ok).performClick();
        capo.pause();
        strum.resume();
        capo.stop().destroy();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        assertTrue(new File(strum.get().getFilesDir(), "CrashDump.txt").exists());
        // The database is a singleton that outlives the activities, so it is closed at the end of
        // the test.
        ChordDatabase.INSTANCE.close();
    }
}
