/*
 * Runs the app as launched from its manifest, with StandInServer started on the target directory
 * and stopped in finally. After each step, show() waits about 2 s of real time while draining the
 * main looper. It then prints the visible text of the screen and of any showing dialog and saves
 * both, drawn together, as a numbered PNG under target. The run presses the positive button of the
 * latest dialog twice and then opens the activity the first screen started.
 */
package com.raltanix.jita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.raltanix.jita.stubs.StandInServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app from the manifest's launcher and follows it as a user would (README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Numbers the pictures, so successive show() calls write start-1.png, start-2.png and so on.
     */
    private int shot;

    @Test public void start() throws Exception {
        StandInServer server = StandInServer.start(new File("target"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launcher activity is resolved from the manifest, as the home screen would do.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.raltanix.jita");
            Activity activity = open(launch);
            show(activity);
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            show(activity);
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Drains the looper so the activity started by the press is recorded before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            activity = open(shadowOf(activity).getNextStartedActivity());
            show(activity);
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // Builds whatever activity class the intent names, so the run follows the app's own
        // navigation.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits as a user would, then prints the screen and its latest dialog and saves a picture. */
    private void show(Activity activity) throws Exception {
        // Twenty sleeps of 100 ms give background threads real time to work, and the looper is
        // drained after each sleep.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // NATIVE graphics mode on the class makes draw() render real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            View window = dialog.getWindow().getDecorView();
            print(window);
            // Centres the dialog over the screen; a 480-wide screen with a 400-wide dialog gives a
            // horizontal offset of 40.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2, (decor.getHeight() - window.getHeight()) / 2);
            window.draw(canvas);
        }
        File file = new File("target", "start-" + (++shot) + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("-- picture: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are printed in brackets to set them apart from labels, and empty texts are
            // left out.
            System.out.println((view instanceof android.widget.Button ? "[" : "") + ((TextView) view).getText()
                    + (view instanceof android.widget.Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
