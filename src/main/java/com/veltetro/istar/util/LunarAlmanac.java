package com.veltetro.istar.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Works out the day officer (one of the 12 in dayOfficers) for a Gregorian date and returns its
 * yi/ji text.
 */
public class LunarAlmanac {
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Entry i pairs with jiItems[i] and with the officer order 建 除 满 平 定 执 破 危 成 收 开 闭 used in
	 * getYiJiText.
	 */
	static final String[] yiItems = { "出行 上任 会友 上书 见工",
			"除服 疗病 出行 拆卸 入宅", "祈福 祭祀 结亲 开市 交易",
			"祭祀 修填 涂泥 余事勿取", "交易 立券 会友 签约 纳畜", "祈福 祭祀 求子 结婚 立约",
			"求医 赴考 祭祀 余事勿取", "经营 交易 求官 纳畜 动土", "祈福 入学 开市 求医 成服",
			"祭祀 求财 签约 嫁娶 订盟", "疗病 结婚 交易 入仓 求职", "祭祀 交易 收财 安葬" };

	static final String[] jiItems = { "动土 开仓 嫁娶 纳采",
			"求官 上任 开张 搬家 探病", "服药 求医 栽种 动土 迁移",
			"移徙 入宅 嫁娶 开市 安葬", "种植 置业 卖田 掘井 造船",
			"开市 交易 搬家 远行", "动土 出行 移徙 开市 修造", "登高 行船 安床 入宅 博彩",
			"词讼 安门 移徙", "开市 安床 安葬 入宅 破土", "安葬 动土 针灸",
			"宴会 安床 出行 嫁娶 移徙" };

	/**
	 * Row m is the first row rotated right by m places, so dayOfficers[m][n] equals
	 * dayOfficers[0][(n - m) mod 12].
	 */
	static final String[][] dayOfficers = {
			{ "建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭" },
			{ "闭", "建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开" },
			{ "开", "闭", "建", "除", "满", "平", "定", "执", "破", "危", "成", "收" },
			{ "收", "开", "闭", "建", "除", "满", "平", "定", "执", "破", "危", "成" },
			{ "成", "收", "开", "闭", "建", "除", "满", "平", "定", "执", "破", "危" },
			{ "危", "成", "收", "开", "闭", "建", "除", "满", "平", "定", "执", "破" },
			{ "破", "危", "成", "收", "开", "闭", "建", "除", "满", "平", "定", "执" },
			{ "执", "破", "危", "成", "收", "开", "闭", "建", "除", "满", "平", "定" },
			{ "定", "执", "破", "危", "成", "收", "开", "闭", "建", "除", "满", "平" },
			{ "平", "定", "执", "破", "危", "成", "收", "开", "闭", "建", "除", "满" },
			{ "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭", "建", "除" },
			{ "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭", "建" } };

	// Minutes from the first solar term of a year to each of the 24 solar terms.
	static final int[] TERM_DIST = { 0, 21208, 42467, 63836, 85337, 107014,
			128867, 150921, 173149, 195551, 218072, 240693, 263343, 285989,
			308563, 331033, 353350, 375494, 397447, 419210, 440795, 462224,
			483532, 504758 };

	static final long[] yearTable = {
			19416, 19168, 42352, 21717, 53856, 55632, 21844, 22191, 39632, 21970, 19168,
			42422, 42192, 53840, 53845, 46415, 54944, 44450, 38320, 18807, 18815, 42160, 46261, 27216,
			27968, 43860, 11119, 38256, 21234, 18800, 25958, 54432, 59984, 27285, 23263, 11104, 34531,
			37615, 51415, 51551, 54432, 55462, 46431, 22176, 42420, 9695, 37584, 53938, 43344, 46423,
			27808, 46416, 21333, 19887, 42416, 17779, 21183, 43432, 59728, 27296, 44710, 43856, 19296,
			43748, 42352, 21088, 62051, 55632, 23383, 22176, 38608, 19925, 19152, 42192, 54484, 53840,
			54616, 46400, 46752, 38310, 38335, 18864, 43380, 42160, 45690, 27216, 27968, 44870, 43872,
			38256, 19189, 18800, 25776, 29859, 59984, 27480, 23232, 43872, 38613, 37600, 51552, 55636,
			54432, 55888, 30034, 22176, 43959, 9680, 37584, 51893, 43344, 46240, 47780, 44368, 21977,
			19360, 42416, 20854, 21183, 43312, 31060, 27296, 44368, 23378, 19296, 42726, 42208, 53856,
			60005, 54576, 23200, 30371, 38608, 19195, 19152, 42192, 53430, 53855, 54560, 56645, 46496,
			22224, 21938, 18864, 42359, 42160, 43600, 45653, 27951, 44448, 19299, 37759, 18936, 18800,
			25776, 26790, 59999, 27424, 42692, 43759, 37600, 53987, 51552, 54615, 54432, 55888, 23893,
			22176, 42704, 21972, 21200, 43448, 43344, 46240, 46758, 44368, 21920, 43940, 42416, 21168,
			45683, 26928, 29495, 27296, 44368, 19285, 19311, 42352, 21732, 53856, 59752, 54560, 55968,
			27302, 22239, 19168, 43476, 42192, 53584, 62034, 54560 };

