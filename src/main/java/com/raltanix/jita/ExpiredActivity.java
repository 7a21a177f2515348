/*
 * Shows the trial-expired screen with an info icon and three buttons, wired to the update, grace
 * and cancel listeners. The grace button is usable only when the launching intent says a grace
 * period is active. On every creation the fixed expiry instant is written to preferences under
 * ExpiryDate. openMarketPage sends the user to a store search and falls back to a toast when that
 * fails.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.GregorianCalendar;

public class ExpiredActivity extends CrashHandledActivity {
	/**
	 * GregorianCalendar months are zero-based, so the month argument 4 is the fifth month.
	 */
	private static GregorianCalendar expiryDate = new GregorianCalendar(2111,4,15);


	/** 试用版过期活动:
	 *
	 *  显示说明文字以及更新、宽限和取消按钮，
	 *  并保存过期日期。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context appContext = getApplicationContext();

		// requestWindowFeature must be called before setContentView. The icon drawable can be set
		// only after the content view exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.trial_expired);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_menu_info_details);

		findViewById(R.id.update_btn).setOnClickListener(new ExpiredOkListener(this));

		Button graceButton = (Button) findViewById(R.id.grace_btn);
		graceButton.setOnClickListener(new ExpiredStartListener(this, appContext));
		// A missing GracePeriodActive extra counts as false, which disables the grace button.
		graceButton.setEnabled(getIntent().getBooleanExtra("GracePeriodActive", false));

		findViewById(R.id.cancel_btn).setOnClickListener(new ExpiredCloseListener(this));
        PreferenceEditorHelper prefHelper = new PreferenceEditorHelper(getApplicationContext());
        // The expiry is stored as milliseconds since the epoch.
        prefHelper.edit().putLong("ExpiryDate", expiryDate.getTimeInMillis());
        prefHelper.edit().commit();
	}

	/**
	 * This function tries to send a user to the Android Market page
	 * 这个函数试图发送用户到Android市场页面
	 */
	public final void openMarketPage() {
        try {
			Uri marketUri = Uri.parse("market://search?q=pub:\"Sample Publisher\"");
			// If no installed app handles the market scheme, startActivity throws
			// ActivityNotFoundException, which is caught below and shown as a toast.
			startActivity( new Intent(Intent.ACTION_VIEW, marketUri));

        } catch(Exception e) {
        	e.printStackTrace();
            Toast.makeText(ExpiredActivity.this, "无法加载电子市场", Toast.LENGTH_SHORT).show();
        }
	}

}
