package app.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds view references for a plan row, filled in EntryListAdapter.onCreateViewHolder.
 */
public final class PlanHolder extends RecyclerView.ViewHolder {
    public ImageView checkView;
    public TextView priorityView;
    public TextView statusView;
    public TextView titleView;
    public PlanHolder(View view) {
        super(view);
    }
}
