/*
 * Gives an Activity a CrashHandler whose attachment follows the lifecycle. It is created and
 * attached in onCreate, attached again in onResume, and detached in onPause and onDestroy.
 * Subclasses override the empty onAppPause, onAppResume and onAppDestroy hooks rather than the
 * lifecycle methods. onCreateDialog builds the crash dialog through the handler when asked for id
 * 1234567890.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * 为 Activity 添加崩溃处理
 */
public class CrashHandledActivity extends Activity {

    private boolean pendingCrashCheck = false;
    private boolean crashChecked = false;
    private CrashHandler crashHandler;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // A fresh handler is made on every onCreate. On a normal start attach(this) runs here and
        // then again in onResume.
        crashHandler = new CrashHandler();
        crashHandler.attach(this);
    }

    public void onAppDestroy() {}
    public void onAppPause() {}
    public void onAppResume() {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        onAppDestroy();
        // Detaching comes after the subclass hook, so onAppDestroy still runs while the handler is
        // attached.
        crashHandler.detach();
    }

    @Override public void onPause() {
        super.onPause();
        onAppPause();
        crashHandler.detach();
    }

    @Override public void onResume() {
        super.onResume();
        // Attaching comes before onAppResume, so the subclass hook runs with the handler already
        // in place.
        crashHandler.attach(this);
        onAppResume();
    }

    /*
     * Crash handling methods to display the dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog retDialog = null;

        switch(id) {
        case 1234567890:    // crash dialog
            retDialog = crashHandler.createDialog();
            break;
        // Any other id falls through and returns null.
        default:
            break;
        }

        return retDialog;
    }

    /**
     * This reads the handler's enabled field, so it needs onCreate to have run first; before that
     * crashHandler is null.
     */
    boolean isCrashHandlerEnabled() {
        return crashHandler.enabled;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
