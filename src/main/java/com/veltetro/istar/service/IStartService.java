/*
 * Bound service that owns the location client and the update check. onCreate gets the shared
 * DataManager, starts the server-config refresh, then builds one LocationClient under a lock,
 * applies battery-saving options and registers the service itself as the listener. Callers then
 * start or stop location updates, and each fix is passed on to the single LocationCallback set on
 * the service. checkUpdate sends a version query through DataManager with the service as the
 * ResultCallback, and onResult parses the JSON reply and sends the outcome as a local
 * "check_update" broadcast. onDestroy unregisters the listener, stops the client and quits
 * locationThread if one was set.
 */
package com.veltetro.istar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.veltetro.istar.config.ServerConfig;
import com.veltetro.istar.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IStartService extends Service implements BDLocationListener, ResultCallback {
    private final LocalBinder binder = new LocalBinder();
    private LocationClient locationClient;
    private LocationClientOption locationOptions;
    /**
     * Guards creating, starting and stopping locationClient, so these calls from different threads
     * do not interleave.
     */
    private Object lock = new Object();
    public DataManager dataManager;

    /**
     * Only one listener is held at a time: setListener replaces it, and after clearListener
     * location fixes are dropped.
     */
    LocationCallback listener;
    public interface LocationCallback{
        public void onLocationChanged(BDLocation location);
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Not created here; onDestroy quits it only if some caller assigned it and it is still alive.
     */
    public HandlerThread locationThread;

    /**
     * Lets in-process clients that bind get the service object and call its methods directly.
     */
    public class LocalBinder extends Binder {
        public IStartService getService(){
            return IStartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("IStartService", "service--->onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("IStartService", "service--->onCreate "+ Thread.currentThread().getId());
        initDataManager();
        initLocationClient();
    }

    /**
     * Creates the client only once, so later calls do nothing. locationClient must be assigned
     * before initLocationOptions runs, because applyLocationOptions calls methods on it.
     */
    public void initLocationClient() {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(getApplicationContext());
                initLocationOptions();
                registerLocationListener(this);
            }
        }
    }

    public void initDataManager() {
        dataManager = DataManager.getInstance();
        // onInit runs last, after dataManager is assigned, so an override can use it.
        ServerConfig.getInstance().scheduleRefresh();
        onInit();
    }

    /**
     * Empty hook a subclass can override; initDataManager calls it.
     */
    public void onInit(){}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("IStartService", "service--->onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The options object is built once and kept, and every call applies that same object to the
     * client again.
     */
    public void initLocationOptions() {
        if (locationOptions == null) {
            locationOptions = new LocationClientOption();
            locationOptions.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            locationOptions.a("bd09ll");
            locationOptions.a(0);
            locationOptions.a(true);
            locationOptions.d(false);
            locationOptions.c(false);
            locationOptions.b(false);
            locationOptions.h(false);
            locationOptions.d(false);
            locationOptions.f(false);
            locationOptions.g(false);
            locationOptions.e(false);
        }
        applyLocationOptions(locationOptions);
    }

    /**
     * A running client is stopped before its options change and is not restarted here, so
     * startLocation must be called again. A null option leaves the client untouched and returns
     * false.
     */
    public boolean applyLocationOptions(LocationClientOption option) {
        if (option != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            locationClient.setLocOption(option);
            return true;
        }
        return false;
    }

    private boolean registerLocationListener(BDLocationListener listener) {
        Logger.debug("IStartService", "location--->registerLocationListener");
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            return true;
        }
        return false;
    }

    private void unregisterLocationListener(BDLocationListener listener) {
        Logger.debug("IStartService", "location--->unregisterLocationListener");
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * isStarted is checked inside the lock, so repeated calls do no harm: only the first one
     * starts the client, and nothing happens if the client was never created.
     */
    public void startLocation() {
        Logger.debug("IStartService", "location--->startLocation");
        synchronized (lock) {
            if (locationClient != null && !locationClient.isStarted()) {
                Logger.debug("IStartService", "location--->client start");
                locationClient.start();
            }
        }
    }

    public void stopLocation() {
        Logger.debug("IStartService", "location--->client stopLocation");
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
                Logger.debug("IStartService", "location--->client stop");
                locationClient.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the client stops; afterwards the thread is quit and the
        // field cleared.
        super.onDestroy();
        Logger.debug("IStartService", "cycle--->onDestroy");
        unregisterLocationListener(this);
        stopLocation();
        if(locationThread != null && locationThread.isAlive()) {
            locationThread.quit();
            locationThread = null;
        }
    }

    /**
     * A fix that arrives while no listener is set is dropped.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if(listener != null) {
            listener.onLocationChanged(location);
        }
    }

    public void checkUpdate() {
        // Uses request type 4 with this service as the callback, so the reply is handled by case 4
        // in onResult.
        requestVersionCheck(4, this);
    }

    // Sends the current version to the server; the reply arrives in onResult
    public void requestVersionCheck(int type, ResultCallback callback) {
        // The version string is fixed here and is not read from the package.
        dataManager.checkUpdate(callback, type, "V1.0.1005");
    }

    @Override
    public void onResult(int state, int stateCode, int requestCode, Object value, String actionTag) {
        Logger.debug("IStartService", "cycle--->state=" + state + ", stateCode=" + stateCode + ", requestCode=" + requestCode + " tag="+actionTag);
        // Only a reply with state 3 and stateCode 200 is parsed. State 3 with any other code is
        // only logged, and every other state is ignored.
        if (3 == state && 200 == stateCode) {
            switch (requestCode) {
                case 4:
                case 5:
                    // Request codes 4 and 5 share the same parsing, and the code is copied into
                    // the broadcast so receivers know which request it answers.
                    try {
                        // If value is not valid JSON, the empty catch swallows the error and no
                        // broadcast is sent.
                        JSONObject json = new JSONObject(value.toString());
                        // A missing status reads as -1, so only an explicit 0 can lead to a
                        // broadcast. update has the same default, and any value other than 0 or 1
                        // sends nothing.
                        int status = json.optInt("status", -1);

                        if (status == 0) {
                            int update = json.optInt("update", -1);
                            if (update == 0) {
                                Intent intent = new Intent("check_update");
                                intent.putExtra("need", false);
                                intent.putExtra("requestCode", requestCode);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            } else if (update == 1) {
                                JSONArray msgArray = json.optJSONArray("update_msg");
                                ArrayList<String> updateMsgs = new ArrayList<String>();
                                // A missing array gives an empty list, and optString turns an
                                // absent entry into an empty string, so the list always has as
                                // many entries as the array.
                                if(msgArray != null) {
                                    int size = msgArray.length();
                                    for (int i=0; i<size; i++) {
                                        updateMsgs.add(msgArray.optString(i, ""));
                                    }
                                }
                                // Absent fields become "" for the URL and 0 for the size, the
                                // defaults of optString and optLong.
                                String apkUrl = json.optString("update_url");
                                long apkSize = json.optLong("update_size");
                                Intent intent = new Intent("check_update");
                                intent.putExtra("need", true);
                                intent.putExtra("requestCode", requestCode);
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("update_msg", updateMsgs);
                                // Receivers find the messages, URL and size inside the "data"
                                // bundle, not as top-level extras.
                                intent.putExtra("data", bundle);

                                bundle.putString("apk_url", apkUrl);
                                bundle.putLong("apk_size", apkSize);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            }
                        }
                    } catch (JSONException e) {}
                    break;
            }

        } else if (3 == state) {
            Logger.debug("IStartService", " stateCode=" + stateCode);
        }
    }
}
