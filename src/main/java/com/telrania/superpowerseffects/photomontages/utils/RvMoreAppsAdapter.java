package com.telrania.superpowerseffects.photomontages.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.pojo.MoreAppsPOJO;
import com.telrania.superpowerseffects.photomontages.presenter.RvMoreAppsResponseListener;

import java.util.ArrayList;

/**
 * Grid of more apps: each item shows the app's name and icon, and a tap hands the app's store
 * link to the listener. The item layout needs an ImageView app_icon_imageview and a TextView
 * appname_textView.
 */
public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private final int itemLayout;
    private final ArrayList<MoreAppsPOJO> moreApps;
    private final Context context;
    private final RvMoreAppsResponseListener listener;

    public RvMoreAppsAdapter(LayoutInflater inflater, int itemLayout, ArrayList<MoreAppsPOJO> moreApps,
                             Context context, RvMoreAppsResponseListener listener) {
        this.inflater = inflater;
        this.itemLayout = itemLayout;
        this.moreApps = moreApps;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MoreAppsPOJO app = moreApps.get(position);
        holder.name.setText(app.getName());
        Picasso.with(context).load(app.getIcon()).into(holder.icon);
        // The position is read at tap time, so the link follows the item after list changes.
        holder.itemView.setOnClickListener(v ->
                listener.onRvMoreAppsItemClick(moreApps.get(holder.getAdapterPosition()).getLink()));
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon_imageview);
            name = itemView.findViewById(R.id.appname_textView);
        }
    }
}
