/*
 * Builds the settings screen whose switches and rows control the booster's background behaviour
 * and open other screens. onCreateView inflates the layout and publishes the fragment in the
 * static instance; onViewCreated loads a native ad and an interstitial and restores every switch
 * from TinyDB before registerClickListener attaches the listeners, so restoring triggers no side
 * effects. The auto boost, app overlay and battery saving listeners each write their flag to
 * TinyDB and then start or stop BackgroundService and ScreenDimmer from the stored flags:
 * BackgroundService is kept running while auto boost or overlay is on and battery saving is off.
 * Battery saving forces both switches off and disabled without touching their stored values, so
 * turning it off restores them.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.CrossHairSettingActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.DeviceInfoActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.MainActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.PubgGFXActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.VideoSetting;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.privacy;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.NotificationListnerAppPermissionDialouge;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.NotificationListenerExampleService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AdsConstant;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.NativePopulateManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.SingleNativeHelper;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.service.ScreenDimmer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;
import com.suke.widget.SwitchButton;

public class SecondFragment extends Fragment {

    public static SecondFragment instance;
    private View mView;

    private RelativeLayout blockNotificationLayout;
    private RelativeLayout streamSettingLayout;
    private RelativeLayout deviceInfoLayout;
    private RelativeLayout shareAppLayout;
    private RelativeLayout gfxtools;
    private RelativeLayout gfxtoolss;
    private RelativeLayout privacyPolicyLayout;
    private SwitchButton blockNotification_switch;
    private SwitchButton autoBoost_switch;
    private SwitchButton appOverlay_switch;
    private SwitchButton batterySave_switch;

    /**
     * Must be set before autoBoostChangeListener runs, since that listener calls isLoaded without
     * a null check; onViewCreated creates it before registerClickListener attaches the listener.
     */
    private InterstitialAd mInterstitialAd;
    private RelativeLayout crossHairSettingLayout;
    private BillingProcessor bp;
    /**
     * Only read, in autoBoostChangeListener; while it is true the interstitial is skipped even
     * when loaded.
     */
    private Boolean isAdsRemoved = false;

    private boolean readyToPurchase = false;
    private ScrollView scrollview;


    SharedPreferences sharedpreferences;


    SharedPreferences.Editor editor;


    /**
     * Writes the new auto boost value first, so the reconciliation at the end reads it back from
     * TinyDB. Turning it on also shows the interstitial when ready and a warning dialog; turning
     * it off goes straight to the reconciliation.
     */
    private SwitchButton.OnCheckedChangeListener autoBoostChangeListener = (switchButton, isChecked) -> {
        TinyDB tinyDB = new TinyDB(getContext());
        tinyDB.putBoolean(getString(R.string.autoBoost), isChecked);
        if (isChecked) {
            if (mInterstitialAd.isLoaded()) {
                if (!isAdsRemoved) {
                    mInterstitialAd.show();

                }
            }
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getContext());
            }

            // show() returns at once, so the service reconciliation below runs before the user
            // answers; with the switch on, it has already started BackgroundService if it was
            // stopped by the time either button is pressed.
            builder.setTitle("Warning")
                    .setMessage("Enabling auto boost will boost game automatically when it needed. This can effect your playing experience.By turning off you can launch game and boost it only from inside Game Booster.")
                    .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Enable keeps the switch on and starts BackgroundService with the run
                            // flag only if Global reports it is not running, so a running service
                            // gets no second start intent.
                            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                            autoBoost_switch.setChecked(true);

                            if (Global.isMyServiceRunning(BackgroundService.class, manager) == false) {

                                Intent serviceIntent = new Intent(getContext(), BackgroundService.class);
                                serviceIntent.putExtra("stopOrRun", StreamingConst.Companion.getRUN_BACKGROUND_SERVICE());
                                getActivity().startService(serviceIntent);
                            }


                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel turns the switch off, which calls this listener again with
                            // false: that stores false and, if the overlay flag is also off, stops
                            // the services.
                            autoBoost_switch.setChecked(false);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();


        }


        // Reconciles the services from the stored flags, read with the same defaults used when the
        // screen restores them (auto boost false, overlay true). Example: auto boost off and
        // overlay on takes the else branch and keeps BackgroundService running; both off stops it
        // and ScreenDimmer.
        boolean autoBoost = tinyDB.getBoolean(getString(R.string.autoBoost), false);
        boolean appOverlay = tinyDB.getBoolean(getString(R.string.enableAppOverlay), true);
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (!autoBoost && !appOverlay) {


            if (Global.isMyServiceRunning(BackgroundService.class, manager) == true) {

                Intent serviceIntent = new Intent(getActivity(), BackgroundService.class);

                serviceIntent.putExtra("stopOrRun", StreamingConst.Companion.getSTOP_BACKGROUND_SERVICE());
                getActivity().startService(serviceIntent);
            }
            // ScreenDimmer is sent its ACTION_STOP action only when it is reported running, which
            // avoids sending the stop action to a service that is not running.
            if (Global.isMyServiceRunning(ScreenDimmer.class, manager)) {
                Intent dimmerIntent = new Intent(getActivity(), ScreenDimmer.class);
                dimmerIntent.setAction(ScreenDimmer.ACTION_STOP);
                getActivity().startService(dimmerIntent);
            }
        } else {
            if (Global.isMyServiceRunning(BackgroundService.class, manager) == false) {
                Intent serviceIntent = new Intent(getContext(), BackgroundService.class);
                serviceIntent.putExtra("stopOrRun", StreamingConst.Companion.getRUN_BACKGROUND_SERVICE());
                getActivity().startService(serviceIntent);
            }

        }


    };

    /**
     * Same reconciliation as the auto boost listener but with no ad or dialog: the new overlay
     * value is stored, then both stored flags decide whether BackgroundService and ScreenDimmer
     * run.
     */
    private SwitchButton.OnCheckedChangeListener appOverlayChangeListener = (switchButton, isChecked) -> {

        TinyDB tinyDB = new TinyDB(getContext());
        tinyDB.putBoolean(getString(R.string.enableAppOverlay), isChecked);


        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);


        boolean autoBoost = tinyDB.getBoolean(getString(R.string.autoBoost), false);
        boolean appOverlay = tinyDB.getBoolean(getString(R.string.enableAppOverlay), true);

        // Example: overlay turned off while the stored auto boost is true takes the else branch,
        // so the background service keeps running.
        if (!appOverlay && !autoBoost) {


            if (Global.isMyServiceRunning(BackgroundService.class, manager) == true) {

                Intent serviceIntent = new Intent(getActivity(), BackgroundService.class);
                serviceIntent.putExtra("stopOrRun", StreamingConst.Companion.getSTOP_BACKGROUND_SERVICE());
                getActivity().startService(serviceIntent);
            }
            if (Global.isMyServiceRunning(ScreenDimmer.class, manager)) {
                Intent dimmerIntent = new Intent(getActivity(), ScreenDimmer.class);
                dimmerIntent.setAction(ScreenDimmer.ACTION_STOP);
                getActivity().startService(dimmerIntent);
            }
        } else {
            if (Global.isMyServiceRunning(BackgroundService.class, manager) == false) {
                Intent serviceIntent = new Intent(getContext(), BackgroundService.class);
                serviceIntent.putExtra("stopOrRun", StreamingConst.Companion.getRUN_BACKGROUND_SERVICE());
                getActivity().startService(serviceIntent);
            }

        }


    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.second_frag, container, false);
        // Published as a static instance so other code can reach this fragment while its view
        // exists; onDestroyView clears it.
        instance = this;
        scrollview = mView.findViewById(R.id.scrollview);

        scrollview.setOnTouchListener(touchlistner);


        return mView;
    }

    @Override
    public void onDestroyView() {
        // Cleared only if the static still points at this fragment, so a newer instance that has
        // already registered itself is not wiped out.
        if (instance == this) instance = null;
        super.onDestroyView();
    }

    /**
     * Looks up the ad container in the given view and asks SingleNativeHelper for a native ad;
     * whichever network's callback fires fills native_ad_parent with that network's layout.
     * requireContext throws if the fragment is not attached, and this is called from
     * onViewCreated, where it is.
     */
    private void loadNativeAd(View mView) {
        RelativeLayout native_ad_parent = (RelativeLayout) mView.findViewById(R.id.native_Ad_parent);
        SingleNativeHelper nativeHelper = new SingleNativeHelper(requireContext());
        nativeHelper.setOnSingleNativeListener(new SingleNativeHelper.SingleNativeListener() {
            @Override
            public void onAdmobLoaded(@NonNull UnifiedNativeAd nativeAds) {
                NativePopulateManager.Companion.inflateAdmobNative(nativeAds, R.layout.ads_admob_native_inapp, native_ad_parent);
            }

            @Override
            public void onFacebookLoaded(@NonNull NativeAd nativeAd) {
                NativePopulateManager.Companion.inflateFacebookNative(nativeAd, R.layout.ads_facebook_native_splash, native_ad_parent);
            }

            // On failure the container is left as it was inflated.
            @Override
            public void onAdFailed() {

            }
        });

        nativeHelper.loadNative(AdsConstant.Companion.getNative_secondfragment(), AdsConstant.Companion.getAdmob_native(), AdsConstant.Companion.getFacebook_native());

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view argument is the view onCreateView stored in mView, which the lookups below use.
        loadNativeAd(view);

        blockNotificationLayout = mView.findViewById(R.id.blockNotificationLayout);
        streamSettingLayout = mView.findViewById(R.id.streamSettingLayout);
        deviceInfoLayout = mView.findViewById(R.id.deviceInfoLayout);
        shareAppLayout = mView.findViewById(R.id.shareAppLayout);
        gfxtools = mView.findViewById(R.id.pubggfxtools);
        gfxtoolss = mView.findViewById(R.id.pubggfxtoolss);
        privacyPolicyLayout = mView.findViewById(R.id.privacyPolicyLayout);
        batterySave_switch = mView.findViewById(R.id.batterySave_switch);
        blockNotification_switch = mView.findViewById(R.id.blockNotification_switch);
        autoBoost_switch = mView.findViewById(R.id.autoBoost_switch);
        appOverlay_switch = mView.findViewById(R.id.appOverlay_switch);
        crossHairSettingLayout = mView.findViewById(R.id.crossHairSettingLayout);


        // The load is asynchronous, so isLoaded stays false until it finishes, and a toggle made
        // before that shows no ad.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        TinyDB tinyDB = new TinyDB(getContext());
        // Switches are restored here before any listener is attached, so these setChecked calls
        // write nothing and start no service or dialog.
        boolean autoBoostState = tinyDB.getBoolean(getString(R.string.autoBoost), false);
        autoBoost_switch.setChecked(autoBoostState);
        boolean blockNotificationState = tinyDB.getBoolean("blocknotification");
        blockNotification_switch.setChecked(blockNotificationState);
        boolean appOverlay = tinyDB.getBoolean(getString(R.string.enableAppOverlay), true);
        appOverlay_switch.setChecked(appOverlay);
        // The block notification row and switch are hidden, though the switch is still restored
        // above and gets its listener in registerClickListener.
        blockNotificationLayout.setVisibility(View.GONE);
        blockNotification_switch.setVisibility(View.GONE);

        // Opens the private booster_prefs file and keeps an editor for it; the switch states in
        // this class are stored through TinyDB instead.
        sharedpreferences = getActivity().getSharedPreferences("booster_prefs", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();


        boolean batterySavingMode = tinyDB.getBoolean(getString(R.string.batterySavingMode), false);
        batterySave_switch.setChecked(batterySavingMode);
        // With battery saving on, both switches are shown off and disabled, but their stored
        // TinyDB values are left alone so that turning battery saving off can restore them.
        // Clearing the listeners keeps setChecked from running them; none is attached yet here,
        // since registerClickListener runs below.
        if (batterySavingMode) {
            appOverlay_switch.setOnCheckedChangeListener(null);
            autoBoost_switch.setOnCheckedChangeListener(null);
            autoBoost_switch.setChecked(false);
            appOverlay_switch.setChecked(false);
            autoBoost_switch.setEnabled(false);
            appOverlay_switch.setEnabled(false);


        }


        registerClickListener();
    }


    // Any touch on the scroll view ends the header drag state
    public View.OnTouchListener touchlistner = (view, motionEvent) -> {
        MainActivity.collapsinglayoutisdragging = false;

        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false;
    };


    public static SecondFragment newInstance() {
        return new SecondFragment();
    }


    private void showToast(String appName) {
        // Posting to the main looper lets the toast be shown from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> Toast.makeText(getActivity(), appName, Toast.LENGTH_SHORT).show());

    }

    /**
     * Runs last in onViewCreated, after every view field is found and every switch is restored;
     * the lambdas read the fields when they fire.
     */
    private void registerClickListener() {


        //pubggfxpopup


        gfxtools.setOnClickListener(view12 -> {
            Intent intent = new Intent(getActivity(), PubgGFXActivity.class);
            startActivity(intent);
        });

        // The second GFX row opens the same PubgGFXActivity as gfxtools.
        gfxtoolss.setOnClickListener(view12 -> {
            Intent intent = new Intent(getActivity(), PubgGFXActivity.class);
            startActivity(intent);
        });

        crossHairSettingLayout.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), CrossHairSettingActivity.class);
            startActivity(intent);
        });
        streamSettingLayout.setOnClickListener(view12 -> {

            Intent intent = new Intent(getActivity(), VideoSetting.class);
            startActivity(intent);
        });

        deviceInfoLayout.setOnClickListener(view13 -> {

            Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
            startActivity(intent);


        });

        shareAppLayout.setOnClickListener(view14 -> {
            // Shares a text message whose store link ends with this app's package name, through a
            // plain ACTION_SEND intent started from the activity without a chooser.
            String appLink = getActivity().getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out the Game Booster at: https://play.google.com/store/apps/details?id=" + appLink);
            sendIntent.setType("text/plain");
            getActivity().startActivity(sendIntent);
        });

        privacyPolicyLayout.setOnClickListener(view15 -> {

            Intent intent = new Intent(getActivity(), privacy.class);
            startActivity(intent);

        });


        // The named listener fields are used so the battery saving listener can detach and
        // reattach the same objects.
        autoBoost_switch.setOnCheckedChangeListener(autoBoostChangeListener);

        // Stores the flag on every change. Turning it on checks whether
        // NotificationListenerExampleService is an enabled notification listener and, if not,
        // shows the permission dialog; turning it off only stores false.
        blockNotification_switch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            TinyDB tinyDB = new TinyDB(getContext());
            tinyDB.putBoolean("blocknotification", isChecked);
            boolean isEnable = false;
            if (isChecked) {


                ComponentName cn = new ComponentName(getContext(), NotificationListenerExampleService.class);
                // The secure setting holds the enabled listeners as flattened component names
                // joined by colons, or null when unset; the flattened name of this service is
                // searched for as a substring.
                String flat = Settings.Secure.getString(getContext().getContentResolver(), "enabled_notification_listeners");

                isEnable = ((flat == null) || !flat.contains(cn.flattenToString())) ? false : true;

                if (!isEnable) {

                    NotificationListnerAppPermissionDialouge notificationListnerAppPermissionDialouge = new NotificationListnerAppPermissionDialouge(getActivity());
                    notificationListnerAppPermissionDialouge.show();
                    // This path runs only when isEnable is false, so cancelling the dialog always
                    // turns the switch back off, and that change runs this listener again, storing
                    // false.
                    boolean finalIsEnable = isEnable;
                    notificationListnerAppPermissionDialouge.setOnCancelListener(dialog -> {
                        blockNotification_switch.setChecked(finalIsEnable);


                    });
                }
            }
        });
        appOverlay_switch.setOnCheckedChangeListener(appOverlayChangeListener);
        // Stores the battery saving flag first; the on branch then stops both services, and the
        // off branch restores the switches and restarts BackgroundService when needed.
        batterySave_switch.setOnCheckedChangeListener((switchButton, isChecked) -> {


            TinyDB tinyDB = new TinyDB(getContext());
            tinyDB.putBoolean(getString(R.string.batterySavingMode), isChecked);
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

            if (isChecked) {


                // Stopping the services leaves the stored auto boost and overlay values unchanged,
                // and the off branch reads them back.
                if (Global.isMyServiceRunning(BackgroundService.class, manager) == true) {

                    Intent serviceIntent = new Intent(getActivity(), BackgroundService.class);
                    serviceIntent.putExtra("stopOrRun", StreamingConst.Companion.getSTOP_BACKGROUND_SERVICE());
                    getActivity().startService(serviceIntent);
                }
                if (Global.isMyServiceRunning(ScreenDimmer.class, manager)) {
                    Intent dimmerIntent = new Intent(getActivity(), ScreenDimmer.class);
                    dimmerIntent.setAction(ScreenDimmer.ACTION_STOP);
                    getActivity().startService(dimmerIntent);
                }

                // Listeners are detached while the switches are changed so no service start or
                // stop and no dialog is triggered, and the stored auto boost and overlay values
                // stay as they were. Without the effect the change is made at once, not at the end
                // of an animation that would call the listeners put back below.
                appOverlay_switch.setOnCheckedChangeListener(null);
                autoBoost_switch.setOnCheckedChangeListener(null);
                autoBoost_switch.setEnableEffect(false);
                appOverlay_switch.setEnableEffect(false);
                autoBoost_switch.setChecked(false);
                appOverlay_switch.setChecked(false);
                autoBoost_switch.setEnableEffect(true);
                appOverlay_switch.setEnableEffect(true);
                autoBoost_switch.setEnabled(false);
                appOverlay_switch.setEnabled(false);
                appOverlay_switch.setOnCheckedChangeListener(appOverlayChangeListener);
                autoBoost_switch.setOnCheckedChangeListener(autoBoostChangeListener);


            } else {


                // Turning battery saving off restores the switches from the stored values kept
                // while the mode was on. A disabled switch ignores a change, so they are enabled
                // first, and changed at once as in the branch above.
                appOverlay_switch.setOnCheckedChangeListener(null);
                autoBoost_switch.setOnCheckedChangeListener(null);
                autoBoost_switch.setEnabled(true);
                appOverlay_switch.setEnabled(true);
                autoBoost_switch.setEnableEffect(false);
                appOverlay_switch.setEnableEffect(false);
                // Read with the same defaults as elsewhere in this class, so an overlay value that
                // was never stored comes back on.
                boolean autoBoost = tinyDB.getBoolean(getString(R.string.autoBoost), false);
                autoBoost_switch.setChecked(autoBoost);
                boolean appOverlay = tinyDB.getBoolean(getString(R.string.enableAppOverlay), true);
                appOverlay_switch.setChecked(appOverlay);
                autoBoost_switch.setEnableEffect(true);
                appOverlay_switch.setEnableEffect(true);


                // Example: stored auto boost false and overlay true restores the overlay switch on
                // and starts BackgroundService if it is not running; both false leaves the
                // services as the on branch left them.
                if (autoBoost || appOverlay) {
                    if (Global.isMyServiceRunning(BackgroundService.class, manager) == false) {
                        Intent serviceIntent = new Intent(getContext(), BackgroundService.class);
                        serviceIntent.putExtra("stopOrRun", StreamingConst.Companion.getRUN_BACKGROUND_SERVICE());
                        getActivity().startService(serviceIntent);
                    }

                }

                appOverlay_switch.setOnCheckedChangeListener(appOverlayChangeListener);
                autoBoost_switch.setOnCheckedChangeListener(autoBoostChangeListener);

            }


        });


    }
}
