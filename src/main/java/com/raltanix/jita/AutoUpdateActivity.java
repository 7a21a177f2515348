/*
 * Checks for a newer version in the background through UpdateCheckTask, which is handed this
 * activity, and then reports the result in dialog 1. That dialog either offers to download the
 * version in updateInfo or says the check failed or that the app is up to date. The text is chosen
 * from updateInfo and checkFailed when the dialog is built, so both must be set before dialog 1 is
 * first shown.
 */
package com.raltanix.jita;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Checks the update server for a newer version and offers to download and install it.
 */
public final class AutoUpdateActivity extends CrashHandledActivity {

    /**
     * Null means no newer version is known, and then checkFailed picks which message the dialog
     * shows.
     */
    ChordInfo updateInfo;
    UpdateDownloadTask updater;
    boolean checkFailed;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        new UpdateCheckTask(this, this).execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is built here, and any other id gets the platform default.
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        UpdateCloseListener close = new UpdateCloseListener(this);
        // The same close listener handles a cancel by back as well as the cancel and OK buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("检查更新").setOnCancelListener(close);
        if (updateInfo != null) {
            builder.setMessage("发现新版本 " + updateInfo.versionName + "，是否下载并安装？")
                    .setPositiveButton("下载", new UpdateDialogListener(this))
                    .setNegativeButton(android.R.string.cancel, close);
        } else {
            builder.setMessage(checkFailed ? "检查更新失败，请检查您的网络连接。" : "您使用的已是最新版本。")
                    .setPositiveButton(android.R.string.ok, close);
        }
        return builder.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the package installer
        finish();
    }
}
