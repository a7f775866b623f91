/*
 * Shows UsageInterceptApp rows, each with its name and a selected state taken from isSelected. The
 * list is kept by reference, not copied, so its owner must notify the adapter after changing it.
 * Each bound row gets a ClickHandler that carries its position and this adapter.
 */
package com.lorvolia.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.model.UsageInterceptApp;
import app.ui.MultiCallback;

import java.util.ArrayList;

public final class UsageAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList apps;
    public final MultiCallback listener;
    public int selectedCount = 0;

    public UsageAppAdapter(ArrayList apps, MultiCallback listener) {
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.apps.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        UsageInterceptApp app = (UsageInterceptApp) this.apps.get(position);
        appViewHolder.label.setText(app.appName);
        appViewHolder.container.setSelected(app.isSelected);
        // The position is captured at bind time, so rows must be rebound after items move for
        // clicks to report the right index.
        appViewHolder.itemView.setOnClickListener(new ClickHandler(position, 0, this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_usage_app, parent, false);
        AppViewHolder holder = new AppViewHolder(view);
        // Views are looked up once here and kept on the holder, so binding does no findViewById.
        holder.container = view.findViewById(R.id.container);
        holder.label = view.findViewById(R.id.label);
        return holder;
    }
}
