/*
 * Downloads an image from a URL on a background task and caches it as a JPEG file on external
 * storage, named by the string Utils.md5 builds from the URL. preload skips the work when the URL
 * is empty, storage is not mounted or the cached file already exists. Otherwise it stores the key
 * in the shared imageKey field and starts a DownloadTask. The task calls downloadImage, which
 * reads the HTTP body with readStream, decodes it and passes the bitmap to saveBitmap, which
 * writes the file named by imageKey. getCachedBitmap later finds that file by computing the key
 * again from the URL.
 */
package com.veltetro.istar.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader {

    /**
     * Written by preload on the calling thread and read by saveBitmap on the task thread.
     * downloadImage never sets it, so the saved file takes whatever key preload set last, and
     * nothing is written while it is null or empty.
     */
    private String imageKey;//下载图片hash key

    /**
     * 获取图片存储目录(sdcard/istar/first)
     *
     * @return 返回图片存储目录
     */
    public String getCacheDir() {
        // Resolved on every call, so it follows the current external storage root; getFilePath and
        // saveBitmap both build on it.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/istar/first";
    }

    /**
     * 预下载图片的方法
     *
     * @param url
     */
    public void preload(final String url) {
        // An empty URL or unmounted storage returns before imageKey changes, so the key from an
        // earlier call is kept.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!Utils.isSdCardMounted()) {
            return;
        }
        // Utils.md5 returns an empty string when MD5 is unavailable, and saveBitmap then writes
        // nothing.
        imageKey = Utils.md5(url);
        String path = getFilePath(imageKey);
        File file = new File(path);
        // An existing file counts as cached whatever its age or content, so a URL whose file
        // exists is not fetched again.
        if (!file.exists()) {
            new DownloadTask().execute(url);
        }
    }

    /**
     * 获取下载缓存文件
     *
     * @return 返回缓存bitmap
     */
    public Bitmap getCachedBitmap(String url) {
        // Returns null when storage is not mounted, the file is absent or BitmapFactory cannot
        // decode it. url must not be null, because md5 calls getBytes on it.
        Bitmap bitmap = null;
        if (Utils.isSdCardMounted()) {
            String key = Utils.md5(url);
            File f = new File(getFilePath(key));
            if (f.exists()) {
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * 开始下载图片的方法
     *
     * @param url
     */
    public void downloadImage(final String url) {
        Logger.debug("LoadImageEngine", "loading image--->getImageByHttp url = " + url);
        try {
            // A malformed URL throws here and is only logged, so the caller learns nothing of the
            // failure.
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Only the connect timeout of 5000 ms is set; reading the body uses the connection's
            // default read timeout.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // Any status other than 200 leaves the cache untouched.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = conn.getInputStream();
                // readStream closes the input stream once it has read it to the end.
                byte[] bytes = readStream(inputStream);
                if (bytes == null) {
                    Logger.debug("LoadImageEngine", "loading image--->error code=40008");
                } else {
                    // decodeByteArray returns null for bytes it cannot decode, and saveBitmap then
                    // returns without writing a file.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    //最后storage
                    saveBitmap(bitmap);
                }
            } else if (conn.getErrorStream() != null) {
                // 网络链接错误
            }
        } catch (MalformedURLException e) {
            Logger.debug("LoadImageEngine", "loading image--->error code=40006");
        } catch (IOException e) {
            // Besides network errors, this also catches IOExceptions thrown by saveBitmap while
            // creating or writing the cache file.
            Logger.debug("LoadImageEngine", "loading image--->error code=40007");
            e.printStackTrace();
        }

    }

    /**
     * Runs downloadImage off the main thread; it publishes no progress and its result is always
     * null.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Object download(String... params) {
            if (params.length >= 0) {
                // Only the first argument is used, so execute must be given at least one URL or
                // this index throws.
                String url = params[0];
                downloadImage(url);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }


    }

    /*
     * 下载图片,选择以stream方式处理
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams;
        // closing a ByteArrayOutputStream does not stop toByteArray from returning the collected
        // bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        byteArrayOutputStream.close();
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 保存下载图片该方法 调用必须在子线程中调用
     *
     * @param bitmap
     */
    public void saveBitmap(Bitmap bitmap) throws IOException {
        // Returns without writing when storage is not mounted, the bitmap is null or imageKey is
        // empty.
        Logger.debug("LoadImageEngine", "loading image--->saveLoadingBitmap name=" + imageKey);
        if (!Utils.isSdCardMounted()) {
            return;
        }
        if (bitmap == null || TextUtils.isEmpty(imageKey)) {
            return;
        }
        //判断dir是否创建
        String dir = getCacheDir();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            Logger.debug("LoadImageEngine", "loading image--->make dir");
            // The result of mkdirs is not checked; if the directory still cannot be created, the
            // FileOutputStream below throws FileNotFoundException to the caller.
            dirFile.mkdirs();
        }
        String filePath = getFilePath(imageKey);
        File imageFile = new File(filePath);

        // Opening the stream replaces any file of the same name. The bitmap is then encoded as
        // JPEG at quality 80 whatever format was downloaded, matching the .jpg name from
        // getFilePath.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
        //写入图片
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }

    private String getFilePath(String key) {
        // A key k resolves to getCacheDir() + "/" + k + ".jpg", so preload, getCachedBitmap and
        // saveBitmap all agree on the name for one URL.
        return getCacheDir() + "/" + key + ".jpg";
    }

}
