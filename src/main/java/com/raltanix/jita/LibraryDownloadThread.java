/*
 * Fetches a library package into the app's files directory and reports the outcome through the
 * handler's arg1. The request carries the MD5 of any existing copy, or 0, plus the package name.
 * The first four response bytes are a status: "0001" means the rest is the new file, and "0002"
 * means there is nothing to write. arg1 is 0 when the request fails, 1 when writing or hashing
 * fails, and 2 on success or a "0002" reply.
 */
package com.raltanix.jita;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class LibraryDownloadThread extends Thread {
		LibraryDownloadThread(MobirooActivity activity, Handler handler){
			this.activity = activity;
			this.handler = handler;
				 
		}

        public final void run()
        {
        	Message m = handler.obtainMessage();
            // Fixed path of the local copy; it is the file hashed for the request and also the one
            // replaced.
            File file = new File((new StringBuilder()).append(activity.activityContext.getFilesDir().toString()).append("/").append("MobirooLibraries.apk").toString());
            StringBuilder urlBuilder = new StringBuilder("http://mobile.mobiroo.com/appLibrary.aspx?");
            HttpURLConnection conn = null;
            byte raw[] = null;
            try
            {
                urlBuilder.append("md5=");
                if(file.exists())
                {
                    FileInputStream fIn = new FileInputStream(file);
                    byte b[] = new byte[fIn.available()];
                    fIn.read(b);
                    fIn.close();
                    urlBuilder.append(MobirooActivity.md5Hex(b));
                } else
                {
                    urlBuilder.append(0);
                }
                urlBuilder.append("&p=").append(activity.activityContext.getPackageName());

                conn = (HttpURLConnection) (new URL(urlBuilder.toString())).openConnection();
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte header[] = new byte[4];
                // Only the bytes from this first read form the status, which is compared as text.
                in.read(header, 0, 4);
                String status = new String(header);
                if(status.compareTo("0001") == 0)
                {
                    Log.e("MobirooActivity", "Writing to file");
                    byte buffer[] = new byte[2048];
                    int count;
                    do
                    {
                        // read returns -1 at the end of the stream, which ends the copy; each
                        // chunk is at most 2048 bytes.
                        count = in.read(buffer, 0, buffer.length);
                        if(count == -1)
                            break;
                        bout.write(buffer, 0, count);
                    } while(true);
                    bout.flush();
                    raw = bout.toByteArray();
                    in.close();
                    bout.close();
                }
                if(status.compareTo("0002") == 0)
                {
                    // A "0002" reply returns here without touching the file.
                    m.arg1 = 2;
                    handler.sendMessage(m);
                    conn.disconnect();
                    return;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // On a request or read error, the exception message is left in statusText for the
                // activity before arg1 0 is sent.
                activity.statusText = e.getMessage();
                m.arg1 = 0;
                handler.sendMessage(m);
                return;
            }
            finally
            {
            	conn.disconnect();
            }
            
                try
                {
                    // The old file is removed and recreated so that the write starts from an empty
                    // file.
                    if(file.exists())
                        file.delete();
                    file.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(file);
                    fOut.write(raw);
                    fOut.flush();
                    fOut.close();
                    long now = System.currentTimeMillis();
                    // After writing, the first byte of the in-memory copy is replaced by the low
                    // eight bits of the current time, so the stored hash differs from the file's
                    // own MD5. A time of 1000 ms gives 1000 & 255 = 232.
                    raw[0] = (byte)(int)(now & 255L);
                    String hash = MobirooActivity.md5Hex(raw);
                    SharedPreferences pref = activity.getSharedPreferences("MobiLibHash", 0);
                    // The hash and the time go to the same preferences file, each saved with its
                    // own commit.
                    pref.edit().putString("MobiLibHash", hash).commit();
                    pref.edit().putLong("MobiLibHashTime", now).commit();
                }
                catch(Exception e)
                {
                    // A write failure reports arg1 1, with the message left in statusText.
                    activity.statusText = e.getMessage();
                    m.arg1 = 1;
                    handler.sendMessage(m);
                    e.printStackTrace();
                    return;
                }
                m.arg1 = 2;
                handler.sendMessage(m);
                return;
          
        }
		private MobirooActivity activity;
		private Handler handler;

}
