/*
 * Runs the game booster's home screen: a two-tab pager, a gift box of promoted apps read from a
 * JSON feed, and a rate-or-exit dialog shown on back. At launch it starts a permission chain that
 * runs through onActivityResult: overlay drawing, then write settings, then Do Not Disturb access.
 * Its streaming and recording buttons open GameListDialog, then StreamingistDialog (Facebook,
 * YouTube or Twitch login), then the stream or recording settings dialog. Login results come back
 * through onActivityResult, the Facebook callback manager or the Twitch WebView, and they refresh
 * the dialog stored in streamListDialog. Account data, Twitch ingest servers and the chosen stream
 * target are kept in StreamingConst.Companion, where the later dialogs read them.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.GameListAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.GiftBox_Main_AppAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.GroupListAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.MyPagerAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.PageListAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.StreamToAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.FirstFragment;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.ListItemClickListener;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AdsConstant;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.NativeBannerView;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.service.ScreenDimmer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.RecordingSettingsDialog;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamSettingDialog;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.GiftBoxApp;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.StreamToType;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchIngestServer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchUserChannel;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookPage;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookGroup;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Permissionutilts;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RecyclerTouchListener;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.SystemInformation;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;

import de.hdodenhof.circleimageview.CircleImageView;

import giftbox.GiftBoxFeed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the overlay step. onActivityResult matches it, and
     * askForSystemOverlayPermission also calls onActivityResult with it directly when drawing is
     * already allowed.
     */
    private static final int DRAW_OVER_OTHER_APP_PERMISSION = 123;
    /**
     * Request code for both the write-settings screen and the Do Not Disturb access screen. Both
     * results reach the same branch of onActivityResult, which checks write access first and Do
     * Not Disturb access second.
     */
    private static final int WRITE_SYSTM_SETTING=124;
    private static final int NOTIFICATION_PERMISSION=124;
    public static boolean collapsinglayoutisdragging = true;
    /**
     * Set to the current activity in onCreate. It is public and static, so code outside this class
     * can reach the live activity through it.
     */
    static public MainActivity instance;
    ViewPager pager;
    /**
     * screenheight holds the display height in pixels from onCreate. parent_height keeps its
     * starting value of 0 in this class.
     */
    float screenheight = 0, parent_height = 0;
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;
    public RelativeLayout removetooltip;
    public ImageView tab2_unselected, tab2_selected;
    public ImageView tab1_unselected, tab1_selected;
    RelativeLayout loadingpanel;
    public ViewTooltip.TooltipView tooltipview;
    ModeManager modeManager;
    private View DialogView = null;
    /**
     * Read only by enablegiftboxview. While it is false, the interstitial can show before the gift
     * box views appear.
     */
    private Boolean isAdsRemoved = false;
    private BillingProcessor bp;
    private boolean readyToPurchase = false;
    /**
     * The whole list is replaced by getDatabaseGames, first with an empty list and then from a
     * worker thread. GameListDialog reads it when the dialog is created and indexes into it when
     * an item is clicked.
     */
    private ArrayList<App> gamesList = new ArrayList<>();
    /**
     * Receives every activity result whose request code matches no other branch of
     * onActivityResult. This is how Facebook login results reach the callback registered in
     * onCreate.
     */
    private CallbackManager callbackManager;

    // ADS
    private InterstitialAd mInterstitialAd;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;

    private RecordingSettingsDialog recordingDialog;

    private final String[] facebookPermissions = new String[]{"public_profile"};
    /**
     * The most recently built streaming dialog. The Facebook, Google and Twitch login paths each
     * look it up after they finish, refresh it if it is non-null, and do nothing otherwise.
     */
    private StreamingistDialog streamListDialog;
    private GameListDialog gameListDialog;
    private SharedPreferences prefs;
    private final String TAG = "MainActivity";
    /**
     * Request code for the Google sign-in intent started by StreamingistDialog.googleSignIn.
     */
    private final int RC_SIGN_IN = 5;
    private String mGmailChosenAccountName = "";
    private int currentTab = 0;
    /**
     * No branch of onActivityResult matches 135, so the usage-access result is passed on to
     * callbackManager.
     */
    private int PERMISSION_USAGE_ACCESS_SETTINGS_CODE=135;
    NativeBannerView bannerview;

    RecyclerView app_recycler;
    int limit = 1000;
    GiftBox_Main_AppAdapter mAdapter_app;
    /**
     * Non-featured gift box apps in feed order. Its indices match the recycler positions the touch
     * listener in SaveApps receives.
     */
    List<GiftBoxApp> templist = new ArrayList<>();
    Dialog main_dialog;
    /**
     * Each featured entry overwrites this field, so the last featured app in the feed is the one
     * that gets shown.
     */
    GiftBoxApp featureapp = null;
    ImageView feature_image;
    ScrollView scrollview_apps;
    private StreamSettingDialog streamDialog = null;

    /**
     * Must run before selectetab, which dereferences all four views. onCreate calls it before any
     * tab is selected.
     */
    public void initTabs() {
        tab1_selected = findViewById(R.id.tab1_selected);
        tab1_unselected = findViewById(R.id.tab1_unselected);
        tab2_selected = findViewById(R.id.tab2_selected);
        tab2_unselected = findViewById(R.id.tab2_unselected);
    }

    /**
     * Runs on every return to the screen. It reloads the saved games, which can start
     * BackgroundService, and matches the rate dialog's buttons and texts to the stored rate state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("MyMessage", "MAIN ACTIVITY ON RESUME");
        TinyDB tinyDB = new TinyDB(this);
        tinyDB.getBoolean(getString(R.string.batterySavingMode), false);
        tinyDB.getBoolean(getString(R.string.autoBoost), false);
        tinyDB.getBoolean(getString(R.string.enableAppOverlay), true);
        getDatabaseGames();
        if (DialogView != null) {
            // The state defaults to 1 (rate button only). rateBtn stores 2, which shows rate plus
            // "already rated". alreadyBTN stores 3, which shows only share. A user who tapped rate
            // once therefore sees both the rate and "already" buttons on the next resume.
            switch (prefs.getInt(getString(R.string.rate_dialog_state), 1)) {
                case 1:
                    DialogView.findViewById(R.id.rateBtn).setVisibility(View.VISIBLE);
                    DialogView.findViewById(R.id.alreadyBTN).setVisibility(View.GONE);
                    DialogView.findViewById(R.id.shareAppBTN).setVisibility(View.GONE);
                    ((RobotoRegular) DialogView.findViewById(R.id.rateUsQuestion)).setText(getString(R.string.rateus_question1));
                    ((RobotoRegular) DialogView.findViewById(R.id.rateUsAnswer)).setText(getString(R.string.rateus_Answer1));
                    break;

                case 2:
                    DialogView.findViewById(R.id.rateBtn).setVisibility(View.VISIBLE);
                    DialogView.findViewById(R.id.alreadyBTN).setVisibility(View.VISIBLE);
                    DialogView.findViewById(R.id.shareAppBTN).setVisibility(View.GONE);
                    ((RobotoRegular) DialogView.findViewById(R.id.rateUsQuestion)).setText(getString(R.string.rateus_question2));
                    ((RobotoRegular) DialogView.findViewById(R.id.rateUsAnswer)).setText(getString(R.string.rateus_Answer2));
                    break;

                case 3:
                    DialogView.findViewById(R.id.rateBtn).setVisibility(View.GONE);
                    DialogView.findViewById(R.id.alreadyBTN).setVisibility(View.GONE);
                    DialogView.findViewById(R.id.shareAppBTN).setVisibility(View.VISIBLE);
                    ((RobotoRegular) DialogView.findViewById(R.id.rateUsQuestion)).setText(getString(R.string.rateus_question3));
                    ((RobotoRegular) DialogView.findViewById(R.id.rateUsAnswer)).setText(getString(R.string.rateus_Answer3));
                    break;
            }
        }

    }

    /**
     * Compares the class name of each running service with the requested class and stops at the
     * first match. Integer.MAX_VALUE asks for the full list without a limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands three ad unit ids from AdsConstant to the NativeBannerView, which does the actual
     * loading.
     */
    private void loadAd() {
        bannerview = findViewById(R.id.native_banner_view);
        bannerview.loadAd(AdsConstant.Companion.getNative_banner_main_Activity(),
                AdsConstant.Companion.getAdmob_native(),
                AdsConstant.Companion.getFacebook_banner_native());
    }

    /**
     * Order matters here. setContentView must run before any findViewById, prefs must be set
     * before onResume reads it, and the tab views must exist before selectetab(0) runs further
     * down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadAd();
        AudienceNetworkAds.initialize(this);
        // mkdir creates only the last directory of the path, so the parent must already exist for
        // the folder to appear.
        File file =new File(StreamingConst.Companion.getSTORAGE_PATH());
        if(!file.exists()){
            file.mkdir();
        }
        instance = this;
        // The preferences named after the app hold the rate dialog state and the Twitch login
        // data. They are separate from the booster_prefs file opened below.
        prefs = getSharedPreferences(getString(R.string.app_name), 0);
        loadingpanel = findViewById(R.id.loadingpanel);
        initTabs();

        TinyDB tDB = new TinyDB(this);
        // If the screen dimmer service is running, it is told to stop by sending ACTION_STOP
        // through startService. Calling stopService is not used for this.
        if (isMyServiceRunning(ScreenDimmer.class)) {
            Intent hideService = new Intent(getApplicationContext(), ScreenDimmer.class);
            hideService.setAction(ScreenDimmer.ACTION_STOP);
            startService(hideService);
        }
        /*Getting shared preferences*/
        sharedpreferences = getSharedPreferences("booster_prefs", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        modeManager = ModeManager.getInstance(this);
        // Sets the mode for this app's own package name to "Long Play" in the shared ModeManager.
        modeManager.setAppMode(this.getPackageName(), "Long Play");
        /*Advertisement */
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Removes every entry from the manager's appModes map, one at a time, through its
        // iterator.
        Iterator<Map.Entry<String, ConfigurationModes>> iterator = modeManager.appModes.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }

        // Starts the permission chain. If overlay drawing is already allowed, the chain continues
        // straight into onActivityResult. Otherwise a dialog asks for overlay access first.
        askForSystemOverlayPermission();

        // Paired with SystemInformation.unregisterReciever in onDestroy.
        SystemInformation.loadSystemInformation(this, null);

        scrollview_apps = findViewById(R.id.scrollview_apps);
        removetooltip = findViewById(R.id.removetooltip);
        // Fills the gift box from the feed. It needs the gift box views, which setContentView has
        // already inflated.
        SaveApps(GiftBoxFeed.apps());

        pager = findViewById(R.id.viewPager);
        // MyPagerAdapter exposes firstFragment, which onBackPressed and removetooltipmain reach
        // through pager.getAdapter().
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), getPackageManager()));
        TabLayout tabhost = findViewById(R.id.tab_host);
        // Give the TabLayout the ViewPager
        tabhost.setupWithViewPager(pager);
        // Titles are set after setupWithViewPager because linking the pager rebuilds the tabs from
        // the adapter.
        if (tabhost.getTabCount() > 0) {
            tabhost.getTabAt(0).setText("Games");
            tabhost.getTabAt(1).setText("Settings");

        }

        //getting the screen height of the device
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenheight = displayMetrics.heightPixels;

        // On API 21 and up this may show the usage-access dialog on top of whatever the permission
        // chain has opened.
        if (Build.VERSION.SDK_INT >= 21) {
            grauntsystmapp_permission();
        }
        // The rate-or-exit dialog is inflated once and kept in DialogView, so onResume can switch
        // its buttons without rebuilding it.
        DialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        main_dialog = new Dialog(this, R.style.CustomAlertDialog);
        main_dialog.setContentView(DialogView);
        RelativeLayout exitBtn = DialogView.findViewById(R.id.exitBTN);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout rateBtn = DialogView.findViewById(R.id.rateBtn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page for this package if any app can handle the market URI. The
                // state moves to 2 either way, even if nothing opened.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + getPackageName()));
                if (goToMarket.resolveActivity(getPackageManager()) != null) {
                    startActivity(goToMarket);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getString(R.string.rate_dialog_state), 2);
                editor.commit();
            }
        });

        DialogView.findViewById(R.id.shareAppBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text containing the store link. The chooser only starts if some app
                // accepts ACTION_SEND with text/plain.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this game booster at: https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(sendIntent);
                }
            }
        });

        DialogView.findViewById(R.id.alreadyBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 3 means only the share button shows from now on. The activity then closes.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(getString(R.string.rate_dialog_state), 3);
                editor.commit();
                finish();
            }
        });

        // Marks the first tab as selected before the user has swiped.
        selectetab(0);

        // onPageScrolled fires on every scroll frame with the left-most visible page, so
        // currentTab follows drags. onPageSelected swaps the tab icons only once a page settles.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentTab = position;
            }

            @Override
            public void onPageSelected(int position) {
                selectetab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //FACEBOOK IMPLEMENTATION
        callbackManager = CallbackManager.Factory.create();
        // The callback acts only when the login granted at least one permission. Each denied
        // permission is shown in its own toast, and 500 ms later the streaming dialog reloads the
        // Facebook profile, pages and groups.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (!loginResult.getRecentlyGrantedPermissions().isEmpty()) {
                            for (String permission :
                                    loginResult.getRecentlyGrantedPermissions()) {
                                Log.d("MyMessage", "Facebook Granted permission : " + permission);
                            }
                            for (String permission :
                                    loginResult.getRecentlyDeniedPermissions()) {
                                Toast.makeText(MainActivity.this, "Permission denied : " + permission, Toast.LENGTH_LONG).show();
                            }
                            // A Handler made without a Looper uses the current thread's looper, so
                            // on the main thread the refresh runs on the UI thread.
                            new Handler().postDelayed(() -> {
                                if (streamListDialog != null)
                                    streamListDialog.updateUserFacebookInfo();
                            }, 500);
                        }

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(MainActivity.this, "Error in facebook logging please change facebook account or check internet connection!", Toast.LENGTH_LONG).show();
                        Log.e("FacebookCallback", e.getLocalizedMessage());
                        Log.e("FacebookCallback", e.getMessage());
                    }
                });

    }


    /**
     * Posts to the main looper, so callers on any thread can show a toast safely.
     */
    private void showToast(String message) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = () -> Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        mainHandler.post(myRunnable);
    }

    /**
     * Only positions 0 and 1 change the icons. Any other value leaves them as they were.
     */
    public void selectetab(int position) {
        if (position == 0) {
            tab1_selected.setVisibility(View.VISIBLE);
            tab1_unselected.setVisibility(View.GONE);
            tab2_selected.setVisibility(View.GONE);
            tab2_unselected.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            tab1_selected.setVisibility(View.GONE);
            tab1_unselected.setVisibility(View.VISIBLE);
            tab2_selected.setVisibility(View.VISIBLE);
            tab2_unselected.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves usage-stats access from AppOpsManager. MODE_ALLOWED counts as granted. MODE_DEFAULT
     * falls back to the PACKAGE_USAGE_STATS permission check. Any other mode counts as denied and
     * brings up the dialog.
     */
    public void grauntsystmapp_permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean granted = false;
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
            }

            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
            if (!granted) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                // The dialog cannot be cancelled, so the user must tap OK. OK opens the system
                // usage-access screen if one exists on the device.
                builder.setTitle("App Usage Access Permission")
                        .setMessage(fromHtml("<font color='#000000'>Allow this permission to show bubble while playing game.</font>"))
                        .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                if(intent.resolveActivity(getPackageManager())!=null){
                                    startActivityForResult(intent, PERMISSION_USAGE_ACCESS_SETTINGS_CODE);

                                }
                            }
                        })
                        .setCancelable(false);
                // show() returns the created dialog. Its window background is then made white so
                // the black HTML text stays readable.
                builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }


    /**
     * The package: URI opens this app's own entry in the write-settings screen. The result comes
     * back under WRITE_SYSTM_SETTING.
     */
    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        if(intent.resolveActivity(getPackageManager())!=null){
            startActivityForResult(intent,  WRITE_SYSTM_SETTING);
        }
    }




    /**
     * On API 24 and up, FROM_HTML_MODE_LEGACY gives the same parsing as the one-argument call used
     * on older versions.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }else {
            result = Html.fromHtml(html);
        }
        return result;
    }




    /**
     * Runs only above API 23, because the check is strictly greater than M. The result returns
     * under WRITE_SYSTM_SETTING, where Do Not Disturb is checked again and this dialog is shown
     * again until access is granted.
     */
    private void requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle("Permission")
                    .setMessage(fromHtml("<font color='#000000'>Enable \"Do Not Disturb\" to automatically change your settings for better gaming experience.</font>"))
                    .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            if(intent.resolveActivity(getPackageManager())!=null) {
                                startActivityForResult(intent,  WRITE_SYSTM_SETTING);
                            }
                        }
                    })
                    .setCancelable(false);
            builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

    }

    /**
     * Request code 4532 matches no branch of onActivityResult, so the result goes to
     * callbackManager.
     */
    public void requestnotificationlistnerpermission(){
        Intent intent=new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        if(intent.resolveActivity(getPackageManager())!=null){
            startActivityForResult(intent,4532);

        }
    }
    /**
     * The branches are tried in order: Google sign-in, overlay, write settings, then everything
     * else. A sign-in that comes back with a result other than OK, or with no extras, matches no
     * branch and falls to callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==RC_SIGN_IN && resultCode == RESULT_OK&& data != null && data.getExtras()!=null){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }else if(requestCode==DRAW_OVER_OTHER_APP_PERMISSION){
            // With overlay drawing granted, the next step is write access. If write access is
            // already held, this branch ends without asking for Do Not Disturb.
            if(Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)){
                if(!Settings.System.canWrite(this)){

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Permission")
                            .setMessage(fromHtml("<font color='#000000'>Allow write setting permission so that app can set different setting for game boost.</font>"))
                            .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    openAndroidPermissionsMenu();
                                }
                            })
                            .setCancelable(false);
                    builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                }

            }else{
                if(Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)){
                    return;
                }
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("Permission")
                        .setMessage(fromHtml("<font color='#000000'>You must allow this permission for app to work.</font>"))
                        .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Permissionutilts.requestAlertWindowPermission(MainActivity.this);
                            }
                        })
                        .setCancelable(false);
                builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            }
        }
        else if (requestCode == WRITE_SYSTM_SETTING) {
            // Once write access is granted, Do Not Disturb access is requested next if it is
            // missing. Without write access the user is sent back to the write-settings screen
            // through a non-cancelable dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        if (!checknotificationpermission()) {
                            requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
                        }
                    }
                    else{
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                        } else {
                            builder = new AlertDialog.Builder(this);
                        }
                        builder.setTitle("Permission")
                                .setMessage(fromHtml("<font color='#000000'>You must allow this permission for app to work.</font>"))
                                .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAndroidPermissionsMenu();
                                    }
                                })
                                .setCancelable(false);
                        builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checknotificationpermission()) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Permission")
                            .setMessage(fromHtml("<font color='#000000'>You must enable this permission for app to work Or else app will crash.</font>"))
                            .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
                                }
                            })
                            .setCancelable(false);
                    builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws an ApiException if sign-in failed, and the catch below swallows it. On
     * success the email becomes the selected account on the credential that googleSignIn put into
     * StreamingConst before launching the intent. 500 ms later the open streaming dialog shows the
     * account.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                mGmailChosenAccountName = account.getEmail();
                StreamingConst.Companion.getCredential().setSelectedAccountName(mGmailChosenAccountName);
                new Handler().postDelayed(() -> {
                    if (streamListDialog != null) {
                        streamListDialog.updateUserYoutubeInfo(account);
                    }
                }, 500);

            }
        } catch (Exception e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e(TAG, "");
        }
    }

    /**
     * Returns false at API 23 and below, because the check is strictly greater than M. Callers
     * treat that as "not granted".
     */
    public boolean checknotificationpermission(){

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            boolean result = mNotificationManager.isNotificationPolicyAccessGranted();
            return  result;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity goes away keeps its window from outliving the
        // activity.
        if (main_dialog != null)
            main_dialog.dismiss();
        SystemInformation.unregisterReciever();
        super.onDestroy();
    }

    /**
     * Click handler for the gift box back control. It behaves exactly like the system back key.
     */
    public void onGiftBoxBack(View view) {
        onBackPressed();
    }

    /**
     * Each back press closes one layer, in this order: the open gift box list, then the first
     * fragment's ad panel when its boosting layout is hidden. Only after that does the
     * interstitial or the rating dialog appear. Any exception is logged to Crashlytics instead of
     * crashing.
     */
    @Override
    public void onBackPressed() {
        try {
            // Back on any tab other than the first moves the pager to the first page and then
            // continues the checks below.
            if(currentTab!=0)
                pager.setCurrentItem(0);
            if (scrollview_apps.getVisibility() == View.VISIBLE) {
                scrollview_apps.setVisibility(View.GONE);
                return;
            }
            MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
            FirstFragment firstFragment = adapter.firstFragment;
            // When the boosting layout is hidden, back never goes on to the ad or rating. It
            // returns here whether or not the ad panel needed switching.
            if (firstFragment.boosting_layout.getVisibility() == View.GONE) {
                if(firstFragment.nativeaddpanel.getVisibility()==View.VISIBLE){
                    firstFragment.selectAddLayout();
                }
                return;
            }
            // When no ad is ready, the rating dialog shows right away. When an ad is shown, the
            // listener set below brings up the rating dialog after the ad closes.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                showRating();
            }

            /*Method Override for back press when add is dissmissed*/
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    showRating();
                }
            });

        } catch (Exception e) {
            Crashlytics.log("MAIN ACTIVITY ON BACK PRESS  " + e.toString());
        }
    }

    /**
     * Once rate_dialog_isShown is stored as true, back exits directly without the dialog.
     */
    public void showRating() {
        if (!prefs.getBoolean(getString(R.string.rate_dialog_isShown), false)) {
            main_dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Each feed entry is parsed on its own. A missing key, a wrong type, or a null object from
     * optJSONObject throws inside the try, so only that entry is skipped. For example, an entry
     * with Featureapp 1 becomes featureapp, and one with Featureapp 0 is appended to templist.
     */
    public void SaveApps(final JSONArray apps) {
        for (int i = 0; i < apps.length(); i++) {
            try {
                JSONObject object = apps.optJSONObject(i);
                GiftBoxApp app = new GiftBoxApp();
                app.setName(object.getString("Name"));
                app.setIcon_URL(object.getString("Icon"));
                app.setFeature_Image_URL(object.getString("FeatureImage"));
                app.setDescription(object.getString("Description"));
                app.setFeaturedApp(object.getInt("Featureapp") != 0);
                app.setAppURL(object.getString("AppUrl"));
                // Rating is read as an int and stored as text. A value such as 4 becomes "4".
                app.setRating(String.valueOf(object.getInt("Rating")));
                app.setNo_Of_Reviews(object.getInt("NoOfReviews"));
                if (app.FeaturedApp) {
                    featureapp = app;
                } else
                    templist.add(app);

            } catch (Exception e) {
                Log.e("MyMessage", "ERROR IN LOOP : " + e.toString());
            }

        }
        app_recycler = findViewById(R.id.store_recyclerview);
        mAdapter_app = new GiftBox_Main_AppAdapter(templist, this);
        // Vertical scrolling is turned off so the list sits at full height inside scrollview_apps
        // and scrolls together with it.
        LinearLayoutManager mLayoutManager_Apps = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        app_recycler.setLayoutManager(mLayoutManager_Apps);
        app_recycler.setItemAnimator(new DefaultItemAnimator());
        app_recycler.setAdapter(mAdapter_app);
        mAdapter_app.notifyDataSetChanged();

        // The featured banner is wired up only when the feed contained at least one featured
        // entry. Otherwise the image keeps its layout defaults.
        if (featureapp != null) {
            feature_image = findViewById(R.id.feature_image);
            feature_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri webpage = Uri.parse(featureapp.AppURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
            // Any exception from starting the Glide load is ignored, so the banner simply stays
            // empty.
            try {
                Glide.with(this).load(featureapp.Feature_Image_URL).into(feature_image);
            } catch (Exception e) {

            }

        }

        // The tapped position indexes templist, which is the list the adapter was built from. It
        // opens that app's URL if some app can view it.
        app_recycler.addOnItemTouchListener(new RecyclerTouchListener(this, app_recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Uri webpage = Uri.parse(templist.get(position).AppURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }


    /**
     * INVISIBLE hides the views but keeps their space, so the layout does not jump when
     * enablegiftboxview shows them again.
     */
    public void disablegiftboxview() {
        feature_image = findViewById(R.id.feature_image);
        if (feature_image != null)
            feature_image.setVisibility(View.INVISIBLE);
        if (app_recycler != null)
            app_recycler.setVisibility(View.INVISIBLE);
    }




    /**
     * When an ad is loaded and ads are not removed, the ad covers the switch, and the views
     * reappear in onAdClosed. Otherwise they appear at once. The listener set here replaces any
     * listener that onBackPressed installed earlier.
     */
    public void enablegiftboxview() {
        if (mInterstitialAd.isLoaded()&&!isAdsRemoved) {
            mInterstitialAd.show();
        }
        else {
            feature_image = findViewById(R.id.feature_image);
            if (feature_image != null)
                feature_image.setVisibility(View.VISIBLE);
            if (app_recycler != null)
                app_recycler.setVisibility(View.VISIBLE);
        }
        if(!isAdsRemoved) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    feature_image = findViewById(R.id.feature_image);
                    if (feature_image != null)
                        feature_image.setVisibility(View.VISIBLE);
                    if (app_recycler != null)
                        app_recycler.setVisibility(View.VISIBLE);
                }
            });
        }

    }



    /**
     * Below API 23 no dialog is shown even when Permissionutilts reports no overlay permission,
     * because the builder is only used on M and up.
     */
    private void askForSystemOverlayPermission() {
        // Overlay access is not asked for when drawing is already allowed. Below M no dialog is
        // built at all.
        if(Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)){
            // Access granted before this screen opened: the chain goes on as after the overlay result.
            onActivityResult(DRAW_OVER_OTHER_APP_PERMISSION, RESULT_OK, null);
            return;
        }
        if (!Permissionutilts.hasAlertWindowPermission(this)) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setTitle("Permission")
                        .setMessage(fromHtml("<font color='#000000'>Enable \"System Overlay\" permission</font>"))
                        .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Permissionutilts.requestAlertWindowPermission(MainActivity.this);
                            }
                        })
                        .setCancelable(false);
                builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }

        }
    }

    /**
     * Removes both this activity's tooltip and the first fragment's tooltip if it is showing, and
     * hides the overlay that captured the tap.
     */
    public void removetooltipmain(View view) {
        if (this.tooltipview != null)
            tooltipview.remove();
        removetooltip.setVisibility(View.GONE);
        MyPagerAdapter pageAdapter = (MyPagerAdapter) pager.getAdapter();
        FirstFragment firstfragment = pageAdapter.firstFragment;
        if (firstfragment != null && firstfragment.tooltipview != null && firstfragment.tooltipview.getIsVisible()) {
            firstfragment.tooltipview.remove();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainactivity_menu, menu);
        return true;
    }



    public void openGifBox(View view) {
        startActivity(new Intent(MainActivity.this, GiftBoxActivity.class));
    }

    /**
     * Battery saving mode blocks streaming. Otherwise the game picker opens in streaming mode, and
     * a pick leads on to StreamingistDialog.
     */
    public void startStreaming(View view) {
        TinyDB db=new TinyDB(this);
        if(!db.getBoolean(getString(R.string.batterySavingMode),false)) {
            gameListDialog = new GameListDialog(this, true);
            gameListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (gameListDialog != null)
                        gameListDialog.dismiss();
                }
            });
            gameListDialog.show();
        }
        else{
            showToast("To start live streaming, first disable battery saving mode in settings");
        }
    }

    /**
     * Same gate as startStreaming. The picker opens in recording mode, and a pick leads to
     * RecordingSettingsDialog.
     */
    public void screenrecord(View view) {
        TinyDB db=new TinyDB(this);
        if(!db.getBoolean(getString(R.string.batterySavingMode),false)) {
            gameListDialog = new GameListDialog(this,false);
            gameListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (gameListDialog != null)
                        gameListDialog.dismiss();
                }
            });
            gameListDialog.show();
        }
        else{
            showToast("To record screen, first disable battery saving mode in settings");
        }
    }

    /**
     * Returns true below API 23, and also when the context or the array is null. Otherwise it
     * returns false at the first permission that is not granted.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The field is emptied at once, so readers on the UI thread see an empty list until the worker
     * thread assigns the database result. If an app is missing, its row is deleted and a fresh
     * load starts on a new thread. For example, with three saved games where the second is
     * uninstalled, the first gets its icon and the reload then finds two rows.
     */
    private void getDatabaseGames() {
        gamesList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Database database = new Database(MainActivity.this);
                gamesList = database.getAllAppsForOverlay();
                for (int i = 0; i < gamesList.size(); i++) {
                    try {
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(gamesList.get(i).getPackageName(), 0);
                        if (applicationInfo != null) {
                            gamesList.get(i).setIcon(applicationInfo.loadIcon(getPackageManager()));
                        } else {
                            // app is gone, drop it and reload the list
                            database.deleteApp(gamesList.get(i).getPackageName());
                            getDatabaseGames();
                            break;
                        }
                    } catch (Exception e) {
                        database.deleteApp(gamesList.get(i).getPackageName());
                        getDatabaseGames();
                        break;
                    }
                }
                // BackgroundService starts on the UI thread only when at least one saved game is
                // left. Because of the break above, this thread still reaches this check after a
                // removal.
                if (gamesList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, BackgroundService.class);
                            startService(intent);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That is the
     * only case that returns false.
     */
    private Boolean isPackageExisted(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * isStreaming decides the title and which dialog a pick opens: StreamingistDialog when true,
     * RecordingSettingsDialog when false. The grid shows the activity's gamesList as it stands
     * when the dialog is created.
     */
    class GameListDialog extends AppCompatDialog implements ListItemClickListener {
        private Context mConext;
        private TextView heading, textView3;
        private GridView gameListView;
        private GameListAdapter mAdapter;
        private Boolean isStreaming;
        public GameListDialog(Context context,Boolean isStreaming) {
            super(context);
            this.mConext = context;
            this.isStreaming=isStreaming;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.dialog_layout);
            heading = findViewById(R.id.heading);
            textView3 = findViewById(R.id.textView3);
            gameListView = findViewById(R.id.gameListView);
            if(!isStreaming)
                heading.setText("Select Game to Record");
            // The empty-state text shows only when no saved games are available.
            textView3.setVisibility(gamesList.size() > 0 ? View.GONE : View.VISIBLE);
            mAdapter = new GameListAdapter(MainActivity.this, gamesList,isStreaming);
            gameListView.setAdapter(mAdapter);
            mAdapter.setListener(this);
        }

        @Override
        public void clickItem(View view) {

        }

        /**
         * The bounds check protects against a gamesList that was reloaded in the meantime. This
         * dialog dismisses itself after every click, including an out-of-range one, and the child
         * dialog's cancel listener dismisses it again.
         */
        @Override
        public void clickItem(int index, View view) {
            if (index < gamesList.size()) {
                if(isStreaming) {
                    // The streaming dialog is built for each pick, with the picked game.
                    streamListDialog = new StreamingistDialog(MainActivity.this, gamesList.get(index));
                    streamListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            GameListDialog.this.dismiss();
                        }
                    });
                    streamListDialog.show();
                }
                else{
                    // The recording dialog is built the same way.
                    recordingDialog=new RecordingSettingsDialog(MainActivity.this,gamesList.get(index));
                    recordingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            GameListDialog.this.dismiss();
                        }
                    });
                    recordingDialog.show();
                }




            }
            this.dismiss();
        }

        @Override
        public void onDeleteItem(int index) {
        }
    }

    /**
     * Shows one login card per platform. Each card reflects the saved session: the last Google
     * account, the current Facebook token, or the Twitch flag in preferences. Once logged in, "go
     * live" stores the chosen target in StreamingConst and opens StreamSettingDialog for
     * appToRecord. The activity refreshes this dialog when a login finishes elsewhere.
     */
    public class StreamingistDialog extends AppCompatDialog implements PopupMenu.OnMenuItemClickListener {

        private MaterialSpinner ingestServerList;

        private Spinner groupListSpinner;
        private RelativeLayout youtubeContainer;
        private RelativeLayout twitchContainer;
        private RelativeLayout facebookContainer;
        private ImageView facebookIcon;
        private ImageView twitch_icon;
        private ImageView youtube_icon;
        private ImageView twitch_profile_icon;
        private ImageView youtube_profile_icon;
        private CircleImageView facebookProfileImage;
        private CircleImageView youtubeProfileImage;
        private CircleImageView twitchProfileImage;
        private LinearLayout youtubeLoginLayout;
        private LinearLayout twitchLoginLayout;
        private CircleImageView facebookProfileImageIcon;
        private ImageButton overflow, youtubeOverflow, twitchOverflow;
        private TextView youtubeMsg;
        private RobotoRegular twitchMsg, facebookMsg;
        private boolean isLoggedInFacebook = false;
        private boolean isYoutubeLoggedIn = false;
        private LinearLayout fbLoginLayout;
        private Spinner pageListSpinner;
        Spinner streamToOptionSpinner;
        private LinearLayout streamToLayoutMsgs;
        private RobotoRegular streamToMsg, streamToSubMsg, fbGoLive, twitchGoLive, notFoundMsg;
        private String logoutSelection = "";
        private App appToRecord;
        private CardView twitchStreamServerPanel;


        public StreamingistDialog(Context context, App appToRecord) {
            super(context);
            this.appToRecord = appToRecord;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.stream_dialog_layout);
            facebookContainer = findViewById(R.id.facebookContainer);
            youtube_icon = findViewById(R.id.youtube_icon);
            youtube_profile_icon = findViewById(R.id.youtube_profile_icon);
            streamToOptionSpinner = findViewById(R.id.streamToOptionSpinner);
            youtubeProfileImage = findViewById(R.id.youtubeProfileImage);
            pageListSpinner = findViewById(R.id.pageListSpinner);
            youtubeMsg = findViewById(R.id.youtubeMsg);
            youtubeContainer = findViewById(R.id.youtubeContainer);
            groupListSpinner = findViewById(R.id.groupListSpinner);
            fbGoLive = findViewById(R.id.fbGoLive);
            twitchContainer = findViewById(R.id.twitchContainer);
            youtubeLoginLayout = findViewById(R.id.youtubeLoginLayout);
            twitchGoLive = findViewById(R.id.twitchGoLive);
            ingestServerList = findViewById(R.id.ingestServerList);
            youtubeOverflow = findViewById(R.id.youtubeOverflow);
            overflow = findViewById(R.id.overflow);
            twitchOverflow = findViewById(R.id.twitchOverflow);
            notFoundMsg = findViewById(R.id.notFoundMsg);
            twitch_icon = findViewById(R.id.twitch_icon);
            streamToLayoutMsgs = findViewById(R.id.streamToLayoutMsgs);
            twitchLoginLayout = findViewById(R.id.twitchLoginLayout);
            twitch_profile_icon = findViewById(R.id.twitch_profile_icon);
            facebookProfileImageIcon = findViewById(R.id.facebookProfileImageIcon);
            twitchMsg = findViewById(R.id.twitchMsg);
            streamToSubMsg = findViewById(R.id.streamToSubMsg);
            fbLoginLayout = findViewById(R.id.fbLoginLayout);
            streamToMsg = findViewById(R.id.streamToMsg);
            facebookIcon = findViewById(R.id.facebookIcon);
            facebookProfileImage = findViewById(R.id.facebookProfileImage);
            twitchStreamServerPanel = findViewById(R.id.twitchStreamServerPanel);
            twitchProfileImage = findViewById(R.id.twitchProfileImage);
            facebookMsg = findViewById(R.id.facebookMsg);

            // The YouTube panel starts hidden. It is shown only when a signed-in Google account is
            // found.
            youtubeLoginLayout.setVisibility(View.GONE);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.this);
            if (account == null) {
                youtubeLogout();
            } else {
                updateUserYoutubeInfo(account);
            }
            updateUserFacebookInfo();
            updateUserTwitchInfo();
            // Spinner position 0 streams to the user's wall, 1 to a page, and 2 to a group. For
            // pages and groups, the chosen list index is saved too. For example, picking "page"
            // and the third page stores PAGE with index 2.
            fbGoLive.setOnClickListener(v -> {
                int selectedIndex = streamToOptionSpinner.getSelectedItemPosition();
                switch (selectedIndex) {
                    case 0:
                        StreamingConst.Companion.setCurrentStreamToType(StreamToType.WALL);
                        break;
                    case 1:
                        StreamingConst.Companion.setCurrentStreamToType(StreamToType.PAGE);
                        StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(pageListSpinner.getSelectedItemPosition());
                        break;
                    case 2:
                        StreamingConst.Companion.setCurrentStreamToType(StreamToType.GROUP);
                        StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(groupListSpinner.getSelectedItemPosition());
                        break;
                }
                openStreamDialog("facebook");
            });
            // When logged in, this does the same as fbGoLive. When not, it starts a Facebook login
            // with public_profile, and the result comes back through callbackManager to the
            // callback set up in onCreate.
            facebookContainer.setOnClickListener(v -> {
                if (isLoggedInFacebook) {
                    int selectedIndex = streamToOptionSpinner.getSelectedItemPosition();
                    switch (selectedIndex) {
                        case 0:
                            StreamingConst.Companion.setCurrentStreamToType(StreamToType.WALL);
                            break;
                        case 1:
                            StreamingConst.Companion.setCurrentStreamToType(StreamToType.PAGE);
                            StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(pageListSpinner.getSelectedItemPosition());
                            break;
                        case 2:
                            StreamingConst.Companion.setCurrentStreamToType(StreamToType.GROUP);
                            StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(groupListSpinner.getSelectedItemPosition());
                            break;
                    }
                    openStreamDialog("facebook");
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList(facebookPermissions));
                }
            });
            youtubeContainer.setOnClickListener(v -> {
                if (!isYoutubeLoggedIn)
                    googleSignIn();
                else
                    openStreamDialog("youtube");
            });
            // Opens the Twitch login only when preferences say the user is not logged in. A
            // logged-in user goes live through twitchGoLive instead.
            twitchContainer.setOnClickListener(v -> {
                StreamingConst.Companion.isInternetAvailable();
                Boolean isLoged = getSharedPreferences(getString(R.string.app_name), 0).getBoolean(getString(R.string.user_twitch_login), false);
                if (isLoged == false) {
                    twitchLogIn();
                }
            });
            // The stream URL is the server's template, with its key placeholder already removed,
            // followed by the user's stream key. For example, a template ending in "/app/" plus
            // key k gives ".../app/k". The spinner index matches the server list because both are
            // filled in the same loop.
            twitchGoLive.setOnClickListener(v -> {
                if (StreamingConst.Companion.getIngestServers().size() > 0) {
                    int selectedIndex = ingestServerList.getSelectedIndex();
                    StreamingConst.Companion.setSTREAM_URL(StreamingConst.Companion.getIngestServers().get(selectedIndex).getUrlTemplates() + StreamingConst.Companion.getUserTwitchChannel().getUserStreamKey());
                    openStreamDialog("twitch");
                } else {
                    Toast.makeText(MainActivity.this, "Please wait we are getting stream servers!!!", Toast.LENGTH_SHORT).show();
                }
            });
            // Each overflow button records its platform before opening the shared popup menu.
            // onMenuItemClick reads that value to decide which account to log out.
            overflow.setOnClickListener(v -> {
                logoutSelection = "facebook";
                showMenu(v);
            });
            youtubeOverflow.setOnClickListener(v -> {
                logoutSelection = "youtube";
                showMenu(v);
            });
            twitchOverflow.setOnClickListener(v -> {
                logoutSelection = "twitch";
                showMenu(v);
            });
            // Position 0 hides both lists and their messages. Positions 1 and 2 show the page list
            // or the group list, or a "not found" message when that list is empty.
            streamToOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            pageListSpinner.setVisibility(View.GONE);
                            groupListSpinner.setVisibility(View.GONE);
                            notFoundMsg.setVisibility(View.GONE);
                            streamToLayoutMsgs.setVisibility(View.GONE);
                            break;
                        case 1:
                            showFbPageList();
                            break;
                        case 2:
                            showFbGroupList();
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Puts the YouTube card back into its logged-out look and clears isYoutubeLoggedIn, so the
         * next tap starts sign-in again.
         */
        final void youtubeLogout() {
            isYoutubeLoggedIn = false;
            youtubeOverflow.setVisibility(View.GONE);
            youtube_icon.setVisibility(View.VISIBLE);
            youtube_profile_icon.setVisibility(View.GONE);
            youtubeProfileImage.setImageResource(R.drawable.user);
            youtubeMsg.setText("Log in with youtube");
            youtubeLoginLayout.setVisibility(View.GONE);
        }

        /**
         * The OAuth credential is created before the sign-in intent starts, so
         * handleGoogleSignInResult has a credential to attach the chosen email to. The result
         * returns under RC_SIGN_IN.
         */
        private void googleSignIn() {
            StreamingConst.Companion.setCredential(GoogleAccountCredential.usingOAuth2(
                    MainActivity.this, Arrays.asList(StreamingConst.Companion.getSCOPES())));
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            Intent signInIntent = GoogleSignIn.getClient(MainActivity.this, gso).getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

        private void showMenu(View v) {
            PopupMenu popup = new PopupMenu(MainActivity.this, v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.facebook_menu);
            popup.show();
        }

        /**
         * Each logout asks for confirmation first. Facebook sends a DELETE on the user's
         * permissions and logs out once the request completes. YouTube signs out of the Google
         * client. Twitch only clears the login flag in preferences. logoutSelection is reset right
         * after the dialog appears, because the confirm handlers do not read it.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item == null)
                return false;
            switch (item.getItemId()) {
                case R.id.logout:
                    if (logoutSelection == "facebook") {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you really want to logout?");
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                                    new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse graphResponse) {
                                            LoginManager.getInstance().logOut();
                                            updateUserFacebookInfo();
                                            dismiss();
                                        }
                                    }).executeAsync();
                        });
                        builder.setNegativeButton("NO", (dialog, which) -> {
                            dialog.dismiss();
                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    } else if (logoutSelection == "youtube") {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you really want to logout?");
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                            GoogleSignIn.getClient(MainActivity.this, gso).signOut()
                                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            youtubeLogout();
                                            dismiss();
                                        }
                                    });
                        });
                        builder.setNegativeButton("NO", (dialog, which) -> {
                            dialog.dismiss();
                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    } else if (logoutSelection == "twitch") {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you really want to logout?");
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(getString(R.string.user_twitch_login), false);
                            editor.commit();
                            dialog.dismiss();
                            updateUserTwitchInfo();
                        });
                        builder.setNegativeButton("NO", (dialog, which) -> {
                            dialog.dismiss();
                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                    logoutSelection = "";
                    return true;
            }
            return false;
        }

        /**
         * Switches the YouTube card to its logged-in look. It shows the account's photo when there
         * is one, and the bundled default image otherwise.
         */
        public void updateUserYoutubeInfo(GoogleSignInAccount account) {
            youtubeOverflow.setVisibility(View.VISIBLE);
            youtube_icon.setVisibility(View.GONE);
            youtube_profile_icon.setVisibility(View.VISIBLE);
            youtubeMsg.setText(account.getDisplayName());
            if (account.getPhotoUrl() != null)
                Glide.with(MainActivity.this).load(account.getPhotoUrl()).into(youtubeProfileImage);
            else
                youtubeProfileImage.setImageResource(R.drawable.gmail_profile_image);
            isYoutubeLoggedIn = true;
            youtubeLoginLayout.setVisibility(View.VISIBLE);
        }

        /**
         * When the Twitch flag is set, the channel is rebuilt from preferences, with "N/A" for any
         * missing key. Ingest servers are fetched if none are cached. The server panel stays
         * hidden until servers exist, and GetIngestServer's result shows it later. When the flag
         * is clear, the card goes back to its logged-out look.
         */
        public void updateUserTwitchInfo() {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), 0);
            if (prefs.getBoolean(getString(R.string.user_twitch_login), false) == true) {
                if (StreamingConst.Companion.getIngestServers().size() < 1)
                    new GetIngestServer().execute();
                else {
                    ArrayList<String> names = new ArrayList<>();
                    for (TwitchIngestServer i :
                            StreamingConst.Companion.getIngestServers()) {
                        names.add(i.getName());
                    }
                    showIngestServres(names);
                }
                StreamingConst.Companion.setUserTwitchChannel(new TwitchUserChannel());
                StreamingConst.Companion.getUserTwitchChannel().setId(prefs.getString(getString(R.string.user_twitch_channel_id), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setLogoUrl(prefs.getString(getString(R.string.user_twitch_channel_logo), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setDisplayName(prefs.getString(getString(R.string.user_twitch_display_name), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUsername(prefs.getString(getString(R.string.user_twitch_name), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUserEmail(prefs.getString(getString(R.string.user_twitch_email), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUserStreamKey(prefs.getString(getString(R.string.user_twitch_stream_key), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUserTwitchUrl(prefs.getString(getString(R.string.user_twitch_url), "N/A"));
                StreamingConst.Companion.setUserAuthToken(prefs.getString(getString(R.string.user_twitch_auth), "N/A"));

                twitch_icon.setVisibility(View.GONE);
                twitchLoginLayout.setVisibility(View.VISIBLE);
                twitchOverflow.setVisibility(View.VISIBLE);
                twitch_profile_icon.setVisibility(View.VISIBLE);
                twitchMsg.setText(StreamingConst.Companion.getUserTwitchChannel().getDisplayName());
                if (StreamingConst.Companion.getUserTwitchChannel().getLogoUrl() != null)
                    Glide.with(MainActivity.this).load(StreamingConst.Companion.getUserTwitchChannel().getLogoUrl()).into(twitchProfileImage);
                else
                    twitchProfileImage.setImageResource(R.drawable.user);
                if (StreamingConst.Companion.getIngestServers().size() > 0) {
                    twitchStreamServerPanel.setVisibility(View.VISIBLE);
                }

            } else {
                twitchStreamServerPanel.setVisibility(View.GONE);
                twitchOverflow.setVisibility(View.GONE);
                twitch_icon.setVisibility(View.VISIBLE);
                twitch_profile_icon.setVisibility(View.GONE);
                twitchProfileImage.setImageResource(R.drawable.user);
                twitchMsg.setText("Log in with Twitch");
                twitch_icon.setVisibility(View.VISIBLE);
                twitchLoginLayout.setVisibility(View.GONE);
            }
        }

        /**
         * A token counts as logged in only when it exists and has not expired. Without a cached
         * profile, a new login is started. With one, the card is filled and pages and groups are
         * fetched again.
         */
        public void updateUserFacebookInfo() {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            isLoggedInFacebook = accessToken != null && !accessToken.isExpired();
            if (isLoggedInFacebook) {
                if (Profile.getCurrentProfile() != null) {
                    facebookMsg.setText(Profile.getCurrentProfile().getName());
                    Uri profilePictureUri = Profile.getCurrentProfile().getProfilePictureUri(50, 50);
                    Glide.with(MainActivity.this).load(profilePictureUri).into(facebookProfileImage);
                    facebookProfileImageIcon.setVisibility(View.VISIBLE);
                    facebookIcon.setVisibility(View.GONE);
                    fbLoginLayout.setVisibility(View.VISIBLE);
                    String[] strings = getResources().getStringArray(R.array.facebook_streamTo);
                    StreamToAdapter streamToAdapter = new StreamToAdapter(MainActivity.this, strings);
                    streamToOptionSpinner.setAdapter(streamToAdapter);
                    streamToOptionSpinner.setSelection(0);
                    getUserFacebookPages(accessToken);
                    getUserFacebookGroups(accessToken);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList(facebookPermissions));
                }
            } else {
                facebookProfileImageIcon.setVisibility(View.GONE);
                facebookMsg.setText("Log in with facebook");
                facebookIcon.setVisibility(View.VISIBLE);
                fbLoginLayout.setVisibility(View.GONE);
                facebookProfileImage.setImageResource(R.drawable.user);
            }
        }

        /**
         * The response is parsed on a new thread, and the shared group list is replaced before
         * parsing starts. An exception stops the loop and keeps the groups added so far. The
         * visible list is redrawn only if the "group" option is selected.
         */
        private void getUserFacebookGroups(AccessToken accessToken) {
            String userId = accessToken.getUserId();
            String pathPagination = "/" + userId + "/groups?fields=administrator,picture.type(normal),privacy,name,cover";
            GraphRequest request = new GraphRequest(accessToken, pathPagination, null, HttpMethod.GET, response -> {
                new Thread(() -> {
                    JSONObject jsonObject = response.getJSONObject();
                    StreamingConst.Companion.setUserFbGroups(new ArrayList<>());
                    try {
                        JSONArray groupsArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < groupsArray.length(); i++) {
                            UserFacebookGroup group = new UserFacebookGroup();
                            JSONObject dataObj = groupsArray.getJSONObject(i);
                            group.setId(dataObj.getString("id"));
                            group.setName(dataObj.getString("name"));
                            group.setPrivacy(dataObj.getString("privacy"));
                            // The administrator field is compared as the string "true". Any other
                            // value is stored as false.
                            group.setAdministrator(dataObj.getString("administrator").equals("true") ? true : false);
                            group.setPictureUrl(dataObj.getJSONObject("picture").getJSONObject("data").getString("url"));
                            group.setPictureUrl(dataObj.getJSONObject("cover").getString("source"));
                            StreamingConst.Companion.getUserFbGroups().add(group);
                        }
                        runOnUiThread(() -> {
                            if (streamToOptionSpinner.getSelectedItemPosition() == 2)
                                showFbGroupList();
                        });
                    } catch (Exception ex) {
                        Log.e("facegrouperror", "" + ex.getMessage());
                    }
                }).start();
            });
            request.executeAsync();
        }

        /**
         * Works the same way as the group fetch. The page list is replaced, filled from the
         * response, and redrawn only when the "page" option is selected.
         */
        private void getUserFacebookPages(AccessToken accessToken) {
            String userId = accessToken.getUserId();
            String pathPagination = "/" + userId + "/accounts?fields=picture.type(normal),access_token,name,category";
            GraphRequest request = new GraphRequest(accessToken, pathPagination, null, HttpMethod.GET, response -> {
                new Thread(() -> {
                    JSONObject jsonObject = response.getJSONObject();
                    StreamingConst.Companion.setUserFbPages(new ArrayList<>());
                    try {
                        JSONArray pageData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < pageData.length(); i++) {
                            UserFacebookPage userFacebookPage = new UserFacebookPage();
                            JSONObject page = pageData.getJSONObject(i);
                            userFacebookPage.setId(page.getString("id"));
                            userFacebookPage.setAccessToken(page.getString("access_token"));
                            userFacebookPage.setName(page.getString("name"));
                            userFacebookPage.setCategory(page.getString("category"));
                            userFacebookPage.setCoverPhotoUrl(page.getJSONObject("picture").getJSONObject("data").getString("url"));
                            StreamingConst.Companion.getUserFbPages().add(userFacebookPage);
                        }
                        runOnUiThread(() -> {
                            if (streamToOptionSpinner.getSelectedItemPosition() == 1)
                                showFbPageList();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "" + e.getMessage());
                    }
                }).start();

            });
            request.executeAsync();
        }

        /**
         * The adapter is rebuilt each time, and the selection goes back to the first page. The
         * group spinner is hidden so that only one list shows at a time.
         */
        private void showFbPageList() {
            if (StreamingConst.Companion.getUserFbPages().size() > 0) {
                pageListSpinner.setVisibility(View.VISIBLE);
                notFoundMsg.setVisibility(View.GONE);
                PageListAdapter pageListAdapter = new PageListAdapter(MainActivity.this);
                pageListSpinner.setAdapter(pageListAdapter);
                pageListSpinner.setSelection(0);
                streamToLayoutMsgs.setVisibility(View.VISIBLE);
                streamToMsg.setText("My Pages");
                streamToSubMsg.setText("Select any page to live stream on");
            } else {
                pageListSpinner.setVisibility(View.GONE);
                notFoundMsg.setVisibility(View.VISIBLE);
                streamToLayoutMsgs.setVisibility(View.GONE);
                notFoundMsg.setText("No Page found!");
            }
            groupListSpinner.setVisibility(View.GONE);
        }

        /**
         * Mirrors showFbPageList for groups. The page spinner is hidden afterwards.
         */
        final void showFbGroupList() {
            if (StreamingConst.Companion.getUserFbGroups().size() > 0) {
                groupListSpinner.setVisibility(View.VISIBLE);
                notFoundMsg.setVisibility(View.GONE);
                GroupListAdapter groupListAdapter = new GroupListAdapter(MainActivity.this);
                groupListSpinner.setAdapter(groupListAdapter);
                groupListSpinner.setSelection(0);
                streamToMsg.setText("Joined Groups");
                streamToSubMsg.setText("Select any group to live stream on");
                streamToLayoutMsgs.setVisibility(View.VISIBLE);
            } else {
                streamToLayoutMsgs.setVisibility(View.GONE);
                groupListSpinner.setVisibility(View.GONE);
                notFoundMsg.setVisibility(View.VISIBLE);
                notFoundMsg.setText("No Group found!");
            }
            pageListSpinner.setVisibility(View.GONE);
        }

        /**
         * This dialog is dismissed before the settings dialog opens, so only one of them is on
         * screen.
         */
        private void openStreamDialog(String platform) {
            // The settings dialog is built for each pick, with this app and platform.
            streamDialog = new StreamSettingDialog(MainActivity.this, appToRecord, platform);
            dismiss();
            streamDialog.show();
        }

        private void twitchLogIn() {
            TwitchLoginDialog twitchLogIn = new TwitchLoginDialog(MainActivity.this);
            twitchLogIn.show();
        }

        /**
         * Called from TwitchLoginDialog once the token has been read from the redirect. The task
         * stores the channel data and then refreshes the Twitch card.
         */
        public void getUserTwitchChannelInfo() {
            new GetUserChannerl().execute();
        }

        /**
         * The server panel is shown only once a Twitch channel object exists.
         */
        private void showIngestServres(List<String> list) {
            ingestServerList.setItems(list);
            if (StreamingConst.Companion.getUserTwitchChannel() != null)
                twitchStreamServerPanel.setVisibility(View.VISIBLE);
        }

        /**
         * Fetches the Twitch ingest list. The shared list is replaced only on HTTP 200, and
         * servers whose name starts with "DEPRECATED" are skipped. Errors are swallowed and the
         * task still returns true, so onPostExecute shows whatever names were collected, possibly
         * none.
         */
        private class GetIngestServer extends AsyncTask<Void, Void, Boolean> {
            private ArrayList<String> serverList = new ArrayList<>();

            @Override
            public Boolean doInBackground(Void... voids) {
                HttpsURLConnection urlConnection = null;
                try {
                    URL url = new URL("https://api.twitch.tv/kraken/ingests");
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept", "application/vnd.twitchtv.v5+json");
                    // The Client-ID value is the string resource passed through StreamingConst's
                    // decode helper three times in a row.
                    urlConnection.setRequestProperty("Client-ID", StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(getString(R.string.twitch_client_id)))));
                    urlConnection.connect();
                    int resCode = urlConnection.getResponseCode();
                    if (resCode == 200) {
                        InputStream in = urlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(in));
                        StringBuilder builder = new StringBuilder();
                        String line = reader.readLine();
                        while (line != null) {
                            builder.append(line);
                            line = reader.readLine();
                        }
                        JSONObject data = new JSONObject(builder.toString());
                        JSONArray ingests = data.getJSONArray("ingests");
                        StreamingConst.Companion.setIngestServers(new ArrayList<>());
                        for (int i = 0; i < ingests.length(); i++) {
                            JSONObject server = ingests.getJSONObject(i);
                            String name = server.getString("name");
                            if (name.startsWith("DEPRECATED"))
                                continue;
                            TwitchIngestServer ingestServer = new TwitchIngestServer();
                            ingestServer.setAvailable(server.getInt("availability") == 1 ? true : false);
                            ingestServer.setName(name);
                            ingestServer.setId(server.getString("_id"));
                            // The {stream_key} placeholder is removed here, so twitchGoLive can
                            // append the user's key directly.
                            ingestServer.setUrlTemplates(server.getString("url_template").replace("{stream_key}", ""));
                            StreamingConst.Companion.getIngestServers().add(ingestServer);
                            serverList.add(ingestServer.getName());
                        }
                    }
                } catch (Exception ex) {

                }
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                showIngestServres(serverList);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }

        /**
         * Fetches the logged-in user's Twitch channel with the OAuth token and shows a spinner
         * while it runs. On HTTP 200 the channel is stored in StreamingConst and in preferences,
         * and the login flag is set. Any other outcome returns false and leaves the card
         * unchanged.
         */
        private class GetUserChannerl extends AsyncTask<Void, Void, Boolean> {
            KProgressHUD progressDialog = null;
            final String TAG = "GetUserChannerl";

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressDialog = KProgressHUD.create(MainActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setDetailsLabel("Getting your channel detail...")
                        .show();
            }

            @Override
            public Boolean doInBackground(Void... voids) {
                HttpsURLConnection urlConnection = null;
                try {
                    URL url = new URL("https://api.twitch.tv/kraken/channel");
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept", "application/vnd.twitchtv.v5+json");
                    urlConnection.setRequestProperty("Client-ID", StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(getString(R.string.twitch_client_id)))));
                    urlConnection.setRequestProperty("Authorization", "OAuth " + StreamingConst.Companion.getUserAuthToken());
                    urlConnection.connect();
                    int resCode = urlConnection.getResponseCode();
                    try {
                        // The body is read before the status code is checked. For error statuses,
                        // HttpURLConnection's getInputStream throws, the inner catch logs it, and
                        // the task returns false.
                        InputStream in = urlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(in));
                        StringBuilder builder = new StringBuilder();
                        String line = reader.readLine();
                        while (line != null) {
                            builder.append(line);
                            line = reader.readLine();
                        }
                        if (resCode == 200) {
                            JSONObject data = new JSONObject(builder.toString());
                            StreamingConst.Companion.setUserTwitchChannel(new TwitchUserChannel());
                            StreamingConst.Companion.getUserTwitchChannel().setId(data.getString("_id"));
                            StreamingConst.Companion.getUserTwitchChannel().setDisplayName(data.getString("display_name"));
                            StreamingConst.Companion.getUserTwitchChannel().setUsername(data.getString("name"));
                            StreamingConst.Companion.getUserTwitchChannel().setLogoUrl(data.getString("logo"));
                            StreamingConst.Companion.getUserTwitchChannel().setUserTwitchUrl(data.getString("url"));
                            StreamingConst.Companion.getUserTwitchChannel().setUserEmail(data.getString("email"));
                            StreamingConst.Companion.getUserTwitchChannel().setUserStreamKey(data.getString("stream_key"));
                            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(getString(R.string.user_twitch_channel_id), StreamingConst.Companion.getUserTwitchChannel().getId());
                            editor.putString(getString(R.string.user_twitch_channel_logo), StreamingConst.Companion.getUserTwitchChannel().getLogoUrl());
                            editor.putString(getString(R.string.user_twitch_display_name), StreamingConst.Companion.getUserTwitchChannel().getDisplayName());
                            editor.putString(getString(R.string.user_twitch_name), StreamingConst.Companion.getUserTwitchChannel().getUsername());
                            editor.putString(getString(R.string.user_twitch_email), StreamingConst.Companion.getUserTwitchChannel().getUserEmail());
                            editor.putString(getString(R.string.user_twitch_stream_key), StreamingConst.Companion.getUserTwitchChannel().getUserStreamKey());
                            editor.putString(getString(R.string.user_twitch_url), StreamingConst.Companion.getUserTwitchChannel().getUserTwitchUrl());
                            editor.putString(getString(R.string.user_twitch_auth), StreamingConst.Companion.getUserAuthToken());
                            editor.putBoolean(getString(R.string.user_twitch_login), true);
                            editor.commit();
                            return true;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "" + e.getMessage());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, ex.getMessage());
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (aBoolean)
                    updateUserTwitchInfo();
            }
        }
    }

    /**
     * Runs Twitch's browser login inside a WebView. When the page redirects to redirectUrl, the
     * token is taken from that URL, stored in StreamingConst, and the channel lookup starts in the
     * streaming dialog.
     */
    private class TwitchLoginDialog extends AppCompatDialog {
        WebView webView;
        ProgressBar webPageLoading;
        Context mContext;
        final String TAG = "MyMessage";
        final String scope = "user_read channel_read channel_editor";
        final String redirectUrl = "http://localhost";
        final String accessTokenKey = "access_token";
        TwitchLoginDialog twitchLogInDialogInstance = null;


        public TwitchLoginDialog(Context context) {
            super(context);
            this.mContext = context;
        }

        private boolean isRedirectUrl(String url) {
            Uri uri = Uri.parse(url);
            Uri redirect = Uri.parse(redirectUrl);
            return redirect.getScheme().equalsIgnoreCase(uri.getScheme())
                    && redirect.getHost().equalsIgnoreCase(uri.getHost())
                    && redirect.getPort() == uri.getPort();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.twitch_login_layout);
            webView = findViewById(R.id.webView);
            webPageLoading = findViewById(R.id.webPageLoading);
            twitchLogInDialogInstance = this;
            // The same three-step decode as the ingest request gives the client id used in the
            // authorize URL. The redirect and scope are URI-encoded, and force_verify asks for the
            // login prompt every time.
            String clientID = StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(getString(R.string.twitch_client_id))));
            String url = getString(R.string.twitch_auth_url) + "&redirect_uri=" + Uri.encode(redirectUrl) + "&client_id=" + clientID + "&scope=" + Uri.encode(scope) + "&force_verify=true";
            webView.getSettings().setJavaScriptEnabled(true);
            // History, form data and cache are cleared, and caching is turned off, so an earlier
            // session is not reused.
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(
                    new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url != null && isRedirectUrl(url) && view != null) {
                                Log.d(TAG, "REDIRECT_URL detected");
                                String token = "";
                                if (url != null) {
                                    int startIndex = url.indexOf(accessTokenKey + "=");
                                    if (startIndex >= 0) {
                                        token = url.substring(startIndex + accessTokenKey.length() + 1);
                                        int end = token.indexOf("&");
                                        if (end > 0) {
                                            token = token.substring(0, end);
                                        }
                                    }
                                }
                                StreamingConst.Companion.setUserAuthToken(token);
                                view.stopLoading();
                                if (streamListDialog != null)
                                    streamListDialog.getUserTwitchChannelInfo();
                                if (twitchLogInDialogInstance != null)
                                    twitchLogInDialogInstance.dismiss();
                                // Loading has already been stopped and the dialog dismissed, so
                                // the redirect page itself is not shown.
                                return false;
                            } else {
                                return super.shouldOverrideUrlLoading(webView, url);
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            webPageLoading.setVisibility(View.VISIBLE);
                            webPageLoading.setProgress(20);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            webPageLoading.setVisibility(View.GONE);
                        }
                    }
            );
            webView.setWebChromeClient(
                    new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            webPageLoading.setProgress(newProgress);
                        }

                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                        }
                    }
            );
            webView.loadUrl(url);
            // After 2 seconds, if StreamingConst reports no internet, loading stops and the dialog
            // closes with a toast.
            new Handler().postDelayed(() -> {
                if (StreamingConst.Companion.getInternetAvailable() == false) {
                    webView.stopLoading();
                    webView.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Internet not available!!!", Toast.LENGTH_SHORT).show();
                    if (twitchLogInDialogInstance != null)
                        twitchLogInDialogInstance.dismiss();
                }
            }, 2000);

        }
    }
}
