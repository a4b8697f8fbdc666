/*
 * Recycler adapter for the date picker's year list. Each row shows the constraints' starting year,
 * d_4.a.d_4, plus its position, and is styled as today, selected or plain. Each row also gets a
 * YearClickListener for its year, and yearToPosition inverts the same offset.
 */
package material.datepicker.year;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialCalendar;

import material.LayoutRes;
import material.StringRes;

import java.util.Calendar;
import java.util.Locale;

public class YearAdapter extends RecyclerView.Adapter {

    public final MaterialCalendar<?> materialCalendar;

    public YearAdapter(MaterialCalendar<?> materialCalendar) {
        this.materialCalendar = materialCalendar;
    }


    /**
     * 创建新View
     */
    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // The layout's root must be a TextView for this cast. attachToRoot is false because
        // RecyclerView attaches item views itself.
        TextView textView =
                (TextView) layoutInflater.inflate(LayoutRes.mtrl_calendar_year, viewGroup, false);
        return new YearViewHolder(textView);
    }


    /**
     * 将数据与界面进行绑定的操作
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YearViewHolder viewholder = (YearViewHolder) holder;
        // Row 0 shows the year in d_4.a.d_4. If that is 100, position 3 shows 103, and
        // yearToPosition(103) gives back 3.
        final int year = materialCalendar.d_4.a.d_4 + position;
        String yearContentDescription =  viewholder.yearText.getContext().getString(
                StringRes.mtrl_picker_navigate_to_year_description
        );
        viewholder.yearText.setText(String.format(Locale.getDefault(), "%d",
                year));
        viewholder.yearText.setContentDescription(String.format(yearContentDescription, year));
        YearStyles styles = materialCalendar.g;
        Calendar today = UtcCalendars.getTodayCalendar();
        // Today is checked before the loop below, because the loop reuses this Calendar as scratch
        // and overwrites its time.
        YearStyle style = today.get(Calendar.YEAR) == year ? styles.todayYear : styles.year;
        // Each Long from c.r() is read as epoch millis. If any falls in this year, the style
        // switches to selectedYear, which wins over todayYear.
        for (Long daysFromStartLong : materialCalendar.c.r()) {
            today.setTimeInMillis(daysFromStartLong);
            if (today.get(Calendar.YEAR) == year) {
                style = styles.selectedYear;
            }
        }
        style.applyTo(viewholder.yearText);
        // A new listener is set on each bind, so a recycled view always clicks through to the year
        // it now shows.
        viewholder.yearText.setOnClickListener(new YearClickListener(this,year));
    }

    public int yearToPosition(int year) {
        return year - materialCalendar.d_4.a.d_4;
    }


    // 返回年份数量
    @Override
    public int getItemCount() {
        return materialCalendar.d_4.e;
    }

    /**
     * 自定义ViewHolder类
     */
    public static class YearViewHolder extends RecyclerView.ViewHolder{
        public final TextView yearText;

        public YearViewHolder( TextView itemView) {
            super(itemView);
            this.yearText = itemView;
        }
    }
}
