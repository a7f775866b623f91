package com.lorvolia.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import recycler.BaseViewHolder;

/**
 * The view fields are null until the creating adapter assigns them.
 */
public final class ItemViewHolder extends BaseViewHolder {
    public ImageView iconView;
    public TextView nameText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView actionText;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
