package app.image;

import android.view.View;
import android.widget.TextView;

import recycler.BaseViewHolder;

/**
 * Holds view references for a detail row. The fields are filled by whoever inflates it.
 */
public final class DetailHolder extends BaseViewHolder {
    public View container;
    public TextView dateView;
    public TextView labelView;
    public TextView noteView;
    public TextView timeView;
    public TextView valueView;

    public DetailHolder(View view) {
        super(view);
    }
}
