package app.image;

import android.view.View;
import android.widget.TextView;

import recycler.BaseViewHolder;

/**
 * dayViews holds seven cells, Sunday first, filled by CalendarAdapter.
 */
public final class WeekDayHolder extends BaseViewHolder {
    public TextView[] dayViews;
    public WeekDayHolder(View view) {
        super(view);
    }
}
