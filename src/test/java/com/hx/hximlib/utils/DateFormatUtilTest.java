/*
 * Robolectric test of DateFormatUtil's formatting, parsing, day-counting and relative-time labels.
 * Before each test the default zone is pinned to Asia/Shanghai so fixed timestamps give fixed
 * strings, and it is restored afterwards. The relative labels are checked against the current
 * clock, so they use offsets from now, not fixed times.
 */
package com.hx.hximlib.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilTest {

	/** 2017-06-12 09:05:07 in Asia/Shanghai (UTC+8, no daylight saving). */
	private static final long T = 1497229507000L;
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;
	/**
	 * The zone in force before the test, put back by restoreZone so other tests keep their
	 * default.
	 */
	private TimeZone saved;

	@Before
	public void fixZone() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void formatsAndParsesBothWays() {
		assertEquals("2017-06-12 09:05:07", DateFormatUtil.toFull_Max_time(T));
		// This format prefixes the raw millisecond value to the date and time.
		assertEquals(T + "_20170612_090507", DateFormatUtil.toFull_YMDHMS_time(T));
		assertEquals("2017/06/12", DateFormatUtil.toYMDTime(String.valueOf(T)));
		assertEquals("06-12 09:05", DateFormatUtil.toMonthDay(String.valueOf(T)));
		assertEquals("6月", DateFormatUtil.toMonth(T));
		assertEquals("12日", DateFormatUtil.toSimple_time_dd(T));
		assertEquals("00:00", DateFormatUtil.toMM_SS(0L));
		assertEquals("", DateFormatUtil.toLongTime(null));

		assertEquals(T, (long) DateFormatUtil.getFullMAXLongTime("2017-06-12 09:05:07"));
		// A string not matching "yyyy-MM-dd HH:mm:ss" parses to 0 instead of throwing.
		assertEquals(0L, (long) DateFormatUtil.getFullMAXLongTime("12.06.2017"));
		// Parsing only to the minute drops the 7 seconds of T.
		assertEquals(T - 7000, DateFormatUtil.getDataForString("2017-06-12 09:05"));
		// Local midnight of T: T minus 9 h 05 min 07 s (32707000 ms) is 1497196800000.
		assertEquals(1497196800000L, (long) DateFormatUtil.getDayMimi(T));
		assertEquals(0L, (long) DateFormatUtil.getDayMimi(null));
		assertEquals("2017-06-12", DateFormatUtil.inYYYYMDoutYYYYMMDD("2017-6-12"));
		assertEquals("2017 年 6 月 12 日", DateFormatUtil.redefineDate("2017-06-12"));
	}

	@Test
	public void countsDaysAndLabels() {
		// Any part of a day counts as a whole day: 1 ms gives 1, two days plus 1 ms gives 3, and
		// an end before the start gives 0.
		assertEquals(1, DateFormatUtil.toShenYuDay(T, T + 1));
		assertEquals(3, DateFormatUtil.toShenYuDay(String.valueOf(T), String.valueOf(T + 2 * DAY + 1)));
		assertEquals(0, DateFormatUtil.toShenYuDay(T, T - 1));
		// 90000000 ms is 25 hours, shown as one day and one hour.
		assertEquals("1天1小时", DateFormatUtil.formatDuring(90000000L));
		assertEquals("01:02:03", DateFormatUtil.getHours(3723000L));
		// Hours do not wrap at 24: 360000000 ms is 100 hours.
		assertEquals("100:00:00", DateFormatUtil.getHours(360000000L));

		// convertTimeToFormat takes seconds, not milliseconds.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", DateFormatUtil.convertTimeToFormat(now - 30));
		assertEquals("2分钟前", DateFormatUtil.convertTimeToFormat(now - 150));
		assertEquals("5小时前", DateFormatUtil.convertTimeToFormat(now - 5 * 3600));
		assertEquals("1天前", DateFormatUtil.convertTimeToFormat(now - 90000));
		assertEquals("1个月前", DateFormatUtil.convertTimeToFormat(now - 2592000));
		assertEquals("2年前", DateFormatUtil.convertTimeToFormat(now - 2 * 31104000L));
		// A time in the future gets the same label as 30 seconds ago.
		assertEquals("刚刚", DateFormatUtil.convertTimeToFormat(now + 600));

		long nowMs = System.currentTimeMillis();
		assertEquals("今日", DateFormatUtil.yesterDayAndToday(nowMs));
		assertEquals("昨天", DateFormatUtil.toSimple_time_MM_dd(nowMs - DAY));
		assertEquals("", DateFormatUtil.yesterDayAndToday(nowMs - 2 * DAY));
		// Today's end is one millisecond before the next day's start.
		assertEquals(DateFormatUtil.getTodayEndFullMillis() + 1, DateFormatUtil.getTodayStartFullMillis() + DAY);
	}
}
