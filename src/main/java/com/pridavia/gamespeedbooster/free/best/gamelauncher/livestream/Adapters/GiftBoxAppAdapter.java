/*
 * A RecyclerView adapter that shows each GiftBoxApp as a giftbox_app row. Each row holds the app's
 * name, an icon that Glide loads from Icon_URL, and a MaterialRatingBar set from the Rating string
 * against a maximum of 5. MyViewHolder looks up the three child views once per inflated row, and
 * onBindViewHolder fills them for each position from appList.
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

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class GiftBoxAppAdapter extends RecyclerView.Adapter<GiftBoxAppAdapter.MyViewHolder> {
    Context context;

    public GiftBoxAppAdapter(List<GiftBoxApp> appList, Context context) {
        this.appList = appList;
        this.context = context;
    }

    /**
     * Read by position in onBindViewHolder; getItemCount reports its size.
     */
    public List<GiftBoxApp> appList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView appname;
        public ImageView icon;
         public MaterialRatingBar materialRatingBar;

        public MyViewHolder(View view) {
            super(view);
            appname = view.findViewById(R.id.app_name);
            icon=view.findViewById(R.id.app_icon);
            materialRatingBar=view.findViewById(R.id.materialRatingBar);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.giftbox_app, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GiftBoxApp app = appList.get(position);
        holder.appname.setText(app.Name);
        // Any exception thrown while starting the Glide load is caught and ignored, so the name
        // and rating are still bound.
        try
        {Glide.with(context).load(app.Icon_URL).into(holder.icon);}
        catch (Exception e){

        }

        holder.materialRatingBar.setMax(5);
        // Rating must be a whole-number string: "4" gives progress 4 out of a maximum of 5, while
        // "4.5" or null makes parseInt throw NumberFormatException.
        holder.materialRatingBar.setProgress(Integer.parseInt(app.Rating));


    }

    @Override
    public int getItemCount() {
        return appList.size();
    }
}
