/*
 * Splits a copy of a list of AppInfo entries into pages of eight and shows each page as a
 * FitGridView whose cells come from an AppAdapter. Outside mode-select, a tap launches the app,
 * applying its mode first and then starting BackgroundService, or handles an entry without a
 * package. A long press offers to remove the app from the Database and the TinyDB "GameList", or
 * to edit it in AddGameActivity. With modeSelect set, a tap instead toggles the app's boosting
 * flag, updates listofappformodeapplying and reports that list to FirstFragment.instance. Each
 * instantiateItem call overwrites mGridView, so it refers to the page built most recently.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.viewpager.widget.PagerAdapter;

import co.ceryle.fitgridview.FitGridView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.AddGameActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.AppChooseDialouge;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.FirstFragment;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter   {
    private Activity mContext;
    private TinyDB tinydb;
    Database database;

    /**
     * Filled with addAll in the constructor, so it starts as a copy; updateDataSet later stores
     * the passed list itself.
     */
    private ArrayList<AppInfo> appslist = new ArrayList<>();
    /**
     * Apps toggled by mode-select taps on any page; tapping an app a second time removes it again.
     */
    private ArrayList<AppInfo> listofappformodeapplying = new ArrayList<>();
    /**
     * Each instantiateItem call appends that page's AppAdapter here.
     */
    private ArrayList<AppAdapter> adapterlist = new ArrayList<>();
    private FitGridView mGridView;
    private int itemsperpage=8;
    public boolean modeSelect=false;


    public CustomPagerAdapter(Activity context,ArrayList<AppInfo> la,boolean modeselect) {
        mContext = context;
        this.appslist.addAll(la);
        modeSelect=modeselect;
        tinydb=new TinyDB(context);
        database=new Database(context);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // With no Activity, nothing is inflated or added and null is returned.
        if (mContext==null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.apps_pager_layout, collection, false);
        // The page is added to the ViewPager's container here and removed in destroyItem; the
        // returned layout is the object that isViewFromObject compares against.
        collection.addView(layout);
        mGridView = (FitGridView) layout.findViewById(R.id.apps_gridview);
        // The page holds a slice of appslist taken now. The listeners below capture this slice, so
        // the positions they receive index into the page, not into appslist.
        final ArrayList<AppInfo> temp_appslist=getcurrentpagelist(position);
        final AppAdapter appAdapter = new AppAdapter(mContext,temp_appslist,false);
        // Copied from modeSelect when the page is created, so a page that is already built keeps
        // the value it got then.
        appAdapter.selectmode_Mode=modeSelect;
        mGridView.setAdapter(appAdapter);
        adapterlist.add(appAdapter);
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int itemposition, long l) {
                PopupMenu pop_menu=new PopupMenu(mContext, view);
                pop_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()){

                            case R.id.remove:
                                // Removal is offered only outside mode-select; in mode-select the
                                // menu click is still consumed but does nothing.
                                if (!modeSelect){

                                    AlertDialog.Builder alertBuilder=new AlertDialog.Builder(mContext)
                                            .setMessage("Remove \""+temp_appslist.get(itemposition).getAppName()+"\"?")
                                            .setTitle("Warning!")
                                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Deletes the app's Database row, drops its package
                                                    // name from the persisted "GameList" string list,
                                                    // then asks this pager and FirstFragment to refresh.
                                                    database.deleteApp(temp_appslist.get(itemposition).getPackageName());
                                                    ArrayList<String> apps = tinydb.getListString("GameList");
                                                    apps.remove( temp_appslist.get(itemposition).getPackageName());
                                                    tinydb.putListString("GameList", apps);
                                                    notifyDataSetChanged();
                                                    FirstFragment.instance.refreshAdapter();
                                                }
                                            })
                                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                    // The dialog is shown only while the Activity is neither
                                    // finishing nor destroyed; otherwise the request is silently
                                    // dropped.
                                    if (mContext==null||mContext.isDestroyed()||mContext.isFinishing()){

                                    }
                                    else
                                    alertBuilder.show();



                                }


                                return true;

                            // Passes the package name under "editPackage" so AddGameActivity opens
                            // that app; the case then falls through to return false.
                            case R.id.edit:
                                Intent intent_addGame = new Intent(mContext, AddGameActivity.class);
                                intent_addGame.putExtra("editPackage", temp_appslist.get(itemposition).getPackageName());
                                mContext.startActivity(intent_addGame);
                                break;

                        }
                        return false;

                    }
                });
                // Both menu items come from remove_menu. The long press returns true, which
                // consumes it so the item click listener does not fire as well.
                pop_menu.inflate(R.menu.remove_menu);
                if (mContext==null||mContext.isDestroyed()||mContext.isFinishing()){

                }
                else
                pop_menu.show();

                return true;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {

                if (!modeSelect){
                    // Ignores positions outside this page's slice.
                    if (i<temp_appslist.size()&&i>=0) {

                        if (temp_appslist.get(i).getPackageName() == "") {
                            // Version code 12 opens the entry's stored URL with ACTION_VIEW; any
                            // other version opens AppChooseDialouge.
                            if (temp_appslist.get(i).getVersionCode() == 12) {

                                Uri uri = Uri.parse(temp_appslist.get(i).getAppurl());
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // startActivity runs only if some activity resolves the
                                    // intent, so a URL nothing can handle does nothing instead of
                                    // throwing ActivityNotFoundException.
                                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                        mContext.startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                AppChooseDialouge chooseDialouge = new AppChooseDialouge(mContext);
                                chooseDialouge.show();
                            }

                        } else {
                            // The mode is applied through ModeManager before the launch intent is
                            // built.
                            if (temp_appslist.get(i).mode!=null){
                                ModeManager.instance.applyMode(temp_appslist.get(i).getPackageName());
                            }
                            if (mContext == null)
                                return;
                            if (temp_appslist.get(i).getPackageName() != null && temp_appslist.get(i).getPackageName() != "") {
                                try {
                                    // getLaunchIntentForPackage returns null for a package without
                                    // a launcher activity. The call on that null intent then
                                    // throws, the catch swallows it, and BackgroundService is not
                                    // started.
                                    Intent intent = mContext.getPackageManager()
                                            .getLaunchIntentForPackage(temp_appslist.get(i).getPackageName());
                                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                        mContext.startActivity(intent);
                                    }
                                    // BackgroundService is started with isShowBoosting true after
                                    // every launch attempt that did not throw.
                                    Intent service = new Intent(mContext, BackgroundService.class);
                                    service.putExtra("isShowBoosting",true);
                                    mContext.startService(service);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                else{
                     // Flips the boosting flag, redraws this page so the tick changes, then
                     // toggles the app's membership in listofappformodeapplying.
                     temp_appslist.get(i).setEnableBoosting(!temp_appslist.get(i).isEnableBoosting());
                    appAdapter.notifyDataSetChanged();
                    if (listofappformodeapplying.contains(temp_appslist.get(i))){
                        listofappformodeapplying.remove(temp_appslist.get(i));

                    }
                     else  listofappformodeapplying.add(temp_appslist.get(i));
                    // FirstFragment receives this shared list itself after every toggle.
                    FirstFragment.instance.changeApplyModeButtonState(listofappformodeapplying);

                }


            }
        });

        return layout;
    }

    /**
     * Returns appslist from index position*8 up to, but not including, the smaller of position*8+8
     * and its size. For example, with 19 apps, page 2 holds indices 16..18.
     */
    ArrayList<AppInfo>getcurrentpagelist(int currentposition){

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
        // Ceiling of size/8: 16 apps give 2 pages, 17 give 3, and an empty list gives 0.
        return appslist.size()/itemsperpage + (appslist.size()%itemsperpage==0?0:1);
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page layout itself as its key, so an identity check matches
        // a view to its page.
        return arg0 == arg1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the page index followed by two spaces and a colon, e.g. "1  : ".
        return position + "  : ";
    }
    /**
     * Stores the passed list itself rather than a copy, then recounts the pages; pages that are
     * already built keep the slices they took when they were instantiated.
     */
    public void updateDataSet(ArrayList<AppInfo> appslist) {
        this.appslist = appslist;
        notifyDataSetChanged();
    }
}
