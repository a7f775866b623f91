package com.lorvolia.app;

import android.view.View;
import android.widget.TextView;

/**
 * Holder for a section title row, created for view type 0.
 */
public final class SectionViewHolder extends f0.Z_2 {
    public final TextView titleView;

    public SectionViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }
}
