/*
 * Builds the top block of a calendar screen from an inflated layout: year and month text in an
 * asset font, day and weekday images picked from drawable tables, a lunar-date description and a
 * yi/ji text. The setters are independent, except that setChinaDate must run before
 * setChinaTianGanDiZhi, which copies chinaDate into its text at call time. Tapping either yi/ji
 * view opens a dialog rebuilt from the stored yiJiParts and calendarTips plus the year, month and
 * day kept by setDate.
 */
package com.veltetro.istar.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.istar.R;
import com.veltetro.istar.config.ServerConfig;
import com.veltetro.istar.model.IStarCalendarBanner;
import com.veltetro.istar.service.DataManager;
import com.veltetro.istar.util.DateUtils;
import com.veltetro.istar.util.Utils;

import java.util.Map;

public class TopCalendarLayout extends BaseFrameView implements View.OnClickListener {


	private final String logTag = "ViewTopCalendarLayout";
	private Context context;
	private TextView calendarDes;
    public TextView yearText;
	public TextView monthText;
	public ImageView dayImage;
    public ImageView weekImage;
    public TextView tipsLeft;
	private TextView yiText;
	private TextView jiText;
	private TextView yjTipsText;
	private RelativeLayout yjContainer;

	String calendarTips;
	ImageView scaleImage;
	String[] yiJiParts;
	int year;
	int month;
	private String chinaDate = "";
	int day;

	/**
	 * Indexed by day minus one, so day 1 uses entry 0 and day 31 uses entry 30.
	 */
	public int[] dayDrawables = new int[]{
			R.drawable.day_01,
			R.drawable.day_02,
			R.drawable.day_03,
			R.drawable.day_04,
			R.drawable.day_05,
			R.drawable.day_06,
			R.drawable.day_07,
			R.drawable.day_08,
			R.drawable.day_09,
			R.drawable.day_10,
			R.drawable.day_11,
			R.drawable.day_12,
			R.drawable.day_13,
			R.drawable.day_14,
			R.drawable.day_15,
			R.drawable.day_16,
			R.drawable.day_17,
			R.drawable.day_18,
			R.drawable.day_19,
			R.drawable.day_20,
			R.drawable.day_21,
			R.drawable.day_22,
			R.drawable.day_23,
			R.drawable.day_24,
			R.drawable.day_25,
			R.drawable.day_26,
			R.drawable.day_27,
			R.drawable.day_28,
			R.drawable.day_29,
			R.drawable.day_30,
			R.drawable.day_31
	};
	/**
	 * setWeek's codeWeek 1 selects entry 0 (week_7), 2 selects week_1, and so on to 7, which
	 * selects week_6.
	 */
	public int[] weekDrawables = new int[]{
			R.drawable.week_7,
			R.drawable.week_1,
			R.drawable.week_2,
			R.drawable.week_3,
			R.drawable.week_4,
			R.drawable.week_5,
			R.drawable.week_6
	};

	public void initViews() {

        // Runs from the constructor after context is assigned, which getCalendarSpan later needs.
        View fragView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_top, null);
        addView(fragView);
        scaleImage = fragView.findViewById(R.id.img_scale_calendar);
        yearText = fragView.findViewById(R.id.tv_year_cal);

