/*
 * Checks LunarAlmanac.getYiJi on fixed October 2026 dates on both sides of a solar term. It also
 * checks that changing the time zone of the static dateFormat leaves the result unchanged.
 */
package com.veltetro.istar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class LunarAlmanacTest {

    @Test
    public void theMonthOfficersTurnOnTheMonthsFirstTerm() {
        LunarAlmanac almanac = new LunarAlmanac();
        // 寒露 is 2026-10-08: 10-01 (戊申) is still in the 酉 month, so 闭.
        assertEquals("祭祀 交易 收财 安葬¤宴会 安床 出行 嫁娶 移徙", almanac.getYiJi(2026, 10, 1));
        // The term day (乙卯) is in the 戌 month: 执; the day after (丙辰): 破.
        assertEquals("祈福 祭祀 求子 结婚 立约¤开市 交易 搬家 远行", almanac.getYiJi(2026, 10, 8));
        assertEquals("求医 赴考 祭祀 余事勿取¤动土 出行 移徙 开市 修造", almanac.getYiJi(2026, 10, 9));
    }

    @Test
    public void aZoneOnSummerTimeCountsTheSameDays() {
        // dateFormat is static and shared, so its zone is saved here and restored in finally, even
        // if the assertion fails.
        TimeZone zone = LunarAlmanac.dateFormat.getTimeZone();
        LunarAlmanac.dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        try {
            // The expected text is the same as for 2026-10-09 in the test above.
            assertEquals("求医 赴考 祭祀 余事勿取¤动土 出行 移徙 开市 修造", new LunarAlmanac().getYiJi(2026, 10, 9));
        } finally {
            LunarAlmanac.dateFormat.setTimeZone(zone);
        }
    }
}
