package com.veltetro.istar.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.veltetro.istar.R;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.WebActivity;

public class BaseFragment extends Fragment {
    /**
     * getClass makes this the subclass's name.
     */
    public final String TAG = getClass().getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    private OnFragmentInteractionListener listener;
    public DataManager dataManager;

    /**
     * The returned instance is not kept; dataManager is assigned in onCreate(Bundle).
     */
    public BaseFragment() {
        // Required empty public constructor
        DataManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
        dataManager = DataManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder view; subclasses return their own.
        TextView view = new TextView(getActivity()) ;
        view.setText(R.string.hello_blank_fragment) ;
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

    public void openWebPage(String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(getActivity(), WebActivity.class);
        startActivity(intent);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Start here and end in onPause() use the same class name, so each subclass is tracked as its
        // own page. The two calls must stay paired.
        StatService.onPageStart(getActivity(), getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), getClass().getName());
    }
}
