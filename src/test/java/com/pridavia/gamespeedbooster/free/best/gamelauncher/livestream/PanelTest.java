/*
 * Robolectric tests drive the floating in-game panel, opened with a fake installed game's package
 * in the "launched_app" extra. setUp installs that package before each test, and openPanel builds
 * the activity and drains the main looper so work posted at startup has run before any assertion.
 * Most tests grant the runtime permissions first, because the panel checks them on startup. The
 * last test grants only storage, to see the panel's request and what it does on a denial. tearDown
 * clears the activity's static instance so one test's panel is not seen by the next.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.FloatingPanelActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.LockScreenTouch;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.VideoSetting;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.RecordingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.helper.SuperPrefs;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.service.ScreenDimmer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.RecordingSettingsDialog;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchIngestServer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The in-game panel opened from the booster bubble with a saved game's package. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    /**
     * Package name used both for the installed package and for the panel's launch extra; the
     * record dialog's "Shooter" label is found only because the two match.
     */
    static final String GAME = "com.example.shooter";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.start(); // the Facebook SDK starts in a provider
        // Writes a 2048-byte file so the package's sourceDir points at an existing, non-empty
        // file.
        File apk = new File(app.getCacheDir(), "shooter.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.sourceDir = apk.getPath();
        // The package manager returns nonLocalizedLabel as the app label, which is where the
        // record dialog's "Shooter" comes from.
        info.applicationInfo.nonLocalizedLabel = "Shooter";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        // instance is a static field, so it outlives the test; resetting it keeps a finished panel
        // from leaking into the next test.
        FloatingPanelActivity.instance = null;
    }

    /**
     * setup() runs the activity through create, start, post-create, resume and visible; idling the
     * main looper afterwards runs whatever the panel posted during those steps.
     */
    FloatingPanelActivity openPanel() {
        Intent open = new Intent(app, FloatingPanelActivity.class).putExtra("launched_app", GAME);
        FloatingPanelActivity panel = Robolectric.buildActivity(FloatingPanelActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    /**
     * Grants audio recording, external storage and camera, so the panel starts without asking for
     * runtime permissions.
     */
    void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /**
     * setChecked(true) fires the switch's change listener; one second of main-looper time then
     * lets the switch animation and any delayed work finish.
     */
    void flip(FloatingPanelActivity panel, int id) {
        ((SwitchButton) panel.findViewById(id)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // switch animation
    }

    /**
     * One panel instance is walked control by control, so order matters: the shadow keeps queues
     * of started services and activities, and each getNext call takes the oldest one. The face-cam
     * switch starts nothing here, so the camera service shows up only after the recorder service
     * at the end.
     */
    @Test
    public void eachPanelControlReachesItsResult() {
        grantAll();
        FloatingPanelActivity panel = openPanel();
        ShadowActivity shadow = shadowOf(panel);
        TinyDB tinyDB = new TinyDB(app);

        // Dimmer switch and slider.
        flip(panel, R.id.enablescreenprotection);
        // Turning the dimmer on starts ScreenDimmer and stores the on state twice, under key_dim
        // in SuperPrefs and under showeyeoritection in TinyDB.
        assertEquals(ScreenDimmer.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertTrue(SuperPrefs.newInstance(app).getBool("key_dim"));
        assertTrue(tinyDB.getBoolean("showeyeoritection"));
        View slider = panel.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, slider.getVisibility());
        ((android.widget.SeekBar) slider).setProgress(60);
        // 128 is only the default getInt returns when the key is absent, so reading 60 proves the
        // slider wrote progress 60 to key_dim_value.
        assertEquals(60, SuperPrefs.newInstance(app).getInt("key_dim_value", 128));

        // Face-cam switch: stored, and the camera overlay starts with a recording.
        flip(panel, R.id.showcameraview);
        assertTrue(tinyDB.getBoolean("showcameraview"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_camera_overlay_key), false));

        // Block-notification switch: stored; listener access missing, so its explainer shows.
        flip(panel, R.id.noalertskey);
        assertTrue(tinyDB.getBoolean("blocknotification"));
        // Notification-listener access is never granted in the test, so turning the switch on
        // shows the explaining dialog; dismissing it closes it before the next controls are used.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Video settings and touch lock.
        panel.findViewById(R.id.panelSettings).performClick();
        assertEquals(VideoSetting.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.screenlock).performClick();
        Intent lock = shadow.getNextStartedActivity();
        assertEquals(LockScreenTouch.class.getName(), lock.getComponent().getClassName());
        // The bit test checks only FLAG_ACTIVITY_NEW_TASK and ignores any other flags set on the
        // lock intent.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Record: the settings dialog for the game, capture consent (1003), then the recorder service.
        panel.findViewById(R.id.screenrecord).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordingSettingsDialog);
        assertEquals("Shooter", ((TextView) dialog.findViewById(R.id.recordAppName)).getText().toString());
        dialog.findViewById(R.id.recordStart).performClick();
        // Start asks for screen-capture consent with request code 1003; receiveResult feeds
        // RESULT_OK and an intent with action "consent" back into the panel's onActivityResult.
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertEquals(1003, consent.requestCode);
        Intent grant = new Intent("consent");
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, grant);
        // After consent the panel starts the recorder with the result code and the consent intent
        // as extras, then the camera service, and hides its control panel.
        Intent recorder = shadow.getNextStartedService();
        assertEquals(RecordingService.class.getName(), recorder.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, recorder.getIntExtra("recorder_intent_result", 0));
        assertEquals("consent", ((Intent) recorder.getParcelableExtra("recorder_intent_data")).getAction());
        assertEquals(CameraService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, panel.findViewById(R.id.controlpanel).getVisibility());
    }

    /**
     * With a Twitch sign-in flag and one ingest server set, startStreaming opens the platform
     * picker. Twitch is picked and cancelled, then the picker opens again and YouTube is picked;
     * the go-live dialog must name YouTube, so the first choice does not carry over.
     */
    @Test
    public void aSecondGoLiveFromThePanelOpensThePickedPlatform() {
        grantAll();
        // Signed in on Twitch (with its servers) and with Google.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.user_twitch_login), true).commit();
        app.getSharedPreferences("gms_google_sign_in_standin", Context.MODE_PRIVATE).edit().putString("account_name", "player@gmail.com").commit();
        TwitchIngestServer frankfurt = new TwitchIngestServer();
        frankfurt.setName("EU: Frankfurt, DE");
        frankfurt.setUrlTemplates("rtmp://live-fra.twitch.tv/app/");
        // The ingest server list is held on StreamingConst's companion and shared across the
        // process, so it is set before the panel opens.
        StreamingConst.Companion.setIngestServers(new ArrayList<>(Collections.singletonList(frankfurt)));
        FloatingPanelActivity panel = openPanel();
        panel.startStreaming(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.twitchGoLive).performClick();
        ShadowDialog.getLatestDialog().cancel();
        panel.startStreaming(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.youtubeContainer).performClick();
        assertEquals("Go live on YouTube", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.streamPlatform)).getText().toString());
    }

    /**
     * takeScreenshot gets an 8x8 bitmap directly, so no real capture is needed. The saved dialog
     * offers Open and No.
     */
    @Test
    public void screenshotIsSavedAsJpegWithOpenOrNoDialog() {
        grantAll();
        FloatingPanelActivity panel = openPanel();
        panel.takeScreenshot(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        androidx.appcompat.app.AlertDialog shown = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        // The message is "Saved at : " followed by the path, so dropping those 11 characters gives
        // the file, e.g. "Saved at : /d/s.jpg" gives "/d/s.jpg".
        File saved = new File(message.substring("Saved at : ".length()));
        assertTrue(saved.getName().endsWith(".jpg"));
        assertTrue(saved.length() > 0);
        assertEquals("Open", shown.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", shown.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void batterySavingModeBlocksRecording() {
        grantAll();
        // The battery-saving flag is read from TinyDB under the key from the batterySavingMode
        // string resource.
        new TinyDB(app).putBoolean(app.getString(R.string.batterySavingMode), true);
        FloatingPanelActivity panel = openPanel();
        panel.findViewById(R.id.screenrecord).performClick();
        assertEquals("To record screen, first disable battery saving mode in settings", ShadowToast.getTextOfLatestToast());
        // The record click stops at the toast: no recording dialog is created at all, so the
        // latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeniedStartupPermissionClosesThePanel() {
        // Only storage is granted, so the panel's startup request (code 20) lists RECORD_AUDIO
        // first; reporting it as denied through onRequestPermissionsResult makes the panel finish.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloatingPanelActivity panel = openPanel();
        ShadowActivity.PermissionsRequest asked = shadowOf(panel).getLastRequestedPermission();
        assertEquals(20, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        assertFalse(panel.isFinishing());
        panel.onRequestPermissionsResult(20, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(panel.isFinishing());
    }
}
