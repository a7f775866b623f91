/*
 * View holder keeping a feature row's title and its left and right icons, filled in
 * ProFeatureAdapter.onCreateViewHolder.
 */
package app.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ProFeatureHolder extends RecyclerView.ViewHolder {
    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView titleView;

    public ProFeatureHolder(View view) {
        super(view);
    }
}
