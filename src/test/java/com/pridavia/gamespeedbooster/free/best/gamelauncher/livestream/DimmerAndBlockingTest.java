/*
 * Robolectric tests of the screen dimmer overlay and of notification blocking while a game is in
 * front. setUp starts TestDevice, grants overlay drawing and makes Rx run in place. tearDown
 * clears the static panel instance and restores the Rx schedulers, so no test leaks into the next
 * one. Dimmer tests read the overlay's background colour through the shadow window manager.
 * Blocking tests save games and blocked apps in Database, put a package in front through usage
 * stats, and feed notifications to the listener or accessibility service. They then check which
 * notifications stay active and what TinyDB logged.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.BlockNotificationGameListActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.FloatingPanelActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.BlockNotification.NotificationAccessibilityService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.BlockedNotificationAppAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Services.NotificationListenerExampleService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.helper.SuperPrefs;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.service.ScreenDimmer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The screen dimmer overlay, and notification blocking while a game is in front. */
@RunWith(RobolectricTestRunner.class)
public class DimmerAndBlockingTest {

    /**
     * The test application, which each helper and test uses for services, databases and prefs.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestDevice.start();
        ShadowSettings.setCanDrawOverlays(true);
        // The app list loads on Rx io and reports on main: run both in place.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // A static field would otherwise hand one test's panel to the next test.
        FloatingPanelActivity.instance = null;
        // Restores the real schedulers for tests that run afterwards.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    // ---- screen dimmer ----

    static List<View> overlays(ScreenDimmer dimmer) {
        WindowManager wm = (WindowManager) dimmer.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static int dimAlpha(View overlay) {
        // The unsigned shift keeps the top byte positive: 0xC8000000 >>> 24 is 200, whereas >>
        // would give -56.
        return ((ColorDrawable) overlay.getBackground()).getColor() >>> 24;
    }

    @Test
    public void dimmerShowsStoredLevelFollowsPanelSliderAndStops() {
        // The dim level is stored before the service starts, so the overlay begins at 90.
        SuperPrefs.newInstance(ctx).setInt("key_dim_value", 90);
        FloatingPanelActivity panel = new FloatingPanelActivity();
        // Set before the service starts, because the slider listener is reached through this
        // static instance.
        FloatingPanelActivity.instance = panel;

        ServiceController<ScreenDimmer> controller = Robolectric.buildService(ScreenDimmer.class).create().startCommand(0, 1);
        List<View> views = overlays(controller.get());
        assertEquals(1, views.size());
        View overlay = views.get(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        // Not touchable, so touches pass through the dim layer to the app below.
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(90, dimAlpha(overlay));

        // The panel's slider hands each new level to its registered listener.
        panel.onseekbarvaluechange.onseekbarvaluechange(200);
        assertEquals(200, dimAlpha(overlay));

        // Same controller, same service instance, started again with the Stop action and start id
        // 2.
        controller.withIntent(new Intent(ctx, ScreenDimmer.class).setAction("Stop")).startCommand(0, 2);
        assertTrue(overlays(controller.get()).isEmpty());
        // The service stops itself instead of only removing its view.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void dimLevelDefaultsTo128() {
        ServiceController<ScreenDimmer> controller = Robolectric.buildService(ScreenDimmer.class).create().startCommand(0, 1);
        View overlay = overlays(controller.get()).get(0);
        // With no stored level, the overlay alpha is 128.
        assertEquals(128, dimAlpha(overlay));
    }

    // ---- notification blocking ----

    void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A label with no resource, so the list can show the name directly.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    static SwitchButton rowSwitch(BlockNotificationGameListActivity activity, String pkg) {
        // Runs the posted app-list load before the rows are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.blockNotificationAppRecyclerView);
        // Measured with unspecified size, then laid out 2000 tall, so that every row has a view
        // holder; findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        ArrayList<App> apps = ((com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.BlockedNotificationAppAdapter) rv.getAdapter()).getUpdatedDataset();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(pkg)) {
                return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.blockNotification_switch);
            }
        }
        // The package never appeared in the adapter's data set.
        throw new AssertionError(pkg + " not listed");
    }

    @Test
    public void chosenAppsAreSavedAndShownAgainOnReopen() {
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");

        BlockNotificationGameListActivity first = Robolectric.buildActivity(BlockNotificationGameListActivity.class).setup().get();
        View save = first.findViewById(R.id.bockNotificationBtn);
        // Nothing has been chosen yet, so saving is off.
        assertFalse(save.isEnabled());
        rowSwitch(first, "com.example.chat").setChecked(true);
        // Lets the switch's delayed work run before the button's state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving also closes the screen.
        assertTrue(first.isFinishing());

        Database db = new Database(ctx);
        assertTrue(db.isBlockNotificationAppExist("com.example.chat"));
        assertFalse(db.isBlockNotificationAppExist("com.example.mail"));

        BlockNotificationGameListActivity again = Robolectric.buildActivity(BlockNotificationGameListActivity.class).setup().get();
        assertTrue(rowSwitch(again, "com.example.chat").isChecked());
        assertFalse(rowSwitch(again, "com.example.mail").isChecked());
        // A stored choice enables saving on reopen without any new change.
        assertTrue(again.findViewById(R.id.bockNotificationBtn).isEnabled());
    }

    @Test
    public void theLogKeepsStyledTextAndSkipsAToastsEvent() {
        Database db = new Database(ctx);
        saveGame(db, "com.example.game", true);
        db.insertBlockNotificationApp("Chat", "com.example.chat");
        // The game is made the most recent app, used 10 s ago.
        bringToFront("com.example.game", System.currentTimeMillis() - 10_000);
        NotificationAccessibilityService service =
                Robolectric.buildService(NotificationAccessibilityService.class).create().get();

        AccessibilityEvent toast = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        toast.setPackageName("com.example.chat"); // a toast's event carries no notification
        // This event has no parcelable data, so it must add nothing to the log.
        service.onAccessibilityEvent(toast);
        Notification n = new Notification();
        SpannableString text = new SpannableString("See you");
        // "See" is bold; the log must keep the text, shown here as the plain string.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        n.extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Ann"));
        n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        AccessibilityEvent posted = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        posted.setPackageName("com.example.chat");
        posted.setParcelableData(n);
        service.onAccessibilityEvent(posted);

        TinyDB tinyDB = new TinyDB(ctx);
        // Each list holds a single entry, which shows that the toast's event was skipped.
        assertEquals(Collections.singletonList("com.example.chat"), tinyDB.getListString("notiPackage"));
        assertEquals(Collections.singletonList("Ann"), tinyDB.getListString("notiTitle"));
        assertEquals(Collections.singletonList("See you"), tinyDB.getListString("notiMessage"));
    }

    /** One row holder bound to three apps in quick turn, as a fast scroll does. */
    @Test
    public void reboundRowKeepsEachAppsBlockedFlag() {
        ArrayList<App> apps = new ArrayList<>();
        for (boolean blocked : new boolean[]{false, true, false}) {
            App app = new App();
            // The name is built from the list's size at that moment, giving app0, app1 and app2.
            app.setPackageName("com.example.app" + apps.size());
            app.setBlockNotification(blocked);
            apps.add(app);
        }
        BlockedNotificationAppAdapter adapter = new BlockedNotificationAppAdapter(ctx, apps);
        BlockedNotificationAppAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(ctx), 0);
        holder.itemView.measure(0, 0); // laid out, as a shown row is
        holder.itemView.layout(0, 0, 480, 100);
        // The same holder is bound to all three rows; the last binding is app2.
        for (int i = 0; i < apps.size(); i++) adapter.bindViewHolder(holder, i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Rebinding must not carry the switch state of one row into another app's flag.
        assertFalse(apps.get(2).getBlockNotification());
        assertTrue(apps.get(1).getBlockNotification());
        assertFalse(((SwitchButton) holder.itemView.findViewById(R.id.blockNotification_switch)).isChecked());
    }

