/*
 * Shows a web page in an IStarWebView whose URL, title, title-bar visibility and orientation come
 * from the launching Intent, and falls back to a bundled asset page when no URL is given. onCreate
 * sets the layout and calls initViews, which binds the views, installs the WebViewClient and
 * WebChromeClient, loads the page and then applies the Intent extras. The clients drive the
 * progress bar, the close button and the error panel. They also hand fullscreen video views to
 * showCustomView and hideCustomView, which use customView and customViewCallback to track whether
 * fullscreen is active. The back key and the back button walk the WebView history before closing,
 * and resume and pause are passed to the page as JavaScript calls.
 */
package com.veltetro.istar.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.istar.R;
import com.veltetro.istar.model.IStarCity;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.ui.base.BaseActivity;
import com.veltetro.istar.ui.view.MyProgressBar;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.NetworkUtils;
import com.veltetro.istar.util.WebUtils;
import com.veltetro.istar.webview.IStarWebView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Receives orientation requests from the web view through IStarWebView.WebObserver, which are
 * handled in setLandscape.
 */
public class WebActivity extends BaseActivity implements IStarWebView.WebObserver {

    /**
     * Must run after setContentView because every view field is looked up from the inflated
     * layout. The clients are installed before loadPage so that the first page's start, progress
     * and errors reach them.
     */
    public void initViews() {

        webView = findViewById(R.id.web_istar);

        titleBar = findViewById(R.id.ly_title);
        errorBackButton = findViewById(R.id.btn_error_back);
        errorContainer = findViewById(R.id.rl_error_container);

        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        closeButton = findViewById(R.id.btn_close);
        progressBar = findViewById(R.id.pg_loading);

        videoContainer = findViewById(R.id.fl_video_container);
        container = findViewById(R.id.fl_container);

        webView.setWebObs(this);
        // Returning true from this listener consumes the long press, so the WebView's own
        // long-press handling does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through page history first and only closes the activity when no
                // history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        errorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error panel retries the current page and hides the panel at once; if
                // the page fails again, onReceivedError shows the panel again.
                webView.reload();
                showError(false);
            }
        });

        setupWebClients();
        loadPage();

        // Runs after loadPage, so the title, the hidden title bar and the landscape request are
        // applied while the first page is already loading.
        applyIntentExtras();
    }

    /**
     * A missing title extra gives null, which setText shows as empty text. The title bar is only
     * ever hidden here and never shown again, and landscape is requested only when that extra is
     * true.
     */
    public void applyIntentExtras() {
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        titleView.setText(title);

        boolean hidden = intent.getBooleanExtra("hidden", false);
        if (hidden) {
            titleBar.setVisibility(View.GONE);
        }

        boolean horizontal = intent.getBooleanExtra("horizontal", false);
        if (horizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    public void loadPage() {
        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty covers both a missing extra and an empty string; in either case the
        // bundled asset page is loaded without headers.
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> headers = new HashMap<>();
            // The headers map is filled before loading so that the city and any auth headers go
            // with the first request.
            addCityParams(headers, url);

            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl("file:///android_asset/jstest/index.html");
        }
    }

    /**
     * Once a city is known, its id goes under key "c" for every URL. The auth headers from
     * WebUtils are added only when isOwnHost accepts the URL.
     */
    public void addCityParams(Map<String, String> params, String url) {
        boolean isOwnHostUrl = isOwnHost(url);

        IStarCity city = DataManager.getInstance().getCity();
        if (city != null) {
            Logger.debug("WebActivity", "city id=" + city.getCityID());
                params.put("c", city.getCityID());
        }

        if (isOwnHostUrl) {
            params.putAll(WebUtils.getAuthHeaders());
        }
    }

    private static boolean isOwnHost(String url) {
        // Any URL that contains a backslash is rejected before the host is parsed, so such a URL
        // never gets the auth headers.
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        // A URL without a host, such as a relative path, gives null here and is rejected.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lowercasing with Locale.US makes the match case-insensitive on any device locale. The
        // exact domain or any subdomain matches, while a host that only ends in the same text
        // without the separating dot does not.
        host = host.toLowerCase(Locale.US);
        return host.equals("app-server.example") || host.endsWith(".app-server.example");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug("WebActivity", "cycle--->onResume");
        // Tells the loaded page that the activity is back in the foreground by calling its
        // IStar.onResume function.
        webView.loadUrl("javascript: IStar.onResume()");
    }

    public void setupWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("WebActivity", "webview--->shouldOverrideUrlLoading url=" + url);

                // Returning false lets the WebView load every navigation itself, inside this
                // activity.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.debug("WebActivity", "webview--->onPageStarted url==" + url);
                progressBar.startProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("WebActivity", "webview--->onPageFinished url=" + url);
                // The close button appears only when there is history to go back through; with no
                // history, the back button already closes the activity.
                if (webView.canGoBack()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.debug("WebActivity", "webview--->onReceivedError2");
                // A failed image or script leaves the page itself shown.
                if (!request.isForMainFrame()) {
                    return;
                }

                // Only a main-frame failure hides the progress bar and swaps the page for the
                // error panel.
                progressBar.setVisibility(View.GONE);
                showError(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.debug("WebActivity", "webview--->onReceivedError errorCode=" + errorCode + "  description=" + description);

                // This older callback carries no frame information, so it blanks the page body and
                // shows the error panel for every failure it reports.
                view.loadUrl("javascript:document.body.innerHTML=''");
                showError(true);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.debug("WebActivity", "webview--->onProgressChanged  newProgress=" + newProgress);
                // Forwards each progress value, from 0 to 100, to the custom progress bar.
                progressBar.sendProgress(newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                Logger.debug("WebActivity", "webview--->onShowCustomView");
                WebActivity.this.showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                Logger.debug("WebActivity", "webview--->onHideCustomView");
                WebActivity.this.hideCustomView();
            }

            @Override
            public View getVideoLoadingProgressView() {
                Logger.debug("WebActivity", "webview--->getVideoLoadingProgressView");
                return super.getVideoLoadingProgressView();
            }
        });
    }

    /**
     * Runs when the page asks for fullscreen, typically for video. A second request while one view
     * is already showing is dismissed at once through its own callback.
     */
    private void showCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Forces landscape for the fullscreen view; hideCustomView later forces portrait rather
        // than the orientation that was set before.
        this.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Add the custom view to its wrapper
        videoFullscreenContainer = new FrameLayout(this);
        videoFullscreenContainer.setBackgroundResource(R.color.black_a);
        videoFullscreenContainer.addView(view, FULL_SCREEN_PARAMS);

        // Hides the page container and shows the video container, so only the wrapped view is on
        // screen.
        container.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        // Add the wrapper to the video container
        videoContainer.addView(videoFullscreenContainer, FULL_SCREEN_PARAMS);

        this.setStatusBarVisible(false);
        // Stash the current view and its callback
        customView = view;
        customViewCallback = callback;
    }


    /**
     * Restores the page container, the status bar and portrait orientation, then detaches the
     * wrapper. Clearing customView tells showCustomView and onKeyDown that fullscreen has ended,
     * and the stored callback then tells the WebView.
     */
    private void hideCustomView() {
        // Only tear down when a custom view is showing
        if (customView != null) {
            container.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);

            this.setStatusBarVisible(true);
            this.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Remove the wrapper from the video container
            videoContainer.removeView(videoFullscreenContainer);
            videoFullscreenContainer = null;

            // Notify WebView about the close
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    private void setStatusBarVisible(boolean visible) {
        // setFlags changes only the FLAG_FULLSCREEN bit named by the mask: visible writes 0 to
        // clear it, and hidden writes the flag to set it.
        int setFlag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(setFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Requests the orientation only when it differs from the current request, so repeated calls do
     * nothing.
     */
    private void lockOrientation(int orientation) {
        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }
    }

    @Override
    protected void onPause() {
        Logger.debug("WebActivity", "cycle--->onPause");
        super.onPause();

        // Tells the loaded page that the activity is leaving the foreground by calling its
        // IStar.onPause function.
        webView.loadUrl("javascript: IStar.onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources, so the WebView must not be used after this call.
        webView.destroy();
    }

    /**
     * Toggles between the error panel and the WebView. When shown, the text depends on
     * NetworkUtils: loading_failed if a network is available and loading_failed2 if not.
     */
    private void showError(boolean show) {
        if (show) {
            errorContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            if (NetworkUtils.isNetworkAvailable(this)) {
                errorBackButton.setText(R.string.loading_failed);
            } else {
                errorBackButton.setText(R.string.loading_failed2);
            }
        } else {
            errorContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video, then steps back in page history. Only when neither
        // applies does the default handling run, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
                return true;
            } else if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private TextView titleView;
    private RelativeLayout titleBar;
    private TextView backButton;
    private TextView closeButton;
    private TextView errorBackButton;
    private RelativeLayout errorContainer;
    FrameLayout container;
    FrameLayout videoContainer;
    private FrameLayout videoFullscreenContainer;
    private MyProgressBar progressBar;
    /**
     * Non-null only while a fullscreen view is shown; showCustomView sets it together with
     * customViewCallback, and hideCustomView clears it.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    /**
     * Shared by the fullscreen view and its wrapper so that both fill their parents.
     */
    private final static FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    IStarWebView webView;

    @Override
    public void setLandscape(boolean landscape) {
        // Called by the web view through WebObserver. Unlike lockOrientation, this requests the
        // orientation even when it is already set.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("WebActivity", "cycle--->onConfiguration Changed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("WebActivity", "cycle--->onCreate");
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_web);
        initViews();
    }
}
