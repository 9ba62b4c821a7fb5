/*
 * A RecyclerView adapter that shows each GiftBoxApp as a giftbox_app_main item holding its name
 * and an icon that Glide loads from Icon_URL. MyViewHolder finds the two child views once per
 * inflated item, and onBindViewHolder fills them by position from appList.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.GiftBoxApp;

import java.util.List;

public class GiftBox_Main_AppAdapter extends RecyclerView.Adapter<GiftBox_Main_AppAdapter.MyViewHolder> {
    Context context;

    public GiftBox_Main_AppAdapter(List<GiftBoxApp> appList, Context context) {
        this.appList = appList;
        this.context = context;
    }

    /**
     * Public, so callers can replace or edit it; the RecyclerView sees such changes only after one
     * of the adapter's notify methods is called.
     */
    public List<GiftBoxApp> appList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView appname;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            appname = view.findViewById(R.id.app_name);
            icon=view.findViewById(R.id.app_icon);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.giftbox_app_main, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GiftBoxApp app = appList.get(position);
        holder.appname.setText(app.Name);
        // An exception thrown while starting the Glide load is caught and ignored, so a failing
        // load does not stop the bind after the name is set.
        try
        {Glide.with(context).load(app.Icon_URL).into(holder.icon);}
        catch (Exception e){

        }


    }

    @Override
    public int getItemCount() {
        return appList.size();
    }
}
