/*
 * Covers going live from MainActivity's game list and the streaming services' stop and reconnect
 * rules under Robolectric. setUp installs one launchable game, grants overlay, audio and camera
 * permissions, and seeds StreamingConst with a Twitch URL and online state. tearDown destroys the
 * last service started through started() and clears the Facebook session. Services come from a
 * ServiceController rather than the system, so tests pass intents to onStartCommand, call
 * startStreaming or run the counter themselves, then idle the main looper. Helpers return the
 * first game row, the LIVE bubble among the window manager's views and the notification manager.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.MainActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.DatabaseModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamConsentActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamOptionsActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamSettingDialog;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.StreamingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.TwitchStreamingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.YoutubeStreamService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.TwitchIngestServer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.List;

/** Going live from the main screen's game list, and the stop and reconnect rules of the streaming services. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    static final String GAME = "com.example.racer";
    /** What the streaming dialog's Twitch Go Live sets: the ingest server's URL plus the channel's stream key. */
    static final String TWITCH_URL = "rtmp://live-fra.twitch.tv/app/live_1234_abcd";
    Application app;
    /**
     * Set by started(); only the most recent service is kept, and tearDown destroys that one.
     */
    ServiceController<? extends StreamingService> running;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from this, before any activity or service is built.
        TestDevice.start(); // the Facebook SDK starts in a provider
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        PackageInfo racer = new PackageInfo();
        racer.packageName = GAME;
        racer.applicationInfo = new ApplicationInfo();
        racer.applicationInfo.packageName = GAME;
        racer.applicationInfo.sourceDir = "/data/app/" + GAME + "/base.apk";
        // The package gets a source path along with its name, and addLauncher gives it a
        // launchable entry, so it can appear as a game and be started.
        shadowOf(app.getPackageManager()).installPackage(racer);
        TestDevice.addLauncher(GAME);
        // A URL is present from the start, so tests that skip the platform dialog can stream. The
        // YouTube test checks that this value survives.
        StreamingConst.Companion.setSTREAM_URL(TWITCH_URL);
        // Online is the default. The reconnect tests switch it off and on.
        StreamingConst.Companion.setInternetAvailable(true);
        StreamOptionsActivity open = StreamOptionsActivity.Companion.getInstance(); // static: a panel an earlier test left open
        // The panel's instance is static, so one left open by an earlier test is closed before
        // this test runs.
        if (open != null) open.hideOptionsLayout();
    }

    @After
    public void tearDown() {
        if (running != null) running.destroy(); // its companion instance and counter outlive the test otherwise
        AccessToken.setCurrentAccessToken(null); // so do the Facebook SDK's user and its debug logging
        Profile.setCurrentProfile(null);
        FacebookSdk.setIsDebugEnabled(false);
    }

    @Test
    public void aSavedGameGoesLiveOnTwitchWithBubbleAndNotificationAndThePanelMutesAndStopsIt() throws Exception {
        // Both managers are cached in static fields. Clearing them makes them rebuild against this
        // test's database rather than one from an earlier test.
        ModeManager.instance = null;
        DatabaseModeManager.instance = null;
        // The saved game is what Go Live's list shows.
        new Database(app).insertApp(new AppInfo("Racer", GAME, "1", 1, null, 0L, 1000L, false));
        // Signed in on Twitch (what GetUserChannerl saves), with the ingest servers GetIngestServer keeps.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.user_twitch_login), true)
                .putString(app.getString(R.string.user_twitch_display_name), "racer_tv")
                .putString(app.getString(R.string.user_twitch_stream_key), "live_1234_abcd").commit();
        TwitchIngestServer frankfurt = new TwitchIngestServer();
        frankfurt.setName("EU: Frankfurt, DE");
        frankfurt.setUrlTemplates("rtmp://live-fra.twitch.tv/app/");
        StreamingConst.Companion.setIngestServers(new ArrayList<>(Collections.singletonList(frankfurt)));
        StreamingConst.Companion.setSTREAM_URL("");
        // Signed in with Google too (what the sign-in stand-in keeps).
        app.getSharedPreferences("gms_google_sign_in_standin", Context.MODE_PRIVATE).edit().putString("account_name", "player@gmail.com").commit();

        // Main screen: Go Live lists the saved games; picking one opens the platforms, Twitch signed in.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // gameRow waits for the games to load. Clicking the row's container opens the platform
        // dialog.
        gameRow(host).findViewById(R.id.gameListContainer).performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        // The Twitch entry shows the display name saved in preferences.
        assertEquals("racer_tv", ((TextView) platforms.findViewById(R.id.twitchMsg)).getText().toString());
        platforms.findViewById(R.id.twitchGoLive).performClick();
        assertEquals(TWITCH_URL, StreamingConst.Companion.getSTREAM_URL()); // the ingest server plus the stream key
        StreamSettingDialog dialog = (StreamSettingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title starts as the game's name; the test overwrites it before starting.
        assertEquals("Racer", ((EditText) dialog.findViewById(R.id.streamTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.streamTitle)).setText("Racer ranked");
        ((EditText) dialog.findViewById(R.id.streamDescription)).setText("Road to gold");
        dialog.findViewById(R.id.streamStart).performClick();
        assertFalse(dialog.isShowing());
        // Start closes the dialog and stores the typed title in StreamingConst.
        assertEquals("Racer ranked", StreamingConst.Companion.getStream_title());

        Intent start = null;
        // Every started service is drained and the last one aimed at TwitchStreamingService is
        // kept, since other services may have been started too.
        for (Intent next; (next = shadowOf(host).getNextStartedService()) != null; ) {
            if (TwitchStreamingService.class.getName().equals(next.getComponent().getClassName())) start = next;
        }
        // The "stream" extra carries the start command.
        assertEquals(StreamingConst.Companion.getSTART_STREAM(), start.getIntExtra("stream", -1));
        TwitchStreamingService twitch = started(TwitchStreamingService.class, start);
        // Binding to this component now returns the created service's binder, so the consent
        // screen's bindService reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TwitchStreamingService.class), twitch.onBind(start));
        // The streamer's activity is registered so that starting it resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitch.getStreamerIntent().getComponent());

        // Capture consent, then the stream to the RTMP stand-in and the game.
        Intent consentScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(StreamConsentActivity.class.getName(), consentScreen.getComponent().getClassName());
        StreamConsentActivity consent = Robolectric.buildActivity(StreamConsentActivity.class, consentScreen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The consent screen asks for a result; answering RESULT_OK with an empty intent counts as
        // consent.
        ShadowActivity.IntentForResult ask = shadowOf(consent).getNextStartedActivityForResult();
        shadowOf(consent).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(twitch.getInstance().isStreaming());
        // Once consent is given the stream is running and the game's package is launched.
        assertEquals(GAME, shadowOf(consent).getNextStartedActivity().getComponent().getPackageName());

        // The live notification is looked up by the id 12345 the service posts it under.
        Notification live = shadowOf(notifications()).getNotification(12345);
        assertEquals("Racer ranked", shadowOf(live).getContentTitle().toString());
        assertEquals("Twitch Live Streaming, tap to stop streaming", shadowOf(live).getContentText().toString());
        // The notification's tap goes back to the service itself, which is how it stops the
        // stream.
        Intent notificationStop = shadowOf(live.contentIntent).getSavedIntent();
        assertEquals(TwitchStreamingService.class.getName(), notificationStop.getComponent().getClassName());

        // A tap on the LIVE bubble opens the Twitch options: mute, then stop.
        View bubble = bubble();
        assertNotNull(bubble);
        long now = SystemClock.uptimeMillis();
        // Down and up at one point and one time make a tap rather than a drag.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 110, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 110, 0));
        // The bubble starts the options panel from the application context, so the intent is read
        // from app's shadow.
        Intent options = shadowOf(app).getNextStartedActivity();
        assertEquals("twitch", options.getStringExtra("streamPlatform"));
        StreamOptionsActivity panel = Robolectric.buildActivity(StreamOptionsActivity.class, options).setup().get();
        // Clearing the list leaves only the service intent the mic tap sends, which is read next.
        shadowOf(app).clearStartedServices(); // the consent screen's binding
        panel.findViewById(R.id.mic).performClick();
        // The system does not deliver service intents here, so the test passes the intent to
        // onStartCommand with start id 2.
        twitch.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(twitch.getInstance().isAudioMuted());

        // A fresh panel is built from the same options intent for the stop button.
        panel = Robolectric.buildActivity(StreamOptionsActivity.class, options).setup().get();
        panel.findViewById(R.id.streamStop).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(TwitchStreamingService.class.getName(), stop.getComponent().getClassName());
        twitch.onStartCommand(stop, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping ends the stream, cancels the notification, removes the bubble, stops the
        // service and shows a toast.
        assertFalse(twitch.getInstance().isStreaming());
        assertNull(shadowOf(notifications()).getNotification(12345));
        assertNull(bubble());
        assertTrue(shadowOf(twitch).isStoppedBySelf());
        assertEquals("Stream stopped", ShadowToast.getTextOfLatestToast());

        // A second Go Live in the same screen, on YouTube, opens its own settings.
        gameRow(host).findViewById(R.id.gameListContainer).performClick();
        // The same screen can open Go Live again, and the YouTube entry opens a settings dialog
        // labelled for YouTube.
        ShadowDialog.getLatestDialog().findViewById(R.id.youtubeContainer).performClick();
        assertEquals("Go live on YouTube", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.streamPlatform)).getText().toString());
    }

    @Test
    public void aFacebookUserLoggedInAsksForTheirPagesAndGroupsWhenTheDialogOpens() throws Exception {
        ModeManager.instance = null;
        DatabaseModeManager.instance = null;
        new Database(app).insertApp(new AppInfo("Racer", GAME, "1", 1, null, 0L, 1000L, false));
        // Debug logging of requests writes each Graph request's URL to the log, which requested()
        // searches.
        FacebookSdk.setIsDebugEnabled(true); // each Graph request's URL goes to the log
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        // A current token and profile for user 1001 make the dialog treat the user as logged in to
        // Facebook.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "1001", null, null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("1001", "Ray", null, "Cer", "Ray Cer", null));

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The current list objects are kept so the wait below can tell, by identity, when the
        // answers have replaced them.
        List<?> pages = StreamingConst.Companion.getUserFbPages(), groups = StreamingConst.Companion.getUserFbGroups();
        gameRow(host).findViewById(R.id.gameListContainer).performClick();
        assertEquals("Ray Cer", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.facebookMsg)).getText().toString());
        // Waits up to 200 × 50 ms = 10 s until both lists are different objects.
        for (int i = 0; i < 200 && (StreamingConst.Companion.getUserFbPages() == pages || StreamingConst.Companion.getUserFbGroups() == groups); i++) {
            Thread.sleep(50); // the requests go out on the SDK's executor; their answers replace both lists
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(requested("/1001/accounts?fields=picture.type(normal),access_token,name,category"));
        assertTrue(requested("/1001/groups?fields=administrator,picture.type(normal),privacy,name,cover"));
        // With no network here each answer is an error, which the code's own catch takes: no page, no group.
        assertTrue(StreamingConst.Companion.getUserFbPages().isEmpty());
        assertTrue(StreamingConst.Companion.getUserFbGroups().isEmpty());
    }

    /**
     * True when any captured log message contains the path.
     */
    static boolean requested(String path) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(path));
    }

    @Test
    public void youtubeWithoutGoogleServersEndsInItsOwnMessage() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@gmail.com", "com.google"));
        // The credential uses the account added just above, so choosing the account succeeds.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Arrays.asList(StreamingConst.Companion.getSCOPES()));
        credential.setSelectedAccountName("player@gmail.com"); // as MainActivity's sign-in result does
        StreamingConst.Companion.setCredential(credential);
        // A plain Activity is enough to host the dialog; nothing from MainActivity is needed here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StreamSettingDialog dialog = new StreamSettingDialog(host, racer(), "youtube");
        dialog.show();
        dialog.findViewById(R.id.streamStart).performClick();
        Intent start = shadowOf(host).getNextStartedService();
        assertEquals(YoutubeStreamService.class.getName(), start.getComponent().getClassName());
        YoutubeStreamService youtube = started(YoutubeStreamService.class, start);

        youtube.startStreaming(Activity.RESULT_OK, new Intent());
        // Waits up to 100 × 50 ms = 5 s for the service to stop itself after creating the stream
        // fails.
        for (int i = 0; i < 100 && !shadowOf(youtube).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("YouTube live stream could not be created"));
        assertTrue(shadowOf(youtube).isStoppedBySelf());
        assertFalse(youtube.getInstance().isStreaming());
        assertEquals(TWITCH_URL, StreamingConst.Companion.getSTREAM_URL()); // no ingestion address came back
    }

    @Test
    public void aDroppedConnectionStopsTheStreamAndItsResumeKeepsTheRunningCounter() throws Exception {
        TwitchStreamingService twitch = started(TwitchStreamingService.class,
                new Intent(app, TwitchStreamingService.class).putExtra("stream", StreamingConst.Companion.getSTART_STREAM()));
        // Calling startStreaming directly skips the consent screen.
        twitch.startStreaming(Activity.RESULT_OK, new Intent());
        List<Integer> ticks = new ArrayList<>();
        // The listener records the number each counter tick reports.
        twitch.setLiveStreamTimeListener(ticks::add);

        // Offline: the counter's tick stops the stream and says so; the service stays, waiting.
        StreamingConst.Companion.setInternetAvailable(false);
        // A counter run by hand is a single tick. While offline, that tick stops the stream.
        twitch.new LiveStreamCounter().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(twitch.getInstance().isStreaming());
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
        // The service stays alive, so a later tick can resume the stream.
        assertFalse(shadowOf(twitch).isStoppedBySelf());

        // Online again: held off for 5 s after the stop, then resumed.
        StreamingConst.Companion.setInternetAvailable(true);
        // Within 5 s of the stop, a tick does not resume the stream.
        twitch.new LiveStreamCounter().run();
        assertFalse(twitch.getInstance().isStreaming());
        Thread.sleep(5100); // the hold-off reads the wall clock
        // After more than 5 s, the next tick reconnects.
        twitch.new LiveStreamCounter().run();
        assertTrue(twitch.getInstance().isStreaming());
        // The resumed connection keeps the counter already running: no second one starts ticking.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // The three hand-run ticks report 1, 2 and 3. Any other entry, such as one from a second
        // counter during the 300 ms wait, would fail this.
        assertEquals(Arrays.asList(1, 2, 3), ticks);
    }

    @Test
    public void aStopWhileTheStreamWaitsForTheConnectionEndsTheCounter() throws Exception {
        TwitchStreamingService twitch = started(TwitchStreamingService.class,
                new Intent(app, TwitchStreamingService.class).putExtra("stream", StreamingConst.Companion.getSTART_STREAM()));
        List<Integer> ticks = Collections.synchronizedList(new ArrayList<>());
        twitch.setLiveStreamTimeListener(ticks::add);
        twitch.startStreaming(Activity.RESULT_OK, new Intent());
        // Idling lets the connection finish, and the service's own counter starts ticking.
        shadowOf(Looper.getMainLooper()).idle(); // connected: the counter runs
        StreamingConst.Companion.setInternetAvailable(false);
        // Waits up to 30 × 100 ms = 3 s for a tick to find the network gone and pause the stream.
        for (int i = 0; i < 30 && twitch.getInstance().isStreaming(); i++) Thread.sleep(100); // its tick pauses the stream
        assertFalse(twitch.getInstance().isStreaming());

        // The stop intent has no component; only its "stream" extra matters to onStartCommand.
        twitch.onStartCommand(new Intent().putExtra("stream", StreamingConst.Companion.getSTOP_STREAM()), 0, 2);
        // The copy freezes the ticks counted so far for the comparison after the wait.
        List<Integer> atStop = new ArrayList<>(ticks);
        Thread.sleep(1200);
        assertEquals(atStop, ticks); // no tick left to resume the stream once online
    }

    @SuppressWarnings("unchecked")
    <T extends StreamingService> T started(Class<T> service, Intent start) {
        ServiceController<T> controller = Robolectric.buildService(service, start).create().startCommand(0, 1);
        running = controller;
        return controller.get();
    }

    /** The first game of the game list dialog that MainActivity's Go Live shows, once the games are loaded. */
    static View gameRow(MainActivity host) throws InterruptedException {
        // MainActivity's startStreaming serves as the opener and receives a null view.
        return gameRow(host, host::startStreaming);
    }

    /** The first row of the games list that the main screen's button opens, once the games, loaded on a thread, are in. */
    static View gameRow(MainActivity host, Consumer<View> open) throws InterruptedException {
        // Tries up to 50 times. Each try opens the list, returns the first row once the adapter
        // has games, and otherwise dismisses the dialog, waits 20 ms and idles the looper. After
        // 50 empty tries it returns null, so the caller's click throws.
        for (int i = 0; i < 50; i++) {
            open.accept(null);
            GridView games = ShadowDialog.getLatestDialog().findViewById(R.id.gameListView);
            // The row comes from the adapter's getView, so its click listeners are set even though
            // the grid never laid it out.
            if (games.getAdapter().getCount() > 0) return games.getAdapter().getView(0, null, games);
            ShadowDialog.getLatestDialog().dismiss();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    static App racer() {
        // Only the package and the display name are set on the game handed to the settings dialog.
        App game = new App();
        game.setPackageName(GAME);
        game.setApp_name("Racer");
        return game;
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The streaming service's LIVE bubble among the views the window manager shows, or null. */
    View bubble() {
        // The bubble is recognised as the shown view that contains the liveStreamTime view.
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.liveStreamTime) != null) return view;
        }
        return null;
    }
}
