/*
 * Holds a section header row and caches its title TextView, which AppListAdapter fills on bind.
 */
package com.lorvolia.app;

import android.view.View;
import android.widget.TextView;

public final class SectionViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView titleView;

    public SectionViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }
}
