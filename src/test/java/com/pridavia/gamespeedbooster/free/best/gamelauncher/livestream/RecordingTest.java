/*
 * Robolectric tests cover the screen recorder from its entry points: the main screen's Record game
 * list, the recording activity with consent and countdown, the options panel's stop, the
 * recording-complete screen, the video settings and the face-cam overlay service. setUp grants
 * overlay and runtime permissions and clears the recorder's static instance before each test. Most
 * tests build the livestream.services RecordingService through startedRecorder and call
 * startStreaming themselves. Results are read back from the window manager shadow through
 * overlays, from notification id 12345, from the Record_ files in STORAGE_PATH, and from the
 * shadow queues of started activities and services. One test uses the Services RecordingService
 * instead, named in full.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.MainActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.RecordingCompleteDialouge;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.VideoSetting;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CameraService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.RecordingActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.RecordingSettingsDialog;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities.StreamOptionsActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.RecordingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.VideoResolution;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.FloatSeekBar;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Screen recording, the video settings and the face-cam overlay. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Package of the game the Record flow launches; gameLaunched looks for a started activity in
     * this package.
     */
    static final String GAME = "com.example.racer";
    Application app;
    /**
     * The app-named preferences file, from which StreamingConst.getVideoResolution reads the
     * chosen resolution.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.start();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Overlay permission is on by default so the services can add their windows; one test
        // turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RecordingService.Companion.setMInstance(null); // static, outlives the previous test
    }

    /** Windows the services added over other apps (activity windows left out). */
    List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Only views added as TYPE_APPLICATION_OVERLAY are kept, so counts cover the bubble
            // and camera windows; each view's layout params must be WindowManager.LayoutParams for
            // the cast to hold.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(v);
            }
        }
        return overlays;
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    RecordingService startedRecorder() {
        Intent start = new Intent(app, RecordingService.class).putExtra("recording", StreamingConst.Companion.getSTART_STREAM());
        // The START_STREAM extra goes through onCreate and then onStartCommand with flags 0 and
        // start id 1; recording itself begins only when the test calls startStreaming.
        return Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1).get();
    }

    /** Picks the game in the main screen's Record list: its recording dialog. */
    static Dialog pick(MainActivity host, String game) {
        // screenrecord(null) shows the game list dialog. Each row view is built from the adapter,
        // and the row whose name equals game has its container clicked, which shows that game's
        // recording dialog. If no row matches, the latest dialog is still the list and the
        // instanceof check fails.
        host.screenrecord(null);
        GridView games = ShadowDialog.getLatestDialog().findViewById(R.id.gameListView);
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            View row = games.getAdapter().getView(i, null, games);
            if (game.contentEquals(((TextView) row.findViewById(R.id.gameName)).getText())) row.findViewById(R.id.gameListContainer).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordingSettingsDialog);
        return dialog;
    }

    @Test
    public void aPickedGameGoesThroughDialogConsentAndCountdownToARunningRecorder() throws Exception {
        TestDevice.addLauncher(GAME);
        // Racer and Chess are saved in the app's Database with 1000 and 2000 as the sixth
        // constructor value; Chess also gets a resolvable activity so the package manager knows
        // its package.
        new Database(app).insertApp(new AppInfo("Racer", GAME, "1", 1, null, 0L, 1000L, false));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.chess", "com.example.chess.Main"));
        new Database(app).insertApp(new AppInfo("Chess", "com.example.chess", "1", 1, null, 0L, 2000L, false));
        // Counts the Record_ files already there, so the final check needs exactly one new file
        // whatever earlier tests left in the folder.
        int filesBefore = recordings("Record_").size();

        // The main screen's Record lists the saved games; Start in the picked game's dialog opens RecordingActivity.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        StreamingTest.gameRow(host, host::screenrecord); // the games load on a thread
        // Chess is picked first and cancelled, so the Racer dialog that follows proves a second
        // pick shows its own game.
        pick(host, "Chess").cancel(); // a second pick gets its own game
        Dialog dialog = pick(host, "Racer");
        assertEquals("Racer", ((TextView) dialog.findViewById(R.id.recordAppName)).getText().toString());
        dialog.findViewById(R.id.recordStart).performClick();
        // Start dismisses the dialog and starts RecordingActivity with the game's package under
        // "launchedapp".
        assertFalse(dialog.isShowing());
        Intent recording = shadowOf(host).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), recording.getComponent().getClassName());
        assertEquals(GAME, recording.getStringExtra("launchedapp"));

        // RecordingActivity starts and binds the recorder, then asks for capture consent (105).
        RecordingService recorder = startedRecorder();
        // RecordingActivity binds to RecordingService; mapping that component to this recorder's
        // binder hands the activity the instance started here. The streamer intent's component is
        // also registered, so starting it resolves.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordingService.class), recorder.onBind(new Intent()));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(recorder.getStreamerIntent().getComponent());
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class, recording).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // 105 is the activity's request code for screen-capture consent.
        assertEquals(105, consent.requestCode);

        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        // Four seconds of clock cover the countdown with one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // 3-second countdown

        // After the countdown the recorder is running, notification 12345 is posted, the bubble
        // reads Recording, the game's package was started, the activity is finishing and exactly
        // one Record_ file was added.
        assertTrue(recorder.getInstance().isRecording());
        assertNotNull(shadowOf(notifications()).getNotification(12345));
        TextView label = overlays().get(0).findViewById(R.id.liveStreamTxt);
        assertEquals("Recording", label.getText().toString());
        assertTrue(gameLaunched(activity));
        assertTrue(activity.isFinishing());
        assertEquals(filesBefore + 1, recordings("Record_").size());
    }

    /**
     * Stop goes through StreamOptionsActivity with streamPlatform "recording". Started services
     * are cleared first, so the Stop button's intent is the next one; it must carry STOP_STREAM
     * and is passed to the recorder's onStartCommand by hand.
     */
    @Test
    public void stopFromTheOptionsPanelKeepsTheFileAndRemovesNotificationAndBubble() {
        RecordingService recorder = startedRecorder();
        recorder.startStreaming(Activity.RESULT_OK, new Intent());
        List<File> before = recordings("Record_");
        // newest picks by file name, taken before the stop so the same file can be checked
        // afterwards.
        File video = newest(before);
        assertEquals(1, overlays().size());

        Intent options = new Intent(app, StreamOptionsActivity.class).putExtra("streamPlatform", "recording");
        StreamOptionsActivity panel = Robolectric.buildActivity(StreamOptionsActivity.class, options).setup().get();
        shadowOf(app).clearStartedServices();
        panel.findViewById(R.id.streamStop).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(StreamingConst.Companion.getSTOP_STREAM(), stop.getIntExtra("recording", -1));
        recorder.onStartCommand(stop, 0, 2);

        assertFalse(recorder.getInstance().isRecording());
        assertNull(shadowOf(notifications()).getNotification(12345));
        assertTrue(overlays().isEmpty());
        // The Record_ list is equal before and after, so stopping neither deletes nor adds a file,
        // and that file stays in STORAGE_PATH.
        assertEquals(before, recordings("Record_"));
        assertTrue(video.isFile());
        assertEquals(StreamingConst.Companion.getSTORAGE_PATH(), video.getParent());
        assertEquals(Boolean.FALSE, StreamingConst.Companion.getIsstreaming());
    }

    @Test
    public void eachRecordingCountsFromZeroAndTheStopEndsTheCounter() throws Exception {
        RecordingService recorder = startedRecorder();
        // A synchronized list is used because the test thread copies it while ticks may still be
        // added during the real sleeps.
        List<Integer> ticks = Collections.synchronizedList(new ArrayList<>());
        recorder.setLiveStreamTimeListener(ticks::add);
        recorder.startStreaming(Activity.RESULT_OK, new Intent());
        Thread.sleep(200);
        recorder.startStreaming(Activity.RESULT_OK, new Intent()); // a second recording, as a second Start does
        Thread.sleep(1300);
        recorder.onStartCommand(new Intent().putExtra("recording", StreamingConst.Companion.getSTOP_STREAM()), 0, 2);
        List<Integer> atStop = new ArrayList<>(ticks);
        // Ticks are copied at the stop, and the first three must be 1, 1, 2.
        assertEquals(Arrays.asList(1, 1, 2), atStop.subList(0, 3)); // one tick a second, from 0 again
        Thread.sleep(1200);
        // Waiting a further 1.2 s adds no tick, so nothing keeps counting after STOP_STREAM.
        assertEquals(atStop, ticks);
    }

    @Test
    public void aDraggedBubbleSnapsToTheNearerEdge() {
        RecordingService recorder = startedRecorder();
        recorder.startStreaming(Activity.RESULT_OK, new Intent());
        View bubble = overlays().get(0);
        // Dropped at x=100 the bubble's window x becomes 0; dropped at x=300 it becomes display
        // width minus bubble width.
        drag(bubble, 10, 110, 100, 300); // released in the left half
        assertEquals(0, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        drag(bubble, 10, 300, 300, 300); // in the right half
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width - bubble.getWidth(), ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
    }

    static void drag(View bubble, int fromX, int fromY, int toX, int toY) {
        // Down, move and up share one timestamp, and move and up sit at the drop point. The second
        // of looper time lets the slide finish before the caller reads layout params x.
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the snap's 500 ms slide
    }

    @Test
    public void thePanelsRecordingStopsIntoTheCompleteDialogThatSharesTheFile() throws Exception {
        // The start-recording action plus the consent result and data as extras make this service
        // record inside onStartCommand, without a startStreaming call; getStoragePath gives the
        // file it writes.
        Intent start = new Intent(app, com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.RecordingService.class)
                .setAction("com.oreal.best.screenrecorder.services.action.startrecording")
                .putExtra("recorder_intent_data", new Intent())
                .putExtra("recorder_intent_result", Activity.RESULT_OK);
        com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.RecordingService recorder =
                Robolectric.buildService(com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.RecordingService.class, start)
                        .create().startCommand(0, 1).get();
        File video = new File(recorder.getStoragePath());
        assertTrue(video.isFile());
        assertEquals(StreamingConst.Companion.getSTORAGE_PATH(), video.getParent());
        // Its notification, with the Stop action, is one the user sees.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications().getNotificationChannel("live_streaming_channel").getImportance());

        // Stopping starts RecordingCompleteDialouge with the file's path under "videopath"; that
        // screen shows the path and, with no video player installed, answers Open with a toast.
        recorder.onStartCommand(new Intent().putExtra("recording", StreamingConst.Companion.getSTOP_STREAM()), 0, 2);
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordingCompleteDialouge.class.getName(), complete.getComponent().getClassName());
        assertEquals(video.getPath(), complete.getStringExtra("videopath"));
        RecordingCompleteDialouge shown = Robolectric.buildActivity(RecordingCompleteDialouge.class, complete).setup().get();
        assertEquals(video.getPath(), ((TextView) shown.findViewById(R.id.videoPathText)).getText().toString());
        shown.findViewById(R.id.openVideo).performClick(); // no player on the device
        assertEquals(app.getString(R.string.recording_complete_no_player), ShadowToast.getTextOfLatestToast());
        shown.findViewById(R.id.shareVideo).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser whose inner intent carries EXTRA_STREAM; it must be a content
        // Uri, not a file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Opening the Uri and comparing its size with the file's length shows the Uri resolves to
        // the recorded file itself.
        assertEquals(video.length(), app.getContentResolver().openFileDescriptor(shared, "r").getStatSize());
    }

    @Test
    public void videoSettingsAreReadBackByTheRecorderAndTheStreamer() {
        VideoSetting settings = Robolectric.buildActivity(VideoSetting.class).setup().get();
        // Picks 720p and 2500 kbps in the spinners and turns the microphone off. The resolution
        // read back is 1280x720 with its own bitrate of 4000, while the picked 2500 is stored
        // separately under prefBitrate in the default preferences. A recorder started afterwards
        // records with audio muted.
        choose(settings.findViewById(R.id.videoResolution), "720p (1280x720)");
        choose(settings.findViewById(R.id.videoBitrate), "2500 kbps");
        ((Switch) settings.findViewById(R.id.videoMicrophone)).setChecked(false);

        VideoResolution resolution = StreamingConst.Companion.getVideoResolution(prefs, app);
        assertEquals(1280, resolution.getWidth());
        assertEquals(720, resolution.getHeight());
        assertEquals(4000, resolution.getBitrate());
        assertEquals("2500", PreferenceManager.getDefaultSharedPreferences(app).getString("prefBitrate", "800"));

        RecordingService recorder = startedRecorder();
        recorder.startStreaming(Activity.RESULT_OK, new Intent());
        assertTrue(recorder.getInstance().isRecording());
        assertTrue(recorder.getInstance().isAudioMuted()); // microphone off
    }

    @Test
    public void theFaceCamOpensResizesAndCloses() {
        Intent options = new Intent(app, StreamOptionsActivity.class).putExtra("streamPlatform", "recording");
        StreamOptionsActivity panel = Robolectric.buildActivity(StreamOptionsActivity.class, options).setup().get();
        shadowOf(app).clearStartedServices();
        // Started services are cleared first, so the camera button's CameraService intent is the
        // next one.
        panel.findViewById(R.id.cameraOnOff).performClick();
        Intent open = shadowOf(app).getNextStartedService();
        assertEquals(CameraService.class.getName(), open.getComponent().getClassName());

        // Started again while it shows, as going live with the camera setting on does.
        CameraService camera = Robolectric.buildService(CameraService.class, open).create().startCommand(0, 1).startCommand(0, 2).get();
        View window = camera.getCamWindow();
        assertEquals(2, overlays().size()); // the camera and its drop target
        // With the service marked running, a new options panel shows the size controls. Progress
        // 50 must scale the window by the bar's value and set the camera size to 0.65.
        TestDevice.running(CameraService.class);
        panel = Robolectric.buildActivity(StreamOptionsActivity.class, options).setup().get();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.cameraSizeLayout).getVisibility());
        FloatSeekBar size = panel.findViewById(R.id.seekBar);
        size.setProgress(50);
        assertEquals(size.getValue(), window.getScaleX(), 0.001f);
        assertEquals(0.65f, camera.getCurrentCamSize(), 0.001f);

        // Close removes both overlay windows and the service stops itself.
        window.findViewById(R.id.closeCamera).performClick();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(camera).isStoppedBySelf());
    }

    @Test
    public void theFaceCamStaysOffWithoutTheOverlayPermission() {
        // With overlay permission off, a granted camera permission still starts no camera service.
        ShadowSettings.setCanDrawOverlays(false);
        Intent options = new Intent(app, StreamOptionsActivity.class).putExtra("streamPlatform", "recording");
        StreamOptionsActivity panel = Robolectric.buildActivity(StreamOptionsActivity.class, options).setup().get();
        shadowOf(app).clearStartedServices();
        panel.findViewById(R.id.cameraOnOff).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(panel).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        panel.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDraggedFaceCamSnapsToTheNearEdgeOfTheTurnedScreen() {
        CameraService camera = Robolectric.buildService(CameraService.class).create().startCommand(0, 1).get();
        View window = camera.getCamWindow();
        // Resources switch to landscape and the new configuration is passed to the service before
        // the display size is read, so the snap uses the turned screen's width; dropped 40 px from
        // the right edge, x must equal screen width minus window width.
        RuntimeEnvironment.setQualifiers("+land");
        camera.onConfigurationChanged(app.getResources().getConfiguration());
        Point screen = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        drag(window, 10, 120, screen.x - 40, 120); // released on the right half
        assertEquals(screen.x - window.getWidth(), ((WindowManager.LayoutParams) window.getLayoutParams()).x);
    }

    /** Selects the spinner row showing label, as a tap on it would. */
    static void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.contentEquals((CharSequence) spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // The listener is also called directly, so the screen's selection handling runs at
                // once, with row index i as both position and id.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        // A missing label fails the test instead of leaving the spinner on its old row.
        throw new AssertionError("no row " + label);
    }

    static boolean gameLaunched(Activity activity) {
        // Takes intents off the activity's started queue until one targets GAME's package,
        // skipping intents without a component; the intents it reads are gone from the queue
        // afterwards.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && GAME.equals(next.getComponent().getPackageName())) return true;
        }
        return false;
    }

    static File newest(List<File> files) {
        File newest = null;
        for (File f : files) {
            // Compares names as strings, so the result is the newest only when later files get
            // names that sort later; an empty list returns null.
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        return newest;
    }

    static List<File> recordings(String prefix) {
        List<File> found = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list here.
        File[] files = new File(StreamingConst.Companion.getSTORAGE_PATH()).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) found.add(f);
            }
        }
        return found;
    }
}
