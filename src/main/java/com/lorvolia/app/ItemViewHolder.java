/*
 * Row holder whose constructor leaves all five view fields null, so its creator must assign them
 * before binding.
 */
package com.lorvolia.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView nameText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView actionText;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
