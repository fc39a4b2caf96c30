package io.valralor.android.dev.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the backend's "yyyy-MM-dd HH:mm:ss" dates for display. Text that is no such date is
 * returned as it is, null as "".
 */
public class DateTimeFormatter {
    private static final String TAG = "DateTimeFormatter";

    private static Date parse(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
    }

    /** A short date, e.g. "01.12.2026". */
    public static String dateFromString(String date) {
        if (date == null) return "";
        try {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A long date in the current language, e.g. "December 1, 2026". */
    public static String longDateFromString(String date) {
        if (date == null) return "";
        try {
            return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
