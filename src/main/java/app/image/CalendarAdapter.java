/*
 * Maps 2000 list positions onto consecutive calendar weeks, with position 1000 as the week holding
 * the creation date. Each bound row fills seven day cells from Sunday to Saturday, highlights the
 * cell equal to today, and routes taps on any cell through one MultiCallback per row. positionOf
 * inverts the mapping used in binding, so a caller can turn a date into the row to scroll to or
 * pass to refreshPosition.
 */
package app.image;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.MultiCallback;

import com.lorvolia.app.R;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.Locale;

public final class CalendarAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Sunday of the creation week: US week fields count Sunday as day 1, so with(dayOfWeek, 1)
     * moves back to that Sunday, e.g. from a Thursday back four days.
     */
    public final LocalDate weekStart;
    /**
     * Read on every bind, so a new value appears only in rows rebound afterwards, for example
     * through refreshPosition.
     */
    public LocalDate today;
    public int centerPosition = 1000;
    public final TaggedImageTarget listener;

    public CalendarAdapter(TaggedImageTarget taggedImageTarget) {
        listener = taggedImageTarget;
        weekStart = LocalDate.now().with(WeekFields.of(Locale.US).dayOfWeek(), 1L);
        today = LocalDate.now();
    }

    @Override
    public int getItemCount() {
        return 2000;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeekDayHolder dayVH = (WeekDayHolder) holder;
        // Position 1000 is the current week; e.g. position 998 gives the week two weeks earlier
        // and 1003 the week three weeks later.
        LocalDate firstDay = weekStart.plusWeeks((long) position - 1000);
        LocalDate today = this.today;
        // One callback is shared by all seven cells of this row; each listener adds only its own
        // date and the mode 2.
        MultiCallback multiCallback = new MultiCallback(1, this);

        for (int i = 0; i < 7; i++) {
            TextView textView = dayVH.dayViews[i];
            LocalDate date = firstDay.plusDays(i);
            textView.setText(String.valueOf(date.getDayOfMonth()));

            if (date.equals(today)) {
                textView.setBackgroundResource(2131165339);
                // -1 is the color int for opaque white.
                textView.setTextColor(-1);
            } else {
                // Reset explicitly because a recycled holder may still carry the highlight from
                // the week it showed before.
                textView.setBackgroundResource(0);
                textView.setTextColor(Color.parseColor("#333333"));
            }
            textView.setOnClickListener(new ActionClickListener(multiCallback, date, 2));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427440, parent, false);
        WeekDayHolder holder = new WeekDayHolder(view);
        // Index 0 is Sunday, matching weekStart and the plusDays(i) order used when binding.
        holder.dayViews = new TextView[7];
        holder.dayViews[0] = (TextView) view.findViewById(R.id.day_sun);
        holder.dayViews[1] = (TextView) view.findViewById(R.id.day_mon);
        holder.dayViews[2] = (TextView) view.findViewById(R.id.day_tue);
        holder.dayViews[3] = (TextView) view.findViewById(R.id.day_wed);
        holder.dayViews[4] = (TextView) view.findViewById(R.id.day_thu);
        holder.dayViews[5] = (TextView) view.findViewById(R.id.day_fri);
        holder.dayViews[6] = (TextView) view.findViewById(R.id.day_sat);

        return holder;
    }



    public int positionOf(LocalDate date) {
        // E.g. a date ten days after weekStart is the next Wednesday; its Sunday is seven days
        // after weekStart, giving 1 week and position 1001. Only dates from 1000 weeks before to
        // 999 weeks after weekStart fall in 0..1999.
        LocalDate currentWeekStart = date.with(WeekFields.of(Locale.US).dayOfWeek(), 1L);
        long weeks = ChronoUnit.WEEKS.between(weekStart, currentWeekStart);
        return (int) (weeks + 1000);
    }

    /** Rebinds the week at position, so its highlighted day follows today. */
    public void refreshPosition(int position) {
        notifyItemChanged(position);
    }

}
