/*
 * Static helpers for display metrics, dp-to-pixel conversion, an MD5 digest written out as signed
 * decimal byte values, and a check that external storage is mounted.
 */
package com.veltetro.istar.util;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具方法
 */
public class Utils {

    /**
     * 获取屏幕尺寸相关的参数
     *
     * @param context
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /************
     * 对字符串md5加密(以字符串方式)
     *
     * @param s
     * @return
     */
    public static String md5(String s) {
        String result = "";
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and a null s throws
            // NullPointerException.
            mdInst.update(s.getBytes());
            byte[] md = mdInst.digest();
            // Stays empty when the MD5 algorithm is unavailable, and ImageLoader then writes no
            // cache file.
            result = bytesToDecimalString(md);
        } catch (NoSuchAlgorithmException e) {
            Logger.debug("debug", "md5--->exception");  //调试信息
        }
        return result;
    }

    public static String bytesToDecimalString(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把每一字节的十进制值依次连接成字符串
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is appended as its signed decimal value with no separator, so 0xFF gives
            // "-1" and 0x0A gives "10", and the result's length varies with the digest.
            md5str.append(bytes[i]);
        }
        return md5str.toString();
    }

    /**
     * 判断sdcard存储是否可用
     *
     * @return
     */
    public static boolean isSdCardMounted() {
        String storageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only and other states return false.
        return storageState.equals(Environment.MEDIA_MOUNTED);
    }
}
