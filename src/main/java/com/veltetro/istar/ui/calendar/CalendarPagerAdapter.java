/*
 * Gives a ViewPager two fixed pages: a WeatherTopLayout at position 0 and a TopCalendarLayout at
 * position 1. Both are built once in the constructor and reused each time a page is instantiated.
 * The setters forward dates, weather and display flags to one or both pages, and switchPage shows
 * one page while hiding the other. Clicks on the weather page come back through WeatherTopListener
 * and are passed on to the CalendarFragment given to setListener; each call is guarded, so nothing
 * happens before a listener is set.
 */
package com.veltetro.istar.ui.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.ui.fragment.CalendarFragment;
import com.veltetro.istar.ui.view.BaseFrameView;
import com.veltetro.istar.ui.view.TopCalendarLayout;
import com.veltetro.istar.ui.view.WeatherTopLayout;

import java.util.Map;

public class CalendarPagerAdapter extends PagerAdapter implements WeatherTopLayout.WeatherTopListener {
	/**
	 * Fixed page count; instantiateItem maps position 0 to monthView and every other position to
	 * dayView.
	 */
	private static int PAGE_COUNT = 2;
	private WeatherTopLayout monthView;
	private TopCalendarLayout dayView;
	
	private CalendarFragment listener;
	
	public CalendarPagerAdapter(Context context) {
		monthView = new WeatherTopLayout(context);
		// Clicks on the weather page come back to this adapter's WeatherTopListener methods.
		monthView.setObserver(this);
		
		dayView = new TopCalendarLayout(context);
	}
	
	public void setListener(CalendarFragment listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own key object, because instantiateItem returns the view itself.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the same instance is kept and added again by instantiateItem.
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		BaseFrameView view;
		if (position == 0) {
			view = monthView;
		} else {
			view = dayView;
		}
		parent.addView(view);
		return view;
	}

	public void setBackRes(int res) {
		monthView.setBackRd(res);
	}
	
	public void refresh() {
		monthView.stopAnimate();
	}
	
	public void setWeather(WeatherInfo winfo) {
		monthView.refreshWeather(winfo);
	}
	
	//////////////////////////set data////////////////////////////
	public void setYear(String year) {
		monthView.setYear(year);
		dayView.setYear(year);
	}
	
	public void setMonthIcon(String month) {
		monthView.setMonthIcon(month);
		dayView.setMonthIcon(month);
	}
	
	public void setLocation(String location) {
		monthView.setLocation(location);
	}
	
	public void updateAnimate(boolean needAnimate, WeatherInfo winfo) {
		monthView.updateAnimate(needAnimate, winfo);
	}

	public void setDate(int year, int month, int day) {
		dayView.setDate(year, month, day);
	}
	
	public void setDayInfo(String date, int dayOfWeek) {
		dayView.setWeek(date, dayOfWeek);
	}

	public void setChinaDate(String chinaDate) {
		dayView.setChinaDate(chinaDate);
	}

	public void setChinaTianGanDiZhi(Map<String, String> tianGanDiZhi) {
		dayView.setChinaTianGanDiZhi(tianGanDiZhi);
	}

	public void setYiJi(String str) {
		// Null or empty text leaves the day page's current value unchanged.
		if (!TextUtils.isEmpty(str)) {
			dayView.setYiJi(str);
		}
	}

	public void swapViews(BaseFrameView shownView, BaseFrameView hiddenView) {
		shownView.show();
		hiddenView.hide();
	}
	
	/**
	 * Position 0 shows the weather page and hides the calendar page; any other position does the
	 * opposite.
	 */
	public void switchPage(int position) {
		if (position == 0) {
			swapViews(monthView, dayView);
		} else {
			swapViews(dayView, monthView);
		}
	}
	
	/**
	 * True hides the refresh control and shows the expire control. False only hides the expire
	 * control and leaves the refresh control as it was.
	 */
	public void setTodayMode(boolean isToday) {
		if (isToday)  {
			monthView.setRefreshVisible(false);
		}
		monthView.setExpireVisible(isToday);
	}

	@Override
	public void onLocationClick() {
		if (listener != null) {
			listener.onLocationClick();
		}
	}

	@Override
	public String getWeatherCode() {
		// Reads the fragment's weatherCode field directly, and returns null while no listener is
		// set.
		return listener != null ? listener.weatherCode : null;
	}

	@Override
	public void onExpireClick() {
		if (listener != null) {
			listener.notifyExpand();
		}
	}

	@Override
	public void onRefreshClick() {
		if (listener != null) {
			listener.notifyCollapse();
		}		
	}

	@Override
	public void onAqiClick() {
		if (listener != null) {
			listener.jumpToToday();
		}		
	}

	/**
	 * True starts the weather page's loading state and false stops it.
	 */
	public void setExpanded(boolean expanded) {
		if (monthView != null) {
			if (expanded) {
				monthView.startLoading();
			} else {
				monthView.stopLoading();
			}
		}
	}
	
	public void setWeekText(String weekText) {
		if (dayView != null) {
			dayView.setTips(weekText);
		}
	}

	public void setRefreshVisible(boolean visible) {
		if (monthView != null) {
			monthView.setRefreshVisible(visible);
		}
	}
	
	public void setWthPause(boolean pause) {
		monthView.setWthPause(pause);
	}
}
