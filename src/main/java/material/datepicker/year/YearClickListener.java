/*
 * Handles a tap on a year row. It builds a UTC month from the tapped year and the month in
 * materialCalendar.e.c, clamps that month to the constraints' range, then calls d with it and e
 * with the DAY selector.
 */
package material.datepicker.year;

import android.view.View;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.datepicker.Month;

import java.util.Calendar;

public class YearClickListener implements View.OnClickListener {
    public final YearAdapter adapter;
    public final int year;

    public YearClickListener( YearAdapter adapter, int year) {
        this.adapter = adapter;
        this.year = year;
    }

    @Override
    public void onClick(View view) {
        int thisYear = this.year;
        int thisMoth = adapter.materialCalendar.e.c;
        Calendar calendar = UtcCalendars.getUtcCalendar();
        // Fields 1 and 2 are Calendar.YEAR and Calendar.MONTH; the other fields keep what
        // getUtcCalendar set.
        calendar.set(1,thisYear);
        calendar.set(2,thisMoth);

        Month month = new Month(calendar);
        CalendarConstraints constraints = adapter.materialCalendar.d_4;
        // A month before constraints.a, or after constraints.b, is replaced by that bound.
        if (month.compareTo(constraints.a) < 0) {
            month = constraints.a;
        } else if (month.compareTo(constraints.b) > 0) {
            month = constraints.b;
        }

        adapter.materialCalendar.d(month);
        adapter.materialCalendar.e(MaterialCalendar.CalendarSelector.DAY);
    }
}
