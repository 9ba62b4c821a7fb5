/*
 * Dialog that lets the user pick installed apps to add to the "GameList" kept in TinyDB. onCreate
 * loads the current list and binds the views, then loadApp scans installed packages on a worker
 * thread. The scan skips system packages, this app, packages starting with "com.android" and apps
 * already listed, and sorts the rest newest-install first. Back on the UI thread, the results fill
 * a ViewPager with a page indicator. The add button appends the adapter's selected packages to the
 * list, saves it, refreshes FirstFragment.instance and closes the dialog.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.CustomPagerAdapter_ChooseApps;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.FirstFragment;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;
import com.rd.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public  class AppChooseDialouge extends Dialog implements View.OnClickListener {
    public Activity activity;
    public ImageView cancel,add_apps;
    /**
     * Self-reference passed to the adapter from inside the UI Runnable, where this would mean the
     * Runnable.
     */
    AppChooseDialouge dialouge;
    /**
     * Filled on the worker thread and then handed to the adapter on the UI thread. It is cleared
     * at the start of each load.
     */
    ArrayList<AppInfo> res=new ArrayList<>();
    CustomPagerAdapter_ChooseApps custompagetadapter;

    private TextView noAppFound;
    private RelativeLayout addButtonLayout;
    ProgressBar progressBar;
    /**
     * Loaded once in onCreate. It serves as the exclusion filter during the scan and as the base
     * list that additions are appended to.
     */
    List<String> packagenamelist;
    TinyDB tinydb;
    private PageIndicatorView pageIndicatorView_dialouge;

    public AppChooseDialouge(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_app_dialouge);
        this.dialouge=this;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tinydb=new TinyDB(activity);
        packagenamelist=tinydb.getListString("GameList");
        noAppFound=findViewById(R.id.noappfoundtextdialouge);
        addButtonLayout=findViewById(R.id.addbuttonlayoutdialouge);
        progressBar=findViewById(R.id.app_choose_dialouge_progress);
        pageIndicatorView_dialouge=findViewById(R.id.pageIndicatorView_dialouge);

        add_apps=findViewById(R.id.add_apps_dialouge);
        cancel=findViewById(R.id.cancel_apps_dialouge);
        add_apps.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Called last, because loadApp writes to noAppFound at once and needs the views already
        // bound.
        loadApp();

    }

    @Override
    public void onClick(View v) {

        // If the add branch throws, for example while custompagetadapter is still null because the
        // scan has not finished, the exception is swallowed and the dismiss below is skipped, so
        // the dialog stays open.
        try {
            switch (v.getId()) {
                case R.id.cancel_apps_dialouge:
                    dismiss();
                    break;

                case R.id.add_apps_dialouge:
                    packagenamelist.addAll(custompagetadapter.selected_app_list);
                    // The cast holds because getListString returns an ArrayList.
                    tinydb.putListString("GameList", (ArrayList<String>) packagenamelist);
                    // Refreshes the static fragment instance so its list shows the newly added
                    // entries.
                    FirstFragment.instance.refreshAdapter();
                    break;

            }
            dismiss();
        }catch (Exception ex){

        }
    }
    void loadApp() {

        noAppFound.setText("Please wait...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                res.clear();
                // Returns early when the host activity is finishing or destroyed, so neither its
                // package manager nor its UI thread is used.
                if (activity.isFinishing()||activity.isDestroyed()){
                    return;
                }
                // If an exception is thrown before the UI update is posted, the load simply ends,
                // leaving the progress bar and the "Please wait..." text on screen.
                try {
                    List<PackageInfo> packageInfos = activity.getPackageManager().getInstalledPackages(0);
                    for (int i=0;i<packageInfos.size();i++) {

                        PackageInfo p = packageInfos.get(i);
                        if (Global.isSystemPackage(p))
                        {
                            continue;
                        }
                        // For example, "com.android.chrome" is skipped by the prefix rule, and any
                        // package already in GameList is skipped so it cannot be offered twice.
                        if (!p.packageName.equals(activity.getPackageName())&&!p.packageName.startsWith("com.android")&&! packagenamelist.contains(p.packageName)) {
                            // The size stays 0 when the APK file cannot be read.
                            Long sizeInfo=0L;
                            try{
                                File f=new File(p.applicationInfo.sourceDir);

                                sizeInfo=f.length();
                            }catch (Exception e){

                            }
                            // A failure to load one app's label or icon drops only that app.
                            try {
                                AppInfo newInfo = new AppInfo(p.applicationInfo.loadLabel(activity.getPackageManager()).toString(),
                                        p.packageName, p.versionName, p.versionCode, p.applicationInfo.loadIcon(activity.getPackageManager()), sizeInfo,p.firstInstallTime,false);
                                res.add(newInfo);
                            }
                            catch (Exception e){

                            }
                        }
                    }
                    Collections.sort(res, new Comparator<AppInfo>() {
                        @Override
                        public int compare(final AppInfo object1, final AppInfo object2) {

                            // Compares the second app's install date against the first, which
                            // gives newest first: installs at 200 and 100 are ordered 200, 100.
                            return object2.getDateInstalled().compareTo(object1.getDateInstalled());
                        }
                    });
                    // Creating the adapter and changing visibility touch views, so this work runs
                    // on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewPager mViewPager = findViewById(R.id.viewpager_dialouge);
                            custompagetadapter=new CustomPagerAdapter_ChooseApps(
                                    activity,res,dialouge);
                            mViewPager.setAdapter(custompagetadapter);
                            custompagetadapter.notifyDataSetChanged();

                            PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView_dialouge);
                            pageIndicatorView.setPadding(9);
                            pageIndicatorView.setRadius(5);
                            pageIndicatorView.setViewPager(mViewPager);
                            // Keeps the indicator's highlighted dot in step with the page the user
                            // swipes to.
                            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    pageIndicatorView.setSelection(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });

                            // The progress bar is hidden in both outcomes. An empty result shows
                            // the no-apps message in place of the pager and the add button.
                            progressBar.setVisibility(View.GONE);
                            if (res.size()>0) {
                                mViewPager.setVisibility(View.VISIBLE);
                                noAppFound.setVisibility(View.GONE);
                                addButtonLayout.setVisibility(View.VISIBLE);
                                pageIndicatorView_dialouge.setVisibility(View.VISIBLE);
                            }
                            else {
                                noAppFound.setText("You don't have any app in your device");
                                mViewPager.setVisibility(View.GONE);
                                noAppFound.setVisibility(View.VISIBLE);
                                addButtonLayout.setVisibility(View.GONE);
                                pageIndicatorView_dialouge.setVisibility(View.GONE);
                            }

                        }
                    });
                } catch (Exception ex) {

                }
            }
        }).start();
    }
    /**
     * Has an empty body, so calls to it change nothing.
     */
    public void updateAddText(int size) {
    }
}
