/*
 * Robolectric tests for the game watcher, BackgroundService. They feed it foreground usage events
 * and advance the main looper, then check which service it starts: BoostingService, the full boost
 * overlay, or BoostingService_Small, the bubble. They also drive those two services through their
 * timed steps. setUp prepares the test device and saves GAME in the Database. The helpers share
 * the app field and the main looper clock: bringToFront makes an app arrive, nextStarted drains
 * the queue of started services, and overlays lists the windows added to WindowManager.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.BoostingActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.FloatingPanelActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.RadarLayout;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.BoostingService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.BoostingService_Small;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The game watcher and the boost overlay / booster bubble it starts. */
@RunWith(RobolectricTestRunner.class)
public class WatcherTest {

    /**
     * The game saved in setUp and used as the launched app in every test.
     */
    static final String GAME = "com.example.racinggame";
    Application app;
    Database db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before any app code, so that the providers exist and every activity started later
        // is checked against the declared ones.
        TestDevice.start();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the radar and wobble never end
        db = new Database(app);
        db.insertApp("Racing Game", GAME, false); // saved with its overlay on
    }

    void bringToFront(String pkg) throws InterruptedException {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // The short sleep lets the wall clock pass the event's timestamp before the looper time
        // moves.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // one poll
    }

    /**
     * Sends the first start (flags 0, startId 1) and idles the looper so posted work runs. Tests
     * send later commands through the returned controller with a higher startId.
     */
    ServiceController<BackgroundService> startWatcher(Intent extras) {
        ServiceController<BackgroundService> c = Robolectric.buildService(BackgroundService.class, extras).create();
        c.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Next started service of the given class (others skipped), or null. */
    Intent nextStarted(Class<?> cls) {
        // Intents of other classes are consumed and lost, so a second call never sees them again;
        // returns null once the queue is empty.
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /**
     * The shadow lists views that were added to WindowManager and not yet removed, so a removed
     * overlay drops out of this list.
     */
    List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void savedGameInFrontStartsTheBoostOverlay() throws Exception {
        new TinyDB(app).putBoolean(app.getString(R.string.autoBoost), true);
        // stopOrRun 5 starts a watcher that keeps running, where -1 stops it in
        // stopOrRunMinusOneStopsTheWatcher.
        ServiceController<BackgroundService> c = startWatcher(new Intent().putExtra("stopOrRun", 5));
        // A foreground notification shows that the watcher called startForeground.
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());

        bringToFront(GAME);
        Intent boost = nextStarted(BoostingService.class);
        assertNotNull(boost);
        assertEquals(GAME, boost.getStringExtra("launchedapp"));
    }

    @Test
    public void boostOverlayShowsGameThenLaunchesItAndTheBubbleOpensThePanel() {
        // Without overlay permission the service could not add its window.
        ShadowSettings.setCanDrawOverlays(true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = GAME;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = GAME;
        // The label the overlay is expected to show at 235.
        pi.applicationInfo.nonLocalizedLabel = "Racing Game";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // A distinct drawable, so that 236 can check identity rather than equality.
        Drawable icon = new ColorDrawable(0xFF00FF00);
        shadowOf(app.getPackageManager()).setApplicationIcon(GAME, icon);
        // The game needs a launcher activity so that starting it at 242 resolves while activity
        // checking is on.
        TestDevice.addLauncher(GAME);

        BoostingService boosting = Robolectric.buildService(BoostingService.class,
                new Intent().putExtra("launchedapp", GAME)).create().startCommand(0, 1).get();
        View overlay = boosting.mainview;
        assertTrue(overlays().contains(overlay));
        assertNotNull((RadarLayout) overlay.findViewById(R.id.radarLayout));
        assertEquals("Racing Game", ((TextView) overlay.findViewById(R.id.appname)).getText().toString());
        assertSame(icon, ((ImageView) overlay.findViewById(R.id.imageview)).getDrawable());

        // At 4000 ms into the boost the status text reads "Boosted".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("Boosted", ((TextView) overlay.findViewById(R.id.boosting)).getText().toString());

        // After 2000 ms more (6000 ms in all), the game is launched, the overlay is removed, the
        // service stops itself and the bubble is started with the same game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(overlays().contains(overlay));
        assertTrue(shadowOf(boosting).isStoppedBySelf());
        Intent bubbleIntent = nextStarted(BoostingService_Small.class);
        assertEquals(GAME, bubbleIntent.getStringExtra("launchedapp"));

        // The bubble counts to "Boosted"; a tap opens the in-game panel for the game.
        Robolectric.buildService(BoostingService_Small.class, bubbleIntent).create().startCommand(0, 1);
        // The bubble is taken as the window added last.
        View bubble = overlays().get(overlays().size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Boosted", ((TextView) bubble.findViewById(R.id.progress)).getText().toString());
        // Down and up at the same point and time make a tap, and uptimeMillis keeps the event
        // times on the looper clock.
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingPanelActivity.class.getName(), panel.getComponent().getClassName());
        // The panel's extra key is "launched_app", not the "launchedapp" that the services use.
        assertEquals(GAME, panel.getStringExtra("launched_app"));
    }

    /**
     * A second start arrives 2000 ms into the first boost. After 4500 ms more (6500 ms in all) the
     * first overlay is gone. After 2000 ms more (6500 ms after the second start) no overlay is
     * left.
     */
    @Test
    public void aSecondBoostWithinSixSecondsLeavesNoOverlayBehind() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<BoostingService> c = Robolectric.buildService(BoostingService.class,
                new Intent().putExtra("launchedapp", GAME)).create().startCommand(0, 1);
        View first = c.get().mainview;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        c.withIntent(new Intent().putExtra("launchedapp", "com.example.chess")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertFalse(overlays().contains(first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(overlays().isEmpty());
    }

    /**
     * With no game in its intent, the boost screen finishes within 6000 ms and launches nothing.
     */
    @Test
    public void theBoostScreenWithNoGameStartsNoApp() {
        BoostingActivity boost = Robolectric.buildActivity(BoostingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(boost.isFinishing());
        assertNull(shadowOf(boost).getNextStartedActivity());
    }

    @Test
    public void stopOrRunMinusOneStopsTheWatcher() throws Exception {
        ServiceController<BackgroundService> c = startWatcher(new Intent().putExtra("stopOrRun", 5));
        // The same controller receives a second command with startId 2, which asks the running
        // watcher to stop.
        c.withIntent(new Intent().putExtra("stopOrRun", -1)).startCommand(0, 2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertTrue(shadowOf(c.get()).isForegroundStopped());
        // Once the watcher has stopped, a game arriving starts no bubble.
        bringToFront(GAME);
        assertNull(nextStarted(BoostingService_Small.class));
    }

    @Test
    public void onlyASavedGameWithOverlayOnCountsOncePerArrival() throws Exception {
        db.insertApp("Chess", "com.example.chess", false);
        // Overlay value 0 turns the chess app's overlay off, which is why it is excluded at 300.
        db.changeOverlay("com.example.chess", 0);
        startWatcher(new Intent().putExtra("stopOrRun", 5)); // auto boost off, app overlay on: the bubble

        bringToFront("com.example.notes");          // not saved
        bringToFront("com.example.chess");          // saved, overlay off
        assertNull(nextStarted(BoostingService_Small.class));

        bringToFront(GAME);
        assertEquals(GAME, nextStarted(BoostingService_Small.class).getStringExtra("launchedapp"));
        // The app's own package in front does not count as leaving the game, so the return at 306
        // is not a new arrival.
        bringToFront(app.getPackageName());         // our own panel on top of the game
        bringToFront(GAME);                         // back to the same game: no new arrival
        assertNull(nextStarted(BoostingService_Small.class));

        // A different app in front ends the stay, so the game counts again when it returns.
        bringToFront("com.example.notes");
        bringToFront(GAME);                         // a new arrival
        assertNotNull(nextStarted(BoostingService_Small.class));
    }

    @Test
    public void gridLaunchBoostsEvenWithBothSettingsOff() throws Exception {
        TinyDB tinyDB = new TinyDB(app);
        // Overlay off, and autoBoost is never set, so both settings are off.
        tinyDB.putBoolean(app.getString(R.string.enableAppOverlay), false);
        ServiceController<BackgroundService> idle = startWatcher(new Intent());
        assertTrue(shadowOf(idle.get()).isStoppedBySelf()); // nothing to watch for

        // isShowBoosting makes the watcher serve one boost even with both settings off.
        ServiceController<BackgroundService> c = startWatcher(new Intent().putExtra("isShowBoosting", true));
        bringToFront(GAME);
        assertEquals(GAME, nextStarted(BoostingService.class).getStringExtra("launchedapp"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(c.get()).isStoppedBySelf()); // boost served, settings off: it stops
    }
}
