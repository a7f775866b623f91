/*
 * View holder whose public fields point at a stats row's icon, title, subtitle, start and end
 * views.
 */
package app.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class StatsHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView startView;
    public TextView endView;

    public StatsHolder(View view) {
        super(view);
    }
}
