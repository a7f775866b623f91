/*
 * Shows a list of ProFeature entries, one row each with a title and two icons. The adapter keeps a
 * reference to the list it was given, so the row count follows that list's size, but it does not
 * watch the list: whoever changes it must call a notify method. The right icon always gets the
 * same resource; the left icon gets that same resource only when the feature is always available,
 * and a different one otherwise.
 */
package app.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.app.R;
import com.lorvolia.app.model.ProFeature;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

public final class ProFeatureAdapter extends RecyclerView.Adapter<ViewHolder> {
    public final ArrayList<ProFeature> features;

    public ProFeatureAdapter(ArrayList<ProFeature> features) {
        this.features = features;
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProFeatureHolder featureVH = (ProFeatureHolder) holder;
        ProFeature currentFeature = features.get(position);
        featureVH.titleView.setText(currentFeature.title);
        boolean alwaysAvailable = currentFeature.alwaysAvailable;
        ImageView rightImage = featureVH.rightIcon;
        ImageView leftImage = featureVH.leftIcon;
        // Both branches set both icons, so a recycled row never keeps icons from the feature it
        // showed before.
        if (alwaysAvailable) {
            leftImage.setImageResource(2131165388);
            rightImage.setImageResource(2131165388);
        } else {
            leftImage.setImageResource(2131165394);
            rightImage.setImageResource(2131165388);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427432, parent, false);
        ProFeatureHolder holder = new ProFeatureHolder(view);

        // These ids must exist in the inflated layout, or the fields stay null and binding fails.
        holder.titleView = (TextView) view.findViewById(R.id.featureTitle);
        holder.leftIcon = (ImageView) view.findViewById(R.id.freeIcon);
        holder.rightIcon = (ImageView) view.findViewById(R.id.proIcon);

        return holder;
    }
}
