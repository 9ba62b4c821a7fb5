/*
 * Binds a list of AppInfo entries into grid cells built from the my_app_view layout, and reuses
 * each cell's child views through a ViewHolder stored in the view's tag. getView picks one of
 * three displays. With selectmode_Mode set, every cell shows either a mode icon or a tick that
 * follows the boosting flag. When the adapter is built for choosing apps, a check image follows
 * the boosting flag and the title shrinks. Otherwise the mode icon appears only for apps that have
 * a mode. Callers set the public selectmode_Mode field after construction, before the grid draws.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.GridItem;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {

    public boolean selectmode_Mode=false;
    /**
     * Drawables indexed by an app mode's Icon value, so Icon must lie in 0..6 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] modeicon = {R.drawable.mode1_selector,R.drawable.mode2_selector,R.drawable.mode3_selector,R.drawable.mode4_selector
            ,R.drawable.mode5_selector,R.drawable.mode6_selector,R.drawable.mode7_selector};
    ArrayList<AppInfo> appInfo = new ArrayList<>();
    boolean from_chooseapp=false;
    Activity activity;
    /**
     * Keeps the caller's list reference, so edits made to it elsewhere appear on the next getView
     * after notifyDataSetChanged.
     */
    public AppAdapter(Activity activity, ArrayList<AppInfo> appInfo, boolean from_chooseapp) {
        this.appInfo = appInfo;
        this.activity=activity;
        this.from_chooseapp = from_chooseapp;
    }

    @Override
    public int getCount() {
        return appInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a fresh cell is inflated and gets a holder stored in its tag; a recycled cell gets
        // its holder back from the tag and skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.my_app_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfo app = appInfo.get(position);
        holder.title.setText(app.getAppName());
        holder.imagevi.setImageDrawable(app.getIcon());
        if (selectmode_Mode){
            holder.mode_icon.setVisibility(View.VISIBLE);
            // The mode icon shows only when the app has a mode and is not marked for boosting. A
            // marked app, or one without a mode, shows a tick whose drawable depends on the
            // boosting flag.
            if (app.mode!=null&&!app.isEnableBoosting()) {
                holder.mode_icon.setImageResource(modeicon[app.mode.Icon]);
            } else {
                holder.mode_icon.setImageResource(app.isEnableBoosting()? R.drawable.tick_unable:R.drawable.tickdisable);
            }
        }
        else  if (from_chooseapp) {
            holder.mode_icon.setVisibility(View.GONE);
            // setTextSize with a bare number uses scaled pixels, so the title becomes 10sp.
            holder.title.setTextSize(10);
            holder.checkedimage.setVisibility(app.isEnableBoosting()?View.VISIBLE:View.GONE);
        }
        else {

            // Both overlays are hidden first, then the mode icon is shown again only for an app
            // that has a mode.
            holder.checkedimage.setVisibility(View.GONE);
            holder.mode_icon.setVisibility(View.GONE);
            if (app.mode!=null){
                holder.mode_icon.setVisibility(View.VISIBLE);
                holder.mode_icon.setImageResource(modeicon[app.mode.Icon]);}
        }




        return convertView;

    }

    /**
     * Holds the cell's child views, found once per inflated cell, so each bind avoids searching
     * the layout.
     */
    static class ViewHolder {

        private ImageView checkedimage;
        private ImageView imagevi;
        private TextView title;
        private GridItem gridItem;
        private ImageView mode_icon;


        public ViewHolder(View v) {

            imagevi = (ImageView) v.findViewById(R.id.imageView);
             checkedimage = (ImageView) v.findViewById(R.id.checkedimage);
            mode_icon = (ImageView) v.findViewById(R.id.mode_icon);
            title = (TextView) v.findViewById(R.id.title);
            // Assumes the title's direct parent is a GridItem; any other parent makes this cast
            // throw ClassCastException.
            gridItem = (GridItem) title.getParent();
        }

    }
}
