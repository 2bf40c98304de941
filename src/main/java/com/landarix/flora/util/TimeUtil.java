package com.landarix.flora.util;

import java.util.Calendar;

public class TimeUtil {
    /**
     * Night is from 19:00 to 6:59 local time.
     */
    public static boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 19 || hour < 7;
    }
}
