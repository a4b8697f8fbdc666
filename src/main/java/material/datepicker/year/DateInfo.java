package material.datepicker.year;

import java.util.TimeZone;

/**
 * Every instance holds only null fields, so EMPTY carries no less than any other.
 */
public class DateInfo {


    /**
     * Instance without time and time zone.
     */
    public static final DateInfo EMPTY = new DateInfo(null, null);

    // Both fields stay null; the constructor arguments are not stored.
    public final Long timeInMillis = null;
    public final TimeZone timeZone = null;

    public DateInfo(Long timeInMillis, TimeZone timeZone) {
    }

}
