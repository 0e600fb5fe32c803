/*
 * Builds the header of the weather screen from an inflated layout. The header holds the date,
 * location, temperature, range, description and air quality, along with refresh and loading
 * indicators, a background image, two animation layers and a web view. refreshWeather copies one
 * WeatherInfo into these views, colours the AQI and PM2.5 figures by AQI band, and remembers a web
 * address derived from the weather type. show and hide restart or stop the animations, and either
 * reload that address or swap in a local blank page. Clicks on location, expiry, refresh and date
 * go to the registered WeatherTopListener, while the air-quality block opens a web page itself.
 * show reads the weather code from the listener, so setObserver must run before show.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.istar.R;
import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.support.Statistics;
import com.veltetro.istar.theme.ThemeManager;
import com.veltetro.istar.ui.WebActivity;
import com.veltetro.istar.util.FileUtils;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.webview.IStarWeatherWebView;

/**
 * 天气主界面上面的布局（地理位置，温度，天气描述）
 */
public class WeatherTopLayout extends BaseFrameView {
    /*是否已经有数据了*/
    private boolean hasData = false;
    /*以下英文为温馨提示对文字的字体特殊处理*/
    public TextView yearText;
    public TextView monthText;
    public TextView locationText;
    public TextView locationEnText;
    private TextView temperatureText;
    private TextView temperatureFlagText;
    private TextView descText;
    private TextView rangeText;
    /*该界面周期动画父容器视图*/
    private WeatherAnimateParentView animateParent;
    /*暂无天气字样*/
    private TextView noWeatherText;
    /*动画容器*/
    private WthAnimSurfaceView animSurface;
    /*空气质量数据*/
    private TextView aqiPmText;
    private TextView airDesText;
    /*过期点击跳转提示*/
    private TextView expireText;
    /*地理位置容器*/
    private LinearLayout locationContainer;
    /*日期（月）*/
    public LinearLayout dateContainer;
    /*空气质量*/
    public LinearLayout aqiContainer;
    /*刷新按钮*/
    private ImageButton refreshButton;
    /*加载图片*/
    private ImageView loadingImage;
    /**
     * Set by startLoading and cleared by stopLoading.
     */
    private boolean loading;
    /*天气背景图片*/
    private ImageView bgImage;
    private Context context;
    /*web视图*/
    private IStarWeatherWebView webView;
    /**
     * Filled by refreshWeather and reloaded by show; it stays null until the first refresh, so
     * show loads no page before then.
     */
    private String weatherUrl;
    /**
     * Receives the header's click events and supplies the weather code for show.
     */
    private WeatherTopListener observer;
    /**
     * Created lazily by startLoading and dropped by stopLoading, so each loading run after a stop
     * gets a fresh animation.
     */
    private Animation rotateAnimation;

    public WeatherTopLayout(Context context) {
        super(context);
        this.context = context;
        loading = false;
        initViews();
    }

    public void setObserver(WeatherTopListener observer) {
        this.observer = observer;
    }

