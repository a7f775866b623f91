/*
 * Keeps the three views of a selectable app row, found by id in the row layout it is given.
 */
package com.lorvolia.app;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for one app row. Its views are looked up once here, so binding does not search the layout
 * again.
 */
public final class SelectableAppViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView iconView;
    public final TextView nameView;
    public final CheckBox checkBox;

    public SelectableAppViewHolder(View itemView) {
        super(itemView);
        // Each lookup returns null if the row layout lacks that id, so the layout must define
        // icon, name and checkbox.
        iconView = itemView.findViewById(R.id.icon);
        nameView = itemView.findViewById(R.id.name);
        checkBox = itemView.findViewById(R.id.checkbox);
    }
}
