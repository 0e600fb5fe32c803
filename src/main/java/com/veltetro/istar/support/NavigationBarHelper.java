/*
 * Decides whether the device shows a software navigation bar and, if it does, reads its height in
 * pixels from the platform's internal dimension resources. A static initializer reads the
 * qemu.hw.mainkeys system property once per class load through reflection, on SDK 19 and above.
 * hasNavigationBar lets that property override the platform's config_showNavigationBar flag, and
 * getNavigationBarHeight picks the portrait or landscape dimension from the orientation captured
 * at construction.
 */
package com.veltetro.istar.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

import com.veltetro.istar.util.Logger;

import java.lang.reflect.Method;

/**
 * 导航栏帮助类，读取屏幕显示区域内导航栏的高度和是否显示
 */
public class NavigationBarHelper {

    private final boolean portrait;
    /**
     * Shared by all instances and set only by the static block; it stays null below SDK 19 or when
     * the reflective call fails.
     */
    private static String mainKeysProperty = null;

    public NavigationBarHelper(Context context) {
        // Orientation is read once here, so a helper built in portrait keeps returning the
        // portrait height after the screen rotates.
        portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns 0 when there is no bar or when the matching dimension resource is not found.
     */
    public int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        Logger.debug("system-ui", "get navigation height");
        int height = 0;
        if (hasNavigationBar(context)) {
            if (portrait) {
                height = getInternalDimen(resources, "navigation_bar_height");
            } else {
                height = getInternalDimen(resources, "navigation_bar_height_landscape");
            }
        }
        return height;
    }

    /**
     * 判断是否显示导航栏。系统资源 config_showNavigationBar 不存在时，
     * 以是否有实体菜单键来判断。
     *
     * @return 是否显示导航栏
     */
    public boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform does not define this resource, which selects
        // the menu-key fallback below.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // Starts as true, so in the fallback branch a device without a permanent menu key is taken
        // to have a bar.
        boolean val = true;
        if (id != 0) {
            boolean original = resources.getBoolean(id);
            /*
             * qemu.hw.mainkeys: key=1 关闭导航栏 key=0 显示导航栏 其他值使用系统默认配置
             */
            if ("1".equals(mainKeysProperty)) {
                val = false;
            } else if ("0".equals(mainKeysProperty)) {
                val = true;
            } else {
                // Any other property value, including null or an empty string, keeps the
                // platform's own flag.
                val = original;
            }
        } else {
            // Without the resource, a permanent hardware menu key is the only thing that turns the
            // result to false.
            if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
                val = false;
            }
        }
        Logger.debug("system-ui", "has nav bar val=" + val + "  resourceId=" + id);
        return val;
    }

    static {
        // Runs once when the class is loaded, before any constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is not public API, so it is reached by reflection; any
                // Throwable, errors included, leaves the property null.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                // The target is a static method, so invoke gets a null receiver; the returned
                // string is compared in hasNavigationBar.
                mainKeysProperty = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                mainKeysProperty = null;
            }

        }
    }

    private int getInternalDimen(Resources resources, String key) {
        int size = 0;
        int resourceId = resources.getIdentifier(key, "dimen", "android");
        // An identifier of 0 means the dimension does not exist, and the height stays 0.
        if (resourceId > 0) {
            size = resources.getDimensionPixelSize(resourceId);
        }
        Logger.debug("system-ui", "get internal dimens size=" + size + "  key = " + key);
        return size;
    }
}
