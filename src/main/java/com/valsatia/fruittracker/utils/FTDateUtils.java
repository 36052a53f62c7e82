/*
 * Static helpers that convert between epoch seconds, hour-and-minute strings and display text. The
 * formatters take seconds and multiply them by 1000 for Date. They render in the device's default
 * time zone with Canadian English names, and they treat 0 as missing by returning "N/A". The
 * parsers return 0 when parsing fails. The hour-and-minute readers instead fall back to the
 * current clock, so stringHoursMinutesToTimestamp gives an instant today even for bad input.
 */
package com.valsatia.fruittracker.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FTDateUtils {

    /**
     * Takes seconds and keeps only whole hours and minutes, dropping any leftover seconds. For
     * 3725 the milliseconds are 3725000, which gives 1 hour; the remaining 125000 give 2 minutes,
     * and the result is "1h 2m". An input of 7200 gives "2h " with a trailing space, because
     * minutes is 0.
     */
    public static String getDurationBreakdown(long secondDuration) {
        if (secondDuration < 0) {
            return "N/A";
        } else if (secondDuration < 60) {
            return "< 1min";
        } else {
            long millis = secondDuration * 1000;
            String duration = "";

            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            millis -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);

            StringBuilder sb = new StringBuilder(64);

            if (hours > 0) {
                sb.append(hours);
                sb.append("h");
                sb.append(" ");
            }
            if (minutes > 0) {
                sb.append(minutes);
                sb.append("m");
            }
            duration = sb.toString();
            return (duration);
        }

    }

    public static String timestampToTimeOfDay(long timestamp, boolean includeAmPm) {
        if (timestamp == 0) {
            return "N/A";
        } else {
            // " a" is added to the pattern only when AM/PM is asked for, so the result is "9:05"
            // or "9:05 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm" + (includeAmPm ? " a" : ""), Locale.CANADA);
            return sdf.format(new Date(timestamp * 1000));
        }
    }

    public static String timestampToTimeOfDayDetailed(long timestamp) {
        if (timestamp == 0) {
            return "N/A";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mma (MMM d)", Locale.CANADA);
            return sdf.format(new Date(timestamp * 1000));
        }
    }

    public static String timestampToTimepickerFormat(long timestamp) {
        if (timestamp == 0) {
            return "N/A";
        } else {
            // A 24-hour, zero-padded form, so 9 PM gives 21:00.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CANADA);
            return sdf.format(new Date(timestamp * 1000));
        }
    }

    public static String timestampToTime(long timestamp) {
        if (timestamp == 0) {
            return "N/A";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.CANADA);
            return sdf.format(new Date(timestamp * 1000));
        }
    }

    /**
     * A null, empty or non-numeric string leaves seconds at 0 and so also gives "N/A".
     */
    public static String timestampToTime(String longSeconds) {
        long seconds = 0;
        try {
            seconds = Long.parseLong(longSeconds);
        } catch (Exception ignored) {
        }
        if (seconds == 0) {
            return "N/A";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.CANADA);
            return sdf.format(new Date(seconds * 1000));
        }
    }

    public static String hoursMinutesToTime(int hours, int minutes) {
        // Pads each part to two digits, so 7 and 5 give "07:05".
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }

    public static long dateTimePickerToTimestamp(String formattedDateString) {
        long timestamp = 0;
        try {
            // No locale is passed, so the month abbreviation is parsed in the device's default
            // locale. Any exception during parsing leaves the result at 0.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            timestamp = sdf.parse(formattedDateString).getTime() / 1000;

        } catch (Exception ignored) {

        }
        return timestamp;

    }

    public static long hoursMinutesToTimestamp(int hourOfDay, int minutes) {
        // Starts from the current date and time, so the result is today at the given hour and
        // minute. Milliseconds are not reset, but dividing to seconds removes them.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    public static long stringHoursMinutesToTimestamp(String hoursMinutesString) {
        // For example, "21:30" becomes today at 21:30:00.
        int hoursOfDay = stringHoursMinutesToHoursOfDay(hoursMinutesString);
        int minutes = stringHoursMinutesToMinutes(hoursMinutesString);
        return hoursMinutesToTimestamp(hoursOfDay, minutes);
    }

    public static int stringHoursMinutesToHoursOfDay(String hoursMinutes) {
        int hoursOfDay;
        // Accepts H:mm or HH:mm, with hours 0 to 23 and minutes 00 to 59, so "9:05" gives 9.
        // Anything else, including null or empty input, falls back to the current hour.
        if (!TextUtils.isEmpty(hoursMinutes) && hoursMinutes.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]")) {
            try {
                hoursOfDay = Integer.parseInt(hoursMinutes.substring(0, hoursMinutes.indexOf(":")));
            } catch (Exception ex) {
                ex.printStackTrace();
                hoursOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            }
        } else {
            hoursOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }

        return hoursOfDay;

    }

    public static int stringHoursMinutesToMinutes(String hoursMinutes) {
        int minutes;

        // Uses the same pattern as the hour reader, so "21:30" gives 30. Each reader falls back on
        // its own, so for an invalid string both take the current clock.
        if (!TextUtils.isEmpty(hoursMinutes) && hoursMinutes.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]")) {
            try {
                minutes = Integer.parseInt(hoursMinutes.substring(hoursMinutes.indexOf(":") + 1, hoursMinutes.length()));
            } catch (Exception ex) {
                ex.printStackTrace();
                minutes = Calendar.getInstance().get(Calendar.MINUTE);
            }
        } else {
            minutes = Calendar.getInstance().get(Calendar.MINUTE);
        }
        return minutes;
    }


}
