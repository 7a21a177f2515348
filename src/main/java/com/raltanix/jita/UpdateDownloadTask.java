/*
 * Downloads a file from the given URL into the cache folder on a background thread. It shows
 * kilobyte progress in a cancellable dialog, then asks the system to install the saved file as an
 * APK. onPreExecute shows the dialog, doInBackground streams the bytes, and onProgressUpdate moves
 * the bar. onPostExecute or onCancelled then installs or cleans up. downloadFailed, set in the
 * background, decides between install and delete.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UpdateDownloadTask extends AsyncTask {

    private ProgressDialog progressDialog;
    private Activity activity;
    private URL url;
    private boolean downloadFailed;

    public UpdateDownloadTask(final Activity activity, final URL url) {
        this.activity = activity;
        this.downloadFailed = false;
        this.url = url;
    }

    /**
     * Always returns null; success or failure travels through downloadFailed instead.
     */
    protected final Object doInBackground(Object... params) {
        return downloadFile();
    }

    protected final void onPostExecute(Object result) {
        // Hide progress
        this.progressDialog.cancel();

        // onPostExecute runs only for a task that was not cancelled; a cancelled one goes to
        // onCancelled.
        if (this.downloadFailed) {
            // Notify user of failure
            Toast.makeText(this.activity, "无法下载更新. 请检查您的网络与内存空间", Toast.LENGTH_LONG).show();
            UpdateDownloadTask.deleteDownloadedFile(this.activity);
        } else {
            try {
                // Open the downloaded APK file
                File file = new File(this.activity.getCacheDir() + "/Solo/data.idl");
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type makes the system offer its installer for the file.
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                this.activity.startActivityForResult(install, 0);
            } catch (Exception ex) {
                ex.printStackTrace();

                // Notify user of failure
                Toast.makeText(this.activity, "安装插件失败. 请确认您的设备允许在市场以外的地方安装插件?", Toast.LENGTH_LONG).show();
                UpdateDownloadTask.deleteDownloadedFile(this.activity);
            }
        }
    }

    public final void onProgressUpdate(Object... values) {
        // Each value is the running total in kilobytes published by downloadFile.
        Integer[] progressInfo = (Integer[]) values;
        // setCancelable(true) lets the user dismiss the dialog, but the dismissal is noticed only
        // at the next progress update.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.setProgress(progressInfo[0]);
        } else {
            // User has closed the dialog; cancel download task
            cancel(true);
        }
    }

    /**
     * Static so any Context can use it; it builds the same cache path and skips a missing file.
     */
    static void deleteDownloadedFile(Context context) {
        // Remove the downloaded file if it exists
        try {
            String pathToInstallFile = context.getCacheDir() + "/Solo/data.idl";
            File existingFile = new File(pathToInstallFile);
            if (existingFile.exists()) {
                existingFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onPreExecute() {
        // Prepare progress indicator for download
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage("正在下载 Solo 更新...");
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A placeholder maximum until downloadFile sets one from the content length.
        this.progressDialog.setMax(4500);
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }

    private Void downloadFile() {

        try {
            // Open a connection to the server
            HttpURLConnection urlConnection = (HttpURLConnection) this.url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            // Prepare to receive the APK file in the app's own cache folder, where no other app can replace it
            int fileLength = urlConnection.getContentLength();
            // Bytes divided by 1024 give a maximum in kilobytes, matching the progress units; an
            // unknown length of -1 gives 0.
            this.progressDialog.setMax(fileLength / 1024);
            String path = this.activity.getCacheDir() + "/Solo/";
            File dirObj = new File(path);

            if (!dirObj.exists()) {
                dirObj.mkdirs();
            }

            // Overwrite any previous download
            File outputFile = new File(dirObj, "data.idl");
            FileOutputStream fos = new FileOutputStream(outputFile);

            // Get a stream reference to the input file
            InputStream is = urlConnection.getInputStream();

            // Download the file
            byte[] buffer = new byte[1024];
            int len = 0;
            int total = 0;
            // Stops at end of stream, or before the next write once the task is cancelled.
            while ((len = is.read(buffer)) != -1 && !isCancelled()) {
                total += len;
                fos.write(buffer, 0, len);
                // Progress is in whole kilobytes: after reads of 1024, 512 and 1024 bytes, total
                // is 2560 and the bar shows 2.
                publishProgress(new Integer[]{total / 1024});
            }

            fos.flush();
            fos.close();
            is.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any error from connect to close reaches onPostExecute only through this flag.
            this.downloadFailed = true;
        }
        return null;
    }

    /**
     * However the task is cancelled, the partial file is deleted and the hosting activity closes.
     */
    protected void onCancelled() {
        this.progressDialog.cancel();
        this.downloadFailed = true;
        UpdateDownloadTask.deleteDownloadedFile(this.activity);
        Toast.makeText(this.activity, "更新已取消", Toast.LENGTH_SHORT).show();
        this.activity.finish();
    }
}
