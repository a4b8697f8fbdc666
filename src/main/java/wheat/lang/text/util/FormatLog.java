package wheat.lang.text.util;

import app.util.Logger;

/**
 * String joining and one-line log helpers: concat joins two values, newBuilder starts a
 * StringBuilder, the three-argument log logs prefix + value at info level, the five-argument log
 * logs a failure (prefix + code + separator + message) at error level.
 */
public class FormatLog {

    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * The int is written in decimal, e.g. concat("n=", 5) gives "n=5".
     */
    public static String concat(String a, int b) {
        return a + b;
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    /**
     * Returns the whole builder content, not only a and b. The builder keeps what was appended.
     */
    public static String append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendValue(StringBuilder sb, int value, String s) {
        return sb.append(value).append(s).toString();
    }

    public static void log(String prefix, int value, String tag) {
        Logger.info(tag, prefix + value);
    }

    public static void log(String prefix, int code, String separator, String message, String tag) {
        Logger.error(tag, prefix + code + separator + message);
    }

    /**
     * pos - size * num / den: with num/den = 1/2 a bitmap drawn there is centred on pos.
     */
    public static float centerAt(int size, float num, float den, float pos) {
        // Float division. E.g. size 100, num 1, den 2, pos 300 gives 250.
        return pos - size * num / den;
    }

    /**
     * (end - start) / div + offset: the middle of start..end when div is 2 and offset is start.
     */
    public static int middle(int end, int start, int div, int offset) {
        // Integer division truncates toward zero, e.g. end 9, start 2, div 2, offset 2 gives 3 + 2
        // = 5.
        return (end - start) / div + offset;
    }
}
