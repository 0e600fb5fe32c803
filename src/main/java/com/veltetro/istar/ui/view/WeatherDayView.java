/*
 * Builds one day cell of the calendar as a fade layout holding a day number, a weather
 * description, a weather icon and a temperature range, then fills them from one cached calendar
 * entry. bind calls show first, and show adds only the children that do not exist yet, so every
 * text view is present before its text is set. clear removes the children and nulls their fields
 * so that the next show builds fresh ones. The day number is centred near the top and the icon
 * sits at the top left. The description and the temperature both anchor to the bottom.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.istar.R;
import com.veltetro.istar.theme.ThemeManager;
import com.veltetro.istar.ui.calendar.CalendarViewAdapter;
import com.veltetro.istar.ui.fragment.CalendarFragment;
import com.veltetro.istar.util.CalendarData.CalendarCache;

/**
 * 日历界面上每个日期的小视图
 */
public class WeatherDayView extends FadeLayout {
    private Context context;
    /**
     * 显示天气信息的相关视图*/
    private TextView dayText, tempText, descText;
    private ImageView iconView;
    /**
     * Set true by show and reset to false by clear.
     */
    private boolean shown;
    /**
     * Shared theme instance that bind uses to turn a weather code into its display name.
     */
    public ThemeManager textProvider;

    public WeatherDayView(Context context) {
        super(context);
        shown = false;
        this.context = context;
        init();
    }


    /**
     * Runs from the constructor, so textProvider is ready before the first bind.
     */
    public void init() {
        textProvider = ThemeManager.getInstance();
    }

    /**
     * 手动添加显示天气信息的各个视图*/
    public void show() {
        /*添加日期信息*/
        addDayText();
        /*添加天气描述信息*/
        addDescText();
        /*添加天气图标信息*/
        addIconView();
        /*添加温度信息*/
        addTempText();
        // Each add method returns early when its view already exists, so the repeated show inside
        // every bind adds no duplicate children.
        shown = true;
    }

    /**添加日期信息*/
    public void addDayText() {
        // The square size, font size and top margin are read from the calendar fragment's static
        // values only here, when the view is created, so later changes to them affect only cells
        // built after a clear.
        if (dayText == null) {
            dayText = new TextView(context);
            dayText.setTextColor(context.getResources().getColor(R.color.white));
            dayText.setGravity(Gravity.CENTER);
            dayText.setTextSize(CalendarFragment.dayFontSize);
            dayText.setTypeface(CalendarViewAdapter.typeface);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CalendarFragment.dayTextSize, CalendarFragment.dayTextSize);
            /**居中显示*/
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            /**距顶部一定距离*/
            params.topMargin = CalendarFragment.dayMarginTop;
            addView(dayText, params);
        }
    }

    /**添加天气描述信息*/
    public void addDescText() {
        if (descText == null) {
            descText = new TextView(context);
            descText.setTextColor(context.getResources().getColor(R.color.white));
            descText.setTextSize(CalendarFragment.dayChinaSize);
            // One line ending in an ellipsis keeps a long description from growing the cell
            // downward.
            descText.setSingleLine();
            descText.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            /**距底部一定距离*/
            params.bottomMargin = CalendarFragment.weatherMarginBottom;
            // The description is lifted off the bottom by weatherMarginBottom, while the
            // temperature below has no margin.
            addView(descText, params);
        }
    }

    /**添加天气图标信息*/
    public void addIconView() {
        if (iconView == null) {
            iconView = new ImageView(context);
            iconView.setBackgroundResource(R.color.transparent);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Starts GONE so an unbound cell reserves no space for the icon; setWeatherIcon makes
            // it visible.
            iconView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            /**设置顶部对齐*/
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            /**设置左边对齐*/
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            /**距左边一定距离*/
            params.leftMargin = CalendarFragment.weatherIconLeft;
            addView(iconView, params);
        }
    }

    /**添加温度信息*/
    public void addTempText() {
        if (tempText == null) {
            tempText = new TextView(context);
            tempText.setTextColor(context.getResources().getColor(R.color.white));
            tempText.setGravity(Gravity.CENTER);
            tempText.setTextSize(CalendarFragment.dayChinaSize);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Shares the bottom anchor with the description but without a margin, so it sits at
            // the very bottom edge.
            addView(tempText, params);
        }
    }

    /**清除状态*/
    public void clear() {
        // Nulling the fields is what makes the add methods' null checks create new views on the
        // next show. If the fields were kept, show would skip every add and the cell would stay
        // empty after removeAllViews.
        removeAllViews();
        dayText = null;
        tempText = null;
        descText = null;
        iconView = null;
        shown = false;
    }

    /**设置背景图片*/
    public void setDayResource(int resId) {
        // Does nothing until show has created the day number.
        if (dayText != null) {
            dayText.setBackgroundResource(resId);
        }
    }

    /**
     * 绑定数据*/
    public void bind(CalendarCache cache, boolean current) {
        // Creates any missing children so the setters below never see a null view.
        show();
        // For example, minTemp 3 and maxTemp 12 give "3/12°".
        tempText.setText(cache.minTemp + "/" + cache.maxTemp + "°");
        descText.setText(textProvider.getName(cache.weatherDesc));
        dayText.setText(cache.day + "");
        setWeatherIcon(cache.weatherDesc);
        // Only the current day receives the red circle background; a non-current bind leaves the
        // background as it is.
        if (current) {
            setDayResource(R.drawable.cycle_red_bg);
        }
    }

    /**设置天气图标*/
    public void setWeatherIcon(String weatherDesc) {
        // Several codes share one drawable, for example "05" falls through to the "04" case and
        // uses ic_small_w04. A code with no case leaves the icon's earlier image in place.
        switch (weatherDesc) {
            case "00":
                iconView.setImageResource(R.drawable.ic_small_w00);
                break;
            case "01":
                iconView.setImageResource(R.drawable.ic_small_w01);
                break;
            case "02":
                iconView.setImageResource(R.drawable.ic_small_w02);
                break;
            case "03":
                iconView.setImageResource(R.drawable.ic_small_w03);
                break;
            case "04":
            case "05":
                iconView.setImageResource(R.drawable.ic_small_w04);
                break;
            case "06":
            case "19":
                iconView.setImageResource(R.drawable.ic_small_w06);
                break;
            case "07":
            case "21":
                iconView.setImageResource(R.drawable.ic_small_w07);
                break;
            case "08":
            case "22":
                iconView.setImageResource(R.drawable.ic_small_w08);
                break;
            case "09":
            case "10":
            case "11":
            case "12":
            case "23":
            case "24":
            case "25":
                iconView.setImageResource(R.drawable.ic_small_w09);
                break;
            case "13":
            case "14":
            case "26":
                iconView.setImageResource(R.drawable.ic_small_w13);
                break;
            case "15":
            case "27":
                iconView.setImageResource(R.drawable.ic_small_w15);
                break;
            case "16":
            case "17":
            case "28":
                iconView.setImageResource(R.drawable.ic_small_w16);
                break;
            case "18":
                iconView.setImageResource(R.drawable.ic_small_w18);
                break;
            case "20":
            case "29":
            case "30":
            case "31":
                iconView.setImageResource(R.drawable.ic_small_w20);
                break;
            case "53":
                iconView.setImageResource(R.drawable.ic_small_w53);
                break;
            default:
                break;
        }
        // Runs after every code, whether or not it matched a case.
        iconView.setVisibility(View.VISIBLE);
    }
}
