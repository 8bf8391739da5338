package com.cydavel.core.util;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PyUtils {

    /**
     * null, blank and the text "null" (what JSON getString gives for a missing value in some
     * servers) all count as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * 32 lowercase hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String getMD5(String s) {
        if (s == null) {
            s = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (a "T" instead of the space is accepted) to milliseconds; 0 when the
     * text can't be read.
     */
    public static long dateToStamp(String time) {
        if (isEmpty(time)) {
            return 0;
        }
        String s = time.trim().replace('T', ' ');
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /**
     * Day label of a time: 昨天, 今天, 明天, 后天, else "MM-dd" in this year and "yyyy-MM-dd"
     * otherwise. When the stamp is 0 the date part of the raw text is given back.
     */
    public static String getDateToString(long stamp, String raw) {
        if (stamp <= 0) {
            if (raw == null) {
                return "";
            }
            String s = raw.trim().replace('T', ' ');
            int space = s.indexOf(' ');
            return space > 0 ? s.substring(0, space) : s;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(stamp);
        Calendar today = Calendar.getInstance();
        long diff = startOfDay(day) - startOfDay(today);
        int days = (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
        switch (days) {
            case -1:
                return "昨天";
            case 0:
                return "今天";
            case 1:
                return "明天";
            case 2:
                return "后天";
            default:
                String pattern = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
                return new SimpleDateFormat(pattern, Locale.CHINA).format(day.getTime());
        }
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }
}
