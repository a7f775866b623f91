/*
 * View holder for one week row; dayViews is filled Sunday to Saturday by CalendarAdapter.
 */
package app.image;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class WeekDayHolder extends RecyclerView.ViewHolder {
    public TextView[] dayViews;
    public WeekDayHolder(View view) {
        super(view);
    }
}
