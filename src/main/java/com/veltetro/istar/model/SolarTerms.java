/*
 * Computes the day of the month on which each of the 24 solar terms falls in a given year. Each
 * term uses one linear formula, with one constant for years before 2000 and another from 2000 on,
 * plus one-day corrections for listed years. The constructor stores the year and at once fills
 * dates through computeTerms. computeTerms calls the 24 static per-term methods in calendar order
 * and keys their results 1 to 24. Every per-term method delegates to computeDay, which sees only
 * the year within its century, and the static methods can also be called without an instance.
 */
package com.veltetro.istar.model;

import android.util.SparseIntArray;

import com.veltetro.istar.util.Logger;

public class SolarTerms {
    public static final String solarTerms[] = new String[]{
            "\u5c0f\u5bd2", "\u5927\u5bd2", "\u7acb\u6625", "\u96e8\u6c34",
            "\u60ca\u86f0", "\u6625\u5206", "\u6e05\u660e", "\u8c37\u96e8",
            "\u7acb\u590f", "\u5c0f\u6ee1", "\u8292\u79cd", "\u590f\u81f3",
            "\u5c0f\u6691", "\u5927\u6691", "\u7acb\u79cb", "\u5904\u6691",
            "\u767d\u9732", "\u79cb\u5206", "\u5bd2\u9732", "\u971c\u964d",
            "\u7acb\u51ac", "\u5c0f\u96ea", "\u5927\u96ea", "\u51ac\u81f3"
    };

    /**
     * Keys 1 to 24 map to a day of month only; term k lies in month (k + 1) / 2, as the log
     * messages show, so key 1 is a January day and key 24 a December day.
     */
    public SparseIntArray dates;
    public int year;

    public SolarTerms(int year) {

        this.year = year;
        // Fills dates before the constructor returns, so a freshly built instance never hands out
        // a null from getDates.
        computeTerms(this.year);
    }

    // Day of month from the year within its century: floor(y * C + C2) minus the leap days so far
    public static int computeDay(int year, float C, float C2, int r1, int r2) {
        // Only the last two digits are used, so 1924 and 2024 both give y = 24 and differ only
        // through the C2 the caller picks; a year such as 2100 gives y = 0.
        int y = year % 100;
        int Y1 = (int) Math.floor((y * C + C2));
        // Both operands are int, so this is integer division truncating toward zero, and
        // Math.floor changes nothing. r2 = 1 (the January and February terms) leaves out the
        // current leap year: y = 24 gives 23 / 4 = 5 instead of 24 / 4 = 6, and y = 0 gives -1 / 4
        // = 0.
        int Y2 = (int) Math.floor(((y - r2) / 4));
        return Y1 - Y2;
    }

    public void computeTerms(int y) {
        Logger.debug("JieQi", "jieqi--->节气 年分:" + y);
        // A new array on every call, so a reference obtained earlier from getDates keeps the
        // values of the earlier call.
        dates = new SparseIntArray();
        dates.put(1, computeXiaoHan(y));
        dates.put(2, computeDaHan(y));
        dates.put(3, computeLiChun(y));
        dates.put(4, computeYuShui(y));

        dates.put(5, computeJingZhe(y));
        dates.put(6, computeChunFen(y));
        dates.put(7, computeQingMing(y));
        dates.put(8, computeGuYu(y));

        dates.put(9, computeLiXia(y));
        dates.put(10, computeXiaoMan(y));
        dates.put(11, computeMangZhong(y));
        dates.put(12, computeXiaZhi(y));

        dates.put(13, computeXiaoShu(y));
        dates.put(14, computeDaShu(y));
        dates.put(15, computeLiQiu(y));
        dates.put(16, computeChuShu(y));

        dates.put(17, computeBaiLu(y));
        dates.put(18, computeQiuFen(y));
        dates.put(19, computeHanLu(y));
        dates.put(20, computeShuangJiang(y));

        dates.put(21, computeLiDong(y));
        dates.put(22, computeXiaoXue(y));
        dates.put(23, computeDaXue(y));
        dates.put(24, computeDongZhi(y));

    }

    public SparseIntArray getDates() {
        return dates;
    }


    public static int computeXiaoHan(int y) {
        // Example for 2019: 19 * 0.2422 + 5.4055 = 10.0073 floors to 10. Subtracting (19 - 1) / 4
        // = 4 gives 6, and the 2019 correction below makes it January 5.
        float baseValue = y < 2000 ? 6.11f : 5.4055f;
        int date = computeDay(y, 0.2422f, baseValue, 6, 1);
        // Single-year overrides shift the formula result by one day, and all other years take it
        // unchanged; the methods below follow the same pattern.
        if (y == 1982)
            date += 1;
        if (y == 2019)
            date -= 1;
        Logger.debug("JieQi", "jieqi--->小寒：1月" + date);
        return date;
    }

