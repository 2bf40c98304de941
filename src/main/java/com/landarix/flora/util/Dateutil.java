package com.landarix.flora.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Dateutil {
    private static final long[] UNIT_SECONDS = {86400, 3600, 60, 1};
    private static final String[] UNIT_NAMES = {"天", "小时", "分钟", "秒"};

    /**
     * The day label (MM-dd) of a time in milliseconds; an absent time gives an empty label.
     */
    public static String dateFormat(Long millis) {
        if (millis == null) {
            return "";
        }
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Writes a duration in seconds with at most maxUnits units, starting at its largest one:
     * 3725 s with 2 units gives "1小时2分钟"; a unit that is zero is left out.
     */
    public static String formatInterval1(int maxUnits, Integer seconds) {
        long rest = Math.abs(seconds.longValue());
        StringBuilder sb = new StringBuilder();
        int used = 0;
        for (int i = 0; i < UNIT_SECONDS.length && used < maxUnits; i++) {
            long n = rest / UNIT_SECONDS[i];
            rest %= UNIT_SECONDS[i];
            if (n > 0 || used > 0) {
                used++;
                if (n > 0) {
                    sb.append(n).append(UNIT_NAMES[i]);
                }
            }
        }
        return sb.length() == 0 ? "0秒" : sb.toString();
    }
}
