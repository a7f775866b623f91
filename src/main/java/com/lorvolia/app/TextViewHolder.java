/*
 * Holds one RecyclerView row's TextView, looked up once from R.id.textView001 when the holder is
 * created, so binding a row never repeats findViewById.
 */
package com.lorvolia.app;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    public TextViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.textView001);
    }
}
