/*
 * Turns a screen's simple class name into an analytics page name by cutting one trailing Activity
 * or Fragment; null gives an empty string.
 */
package zhl.common.utils.analytics;

/**
 * The page name sent to analytics for a screen class: its simple name without the
 * Activity/Fragment suffix.
 */
public class PageNameUtils {
    public static String getPageName(String simpleClassName) {
        if (simpleClassName == null) {
            return "";
        }
        String[] suffixes = {"Activity", "Fragment"};
        for (String s : suffixes) {
            // The length check keeps a bare suffix whole, so "Activity" stays "Activity" while
            // "MainActivity" gives "Main"; only the first matching suffix is cut.
            if (simpleClassName.endsWith(s) && simpleClassName.length() > s.length()) {
                return simpleClassName.substring(0, simpleClassName.length() - s.length());
            }
        }
        return simpleClassName;
    }
}
