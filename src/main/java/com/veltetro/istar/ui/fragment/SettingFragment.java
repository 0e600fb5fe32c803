/*
 * Drives a settings screen: it binds the rows, shows a new-version marker from a stored
 * preference, the current cache size and a native ad, and reacts to taps. Privacy and feedback
 * taps record a statistics event and open a web page. The cache row clears cached files after a
 * confirmation dialog. The version row asks the host activity to run a request with this fragment
 * as the ResultCallback. onResult then drives the spinner and checkingUpdate, and either parses a
 * successful reply and hands update details to the host in a Bundle or asks the host to show an
 * error, while ad lifecycle calls are forwarded to AdDispatcher.
 */
package com.veltetro.istar.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetro.istar.R;
import com.veltetro.istar.ads.AdDispatcher;
import com.veltetro.istar.service.ResultCallback;
import com.veltetro.istar.support.Statistics;
import com.veltetro.istar.ui.base.BaseActivity;
import com.veltetro.istar.ui.base.BaseFragment;
import com.veltetro.istar.util.FileUtils;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.PreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, ResultCallback {

    private LinearLayout cleanCacheLayout;

    private RelativeLayout checkVersionLayout;

    private TextView fadeBackView;

    private TextView privacyView;

    private TextView cacheTipsView;

    private TextView versionView;

    private TextView updateFlagView;

    /**
     * Host that runs service requests and receives update details; until setListener is called it
     * is null, and version checks and result forwarding then do nothing.
     */
    private BaseActivity listener;

    private ProgressBar progressBar;

    /**
     * Lives on the fragment instance rather than the view, so a rebuilt view can restore the
     * spinner; set by task type 1 and cleared by any task-type-3 result.
     */
    private boolean checkingUpdate;

    private AdDispatcher adHelper;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    public void setListener(BaseActivity listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so the lifecycle forwards below have an instance before any view exists.
        adHelper = new AdDispatcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        initViews(view);

        return view;
    }

    public void initViews(View view) {
        fadeBackView = view.findViewById(R.id.tv_fade_back);
        privacyView = view.findViewById(R.id.tv_privacy);
        cacheTipsView = view.findViewById(R.id.tv_cache_tips);
        cleanCacheLayout = view.findViewById(R.id.ly_clean_cache);
        checkVersionLayout = view.findViewById(R.id.ly_check_version);
        versionView = view.findViewById(R.id.tv_version);
        updateFlagView = view.findViewById(R.id.tv_update_flag);
        progressBar = view.findViewById(R.id.pg_check_update);

        privacyView.setOnClickListener(this);
        fadeBackView.setOnClickListener(this);
        cleanCacheLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);

        versionView.setText("V1.0.1005");

        // The stored "update" flag only decides whether the new-version marker shows; nothing here
        // writes it.
        if (PreferenceUtils.getBoolean(getActivity(), "update")) {
            updateFlagView.setVisibility(View.VISIBLE);
        } else {
            updateFlagView.setVisibility(View.GONE);
        }
        // Restores the spinner if a check started before this view was rebuilt.
        if (checkingUpdate) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // The cache size text is computed once per view creation and refreshed again only after a
        // confirmed clear.
        cacheTipsView.setText(FileUtils.getCacheSize(getActivity()));
        initAd(view);
    }

    /**
     * Places a native ad into ad_container, creating the dispatcher first if onCreate has not
     * supplied one.
     */
    public void initAd(View view) {
        FrameLayout adContainer = view.findViewById(R.id.ad_container);
        if (adHelper == null) {
            adHelper = new AdDispatcher();
        }
        adHelper.showNative(getActivity(), adContainer, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad pause and resume follow the fragment's own lifecycle.
        if (adHelper != null) {
            adHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Ad cleanup runs before the superclass teardown.
        if (adHelper != null) {
            adHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.tv_privacy:
                Statistics.eventBaiDuStatics(getActivity(), "setting", "隐私政策");
                openWebPage("隐私政策","http://app.example/plugins/news/front/privacy");
                break;
            case R.id.tv_fade_back:
                Statistics.eventBaiDuStatics(getActivity(), "setting", "帮助反馈");
                openWebPage("帮助反馈","http://app.example/plugins/feedback/front");
                break;
            case R.id.ly_clean_cache:
                clearCache();
                break;
            case R.id.ly_check_version:
                Statistics.eventBaiDuStatics(getActivity(), "setting", "检查新版本");
                // Sends request code 5 (4 + 1) with this fragment as the callback, so the answer
                // arrives through onResult.
                if (listener != null) {
                    listener.onServiceData(4 + 1, this);
                }
                break;
        }
    }

    /**
     * 请求返回时调用
     */
    @Override
    public void onResult(int taskType, int stateCode, int pageIndex, Object result, String error) {
        // Returns unless isAdded() is true and isRemoving() is false. Nothing below touches the views before this
        // check.
        if (!isAdded() || isRemoving()) {
            return;
        }
        // Task type 1 shows the spinner and marks a check as running.
        if (taskType == 1) {
            progressBar.setVisibility(View.VISIBLE);
            checkingUpdate = true;
        }
        // Only type 3 with state code 200 is parsed, and only when pageIndex is 5; other page
        // indexes just hide the spinner.
        if (3 == taskType && 200 == stateCode) {
            progressBar.setVisibility(View.GONE);
            checkingUpdate = false;
            switch (pageIndex) {
                case 5:
                    try {
                        // Example:
                        // {"status":0,"update":1,"update_msg":["a","b"],"update_url":"u","update_size":2048}
                        // builds a bundle with messages [a, b], apk_url u and apk_size 2048; a
                        // status other than 0, or a missing key that falls back to -1, does
                        // nothing.
                        JSONObject json = new JSONObject(result.toString());
                        int status = json.optInt("status", -1);
                        if (status == 0) {
                            int updateFlag = json.optInt("update", -1);
                            // An update value of 0 means no newer version; the toast is skipped
                            // when the fragment has no activity.
                            if (updateFlag == 0) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.new_version, Toast.LENGTH_LONG).show();
                                }
                                //没有可用更新
                            } else if (updateFlag == 1) {
                                //有可用更新
                                JSONArray updateMsg = json.optJSONArray("update_msg");
                                ArrayList<String> updateMsgs = new ArrayList<>();
                                if (updateMsg != null) {
                                    for (int i = 0; i < updateMsg.length(); i++) {
                                        // Null or absent entries become empty strings, so the list
                                        // length always matches the array length.
                                        updateMsgs.add(updateMsg.optString(i, ""));
                                    }
                                }
                                // A missing url gives an empty string and a missing size gives 0.
                                String downLoadUrl = json.optString("update_url");
                                long size = json.optLong("update_size");
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("update_msg", updateMsgs);
                                bundle.putString("apk_url", downLoadUrl);
                                bundle.putLong("apk_size", size);
                                // isAdded() is checked again before the bundle is handed to the host.
                                if (isAdded() && listener != null) {
                                    listener.onReadyWithBundle(bundle);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // a malformed response is ignored
                    }
                    break;
                default:
                    break;
            }

        } else if (3 == taskType) {
            Logger.debug("SettingFragment", " stateCode=" + stateCode);
            progressBar.setVisibility(View.GONE);
            checkingUpdate = false;
            if (isAdded() && listener != null) {
                listener.showRequestError(taskType, stateCode);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.debug("SettingFragment", "cycle--->onDetach");

    }

    /**
     * Asks for confirmation first; the cancel button only closes the dialog.
     */
    public void clearCache() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.dialog_tips);
        dialog.setMessage(R.string.cache_tips);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setPositiveButton(R.string.button_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm it records the event, deletes cached files and recomputes the size
                // shown in cacheTipsView.
                Statistics.eventBaiDuStatics(getActivity(), "setting", "清理缓存");
                FileUtils.clearCache(getActivity());
                cacheTipsView.setText(FileUtils.getCacheSize(getActivity()));
            }
        });
        dialog.show();
    }

}