    public static int computeDaHan(int y) {
        float baseValue = y < 2000 ? 20.84f : 20.12f;
        int date = computeDay(y, 0.2422f, baseValue, 19, 1);
        if (y == 2082)
            date += 1;
        Logger.debug("JieQi", "jieqi--->大寒：1月" + date);
        return date;
    }

    public static int computeLiChun(int y) {
        // Example for 2024: 24 * 0.2422 + 3.87 = 9.6828 floors to 9. Subtracting (24 - 1) / 4 = 5
        // gives February 4.
        float baseValue = y < 2000 ? 4.6295f : 3.87f;
        int date = computeDay(y, 0.2422f, baseValue, 3, 1);
        Logger.debug("JieQi", "jieqi--->立春：2月" + date);
        return date;
    }

    public static int computeYuShui(int y) {
        float baseValue = y < 2000 ? 19.4599f : 18.73f;
        // For 2026: 26 * 0.2422 + 18.73 = 25.0272 floors to 25. Subtracting (26 - 1) / 4 = 6 gives
        // 19, and the correction makes it February 18.
        int date = computeDay(y, 0.2422f, baseValue, 19, 1);
        if (y == 2026) date -= 1;
        Logger.debug("JieQi", "jieqi--->雨水：2月" + date);
        return date;
    }

    public static int computeJingZhe(int y) {
        float baseValue = y < 2000 ? 6.3826f : 5.63f;
        // From this term on r2 is 0, so a leap year's own February 29 is subtracted. For 2024: 24
        // * 0.2422 + 5.63 = 11.4428 floors to 11, and subtracting 24 / 4 = 6 gives March 5.
        int date = computeDay(y, 0.2422f, baseValue, 4, 0);
        Logger.debug("JieQi", "jieqi--->惊蛰：3月" + date);
        return date;
    }

    public static int computeChunFen(int y) {
        float baseValue = y < 2000 ? 21.4155f : 20.646f;
        int date = computeDay(y, 0.2422f, baseValue, 19, 0);
        Logger.debug("JieQi", "jieqi--->春分：3月" + date);
        return date;
    }

    public static int computeQingMing(int y) {
        float baseValue = y < 2000 ? 5.59f : 4.81f;
        int date = computeDay(y, 0.2422f, baseValue, 4, 0);
        Logger.debug("JieQi", "jieqi--->清明：4月" + date);
        return date;
    }

    public static int computeGuYu(int y) {
        float baseValue = y < 2000 ? 20.888f : 20.1f;
        int date = computeDay(y, 0.2422f, baseValue, 19, 0);
        Logger.debug("JieQi", "jieqi--->谷雨：4月" + date);
        return date;
    }

    public static int computeLiXia(int y) {
        float baseValue = y < 2000 ? 6.318f : 5.52f;
        int date = computeDay(y, 0.2422f, baseValue, 4, 0);
        // Pre-2000 example for 1911: 11 * 0.2422 + 6.318 = 8.9822 floors to 8. Subtracting 11 / 4
        // = 2 gives 6, and the correction gives May 7.
        if (y == 1911) date += 1;
        Logger.debug("JieQi", "jieqi--->立夏：5月" + date);
        return date;
    }

    public static int computeXiaoMan(int y) {
        float baseValue = y < 2000 ? 21.86f : 21.04f;
        int date = computeDay(y, 0.2422f, baseValue, 20, 0);
        if (y == 2008) date += 1;
        Logger.debug("JieQi", "jieqi--->小满：5月" + date);
        return date;
    }

    public static int computeMangZhong(int y) {
        float baseValue = y < 2000 ? 6.5f : 5.678f;
        int date = computeDay(y, 0.2422f, baseValue, 4, 0);
        if (y == 1902) date += 1;
        Logger.debug("JieQi", "jieqi--->芒种：6月" + date);
        return date;
    }

    public static int computeXiaZhi(int y) {
        float baseValue = y < 2000 ? 22.2f : 21.37f;
        int date = computeDay(y, 0.2422f, baseValue, 20, 0);
        if (y == 1928) date += 1;
        Logger.debug("JieQi", "jieqi--->夏至：6月" + date);
        return date;
    }

