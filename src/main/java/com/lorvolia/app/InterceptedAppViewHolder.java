/*
 * A RecyclerView row holder for one intercepted app, carrying its icon, name, block-count and
 * saving views as public fields for InterceptedAppAdapter to fill.
 */
package com.lorvolia.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The view fields are null until InterceptedAppAdapter.onCreateViewHolder assigns them.
 */
public final class InterceptedAppViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView blockCountView;
    public ImageView iconView;
    public TextView nameView;
    public TextView savingView;

    public InterceptedAppViewHolder(View view) {
        super(view);
    }
}
