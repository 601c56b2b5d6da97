/*
 * Turns a month number into its English name.
 */
package zhl.common.utils;

public class DateUtil {
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    /** The English name of a month numbered 1 to 12. */
    public static String getMonthName(int month) {
        // 0 wraps to December and 13 to January; below -11 the index goes negative and throws.
        return MONTHS[(month - 1 + 12) % 12];
    }
}