    public static int computeXiaoShu(int y) {
        float baseValue = y < 2000 ? 7.928f : 7.108f;
        int date = computeDay(y, 0.2422f, baseValue, 6, 0);
        // For 2016: 16 * 0.2422 + 7.108 = 10.9832 floors to 10. Subtracting 16 / 4 = 4 gives 6,
        // which is raised here to July 7.
        if (y == 1925 || y == 2016) date += 1;
        Logger.debug("JieQi", "jieqi--->小暑：7月" + date);
        return date;
    }

    public static int computeDaShu(int y) {
        float baseValue = y < 2000 ? 23.65f : 22.83f;
        int date = computeDay(y, 0.2422f, baseValue, 22, 0);
        if (y == 1922) date += 1;
        Logger.debug("JieQi", "jieqi--->大暑：7月" + date);
        return date;
    }

    public static int computeLiQiu(int y) {
        float baseValue = y < 2000 ? 8.35f : 7.5f;
        int date = computeDay(y, 0.2422f, baseValue, 6, 0);
        // For 2002: 2 * 0.2422 + 7.5 = 7.9844 floors to 7. Subtracting 2 / 4 = 0 leaves 7, which
        // is raised to August 8.
        if (y == 2002) {
            date += 1;
        }
        Logger.debug("JieQi", "jieqi--->立秋：8月" + date);
        return date;
    }

    public static int computeChuShu(int y) {
        float baseValue = y < 2000 ? 23.95f : 23.13f;
        int date = computeDay(y, 0.2422f, baseValue, 6, 0);
        Logger.debug("JieQi", "jieqi--->处暑：8月" + date);
        return date;
    }

    public static int computeBaiLu(int y) {
        float baseValue = y < 2000 ? 8.44f : 7.646f;
        int date = computeDay(y, 0.2422f, baseValue, 6, 0);
        if (y == 1927) date += 1;
        Logger.debug("JieQi", "jieqi--->白露：9月" + date);
        return date;
    }

    public static int computeQiuFen(int y) {
        float baseValue = y < 2000 ? 23.822f : 23.042f;
        int date = computeDay(y, 0.2422f, baseValue, 22, 0);
        if (y == 1942) date += 1;
        Logger.debug("JieQi", "jieqi--->秋分：9月" + date);
        return date;
    }

    public static int computeHanLu(int y) {
        float baseValue = y < 2000 ? 9.098f : 8.318f;
        int date = computeDay(y, 0.2422f, baseValue, 7, 0);
        Logger.debug("JieQi", "jieqi--->寒露：10月" + date);
        return date;
    }

    public static int computeShuangJiang(int y) {
        float baseValue = y < 2000 ? 24.218f : 23.438f;
        int date = computeDay(y, 0.2422f, baseValue, 22, 0);
        // 2089 is raised by one day both here and in computeLiDong.
        if (y == 2089) date += 1;
        Logger.debug("JieQi", "jieqi--->霜降：10月" + date);
        return date;
    }

    public static int computeLiDong(int y) {
        float baseValue = y < 2000 ? 8.218f : 7.438f;
        int date = computeDay(y, 0.2422f, baseValue, 6, 0);
        if (y == 2089) date += 1;
        Logger.debug("JieQi", "jieqi--->立冬：11月" + date);
        return date;
    }

    public static int computeXiaoXue(int y) {
        float baseValue = y < 2000 ? 23.08f : 22.36f;
        int date = computeDay(y, 0.2422f, baseValue, 21, 0);
        if (y == 1978) date += 1;
        Logger.debug("JieQi", "jieqi--->小雪：11月" + date);
        return date;
    }

    public static int computeDaXue(int y) {
        float baseValue = y < 2000 ? 7.9f : 7.18f;
        int date = computeDay(y, 0.2422f, baseValue, 6, 0);
        if (y == 1954) date += 1;
        Logger.debug("JieQi", "jieqi--->大雪：12月" + date);
        return date;
    }

    public static int computeDongZhi(int y) {
        float baseValue = y < 2000 ? 22.6f : 21.94f;
        int date = computeDay(y, 0.2422f, baseValue, 21, 0);
        // Here the listed years move one day earlier. For 2021: 21 * 0.2422 + 21.94 = 27.0262
        // floors to 27, and subtracting 21 / 4 = 5 gives 22, lowered to December 21.
        if (y == 1918 || y == 2021) date -= 1;
        Logger.debug("JieQi", "jieqi--->冬至：12月" + date);
        return date;
    }
}
