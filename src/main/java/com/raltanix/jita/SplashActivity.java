/*
 * Splash screen whose onCreate wires the start button and posts SplashNoticeRunnable, which runs
 * only after onCreate has returned. openStrumActivity routes by the stored expiry time and the
 * licence check. It opens the expired screen, goes on to the licence-check activity, or shows the
 * unlicensed dialog. onCreateDialog builds that dialog and the notice dialog.
 */
package com.raltanix.jita;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/** 启动画面: 未授权的副本先显示通知, 然后经过许可验证 (MobirooActivity) 进入应用。 */
public class SplashActivity extends CrashHandledActivity {

	/** Number of the current notice; a dismissed notice is stored as DismissedNoticeNo. */
	static int retryLimit = 1;
	/**
	 * Set in each onCreate and read by isLicenseValid, so it stays null until a splash has been
	 * created.
	 */
	private static Context appContext;
	View startButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		setContentView(R.layout.splash);
		startButton = findViewById(R.id.startButton);
		startButton.setOnClickListener(new SplashClickListener(this));
		startButton.post(new SplashNoticeRunnable(this));
	}

	/** True when the licence library on the device passes MobirooActivity's check. */
	static boolean isLicenseValid() {
		return MobirooActivity.verifyLibrary(appContext);
	}

	void openStrumActivity() {
		long expiryDate = PreferenceManager.getDefaultSharedPreferences(this).getLong("ExpiryDate", 0);
		// ExpiryDate 0 means none is stored; any nonzero time in milliseconds earlier than now
		// counts as expired.
		if (expiryDate != 0 && expiryDate < System.currentTimeMillis()) {
			startActivity(new Intent(this, ExpiredActivity.class));
			finish();
		} else if (isLicenseValid()) {
			proceed();
		} else {
			showDialog(1);
		}
	}

	/** Goes on through the licence check, which opens the app once verified. */
	void proceed() {
		startActivity(new Intent(this, MobirooActivity.class));
		// Finishing keeps the splash off the back stack.
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			View view = getLayoutInflater().inflate(R.layout.notice, null);
			NoticeDialogListener listener = new NoticeDialogListener(this, view);
			return new AlertDialog.Builder(this).setTitle(R.string.start_notice_title).setView(view)
					.setPositiveButton(R.string.start_continue, listener)
					.setNegativeButton(R.string.start_quit, listener).create();
		}
		if (id == 1) {
			SplashDialogListener listener = new SplashDialogListener(this, this);
			return new AlertDialog.Builder(this).setTitle(R.string.start_unlicensed_title)
					.setMessage(R.string.start_unlicensed_text)
					.setPositiveButton(R.string.start_continue, listener)
					.setNeutralButton(R.string.start_upgrade, listener)
					.setNegativeButton(R.string.start_quit, listener).create();
		}
		// Other ids fall through to the framework's default.
		return super.onCreateDialog(id);
	}
}
