package com.veltetro.istar.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.veltetro.istar.R;
import com.veltetro.istar.service.IStartService;
import com.veltetro.istar.service.ResultCallback;
import com.veltetro.istar.util.NetworkUtils;

public class BaseActivity extends FragmentActivity implements ServiceConnection {
    public Intent serviceIntent;
    public boolean serviceBound = false;
    public IStartService service;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Built here, so stopAppService and bindAppService must not run before onCreate.
        serviceIntent = new Intent(getApplicationContext(), IStartService.class);
    }

    public void stopAppService(){
        stopService(serviceIntent);
    }

    public void bindAppService(){
        bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    public void unbindAppService(){
        // Android throws IllegalArgumentException for a connection that is not bound, so call this
        // only after bindAppService.
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        serviceBound = true;
        // The cast holds only when the service runs in this process and returns its LocalBinder.
        IStartService.LocalBinder localBinder = (IStartService.LocalBinder)binder;
        service = localBinder.getService();
        onServiceReady();
    }
    public void onServiceReady(){}
    public void onServiceLost(){}

     @Override
    public void onServiceDisconnected(ComponentName name) {
        // The hook runs before service is cleared, so subclasses can still reach it.
        onServiceLost();
        serviceBound = false;
        service = null;
    }

    public void showRequestError(int type, int code){
        // Only type 3 shows a toast; code 200 and a finishing activity show nothing. No network
        // overrides any code, and unknown codes keep failed_bad.
        if (3 == type) {
            if (!isFinishing() && 200 !=code){
                String msg = getString(R.string.failed_bad);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    msg = getString(R.string.connect_error_1);
                } else {
                    switch (code) {
                        case 405: {
                            msg = getString(R.string.connect_failed);
                            break;
                        }
                        case 4006:
                            // Falls through into default, which only breaks, so the timeout text
                            // stays.
                            msg = getString(R.string.connect_timeout);

                        default:
                            break;
                    }
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onDataRefresh(){}
    public void onServiceData(int requestId, ResultCallback result){}
    public void onReadyWithBundle(Bundle bundle){}

    @Override
    protected void onResume() {
        super.onResume();
        resetFontScale();
        // Paired with StatService.onPause in onPause; each call needs its counterpart.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void resetFontScale() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Pins font scale to 1 so the system font size does not change layouts. It runs on every
        // resume, so a changed setting is undone again.
        conf.fontScale = 1f;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
