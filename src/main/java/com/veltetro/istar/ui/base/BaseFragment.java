package com.veltetro.istar.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.veltetro.istar.R;
import com.veltetro.istar.service.DataManager;

public class BaseFragment extends l {
    /**
     * getClass makes this the subclass's name.
     */
    public final String TAG = getClass().getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    private OnFragmentInteractionListener listener;
    public DataManager dataService;

    /**
     * The returned instance is not kept; dataService is assigned in a(Bundle).
     */
    public BaseFragment() {
        // Required empty public constructor
        DataManager.getInstance();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Without arguments both fields stay null.
        if (h() != null) {
            firstArgument = h().getString(ARG_PARAM1);
            secondArgument = h().getString(ARG_PARAM2);
        }
        dataService = DataManager.getInstance();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder view; subclasses return their own.
        TextView view = new TextView(j()) ;
        view.setText(R.string.hello_blank_fragment) ;
        return view;
    }

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void b() {
        super.b();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }
    @Override
    public void t() {
        super.t();
        // Start here and end in u() use the same class name, so each subclass is tracked as its
        // own page. The two calls must stay paired.
        StatService.onPageStart(i(), getClass().getName());
    }

    @Override
    public void u() {
        super.u();
        StatService.onPageEnd(i(), getClass().getName());
    }
}
