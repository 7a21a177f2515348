/*
 * Shows progress dialog 0 and starts LibraryDownloadThread with a DownloadHandler. When
 * loadLibrary is called, it checks the licence library file in app storage against the hash kept
 * in preferences. If they match, it opens strumActivityClass; otherwise it shows an error screen
 * with report and exit buttons. periodicCheck records, before the download starts, whether a
 * library file was already on the device.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/** 许可验证: 从商店服务器下载许可库 (LibraryDownloadThread), 验证后打开应用。 */
public class MobirooActivity extends Activity {

	/**
	 * This is the activity opened after a successful check; it is static, so every instance shares
	 * it.
	 */
	static Class strumActivityClass = StrumActivity.class;
	Activity activityContext;
	ProgressDialog progressDialog;
	/**
	 * Shown as the details text on the error screen.
	 */
	String statusText;
	/** True when a library is already on the device: a connection failure then checks that one. */
	boolean periodicCheck;
	private boolean libraryVerified;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		setContentView(R.layout.mobiroo);
		findViewById(R.id.mobiroo_ok).setOnClickListener(new MobirooOkClickListener(this));
		findViewById(R.id.mobiroo_cancel).setOnClickListener(new MobirooCancelClickListener(this));
		findViewById(R.id.mobiroo_close).setOnClickListener(new MobirooCloseClickListener(this));
		// This is read before the download thread starts, so it reflects only a library left from
		// an earlier run.
		periodicCheck = libraryFile(this).exists();
		showDialog(0);
		new LibraryDownloadThread(this, new DownloadHandler(this)).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id builds a new horizontal progress dialog, and progressDialog always
		// refers to the latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.start_checking));
		progressDialog.setMax(2);
		return progressDialog;
	}

	void loadLibrary() {
		libraryVerified = verifyLibrary(this);
		if (libraryVerified) {
			// The activity finishes, so back from the strum screen does not return here.
			startActivity(new Intent(this, strumActivityClass));
			finish();
		} else {
			showErrorScreen("The licence library could not be verified.", statusText);
		}
	}

	boolean isLibraryVerified() {
		return libraryVerified;
	}

	void showErrorScreen(String message, String details) {
		setContentView(R.layout.mobiroo_error);
		((TextView) findViewById(R.id.error_message)).setText(message);
		((TextView) findViewById(R.id.error_details)).setText(details);
		findViewById(R.id.error_report_btn).setOnClickListener(new ErrorReportClickListener(this, message, details));
		findViewById(R.id.error_exit_btn).setOnClickListener(new ExitButtonListener(this));
	}

	private static File libraryFile(Context context) {
		return new File(context.getFilesDir(), "MobirooLibraries.apk");
	}

	/**
	 * The library that LibraryDownloadThread saved is verified when the hash it stored matches the
	 * file's bytes with byte 0 replaced by the stored time's low byte.
	 */
	static boolean verifyLibrary(Context context) {
		File file = libraryFile(context);
		try {
			// The whole file is read into memory, and its length is cast to int.
			byte[] b = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(b);
			in.close();
			SharedPreferences pref = context.getSharedPreferences("MobiLibHash", 0);
			// For example, a stored time of 0x1234 puts 0x34 at index 0 before hashing.
			b[0] = (byte) (pref.getLong("MobiLibHashTime", 0) & 255);
			// A missing stored hash reads as null, so the comparison is false.
			return md5Hex(b).equals(pref.getString("MobiLibHash", null));
		} catch (Exception e) {
			return false; // no library, or not readable
		}
	}

	/** Lower-case hex MD5 of data. */
	static String md5Hex(byte[] data) {
		try {
			// %032x pads to 32 hex digits, keeping leading zeros that BigInteger drops; signum 1
			// makes the digest read as a positive number.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			// Every Java platform must provide MD5, so this is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
