/*
 * Records wall-clock times under string keys in one static map and reports the gap between two
 * keys. markSend, markResponse and markFailure store a name suffixed with Send, Response or
 * Failure. The response and failure marks log the time since the matching send: markSend at 1000
 * ms and markResponse at 1350 ms for the same name log 350.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

import wheat.lang.text.util.FormatLog;

public class TimestampUtil {
    public static Map<String, Long> timestamps = new HashMap<>();

    public static void mark(String name) {
        if (timestamps != null) {
            timestamps.put(name, System.currentTimeMillis());
        }
    }

    /**
     * Returns -1 when either key was never marked. Marking a key again overwrites it, so the gap
     * always uses the latest marks.
     */
    public static long elapsed(String begin, String end) {
        if (timestamps == null) {
            return -1;
        }

        Long beginTime = timestamps.get(begin);
        Long endTime = timestamps.get(end);

        if (beginTime != null && endTime != null) {
            return endTime - beginTime;
        }

        return -1;
    }

    public static void markSend(String name) {
        mark(name + "Send");
    }

    public static void markResponse(String name) {
        mark(name + "Response");
        Logger.debug("TimestampUtil", name + " httpResponse usetime: " + elapsed(FormatLog.concat(name, "Send"), name + "Response"));
    }

    public static void markFailure(String name) {
        mark(name + "Failure");
        Logger.debug("TimestampUtil", name + " httpFailure usetime: " + elapsed(FormatLog.concat(name, "Send"), name + "Failure"));
    }
}
