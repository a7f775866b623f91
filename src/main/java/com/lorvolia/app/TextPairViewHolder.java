/*
 * Holds a title and subtitle TextView for a RecyclerView row; the constructor leaves both fields
 * unset for the caller to assign.
 */
package com.lorvolia.app;

import android.view.View;
import android.widget.TextView;

public final class TextPairViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;

    public TextPairViewHolder(View itemView) {
        super(itemView);
    }
}
