/*
 * Shows package names as a grid. Each cell inflates third_app_grid_item, and binding looks the
 * package up in the PackageManager for its label and icon, falling back to the bare name. The
 * adapter keeps the caller's list by reference, so a change to that list needs a notify call
 * before the grid shows it.
 */
package com.hihonor.android.tallavex.util.thirdappcheck.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.ouc.R;

import java.util.List;

/**
 * Grid of apps: icon and label of each package, as the package manager knows them.
 */
public class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.AppHolder> {
    private final Context context;
    private final List<String> packageNames;

    public RecyclerViewGridAdapter(Context context, List<String> packageNames) {
        this.context = context;
        // Stored without copying; getItemCount and binding read it live.
        this.packageNames = packageNames;
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.third_app_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        String packageName = packageNames.get(position);
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 asks for no extra metadata. The lookup runs on every bind, including when a
            // recycled cell scrolls back into view.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            holder.name.setText(pm.getApplicationLabel(info));
            holder.icon.setImageDrawable(pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            // Uninstalled since the check: its package name stands for it.
            holder.name.setText(packageName);
            // Clearing the icon stops a recycled holder from keeping the previous app's image.
            holder.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder. The layout must contain both ids, or these stay
            // null and binding throws.
            icon = itemView.findViewById(R.id.third_app_icon);
            name = itemView.findViewById(R.id.third_app_name);
        }
    }
}
