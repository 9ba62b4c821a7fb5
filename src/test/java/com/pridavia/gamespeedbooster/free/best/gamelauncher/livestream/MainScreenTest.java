/*
 * Drives the main launcher screen and the screens it opens under Robolectric, checking what each
 * user action shows, stores or starts. Every test builds a MainActivity through main(), which runs
 * setup and then advances the main looper by half a second. Results are read back through
 * Robolectric shadows: started activities and services, the latest dialog, toast or popup menu,
 * and scheduled alarms. Helpers fake installed apps and lay views out on a fixed 480 by 1600
 * surface so that lists have children. Other helpers tap rows and dialog buttons, and await polls
 * for work that finishes off the main thread.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.AddGameActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.CrossHairSettingActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.DeviceInfoActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.GiftBoxActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.MainActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.PubgGFXActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.StartingActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.VideoSetting;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.privacy;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.MyPagerAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.BroadCastRecivers.Alaram_Booster;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.AppChooseDialouge;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.CustomViews.AppPermissionInfoDialouge;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.FirstFragment;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Fragments.SecondFragment;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.DatabaseModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.service.ScreenDimmer;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.services.BackgroundService;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.SystemInformation;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.TinyDB;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen: its tabs, the permission chain, adding a game, the games grid, the boost wheel, settings, the gift box and the app chooser. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Application context of the current run, set in setUp. Every helper that reads preferences,
     * databases or system services uses it.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared before anything touches them, so neither manager is carried
        // over from an earlier test in the same process.
        ModeManager.instance = null;
        DatabaseModeManager.instance = null;
        ctx = RuntimeEnvironment.getApplication();
        TestDevice.start();
        // Overlay drawing is granted by default, so the permission chain at MainActivity start
        // gets past the overlay step. The app chooser test turns it off again for its own check.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Installs a launchable non-system app (or a system one) in Robolectric's package manager. */
    void install(String pkg, String label, long installed, boolean system) {
        // The install time is the only value that differs between calls besides the package name
        // and label.
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // Flags are 0 for a user app. The system variant sets FLAG_SYSTEM, which the add-game test
        // expects to be left out: four apps are installed and three are listed.
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ai.sourceDir = "/data/app/" + pkg + "/base.apk";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        // The grid test passes i*1000 here and the same value in its database rows, so Game 9
        // (9000) is the newest.
        pi.firstInstallTime = installed;
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        TestDevice.addLauncher(pkg);
    }

    /** Runs the main looper while background threads (loadApp, Rx io) finish. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times with a 20 ms sleep, about five seconds in all. Each pass idles the
        // main looper, so results posted back from worker threads are delivered before the
        // condition is checked again.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is rechecked after the loop, so one that never became true fails with
        // "timed out" instead of letting the test go on with stale views.
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idle(int ms) {
        // Advances the paused main looper's clock by ms and runs everything due in that window,
        // including delayed posts and animation frames. idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void layout(View v) {
        // Measures exactly 480 by 1600, then lays out. Without a layout pass, RecyclerView,
        // ViewPager and GridView create no child views, and getChildAt would return null.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    static String started(Activity a) {
        // Pops the oldest unread started intent, so repeated calls walk through the starts in
        // order.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // Explicit intents are identified by their target class, and implicit ones such as a share
        // by their action. This lets the settings test compare both kinds in one array.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    static void tapRow(RecyclerView rv, int index) {
        View row = rv.getChildAt(index);
        // Down and up fall on the same point, 5 px inside the row's top-left corner, and are 50 ms
        // apart, which makes them a tap and not a long press.
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps OK on the latest dialog (AlertController hands the click on through the main looper). */
    static Dialog ok() {
        // Accepts either the AndroidX or the framework AlertDialog. Any other latest dialog fails
        // with a ClassCastException.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The dialog is returned so that a caller can check that a later ok() hit a different
        // dialog.
        return d;
    }

    ActivityController<MainActivity> main() {
        // setup() takes the activity through create, start, resume and visible. The half-second
        // idle then lets delayed posts made during startup run before a test inspects the screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        return c;
    }

    static MyPagerAdapter tabs(MainActivity m) {
        // The pager adapter exposes the tab fragments as fields: firstFragment holds the games tab
        // and secondFragment the settings tab.
        return (MyPagerAdapter) ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter();
    }

    @Test
    public void tabsBannerAndBackShowsRateDialogInItsState() {
        MainActivity m = main().get();
        TabLayout tabs = m.findViewById(R.id.tab_host);
        assertEquals("Games", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        ViewGroup banner = m.findViewById(R.id.native_banner_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildCount() > 0);

        // commit writes synchronously, so state 2 is stored before the manual onResume. State 2
        // should give a dialog that shows the rate and already buttons, hides share and asks
        // rateus_question2.
        ctx.getSharedPreferences(ctx.getString(R.string.app_name), 0).edit()
                .putInt(ctx.getString(R.string.rate_dialog_state), 2).commit();
        m.onResume();
        ViewPager pager = m.findViewById(R.id.viewPager);
        layout(m.getWindow().getDecorView());
        pager.setCurrentItem(1, false);
        // The first Back only returns the pager from Settings to Games. The rate dialog is checked
        // only after idle(100).
        m.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        idle(100);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rateBtn).getVisibility());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.alreadyBTN).getVisibility());
        assertEquals(View.GONE, rate.findViewById(R.id.shareAppBTN).getVisibility());
        assertEquals(ctx.getString(R.string.rateus_question2),
                ((TextView) rate.findViewById(R.id.rateUsQuestion)).getText().toString());
        // Tapping already-rated must move the stored state from 2 to 3 and finish the activity.
        // The getInt default of 1 makes an unsaved state fail the check.
        rate.findViewById(R.id.alreadyBTN).performClick();
        assertEquals(3, ctx.getSharedPreferences(ctx.getString(R.string.app_name), 0)
                .getInt(ctx.getString(R.string.rate_dialog_state), 1));
        assertTrue(m.isFinishing());
    }

    @Test
    public void afterTheStartGrantedOverlayTheChainAsksWriteSettingsThenDoNotDisturb() {
        // Usage stats is allowed and write-settings is errored. With overlay already granted, the
        // first dialog at start is the write-settings one.
        AppOpsManager appOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity m = main().get();
        Dialog write = ok();
        Intent writeSettings = shadowOf(m).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());

        // Write-settings is then allowed and policy access is denied before the result arrives.
        // The result handler should therefore move on to the Do Not Disturb dialog.
        // RESULT_CANCELED shows that the chain does not depend on the result code.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        shadowOf(m).receiveResult(writeSettings, Activity.RESULT_CANCELED, null);
        // Comparing with the earlier dialog proves that a second dialog was shown, not the first
        // one reopened.
        assertTrue(ok() != write);
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", shadowOf(m).getNextStartedActivity().getAction());
    }

    @Test
    public void addGameListsUserAppsAndSaveStoresGameWithMode() throws Exception {
        // Three user apps and one system app, with install times 1 to 4. Only the three user apps
        // should reach the list.
        install("com.example.alpha", "Alpha Racer", 1, false);
        install("com.example.zulu", "Zulu Shooter", 2, false);
        install("com.example.mid", "Mid Kart", 3, false);
        install("com.example.sys", "System Thing", 4, true);
        MainActivity m = main().get();
        tabs(m).firstFragment.getView().findViewById(R.id.add_game).performClick();
        Intent add = shadowOf(m).getNextStartedActivity();
        assertEquals(AddGameActivity.class.getName(), add.getComponent().getClassName());

        AddGameActivity a = Robolectric.buildActivity(AddGameActivity.class, add).setup().get();
        RecyclerView rv = a.findViewById(R.id.appsGamesRecyclerview);
        // The list is filled off the main thread, so the test polls until all three user apps are
        // bound.
        await(() -> rv.getAdapter().getItemCount() == 3);
        layout(rv);
        // A screen with room for the open row: scrolling hands Mid Kart the holder first bound for Alpha Racer;
        // the user opens Mid Kart, picks a mode there and saves.
        rv.setItemViewCacheSize(0);
        // With a view cache of 0, a holder scrolled off screen goes straight to the recycled pool
        // and is rebound to the next row that appears. row is one collapsed row's height.
        int row = rv.getChildAt(0).getHeight();
        // Lays the list out at one row's height. It is run again after the tap, so the row that
        // grew when opened is laid out anew before it is read.
        Runnable screen = () -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, row);
        };
        screen.run();
        // Scrolling by exactly one row height pushes the first row off and forces a rebind. child
        // 1 is the row opened, and the check below confirms it is Mid Kart.
        rv.scrollBy(0, row);
        rv.getChildAt(1).findViewById(R.id.appLayout).performClick();
        screen.run();
        View mid = rv.getChildAt(1);
        assertEquals("Mid Kart", ((TextView) mid.findViewById(R.id.appOrGameName)).getText().toString());
        ViewGroup modes = mid.findViewById(R.id.modeListLayout);
        // Mode chips carry their mode name as the view tag.
        modes.findViewWithTag("Power Play").performClick();
        mid.findViewById(R.id.saveBtn).performClick();
        // A saved app leaves the add list, so the count drops from 3 to 2.
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rv.getAdapter().getItemCount());

        // The game must reach both stores: the overlay table with its mode, and the ModeManager
        // mapping for its package.
        List<App> games = new Database(ctx).getAllAppsForOverlay();
        assertEquals(1, games.size());
        assertEquals("com.example.mid", games.get(0).getPackageName());
        assertEquals("Power Play", games.get(0).getModeName());
        assertEquals("Power Play", ModeManager.getInstance(ctx).getAppMode("com.example.mid").ModeName);
    }

    @Test
    public void gridPagesByEightNewestFirstTapLaunchesAndLongPressRemoves() throws Exception {
        Database db = new Database(ctx);
        // Nine games are placed both in the package manager and in the database, with install
        // times 1000 to 9000. At eight per page, the grid pager has two pages, and Game 9 heads
        // the first.
        for (int i = 1; i <= 9; i++) {
            install("com.example.game" + i, "Game " + i, i * 1000L, false);
            db.insertApp(new AppInfo("Game " + i, "com.example.game" + i, "1", 1, null, 0L, i * 1000L, false));
        }
        // Only game 9 has a mode, so tapping it should produce the "Power Play Applied" toast.
        ModeManager.getInstance(ctx).setAppMode("com.example.game9", "Power Play");
        MainActivity m = main().get();
        ViewPager grid = tabs(m).firstFragment.getView().findViewById(R.id.viewpager);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        layout(grid);
        AdapterView<?> page = grid.getChildAt(0).findViewById(R.id.apps_gridview);
        assertEquals(8, page.getAdapter().getCount());
        assertEquals("Game 9", ((TextView) page.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Clears starts made while the main screen was created, so the next read is the game
        // launch.
        shadowOf(m).clearNextStartedActivities();
        page.performItemClick(page.getChildAt(0), 0, 0);
        assertEquals("Power Play Applied", ShadowToast.getTextOfLatestToast());
        Intent launched = shadowOf(m).getNextStartedActivity();
        assertEquals("com.example.game9", launched.getComponent().getPackageName());
        Intent service = shadowOf(m).getNextStartedService();
        // The tap may start several services. The loop skips any intent that is not
        // BackgroundService or that lacks isShowBoosting, and stops at null if none matches, which
        // assertNotNull then reports.
        while (service != null && !BackgroundService.class.getName().equals(service.getComponent().getClassName())
                || service != null && !service.hasExtra("isShowBoosting")) {
            service = shadowOf(m).getNextStartedService();
        }
        assertNotNull(service);
        assertTrue(service.getBooleanExtra("isShowBoosting", false));

        // Long-pressing position 1 targets Game 8. The popup's remove item asks for confirmation,
        // which ok() accepts.
        page.getOnItemLongClickListener().onItemLongClick(page, page.getChildAt(1), 1, 0);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.remove, 0);
        ok();
        // Removal leaves eight games, which fit on one page, so the pager shrinks to a single
        // page.
        await(() -> grid.getAdapter().getCount() == 1);
        assertFalse(db.isAppExist("com.example.game8"));
    }

    @Test
    public void boostWheelRunsShowsFreedMemoryAndArmsAlarm() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Reports 1024 MB of available memory. The freed figure shown at the end must lie between
        // 895 and 994, that is 1024 minus 129 to 30.
        memory.availMem = 1024L * 1048576L;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity m = main().get();
        FirstFragment first = tabs(m).firstFragment;
        View root = first.getView();
        layout(m.getWindow().getDecorView());
        // Tapping collapsemode hides mainview at once, stores booster "0" in booster_prefs and
        // schedules an alarm.
        root.findViewById(R.id.collapsemode).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.mainview).getVisibility());
        assertEquals("0", ctx.getSharedPreferences("booster_prefs", 0).getString("booster", "1"));
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Reads the Intent wrapped in the alarm's PendingIntent, which must target Alaram_Booster.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Alaram_Booster.class.getName(), alarm.getComponent().getClassName());

        TextView centre = root.findViewById(R.id.centree);
        // Six seconds of looper time let the whole boost sequence run.
        idle(6000);
        // The window closes (view back in childparent) only once the arc's progress listener saw 100%.
        int freed = Integer.parseInt(centre.getText().toString().replace(" MB", ""));
        // The " MB" suffix is stripped before parsing, and the text itself is the failure message.
        assertTrue(centre.getText().toString(), freed >= 1024 - 129 && freed <= 1024 - 30);
        assertEquals(View.VISIBLE, root.findViewById(R.id.mainview).getVisibility());
        assertEquals(root.findViewById(R.id.childparent), root.findViewById(R.id.boosting_view).getParent());
    }

    @Test
    public void settingsSwitchesStartStopWatcherAndRowsOpenScreens() {
        MainActivity m = main().get();
        SecondFragment second = tabs(m).secondFragment;
        View root = second.getView();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // BackgroundService and ScreenDimmer are reported as running, so turning the overlay off
        // has services to stop.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> s : new Class<?>[]{BackgroundService.class, ScreenDimmer.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(ctx, s);
            running.add(info);
        }
        shadowOf(am).setServices(running);
        // Drains the service starts made during creation, so the reads below see only what the
        // switches cause.
        while (shadowOf(m).getNextStartedService() != null) { }

        ((SwitchButton) root.findViewById(R.id.appOverlay_switch)).setChecked(false);
        // SwitchButton changes state when its animation ends, so each toggle is followed by a
        // one-second idle.
        idle(1000);
        Intent stop = shadowOf(m).getNextStartedService();
        // Turning the overlay off must send stopOrRun -1 first and then an intent with action
        // Stop, in that order.
        assertEquals(-1, stop.getIntExtra("stopOrRun", 0));
        assertEquals("Stop", shadowOf(m).getNextStartedService().getAction());

        // With nothing reported as running, switching the overlay back on must send stopOrRun 5.
        shadowOf(am).setServices(new ArrayList<>());
        ((SwitchButton) root.findViewById(R.id.appOverlay_switch)).setChecked(true);
        idle(1000);
        assertEquals(5, shadowOf(m).getNextStartedService().getIntExtra("stopOrRun", 0));

        ((SwitchButton) root.findViewById(R.id.batterySave_switch)).setChecked(true);
        idle(1000);
        // Battery save disables and unchecks the overlay switch but leaves enableAppOverlay stored
        // as true. That is why turning battery save off rechecks the switch and sends stopOrRun 5
        // again.
        assertFalse(root.findViewById(R.id.appOverlay_switch).isEnabled());
        assertFalse(((SwitchButton) root.findViewById(R.id.appOverlay_switch)).isChecked());
        assertTrue(new TinyDB(ctx).getBoolean(ctx.getString(R.string.enableAppOverlay), false));
        while (shadowOf(m).getNextStartedService() != null) { }
        ((SwitchButton) root.findViewById(R.id.batterySave_switch)).setChecked(false);
        idle(1000);
        assertTrue(((SwitchButton) root.findViewById(R.id.appOverlay_switch)).isChecked());
        assertEquals(5, shadowOf(m).getNextStartedService().getIntExtra("stopOrRun", 0));

        // rows and screens are parallel arrays. Share is matched by ACTION_SEND and the others by
        // activity class, which matches what started() returns.
        int[] rows = {R.id.pubggfxtools, R.id.crossHairSettingLayout, R.id.streamSettingLayout,
                R.id.deviceInfoLayout, R.id.privacyPolicyLayout, R.id.shareAppLayout};
        String[] screens = {PubgGFXActivity.class.getName(), CrossHairSettingActivity.class.getName(),
                VideoSetting.class.getName(), DeviceInfoActivity.class.getName(), privacy.class.getName(),
                Intent.ACTION_SEND};
        shadowOf(m).clearNextStartedActivities();
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i]).performClick();
            assertEquals(screens[i], started(m));
        }
    }

    @Test
    public void deviceInfoShowsTheCpuOnOneLine() {
        SystemInformation.loadSystemInformation(ctx, null); // as the main screen does
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        String cpu = ((TextView) info.findViewById(R.id.cpu_model)).getText().toString();
        // Fails on an empty CPU model or one that spans several lines. The text itself is the
        // failure message.
        assertFalse(cpu, cpu.isEmpty() || cpu.contains("\n"));
    }

    @Test
    public void giftBoxListsFeedFeaturedFirstAndTapOpensPage() {
        MainActivity m = main().get();
        ArrayList<View> giftBox = new ArrayList<>();
        // The gift box entry is found by its visible string, not by an id.
        m.getWindow().getDecorView().findViewsWithText(giftBox, ctx.getString(R.string.gift_box), View.FIND_VIEWS_WITH_TEXT);
        giftBox.get(0).performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        GiftBoxActivity g = Robolectric.buildActivity(GiftBoxActivity.class, open).setup().get();
        RecyclerView rv = g.findViewById(R.id.app_recycler);
        layout(rv);
        // Three entries with the featured one, Puzzle Blocks, in row 0. The loading bar must be
        // hidden once the list is filled.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, g.findViewById(R.id.progressBar_loading).getVisibility());
        TextView name = rv.getChildAt(0).findViewById(R.id.app_name);
        assertEquals("Puzzle Blocks", name.getText().toString());
        // Tapping row 1 must open a market details link for that entry.
        tapRow(rv, 1);
        Intent page = shadowOf(g).getNextStartedActivity();
        assertEquals("market://details?id=example.batterysaver", page.getDataString());
    }

    @Test
    public void appChooserListsAppsAndPermissionInfoRequestsOverlay() throws Exception {
        install("com.example.alpha", "Alpha Racer", 1, false);
        install("com.example.beta", "Beta Racer", 2, false);
        MainActivity m = main().get();
        AppChooseDialouge choose = new AppChooseDialouge(m);
        choose.show();
        ViewPager pager = choose.findViewById(R.id.viewpager_dialouge);
        // The chooser loads apps off the main thread. The two user apps must end up on a single
        // pager page.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        // Overlay drawing is revoked before StartingActivity is built, so the info dialog's button
        // has a permission to request.
        ShadowSettings.setCanDrawOverlays(false);
        StartingActivity s = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // Clears the starts that StartingActivity made during its own setup.
        shadowOf(s).clearNextStartedActivities();
        AppPermissionInfoDialouge info = new AppPermissionInfoDialouge(s, "Allow overlay");
        info.show();
        // go_permission must open the overlay settings screen and dismiss the dialog.
        info.findViewById(R.id.go_permission).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(s).getNextStartedActivity().getAction());
        assertFalse(info.isShowing());
    }
}
