/*
 * Reads and writes small text files under the app's internal files directory, measures and clears
 * the app's cache folders, formats byte counts and maps weather type codes to bundled HTML icon
 * pages. writeFile and readFile join the files-directory path and the given name with no
 * separator, so a name must begin with "/" to land inside that directory. getCacheSize and
 * clearCache cover the same three places: istar-file under internal files, picasso-cache under the
 * cache directory, and istar on external storage when it is mounted. saveInBackground runs
 * writeFile on a new thread each call, so concurrent writes run in no set order.
 */
package com.veltetro.istar.util;

import android.content.Context;
import android.os.Environment;

import com.veltetro.istar.IStarApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtils {



    /**
     * 异步写入数据到文件
     * @param fileName 文件名称
     * @param data 文件内容
     */
    public static void saveInBackground(final String fileName, final String data) {
        // Each call starts its own thread; failures inside writeFile are only printed, so the
        // caller is never told.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeFile(fileName, data);
            }
        });

        thread.start();
    }

    public static void writeFile(String fileName, String data) {
        try {

            FileOutputStream outStream = null;
            Context appContext = IStarApplication.getAppContext();
            // The istar-file folder is created, but the file is written at filesDir + fileName, so
            // it lands in that folder only when fileName starts with "/istar-file/".
            File dir = new File(appContext.getFilesDir(), "/istar-file");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            fileName = appContext.getFilesDir().getAbsolutePath() + fileName;
            outStream = new FileOutputStream(fileName);
            // getBytes uses the platform default charset, the same one readFile's toString uses to
            // decode.
            outStream.write(data.getBytes());
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取文件
     *
     */
    public static String readFile(String fileName) {
        // Returns "" for a missing file and for any read error, because the exceptions are
        // swallowed; callers cannot tell an empty file from a failure.
        String result = "";

        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            fileName = IStarApplication.getAppContext().getFilesDir().getAbsolutePath()
                    + fileName;
            File file = new File(fileName);

            if (file.exists()) {
                FileInputStream inStream = new FileInputStream(fileName);
                byte[] buffer = new byte[1024];
                int len = -1;
                while((len = inStream.read(buffer)) != -1)
                    outStream.write(buffer, 0, len);

                // Decodes the collected bytes with the platform default charset.
                result = outStream.toString();
                inStream.close();
                outStream.close();
                inStream = null;
                outStream = null;
            } else {
                result = "";
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return result;
    }

    /**
     * 获取某个文件夹下的文件总大小
     * @param context
     * @return 格式化后的大小
     */
    public static String getCacheSize(Context context){
        // Sizes from the three places are added together before formatting; a place that does not
        // exist adds nothing.
        long size = 0;
        //缓存的文件夹的大小
        String dir = context.getFilesDir().getAbsolutePath() + "/istar-file";
        //获取当前缓存的文件夹
        File f = new File(dir);
        if (f.exists()) {
            size = getFileSize(f);
        }
        String picassoCache = context.getCacheDir().getAbsolutePath() + "/picasso-cache";
        File picassoCacheF = new File(picassoCache);
        if(picassoCacheF.exists()){
            size += getFileSize(picassoCacheF);
        }
        if(Utils.isSdCardMounted()){ //存在SD卡
            dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/istar";
            // 获取当前缓存的文件夹
            f = new File(dir);
            if(f.exists()){
                size += getFileSize(f);
            }
        }
        Logger.trace("file--->getFile size2="+size);
        return formatSize(size); //换算成B或者M或者G
    }

    /**
     * 清除缓存目录下的文件
     * @param context
     */
    public static void clearCache(Context context) {
        // Only the contents are removed; the three top folders themselves are kept.
        String dir = context.getFilesDir().getAbsolutePath()+"/istar-file";
        File file = new File(dir);//把目录所有文件都删除
        deleteRecursive(file);
        String picassoCache = context.getCacheDir().getAbsolutePath() + "/picasso-cache";
        file = new File(picassoCache);//把目录所有文件都删除
        deleteRecursive(file);
        //如果存在sdcard，清除sdcard上的缓存
        if(Utils.isSdCardMounted()){
            dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/istar";
            file = new File(dir);
            deleteRecursive(file);
        }
    }

    /**
     * 删除目录下文件，但是不删除目录
     * @param parentFile
     */
    private static void deleteRecursive(File parentFile) {
        // A null, missing or non-directory file does nothing.
        if (parentFile != null && parentFile.exists() && parentFile.isDirectory()) {
            for (File child : parentFile.listFiles()) {
                if (child.isDirectory()) {
                    // A child directory is emptied before delete is called on it, because
                    // File.delete removes a directory only when it is empty.
                    deleteRecursive(child);
                }
                child.delete();
            }
        }
    }
    /**
     * Adds up file lengths recursively; directories count only their contents, and null gives 0.
     */
    public static long getFileSize(File f){
        long size = 0;
        File flist[] = null;
        // 递归获取子文件大小
        if(f != null){
            if(f.isDirectory()){ // 是目录，获取目录下文件大小
                flist = f.listFiles();
                for(File file : flist){
                    size = size + getFileSize(file);
                }
            }else if(f.isFile()){ //是文件，直接获取文件大小
                size = size + f.length(); // 返回byte
            }
        }
        return  size;
    }
    public static String formatSize(long size){
        String str;
        // Always two decimals: 500 bytes give "500.00B" and 1536 bytes give "1.50KB"; the top band
        // uses the suffix "G".
        DecimalFormat df = new DecimalFormat("0.00");
        //1024b=1k;1024k=1m; 1024m=1g
        if(size<1024){
             str=df.format((double)size)+"B";
        }else if((size>=1024)&&(size<1024*1024)){
            str = df.format((double)size/(1024));
            str+="KB";
        }else if((size>=(1024*1024))&&(size<1024*1024*1024)){
            double d = (double)size/(1024*1024);
            str=df.format(d);
            str+="MB";
        }else{
            double d = (double)size/(1024*1024*1024);
            str=df.format(d);
            str+="G";
        }
        return str;
    }
    public static String getWeatherIconPath(String weatherType) {
        // Unknown codes keep the icon_00 page; weatherType must not be null, because a switch on a
        // null String throws NullPointerException.
        String path = "file:///android_asset/html/weather/icon_00.html";

        switch (weatherType) {
            case "00": {
                path = "file:///android_asset/html/weather/icon_00.html";
                break;
            }
            case "01": {
                path = "file:///android_asset/html/weather/icon_01.html";
                break;
            }
            case "02": {
                path = "file:///android_asset/html/weather/icon_02.html";
                break;
            }
            case "03": {
                path = "file:///android_asset/html/weather/icon_03.html";
                break;
            }
            // Several codes share one page, for example both "04" and "05" load icon_04.
            case "04":
            case "05": {
                path = "file:///android_asset/html/weather/icon_04.html";
                break;
            }
            case "06":
            case "19": {
                path = "file:///android_asset/html/weather/icon_06.html";
                break;
            }
            case "07":
            case "21": {
                path = "file:///android_asset/html/weather/icon_07.html";
                break;
            }
            case "08":
            case "22": {
                path = "file:///android_asset/html/weather/icon_08.html";
                break;
            }
            case "09":
            case "10":
            case "11":
            case "12":
            case "23":
            case "24":
            case "25": {
                path = "file:///android_asset/html/weather/icon_09.html";
                break;
            }
            case "13":
            case "14":
            case "26": {
                path = "file:///android_asset/html/weather/icon_13.html";
                break;
            }
            case "15":
            case "27": {
                path = "file:///android_asset/html/weather/icon_15.html";
                break;
            }
            case "16":
            case "17":
            case "28": {
                path = "file:///android_asset/html/weather/icon_16.html";
                break;
            }
            case "18": {
                path = "file:///android_asset/html/weather/icon_18.html";
                break;
            }
            case "20":
            case "29":
            case "30":
            case "31": {
                path = "file:///android_asset/html/weather/icon_20.html";
                break;
            }
            // "53" is the only code above "31" with a page of its own.
            case "53": {
                path = "file:///android_asset/html/weather/icon_53.html";
                break;

            }
        }

        return path;
    }
}
