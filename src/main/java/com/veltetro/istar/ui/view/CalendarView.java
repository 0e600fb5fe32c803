/*
 * Renders one day cell of a calendar grid from a CalendarCache. The cell shows the day number and
 * a tips line, with text colors chosen by flag and weekday, and an overtime or holiday background
 * with a corner icon. It can add a weather overlay and draws a red circle for today or a black one
 * for the picked day. Its text views are found by tag once inflation finishes, and callers must
 * set the cache and the adapter (whose today date isToday reads) before calling bind. bind runs
 * the color, background and content steps in a fixed order, and later restore calls reapply the
 * color fields those steps compute.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.istar.R;
import com.veltetro.istar.theme.ThemeManager;
import com.veltetro.istar.ui.calendar.CalendarPagerAdapter2;
import com.veltetro.istar.ui.calendar.CalendarViewAdapter;
import com.veltetro.istar.ui.view.CalendarParentView.CalendarMode;
import com.veltetro.istar.util.Logger;
import com.veltetro.istar.util.CalendarData.CalendarCache;

public class CalendarView extends RelativeLayout {

    /**
     * Day data the cell shows; bind skips all work while it is null, but most other methods read
     * it without a check.
     */
    private CalendarCache cache;
    private Context context;
    private FadeLayout calendarLayout;
    private ImageView iconView;
    private WeatherDayView weatherView;
    public final String logTag = "ICalendarView";
    /**
     * Colors last computed by applyColors and applyBackground; restore and transparent calls
     * reapply these values instead of recomputing them.
     */
    private int textColor;
    private int tipColor;
    private int backgroundColor;
    private TextView dayText;
    private TextView tipsText;
    /**
     * True while the weather overlay is shown for this day; set by showContent and cleared by
     * clearContent.
     */
    public boolean hasContent = false;
    public  boolean selected = false;
    public ThemeManager themeManager;

    public CalendarView(Context context) {
        super(context);
        textColor = CalendarPagerAdapter2.colorGray;
        tipColor = CalendarPagerAdapter2.colorGray;
        backgroundColor = CalendarPagerAdapter2.colorTransparent;
        this.context = context;
        themeManager = ThemeManager.getInstance();
    }

    public void setCalendarCache(CalendarCache calendarCache){
        this.cache = calendarCache;
    }

    public CalendarCache getCalendarCache(){
        return this.cache;
    }

    /**
     * Looks children up by tag, so the inflated layout must tag the calendar layout, day text and
     * tips text with exactly these strings; every later method assumes all three were found.
     */
    public void bindViews(){
        calendarLayout = this.findViewWithTag("rlcal");
        dayText = this.findViewWithTag("mth");
        tipsText = this.findViewWithTag("cmth");
    }

    public void setTips(String tip){
        this.tipsText.setText(tip);
    }

    public void setDay(String day){
        this.dayText.setText(day);
    }

    public boolean hasContentFlag(){
        return this.hasContent;
    }

    /**
     * tipsColor from the cache is passed through here, so it is treated as a color resource id,
     * not a color value.
     */
    public int resolveColor(final int resource) {
        return context.getResources().getColor(resource);
    }

    public CalendarViewAdapter adapter;

    public void setAdapter(CalendarViewAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setDayTypeFace(Typeface typeface) {
        dayText.setTypeface(typeface);
    }

    /**
     * Order matters: applyColors sets textColor before showContent and the highlight calls reuse
     * it, and applyBackground runs before showContent so clearContent can repaint the background
     * it computed. Unless the caller passes isToday as true, even today's cell is made
     * transparent.
     */
    public void bind(CalendarMode type, boolean isToday){
        if(this.cache != null){
            setTips(this.cache.tips);
            setDay(String.valueOf(this.cache.day));
            applyColors();
            applyBackground();
            showContent(type);
            selected = false;
            if (isToday && isToday()) {
                applyRedHighlight();
            } else {
                applyTransparent();
            }
        }
    }

    /**
     * Flag -1 or 1 makes both texts gray whatever the weekday; otherwise week 6 or 7 gives red day
     * text and any other week black, and a nonzero tipsColor replaces the gray tip color. Example:
     * flag 0, week 7, tipsColor 0 yields red day text with gray tips.
     */
    public void applyColors() {
        if (cache.flag == -1 || cache.flag == 1) {
            textColor = CalendarPagerAdapter2.colorGray;
            tipColor = CalendarPagerAdapter2.colorGray;
        } else {
            if (cache.week == 6 || cache.week == 7) {
                textColor = CalendarPagerAdapter2.colorRed;
                tipColor = CalendarPagerAdapter2.colorGray;
                if (cache.tipsColor != 0) {
                    tipColor = resolveColor(cache.tipsColor);
                }
            } else {
                textColor = CalendarPagerAdapter2.colorBlack;
                if (cache.tipsColor != 0) {
                    tipColor = resolveColor(cache.tipsColor);
                } else {
                    tipColor = CalendarPagerAdapter2.colorGray;
                }
            }
        }

        dayText.setTextColor(textColor);
        tipsText.setTextColor(tipColor);
        // Paints the backgroundColor held from the previous applyBackground run, since bind
        // recomputes it only after this call.
        this.setBackgroundColor(backgroundColor);
        // Drops any leftover highlight and resets selected, keeping only today's circle.
        restoreState();
    }

    /**
     * holidayMark 1 selects the overtime color and icon, 0 the holiday color and icon, and any
     * other value transparent with the icon removed.
     */
    public void applyBackground() {
        if (cache.holidayMark == 1) {
            backgroundColor = CalendarPagerAdapter2.colorOvertime;
            ensureIcon();
            iconView.setImageResource(R.drawable.icon_jiaban);
            iconView.setVisibility(View.VISIBLE);
        } else if (cache.holidayMark == 0) {
            backgroundColor = CalendarPagerAdapter2.colorHoliday;
            ensureIcon();
            iconView.setImageResource(R.drawable.icon_xiu);
            iconView.setVisibility(View.VISIBLE);
        } else {
            backgroundColor = resolveColor(R.color.transparent);
            removeIcon();
        }

        // While hasContent is true the weather overlay is up, so the background is not repainted
        // here; clearContent applies it once the overlay goes.
        if (!this.hasContent) {
            this.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Needs both cache and adapter set; all three of year, month and day must match the adapter's
     * today values.
     */
    public boolean isToday() {
        return cache.year == adapter.getTodayYear()
                && cache.month == adapter.getTodayMonth()
                && cache.day == adapter.getTodayDay();
    }

    public void restoreDayColor() {
        dayText.setTextColor(textColor);
    }

    public void restoreTipColor() {
        tipsText.setTextColor(tipColor);
    }

    /**
     * Only flag 0 restores; any other value does nothing, so the call with 1 in showContentByState
     * leaves the text colors unchanged.
     */
    public void restoreColors(final int flag) {
        if (flag == 0) {
            restoreDayColor();
            restoreTipColor();
        }
    }

    /**
     * Unlike restoreColors, the flag is ignored and both colors are always restored.
     */
    public void resetColors(final int flag) {
        restoreDayColor();
        restoreTipColor();
    }

    public void clearContent() {
        this.hasContent = false;
        // With the weather overlay gone, the cell's own holiday or transparent background shows.
        this.setBackgroundColor(backgroundColor);
        if (this.weatherView != null) {
            this.weatherView.clear();
            this.weatherView.setBackgroundColor(CalendarPagerAdapter2.colorTransparent);
        }
    }
    /**
     * Returns true when the cache has weather and the overlay is shown. The overlay is created on
     * first use, takes its background color from the theme by weather description, and gets the
     * black circle for a picked day other than today. Without weather the overlay is cleared and,
     * in weather mode, the plain calendar layout is shown in its place.
     */
    public boolean showContent(CalendarMode mode) {
        this.hasContent = false;
        boolean today = this.isToday();
        if (this.cache.hasWeather) {
            this.hasContent = true;
            this.ensureWeatherView();
            this.weatherView.bind(this.cache, today);
            if (this.isPicked() && !today) {
                applyBlackHighlight();
            }
            this.weatherView.setBackgroundColor(this.themeManager.getColor(this.context, this.cache.weatherDesc));
            this.showContentByState(mode);
            return true;
        }else{
            this.clearContent();
            if (mode == CalendarMode.WEATHER) {
                this.restoreColors(0);
                this.calendarLayout.setVisibility(View.VISIBLE);
            }

            if (this.isPicked() && !today) {
                // Only the text color changes here; the day text background is not touched.
                this.dayText.setTextColor(CalendarPagerAdapter2.colorWhite);
            }
            return false;
        }
    }

    /**
     * Weather mode hides the calendar layout and shows the overlay fully opaque; any other mode
     * falls back to showDefault.
     */
    public void showContentByState(CalendarMode state) {
        Logger.debug(this.logTag, "cycle--->showContentByState state==" + state);
        if (state == CalendarMode.WEATHER) {
            calendarLayout.setVisibility(View.GONE);
            if (weatherView != null) {
                weatherView.setVisibility(View.VISIBLE);
                weatherView.setAlpha(1.0f);
            }

            this.restoreColors(1);
        } else {
            this.showDefault();
        }
    }

    public void showDefault() {
        this.resetColors(1);
        this.calendarLayout.setAlpha(1.0f);
        this.calendarLayout.setVisibility(View.VISIBLE);

        if (this.weatherView != null) {
            this.weatherView.setVisibility(View.GONE);
        }

    }

    /**
     * Today's red circle is kept; every other day loses its highlight.
     */
    public void restoreState() {
        if (!this.isToday()) {
            applyTransparent();
        }
        this.selected = false;
    }

    /**
     * Today keeps its red circle but is still recorded as selected.
     */
    public void markSelected() {
        if (!this.isToday()) {
            applyBlackHighlight();
        }
        this.selected = true;
    }

    // Only records the picked state; the view's own selected state is left untouched.
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPicked() {
        return this.selected;
    }

    public void applyBlackHighlight() {
        dayText.setBackgroundResource(R.drawable.cycle_black_bg);
        dayText.setTextColor(CalendarPagerAdapter2.colorWhite);
        this.setWeatherDayResource(R.drawable.cycle_black_bg);
    }

    public void applyRedHighlight() {
        // Today's text stays white, drawn on the red highlight, whenever its colors are restored.
        textColor = CalendarPagerAdapter2.colorWhite;
        dayText.setBackgroundResource(R.drawable.cycle_red_bg);
        dayText.setTextColor(CalendarPagerAdapter2.colorWhite);
    }

    /**
     * Restores the day text to textColor, which stays white once applyRedHighlight has run, and
     * clears the overlay's day background too.
     */
    public void applyTransparent() {
        dayText.setBackgroundResource(R.color.transparent);
        dayText.setTextColor(textColor);
        this.setWeatherDayResource(R.color.transparent);
    }

    public void ensureIcon() {
        if (this.iconView == null) {
            this.iconView = this.createIcon();
        }
    }

    /**
     * Anchored top right and inserted just before the last child, or at 0 when there are none;
     * with three children it goes to index 2, so the existing last child still draws above it.
     */
    public ImageView createIcon(){
        ImageView icon = new ImageView(this.context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(ALIGN_PARENT_RIGHT);
        icon.setBackgroundResource(R.color.transparent);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(lp);
        int index = this.getChildCount() > 0 ? this.getChildCount() -1 : 0;
        this.addView(icon, index);
        return icon;
    }

    /**
     * Clears the reference as well, so ensureIcon builds a fresh view next time.
     */
    public void removeIcon() {
        if (this.iconView != null) {
            this.removeView(iconView);
            iconView = null;
        }
    }

    /**
     * Created once and added at index 0, filling the cell beneath all other children.
     */
    public void ensureWeatherView() {
        if (this.weatherView == null) {
            this.weatherView = new WeatherDayView(this.context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.weatherView.setTag("rlwch");
            this.weatherView.setLayoutParams(lp);
            this.addView(weatherView, 0);
        }
    }

    public void setWeatherDayResource(int res){
        if(this.weatherView != null) {
            this.weatherView.setDayResource(res);
        }
    }
}
