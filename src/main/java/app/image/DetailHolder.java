/*
 * View holder whose public fields point at the date, label, note, time and value text views of one
 * row, plus its container.
 */
package app.image;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailHolder extends RecyclerView.ViewHolder {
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
