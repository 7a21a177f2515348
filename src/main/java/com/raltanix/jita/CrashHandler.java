/*
 * Saves the stack trace of an uncaught exception to CrashDump.txt in the app's private files. On
 * the next attach it offers to email that dump. attach installs this object as the default handler
 * for all threads. It remembers the previous default so uncaughtException can pass the crash on
 * and detach can restore it. It then reads and deletes any existing dump and asks the activity to
 * show dialog 1234567890. createDialog builds that dialog from crashDump and the activity, so it
 * depends on attach having run; its send button calls sendReport.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set to true once attach has found a dump; nothing in this class resets it.
     */
    public boolean dumpFound = false;
    boolean enabled = false;
    String crashDump;
    /**
     * The handler that was default before the first attach; null until then.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Activity activity;

    public CrashHandler() {
    }


    public final void attach(final Activity activity) {
        // save reference to activity
        this.activity = activity;

        // set crash handler
        if (defaultHandler == null && Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // Set on every attach, so a later activity replaces the earlier one as the target for
        // dumps and dialogs.
        Thread.setDefaultUncaughtExceptionHandler(this);
        enabled = true;

        // check for existing crash dump
        final File f = new File(activity.getFilesDir(), "CrashDump.txt");

        if (f.exists() && f.isFile()) {
            if (this.activity != null) {
                dumpFound = true;
                // readCrashDump deletes the file after reading it, so each dump prompts the dialog
                // only once.
                crashDump = readCrashDump();
                this.activity.showDialog(1234567890);
            }
        }
    }


    public final void detach() {
        // Only acts when a previous handler was captured; otherwise this handler and its activity
        // stay in place.
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            defaultHandler = null;
            activity = null;
            enabled = false;
        }
    }


    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable) {
        // write crash dump
        try {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            // The dump holds the header, the full stack trace, then firmware and model lines.
            String info = "Crash dump:\n\n";
            info += sw.toString();
            pw.close();

            info += "\nAndroid Firmware: " + Build.DISPLAY;
            info += "\nDevice Model: " + Build.MODEL;

            try {
                // MODE_PRIVATE truncates the file, so only the latest crash is kept.
                final BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(activity.openFileOutput("CrashDump.txt",
                        Context.MODE_PRIVATE)));
                bos.write(info);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The crash is passed on to the previous handler only after the dump has been written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }


    public final void sendReport(final String dump) {
        // Does nothing when no activity is attached.
        if (activity != null) {
            final String[] emailRecipients = new String[]{"crashreports@mail.example"};
            String subject = "CRASH REPORT: ";

            try {
                // The subject becomes "CRASH REPORT: <label> v<versionName>". If the package
                // lookup fails, it stays "CRASH REPORT: ".
                final PackageInfo info = activity.getPackageManager().getPackageInfo(
                        "com.raltanix.jita", 0);
                subject += activity.getPackageManager().getApplicationLabel(
                        info.applicationInfo)
                        + " v" + info.versionName;
            } catch (Exception e) {

            }
            final Intent messageIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            messageIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    emailRecipients);
            messageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    subject);
            // The message/rfc822 type limits the chooser to apps that handle email.
            messageIntent.setType("message/rfc822");
            messageIntent.putExtra(Intent.EXTRA_TEXT, dump);
            activity.startActivity(Intent.createChooser(messageIntent,
                    "使用下列方式发送电子邮件: "));
        }
    }


    /** The crash dialog: offers to send the dump found by attach() by email. */
    final Dialog createDialog() {
        // Shows the dump text as the message. The cancel button only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle("程序上次意外退出")
                .setMessage(crashDump)
                .setPositiveButton("发送报告", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendReport(crashDump);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }


    /**
     * Returns "" if the file cannot be opened. Each line gets "\n" added, so the text always ends
     * with a newline. If reading throws before the delete, the file stays and is found again on
     * the next attach.
     */
    private String readCrashDump() {
        String dump = "";

        try {
            final FileInputStream fileIS = activity.openFileInput("CrashDump.txt");
            final BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS, "UTF-8"));
            String readString = buf.readLine();

            while (readString != null) {
                dump += readString + "\n";
                readString = buf.readLine();
            }
            buf.close();

            final File f = new File(activity.getFilesDir(), "CrashDump.txt");
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dump;
    }

}
