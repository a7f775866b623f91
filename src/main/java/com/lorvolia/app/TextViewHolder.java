package com.lorvolia.app;

import android.view.View;
import android.widget.TextView;

import recycler.BaseViewHolder;

/**
 * Holds the single title view, found once when the holder is created.
 */
public final class TextViewHolder extends BaseViewHolder {
    public final TextView title;

    public TextViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.textView001);
    }
}
