/*
 * Runs the main booster screen: a pager of the apps saved for overlay with their modes, a circular
 * RAM gauge that plays a boost animation, native, banner and interstitial ads, and a status line
 * for recording or streaming services. onCreateView inflates the layout and stores the fragment in
 * a static field. onViewCreated then looks up the views, starts the ring spins and ad loads,
 * starts the background service when usage access and settings allow, and wires the click
 * handlers. loadApp fills res on a worker thread and hands it to displayAppsAndGames on the UI
 * thread; onResume and the add-game result both call it. Tapping the gauge runs openBoosterWindow,
 * which lifts the gauge into an overlay and animates the arc; when the arc fills,
 * closeBoosterBackToOriginal puts the gauge back and may show the interstitial. A selection of
 * apps passed to changeApplyModeButtonState enables the apply and remove buttons, and applyModes
 * or removeModes write through ModeManager and reload the list.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.AddGameActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.MainActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.ModeListActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.CustomPagerAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.BroadCastRecivers.Alaram_Booster;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.PopupWindows.ApplyModeView;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.SquareRelativeLayout;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.DeviceInfoChangeListener;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AdsConstant;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AppContext;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.NativePopulateManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.SingleNativeHelper;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.RecordingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.StreamingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.TwitchStreamingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.YoutubeStreamService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.NumbersStyle;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.SystemInformation;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;
import com.rd.PageIndicatorView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class FirstFragment  extends Fragment {
    /**
     * Static handle assigned in onCreateView; it holds the most recently created instance of this
     * fragment.
     */
    public static FirstFragment instance;
    /**
     * Two endless 5-second linear spins, one clockwise and one counterclockwise, built in
     * onViewCreated. They are restarted on the two ring images whenever the gauge moves or a boost
     * runs.
     */
    RotateAnimation rotate_boosterview,rotate_reverse_boosterview;
    ImageView anim_layer1,anim_layer2;
    DecoView arcView;
    NumbersStyle centree;
    RobotoRegular top,ramUnit;
    ImageView img_animation;
    /**
     * Random amount, 30 to 129, drawn when a wave animation ends. It is subtracted from the
     * available-memory figure for display and storage. It stays 0 until the first wave animation
     * ends.
     */
    int memoryOffset;
    /**
     * Preferences file "booster_prefs". The key "booster" gates optimize, with "1" as the default,
     * and the key "value" stores the last figure shown.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    public RelativeLayout mode_layout;
    public RelativeLayout boosting_layout;
    public RelativeLayout liveoption;
    public TextView stopstreaming;
    CustomPagerAdapter custompagetadapter = null;
    View rootView;
    RelativeLayout boostingwindow;
    RelativeLayout childparent;
    SquareRelativeLayout boosting_view;
    LinearLayout mainview;
    RelativeLayout showadd_view,closeadd,nativeadd,closemodeselect,openmodeselects;
    /**
     * True only while the last selection passed to changeApplyModeButtonState held at least one
     * app. It decides whether tapping the apply-mode button shows the hint or the mode chooser.
     */
    boolean applymode_text_clickable;

    public ViewTooltip.TooltipView tooltipview;
    public ConstraintLayout nativeaddpanel;
    /**
     * Three arrow slots for each panel, started one after another by setArrowAnimation.
     */
    ImageView[]closeaddrrows=new ImageView[3];
    ImageView[]openmodearrows=new ImageView[3];
    ImageView[]closemodearrows=new ImageView[3];

    ImageView[]adarrows=new ImageView[3];
    /**
     * Created when the RAM wheel reaches 100%, posting closeBoosterBackToOriginal after one
     * second. Both are kept in fields so that closeBoosterBackToOriginal can cancel the pending
     * post of the latest runnable.
     */
    Handler closing_handler;
    Runnable closing_runable;
    /**
     * Backs the pager. loadApp replaces its whole contents on the UI thread.
     */
    public ArrayList<AppInfo> res = new ArrayList<AppInfo>();
    /**
     * Last selection handed to changeApplyModeButtonState, and the target of applyModes and
     * removeModes. It is null until the first call.
     */
    public ArrayList<AppInfo> listofappformodeapplying;
    ViewPager viewPager;
    LinearLayout add_game;
    private LinearLayout recordLiveLayout;
    RobotoRegular recorderMsg;
    /**
     * printf pattern that rounds to zero decimals and appends a literal percent sign, so 42.6
     * prints as "43%". StartRamWheel checks it for "%%" to choose percent display.
     */
    String format="%.0f%%";
    PackageManager packageManager;

    /**
     * Method to set the PackageManager value in the class
     */
    public void setFirstFragmentPackageManager(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.first_frag, container, false);
        instance = this;
        return rootView;
    }

    private LinearLayout adView;
    private LinearLayout noGameLayout;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private AdView adViewAdmob;
    private InterstitialAd mInterstitialAd;

    /**
     * Skips the toast when the fragment is detached and has no activity.
     */
    private void showToast(String message){
        if(getActivity()!=null){
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks SingleNativeHelper for one native ad under the first-fragment placement, with one Admob
     * and one Facebook unit id. Whichever network answers fills native_Ad_parent through
     * NativePopulateManager; on failure the parent keeps its layout contents and only a log line
     * is written.
     */
    private void loadNativeAd(View rootView){
        RelativeLayout native_ad_parent = (RelativeLayout) rootView.findViewById(R.id.native_Ad_parent);

        SingleNativeHelper mAdsHelper = new SingleNativeHelper(requireContext());
        mAdsHelper.setOnSingleNativeListener(new SingleNativeHelper.SingleNativeListener() {
            @Override
            public void onAdmobLoaded(UnifiedNativeAd unifiedNativeAd) {
                NativePopulateManager.Companion.inflateAdmobNative(
                        unifiedNativeAd, R.layout.ads_admob_native_main, native_ad_parent);
                Log.d("MyMessage", "MAiN ADMOB NATIVE LOADED");
            }

            @Override
            public void onFacebookLoaded(NativeAd ad) {
                NativePopulateManager.Companion.inflateFacebookNative(
                        ad, R.layout.ads_facebook_native_main, native_ad_parent);
                Log.d("MyMessage", "MAiN FACEBOOK NATIVE LOADED");
            }

            @Override
            public void onAdFailed() {
                Log.d("MyMessage", "MAiN AD failed");
            }
        });
        mAdsHelper.loadNative(AdsConstant.Companion.getNative_firstFragment(),
                AdsConstant.Companion.getAdmob_native(), AdsConstant.Companion.getFacebook_native());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireContext inside loadNativeAd is safe to call here because the view exists only
        // while the fragment is attached.
        loadNativeAd(view);


        recorderMsg= rootView.findViewById(R.id.recorderMsg) ;
        recordLiveLayout= rootView.findViewById(R.id.recordLiveLayout) ;
        add_game=(LinearLayout)rootView.findViewById(R.id.add_game);
        liveoption=(RelativeLayout)rootView.findViewById(R.id.liveoption);
        stopstreaming=(TextView)rootView.findViewById(R.id.stopstreaming);
        noGameLayout= rootView.findViewById(R.id.noGameLayout) ;
        showadd_view = (RelativeLayout)rootView.findViewById(R.id.showadd_view);
        closeadd = (RelativeLayout)rootView.findViewById(R.id.closeadd);
        nativeadd = (RelativeLayout)rootView.findViewById(R.id.nativeadd);
        closemodeselect = (RelativeLayout)rootView.findViewById(R.id.closemodeselect);
        openmodeselects = (RelativeLayout)rootView.findViewById(R.id.openmodeselects);
        boostingwindow = (RelativeLayout)rootView.findViewById(R.id.boostingwindow);
        childparent = (RelativeLayout)rootView.findViewById(R.id.childparent);
        boosting_view = (SquareRelativeLayout)rootView.findViewById(R.id.boosting_view);
        adViewAdmob= (AdView) rootView.findViewById(R.id.bannerAdView);
        mainview=(LinearLayout)rootView.findViewById(R.id.mainview);
        recordLiveLayout=(LinearLayout)rootView.findViewById(R.id.recordLiveLayout);
        removeAds_switch=(SwitchButton)rootView.findViewById(R.id.removeAds_switch);
        Log.e("MyMessage", "SDK VERSION : "+Build.VERSION.SDK_INT);

        boosting_layout = (RelativeLayout)rootView.findViewById(R.id.boostmode);
        mode_layout = (RelativeLayout)rootView.findViewById(R.id.selectmode);
        nativeaddpanel=(ConstraintLayout)rootView.findViewById(R.id.nativeaddpanel);
        viewPager=(ViewPager)rootView.findViewById(R.id.viewpager);
        // getContext is non-null here because the view is being created for an attached fragment.
        sharedpreferences = getContext().getSharedPreferences("booster_prefs", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();


        // The interstitial is built and requested once for each view creation. It is shown only
        // from closeBoosterBackToOriginal, and only if it has finished loading by then.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(AdsConstant.Companion.getAdmob_int());
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("MyMessage", "ON AD FAILED TO LOAD ERROR  " + loadAdError.toString());
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                Log.d("MyMessage", "AD LOADED");
                super.onAdLoaded();
            }
        });
        // The request registers AppContext.deviceId as a test device.
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AppContext.deviceId).build());
        // Pivots at the view's own centre (0.5 of width and of height) and turns from 0 to 359
        // degrees.
        rotate_boosterview = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate_boosterview.setRepeatCount(Animation.INFINITE);
        rotate_boosterview.setDuration(5000);
        rotate_boosterview.setInterpolator(new LinearInterpolator());
        rotate_reverse_boosterview = new RotateAnimation(0, -359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate_reverse_boosterview.setRepeatCount(Animation.INFINITE);
        rotate_reverse_boosterview.setDuration(5000);
        rotate_reverse_boosterview.setInterpolator(new LinearInterpolator());
        anim_layer1=(ImageView)rootView.findViewById(R.id.circularlines);
        anim_layer1.startAnimation(rotate_boosterview);
        anim_layer2=(ImageView)rootView.findViewById(R.id.anim_layer2);
        anim_layer2.startAnimation(rotate_reverse_boosterview);
        arcView=(DecoView)rootView.findViewById(R.id.dynamicArcView2);
        centree=(NumbersStyle)rootView.findViewById(R.id.centree);
        top=(RobotoRegular) rootView.findViewById(R.id.top);
        ramUnit=(RobotoRegular) rootView.findViewById(R.id.ramUnit);
        img_animation=(ImageView)rootView.findViewById(R.id.waves);
        battry_status=(TextView)rootView.findViewById(R.id.battry_status);
        // Starts from the static value already held by SystemInformation. The listener below then
        // keeps it current; only the health callback does anything.
        battry_status.setText(SystemInformation.BattryHealth);


        SystemInformation.setDeviceChangeListener(new DeviceInfoChangeListener() {
            @Override
            public void onBatteryHealthChange(String batteryHealth) {
                battry_status.setText(batteryHealth);
            }

            @Override
            public void onBatteryLevelChange(int batteryLevel) {

            }

            @Override
            public void onBatteryTechnologyChange(String batteryTech) {

            }

            @Override
            public void onBatteryTemperatureChange(String batteryTemperature) {

            }
        });

        // The indicator is bound to the pager, and onPageSelected also sets its selection
        // explicitly.
        final PageIndicatorView pageIndicatorView = (PageIndicatorView) rootView.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setPadding(9);
        pageIndicatorView.setRadius(5);

        pageIndicatorView.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                pageIndicatorView.setSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Both the collapse handle and the gauge's container open the booster window. They first
        // clear the dragging flag and disable the gift box view; closeBoosterBackToOriginal turns
        // the gift box view back on.
        rootView.findViewById(R.id.collapsemode).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                MainActivity.collapsinglayoutisdragging=false;
                MainActivity.instance.disablegiftboxview();
                openBoosterWindow(v);
            }});

        rootView.findViewById(R.id.childparent).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                MainActivity.collapsinglayoutisdragging=false;
                MainActivity.instance.disablegiftboxview();
                openBoosterWindow(v);
            }});
        // The overlay setting defaults to true, so on a fresh install with usage access granted
        // and battery saving off, the service starts even with auto boost off.
        TinyDB tinyDB=new TinyDB(getActivity());
        boolean autoBoost =tinyDB.getBoolean(getString(R.string.autoBoost),false);
        boolean  enableAppOverlay=tinyDB.getBoolean(getString(R.string.enableAppOverlay),true); //Default true
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        boolean checkAppUsage=isAppUsagePermissionGranted();
        if(checkAppUsage && !tinyDB.getBoolean(getString(R.string.batterySavingMode),false) && (autoBoost || enableAppOverlay)){

            // isMyServiceRunning is checked first, so a running service is not sent a second start
            // intent.
            if(!Global.isMyServiceRunning(BackgroundService.class,manager)){
                Intent intent = new Intent(getActivity(), BackgroundService.class);
                intent.putExtra("stopOrRun", StreamingConst.Companion.getRUN_BACKGROUND_SERVICE());

                getActivity().startService(intent);
            }
        }
        add_game.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddGameActivity.class);
                // Request code 983 is matched in onActivityResult to reload the app list.
                startActivityForResult(intent,983);
            }
        });
        // Shows the current available memory in MB before any boost has run.
        centree.setText(""+getUsedMemorySize());
        centree.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
        removemode=(TextView)rootView.findViewById(R.id.removemode);
        removemode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeModes();
            }
        });
        // Stays disabled until a selection contains an app that already has a mode;
        // checkForModeRemove enables it.
        removemode.setClickable(false);
        applymode_text=(TextView)rootView.findViewById(R.id.applymode_text);
        applymode_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, a hint tooltip appears above the button. Otherwise a tap
                // either closes this fragment's open tooltip or closes the activity's tooltip and
                // opens an ApplyModeView tooltip. Both paths make the activity's removetooltip
                // view visible.
                if (!applymode_text_clickable){
                    ((MainActivity)getActivity()).removetooltip.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View modeinfoview = inflater.inflate(R.layout.applumode_hint, null);
                    tooltipview=ViewTooltip.on(applymode_text)
                        .position(ViewTooltip.Position.TOP)
                        .customView(modeinfoview)
                        .withShadow(false)
                        .border(0,0)
                        .autoHide(false, 0L)
                        .clickToHide(true)
                        .corner(0)
                        .color(Color.parseColor("#E6000000"))
                        .show();
                }else{
                    if(tooltipview !=null && tooltipview.getIsVisible()){
                        tooltipview.remove();
                    }else{
                        MainActivity mainActivity= (MainActivity) getActivity();
                        mainActivity.removetooltip.setVisibility(View.VISIBLE);
                        if(mainActivity.tooltipview !=null && mainActivity.tooltipview.getIsVisible()){
                            mainActivity.tooltipview.remove();
                        }
                        ApplyModeView applyModeView=new ApplyModeView(getContext());
                        tooltipview=ViewTooltip.on(applymode_text)
                                .position(ViewTooltip.Position.TOP)
                                .customView(applyModeView)
                                .withShadow(false)
                                .border(0,0)
                                .autoHide(false, 0L)
                                .clickToHide(true)
                                .color(Color.parseColor("#E6000000"))
                                .show();
                        // The tooltip is handed to ApplyModeView after it has been shown, so the
                        // view can dismiss it.
                        applyModeView.setBackgroundColor(Color.TRANSPARENT);
                        applyModeView.setToolTipView(tooltipview);
                    }

                }
            }
        });
        applymode_text_clickable=false;
        openmodeselects.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddLayout();
            }
        });
        // Copies every child except the last into closemodearrows, starting at index 0.
        for(int x=0;x<(closemodeselect.getChildCount()-1);x++){
            closemodearrows[x]=(ImageView) closemodeselect.getChildAt(x);
        }
        // The close-mode, native ad and close-ad areas, like the open area above, all toggle the
        // same pair of panels.
        closemodeselect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddLayout();
            }
        });
        nativeadd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddLayout();
            }
        });
        closeadd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddLayout();
            }
        });
        setArrowAnimation();

        rootView.findViewById(R.id.box_Rewards).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModeListActivity.class));
            }
        });
        rootView.findViewById(R.id.box_Rewards).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModeListActivity.class));
            }
        });

        // When ads are removed, the switch is shown checked and locked, and the banner below is
        // hidden instead of loaded.
        if (isAdsRemoved){
            removeAds_switch.setChecked(true);
            removeAds_switch.setEnabled(false);
        }
        displayAppsAndGames();

        if (!isAdsRemoved){
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewAdmob.loadAd(adRequest);
        }else{
            adViewAdmob.setVisibility(View.GONE);
        }


        // Turning the switch on flips it back off one second later; this handler sets no other
        // state.
        removeAds_switch.setOnCheckedChangeListener((button, b) -> {
            if (b){
                removeAds_switch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeAds_switch.setChecked(false);
                    }
                },1000);

            }
        });

        // Streaming on any of the three services takes priority over recording. When neither is
        // running, the record and live controls are shown and the message is hidden.
        if(Global.isMyServiceRunning(StreamingService.class,manager)
        || Global.isMyServiceRunning(TwitchStreamingService.class,manager)
        || Global.isMyServiceRunning(YoutubeStreamService.class,manager)){
            recordLiveLayout.setVisibility(View.GONE);
            recorderMsg.setVisibility(View.VISIBLE);
            recorderMsg.setText("Live Streaming...");
        }else if(Global.isMyServiceRunning(RecordingService.class,manager)){
            recordLiveLayout.setVisibility(View.GONE);
            recorderMsg.setVisibility(View.VISIBLE);
            recorderMsg.setText("Recording...");
        }else{
            recordLiveLayout.setVisibility(View.VISIBLE);
            recorderMsg.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter is built each time with mode select off, so any mode selection in the pager is
     * reset. An empty list hides the pager and shows the no-game layout.
     */
    private void displayAppsAndGames() {
        if(res.size()>0){
            viewPager.setVisibility(View.VISIBLE);
            noGameLayout.setVisibility(View.GONE);
            custompagetadapter=new CustomPagerAdapter(getActivity(), res,false);
            viewPager.setAdapter(custompagetadapter);
        }else{
            viewPager.setVisibility(View.GONE);
            noGameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from index 2 down to 0 with delays of 500 + index × 500 ms, so slot 0 starts at 500 ms,
     * slot 1 at 1000 ms and slot 2 at 1500 ms. Each run starts the same slot in all four arrays
     * with one shared animation. An exception in a run is swallowed and skips the remaining arrows
     * of that run.
     */
    public void setArrowAnimation(){
        for(int x=openmodearrows.length-1;x>=0;x--){
            final int finalX = x;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        Animation anims = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_uper_arrow);
                        openmodearrows[finalX].startAnimation(anims);
                        closemodearrows[finalX].startAnimation(anims);
                        adarrows[finalX].startAnimation(anims);
                        closeaddrrows[finalX].startAnimation(anims);
                    }catch (Exception e){

                    }
                }
            },500+ finalX *500);
        }
    }

    /**
     * Toggles between the native ad panel and the boosting layout, so exactly one of the two is
     * visible afterwards.
     */
    public void selectAddLayout(){
        if (nativeaddpanel.getVisibility()==View.VISIBLE){
            nativeaddpanel.setVisibility(View.GONE);
            boosting_layout.setVisibility(View.VISIBLE);
        }else{
            nativeaddpanel.setVisibility(View.VISIBLE);
            boosting_layout.setVisibility(View.GONE);
        }

    }
    /**
     * loadApp clears res at once, so the adapter and the visibility check here work on an empty
     * list. The worker's result then replaces both through displayAppsAndGames. The gift box view
     * is re-enabled one second after the reload starts.
     */
    public void refreshAdapter(){
        MainActivity.instance.disablegiftboxview();
        loadApp();
        custompagetadapter=new CustomPagerAdapter(getActivity(), res,false);
        viewPager.setAdapter(custompagetadapter);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.instance.enablegiftboxview();
            }
        },1000);
        if(res.size()>0){
            viewPager.setVisibility(View.VISIBLE);
            noGameLayout.setVisibility(View.GONE);
        }else{
            viewPager.setVisibility(View.GONE);
            noGameLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reports true below Lollipop and when the fragment is detached. MODE_ALLOWED gives true.
     * MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission check. Any other mode, such as
     * ignored or errored, gives false.
     */
    private boolean isAppUsagePermissionGranted(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || getActivity()==null) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getActivity().getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (getActivity().checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    /**
     * Records the on-screen rectangles of the gauge and the overlay window. It then detaches the
     * gauge from childparent, hides the main view and re-adds the gauge to the window at the same
     * spot, with its top taken relative to the window. The gauge then slides to the window centre
     * and doubles in size over 300 ms. For a window 1080 × 1800 at top 200 and a 300 px gauge at
     * left 390 and top 500: x = 540 − 150 − 390 = 0 and y = 900 − (650 − 200) = 450.
     */
    public void openBoosterWindow(View v){
        arcView.deleteAll();
        Rect rect= new Rect();
        boosting_view.getGlobalVisibleRect(rect);
        Rect rect2= new Rect();
        boostingwindow.getGlobalVisibleRect(rect2);
        childparent.removeAllViews();
        mainview.setVisibility(View.GONE);
        while(boosting_view.getParent()!=null){

        }
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(rect.width(),rect.height());
        params.leftMargin=rect.left;
        params.topMargin = rect.top-rect2.top;
        boostingwindow.addView(boosting_view,params);
        int x=(rect2.width()/2)-boosting_view.getWidth()/2-rect.left;
        int y=(rect2.height()/2)-((rect.top+rect.height()/2)-rect2.top);
        boosting_view.animate().translationX(x).translationY(y).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        boosting_view.animate().scaleX(2f).scaleY(2f).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        anim_layer2.startAnimation(rotate_reverse_boosterview);
        anim_layer1.startAnimation(rotate_boosterview);
        // StartOptimize runs optimize only when its preference gate is open. StartRamWheel then
        // adds its own series and events to the same arc.
        StartOptimize();
        is_in_boostingwindow=true;
        while(boosting_view.getParent()==null){

        }
        StartRamWheel();
    }
    public static boolean is_in_boostingwindow;
    /**
     * Runs only while "booster" is "1", its default. It writes "0" synchronously with commit, so
     * later opens skip optimize until the key is set back to "1". It then schedules a one-shot
     * Alaram_Booster broadcast 100000 ms (100 s) later, which also fires if the device is asleep.
     */
    public  void StartOptimize(){

        if(sharedpreferences.getString("booster","1").equals("1")){
            optimize();
            editor.putString("booster","0");
            editor.commit();
            Intent intent = new Intent(getContext(), Alaram_Booster.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT );
            AlarmManager alaramManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            alaramManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+100000, pendingIntent);
        }
    }
    /**
     * Clears the arc and adds three series on a 0 to 100 range: a transparent track starting at 0,
     * a hidden series starting full, and an orange series starting at 0. After 500 ms the arc is
     * shown over 2 s, and after a further 2 s the orange series moves to 25. Meanwhile the wave
     * image slides 1000 px right over 5 s and stays there.
     */
    public  void optimize() {
        arcView.deleteAll();
        anim_layer2.startAnimation(rotate_reverse_boosterview);
        anim_layer1.startAnimation(rotate_boosterview);
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.argb(0, 218, 218, 218))
                .setRange(0, 100, 0)
                .setInterpolator(new BounceInterpolator())
                .build();

        arcView.addSeries(seriesItem1);


        SeriesItem seriesItem2 = new SeriesItem.Builder(Color.parseColor("#00062a38"))
                .setRange(0, 100, 100)
                .setInitialVisibility(false)
                .setLineWidth(5f)
                .build();

        arcView.addSeries(seriesItem2);


        SeriesItem seriesItem4 = new SeriesItem.Builder(Color.parseColor("#ff9f2e"))
                .setRange(0, 100, 0)
                .setLineWidth(5f)
                .build();
        final int series2Index = arcView.addSeries(seriesItem4);





        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(500).setDuration(2000)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                        top.setText("");
                        top.setVisibility(View.GONE);
                        ramUnit.setVisibility(View.GONE);
                        ramUnit.setText("");
                        centree.setText("Boosting");
                        centree.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
                        MainActivity.collapsinglayoutisdragging=true;
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {

                    }
                })
                .build());



        // Moves the series at series2Index to position 25 on the 0 to 100 scale. At the end, the
        // top label returns to "RAM" and the unit label is shown.
        arcView.addEvent(new DecoEvent.Builder(25).setIndex(series2Index).setDelay(2000)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                        top.setText("");
                        ramUnit.setText("");
                        top.setVisibility(View.GONE);
                        ramUnit.setVisibility(View.GONE);
                        centree.setText("Boosting");
                        centree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {
                        top.setText("RAM");
                        top.setVisibility(View.VISIBLE);
                        ramUnit.setVisibility(View.VISIBLE);
                    }
                })
                .build());

        TranslateAnimation anim = new TranslateAnimation(0, 1000, 0 , 0);
        anim.setDuration(5000);
        anim.setRepeatCount(0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        img_animation.startAnimation(anim);
        // The listener is attached just after the animation starts, and it still gets the end
        // call, which comes 5 s later.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Random rm = new Random();
                // memoryOffset stays in the field so other handlers reuse the same offset.
                memoryOffset =rm.nextInt(100)+30;
                centree.setText(""+(getUsedMemorySize()-memoryOffset));
                ramUnit.setText("MB");
                centree.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
                editor=sharedpreferences.edit();
                // Stores the figure without a unit, whereas StartRamWheel stores it with " MB"
                // appended.
                editor.putString("value",""+(getUsedMemorySize()-memoryOffset));
                editor.commit();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    /**
     * Builds the same three series as optimize, but the orange series drives the centre text from
     * its progress and is moved to 100. The progress listener shows a percentage and, once the arc
     * is full, shows the memory figure and schedules the window to close.
     */
    public  void StartRamWheel(){
        // Use builder class for creating the series
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.argb(0, 218, 218, 218))
                .setRange(0, 100, 0)
                .setInterpolator(new BounceInterpolator())

                .build();

        arcView.addSeries(seriesItem1);


        SeriesItem seriesItem2 = new SeriesItem.Builder(Color.parseColor("#00062a38"))
                .setRange(0, 100, 100)
                .setInitialVisibility(false)
                .setLineWidth(5f)
                .build();

        arcView.addSeries(seriesItem2);


        final SeriesItem seriesItem4 = new SeriesItem.Builder(Color.parseColor("#ff9f2e"))
                .setRange(0, 100, 0)
                .setLineWidth(5f)
                .build();
        seriesItem4.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                if (format.contains("%%")) {
                    // Maps the animated position onto the series range. With min 0, max 100 and
                    // position 63.4, the fill is 0.634 and the text reads "63%".
                    float percentFilled = ((currentPosition - seriesItem4.getMinValue()) / (seriesItem4.getMaxValue() - seriesItem4.getMinValue()));
                    centree.setText(String.format(format, percentFilled * 100f));

                    // At 100% the percentage is replaced by the available memory minus
                    // memoryOffset. The close runs one second later through the handler fields, so
                    // the runnable can be cancelled.
                    if ( (percentFilled * 100f) >= 100f){
                        centree.setText(""+(getUsedMemorySize()-memoryOffset));
                        ramUnit.setText("MB");
                        closing_handler=new Handler();
                        closing_runable=new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.collapsinglayoutisdragging=true;
                                closeBoosterBackToOriginal();
                            }
                        };
                        closing_handler.postDelayed(closing_runable, 1000);
                    }
                } else {
                    // Taken only when format has no "%%", which is not the case for the format as
                    // declared; the raw position is then printed.
                    centree.setText(String.format(format, currentPosition));

                }
                centree.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
            }
        });


        final int series2Index = arcView.addSeries(seriesItem4);




        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(500).setDuration(2000)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                        top.setText("");
                        ramUnit.setText("");
                        top.setVisibility(View.GONE);
                        ramUnit.setVisibility(View.GONE);
                        centree.setText("Boosting");
                        centree.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {

                    }
                })
                .build());


        // Moves the orange series to the end of its 0 to 100 range, which brings the progress
        // listener above to 100%.
        arcView.addEvent(new DecoEvent.Builder(100).setIndex(series2Index).setDelay(2000)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                        top.setText("");
                        ramUnit.setText("");
                        top.setVisibility(View.GONE);
                        ramUnit.setVisibility(View.GONE);
                        centree.setText("Boosting");
                        centree.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {
                        top.setText("RAM");
                        top.setVisibility(View.VISIBLE);
                        ramUnit.setVisibility(View.VISIBLE);
                    }
                })
                .build());

        TranslateAnimation anim = new TranslateAnimation(0, 1000, 0 , 0);
        anim.setDuration(5000);
        anim.setRepeatCount(0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        img_animation.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Random rm = new Random();
                // memoryOffset ends up in 30..129 and is subtracted from the available-memory
                // figure. The field is kept so the full-arc handler shows the same number.
                memoryOffset =rm.nextInt(100)+30;

                // Here the unit is written into the centre text at 12 sp, instead of into ramUnit
                // as optimize does.
                centree.setText((getUsedMemorySize()-memoryOffset)+" MB");
                centree.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
                editor=sharedpreferences.edit();
                editor.putString("value",""+(getUsedMemorySize()-memoryOffset)+" MB");
                editor.commit();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Despite the name, returns the system's available memory in MiB: availMem divided by 1048576
     * (2^20) with integer division, so 2147483648 bytes gives 2048. Any exception, for example
     * from a null context after detaching, returns 200.
     */
    public long getUsedMemorySize(){
        try{
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            mi.availMem/=1048576L;
            return mi.availMem;
        }catch (Exception e){
            return 200;
        }
    }
    /**
     * Cancels the pending close post and empties the overlay. It puts the gauge back in
     * childparent, centred at full size with 20 px margins, and clears the translation and scale
     * that openBoosterWindow applied. It then shows the main view, restarts the spins, clears the
     * flag, re-enables the gift box view and shows the interstitial only if it has finished
     * loading.
     */
    public void closeBoosterBackToOriginal(){
        closing_handler.removeCallbacks(closing_runable);
        boostingwindow.removeAllViews();
        while(boosting_view.getParent()!=null){
        }
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(20, 20, 20, 20);
        childparent.addView(boosting_view,params);
        boosting_view.setTranslationX(0);
        boosting_view.setTranslationY(0);
        boosting_view.setScaleX(1f);
        boosting_view.setScaleY(1f);
        mainview.setVisibility(View.VISIBLE);
        anim_layer2.startAnimation(rotate_reverse_boosterview);
        anim_layer1.startAnimation(rotate_boosterview);
        is_in_boostingwindow=false;
        MainActivity.instance.enablegiftboxview();
        Log.d("MyMessage", "IS INT LOADED : "+mInterstitialAd.isLoaded());
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }

    }

    /**
     * onResume follows onViewCreated, so on first creation res is still empty when onViewCreated
     * calls displayAppsAndGames; the list first appears when this load finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadApp();
    }

    /**
     * Clears the list on the calling thread, then builds a new one on a background thread from the
     * apps stored for overlay. The new list replaces the contents of res on the UI thread only
     * after sorting, so the list is briefly empty in between, and two loads in a row (a result
     * and onResume) each show their whole list instead of adding to one list together.
     */
    void loadApp() {

        if(getActivity()==null){
            return;
        }
        // The thread keeps the activity it started with, since getActivity() is null once the
        // screen is left.
        final Activity activity = getActivity();
        res.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The worker builds its own list and never touches res, which is changed only on
                // the UI thread.
                final ArrayList<AppInfo> loaded = new ArrayList<AppInfo>();
                Database db = new Database(activity);
                List<App> apps= db.getAllAppsForOverlay();
                for(App appData:apps){
                    try {
                        PackageInfo app= null;
                        // A package that is no longer installed makes getPackageInfo throw. The
                        // catch below then deletes its row, so uninstalled apps drop out of the
                        // database on the next load; any other failure keeps the row.
                        app = activity.getPackageManager().getPackageInfo(appData.getPackageName(), 0);
                        if(app!=null){

                            // Every entry is built with the game flag set to false.
                            Boolean isgame=false;
                            // Size in bytes of the package file at sourceDir; File.length gives 0
                            // when the file cannot be read.
                            Long gameSize = new File(app.applicationInfo.sourceDir).length();

                            AppInfo p =new AppInfo(
                                    app.applicationInfo.loadLabel(activity.getPackageManager()).toString(),
                                    app.packageName,
                                    app.versionName,
                                    app.versionCode,
                                    app.applicationInfo.loadIcon(activity.getPackageManager()),
                                    gameSize,
                                    app.firstInstallTime,
                                    isgame);
                            // Looks up a stored mode for each package through the shared
                            // ModeManager instance; no stored mode leaves the entry without one.
                            ConfigurationModes mode = ModeManager.instance.getAppMode(p.getPackageName());
                            if(mode!=null){
                                p.setMode(mode);
                            }


                            loaded.add(p);
                        }else{
                            // A null result is treated like a missing package, and its row is
                            // deleted.
                            db.deleteApp(appData.getPackageName());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        db.deleteApp(appData.getPackageName());
                    } catch (Exception e) {
                        // the row stays and is read again on the next load
                    }
                }

                // newest installs first, once the list is filled
                Collections.sort(loaded, new Comparator<AppInfo>() {
                    @Override
                    public int compare(final AppInfo object1, final AppInfo object2) {
                        // Compares in reverse order, so an app installed at time 200 comes before
                        // one installed at time 100.
                        return object2.getDateInstalled().compareTo(object1.getDateInstalled());
                    }
                });

                // Shown only while the fragment is still attached; a screen left meanwhile has no
                // list to show.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       res.clear();
                       res.addAll(loaded);
                       if(getActivity()!=null){
                           displayAppsAndGames();
                       }
                    }
                });

            }
        }).start();
    }


    /**
     * Tests the FLAG_IS_GAME bit in the package's application flags. A package that cannot be
     * found only has its exception printed.
     */
    boolean isgame(String packages)
    {
        PackageManager packageManager = getActivity().getPackageManager();
        ApplicationInfo app_info = null;
        try {
            app_info = packageManager.getApplicationInfo(packages,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean isgame = false;
        if ((app_info.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME)
        {
            isgame =true;

        }
        return isgame;
    }

    /**
     * Method to check whether the application is system application or normal application
     */
    private boolean isSystemPackage(PackageInfo packageInfo) {
        // Checks the system flag bit in the app's package info, returning false when the
        // bit is clear.
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * The manager is kept in a field rather than in the arguments bundle, so only instances made
     * through this method have it.
     */
    public static FirstFragment newInstance(PackageManager packageManager) {
        FirstFragment firstFrag = new FirstFragment();
        firstFrag.setFirstFragmentPackageManager(packageManager);
        return firstFrag;
    }


    /**
     * Looks boosting_layout up again when it is null, before the mode-select methods use it.
     */
    private void ifnull()
    {
        if (boosting_layout==null)
        {
            boosting_layout = (RelativeLayout)rootView.findViewById(R.id.boostmode);
        }
    }


    /**
     * Swaps the boosting layout for the mode-select layout. disableModeSelect swaps them back and
     * returns the remove button to its inactive, unclickable state.
     */
    public void enableModeSelect()
    {
        ifnull();
        boosting_layout.setVisibility(View.GONE);
        mode_layout.setVisibility(View.VISIBLE);
    }
    public void disableModeSelect()
    {
        ifnull();
        mode_layout.setVisibility(View.GONE);
        boosting_layout.setVisibility(View.VISIBLE);
        removemode.setClickable(false);
        removemode.setBackgroundResource(R.drawable.remove);
    }

    /**
     * Same toggle as selectAddLayout. applyModes and removeModes call it after reloading, which
     * flips the panels once.
     */
    public void setModeSelect(){
        if (nativeaddpanel.getVisibility()==View.VISIBLE){
            nativeaddpanel.setVisibility(View.GONE);
            boosting_layout.setVisibility(View.VISIBLE);
        }else{
            nativeaddpanel.setVisibility(View.VISIBLE);
            boosting_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilds the pager adapter with the given mode-select flag. Leaving mode select also clears
     * the boosting flag on every app in res and returns the apply button to its inactive look and
     * hint behaviour.
     */
    void changePageAdapterMode(boolean modeSelect){
        custompagetadapter=new CustomPagerAdapter(getActivity(), res,modeSelect);
        viewPager.setAdapter(custompagetadapter);
        if(!modeSelect){
            for(AppInfo ai:res){
                ai.setEnableBoosting(false);
            }
            applymode_text_clickable=false;
            (applymode_text).setBackgroundResource(R.drawable.apply_mode);
        }
    }
    /**
     * Keeps the selection for applyModes and removeModes. A non-empty selection activates the
     * apply button, and the remove button is then updated from the same list.
     */
    public void changeApplyModeButtonState(ArrayList<AppInfo> selectedApps){
        listofappformodeapplying=selectedApps;
        if(listofappformodeapplying.size()>0){
            applymode_text_clickable=true;
            (applymode_text).setBackgroundResource(R.drawable.apply_mode_active);
        }else{
            applymode_text_clickable=false;
            (applymode_text).setBackgroundResource(R.drawable.apply_mode);
        }
        checkForModeRemove(selectedApps);
    }
    /**
     * The remove button becomes active as soon as one selected app has a mode. For three selected
     * apps of which only one has a mode, it is active. With none, or an empty list, it is
     * inactive.
     */
    public void checkForModeRemove(ArrayList<AppInfo> selectedApps){
        boolean ans=false;
        for(AppInfo ai :selectedApps){
            if(ai.mode!=null){
                ans=true;
                break;
            }
        }
        if(ans){
            (removemode).setClickable(true);
            (removemode).setBackgroundResource(R.drawable.remove_active);
        }else{
            (removemode).setClickable(false);
            (removemode).setBackgroundResource(R.drawable.remove);
        }

    }
    TextView removemode;
    TextView applymode_text;
    /**
     * Only apps that currently have a mode are touched: each mode is removed from ModeManager and
     * cleared on the entry. An empty selection does nothing, including no reload.
     */
    public void removeModes(){
        if(listofappformodeapplying.size()>0){
            for(AppInfo app:listofappformodeapplying){
                if(app.mode!=null){
                    ModeManager.instance.removeAppMode(app.getPackageName());
                    app.setMode(null);
                }
            }
            refreshAdapter();
            setModeSelect();

        }
    }
    /**
     * Assigns the chosen mode name to every selected package, replacing any mode it already had,
     * then reloads the list and flips the panels. A null or empty selection changes nothing.
     */
    public void applyModes(ConfigurationModes cms){
        if(listofappformodeapplying!=null){
            if(listofappformodeapplying.size()>0){
                for(AppInfo app:listofappformodeapplying){
                    ModeManager.instance.setAppMode(app.getPackageName(),cms.ModeName);
                }
                refreshAdapter();
                setModeSelect();

            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for the add-game request whatever the result code, so a cancelled add also
        // refreshes the list.
        if (requestCode == 983) {
            loadApp();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BillingProcessor bp;
    private boolean readyToPurchase = false;

    SwitchButton removeAds_switch;
    /**
     * Read in onViewCreated to choose between loading the banner and hiding it, and to lock the
     * remove-ads switch.
     */
    private Boolean isAdsRemoved = false;


    /**
     * Set up in onViewCreated and updated by the battery-health callback registered with
     * SystemInformation.
     */
    public TextView battry_status;
    public TextView battry_temperature;

}
