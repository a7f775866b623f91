package com.lorvolia.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a list row with two image views and two text views.
 */
public final class GuardianViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView icon;
    public ImageView badge;
    public TextView title;
    public TextView subtitle;

    /**
     * The four view fields start out null, so whoever creates the holder must assign them.
     */
    public GuardianViewHolder(View itemView) {
        super(itemView);
    }
}