    static void saveGame(Database db, String pkg, boolean blockNotifications) {
        AppInfo game = new AppInfo(pkg, pkg, "1", 1, null, 0L, 0L, true);
        // The flag given as blockNotifications is stored through setEnableNotification.
        game.setEnableNotification(blockNotifications);
        db.insertApp(game);
    }

    /** Puts pkg in front: the listener takes the most recently used app from usage stats. */
    void bringToFront(String pkg, long lastUsed) {
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE));
        // Each call adds a new stat; the one with the latest lastUsed wins, so calls with rising
        // times switch the front app.
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setLastTimeUsed(lastUsed).build());
    }

    /**
     * Incremented on every post, so each notification gets its own key.
     */
    int nextId = 1;

    boolean postedAndKept(NotificationListenerExampleService listener, String pkg) {
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        // The shadow returns the key that identifies this notification among the active ones.
        String key = shadow.addActiveNotification(pkg, nextId++, new Notification());
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            // Delivers only the new notification, as the system would on posting it.
            if (sbn.getKey().equals(key)) listener.onNotificationPosted(sbn);
        }
        // Still active after delivery means the listener kept it; a cancelled one is gone from the
        // list.
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) return true;
        }
        return false;
    }

    @Test
    public void blockedAppIsRemovedOnlyWhileAGameWithBlockingOnIsInFront() {
        Database db = new Database(ctx);
        saveGame(db, "com.example.game", true);
        saveGame(db, "com.example.calmgame", false);
        db.insertBlockNotificationApp("Chat", "com.example.chat");
        NotificationListenerExampleService listener =
                Robolectric.buildService(NotificationListenerExampleService.class).create().get();
        long now = System.currentTimeMillis();

        // The game has blocking on, so chat is removed while mail stays.
        bringToFront("com.example.game", now - 30_000);
        assertFalse(postedAndKept(listener, "com.example.chat"));
        assertTrue(postedAndKept(listener, "com.example.mail"));

        // A saved game with blocking off, then an app that is no saved game.
        bringToFront("com.example.calmgame", now - 20_000);
        assertTrue(postedAndKept(listener, "com.example.chat"));
        // now-10000 is the latest time, so the browser, which is no saved game, is in front.
        bringToFront("com.example.browser", now - 10_000);
        assertTrue(postedAndKept(listener, "com.example.chat"));
    }
}
