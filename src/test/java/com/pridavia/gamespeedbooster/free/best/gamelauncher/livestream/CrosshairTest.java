/*
 * Robolectric tests of the crosshair overlay service, its settings screen and the per-game
 * whitelist. Each test stores settings through TinyDB or Database and starts CrossHairService. The
 * `service` field is filled as the test starts it, so tearDown can stop its watcher thread.
 * crosshairShown alternates real sleeps with main-looper idles, so that what the background
 * watcher posts is carried out. The result is then read from the shadow window manager's list of
 * added views. bringToFront adds usage stats with a rising last-used time, so the latest call
 * names the most recently used app.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.CrossHairSettingActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.CrossHairService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The crosshair overlay, its settings and the per-game whitelist. */
@RunWith(RobolectricTestRunner.class)
public class CrosshairTest {

    /**
     * A package that is never installed; the tests only save it as the chosen game.
     */
    static final String GAME = "com.example.shooter";
    Application app;
    TinyDB tinyDB;
    CrossHairService service;
    /**
     * Incremented before each use (1001, 1002, …), so every bringToFront call outranks the ones
     * before it.
     */
    long lastUsed = 1000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tinyDB = new TinyDB(app);
        // Grants the overlay permission, so the service can add its window.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Only tests that started the service have a watcher thread to end.
        if (service != null) {
            service.stopNotification(); // ends the watcher thread
            // Waits so the thread has stopped before the next test sets up.
            Thread.sleep(700);
        }
    }

    CrossHairService startService() {
        // Only create() is run, with no start command, and the overlay is expected to appear from
        // that alone.
        service = Robolectric.buildService(CrossHairService.class).create().get();
        return service;
    }

    List<View> overlays() {
        // The shadow lists every view that was added to the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Lets the watcher thread run and the main looper carry out what it posted. */
    boolean crosshairShown() throws InterruptedException {
        // Eight rounds take 1.2 s of real time and move the looper clock by 0.8 s.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Shown means that an overlay exists and its first view is attached to a window.
        return !overlays().isEmpty() && overlays().get(0).isAttachedToWindow();
    }

    void bringToFront(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The stats window reaches far past any time the app may query with.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                .setLastTimeUsed(++lastUsed).build());
    }

    @Test
    public void settingsAreStoredAndTheRunningOverlayFollows() throws Exception {
        tinyDB.putFloat("default_crosshair_opacity", 0.5f); // saved before a restart
        startService();
        assertTrue(crosshairShown());
        View overlay = overlays().get(0);
        // Routes the activity's bindService for CrossHairService to this running instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CrossHairService.class), service.onBind(new Intent()));
        CrossHairSettingActivity activity = Robolectric.buildActivity(CrossHairSettingActivity.class).setup().get();

        activity.findViewById(R.id.startStopServiceBtn).performClick(); // power on: binds
        // Delivers the posted service connection before the controls are used.
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar rotate = activity.findViewById(R.id.rotateSeekbar);
        rotate.setProgress(45);
        // The listener is called directly with fromUser true, as a drag by the user would call it.
        shadowOf(rotate).getOnSeekBarChangeListener().onProgressChanged(rotate, 45, true);
        assertEquals(45, tinyDB.getInt("default_crosshair_rotation", 0));
        // The rotation reaches the running overlay at once, not only the stored value.
        assertEquals(45f, overlay.getRotation(), 0f);

        // Called as the colour picker's callback would call it, with dialog id 0.
        activity.onColorSelected(0, Color.GREEN);
        assertEquals(Color.GREEN, tinyDB.getInt("default_crosshair_color", 0));
        ImageView image = overlay.findViewById(R.id.crossHairImage);
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), image.getColorFilter());

        SeekBar opacity = activity.findViewById(R.id.opacitySeekbar);
        opacity.setProgress(5);
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 5, true);
        // Progress 5 gives an opacity of 0.5; the product allows for either the window view or the
        // image carrying it.
        assertEquals(0.5f, overlay.getAlpha() * image.getAlpha(), 0f);

        // Each of the stored value, the window's LayoutParams.x and the label shows the same 10.
        activity.findViewById(R.id.plusX).performClick(); // step 10 in the layout
        assertEquals(10, tinyDB.getInt("default_crosshair_x", 0));
        assertEquals(10, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);
        assertEquals("10", ((TextView) activity.findViewById(R.id.xPosition)).getText().toString());
    }

    @Test
    public void aClearedStepMovesNothing() {
        startService();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CrossHairService.class), service.onBind(new Intent()));
        CrossHairSettingActivity activity = Robolectric.buildActivity(CrossHairSettingActivity.class).setup().get();
        activity.findViewById(R.id.startStopServiceBtn).performClick(); // power on: binds
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.movementIncrement)).setText(""); // the user clears the step
        activity.findViewById(R.id.plusX).performClick();
        assertEquals("0", ((TextView) activity.findViewById(R.id.xPosition)).getText().toString());
    }

    @Test
    public void powerOffBeforeTheBindingArrivesStopsTheRunningOverlay() {
        ComponentName running = TestDevice.running(CrossHairService.class);
        // Makes binding fail to connect, so the tap arrives while the activity has no binder.
        shadowOf(app).declareComponentUnbindable(running); // the binding has not called back yet
        CrossHairSettingActivity activity = Robolectric.buildActivity(CrossHairSettingActivity.class).setup().get();
        activity.findViewById(R.id.startStopServiceBtn).performClick();
        // Without a binder, the activity starts the service with makeStop and then stops that
        // component.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("makeStop", false));
        assertEquals(running, shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void aPickedImageWithoutAFilePathKeepsTheCrosshair() throws Exception {
        TestDevice.start(); // its FileProvider answers with a name and a size, no file path
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CrossHairSettingActivity activity = Robolectric.buildActivity(CrossHairSettingActivity.class).setup().get();
        activity.findViewById(R.id.uploadCustom).performClick();
        // The chooser is kept so that the picked result can be sent back to it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        File png = new File(TestDevice.STORAGE.toFile(), "crosshair.png");
        png.createNewFile();
        // A content URI, so the activity must read the file through the provider rather than
        // through a path.
        Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", png);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The pick is not taken as a custom crosshair.
        assertFalse(tinyDB.getBoolean("default_crosshair_custom", false));
    }

    @Test
    public void storedSettingsAreAppliedWhenTheOverlayStarts() throws Exception {
        // Every key below is checked on the overlay, so each one must be read when the service
        // starts; a negative y is allowed.
        tinyDB.putInt("default_crosshair_icon", R.drawable.ic_crosshair5);
        tinyDB.putInt("default_crosshair_color", Color.BLUE);
        tinyDB.putFloat("default_crosshair_size", 1.5f);
        tinyDB.putFloat("default_crosshair_opacity", 0.5f);
        tinyDB.putInt("default_crosshair_rotation", 30);
        tinyDB.putInt("default_crosshair_x", 40);
        tinyDB.putInt("default_crosshair_y", -20);
        startService();
        assertTrue(crosshairShown());
        View overlay = overlays().get(0);
        ImageView image = overlay.findViewById(R.id.crossHairImage);
        // Confirms that the image was loaded from the stored drawable resource.
        assertEquals(R.drawable.ic_crosshair5, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), image.getColorFilter());
        assertEquals(1.5f, overlay.getScaleX(), 0f);
        assertEquals(0.5f, overlay.getAlpha(), 0f);
        assertEquals(30f, overlay.getRotation(), 0f);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(40, lp.x);
        assertEquals(-20, lp.y);
    }

    @Test
    public void withTheWhitelistOnTheCrosshairShowsOnlyOverAChosenGame() throws Exception {
        // Turns the whitelist on; nothing has been chosen yet.
        tinyDB.putBoolean("default_crosshair_enable", true);
        bringToFront("com.example.notes");
        startService();
        assertTrue(crosshairShown()); // no game saved yet: shown everywhere

        // A game is chosen; the settings screen then restarts the watcher.
        new Database(app).addCrossHairOverlay(GAME, "Shooter", true);
        new Database(app).insertApp("Chess", "com.example.chess", false);
        service.startAppWatcher();
        // The notes app, still in front from the earlier call, is not chosen, so the crosshair
        // hides.
        assertFalse(crosshairShown());
        bringToFront(GAME);
        assertTrue(crosshairShown());
        bringToFront("com.example.chess"); // saved, crosshair not chosen
        assertFalse(crosshairShown());
        // The app's own package counts as a place to show the crosshair.
        bringToFront(app.getPackageName());
        assertTrue(crosshairShown());
    }

    @Test
    public void aServiceStoppedFromOutsideTakesItsOverlayAndWatcherAlong() throws Exception {
        tinyDB.putBoolean("default_crosshair_enable", true);
        new Database(app).addCrossHairOverlay(GAME, "Shooter", true);
        bringToFront(GAME);
        // The service is kept as the field too, so tearDown stops its watcher if an assertion
        // fails first.
        ServiceController<CrossHairService> c = Robolectric.buildService(CrossHairService.class).create();
        service = c.get();
        assertTrue(crosshairShown());
        c.destroy();
        assertFalse(crosshairShown()); // and the watcher does not put it back
    }
}
