/*
 * Shows a full-screen floating control panel over a launched game, from which the user can lock
 * touch, take a screenshot, record the screen, dim it, toggle a camera overlay, block
 * notifications or start a live stream. Screenshots go through a MediaProjection consent result, a
 * virtual display feeding an ImageReader, and takeScreenshot, which writes a JPEG. Recording
 * either hands the consent to RecordingService or, on the local path, configures a MediaRecorder,
 * binds a virtual display to its surface after a four-second countdown and keeps a notification
 * timer running until the notification is tapped. onActivityResult and onRequestPermissionsResult
 * dispatch every asynchronous result by request code, so each flow depends on its code staying
 * unique. The inner StreamingistDialog signs in to Facebook, YouTube and Twitch, keeps account,
 * page, group and ingest-server data in StreamingConst, and hands the chosen target to a
 * StreamSettingDialog.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.GroupListAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.PageListAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.StreamToAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.CountDownTextView;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.NotificationListnerAppPermissionDialouge;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.OnSeekBarValueChange;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ScreenRecorder.Const;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ScreenRecorder.PermissionResultListener;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.RecordingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.NotificationListenerExampleService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.helper.SuperPrefs;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.service.ScreenDimmer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.RecordingSettingsDialog;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamSettingDialog;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.StreamingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.TwitchStreamingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.YoutubeStreamService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.StreamToType;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchIngestServer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchUserChannel;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookGroup;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookPage;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.RobotoRegular;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class FloatingPanelActivity extends AppCompatActivity {
    private static final String TAG = FloatingPanelActivity.class.getName();
    private static final String SCREENCAP_NAME = "screencap";
    /**
     * Request code for the screenshot consent dialog; onActivityResult matches it to build
     * screenshot_sMediaProjection.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Static reference set to the current instance in onCreate; this class never resets it to
     * null.
     */
    public static FloatingPanelActivity instance;
    /**
     * Screenshot projection, kept apart from mMediaProjection, which is used for recording; being
     * static, it is shared by all instances and is not tied to one activity's lifetime.
     */
    private static MediaProjection screenshot_sMediaProjection;
    public RelativeLayout controlpanel, touchclosepanel, loadingpanel, blocknotification_panel;
    LinearLayout screenlock, screenshot, screenrecord;
    public LinearLayout golive_button;
    /**
     * Countdown view. startvideorecording starts it and overwrites its text at 3 and 4 seconds,
     * and tapping it closes the panel unless the countdown's parent layout is visible.
     */
    CountDownTextView id_button_orange;
    private MediaProjectionManager screenshot_mProjectionManager;
    /**
     * Screenshot capture state: the reader, the display and its size are rebuilt by
     * createVirtualDisplay_ScreenShoot, both on consent and after each rotation change.
     */
    private ImageReader mImageReader;
    private Handler mHandler;
    private Display mDisplay;
    private VirtualDisplay screenshot_mVirtualDisplay;
    private int mDensity;
    private int mWidth;
    private int mHeight;
    /**
     * Last display rotation seen by OrientationChangeCallback; it starts at 0, so the first
     * callback on a rotated device rebuilds the capture display.
     */
    private int mRotation;
    private OrientationChangeCallback mOrientationChangeCallback;
    /**
     * Only used in the capture log message; it is set once the screenshots folder under the app's
     * external files directory exists.
     */
    private static String STORE_DIRECTORY;
    /**
     * Facebook read permissions requested at login: only the public profile.
     */
    private final String[] facebookPermissions = {"public_profile"};
    private CallbackManager callbackManager;
    /**
     * Request code for the Google sign-in intent, shared by googleAccount and
     * StreamingistDialog.googleSignIn.
     */
    private final int RC_SIGN_IN = 5;
    private String mGmailChosenAccountName = "";
    /**
     * Package of the app the panel was opened for, taken from the launchApp or launched_app extra.
     * It stays empty when neither is given, and then the record and stream buttons cannot build
     * their App and only log the failure.
     */
    private String openOnAppPackagename = "";
    /**
     * Set to the signed-in Google email by handleSignInResult; googleAccount only starts a sign-in
     * while it is empty.
     */
    private String mChosenAccountName = "";
    private String mChosenAccountUserName = "";

    /**
     * Receives each dimmer seek bar change. It is set from outside through setOnseekbarvaluechange
     * and may be null.
     */
    public OnSeekBarValueChange onseekbarvaluechange;

    /**
     * Request code for the audio and storage check in videoinitilizition; any denial under it
     * finishes the activity.
     */
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 20;

    AppCompatSeekBar seekBar; public SwitchButton enablescreenprotection, showcameraview;
    public SwitchButton notificationblock_switch;

    /**
     * Counts the frames the screenshot ImageReader delivered. Being static, the count is shared
     * across instances, and it is reset only after a capture stops the projection.
     */
    private static int IMAGES_PRODUCED;

    /**
     * Same string as Manifest.permission.WRITE_EXTERNAL_STORAGE; used by the screenshot button's
     * permission check.
     */
    private static final String STR_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private SharedPreferences prefs;

    /**
     * Request code for the local recording consent dialog started by shareScreen.
     */
    private static final int PERMISSION_CODE = 1;
    /**
     * Screen size in pixels, cached by videoinitilizition. It sets the MediaRecorder video size,
     * the recording virtual display size and the width and height extras sent to RecordingService.
     */
    private static int DISPLAY_WIDTH;
    private static int DISPLAY_HEIGHT;

    /**
     * Recording projection and its virtual display. They are set after the PERMISSION_CODE result,
     * and shareScreen reuses the projection while it is non-null.
     */
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionManager mProjectionManager;
    /**
     * Created once per activity. initRecorder redoes its configuration before each prepare, and
     * after each stop it is reset to its initial state.
     */
    private MediaRecorder mMediaRecorder;

    private int mScreenDensity;
    /**
     * Finishes the file and re-prepares the recorder when the recording projection stops.
     */
    private MediaProjectionCallback mMediaProjectionCallback;
    /**
     * Flags for the screenshot virtual display only; the recording display uses
     * VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR instead.
     */
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    private SuperPrefs superPrefs;
    /**
     * True between onStart and onStop. Dialogs are only shown while it is set, so results that
     * arrive while the panel is not started show no dialog.
     */
    private boolean isActive = false;
    /**
     * Permissions still missing, filled by videoinitilizition; the list is never cleared.
     */
    private List<String> permissions = new ArrayList<>();

    private int hasPermissionStorage;
    private int hasPermissionAudio;
    /**
     * Set by startRecordingNotification and cleared by onNewIntent. The timer loop runs, and
     * refreshes the notification, only while it is true.
     */
    boolean isrecording = false;
    /**
     * Receives every runtime permission result and the overlay permission result; set by
     * setPermissionResultListener.
     */
    private PermissionResultListener mPermissionResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FEATURE_NO_TITLE must be requested before setContentView. The full-screen flag lets the
        // panel cover the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_floating_panel);

        // The launched app's package arrives under one of two extra keys. launchApp wins when both
        // are set, and the N/A default marks a key as absent.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String launchPackage = getIntent().getExtras().getString("launchApp", "N/A");

            if (!launchPackage.equals("N/A")) {
                openOnAppPackagename = launchPackage;
            } else {
                launchPackage = getIntent().getExtras().getString("launched_app", "N/A");

                if (!launchPackage.equals("N/A")) {
                    openOnAppPackagename = launchPackage;
                }
            }
        }

        // Private preferences named after the app; the Twitch login flag and channel fields are
        // read from and written to the same file.
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        instance = this;
        golive_button = findViewById(R.id.golivebutton);
        loadingpanel = findViewById(R.id.loadingpanel);
        // tinydb must exist before the switches below read their stored states.
        tinydb = new TinyDB(this);

        if (isMyServiceRunning(YoutubeStreamService.class) || isMyServiceRunning(TwitchStreamingService.class) || isMyServiceRunning(StreamingService.class)) {
            // Hide the go-live button while a streaming service is running
            golive_button.setVisibility(GONE);
        }

        id_button_orange = findViewById(R.id.id_button_orange);
        blocknotification_panel = findViewById(R.id.blocknotification_panel);

        // From API 24 the notification-block panel is hidden. INVISIBLE still keeps its space in
        // the layout.
        if (Build.VERSION.SDK_INT>23){
            blocknotification_panel.setVisibility(View.INVISIBLE);
        }

        instance = this;
        // Full-size window anchored to the bottom centre, so the panel layout alone decides where
        // the controls appear.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.getWindow().setAttributes(params);

        screenlock = findViewById(R.id.screenlock);
        screenshot = findViewById(R.id.screenshot);
        screenrecord = findViewById(R.id.screenrecord);
        touchclosepanel = findViewById(R.id.touchclosepanel);
        controlpanel = findViewById(R.id.controlpanel);

        screenlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialogIntent = new Intent(getApplicationContext(), LockScreenTouch.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
            }
        });

        screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is checked through the Permissions library. Only on a grant
                // is the panel hidden and the consent flow started, which keeps the panel out of
                // the capture; takeScreenshot shows it again.
                Permissions.check(FloatingPanelActivity.this, STR_EXTERNAL_STORAGE_PERMISSION, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        controlpanel.setVisibility(GONE);
                        captureScreenShot();
                    }
                });
            }
        });

        // Must run before the record button is used: it caches the display size and density,
        // creates mMediaRecorder and may request audio and storage permissions.
        videoinitilizition();
        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        screenrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Battery saving mode, stored in TinyDB under a string resource key, blocks
                // recording outright with a toast.
                boolean isBatterySavingMode = new TinyDB(FloatingPanelActivity.this).getBoolean(getString(R.string.batterySavingMode), false);

                if (!isBatterySavingMode) {
                    try {
                        PackageManager pm = getPackageManager();
                        // Throws NameNotFoundException when openOnAppPackagename is empty or not
                        // installed. The catch below only logs it, so no dialog appears.
                        ApplicationInfo appInfo = pm.getApplicationInfo(openOnAppPackagename, 0);
                        // The size is that of the base APK at sourceDir; data and split APKs are
                        // not counted.
                        long fileSize =  new File(appInfo.sourceDir).length();

                        App app = new App();
                        app.setApp_name(appInfo.loadLabel(getPackageManager()).toString());
                        app.setPackageName(appInfo.packageName);
                        app.setSize(fileSize);
                        app.setIcon(appInfo.loadIcon(getPackageManager()));

                        // One recording dialog per activity: it is created and shown on the first
                        // tap, and later taps show it again only when it is not visible. A
                        // non-null recordingDialog also stops onDestroy from restoring the overlay
                        // flag and starting BackgroundService.
                        if (recordingDialog == null){
                            recordingDialog = new RecordingSettingsDialog(FloatingPanelActivity.this, app);

                            recordingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                            recordingDialog.show();
                        } else if (!recordingDialog.isShowing()){
                            recordingDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "" + e.getMessage());
                    }
                } else {
                    Toast.makeText(FloatingPanelActivity.this, "To record screen, first disable battery saving mode in settings", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both close handlers below finish only while the countdown text's parent layout is not
        // visible, so taps are ignored while that countdown area is on screen.
        final RelativeLayout parent_layout = (RelativeLayout) findViewById(R.id.countertext).getParent();

        touchclosepanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parent_layout.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }
        });

        findViewById(R.id.id_button_orange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parent_layout.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }
        });
        // superPrefs must be set before setupSeekBar and setEeProtection, which read and write its
        // dimmer keys.
        superPrefs = SuperPrefs.newInstance(this);
        seekBar = findViewById(R.id.seekBar);
        setupSeekBar();

        enablescreenprotection = findViewById(R.id.enablescreenprotection);
        enablescreenprotection.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setEeProtection(isChecked);
            }
        });
        // Applies the stored eye-protection state before the switch shows it; applying it starts
        // or stops ScreenDimmer and shows or hides the seek bar.
        setEeProtection(tinydb.getBoolean("showeyeoritection"));
        enablescreenprotection.setChecked(tinydb.getBoolean("showeyeoritection"));


        showcameraview = findViewById(R.id.showcameraview);
        // The stored state is applied before the listener is attached, so restoring it does not
        // run the permission check.
        showcameraview.setChecked(tinydb.getBoolean("showcameraview"));
        showcameraview.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Only a granted camera permission stores true in TinyDB here. Otherwise the
                // request under code 1265 stores the outcome when its result comes back.
                if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    tinydb.putBoolean("showcameraview", isChecked);
                } else {
                    ActivityCompat.requestPermissions(FloatingPanelActivity.this, new String[]{Manifest.permission.CAMERA}, 1265);
                }
                // For camera overlay
                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                // The default-preferences overlay flag is written whatever the permission outcome,
                // and commit writes it synchronously.
                SharedPreferences.Editor sp_editor = sharedPrefs.edit();
                sp_editor.putBoolean(getString(R.string.preference_camera_overlay_key), isChecked);
                sp_editor.commit();
            }
        });



        notificationblock_switch = findViewById(R.id.noalertskey);
        notificationblock_switch.setChecked(tinydb.getBoolean("blocknotification"));
        notificationblock_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final SwitchButton view, final boolean isChecked) {

                // The choice is stored first, even when the listener permission then turns out to
                // be missing.
                tinydb.putBoolean("blocknotification", isChecked);
                if (isChecked) {
                    ComponentName cn = new ComponentName(FloatingPanelActivity.this, NotificationListenerExampleService.class);
                    // Secure setting that lists the enabled notification listeners as flattened
                    // component names. A substring match on this app's service counts as enabled.
                    String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                    final boolean enabled = flat != null && flat.contains(cn.flattenToString());
                    if (!enabled) {
                        // Shown only while the activity is started. Cancelling the dialog turns
                        // the switch back to the captured enabled value, which is false on this
                        // path.
                        final NotificationListnerAppPermissionDialouge dialouge = new NotificationListnerAppPermissionDialouge(FloatingPanelActivity.this);
                        if (isActive) {
                            dialouge.show();
                            dialouge.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    notificationblock_switch.setChecked(enabled);
                                }
                            });

                        }
                    }
                }
            }
        });


        // Facebook login results reach this manager through onActivityResult, which hands every
        // result to it before checking any code.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only a login that newly granted permissions refreshes the dialog, 500 ms later
                // and only if the picker exists. A login that grants nothing new is ignored.
                if (!loginResult.getRecentlyGrantedPermissions().isEmpty()) {
                    Set<String> grantedPermissions = loginResult.getRecentlyGrantedPermissions();
                    for (Iterator<String> iter = grantedPermissions.iterator(); iter.hasNext(); ) {
                        Log.d("MyMessage", "Facebook Granted permission : " + iter.next());
                    }

                    // Each denied permission gets its own long toast.
                    Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();

                    for (String deinedPermisssion : deniedPermissions) {
                        Toast.makeText(FloatingPanelActivity.this, "Permission denied : " + deinedPermisssion, Toast.LENGTH_LONG).show();
                    }

                    new Handler().postDelayed(() -> {
                        if (streamingistDialog != null) streamingistDialog.updateUserFacebookInfo();
                    }, 500);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(FloatingPanelActivity.this, "Error in facebook logging please change facebook account or check internet connection!", Toast.LENGTH_LONG).show();
                Log.e("FacebookCallback", error.getLocalizedMessage());
                Log.e("FacebookCallback", error.getMessage());
            }
        });
    }


    /**
     * Matches by class name against the running-service list. On Android 8 and later that list
     * only holds the caller's own services, and every service checked in this class belongs to
     * this app.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isServiceRunning; this class uses the two interchangeably.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(FloatingPanelActivity.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        isActive = false;
    }

    /**
     * Stores the choice in two places: superPrefs key_dim, which is read back at once to choose
     * between start and stop, and TinyDB showeyeoritection, which onCreate reads. The dimmer is
     * stopped through a startService intent carrying ACTION_STOP, and only when it is running.
     */
    public void setEeProtection(boolean change) {
        superPrefs.setBool("key_dim", change);
        // Start or stop the dimmer depending on the stored setting
        if (superPrefs.getBool("key_dim").equals(true)) {
            // Starting only when the dimmer is not running avoids sending a second start intent to
            // an active dimmer.
            if (!isMyServiceRunning(ScreenDimmer.class)) {
                startService(new Intent(getApplicationContext(), ScreenDimmer.class));
            }

            seekBar.setVisibility(View.VISIBLE);
        } else {
            if (isMyServiceRunning(ScreenDimmer.class)) {
                Intent intent = new Intent(getApplicationContext(), ScreenDimmer.class);
                intent.setAction(ScreenDimmer.ACTION_STOP);
                startService(intent);
            }
            seekBar.setVisibility(View.GONE);
        }

        tinydb.putBoolean("showeyeoritection", change);
    }

    public void setOnseekbarvaluechange(OnSeekBarValueChange onseekbarvaluechange) {
        this.onseekbarvaluechange = onseekbarvaluechange;
    }

    private void setupSeekBar() {
        seekBar.setMax(255);
        // Starts at the stored key_dim_value, or at 128, the middle of the 0–255 range, on first
        // use.
        seekBar.setProgress(superPrefs.getInt("key_dim_value", 128));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move is stored and then passed to the listener, if one is set; the
                // fromUser flag is not checked.
                superPrefs.setInt("key_dim_value", progress);

                if (onseekbarvaluechange != null) {
                    onseekbarvaluechange.onseekbarvaluechange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Opens the system notification access screen. The return comes to onActivityResult under
     * 4532, which reads the setting again.
     */
    public void requestnotificationlistnerpermission() {
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 4532);
    }

    /**
     * Behaves like the back key: the panel closes.
     */
    public void onCloseClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Cleanup runs only when RecordingService is not running and no recording dialog was created.
     * Otherwise the overlay flag, BackgroundService and the recording projection are all left as
     * they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isServiceRunning(RecordingService.class) && recordingDialog == null) {
            Log.e("MyMessage", "3 : UNLOCKED");

            TinyDB tinyDB = new TinyDB(this);
            tinyDB.putBoolean(getString(R.string.enableAppOverlay), true);

            if (!isMyServiceRunning(BackgroundService.class)) {
                Intent intentNotification = new Intent(this, BackgroundService.class);
                // The extra tells BackgroundService to run rather than stop, using the value
                // StreamingConst provides.
                intentNotification.putExtra("stopOrRun", StreamingConst.Companion.getRUN_BACKGROUND_SERVICE());
                // On Android 8 and later a plain startService can throw while the app is in the
                // background; the foreground start is the fallback.
                try {
                    startService(intentNotification);
                } catch (Exception e) {
                    startForegroundService(intentNotification);
                }
            }

            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }

            // Stopping the projection also triggers MediaProjectionCallback.onStop, which was
            // registered on it.
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG, named by the current time, to the external storage
     * root, then offers to open it. The control panel is shown again on success and on failure
     * alike.
     */
    public void takeScreenshot(Bitmap bitmap) {
        Date now = new Date();
        // No spaces or colons, which external storage does not take in a file name.
        CharSequence name = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);
        try {
            // image naming and path on external storage
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + name + ".jpg";
            File imageFile = new File(mPath);
            // Any failure while writing, such as a missing storage permission, goes to the catch
            // below, which shows a toast instead of the dialog.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FloatingPanelActivity.this);
            builder.setTitle("Screen Shot Captured");
            builder.setMessage("Saved at : " + mPath);

            builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    openScreenshot(imageFile);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });

            AlertDialog alertDialog = builder.create();

            // The dialog is only shown while the activity is started; the file is saved either
            // way.
            if (isActive) builder.show();

            controlpanel.setVisibility(VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(FloatingPanelActivity.this, "Screenshot could not be saved", Toast.LENGTH_SHORT).show();
            controlpanel.setVisibility(VISIBLE);
        }
    }

    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(FloatingPanelActivity.this, "No Application found to open your screenshot", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Run once from onCreate. On Android 6 and later it asks for the microphone and storage
     * together if either is missing, and the answer comes to onRequestPermissionsResult under code
     * 20.
     */
    public void videoinitilizition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasPermissionAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

            if (hasPermissionAudio != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (hasPermissionStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }

        }

        // Density used for the recording virtual display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;

        android.view.Display display = getWindowManager().getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        // These values are static, so they outlive this instance. They are read again for the
        // recorder's video size and passed to RecordingService.
        DISPLAY_WIDTH = point.x;
        DISPLAY_HEIGHT = point.y;

        // The recorder starts idle; initRecorder configures it later, for each recording.
        mMediaRecorder = new MediaRecorder();
        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mMediaProjectionCallback = new MediaProjectionCallback();
    }

    private Notification myNotification;
    private static final int MY_NOTIFICATION_ID = 1;
    NotificationManager notificationManager;
    NotificationCompat.Builder mBuilder;
    private long startingtime;
    private long currentime;
    Thread counterthread;

    /**
     * Entry point of the local recording path: it posts the ongoing timer notification, creates a
     * counter thread and calls startRecording. The thread is only created here;
     * startvideorecording starts it after the countdown, so the timer and the recorder start
     * together.
     */
    public void startRecordingNotification() {
        isrecording = true;
        Intent resultIntent = new Intent(FloatingPanelActivity.this, FloatingPanelActivity.class);
        resultIntent.putExtra("isnotification", true);
        // Tapping the notification reopens this activity with isnotification set, and onNewIntent
        // treats that as the stop command.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(FloatingPanelActivity.this, 0, resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android 8 a channel is required; IMPORTANCE_LOW keeps the ongoing timer from making
        // a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";
            CharSequence name = "App Launch Check Service";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mBuilder = new NotificationCompat.Builder(FloatingPanelActivity.this, CHANNEL_ID)
                    .setContentTitle("Tap to stop recording")
                    .setContentText("00:00:00") // message for notification
                    .setSmallIcon(R.mipmap.ic_launcher_round) // mipmap icon
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(resultPendingIntent) // pending intent: what happen
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false) // keep notification after click
                    .setVibrate(new long[]{0})
                    .setOngoing(true);
        } else {
            mBuilder = new NotificationCompat.Builder(FloatingPanelActivity.this, "my_channel_id_01")
                    .setContentTitle("Tap to stop recording")
                    .setContentText("00:00:00") // message for notification
                    .setContentIntent(resultPendingIntent) // pending intent: what happen
                    .setSmallIcon(R.mipmap.ic_launcher) // mipmap icon
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(false) // keep notification after click
                    .setOngoing(true);
        }

        // The notification appears at once showing 00:00:00; later notify calls with
        // MY_NOTIFICATION_ID replace it.
        myNotification = mBuilder.build();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(MY_NOTIFICATION_ID, myNotification);

        // Elapsed time is measured from here, before the consent dialog and the countdown, so the
        // time shown includes them.
        startingtime = System.currentTimeMillis();
        // The handler is bound to the thread calling this method, so each posted update runs on
        // that thread's looper while the loop sleeps on the counter thread.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Ticks once a second until isrecording is cleared. An interrupt only cuts the
                // current sleep short; the flag is what ends the loop.
                while (isrecording) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    handler.post(new Runnable() {
                        public void run() {
                            currentime = System.currentTimeMillis();
                            long timertime = currentime - startingtime;
                            // Example: 3,725,000 ms elapsed gives 1 h, 62 % 60 = 2 min and 3725 %
                            // 60 = 5 s, shown as 01:02:05. Hours are not wrapped, so a recording
                            // longer than a day shows more than 24.
                            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timertime), TimeUnit.MILLISECONDS.toMinutes(timertime) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(timertime) % TimeUnit.MINUTES.toSeconds(1));
                            mBuilder.setContentText(hms.toString());
                            // Because the ID remains unchanged, the existing notification is
                            // updated.
                            if (isrecording)
                                notificationManager.notify(MY_NOTIFICATION_ID, mBuilder.build());

                        }
                    });

                }

            }
        };
        counterthread = new Thread(runnable);


        // Configures the recorder and, when needed, opens the consent dialog; the countdown and
        // the recording follow from there.
        startRecording();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isnotification = intent.getBooleanExtra("isnotification", false);
        if (isnotification) {
            isrecording = false;
            if (counterthread != null)
                counterthread.interrupt();
            stopRecording();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(MY_NOTIFICATION_ID);
        }
    }

    public void startRecording() {
        shareScreen();
    }

    /**
     * Stops and resets the recorder, releases the virtual display and announces the file through
     * stopScreenSharing, then stops the camera overlay if it is running. MediaRecorder.stop throws
     * IllegalStateException if the recorder never started.
     */
    public void stopRecording() {
        mMediaRecorder.stop();
        mMediaRecorder.reset();
        stopScreenSharing();

        if (CameraService.Companion.getInstance() != null) {
            CameraService.Companion.getInstance().stopCameraService();
        }
    }


    /**
     * Reads the recording settings from default shared preferences and configures mMediaRecorder
     * in the order MediaRecorder requires: sources first, then the output format, then the
     * encoders, size and output file. filePath is set last so that stopScreenSharing and
     * addVideoToGallery refer to this recording.
     */
    private void initRecorder() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Retrieve values
        String mPath = sharedPrefs.getString("path", Environment.getExternalStorageDirectory().getPath());
        // Settings are stored as strings. The bitrate is in thousands of bits per second and the
        // frame rate in frames per second; both are parsed below, so a non-numeric value throws
        // NumberFormatException.
        String mOutputFormat = sharedPrefs.getString("prefOutput", "MPEG_4");
        String mBitRate = sharedPrefs.getString("prefBitrate", "800");
        String mFrameRate = sharedPrefs.getString("prefFrameRate", "16");
        String mAudio = sharedPrefs.getString("prefAudio", "AAC");

        // MPEG_4 and any unknown format keep the .mp4 suffix.
        String suffix = ".mp4";

        // Sources must be set before setOutputFormat.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        //Write output format
        switch (mOutputFormat) {
            case "MPEG_4":
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                break;
            case "THREE_GPP":
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                suffix = ".3gp";
                break;
            case "WEBM":
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.WEBM);
                suffix = ".webm";
                break;
            case "AMR_NB":
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                suffix = ".amr";
                break;
            case "AMR_WB":
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                suffix = ".awb";
                break;
            case "AAC_ADTS":
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                suffix = ".m4a";
                break;
            default:
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                break;
        }

        // Set Audio Encoder
        switch (mAudio) {
            case "AAC":
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                break;
            case "AAC_ELD":
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC_ELD);
                break;
            case "HE_AAC":
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                break;
            case "AMR_NB":
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                break;
            case "AMR_WB":
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                break;
            case "VORBIS":
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.VORBIS);
                break;
            default:
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                break;
        }

        //Mediarecord file naming and path
        Calendar now = Calendar.getInstance();
        // Fields are not zero-padded, and Calendar.MONTH counts from 0, so January appears as 0 in
        // the name. The seconds field makes names unique only to the second.
        String mName = String.valueOf(now.get(Calendar.DAY_OF_MONTH)) +
                "_" + String.valueOf(now.get(Calendar.MONTH)) +
                "_" + String.valueOf(now.get(Calendar.YEAR)) +
                "_" + String.valueOf(now.get(Calendar.HOUR_OF_DAY)) +
                "_" + String.valueOf(now.get(Calendar.MINUTE)) +
                "_" + String.valueOf(now.get(Calendar.SECOND)) +
                suffix;

        // mPath is the folder from the path setting, or the external storage root by default.
        mPath = mPath + "/" + mName;

        //Set Output video encoder
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Example: the default "800" gives 800,000 bits per second, and "16" gives 16 frames per
        // second.
        mMediaRecorder.setVideoEncodingBitRate(Integer.parseInt(mBitRate) * 1000);
        mMediaRecorder.setVideoFrameRate(Integer.parseInt(mFrameRate));
        mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
        mMediaRecorder.setOutputFile(mPath);

        filePath = mPath;
    }

    public interface AnalyticsSettingsListerner {
        void updateAnalyticsSettings(Const.analytics type);
    }

    public void setAnalyticsSettingsListerner(AnalyticsSettingsListerner listerner) {
    }

    /**
     * Routes every activity result by request code, and each block returns once it has handled its
     * code. The order is: Google sign-in, the authorization retry, recording consent for
     * RecordingService, notification access, screenshot consent, and finally local recording
     * consent in the switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, whatever its code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Requires a successful result with extras. A cancelled sign-in falls through the checks
        // below and ends in the switch's default log.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return;
        }

        // REQUEST_AUTHORIZATION is 3. An approved authorization retries googleAccount, which only
        // signs in again while no account has been chosen.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_AUTHORIZATION) {
            googleAccount();
            return;
        }

        // Recording consent for RecordingService. intent_action is the action of the intent that
        // opened this activity; the app shortcut action makes the activity finish once the result
        // is handled.
        if (requestCode == 1003) {
            String intent_action = FloatingPanelActivity.this.getIntent().getAction();
            Log.e("MyMessage","VIDEO RECORDING INTENT : "+intent_action);

            if (requestCode != 1002 && requestCode != 1007) {
                // A cancelled consent shows a toast and ends here; on the shortcut path the
                // activity also finishes.
                if (requestCode == 1003 && resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(FloatingPanelActivity.this, getString(R.string.screen_recording_permission_denied), Toast.LENGTH_SHORT).show();

                    if (intent_action!=null && intent_action.equals(getString(R.string.app_shortcut_action))) FloatingPanelActivity.this.finish();
                    return;
                }

                // The consent result and its data are handed to RecordingService, which creates the
                // projection itself. When started from the app shortcut, the activity then
                // finishes instead of just moving back.
                Intent recroder_service_intent = new Intent(FloatingPanelActivity.this, RecordingService.class);
                recroder_service_intent.setAction("com.oreal.best.screenrecorder.services.action.startrecording");
                // The result code and data are passed on unchanged, and the cached screen size is
                // sent as the width and height extras.
                recroder_service_intent.putExtra("recorder_intent_data", data);
                recroder_service_intent.putExtra("recorder_intent_result", resultCode);

                recroder_service_intent.putExtra("width", DISPLAY_WIDTH);
                recroder_service_intent.putExtra("height", DISPLAY_HEIGHT);


                FloatingPanelActivity.this.startService(recroder_service_intent);
                // The camera overlay starts only if its switch is on.
                showCameraView();

                controlpanel.setVisibility(GONE);

                if (intent_action!=null && intent_action.equals(getString(R.string.app_shortcut_action))) FloatingPanelActivity.this.finish();
                // Moving the task back leaves whatever was underneath in front while the service
                // records.
                moveTaskToBack(true);
            } else {
                setSystemWindowsPermissionResult(requestCode);
            }
            return;
        }

        // Return from the notification access screen opened by
        // requestnotificationlistnerpermission; the setting is read again to see whether access
        // was granted.
        if (requestCode == 4532) {
            boolean enabled = false;
            ComponentName cn = new ComponentName(this, NotificationListenerExampleService.class);
            String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            enabled = flat != null && flat.contains(cn.flattenToString());

            // Still not granted: a non-cancelable dialog either opens the settings again or turns
            // the block switch off. The dialog is skipped when the activity is not started, and
            // the switch then stays on.
            if (!enabled) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(FloatingPanelActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(FloatingPanelActivity.this);
                }

                if (isActive) {
                    builder.setTitle("Permission")
                            .setMessage("You must allow this permission for notification to block.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestnotificationlistnerpermission();
                                }
                            })
                            .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int which) {
                                    notificationblock_switch.setChecked(false);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
            return;
        }

        // Screenshot consent. getMediaProjection returns null when consent was not given, and this
        // block then does nothing.
        if (requestCode == REQUEST_CODE) {
            screenshot_sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            if (screenshot_sMediaProjection != null) {
                File externalFilesDir = getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    // The folder path only appears in the capture log; takeScreenshot writes the
                    // images to the external storage root.
                    STORE_DIRECTORY = externalFilesDir.getAbsolutePath() + "/screenshots/";
                    File storeDirectory = new File(STORE_DIRECTORY);
                    if (!storeDirectory.exists()) {
                        boolean success = storeDirectory.mkdirs();
                        if (!success) {
                            Log.e(TAG, "failed to create file storage directory.");
                            return;
                        }
                    }
                } else {
                    Log.e(TAG, "failed to create file storage directory, getExternalFilesDir is null.");
                    return;
                }

                // display metrics
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                mDensity = metrics.densityDpi;
                // mDisplay is read by createVirtualDisplay_ScreenShoot and by the orientation
                // callback, so it must be set before either runs.
                mDisplay = getWindowManager().getDefaultDisplay();

                // create virtual display depending on device width / height
                createVirtualDisplay_ScreenShoot();

                // register orientation change callback
                mOrientationChangeCallback = new OrientationChangeCallback(this);
                // Rotation tracking is only enabled when the device can report orientation;
                // without it the capture keeps its first size.
                if (mOrientationChangeCallback.canDetectOrientation()) {
                    mOrientationChangeCallback.enable();
                }

                // register media projection stop callback
                screenshot_sMediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
            }
            return;
        }

        // PERMISSION_CODE is the local recording consent started by shareScreen, which has already
        // initialised and prepared the recorder.
        switch (requestCode) {
            case PERMISSION_CODE:

                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
                    // The prepared recorder is reset so that the next initRecorder starts from the
                    // initial state.
                    mMediaRecorder.reset();
                    return;
                }
                // The callback is registered before the display is created, so a projection that
                // stops at any later point resets the recorder.
                mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                mVirtualDisplay = createVirtualDisplay();
                startvideorecording();

                return;
            default:
                Log.e("MyMessage", "Unknown request code: " + requestCode);
        }
    }

    /**
     * Runs the countdown, then starts recording. At 3 s the countdown view shows START!; at 4 s
     * the text is cleared, the recorder and the timer thread start, the camera overlay opens and
     * the task moves back. The recorder must be prepared, and its surface attached to a virtual
     * display, before the 4-second step.
     */
    void startvideorecording() {
        controlpanel.setVisibility(GONE);
        id_button_orange.start();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                id_button_orange.setText("START!");
            }
        }, 3000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                id_button_orange.setText("");
                mMediaRecorder.start();
                // Thread.start throws IllegalThreadStateException if called twice, so each
                // recording needs the new thread that startRecordingNotification creates.
                counterthread.start();
                showCameraView();
                FloatingPanelActivity.this.moveTaskToBack(true);
            }
        }, 4000);
    }

    /**
     * The camera overlay follows the switch's current state, not the stored preference.
     */
    public void showCameraView() {
        if (showcameraview.isChecked()) {
            startService(new Intent(FloatingPanelActivity.this, CameraService.class));
        }
    }

    /**
     * Configures and prepares the recorder first, because the virtual display needs the recorder's
     * surface. An existing projection is reused directly; otherwise consent is requested and
     * onActivityResult continues under PERMISSION_CODE.
     */
    private void shareScreen() {
        initRecorder();
        prepareRecorder();
        // A failed prepare has finished this screen; an unprepared recorder has no surface.
        if (isFinishing()) return;

        if (mMediaProjection != null) {
            mVirtualDisplay = createVirtualDisplay();
            startvideorecording();
        } else {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE);
        }
    }

    /**
     * Without a virtual display nothing was recorded through this path, so there is no gallery
     * entry and no dialog.
     */
    private void stopScreenSharing() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();

        addVideoToGallery();
    }

    /**
     * Mirrors the screen at the cached size and density onto the recorder's input surface;
     * getSurface is only valid after prepare.
     */
    private VirtualDisplay createVirtualDisplay() {
        return mMediaProjection.createVirtualDisplay("MyMessage", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }


    /**
     * A failed prepare is logged and finishes the activity; shareScreen checks isFinishing so it
     * stops there.
     */
    private void prepareRecorder() {
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            finish();
        }
    }


    /**
     * Handles every runtime permission result by code, then passes each result, whatever its code,
     * to mPermissionResultListener when one is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Under PERMISSION_CODE, Google sign-in starts only when the first two results are both
        // grants.
        if(grantResults.length>0) {
            if (requestCode == PERMISSION_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    googleAccount();
                }
            }
        }

        switch (requestCode) {
            // Audio and storage, requested by videoinitilizition: any denial finishes the
            // activity, and grants are only logged.
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                for (int i = 0; i < permissions.length; i++) {

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        Log.d("Permissions", "Permission Granted: " + permissions[i]);

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        FloatingPanelActivity.this.finish();

                    }

                }

                break;
            // Storage, requested by requestPermissionStorage; any outcome other than a denied
            // first result creates the video folder.
            case 1000:

                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.d("MyMessage", "write storage Permission Denied");
                }else{
                    Log.d("MyMessage", "write storage Permission granted");
                    createDir(); }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            // Camera, for the overlay: a grant stores showcameraview as true. A denial asks again
            // or, on cancel, turns the switch off and stores false.
            case 1265: // camera view
               for (int i = 0; i < permissions.length; i++) {

                   if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                       // Permission Granted
                       tinydb.putBoolean("showcameraview", true);

                       Log.d("Permissions", "Permission Granted: " + permissions[i]);
                   } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                       // Permission Denied

                       AlertDialog.Builder builder;
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                           builder = new AlertDialog.Builder(FloatingPanelActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                       } else {
                           builder = new AlertDialog.Builder(FloatingPanelActivity.this);
                       }

                       if (isActive) {
                           builder.setTitle("Permission")
                                   .setMessage("You must allow this permission for camera view on video.")
                                   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {
                                           ActivityCompat.requestPermissions(FloatingPanelActivity.this, new String[]{Manifest.permission.CAMERA}, 1265);
                                       }
                                   })
                                   .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface di, int which) {
                                           showcameraview.setChecked(false);
                                           tinydb.putBoolean("showcameraview", false);
                                       }
                                   })
                                   .setCancelable(false)
                                   .show();
                       }
                   }
               }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


        PermissionResultListener mPermissionResultListener = FloatingPanelActivity.this.mPermissionResultListener;
        if (mPermissionResultListener != null) {
            mPermissionResultListener.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates the GameBooster Video folder on the external storage root, but only when storage is
     * mounted; the result of mkdirs is ignored.
     */
    public static void createDir() {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "GameBooster Video");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }
    }

    /**
     * Asks the media scanner to index the finished recording, then shows where it was saved and
     * offers to open it. The control panel is shown again in any case.
     */
    private void addVideoToGallery() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        sendBroadcast(intent);
        Toast.makeText(FloatingPanelActivity.this, "Saved at : " + filePath, Toast.LENGTH_SHORT).show();

        AlertDialog.Builder builder = new AlertDialog.Builder(FloatingPanelActivity.this);
        builder.setTitle("Recording Complete");
        builder.setMessage("Saved at : " + filePath);

        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // A content:// Uri, as a bare path has no scheme and file:// Uris may not leave the app.
                Uri video = FileProvider.getUriForFile(FloatingPanelActivity.this, getPackageName() + ".fileprovider", new File(filePath));
                Intent intent = new Intent(Intent.ACTION_VIEW, video);
                intent.setDataAndType(video, "video/mp4");
                // The read grant lets the chosen viewer open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        AlertDialog alertDialog = builder.create();

        // The dialog is shown only while the activity is started.
        if (isActive) builder.show();

        controlpanel.setVisibility(VISIBLE);
    }

    public void onSettingClick(View v) {
        startActivity(new Intent(this, VideoSetting.class));
    }

    /******************** SCREENSHOT **********************/
