/*
 * Downloads a plugin APK in the background behind a spinner dialog, then hands the saved file to
 * the package installer. onPreExecute shows the dialog on the UI thread. doInBackground writes the
 * response body to <cache dir>/Solo/SoloOverlay.apk and records any failure in downloadFailed.
 * onPostExecute closes the dialog, then either shows a failure toast or starts an ACTION_VIEW
 * intent for the file. In both cases it finishes the activity.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class PluginDownloadTask extends AsyncTask {
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the background
     * result visible to that UI-thread callback.
     */
    private boolean downloadFailed;

    public PluginDownloadTask(Activity activity) {
        this.activity = activity;
        this.downloadFailed = false;
    }

    @Override
    protected final void onPreExecute() {
        // The final true makes the dialog indeterminate: a spinner with no percentage.
        progressDialog = ProgressDialog.show(activity, "正在安装插件", "下载中...", true);
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        return this.downloadPlugin();
    }

    @Override
    protected final void onPostExecute(Object arg0) {
        progressDialog.cancel();

        if (this.downloadFailed) {
            Toast.makeText(activity,
                    "无法下载插件. 请检查您的网络连接及存储卡状态。",
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                // This path must match the directory and name that downloadPlugin writes.
                final File file = new File(activity.getCacheDir() + "/Solo/SoloOverlay.apk");
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The APK MIME type routes the intent to the system package installer.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity,
                        "插件安装失败. 请检查您的设备是否允许通过市场以外的途径安装软件?",
                        Toast.LENGTH_LONG).show();
            }
        }

        // finish current activity
        activity.finish();
    }

    private Void downloadPlugin() {
        try {
            final URL url = new URL("http://downloads.example/download/SoloOverlay.apk");
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // No request body is sent, so the request stays a plain GET.
            connection.setDoOutput(false);
            connection.connect();

            // save the file in the app's own cache folder, where no other app can replace it
            final String path = activity.getCacheDir() + "/Solo/";
            final File directory = new File(path);
            // mkdirs also creates any missing parent folders.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            final File f = new File(directory, "SoloOverlay.apk");

            final FileOutputStream fos = new FileOutputStream(f);
            final InputStream is = connection.getInputStream();

            final byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            fos.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.downloadFailed = true;
        }
        // The result is unused; onPostExecute checks only downloadFailed.
        return null;
    }

}
