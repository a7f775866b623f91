package com.lorvolia.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The view fields are null until InterceptedAppAdapter.g assigns them right after construction.
 */
public final class AppViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView blockCountView;
    public ImageView iconView;
    public TextView nameView;
    public TextView savingView;

    public AppViewHolder2(View view) {
        super(view);
    }
}