/*** MEDIA PROJECTION  ***/


    public void captureScreenShot() {
        // Starts the screenshot chain: consent, then a virtual display feeding an ImageReader,
        // then takeScreenshot on the sixth frame.
        screenshot_mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        startProjection();
    }

    private void startProjection() {
        // The result comes back under REQUEST_CODE (100), where the projection and the capture
        // display are built.
        startActivityForResult(screenshot_mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /**
     * Stopping fires MediaProjectionStopCallback, which releases the capture display and detaches
     * the listeners.
     */
    private void stopProjection() {

        if (screenshot_sMediaProjection != null) screenshot_sMediaProjection.stop();
    }

    /**
     * WrongConstant is suppressed because PixelFormat.RGBA_8888 is passed to ImageReader, where
     * lint expects an ImageFormat constant.
     */
    @SuppressLint("WrongConstant")

    private void createVirtualDisplay_ScreenShoot() {
        // get width and height
        Point size = new Point();
        // The size is read on each call, so after a rotation the reader matches the new width and
        // height.
        mDisplay.getSize(size);
        mWidth = size.x;
        mHeight = size.y;

        // start capture reader
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        // The display draws into the reader's surface. The reader holds at most two images, and
        // each one is closed after use so new frames keep arriving.
        screenshot_mVirtualDisplay = screenshot_sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight, mDensity, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, null);
        // A null handler delivers frames on the calling thread's looper.
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

    /**
     * Discards the first five frames, saves the sixth and stops the projection on the next frame.
     * Trace: while IMAGES_PRODUCED is 0 to 4 frames are only counted. At 5 the frame goes to
     * takeScreenshot and the count becomes 6. The next callback sees 6 > 5, stops the projection
     * and resets the count to 0.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (IMAGES_PRODUCED > 5) {
                stopProjection();
                IMAGES_PRODUCED = 0;
            } else {
                Image image = null;
                Bitmap bitmap = null;

                try {
                    // acquireLatestImage drops older queued frames and may return null when none
                    // is ready; a null frame is not counted.
                    image = imageReader.acquireLatestImage();

                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();

                        // pixelStride & rowStride
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows may be padded. Example: width 1080, 4 bytes per pixel and a
                        // 4352-byte row stride give 32 bytes of padding, so the bitmap is 1080 +
                        // 32 / 4 = 1088 pixels wide and copyPixelsFromBuffer fills it row for row.
                        int rowPadding = rowStride - pixelStride * mWidth;

                        // create bitmap
                        int newW = mWidth + rowPadding / pixelStride;
                        bitmap = Bitmap.createBitmap(newW, mHeight, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);

                        if (IMAGES_PRODUCED >= 5) {
                            // takeScreenshot compresses synchronously, so the bitmap has been
                            // written before the finally block recycles it.
                            takeScreenshot(bitmap);
                        }

                        // STORE_DIRECTORY and the png name only appear in this log; the saved file
                        // is the JPEG written by takeScreenshot.
                        Log.e(TAG, "captured image: " + IMAGES_PRODUCED + " : " + STORE_DIRECTORY + "/myscreen_" + IMAGES_PRODUCED + ".png");
                        IMAGES_PRODUCED++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the capture display when the display rotation changes, so the reader's size follows
     * the new width and height. Orientation changes that do not change the rotation are ignored.
     */
    private class OrientationChangeCallback extends OrientationEventListener {

        OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            final int rotation = mDisplay.getRotation();
            if (rotation != mRotation) {
                mRotation = rotation;
                try {
                    // clean up
                    if (screenshot_mVirtualDisplay != null) screenshot_mVirtualDisplay.release();
                    // The old reader's listener is cleared before a new reader replaces it.
                    if (mImageReader != null)
                        mImageReader.setOnImageAvailableListener(null, null);

                    // re-create virtual display depending on device width / height
                    createVirtualDisplay_ScreenShoot();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs when the screenshot projection stops: it releases the capture display, detaches the
     * frame listener and rotation tracking, and unregisters itself.
     */
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            if (screenshot_mVirtualDisplay != null) screenshot_mVirtualDisplay.release();
            if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
            if (mOrientationChangeCallback != null) mOrientationChangeCallback.disable();
            screenshot_sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
        }
    }

    /**
     * Runs when the recording projection stops. It finishes the file, re-prepares the recorder for
     * another session, drops the projection and releases the display. stop throws if the recorder
     * never started, and the catch then skips every later step.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                initRecorder();
                prepareRecorder();
                mMediaProjection = null;
                stopScreenSharing();
            } catch (Exception e) {
                // projection already torn down
            }
        }
    }

    /**
     * Reports the overlay permission as a single pseudo permission result; below Android 6 it
     * always counts as granted. mPermissionResultListener must be set, because it is not
     * null-checked here.
     */
    private void setSystemWindowsPermissionResult(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(FloatingPanelActivity.this)) {
                mPermissionResultListener.onPermissionResult(requestCode, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
            } else {
                mPermissionResultListener.onPermissionResult(requestCode, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_DENIED});
            }
        } else {
            mPermissionResultListener.onPermissionResult(requestCode, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }


    public void setPermissionResultListener(PermissionResultListener mPermissionResultListener) {
        this.mPermissionResultListener = mPermissionResultListener;
    }

    /**
     * Requests the microphone under the caller's code, and only when it is missing; nothing
     * happens when it is already granted.
     */
    public void requestPermissionAudio(int REQUEST_CODE) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
        }
    }

    public void requestPermissionCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Code 1006 reaches the default branch of onRequestPermissionsResult and then
            // mPermissionResultListener.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1006);
        }
    }

    /**
     * Opens the overlay-permission settings page for this package, and only when overlays are not
     * yet allowed; the result comes to onActivityResult under the caller's code.
     */
    public void requestSystemWindowsPermission(int REQUEST_CODE) {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Returns true only when storage is already granted. Otherwise it returns false at once and,
     * if the activity is started, shows a non-cancelable explanation whose button requests storage
     * under code 1000; a grant there creates the video folder.
     */
    public boolean requestPermissionStorage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.storage_permission_request_title))
                    .setMessage(getString(R.string.storage_permission_request_summary))
                    .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(FloatingPanelActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1000);
                        }
                    })
                    .setCancelable(false);

            if (isActive) {
                android.app.AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            }

            return false;
        }
        return true;
    }

    public void onDirectoryChanged() {
        Log.d("MyMessage", "reached main act");
    }

    /**
     * Path of the current recording; set by initRecorder and shown by addVideoToGallery.
     */
    private String filePath;
    /**
     * Created by the first startStreaming call and reused after that.
     */
    private StreamingistDialog streamingistDialog;
    private int REQUEST_AUTHORIZATION = 3;
    private int REQUEST_CODE_STREAM = 179;
    /**
     * Created in onCreate and used by the switches, setEeProtection and the permission results.
     */
    TinyDB tinydb;
    private StreamSettingDialog streamDialog = null;
    private RecordingSettingsDialog recordingDialog;


    /**
     * Opens the live-stream picker for the launched app. Battery saving mode blocks it, and an
     * existing dialog is simply shown again. Otherwise an App built from openOnAppPackagename goes
     * into a new StreamingistDialog; a package that cannot be found is only logged.
     */
    public void startStreaming(View view) {
        boolean isBatterySavingMode = new TinyDB(this).getBoolean(getString(R.string.batterySavingMode), false);

        if (!isBatterySavingMode) {
            if (streamingistDialog != null) {
                if (!streamingistDialog.isShowing()) streamingistDialog.show();
            } else {
                try {
                    PackageManager pm = getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(openOnAppPackagename, 0);
                    long fileSize =  new File(appInfo.sourceDir).length();

                    App app = new App();
                    app.setApp_name(appInfo.loadLabel(getPackageManager()).toString());
                    app.setPackageName(appInfo.packageName);
                    app.setSize(fileSize);
                    app.setIcon(appInfo.loadIcon(getPackageManager()));

                    streamingistDialog = new StreamingistDialog(this, app);
                    streamingistDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        } else {
            Toast.makeText(this, "To start live streaming, first disable battery saving mode in settings", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true below Android 6, where permissions are granted at install, and when the context
     * or the list is null. Otherwise it returns false at the first missing permission.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts Google sign-in only while no account has been chosen; the result comes to
     * onActivityResult under RC_SIGN_IN and then to handleSignInResult.
     */
    private void googleAccount() {
        Log.d("MyMessage", "CheckYoutubeChannel googleAccount");
        if (mChosenAccountName.isEmpty() && mChosenAccountName == "") {
            Log.d("MyMessage", "in else");
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(FloatingPanelActivity.this, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Stream target picker for one app. Each service has a container that starts a login when
     * tapped while logged out, an overflow menu for logging out, and a go-live action that records
     * the target in StreamingConst before handing off to openStreamDialog.
     */
    public class StreamingistDialog extends androidx.appcompat.app.AppCompatDialog implements PopupMenu.OnMenuItemClickListener {
        private App appToRecord;
        private ImageButton youtubeOverflow, twitchOverflow;
        private Spinner pageListSpinner, groupListSpinner;
        Spinner streamToOptionSpinner;
        private RobotoRegular streamToMsg, streamToSubMsg;
        private ImageView facebookIcon, youtube_icon, youtube_profile_icon, twitch_icon, twitch_profile_icon;

        private CircleImageView facebookProfileImage, youtubeProfileImage, twitchProfileImage;
        private CircleImageView facebookProfileImageIcon;

        private RobotoRegular facebookMsg, twitchMsg;
        private TextView youtubeMsg;
        private RobotoRegular twitchGoLive;
        private MaterialSpinner ingestServerList;

        private LinearLayout fbLoginLayout, youtubeLoginLayout, twitchLoginLayout, streamToLayoutMsgs;

        private RobotoRegular fbGoLive;
        private RobotoRegular notFoundMsg;
        private RelativeLayout facebookContainer, youtubeContainer, twitchContainer;
        private CardView twitchStreamServerPanel;
        /**
         * Login states refreshed by updateUserFacebookInfo, updateUserYoutubeInfo and
         * youtubeLogout; the container click handlers branch on them.
         */
        private boolean isLoggedInFacebook = false, isYoutubeLoggedIn = false;
        private ImageButton overflow;
        /**
         * Names the service the shared overflow menu acts on. The tapped overflow button sets it,
         * and it is cleared after each logout choice.
         */
        private String logoutSelection = "";

        public StreamingistDialog(@NonNull Context context, App appToRecord) {
            super(context);
            this.appToRecord = appToRecord;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            setContentView(R.layout.stream_dialog_layout);

            facebookContainer = findViewById(R.id.facebookContainer);
            streamToOptionSpinner = findViewById(R.id.streamToOptionSpinner);
            pageListSpinner = findViewById(R.id.pageListSpinner);
            groupListSpinner = findViewById(R.id.groupListSpinner);
            fbGoLive = findViewById(R.id.fbGoLive);

            youtube_icon = findViewById(R.id.youtube_icon);
            youtube_profile_icon = findViewById(R.id.youtube_profile_icon);
            twitchContainer = findViewById(R.id.twitchContainer);
            youtubeLoginLayout = findViewById(R.id.youtubeLoginLayout);
            twitchGoLive = findViewById(R.id.twitchGoLive);
            ingestServerList = findViewById(R.id.ingestServerList);
            youtubeProfileImage = findViewById(R.id.youtubeProfileImage);
            youtubeOverflow = findViewById(R.id.youtubeOverflow);
            overflow = findViewById(R.id.overflow);
            twitchOverflow = findViewById(R.id.twitchOverflow);
            notFoundMsg = findViewById(R.id.notFoundMsg);
            twitch_icon = findViewById(R.id.twitch_icon);
            youtubeMsg = findViewById(R.id.youtubeMsg);
            youtubeContainer = findViewById(R.id.youtubeContainer);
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


            // The YouTube row stays hidden until an account is confirmed; the last signed-in
            // account, if any, fills it without a new sign-in.
            youtubeLoginLayout.setVisibility(GONE);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(FloatingPanelActivity.this);
            if (account == null) {
                youtubeLogout();
            } else {
                updateUserYoutubeInfo(account);
            }

            // Facebook reads its state from the current access token, Twitch from the stored login
            // flag.
            updateUserFacebookInfo();

            updateUserTwitchInfo();

            // Spinner positions map to targets: 0 is the user's wall, 1 a page and 2 a group, and
            // for a page or group the selected index of its spinner is stored as well. Any other
            // position leaves the previous target in StreamingConst.
            fbGoLive.setOnClickListener((view) -> {
                int pos = streamToOptionSpinner.getSelectedItemPosition();
                switch (pos) {
                    case 0: {
                        StreamingConst.Companion.setCurrentStreamToType(StreamToType.WALL);
                        break;
                    }
                    case 1: {
                        StreamingConst.Companion.setCurrentStreamToType(StreamToType.PAGE);
                        StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(pageListSpinner.getSelectedItemPosition());
                        break;
                    }
                    case 2: {
                        StreamingConst.Companion.setCurrentStreamToType(StreamToType.GROUP);
                        StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(groupListSpinner.getSelectedItemPosition());
                        break;
                    }
                }

                openStreamDialog("facebook");
            });

            // Logged in: same target mapping as fbGoLive. Logged out: starts a Facebook login,
            // whose result returns through callbackManager.
            facebookContainer.setOnClickListener((view) -> {
                if (isLoggedInFacebook) {
                    int pos = streamToOptionSpinner.getSelectedItemPosition();
                    switch (pos) {
                        case 0: {
                            StreamingConst.Companion.setCurrentStreamToType(StreamToType.WALL);
                            break;
                        }
                        case 1: {
                            StreamingConst.Companion.setCurrentStreamToType(StreamToType.PAGE);
                            StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(pageListSpinner.getSelectedItemPosition());
                            break;
                        }
                        case 2: {
                            StreamingConst.Companion.setCurrentStreamToType(StreamToType.GROUP);
                            StreamingConst.Companion.setCurrentStreamToTypeSelectionIndex(groupListSpinner.getSelectedItemPosition());
                            break;
                        }
                    }
                    openStreamDialog("facebook");
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(FloatingPanelActivity.this, Arrays.asList(facebookPermissions));
                }
            });

            youtubeContainer.setOnClickListener((view) -> {
                if (!isYoutubeLoggedIn) {
                    googleSignIn();
                } else {
                    openStreamDialog("youtube");
                }
            });

            // A tap does something only when logged out: it opens the Twitch login.
            // isInternetAvailable is called first, and the login dialog reads StreamingConst's
            // internet flag two seconds later.
            twitchContainer.setOnClickListener(view -> {
                StreamingConst.Companion.isInternetAvailable();
                boolean isLoggedIn = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean(getString(R.string.user_twitch_login), false);
                if (!isLoggedIn) {
                    twitchLogIn();
                }
            });

            // Servers arrive asynchronously, so going live waits until the list is filled. The
            // spinner's index matches the list because both were filled in the same order. The
            // ingest URL is the server's template, with its stream-key placeholder already
            // removed, followed by the stored stream key.
            twitchGoLive.setOnClickListener(v -> {
                if (StreamingConst.Companion.getIngestServers().size() > 0) {
                    int selectedIndex = ingestServerList.getSelectedIndex();
                    TwitchIngestServer ingestServer = StreamingConst.Companion.getIngestServers().get(selectedIndex);
                    StreamingConst.Companion.setSTREAM_URL(ingestServer.getUrlTemplates() + StreamingConst.Companion.getUserTwitchChannel().getUserStreamKey());
                    openStreamDialog("twitch");
                } else {
                    Toast.makeText(FloatingPanelActivity.this, "Please wait, we are getting stream servers!!!", Toast.LENGTH_SHORT).show();
                }

            });

            // All three overflow buttons share one menu; logoutSelection tells onMenuItemClick
            // which account to log out.
            overflow.setOnClickListener((view) -> {
                logoutSelection = "facebook";
                showMenu(view);
            });

            youtubeOverflow.setOnClickListener((view) -> {
                logoutSelection = "youtube";
                showMenu(view);
            });

            twitchOverflow.setOnClickListener((view) -> {
                logoutSelection = "twitch";
                showMenu(view);
            });

            // Choosing Page or Group loads that list; choosing Wall hides both lists and their
            // messages.
            streamToOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    switch (position) {
                        case 1: {
                            showFbPageList();
                            break;
                        }
                        case 2: {
                            showFbGroupList();
                            break;
                        }
                        case 0: {
                            pageListSpinner.setVisibility(GONE);
                            groupListSpinner.setVisibility(GONE);
                            notFoundMsg.setVisibility(GONE);
                            streamToLayoutMsgs.setVisibility(GONE);
                            break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        }

        /**
         * Resets the YouTube row to its logged-out look; only local UI state changes here.
         */
        private void youtubeLogout() {
            isYoutubeLoggedIn = false;
            youtubeOverflow.setVisibility(GONE);
            youtube_icon.setVisibility(VISIBLE);
            youtube_profile_icon.setVisibility(GONE);
            youtubeProfileImage.setImageResource(R.drawable.user);
            youtubeMsg.setText("Log in with youtube");
            youtubeLoginLayout.setVisibility(GONE);
        }

        /**
         * Stores a new OAuth credential with StreamingConst's scopes before sign-in;
         * handleSignInResult later sets the chosen email on it.
         */
        private void googleSignIn() {
            StreamingConst.Companion.setCredential(GoogleAccountCredential.usingOAuth2(FloatingPanelActivity.this, Arrays.asList(StreamingConst.Companion.getSCOPES())));
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(FloatingPanelActivity.this, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

        /**
         * The same facebook_menu is used for all three services.
         */
        private void showMenu(View v) {
            PopupMenu popup = new PopupMenu(FloatingPanelActivity.this, v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.facebook_menu);
            popup.show();
        }

        /**
         * Only the logout item is handled, and each service asks for confirmation first.
         * logoutSelection is cleared right away, because the dialog callbacks do not read it.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item == null) return false;

            switch (item.getItemId()) {
                case R.id.logout: {

                    if (logoutSelection == "facebook") {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FloatingPanelActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you really want to logout?");
                        // Facebook logout first revokes the app's permissions with a Graph DELETE
                        // request; the request's callback then logs out locally and refreshes the
                        // row.
                        builder.setPositiveButton("YES", (dialog, which) -> new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "/me/permissions/",
                                null,
                                HttpMethod.DELETE,
                                response -> {
                                    LoginManager.getInstance().logOut();
                                    updateUserFacebookInfo();
                                }).executeAsync());
                        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (logoutSelection == "youtube") {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FloatingPanelActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you really want to logout?");
                        // Sign-out is asynchronous; the row is reset when it completes, whether or
                        // not it succeeded.
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .build();
                            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(FloatingPanelActivity.this, gso);
                            mGoogleSignInClient.signOut()
                                    .addOnCompleteListener(FloatingPanelActivity.this, task -> {
                                        youtubeLogout();
                                    });
                        });
                        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (logoutSelection == "twitch") {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FloatingPanelActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you really want to logout?");
                        // Twitch logout only clears the stored login flag. The other stored
                        // channel values remain, and updateUserTwitchInfo then shows the
                        // logged-out row.
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(getString(R.string.user_twitch_login), false);
                            editor.commit();
                            dialog.dismiss();
                            updateUserTwitchInfo();
                        });
                        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                    logoutSelection = "";
                    return true;
                }
            }
            return false;
        }

        /**
         * Shows the account's name and its photo, or a stock image when there is no photo URL, and
         * marks YouTube as logged in.
         */
        public void updateUserYoutubeInfo(GoogleSignInAccount account) {
            youtubeOverflow.setVisibility(VISIBLE);
            youtube_icon.setVisibility(GONE);
            youtube_profile_icon.setVisibility(VISIBLE);
            youtubeMsg.setText(account.getDisplayName());
            if (account.getPhotoUrl() != null) {
                Glide.with(FloatingPanelActivity.this).load(account.getPhotoUrl()).into(youtubeProfileImage);
            } else {
                youtubeProfileImage.setImageResource(R.drawable.gmail_profile_image);
            }
            isYoutubeLoggedIn = true;
            youtubeLoginLayout.setVisibility(VISIBLE);
        }

        /**
         * Driven by the stored user_twitch_login flag. When logged in, it loads the ingest servers
         * if none are cached or shows the cached names, rebuilds the shared channel from the
         * stored values with N/A for any missing key, and shows the profile row. When logged out,
         * it resets the row and hides the server panel.
         */
        public void updateUserTwitchInfo() {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            boolean isLoggedIn = prefs.getBoolean(getString(R.string.user_twitch_login), false);
            if (isLoggedIn) {
                if (StreamingConst.Companion.getIngestServers().size() < 1) {
                    GetIngestServer getIngestServer = new GetIngestServer();
                    getIngestServer.execute();
                } else {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (TwitchIngestServer server : StreamingConst.Companion.getIngestServers()) {
                        arrayList.add(server.getName());
                    }
                    showIngestServres(arrayList);
                }

                // The channel object is replaced on each call, so StreamingConst matches the
                // stored values afterwards.
                StreamingConst.Companion.setUserTwitchChannel(new TwitchUserChannel());
                StreamingConst.Companion.getUserTwitchChannel().setId(prefs.getString(getString(R.string.user_twitch_channel_id), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setLogoUrl(prefs.getString(getString(R.string.user_twitch_channel_logo), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setDisplayName(prefs.getString(getString(R.string.user_twitch_display_name), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUsername(prefs.getString(getString(R.string.user_twitch_name), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUserEmail(prefs.getString(getString(R.string.user_twitch_email), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUserStreamKey(prefs.getString(getString(R.string.user_twitch_stream_key), "N/A"));
                StreamingConst.Companion.getUserTwitchChannel().setUserTwitchUrl(prefs.getString(getString(R.string.user_twitch_url), "N/A"));
                StreamingConst.Companion.setUserAuthToken(prefs.getString(getString(R.string.user_twitch_auth), "N/A"));

                twitch_icon.setVisibility(GONE);
                twitchLoginLayout.setVisibility(VISIBLE);
                twitchOverflow.setVisibility(VISIBLE);
                twitch_profile_icon.setVisibility(VISIBLE);
                twitchMsg.setText(StreamingConst.Companion.getUserTwitchChannel().getDisplayName());
                if (StreamingConst.Companion.getUserTwitchChannel().getLogoUrl() != null) {
                    Glide.with(FloatingPanelActivity.this).load(StreamingConst.Companion.getUserTwitchChannel().getLogoUrl()).into(twitchProfileImage);
                } else {
                    twitchProfileImage.setImageResource(R.drawable.user);
                }

                // The server panel appears here only if servers are already cached; otherwise
                // showIngestServres shows it once they have loaded.
                if (StreamingConst.Companion.getIngestServers().size() > 0)
                    twitchStreamServerPanel.setVisibility(VISIBLE);
            } else {
                twitchStreamServerPanel.setVisibility(GONE);
                twitchOverflow.setVisibility(GONE);
                twitch_icon.setVisibility(VISIBLE);
                twitch_profile_icon.setVisibility(GONE);
                twitchProfileImage.setImageResource(R.drawable.user);
                twitchMsg.setText("Log in with Twitch");
                twitch_icon.setVisibility(VISIBLE);
                twitchLoginLayout.setVisibility(GONE);
            }
        }

        /**
         * A token counts only if it is present and not expired. With a token but no cached
         * profile, login is started again instead of showing the row. With a profile, the spinner
         * is reset to the wall and pages and groups are fetched in the background.
         */
        public void updateUserFacebookInfo() {
            AccessToken currentToken = AccessToken.getCurrentAccessToken();
            isLoggedInFacebook = currentToken != null && !currentToken.isExpired();
            if (isLoggedInFacebook) {
                Profile currentProfile = Profile.getCurrentProfile();
                if (currentProfile != null) {
                    String name = currentProfile.getName();

                    facebookMsg.setText(name);

                    // Requests a profile picture of 50 by 50 pixels.
                    Uri profilePictureUri = Profile.getCurrentProfile().getProfilePictureUri(50, 50);
                    Glide.with(FloatingPanelActivity.this).load(profilePictureUri).into(facebookProfileImage);
                    facebookProfileImageIcon.setVisibility(VISIBLE);
                    facebookIcon.setVisibility(GONE);
                    fbLoginLayout.setVisibility(VISIBLE);

                    String[] streamTo = getResources().getStringArray(R.array.facebook_streamTo);
                    StreamToAdapter streamToAdapter = new StreamToAdapter(FloatingPanelActivity.this, streamTo);
                    streamToOptionSpinner.setAdapter(streamToAdapter);
                    streamToOptionSpinner.setSelection(0);
                    getUserFacebookPages(currentToken);
                    getUserFacebookGroups(currentToken);

                } else {
                    LoginManager.getInstance().logInWithReadPermissions(FloatingPanelActivity.this, Arrays.asList(facebookPermissions));
                }
            } else {


                facebookProfileImageIcon.setVisibility(GONE);
                facebookMsg.setText("Log in with facebook");
                facebookIcon.setVisibility(VISIBLE);
                fbLoginLayout.setVisibility(GONE);
                facebookProfileImage.setImageResource(R.drawable.user);
            }
        }

        /**
         * Fetches the user's groups from the Graph API. The response is parsed on a new thread
         * into a fresh list, stored in StreamingConst before it is filled, so a parse error leaves
         * the groups read so far. The UI thread shows the list only if Group is still selected.
         */
        private void getUserFacebookGroups(AccessToken accessToken) {
            final String userid = accessToken.getUserId();
            new GraphRequest(
                    accessToken,
                    "/" + userid + "/groups?fields=administrator,picture.type(normal),privacy,name,cover",
                    null,
                    HttpMethod.GET,
                    response -> {
                        Thread thread = new Thread(() -> {
                            JSONObject object = response.getJSONObject();
                            StreamingConst.Companion.setUserFbGroups(new ArrayList<>());
                            try {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UserFacebookGroup data = new UserFacebookGroup();
                                    JSONObject dataObj = jsonArray.getJSONObject(i);

                                    data.setId(dataObj.getString("id"));
                                    data.setName(dataObj.getString("name"));
                                    data.setAdministrator(dataObj.getBoolean("administrator"));
                                    data.setPrivacy(dataObj.getString("privacy"));
                                    // When a cover photo is present, it replaces the group
                                    // picture.
                                    data.setPictureUrl(dataObj.getJSONObject("picture").getJSONObject("data").getString("url"));

                                    if (dataObj.has("cover")) {
                                        data.setPictureUrl(dataObj.getJSONObject("cover").getString("source"));
                                    }

                                    StreamingConst.Companion.getUserFbGroups().add(data);
                                }

                                FloatingPanelActivity.this.runOnUiThread(() -> {
                                    if (streamToOptionSpinner.getSelectedItemPosition() == 2) {
                                        showFbGroupList();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "" + e.getMessage());
                            }
                        });
                        thread.start();
                    }
            ).executeAsync();
        }


        /**
         * Same flow as getUserFacebookGroups, for pages; each page keeps its own access token, and
         * the list is shown only if Page is still selected.
         */
        private void getUserFacebookPages(AccessToken accessToken) {
            final String userId = accessToken.getUserId();
            new GraphRequest(
                    accessToken,
                    "/" + userId + "/accounts?fields=picture.type(normal),access_token,name,category",
                    null,
                    HttpMethod.GET,
                    response -> {
                        Thread thread = new Thread(() -> {
                            JSONObject object = response.getJSONObject();
                            StreamingConst.Companion.setUserFbPages(new ArrayList<>());
                            try {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UserFacebookPage data = new UserFacebookPage();
                                    JSONObject dataObj = jsonArray.getJSONObject(i);

                                    data.setId(dataObj.getString("id"));
                                    data.setAccessToken(dataObj.getString("access_token"));
                                    data.setName(dataObj.getString("name"));
                                    data.setCategory(dataObj.getString("category"));
                                    data.setCoverPhotoUrl(dataObj.getJSONObject("picture").getJSONObject("data").getString("url"));
                                    StreamingConst.Companion.getUserFbPages().add(data);
                                }

                                FloatingPanelActivity.this.runOnUiThread(() -> {
                                    if (streamToOptionSpinner.getSelectedItemPosition() == 1) {
                                        showFbPageList();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "" + e.getMessage());
                            }
                        });
                        thread.start();
                    }
            ).executeAsync();
        }

        /**
         * Shows the page spinner with the cached pages, or a not-found message when there are
         * none; the group spinner is hidden either way.
         */
        private void showFbPageList() {
            if (StreamingConst.Companion.getUserFbPages().size() > 0) {
                pageListSpinner.setVisibility(VISIBLE);
                notFoundMsg.setVisibility(GONE);

                PageListAdapter pageListAdapter = new PageListAdapter(FloatingPanelActivity.this);
                pageListSpinner.setAdapter(pageListAdapter);
                pageListSpinner.setSelection(0);

                streamToLayoutMsgs.setVisibility(VISIBLE);
                streamToMsg.setText("My Pages");
                streamToSubMsg.setText("Select any page to live stream on");
            } else {
                pageListSpinner.setVisibility(GONE);
                notFoundMsg.setVisibility(VISIBLE);
                streamToLayoutMsgs.setVisibility(GONE);
                notFoundMsg.setText("No Page found!");
            }

            groupListSpinner.setVisibility(GONE);
        }

        /**
         * Group counterpart of showFbPageList; the page spinner is hidden either way.
         */
        final void showFbGroupList() {
            if (StreamingConst.Companion.getUserFbGroups().size() > 0) {
                groupListSpinner.setVisibility(VISIBLE);
                notFoundMsg.setVisibility(GONE);
                GroupListAdapter groupListAdapter = new GroupListAdapter(FloatingPanelActivity.this);
                groupListSpinner.setAdapter(groupListAdapter);
                groupListSpinner.setSelection(0);

                streamToMsg.setText("Joined Groups");
                streamToSubMsg.setText("Select any group to live stream on");
                streamToLayoutMsgs.setVisibility(VISIBLE);
            } else {
                streamToLayoutMsgs.setVisibility(GONE);
                groupListSpinner.setVisibility(GONE);
                notFoundMsg.setVisibility(VISIBLE);
                notFoundMsg.setText("No Group found!");
            }

            pageListSpinner.setVisibility(GONE);
        }

        /**
         * A StreamSettingDialog is built for each pick, with this app and service.
         */
        private void openStreamDialog(String streamToService) {
            // This picker is dismissed before the settings dialog is shown; startStreaming can
            // show the same instance again later.
            streamDialog = new StreamSettingDialog(FloatingPanelActivity.this, appToRecord, streamToService);

            dismiss();
            streamDialog.show();
        }

        private void twitchLogIn() {
            TwitchLoginDialog twitchLoginDialog = new TwitchLoginDialog(FloatingPanelActivity.this);
            twitchLoginDialog.show();
        }

        /**
         * Runs Twitch's implicit OAuth flow in a WebView. It loads the authorize page and, when
         * the page redirects to redirectUrl, takes the access token from that URL and asks the
         * picker to load the channel.
         */
        private class TwitchLoginDialog extends AppCompatDialog {
            WebView webView;
            final String TAG = "MyMessage";
            /**
             * Space-separated scopes, URL-encoded when the auth URL is built.
             */
            final String scope = "user_read channel_read channel_editor";
            final String redirectUrl = "http://localhost";
            final String accessTokenKey = "access_token";
            Context mContext;
            ProgressBar webPageLoading;
            /**
             * Set in onCreate so the WebView callbacks can dismiss this dialog.
             */
            TwitchLoginDialog twitchLogInDialogInstance = null;

            public TwitchLoginDialog(@NonNull Context context) {
                super(context);
                mContext = context;
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                setContentView(R.layout.twitch_login_layout);
                webView = findViewById(R.id.webView);
                webPageLoading = findViewById(R.id.webPageLoading);

                twitchLogInDialogInstance = this;

                // The stored client id goes through StreamingConst's getBase64DecodedString three
                // times before use; the API requests below do the same.
                String decodedClientId = StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(getString(R.string.twitch_client_id))));

                // force_verify makes Twitch ask for authorization again even when it was already
                // granted, so a different account can sign in.
                final String authUrl = getString(R.string.twitch_auth_url) + "&redirect_uri=" + Uri.encode(redirectUrl) + "&client_id=" + decodedClientId + "&scope=" + Uri.encode(scope) + "&force_verify=true";
                webView.getSettings().setJavaScriptEnabled(true);
                // History, form data and cache are cleared and caching is turned off, so pages
                // from a previous session are not reused; file access is switched off.
                webView.clearHistory();
                webView.clearFormData();
                webView.clearCache(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setAllowFileAccess(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Example: a redirect ending in access_token=abc&scope=x yields abc. With
                        // no later & the rest of the URL is taken, and with no access_token key
                        // the token stays empty.
                        if (url != null && url.startsWith(redirectUrl) && view != null) {
                            Log.d("MyMessage", "REDIRECT_URL detected");
                            String auth = "";
                            if (url != null) {
                                int authStartIndex = url.indexOf(accessTokenKey + "=");
                                if (authStartIndex >= 0) {
                                    auth = url.substring(authStartIndex + (accessTokenKey + "=").length());
                                    int authEndIndex = auth.indexOf("&");
                                    if (authEndIndex > 0) {
                                        auth = auth.substring(0, authEndIndex);
                                    }
                                }
                            }
                            // The token is stored even when it is empty; getUserTwitchChannelInfo
                            // then requests the channel with it.
                            StreamingConst.Companion.setUserAuthToken(auth);
                            view.stopLoading();

                            if (streamingistDialog != null) {
                                streamingistDialog.getUserTwitchChannelInfo();
                            }

                            if (twitchLogInDialogInstance != null) twitchLogInDialogInstance.dismiss();

                            return false;
                        }

                        return super.shouldOverrideUrlLoading(webView, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        webPageLoading.setVisibility(VISIBLE);
                        webPageLoading.setProgress(20);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        webPageLoading.setVisibility(GONE);

                    }
                });

                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        webPageLoading.setProgress(progress);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                    }
                });

                webView.loadUrl(authUrl);

                // Two seconds after loading, if StreamingConst's flag reports no connection, the
                // page is stopped and hidden and the dialog closes.
                new Handler().postDelayed(() -> {
                    boolean availble = StreamingConst.Companion.getInternetAvailable();

                    if (!availble) {
                        webView.stopLoading();
                        webView.setVisibility(GONE);
                        Toast.makeText(mContext, "Internet not available!!!", Toast.LENGTH_SHORT).show();
                        if (twitchLogInDialogInstance != null) twitchLogInDialogInstance.dismiss();
                    }
                }, 2000);
            }
        }

        /**
         * Loads the Twitch channel for the stored token in the background; on success the row is
         * refreshed.
         */
        public void getUserTwitchChannelInfo() {
            GetUserChannerl getUserChannerls = new GetUserChannerl();
            getUserChannerls.execute();
        }

        /**
         * Fetches the logged-in channel from Twitch's v5 channel endpoint. On HTTP 200 it fills
         * StreamingConst's channel and writes every field, the token and the login flag to
         * preferences. Any other code or error returns false and leaves the row as it is.
         */
        private class GetUserChannerl extends AsyncTask<Void, Void, Boolean> {
            KProgressHUD progressDialog = null;
            final String TAG = "GetUserChannerl";

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                // The progress HUD is shown before the request and dismissed in onPostExecute,
                // whatever the result.
                progressDialog = KProgressHUD.create(FloatingPanelActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setDetailsLabel("Getting your channel detail...")
                        .show();
            }

            @Override
            public void onPostExecute(final Boolean response) {
                super.onPostExecute(response);

                if (progressDialog != null)
                    progressDialog.dismiss();

                if (response) {
                    updateUserTwitchInfo();
                }
            }

            @Override
            public Boolean doInBackground(Void... arg) {
                final String TWITCH_API_CHANNEL_HEADER_KEY = "Authorization";
                final String TWITCH_API_CHANNEL_HEADER_VALUE = "OAuth " + StreamingConst.Companion.getUserAuthToken();
                final String TWITCH_API_CHANNEL_URL = "https://api.twitch.tv/kraken/channel";

                try {
                    URL url = new URL(TWITCH_API_CHANNEL_URL);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept", "application/vnd.twitchtv.v5+json");
                    urlConnection.setRequestProperty("Client-ID", StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(getString(R.string.twitch_client_id)))));
                    urlConnection.setRequestProperty(TWITCH_API_CHANNEL_HEADER_KEY, TWITCH_API_CHANNEL_HEADER_VALUE);

                    urlConnection.connect();
                    // For error codes getInputStream throws, so the inner catch returns false
                    // before the 200 check is reached.
                    int responseCode = urlConnection.getResponseCode();

                    InputStream in;
                    try {
                        in = urlConnection.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder out = new StringBuilder();

                        String line;

                        while ((line = reader.readLine()) != null) {
                            out.append(line);
                        }

                        if (responseCode == 200) {
                            String responseOutput = out.toString();

                            JSONObject jsonObject = new JSONObject(responseOutput);

                            StreamingConst.Companion.setUserTwitchChannel(new TwitchUserChannel());
                            StreamingConst.Companion.getUserTwitchChannel().setId(jsonObject.getString("_id"));
                            StreamingConst.Companion.getUserTwitchChannel().setDisplayName(jsonObject.getString("display_name"));
                            StreamingConst.Companion.getUserTwitchChannel().setUsername(jsonObject.getString("name"));
                            StreamingConst.Companion.getUserTwitchChannel().setLogoUrl(jsonObject.getString("logo"));
                            StreamingConst.Companion.getUserTwitchChannel().setUserTwitchUrl(jsonObject.getString("url"));
                            StreamingConst.Companion.getUserTwitchChannel().setUserEmail(jsonObject.getString("email"));
                            StreamingConst.Companion.getUserTwitchChannel().setUserStreamKey(jsonObject.getString("stream_key"));

                            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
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
                            // commit writes synchronously, which is acceptable here because this
                            // runs on the background thread.
                            editor.commit();
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "" + e.getMessage());
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                    return false;
                }

                return true;
            }
        }


        /**
         * Loads the Twitch ingest servers. Entries whose name starts with DEPRECATED are skipped.
         * Each kept server's URL template loses its {stream_key} placeholder and goes into
         * StreamingConst, and its name goes into serverList in the same order. doInBackground
         * returns true in every case, so the spinner gets whatever was loaded.
         */
        private class GetIngestServer extends AsyncTask<Void, Void, Boolean> {
            ArrayList<String> serverList = new ArrayList<>();

            @Override
            public void onPostExecute(final Boolean response) {
                super.onPostExecute(response);
                // Runs on the UI thread after the request, even when the list is empty.
                showIngestServres(serverList);
            }

            @Override
            public Boolean doInBackground(Void... arg) {
                final String TWITCH_API_GET_INGEST_SERVER_URL = "https://api.twitch.tv/kraken/ingests";

                try {
                    URL url = new URL(TWITCH_API_GET_INGEST_SERVER_URL);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept", "application/vnd.twitchtv.v5+json");
                    urlConnection.setRequestProperty("Client-ID", StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(StreamingConst.Companion.getBase64DecodedString(getString(R.string.twitch_client_id)))));

                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();

                    if (responseCode == 200) {
                        InputStream in;

                        in = urlConnection.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder out = new StringBuilder();

                        String line;

                        while ((line = reader.readLine()) != null) {
                            out.append(line);
                        }

                        String responseOutput = out.toString();
                        JSONObject jsonObject = new JSONObject(responseOutput);

                        JSONArray jsonArray = jsonObject.getJSONArray("ingests");

                        StreamingConst.Companion.setIngestServers(new ArrayList<>());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonDetailObj = jsonArray.getJSONObject(i);

                            String serverName = jsonDetailObj.getString("name");

                            if (!serverName.startsWith("DEPRECATED")) {
                                TwitchIngestServer twitchIngestServer = new TwitchIngestServer();
                                // Only an availability value of exactly 1 counts as available.
                                twitchIngestServer.setAvailable(jsonDetailObj.getInt("availability") == 1);
                                twitchIngestServer.setName(serverName);
                                twitchIngestServer.setId(jsonDetailObj.getString("_id"));
                                twitchIngestServer.setUrlTemplates(jsonDetailObj.getString("url_template").replace("{stream_key}", ""));
                                StreamingConst.Companion.getIngestServers().add(twitchIngestServer);

                                serverList.add(twitchIngestServer.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    // the server list stays as far as it was filled
                }

                return true;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }

        /**
         * The panel is shown only once a channel has been set in StreamingConst.
         */
        private void showIngestServres(List<String> servers) {
            ingestServerList.setItems(servers);

            if (StreamingConst.Companion.getUserTwitchChannel() != null) {
                twitchStreamServerPanel.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Completes Google sign-in. getResult throws ApiException for a failed sign-in, which is only
     * logged. On success the email becomes both the chosen account and the credential's selected
     * account, the display name falls back to the given name, and an open picker shows the
     * account.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            Log.d("MyMessage", "handle sign in result");
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                // Signed in successfully, show authenticated UI.
                mChosenAccountName = account.getEmail();
                // requireNonNull expects the credential that googleSignIn stores before sign-in;
                // without it a NullPointerException propagates out of this method.
                Objects.requireNonNull(StreamingConst.Companion.getCredential()).setSelectedAccountName(mChosenAccountName);
                if (account.getDisplayName() == null)
                    mChosenAccountUserName = account.getGivenName();
                else
                    mChosenAccountUserName = account.getDisplayName();
                Log.d("MyMessage", "ACCOUNT NAME : " + mChosenAccountUserName);

                if (streamingistDialog != null && streamingistDialog.isShowing()) {
                    streamingistDialog.updateUserYoutubeInfo(account);
                }
            }


        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getMessage());

        }
    }


    /**
     * Html.fromHtml(String) is deprecated from Android 7; there the legacy mode gives the same
     * parsing.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            // noinspection deprecation
            return Html.fromHtml(source);
        }
    }
}