    /**
     * 初始化成员属性*/
    public void initViews() {
        // Inflating with no parent means the XML root's layout attributes are not applied; addView
        // then gives it default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_weather_top, null);
        bgImage = view.findViewById(R.id.img_weather_bg);
        addView(view);
        animSurface = view.findViewById(R.id.sf_animate_container);
        temperatureText = view.findViewById(R.id.tv_weather_tem);
        temperatureFlagText = view.findViewById(R.id.tv_weather_tem_flag);
        descText = view.findViewById(R.id.tv_weather_des);
        rangeText = view.findViewById(R.id.tv_weather_range);
        noWeatherText = view.findViewById(R.id.tv_no_weather);
        aqiPmText = view.findViewById(R.id.tv_aqi_pm);
        animateParent = view.findViewById(R.id.fl_animate_container);
        refreshButton = view.findViewById(R.id.btn_refresh);
        loadingImage = view.findViewById(R.id.img_loading);
        yearText = view.findViewById(R.id.tv_year);
        monthText = view.findViewById(R.id.tv_month);
        /*日期布局容器*/
        dateContainer = view.findViewById(R.id.ly_date_container);
        /*空气质量布局容器*/
        aqiContainer = view.findViewById(R.id.ly_aqi_container);
        locationText = view.findViewById(R.id.tv_location);
        locationEnText = view.findViewById(R.id.tv_location_en);
        locationContainer = view.findViewById(R.id.ly_location_container);
        // Each forwarding listener checks observer for null, so clicks made before setObserver are
        // ignored.
        locationContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (observer != null) {
                    observer.onLocationClick();
                }
            }
        });
        /*点击过期事件*/
        expireText = view.findViewById(R.id.tv_expire);
        expireText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (observer != null) {
                    observer.onExpireClick();
                }
            }
        });
        /*点击刷新按钮事件*/
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (observer != null) {
                    observer.onRefreshClick();
                }
            }
        });
        /*日期布局的点击事件*/
        dateContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the date block are reported through onAqiClick.
                if (observer != null) {
                    observer.onAqiClick();
                }
            }
        });
        /*空气质量跳转*/
        aqiContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a statistics event before opening the air-quality page.
                Statistics.eventBaiDuStatics(getContext(), "mof", "空气质量2");
                Intent loadDetailIntent = new Intent();
                // Opens WebActivity with a fixed address and title passed as the "url" and "title"
                // extras, without going through the observer.
                loadDetailIntent.setClass(getContext(), WebActivity.class);
                loadDetailIntent.putExtra("url", "http://weather.example/weather/air");
                loadDetailIntent.putExtra("title", "空气质量");
                getContext().startActivity(loadDetailIntent);
            }
        });
        airDesText = view.findViewById(R.id.tv_air_des);
        // One display font is shared by the air, date and English location texts, and a thin font
        // is shared by the temperature texts.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/KellySlab.ttf");
        aqiPmText.setTypeface(typeface);
        airDesText.setTypeface(typeface);
        yearText.setTypeface(typeface);
        monthText.setTypeface(typeface);
        locationEnText.setTypeface(typeface);
        Typeface thinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Exo2Thin.ttf");
        temperatureText.setTypeface(thinTypeface);
        rangeText.setTypeface(thinTypeface);
        temperatureFlagText.setTypeface(thinTypeface);
        webView = view.findViewById(R.id.web_istar);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The transparent colour plus zero alpha let the background image show through the web
        // view.
        webView.getBackground().setAlpha(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.debug("WeatherTopLayout", "cycle--->onFinishInflate");
    }

    /**
     * 设置天气动画中的周期动画是否连续播放*/
    public void updateAnimate(boolean isLatest, WeatherInfo info) {
        // isLatest decides whether the cycle animation plays continuously; the cycle type changes
        // only when info is not null.
        animateParent.setContinuous(isLatest);
        if (info != null) {
            animateParent.setCycleType(info.cycleType);
        }
    }

    /**
     * 刷新天气数据*/
    public void refreshWeather(WeatherInfo info) {
        // A null info leaves every view unchanged.
        if (info != null) {
            Logger.debug("WeatherTopLayout", "cycle--->weather refreshWeather id=" + info.getCityId());
            /*设置中的周期动画数据*/
            animateParent.setWeatherInfo(info);
            /*设置动画中的天气动画数据*/
            animSurface.applyWeatherInfo(info);
            noWeatherText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getTemperature())) {
                temperatureText.setText(info.getTemperature());
            } else {
                temperatureText.setText("--");
            }
            temperatureFlagText.setVisibility(VISIBLE);
            // The range changes only when both ends are present; otherwise the previous text
            // stays. For example, min "3" and max "12" give "3/12°".
            if (!TextUtils.isEmpty(info.getMin()) && !TextUtils.isEmpty(info.getMax())) {
                rangeText.setText(info.getMin() + "/" + info.getMax() + "°");
            }
            ThemeManager themeManager = ThemeManager.getInstance();
            if (!TextUtils.isEmpty(info.getWeatherType())) {
                descText.setText(themeManager.getName(info.getWeatherType()));
            } else {
                descText.setText("--");
            }
            String aqiDes = info.getAqiDes();
            if (TextUtils.isEmpty(aqiDes)) {
                aqiDes = " --";
            }
            // Resetting the label first and then appending the description keeps repeated
            // refreshes from piling up text.
            airDesText.setText(getContext().getString(R.string.aqi_quality));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("AQI:");
            String aqi = info.getAqi();
            String pm25 = info.getPm25();
            // Computed even for an empty AQI, which yields 0, and 0 means the figures are appended
            // without a colour span.
            int color = getAqiColor(aqi);
            if (TextUtils.isEmpty(aqi)) {
                builder.append(" --");
            } else {
                if (color != 0) {
                    appendColoredSpan(builder, aqi, color);
                } else {
                    builder.append(aqi);
                }
            }
            builder.append(" PM2.5:");
            if (TextUtils.isEmpty(pm25)) {
                builder.append(" --");
                // When PM2.5 is missing, the description is appended without colour even if the
                // AQI has one.
                airDesText.append(aqiDes);
            } else {
                if (color != 0) {
                    // PM2.5 takes the AQI's colour. For example, AQI "75" and PM2.5 "40" give
                    // "AQI:75 PM2.5:40", with both numbers in rgb(251, 209, 42).
                    appendColoredSpan(builder, pm25, color);
                    appendColored(airDesText, aqiDes, color);
                } else {
                    builder.append(pm25);
                    airDesText.append(aqiDes);
                }
            }
            aqiPmText.setText(builder);
            locationEnText.setText(info.getPinyin());
            weatherUrl = FileUtils.getWeatherIconPath(info.getWeatherType());
            // History is cleared before the new page loads.
            webView.clearHistory();
            webView.loadUrl(weatherUrl);
        }
    }

    /**
     * Spans the whole text and appends it, so the text view's existing content is kept ahead of
     * the coloured part.
     */
    public void appendColored(TextView textView, String text, int color) {
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss);
    }

    /**
     * Taking the length before appending makes the span cover only the new text. With
     * EXCLUSIVE_EXCLUSIVE, text appended later does not inherit the colour.
     */
    public void appendColoredSpan(SpannableStringBuilder builder, String text, int color) {
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Maps AQI to a band colour with exclusive upper bounds of 50, 100, 150, 200 and 300. For
     * example, 50 falls in the second band and 120 gives rgb(254, 136, 0). A null or non-numeric
     * value makes Integer.valueOf throw NumberFormatException, and the method returns 0 in that
     * case.
     */
    public int getAqiColor(String aqi) {
        int color = 0;
        try {
            int aqiValue = Integer.valueOf(aqi);
            if (aqiValue < 50) {/*优*/
                color = Color.rgb(102, 204, 0);
            } else if (aqiValue < 100) {/*良*/
                color = Color.rgb(251, 209, 42);
            } else if (aqiValue < 150) {/*轻度污染*/
                color = Color.rgb(254, 136, 0);
            } else if (aqiValue < 200) {/*中度污染*/
                color = Color.rgb(204, 0, 0);
            } else if (aqiValue < 300) {/*重度污染*/
                color = Color.rgb(150, 4, 83);
            } else {/*严重污染*/
                color = Color.rgb(98, 0, 30);
            }
        } catch (NumberFormatException e) {
            return color;
        }
        return color;
    }

    /**
     * 设置头部包含的地点布局的数据*/
    public void setLocation(String cityName) {
        locationText.setText(cityName);
    }

    /**设置头部包含的日期布局的数据*/
    public void setYear(String year) {
        yearText.setText(year);
    }

    /**
     * 设置头部包含的日期中的月的数据*/
    public void setMonthIcon(String month) {
        monthText.setText(month);
    }

    @Override
    public void show() {
        // Throws if no observer has been set.
        String weatherCode = observer.getWeatherCode();
        if (!TextUtils.isEmpty(weatherCode)) {
            // An unparsable code leaves both animation layers on their previous type, but the
            // surface still restarts.
            try {
                int type = Integer.parseInt(weatherCode);
                animateParent.setWeatherType(type);
                animSurface.setWeather(type);
            } catch (NumberFormatException e) {
            }
        }
        animSurface.restart();
        // Reloads the page remembered from the last refreshWeather.
        if (!TextUtils.isEmpty(weatherUrl)) {
            webView.loadUrl(weatherUrl);
        }
    }

    @Override
    public void hide() {
        // Loading the local blank page replaces the weather page while the header is hidden.
        animSurface.clear();
        animateParent.stop();
        webView.clearHistory();
        webView.loadUrl("file:///android_asset/jstest/null.html");
    }

    public interface WeatherTopListener {
        public void onLocationClick();

        public void onExpireClick();

        public void onRefreshClick();

        public void onAqiClick();

        public String getWeatherCode();
    }

    /**
     * Stops only the cycle animation; the surface animation keeps running.
     */
    public void stopAnimate() {
        animateParent.stop();
    }

    /**
     * The expiry hint is removed from layout (GONE) rather than just hidden.
     */
    public void setExpireVisible(boolean visible) {
        expireText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**设置背景图*/
    public void setBackRd(int drawable) {
        // Takes a drawable resource id.
        bgImage.setImageResource(drawable);
    }

    /**
     * 开始刷新动画，创建或使用已创建的旋转动画*/
    public void startLoading() {
        if (rotateAnimation == null) {
            // Built once and reused until stopLoading drops it. Sweeping from -360 to 360 degrees
            // in 2000 ms turns 720 degrees per cycle, one turn per second, around the image
            // centre, repeating forever.
            rotateAnimation = new RotateAnimation(-360, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
        }
        loading = true;
        // Skips starting again when the shared animation is already running, so repeated calls do
        // not reset the spin.
        if (!rotateAnimation.hasStarted()) {
            loadingImage.startAnimation(rotateAnimation);
        }
        loadingImage.setVisibility(View.VISIBLE);
    }

    /*停止刷新*/
    public void stopLoading() {
        // Cancels the animation, detaches it from the image and drops it, so the next startLoading
        // builds a new one.
        loading = false;
        if (rotateAnimation != null) {
            if (rotateAnimation.hasStarted()) {
                rotateAnimation.cancel();
            }
            loadingImage.clearAnimation();
            rotateAnimation = null;
        }
        loadingImage.setVisibility(View.GONE);
    }

    public void setRefreshVisible(boolean visible) {
        refreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwarded unchanged to the animation surface.
     */
    public void setWthPause(boolean pause) {
        animSurface.setPause(pause);
    }
}
