package com.lorvolia.app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * RecyclerView view holder with a row container and a label.
 */
public final class AppViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    /**
     * Not set by the constructor; whoever creates the holder assigns both views.
     */
    public LinearLayout container;
    public TextView label;

    public AppViewHolder(View itemView) {
        super(itemView);
    }

}
