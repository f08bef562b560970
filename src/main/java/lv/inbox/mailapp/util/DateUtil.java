package lv.inbox.mailapp.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the lists and the message view show them, in the device's locale and clock format.
 */
public class DateUtil {

    /**
     * Today's dates show the time, this year's the day and month, older ones the full date.
     */
    public static CharSequence dateToString(Date date, Context context) {
        if (isToday(date)) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return DateUtils.formatDateTime(context, date.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Weekday, date with year, and time.
     */
    public static String dateToLongString(Date date, Context context) {
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    public static boolean isToday(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
