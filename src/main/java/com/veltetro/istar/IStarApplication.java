/*
 * Sets up app-wide state when the process starts. onCreate stores the Application as a static
 * context and, in every process except one named "com.veltetro.istar:remote", runs initSdks.
 * initSdks fills the DataManager and ServerConfig singletons, loads the saved city and the ad
 * switch, then configures Baidu statistics.
 */
package com.veltetro.istar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.veltetro.istar.ads.AdManager;
import com.veltetro.istar.config.ServerConfig;
import com.veltetro.istar.util.CalendarData;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.PreferenceUtils;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.service.DataManager;

public class IStarApplication extends Application {


    /**
     * Static so any class can reach a Context through getAppContext; it stays null until onCreate
     * has run.
     */
    private static Context context;

    DataManager dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Logger.info("init", "---start---");
        // If no process name is found, getProcessName returns "", which never equals the remote
        // name, so initSdks still runs in that case.
        if (!"com.veltetro.istar:remote".equals(getProcessName(this))) {
            initSdks();
        }

        Logger.info("init", "---over---");

    }

    public static Context getAppContext() {
        return IStarApplication.context;
    }


    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // Scans the running processes for the entry whose pid matches this process and returns its
        // name, or "" when none matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }


    public void initSdks() {
        Logger.info("init", "----");

        dataManager = DataManager.getInstance();
        dataManager.initDeviceId(getAppContext());

        int year = DateUtils.getCurrentYear();

        ServerConfig config = ServerConfig.getInstance();
        config.setContext(this);
        config.loadHolidays(year, false);

        CalendarData.getInstance().init(getApplicationContext());
        config.loadAmusing();

        IStarCity city = (IStarCity) PreferenceUtils.getObject(this, "city_obj");
        Logger.debug("IStarApplication", "city is: " + city);
        dataManager.setCity(city);

        // AdManager.init reads the "ad-show" preference; until it runs, AdDispatcher sees
        // getShowAd return false and shows nothing.
        AdManager.getInstance().init(this);
        //初始化Sdk

        initStatistics();
    }

    private void initStatistics() {
        Logger.info("init", "bai du statics");
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setAppChannel(this, "xm", true);
        StatService.setSessionTimeOut(60);

    }


}
