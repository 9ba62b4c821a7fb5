/*
 * Splits a list of AppInfo entries into pages of sixteen and shows each page as a FitGridView
 * backed by an AppAdapter in its choose-app display. A tap flips the tapped app's boosting flag
 * and records the choice in two parallel public lists. selected_app_list holds package names and
 * selected_appInfo_list holds the matching AppInfo objects, so callers read the selection from
 * these fields. The constructor keeps the caller's list itself rather than a copy.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import co.ceryle.fitgridview.FitGridView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomPagerAdapter_ChooseApps extends PagerAdapter {
    private Activity mContext;
     /**
      * The caller's list itself; each page slice holds references to the same AppInfo objects.
      */
     ArrayList<AppInfo> appslist=new ArrayList<>();
    public List<String> packagenamelist;
    public FitGridView mGridView;
    int itemsperpage=16;
    Dialog dialouge;


    /**
     * Package names without duplicates, in the order they were first selected.
     */
    public List<String> selected_app_list=new ArrayList<>();
    public List<AppInfo> selected_appInfo_list=new ArrayList<>();

    public CustomPagerAdapter_ChooseApps(Activity context, ArrayList<AppInfo> la, Dialog dialouge) {
        mContext = context;
        appslist=la;
        this.dialouge=dialouge;
   }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.apps_pager_layout, collection, false);
        collection.addView(layout);
        mGridView=layout.findViewById(R.id.apps_gridview);
        final ArrayList<AppInfo> temp_appslist=getcurrentpagelist(position);
        final AppAdapter appAdapter = new AppAdapter(mContext, temp_appslist,true);
        mGridView.setAdapter(appAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (i<temp_appslist.size()&&i>=0) {

                    // The page slice and appslist share the same AppInfo objects, so the flag set
                    // here is the one read back at index position*16+i. For example, tapping cell
                    // 3 on page 1 touches appslist index 19.
                    temp_appslist.get(i).setEnableBoosting(!temp_appslist.get(i).isEnableBoosting());
                    appAdapter.notifyDataSetChanged();
                    appslist.get(position*itemsperpage+i).setEnableBoosting(temp_appslist.get(i).isEnableBoosting());


                    // Both lists gain an entry only when the package is not already listed, so
                    // they grow together and skip duplicates.
                    if (appslist.get(position*itemsperpage+i).isEnableBoosting()) {

                          String packagename = appslist.get(position*itemsperpage+i).getPackageName();
                          if (! selected_app_list.contains(packagename)){
                              selected_app_list.add(packagename);
                              selected_appInfo_list.add(temp_appslist.get(i));
                          }


                    }
                    else{
                        String packagename = appslist.get(position*itemsperpage+i).getPackageName();
                         // The package name and its AppInfo are removed together, which keeps the
                         // two lists aligned.
                         if (selected_app_list.contains(packagename)){
                            selected_app_list.remove(packagename);
                            selected_appInfo_list.remove(temp_appslist.get(i));
                        }
                    }
                }
            }
        });


        return layout;
    }

    ArrayList<AppInfo>getcurrentpagelist(int currentposition){

        // Slices the same way as the main pager, with pages of 16. For example, with 40 apps, page
        // 2 holds indices 32..39.
        int startindex=currentposition*itemsperpage;
        int endindex=currentposition*itemsperpage+itemsperpage<appslist.size()?currentposition*itemsperpage+itemsperpage:appslist.size();
        ArrayList<AppInfo> currentpage_list=new ArrayList<>();
        for (int index=startindex;index<endindex;index++){
            currentpage_list.add(appslist.get(index));

        }

        return currentpage_list;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Ceiling of size/16: 32 apps give 2 pages and 33 give 3.
        return appslist.size()/itemsperpage + (appslist.size()%itemsperpage==0?0:1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position + "  : ";
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