        monthText = fragView.findViewById(R.id.tv_month_cal);
		dayImage = fragView.findViewById(R.id.img_day_cal);
        weekImage = fragView.findViewById(R.id.img_week);
        tipsLeft = fragView.findViewById(R.id.tv_tips_left);
		yiText = fragView.findViewById(R.id.tv_yi);
		jiText = fragView.findViewById(R.id.tv_ji);
		yjTipsText = fragView.findViewById(R.id.tv_yj_tips);
		yjContainer = fragView.findViewById(R.id.rl_yj_container);
		yjContainer.setOnClickListener(this);
		yjTipsText.setOnClickListener(this);
		calendarDes = fragView.findViewById(R.id.tv_calendar_des);
		Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/KellySlab.ttf");
        yearText.setTypeface(mTypeface);
        monthText.setTypeface(mTypeface);
		// The banner is requested and then read at once, so it is bound only if it is already
		// available.
		ServerConfig.getInstance().loadCalendarBanner();
		IStarCalendarBanner calendarBanner = DataManager.getInstance().getCalendarBanner();
		if (calendarBanner != null) {
			calendarBanner.bindView(scaleImage);
		}
    }

	public void setYear(String year) {
		this.yearText.setText(year);
	}
	public void setMonthIcon(String month) {
		this.monthText.setText(month);
    }
	/**
	 * Out-of-range days keep the previous image but still store y, m and d for the dialog.
	 */
	public void setDate(int y, int m, int d) {
		this.year = y;
		this.month = m;
		this.day = d;
		if (d > 0 && d <= 31) {
			this.dayImage.setImageResource(dayDrawables[d - 1]);
		}

    }
	public void setChinaDate(String chinaDate) {
		this.chinaDate = chinaDate;
	}
	public void setWeek(String en, int codeWeek) {
		if (codeWeek > 0 && codeWeek <= 7) {
            this.weekImage.setImageResource(weekDrawables[codeWeek - 1]);
		}
    }
	/**
	 * With a two-character yearGanZhi, "年" is index 2 and "【" index 3, so the span over 4 to 6
	 * colours the two characters after the bracket. Null map values are concatenated as the text
	 * "null".
	 */
	public void setChinaTianGanDiZhi(Map<String, String> maps) {
		String calendarMsg = "";
		if (maps != null) {
			String sx = maps.get("sx");
			String yearGanZhi = maps.get("year");
			String monthGanZhi = maps.get("month");
			String dayGanZhi = maps.get("day");
			calendarMsg = yearGanZhi + "年【" + sx + "年】\n";
			calendarMsg += monthGanZhi + "月 " + dayGanZhi + "日\n";
			calendarMsg += chinaDate;
			SpannableString spanString = new SpannableString(calendarMsg);
			ForegroundColorSpan foreSpan = getCalendarSpan();
			spanString.setSpan(foreSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			calendarDes.setText(spanString);
		} else {
			calendarDes.setText("");
		}
		// Empty when maps is null, so the dialog then skips the tips line.
		calendarTips = calendarMsg;
	}
    private ForegroundColorSpan getCalendarSpan() {
		return new ForegroundColorSpan(context.getResources().getColor(R.color.red_a));
    }
	public void setYiJi(String yiji) {
		if (!TextUtils.isEmpty(yiji)) {
			// A string without the separator yields one part and shows the single tip view. A null
			// or empty string leaves the views and yiJiParts as they were.
			yiJiParts = yiji.split("¤");
			if (yiJiParts.length == 1) {
				yjContainer.setVisibility(GONE);
				yjTipsText.setVisibility(VISIBLE);
				yjTipsText.setText(yiJiParts[0]);
			} else if (yiJiParts.length > 1) {
				yiText.setText(yiJiParts[0]);
				jiText.setText(yiJiParts[1]);
				yjContainer.setVisibility(VISIBLE);
				yjTipsText.setVisibility(GONE);
			}
		}
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	public TopCalendarLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

	public void setTips(String tips) {
		if (!TextUtils.isEmpty(tips) && tipsLeft != null) {
			tipsLeft.setText(tips);
		}
    }
	private void showYiJiDialog() {
		final Dialog dialog = new Dialog(getContext(), R.style.sf_dialog);
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_yiji, null);
		dialog.setContentView(contentView);
		Button sureButton = contentView.findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (yiJiParts != null && yiJiParts.length > 0) {
			String yi = yiJiParts[0];
			TextView yi_Text = contentView.findViewById(R.id.tv_yi);
			yi_Text.setText(yi);
			// With only one part, the ji field repeats the yi text.
			String ji = yi;
			if (yiJiParts.length > 1) {
				ji = yiJiParts[1];
			}
			TextView ji_Text = contentView.findViewById(R.id.tv_ji);
			ji_Text.setText(ji);
		}
		// Needs more than six characters so the span end of 6 fits. Newlines become spaces of the
		// same length, keeping the offsets, and calendarTips is overwritten.
		if (!TextUtils.isEmpty(calendarTips) && calendarTips.length() > 6) {
			calendarTips = calendarTips.replace("\n", " ");
			SpannableString spanString = new SpannableString(calendarTips);
			ForegroundColorSpan foreSpan = getCalendarSpan();
			spanString.setSpan(foreSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) contentView.findViewById(R.id.tv_calendar_tips_zh)).setText(spanString);
		}
		String calendarText = year + "年" + DateUtils.formatDatePart(month) + "月" + DateUtils.formatDatePart(day) + "日";
		TextView calendarTextview = contentView.findViewById(R.id.tv_calendar_tips);

		calendarTextview.setText(calendarText);

		dialog.setCancelable(true);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		int width = Utils.getDisplayMetrics(getContext()).widthPixels;
		// Width shrinks by 20 px only below KitKat. Height is always two thirds of the screen
		// width, e.g. 1080 gives 720.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			lp.width = width - 20;
		}
		lp.height = width * 2 / 3;
		w.setAttributes(lp);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_yj_container:
			case R.id.tv_yj_tips:
				showYiJiDialog();
				break;
		}
	}
}
