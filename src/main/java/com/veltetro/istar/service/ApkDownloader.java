/*
 * Downloads an update package over HTTP into a fixed file on external storage, and reports the
 * start, percentage progress, the saved path or a failure to a listener. startDownload runs an
 * AsyncTask whose background step streams the response into the file and publishes the running
 * byte count after each chunk. The UI-side callbacks turn that count into a percentage of the size
 * given to the constructor, and choose between finished and failed from the string the background
 * step returns. The apkPath field is written by the background step and read later in
 * onPostExecute, so the path reported is the one just written.
 */
package com.veltetro.istar.service;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.veltetro.istar.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloader {
    private String downloadUrl;
    /**
     * The same file name is used on every download, so a new download replaces the previous file.
     */
    private String apkFileName = "istar.apk";
    private String apkPath;
    /**
     * Expected size in bytes, used only as the divisor of the progress percentage; it is never
     * compared with the bytes actually received.
     */
    private long apkSize;
    private DownloadListener listener;
    public interface DownloadListener {
        public void onDownloadStart();

        public void onProgress(int percent);

        public void onDownloadFinished(String path);

        public void onDownloadFailed();
    }

    public ApkDownloader(String url, long size) {
        Logger.debug("DownLoadService", " Apk size=" + size+" Apk url="+url);
        downloadUrl = url;
        apkSize = size;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Set the listener before calling this, because onPreExecute reads it at once to report the
     * start.
     */
    public void startDownload() {
        new DownloadTask().execute();
    }

    private class DownloadTask extends AsyncTask<String, Float, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.debug("DownLoadService", "onPreExecute");
            if(listener != null) {
                listener.onDownloadStart();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            Logger.debug("DownLoadService", "onPostExecute");
            // A failed download gives null, and one with no address or no bytes "".
            if(listener != null && !TextUtils.isEmpty((String) result)) {
                listener.onDownloadFinished(apkPath);
            } else if (listener != null) {
                listener.onDownloadFailed();
            }
        }

        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);


            // A size of 0 would make the percentage meaningless, so no progress is reported in
            // that case.
            if (0 != apkSize) {
                // The count is a float, so the fraction survives until the cast: 512 of 2048 bytes
                // gives 0.25 * 100 = 25, and the cast truncates, so 25.9 shows as 25.
                int percent = (int) (values[0] / apkSize * 100f);
                Logger.debug("DownLoadService", "onProgressUpdate values="+percent+"%");
                if(listener != null) {
                    listener.onProgress(percent);
                }
            }
        }

        /**
         * Both cancel overloads report failure, so a cancelled task never reaches
         * onDownloadFinished.
         */
        @Override
        protected void onCancelled(Object result) {
            super.onCancelled(result);

            Logger.debug("DownLoadService", "onCancelled obj");
            if(listener != null) {
                listener.onDownloadFailed();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Logger.debug("DownLoadService", "onCancelled");
            if(listener != null) {
                listener.onDownloadFailed();
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            Logger.debug("DownLoadService", "doInBackground");
            return downloadApk();
        }

        /**
         * Rebuilds apkPath from the storage root on every call and creates the directory first,
         * because FileOutputStream cannot create missing parent directories.
         */
        public String downloadApk() {
            String result = "";
            Logger.debug("DownLoadService", "downLoading");
            if (!TextUtils.isEmpty(downloadUrl)) {
                URL url = null;
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    is = conn.getInputStream();
                    conn.connect();

                    String sdRoot = Environment.getExternalStorageDirectory().getPath();
                    apkPath = sdRoot + "/istar/update/apk";
                    File dir = new File(apkPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    apkPath = apkPath + "/" + apkFileName;
                    File file = new File(apkPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    os = new FileOutputStream(file);
                    // Reads in chunks of up to 1024 bytes and publishes the running total after
                    // each write, so a 3000-byte body can give counts such as 1024, 2048, 3000,
                    // depending on what read returns.
                    byte[] buf = new byte[1024];
                    int length = is.read(buf);
                    float total = 0;
                    while (length != -1) {
                        total += length;
                        os.write(buf, 0, length);
                        publishProgress(total);
                        length = is.read(buf);
                    }
                    if (total == 0) {
                        result = "";
                    } else {
                        result = apkPath;
                    }
                    Logger.debug("DownLoadService", "downLoading total="+total+"  path="+apkPath);
                } catch (MalformedURLException e) {
                    // onPostExecute then tells the listener, on the main thread.
                    result = null;
                } catch (IOException e) {
                    result = null;
                } finally {
                    // A failure while closing also sets the result to null, even after every byte
                    // was written, so the listener is then told the download failed.
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        result = null;
                    }
                    // The connection is released whether or not the transfer succeeded.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            return result;
        }
    }
}
