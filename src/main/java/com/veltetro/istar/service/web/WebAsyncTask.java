/*
 * Runs a WebCallable off the main thread through AsyncTask and reports each stage to a
 * ResultCallback as a numbered state. State 1 comes before the work and state 2 on progress, both
 * with status 200. State 3 comes at the end with the status code and the result. The status starts
 * at 202. It becomes 200 when getResult returns, or takes the code of a thrown ErrorCodeException,
 * and onPostExecute passes that value on.
 */
package com.veltetro.istar.service.web;

import android.os.AsyncTask;

import com.veltetro.istar.exception.ErrorCodeException;
import com.veltetro.istar.service.ResultCallback;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.weather.ApiRequest;

public class WebAsyncTask extends AsyncTask<ApiRequest, Object, Object> {
    public int statusCode = 202;
    public WebCallable source;
    public ResultCallback listener;

    private String tag;
    private int requestCode;

    public WebAsyncTask(WebCallable source, ResultCallback listener, int requestCode) {
        this.source = source;
        this.tag = null;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    protected Object doInBackground(ApiRequest... params) {
        return runRequest(params);
    }

    /**
     * The params are not read: the result comes only from source. A null source still ends with
     * status 200 and a null result.
     */
    protected Object runRequest(ApiRequest... params) {
        Logger.debug("WebAsyncTask", "cycle--->doInBackground");

        Object ret = null;
        try {
            if (source != null) {
                ret = source.getResult();
            }
            statusCode = 200;
        } catch (ErrorCodeException e) {
            Logger.debug("WebAsyncTask", "cycle--->IStarException error_code=" + e.getCode() + "  msg=" + e.getMessage());
            statusCode = e.getCode();
        }
        return ret;
    }

    @Override
    protected void onCancelled(Object result) {
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onResult(1, 200, requestCode, null, tag);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (listener != null) {
            listener.onResult(2, 200, requestCode, null, tag);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            listener.onResult(3, statusCode, requestCode, result, tag);
        }
    }
}
