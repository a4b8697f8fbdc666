package wheat.lang.text.util;

import app.util.Logger;

/**
 * String joining and one-line log helpers. Several names do the same job because the callers
 * use them all: concat/d join two values, k/newBuilder/builder start a StringBuilder, the
 * three-argument log forms log prefix + value at info level, the five-argument forms log a
 * failure (prefix + code + separator + message) at error level.
 */
public class FormatLog {

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, int b) {
        return a + b;
    }

    public static String d(String a, String b) {
        return a + b;
    }

    public static String format(String a, int b) {
        return a + b;
    }

    public static StringBuilder k(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static String append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendValue(StringBuilder sb, int value, String s) {
        return sb.append(value).append(s).toString();
    }

    public static void log(String prefix, int value, String tag) {
        Logger.info(tag, prefix + value);
    }

    public static void logValue(String prefix, int value, String tag) {
        log(prefix, value, tag);
    }

    public static void logInfo(String prefix, int value, String tag) {
        log(prefix, value, tag);
    }

    public static void logInt(String prefix, int value, String tag) {
        log(prefix, value, tag);
    }

    public static void o(String prefix, int value, String tag) {
        log(prefix, value, tag);
    }

    public static void format(String prefix, int value, String tag) {
        log(prefix, value, tag);
    }

    public static void log(String prefix, int code, String separator, String message, String tag) {
        Logger.error(tag, prefix + code + separator + message);
    }

    public static void logConcat(String prefix, int code, String separator, String message, String tag) {
        log(prefix, code, separator, message, tag);
    }

    public static void format(String prefix, int code, String separator, String message, String tag) {
        log(prefix, code, separator, message, tag);
    }

    /**
     * pos - size * num / den: with num/den = 1/2 a bitmap drawn there is centred on pos.
     */
    public static float centerAt(int size, float num, float den, float pos) {
        return pos - size * num / den;
    }

    public static float t(int size, float num, float den, float pos) {
        return centerAt(size, num, den, pos);
    }

    /**
     * (end - start) / div + start: the middle of start..end when div is 2.
     */
    public static int u(int end, int start, int div, int offset) {
        return (end - start) / div + offset;
    }
}
