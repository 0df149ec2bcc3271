package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts.
 */
public class DateUtils {
    /** By Calendar.DAY_OF_WEEK - 1 (Sunday first), each followed by a space before the time. */
    public static final String[] weekNames = {"周日 ", "周一 ", "周二 ", "周三 ", "周四 ", "周五 ", "周六 "};

    /** The time (ms) in the pattern of SimpleDateFormat. */
    public static String format(final long time, final String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
