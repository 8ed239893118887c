/*
 * Converts epoch-millisecond timestamps into display strings in assorted numeric date and time
 * patterns, parses such strings back into millisecond values, and derives relative labels such as
 * today, yesterday, days remaining or time elapsed. Most formatters share one shape: a null or
 * zero timestamp returns a fixed default, and any other value goes to a fresh SimpleDateFormat
 * that renders the instant in the device's default time zone. No static state is shared between
 * calls, because each method builds its own formatter or Calendar. yesterDayAndToday compares
 * yyyy-MM-dd text from toYDMSimple against getYestoryDate and getTodayDate, and the day-label
 * formatters depend on it.
 */
package com.hx.hximlib.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
	
    /** 年-月-日 时:分:秒 */
	private static final String FULL_TIME_MAX_LONG = "yyyy-MM-dd HH:mm:ss";
    /** 年月日_时分秒  */
    private static final String FULL_TIME_YMDHMS = "yyyyMMdd_HHmmss";

    /** 年/月/日 */
    private static final String FULL_TIME_YMD = "yyyy/MM/dd";
    /** 年月日 */
    private static final String FULL_TIME_YMD_SIMPLE = "yyyy-MM-dd";
    /** 年份 */
    private static final String FULL_TIME_YEAR = "yyyy";
    /** 月份 */
    private static final String FULL_TIME_MONTH = "MM";
    /** 几几月份*/
    private static final String BIG_MONTH = "M月";
    /** 日期 */
    private static final String FULL_TIME_DAY = "dd";
    /** 年月 */
    private static final String FULL_TIME_YEAR_AND_MONTH = "yyyyMM";

    /** 小时 */
    private static final String FULL_TIME_HOUR = "HH";
    /** 分钟 */
    private static final String FULL_TIME_MINUTE = "mm";

    //  分秒
    private static final String MMSS = "mm:ss";
    // 时分
    private static final String HHDD = "HH:mm";

    /** 年-月-日 HH:mm */
	private static final String FULL_TIME_LONG = "yyyy-MM-dd HH:mm";
	/** 月份日期  HHmm*/
	private static final String FULL_TIME_SHORT = "MM-dd HH:mm";
    /** 月份日期*/
    private static final String TIME_MONTH_DAY = "MM-dd";
    /** 简单日期*/
	private static final String SIMPLE_TIME = "dd";
	/**
	 * Renders only the minute-of-hour and second fields of the instant, so whole hours are
	 * dropped; null and 0 both give "00:00".
	 */
	public static String toMM_SS(final Long time) {
		String mm = "00:00";
		if (time == null || time == 0) {
			return mm;
		}
		final Date date = new Date(time);
		mm =  new SimpleDateFormat(MMSS, Locale.CHINA).format(date);
		return mm;
	}


    /**
     * Gives the hour of day (00-23) and the minute of the instant; null and 0 give "00:00", which
     * is the same text as midnight.
     */
    public static String toHH_DD(final Long time) {
        String mm = "00:00";
        if (time == null || time == 0) {
            return mm;
        }
        final Date date = new Date(time);
        mm =  new SimpleDateFormat(HHDD, Locale.CHINA).format(date);
        return mm;
    }

    /** 最长时间*/
	public static String toFull_Max_time(final Long time){
		// A null or 0 timestamp gives an empty string instead of a formatted date.
		String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_MAX_LONG, Locale.CHINA).format(date);

        return fullTime;
	}
    /** 时间戳_yyyyMMdd_HHmmss */
    public static String toFull_YMDHMS_time(final Long time) {
        // The result is the raw millisecond value, an underscore, then the yyyyMMdd_HHmmss stamp;
        // on the early return for null or 0 the string is just the input joined to empty text,
        // "null" or "0".
        String fullTime = "" + time;
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = time + "_" + new SimpleDateFormat(FULL_TIME_YMDHMS, Locale.CHINA).format(date);
        return fullTime;
    }

    /** 今日或者昨日*/
    public static String toSimple_time_dd(final Long time) {
        String dayTime = "";
        if (time == null || time == 0) {
            return dayTime;
        }
        // yesterDayAndToday returns an empty string for any day other than today or yesterday,
        // which is the signal to fall through to the day of month plus "日".
        String str = yesterDayAndToday(time);
        if (!str.equals("")){
            return str;
        }
        final Date date = new Date(time);
        dayTime = new SimpleDateFormat(SIMPLE_TIME, Locale.CHINA).format(date) + "日";

        return dayTime;
    }

    /** 今日或者昨日*/
    public static String toSimple_time_MM_dd(final Long time) {
        String dayTime = "";
        if (time == null || time == 0) {
            return dayTime;
        }
        // Uses the same label check as toSimple_time_dd, but other days fall back to the
        // zero-padded MM-dd pattern.
        String str = yesterDayAndToday(time);
        if (!str.equals("")){
            return str;
        }
        final Date date = new Date(time);
        dayTime = new SimpleDateFormat(TIME_MONTH_DAY, Locale.CHINA).format(date);

        return dayTime;
    }

     /**  MM-dd HH:mm */
	public static String toShortTime(final Long time){
		// A null or 0 timestamp gives an empty string; otherwise the result is the zero-padded
		// month and day with a 24-hour time.
		String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_SHORT, Locale.CHINA).format(date);

        return fullTime;
	}

    /**
     * Uses the same MM-dd pattern as the fallback in toSimple_time_MM_dd, without the today or
     * yesterday labels.
     */
    public static String toMonthDay(final Long time){
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(TIME_MONTH_DAY, Locale.CHINA).format(date);

        return fullTime;
    }

    /**
     * The M月 pattern leaves the month unpadded, so single-digit months give one digit before 月 and
     * later months give two.
     */
    public static String toMonth(final Long time){
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(BIG_MONTH, Locale.CHINA).format(date);

        return fullTime;
    }

    /** MM-dd HH:mm */
    public static String toMonthDay(final String times) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text before the zero
        // check runs; the output uses the month-day-hour-minute pattern, the same as
        // toShortTime(String).
        final Long time = Long.parseLong(times);
        String fullTime = "";
        if (time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_SHORT, Locale.CHINA).format(date);

        return fullTime;
    }

    /** MM-dd HH:mm */
    public static String toShortTime(final String times) {
        // The string is parsed as decimal milliseconds; "0" gives an empty string and non-numeric
        // text throws NumberFormatException.
        final Long time = Long.parseLong(times);
        String fullTime = "";
        if (time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_SHORT, Locale.CHINA).format(date);

        return fullTime;
    }
	
	/** yyyy/MM/dd  支持Long*/
	public static String toYMDTime(final Long time) {
		// A null or 0 timestamp gives an empty string; otherwise the result is a slash-separated,
		// zero-padded year/month/day.
		String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_YMD, Locale.CHINA).format(date);

        return fullTime;
	}

    /** yyyy/MM/dd 支持String */
    public static String toYMDTime(final String times) {
        // Null is caught here because Long.parseLong would throw on it; "0" gives an empty string
        // and other non-numeric text throws NumberFormatException.
        if (times == null) {
            return "";
        }
        final Long time = Long.parseLong(times);
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_YMD, Locale.CHINA).format(date);

        return fullTime;
    }



    /** yyyy-MM-dd*/
    public static String toYDMSimple(final Long time) {
        // This dash-separated form is the key that yesterDayAndToday compares and getDayMimi
        // parses, so it must stay in step with the yyyy-MM-dd patterns used there.
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_YMD_SIMPLE, Locale.CHINA).format(date);

        return fullTime;
    }
	/** yyyy */
	public static String toYearTime(final Long time) {
		// Gives the four-digit year of the instant; null or 0 gives an empty string.
		String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_YEAR, Locale.CHINA).format(date);

      return fullTime;
	}
    /** 获取月份*/
    public static String toMonthTime(final Long time) {
        // Gives the zero-padded month, 01 to 12; null or 0 gives an empty string.
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_MONTH, Locale.CHINA).format(date);

        return fullTime;
    }

    /** 获取日期*/
    public static String toDayTime(final Long time) {
        // Gives the zero-padded day of the month; null or 0 gives an empty string.
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_DAY, Locale.CHINA).format(date);

        return fullTime;
    }

    /**
     * Splits a millisecond span into whole days and the leftover whole hours, dropping minutes and
     * seconds; 90,000,000 ms is one day plus 3,600,000 ms, which gives "1天1小时".
     */
    public static String formatDuring(long mss) {
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        return days + "天" + hours + "小时";
    }

    public static String formatDuring(Date beginDate, Date endDate) {
        // The span is end minus start in milliseconds, and both dates must be non-null.
        long diff = endDate.getTime() - beginDate.getTime();

        return formatDuring(diff);
    }
    /** 获取小时*/
    public static String toHourTime(final Long time) {
        // Gives the zero-padded hour 00 to 23; null or 0 gives an empty string.
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_HOUR, Locale.CHINA).format(date);


        return fullTime;
    }

    /** 获取分钟*/
    public static String toMinuteTime(final Long time) {
        // Gives the zero-padded minute 00 to 59; null or 0 gives an empty string.
        String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_MINUTE, Locale.CHINA).format(date);

        return fullTime;
    }

    /**  yyyy-MM-dd HH:mm*/
	public static String toLongTime(final Long time) {
		// A null or 0 timestamp gives an empty string; otherwise the result is the date plus the
		// 24-hour time to the minute.
		String fullTime = "";
        if (time == null || time == 0) {
            return fullTime;
        }
        final Date date = new Date(time);
        fullTime = new SimpleDateFormat(FULL_TIME_LONG, Locale.CHINA).format(date);

		return fullTime;
	}
	
	/*** 推算剩余天数
	 * 如果不足一天按照一天计算*/
	public static int toShenYuDay(final Long startTime, final Long endTime) {
		int retDay = 0;
		// A partial day counts as a whole one: 1 ms and 86400000 ms give 1, 86400001 ms gives 2,
		// and zero or a negative difference gives 0.
		final long minusTime = endTime - startTime;
		if (minusTime > 0) {
			long time = (minusTime - 1) / (1000 * 60 * 60 * 24);
			retDay = (int)time + 1;
		}
		return retDay;
	}

    /*** 推算剩余天数
     * 如果不足一天按照一天计算*/
    public static int toShenYuDay(final String startTimes, final String endTimes) {
        // Applies the same round-up-to-a-whole-day rule as the Long overload after parsing both
        // strings as decimal milliseconds; null or non-numeric input throws NumberFormatException.
        int retDay = 0;
        final long minusTime = Long.parseLong(endTimes) - Long.parseLong(startTimes);
        if (minusTime > 0) {
            long time = (minusTime - 1) / (1000 * 60 * 60 * 24);
            retDay = (int)time + 1;
        }
        return retDay;
    }



    /**
     * 获取发布时间(刚刚/分钟/小时/天（一个月内）/个月（一年内）/年前)
     * 传入时间单位为秒
     */
    public static String convertTimeToFormat(long createdAt){
        // createdAt must be in seconds, so the current time is converted to seconds before the
        // subtraction.
        long curTime = System.currentTimeMillis() / 1000;
        long interval = curTime -  createdAt;

    // Each branch divides the interval in seconds by its unit and truncates: 7,200 s gives "2小时前"
    // and 59 s gives "刚刚". Months are 30-day blocks and years are 360 days, so 359 days gives
    // "11个月前".
    if(interval<60&&interval>=0){
            return "刚刚";
        } else if(interval>=60&&interval<60*60){
            return interval/60+"分钟前";
        } else if(interval>=60*60&&interval<60*60*24){
            return interval/60/60+"小时前";
        } else if(interval>=60*60*24&&interval<60*60*24*30){
            return interval/60/60/24+"天前";
        } else if(interval>=60*60*24*30&&interval<60*60*24*30*12){
            return interval/60/60/24/30+"个月前";
        } else if(interval>=60*60*24*30*12){
            return interval/60/60/24/30/12+"年前";
        } else {
            // Reached only when the interval is negative, meaning createdAt lies in the future,
            // and that case is also shown as "刚刚".
            return "刚刚";
        }
    }

    /**
     * 判断是否是昨天或今天
     */
    public static String yesterDayAndToday(long time){
        // Both sides are yyyy-MM-dd strings in the default time zone, so only the calendar date
        // matters; a 0 timestamp formats as empty text and matches neither day.
        String result = "";
        if(toYDMSimple(time).equals(getYestoryDate())){
            return "昨天";
        } else if (toYDMSimple(time).equals(getTodayDate())){
            return "今日";
        }
        return result;
    }

    public static String getYestoryDate() {
        String strDate;
        Date currDate;
        // Calendar.add carries across month and year boundaries, so on the first of a month the
        // result is the last day of the previous month.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1); //得到前一天
        currDate = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //设置显示格式
        strDate = df.format(currDate);//将当前时间格式化
        return strDate;
    }

    public static String getBeforeDate() {
        String strDate;
        Date currDate;
        // Adds one day, so the result is tomorrow's date in yyyy-MM-dd form.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1); //得到后一天
        currDate = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //设置显示格式
        strDate = df.format(currDate);//将当前时间格式化
        return strDate;
    }

    public static String getBeforeNextDayDate() {
        String strDate;
        Date currDate;
        Calendar cal = Calendar.getInstance();
        // Adds two days, giving the date after tomorrow in yyyy-MM-dd form.
        cal.add(Calendar.DATE, 2); //得到后两天
        currDate = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //设置显示格式
        strDate = df.format(currDate);//将当前时间格式化
        return strDate;
    }

    public static Long getDayMimi(Long time) {
       // Round-trips through yyyy-MM-dd text to drop the time of day, leaving local midnight of
       // that date. A null or zero time formats as empty text and returns 0.
       String format = toYDMSimple(time);
        // This parser uses the default locale and time zone, and the time zone matches the one
        // toYDMSimple formatted in, so the result is that zone's midnight.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = dateFormat.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }

        return date.getTime();
    }

    public static String getTodayDate() {
        String strDate;
        // Gives today's date in the same yyyy-MM-dd form that yesterDayAndToday compares against.
        Date currDate = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //设置显示格式
        strDate = df.format(currDate);//将当前时间格式化
        return strDate;
    }

    public static long getTodayStartFullMillis() {
        // Starts from now and clears the time fields, giving local midnight at the start of today
        // in milliseconds.
        Calendar instance = Calendar.getInstance();

         instance.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR));
        instance.set(Calendar.HOUR_OF_DAY, 0);
         instance.set(Calendar.MINUTE, 0);
         instance.set(Calendar.SECOND, 0);
         instance.set(Calendar.MILLISECOND, 0);
         return instance.getTimeInMillis();
    }

     public static long getTodayEndFullMillis() {
         // Sets the last millisecond of today, 23:59:59.999, so the check start <= t <= end covers
         // the whole day.
         Calendar instance = Calendar.getInstance();

          instance.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR));
         instance.set(Calendar.HOUR_OF_DAY, 23);
          instance.set(Calendar.MINUTE, 59);
          instance.set(Calendar.SECOND, 59);
          instance.set(Calendar.MILLISECOND, 999);
          return instance.getTimeInMillis();
     }



    public static Long getFullLongTime(String format) {
        // If parsing fails, the exception is printed and date keeps its initial value, so the
        // current time is returned; the text must match yyyy-MM-dd HH:mm from its start.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        try {
            date = dateFormat.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

	public static Long getFullMAXLongTime(String format) {
		// Null, empty and unparseable text all return 0 rather than throwing.
		if (TextUtils.isEmpty(format)) {
			return 0L;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(FULL_TIME_MAX_LONG);
		Date date = null;
        try {
            date = dateFormat.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
			return 0L;
        }
        return date.getTime();
    }



	/**
	 * 将 yyyy-M-d 格式的日期转换为 yyyy-MM-dd，解析失败时使用当前日期
	 *  2017-6-12 -->2017-06-12
	 */
	public static String inYYYYMDoutYYYYMMDD(String date) {
		// The single-letter M and d fields accept one or two digits, so input that is already
		// padded passes through unchanged; unparseable input falls back to today's date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
		Date dateStr = new Date();
		try {
			dateStr = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return new SimpleDateFormat("yyyy-MM-dd").format(dateStr);
	}

	public static long getDataForString(String date){
		// Parses the same way as getFullLongTime, yyyy-MM-dd HH:mm in the default time zone, and
		// returns the current time when parsing fails.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateStr= new Date();
		try{
			dateStr= dateFormat.parse(date);
		}catch(ParseException e){
			e.printStackTrace();
		}
		return dateStr.getTime();
	}



    /** 将毫秒转化为时分秒*/
   public static String getHours(long time) {
   // Hours are not wrapped at 24. For example, 3,725,000 ms is 3,725 s, which gives 1 hour, 2
   // minutes and 5 seconds, "01:02:05", while 100 hours gives "100:00:00".
   long totalSeconds = time / 1000;
   long hours = totalSeconds / 60 / 60;
   totalSeconds = totalSeconds - hours * 60 * 60;
  long minutes = totalSeconds / 60;
   totalSeconds = totalSeconds - minutes * 60;
   long seconds = totalSeconds;
   String hourStr = "";
   String minuteStr = "";
   String secondStr = "";
   // Values under 10 get a leading zero, so each field is at least two digits.
   if (hours < 10) {
      hourStr = "0" + hours;
    } else {
   hourStr += hours + "";
    }
   if (minutes < 10) {
     minuteStr = "0" + minutes;
   } else {
   minuteStr = minuteStr + minutes + "";
   }
   if (seconds < 10) {
      secondStr = "0" + seconds;
   } else {
        secondStr += seconds + "";
    }
    return hourStr + ":" + minuteStr + ":" + secondStr;
   }










	/*时间日期显示 */
	public static String redefineDate(String date) {

		String currentTime = "";

		// Null or empty input gives an empty string, and a parse failure leaves currentTime empty,
		// so no ParseException reaches the caller.
		if(TextUtils.isEmpty(date)){
			return  "";
		}

		try {
			// DateFormat.parse reads from the start of the string and ignores trailing text, so a
			// value with a time after the date still parses.
			Date nowDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			Calendar inputDate = Calendar.getInstance();
			inputDate.setTime(nowDate);

			//当前时间
			Calendar currentDate = Calendar.getInstance();

			// Day of year is compared only within the same year, which is why the year test comes
			// first; other days in this year show an unpadded month and day, and other years add
			// the year in front.
			if (inputDate.get(Calendar.YEAR) == (currentDate.get(Calendar.YEAR))) {
				if (inputDate.get(Calendar.DAY_OF_YEAR) == currentDate
						.get(Calendar.DAY_OF_YEAR)) {
					currentTime = "今天";
				} else {
					currentTime = (inputDate.get(Calendar.MONTH) + 1)
							+ " 月 " + inputDate
							.get(Calendar.DAY_OF_MONTH) + " 日";
				}
			} else {
				currentTime = inputDate.get(Calendar.YEAR)
						+ " 年 "
						+ (inputDate.get(Calendar.MONTH) + 1)
						+ " 月 "
						+ inputDate
							.get(Calendar.DAY_OF_MONTH)
						+ " 日";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return currentTime;
	}

}
