/*
 * Text cleanup: bankNumberCheck removes every whitespace and line break, removeSpaces trims ends
 * and removes line breaks only.
 */
package kd.fi.fr.utils;

public class CheckUtils {
    /**
     * 去除银行账号中的换行及空白字符
     *
     * @param value
     * @return
     */
    public static String bankNumberCheck(String value) {
        value = value.replaceAll("\r|\n|\\s", "");
        return value;
    }

    public static String removeSpaces(String value) {
        value = value.trim();
        value = value.replaceAll("\r|\n", "");

        return value;
    }
}
