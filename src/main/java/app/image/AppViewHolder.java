/*
 * View holder for one app row; its icon and name fields stay null until the creating adapter
 * assigns them after construction.
 */
package app.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    public ImageView appIcon;      // 应用图标
    public TextView appName;       // 应用名称

    public AppViewHolder(View itemView) {
        super(itemView);
    }

}