	public int offset = 0;

	// Number of days in the given month; month is 1-based.
	public int daysInMonth(int year, int month) {
		if (month == 2) {
			// Gregorian leap rule: 2000 gives 29, 1900 gives 28.
			return (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) ? 29
					: 28;
		} else if (month == 1 || month == 3
				|| month == 5 || month == 7
				|| month == 8 || month == 10
				|| month == 12) {
			return 31;
		} else {
			// Any other value, including months outside 1..12, gives 30.
			return 30;
		}
	}

	/**
	 * Day of month on which solar term nTerm (0..23, an index into TERM_DIST) falls, in the
	 * default time zone of Calendar.getInstance().
	 */
	private int solarTermDay(int year, int nTerm) {

		// January 6, 1900, 02:05 is taken as the point of the 0th solar term.
		Calendar cal = Calendar.getInstance();
		// cal.set leaves MILLISECOND at the current time's value.
		cal.set(1900, Calendar.JANUARY, 6, 2, 5, 0);
		long mils = cal.getTime().getTime();

		// 60000 is one minute. TERM_MILLISEC is the length of a tropical year
		// in milliseconds.
		double TERM_MILLISEC = 31556925974.7;
		// The year term is a double; += casts the sum back to long. Year 1901 adds about
		// 31,556,925,974 ms, roughly 365.24 days.
		mils += TERM_DIST[nTerm] * 60000L + ((year - 1900) * TERM_MILLISEC);
		cal.setTime(new Date(mils));
		return cal.get(Calendar.DATE);
	}

	// There are two dates. The latter day is minus from the early one.
	public int daysBetween(int year1, int month1, int day1, int year2,
			int month2, int day2) {
		Date d1 = null, d2 = null;
		try {
			d1 = dateFormat.parse(year1 + "年" + month1 + "月" + day1 + "日");
			d2 = dateFormat.parse(year2 + "年" + month2 + "月" + day2 + "日");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Rounded to whole days, so a summer-time hour between the dates does not drop a day; the
		// result is negative when the second date is earlier.
		return (int) Math.round((d2.getTime() - d1.getTime()) / (24 * 3600 * 1000d));
	}

	/**
	 * Returns yiItems[i] + "¤" + jiItems[i] for the matching officer, or "" when none matches.
	 * Matching uses ==, so values taken from dayOfficers share the same literals.
	 */
	public String getYiJiText(String dayVal) {
		String txt = dayVal == "建" ? (yiItems[0] + "¤" + jiItems[0]) : "";
		txt = dayVal == "除" ? (yiItems[1] + "¤" + jiItems[1]) : txt;
		txt = dayVal == "满" ? (yiItems[2] + "¤" + jiItems[2]) : txt;
		txt = dayVal == "平" ? (yiItems[3] + "¤" + jiItems[3]) : txt;
		txt = dayVal == "定" ? (yiItems[4] + "¤" + jiItems[4]) : txt;
		txt = dayVal == "执" ? (yiItems[5] + "¤" + jiItems[5]) : txt;
		txt = dayVal == "破" ? (yiItems[6] + "¤" + jiItems[6]) : txt;
		txt = dayVal == "危" ? (yiItems[7] + "¤" + jiItems[7]) : txt;
		txt = dayVal == "成" ? (yiItems[8] + "¤" + jiItems[8]) : txt;
		txt = dayVal == "收" ? (yiItems[9] + "¤" + jiItems[9]) : txt;
		txt = dayVal == "开" ? (yiItems[10] + "¤" + jiItems[10]) : txt;
		txt = dayVal == "闭" ? (yiItems[11] + "¤" + jiItems[11]) : txt;
		return txt;
	}

	public String getYiJi(int year, int month, int day) {
		// Month count since 1900 plus 11; its value mod 12 picks the row.
		int monthCount = (year - 1900) * 12 + month + 12 - 1;
		// (month - 1) * 2 selects the first term of this month in TERM_DIST.
		int solarTermDay = solarTermDay(year, (month - 1) * 2);

		int monthDays = daysInMonth(year, month);
		if (day > monthDays) {
			day = monthDays;
		}
		// Before the month's first term the day still belongs to the month before.
		if (day < solarTermDay) {
			monthCount = (year - 1900) * 12 + month + 12 - 2;
		}

		// refer to the baseDay with period
		int dayCount = daysBetween(1900, 1, 1, year, month, 1);
		// Worked case for the first day of 1900, before 小寒: daysBetween is 0, so dayCount = 0 + 10 +
		// 1 - 2 = 9 and monthCount = 11, giving m = 11, n = 9 and "开".
		dayCount += 10 + day - 2;

		int m = monthCount % 12;
		int n = dayCount % 12;

		String dayVal = dayOfficers[m][n];

		Logger.debug("YiJiUtil", "yiji--->" + dayVal);
		return getYiJiText(dayVal);
	}

}
