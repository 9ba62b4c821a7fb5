/*
 * Checks how game modes are listed, created and edited in ModeListActivity and EditModeActivity.
 * It also checks how DatabaseModeManager stores them, how ModeManager assigns them to packages,
 * and what applyMode changes in system settings. The list starts with three modes, Offline Play,
 * Power Play and Long Play, and the tests rely on that order. An edit follows one sequence: a list
 * click, openEditor on the started intent, changes in the editor, then saveMode. Applying a mode
 * depends on the write-settings app op, which allowWriteSettings toggles.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.EditModeActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.ModeListActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.AddAppListAdapter;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.DatabaseModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Game modes listed, created, edited, assigned and applied. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    /**
     * Application context, set in setUp and shared by every test.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        TestDevice.start();
        // Both managers are process-wide singletons holding the previous test's database.
        ModeManager.instance = null;
        DatabaseModeManager.instance = null;
        ctx = RuntimeEnvironment.getApplication();
    }

    static List<String> shownNames(ModeListActivity activity) {
        // Idles first so that pending list updates are bound.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.modes_list_recyclerview);
        // measure(0, 0) means an unspecified size on both axes. The 2000 px layout then gives room
        // for every mode row, so names are read in display order.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /**
     * mode is an AppOpsManager mode such as MODE_ALLOWED or MODE_ERRORED. The racer case below
     * shows applyMode changing nothing while it is errored.
     */
    void allowWriteSettings(int mode) {
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ctx.getPackageName(), mode);
    }

    /** SwitchButton flips its state when its animation ends. */
    static void check(EditModeActivity edit, int id) {
        ((SwitchButton) edit.findViewById(id)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static EditModeActivity openEditor(ModeListActivity from) {
        // Consumes the next started intent of the list, so each call expects exactly one pending
        // editor start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(EditModeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditModeActivity.class, intent).setup().get();
    }

    @Test
    public void createModeFromListThenApplyItToAGame() {
        ActivityController<ModeListActivity> list = Robolectric.buildActivity(ModeListActivity.class).setup();
        assertEquals(Arrays.asList("Offline Play", "Power Play", "Long Play"), shownNames(list.get()));

        list.get().findViewById(R.id.add_mode).performClick();
        EditModeActivity edit = openEditor(list.get());
        ((EditText) edit.findViewById(R.id.editText_modename)).setText("Night");
        // Bluetooth is turned on and the fourth icon is picked. That icon is stored as Icon 3,
        // while rotation stays off.
        check(edit, R.id.bluetooth_check);
        edit.findViewById(R.id.icon4).performClick();
        edit.saveMode(null);
        assertEquals("SAVED", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // After the "SAVED" toast, the editor starts ModeListActivity again.
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(ModeListActivity.class.getName(), back.getComponent().getClassName());

        ConfigurationModes stored = DatabaseModeManager.getDatabaseInstance(ctx).getSingleMode("Night");
        assertTrue(stored.Bluetooth);
        assertFalse(stored.Screenrotation);
        assertEquals(3, stored.Icon);
        // Pause and resume make the list reload, so Night appears as the fourth row.
        list.pause().resume();
        assertEquals(Arrays.asList("Offline Play", "Power Play", "Long Play", "Night"), shownNames(list.get()));

        ModeManager mm = ModeManager.getInstance(ctx);
        // Sync is turned off and auto-rotate on beforehand, so applying Night visibly flips both.
        ContentResolver.setMasterSyncAutomatically(false);
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        mm.setAppMode("com.example.racer", "Night");
        mm.setAppMode("com.example.shooter", "Power Play");

        // With write-settings errored, applying Night must leave Bluetooth off.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        mm.applyMode("com.example.racer");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Once write-settings is allowed, Night turns Bluetooth on, sets brightness and rotation
        // to 0, and turns master sync on.
        mm.applyMode("com.example.racer");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(0, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0, Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals("Night Applied", ShadowToast.getTextOfLatestToast());

        // Power Play then turns Bluetooth off, sets brightness to 100 and turns rotation back on.
        mm.applyMode("com.example.shooter");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(100, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(1, Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals("Power Play Applied", ShadowToast.getTextOfLatestToast());
    }

    /** A row holder of the add-game list, bound to one app and then another (scrolling recycles it). */
    @Test
    public void reboundAddGameRowHighlightsOnlyItsAppsMode() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        // Two apps, one with mode "N/A" and one in Power Play. Binding in the order 0, 1, 0 would
        // expose a highlight left over from the previous app.
        for (String mode : new String[]{"N/A", "Power Play"}) {
            AppInfo app = new AppInfo(mode, "com.example." + apps.size(), "1", 1, null, 0L, 0L, false);
            app.setModeName(mode);
            apps.add(app);
        }
        AddAppListAdapter adapter = new AddAppListAdapter(ctx, apps, true);
        // One holder is created and then rebound, as happens to a row scrolled off screen.
        AddAppListAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(ctx), 0);
        ViewGroup modes = holder.getDetailView().findViewById(R.id.modeListLayout);
        for (int position : new int[]{0, 1, 0}) {
            adapter.bindViewHolder(holder, position);
            // Each bind must leave exactly four chips, so rebinding never adds chips.
            assertEquals(4, modes.getChildCount());
            for (String tag : new String[]{"N/A", "Power Play"}) {
                Drawable background = modes.findViewWithTag(tag).getBackground();
                // A chip counts as lit when it has a background other than a plain color. Only the
                // chip matching the bound app's mode may be lit.
                boolean lit = background != null && !(background instanceof ColorDrawable);
                assertEquals(tag + " on row " + position, tag.equals(apps.get(position).getModeName()), lit);
            }
        }
    }

    @Test
    public void editKeepsTheNameAndEmptyNewNameIsRefused() {
        ActivityController<ModeListActivity> list = Robolectric.buildActivity(ModeListActivity.class).setup();
        RecyclerView rv = list.get().findViewById(R.id.modes_list_recyclerview);
        shownNames(list.get());
        // Child 1 is Power Play in the seeded order.
        rv.getChildAt(1).performClick();
        EditModeActivity edit = openEditor(list.get());
        EditText name = edit.findViewById(R.id.editText_modename);
        assertEquals("Power Play", name.getText().toString());
        // The editor opens with the stored values shown: brightness text 39% and rotation checked.
        assertEquals("39%", ((TextView) edit.findViewById(R.id.brightness_value)).getText().toString());
        assertTrue(((SwitchButton) edit.findViewById(R.id.screenrotation_check)).isChecked());
        // The name is changed to "Renamed", yet the save updates Power Play in place. The mode
        // keeps its name and the count stays 3.
        name.setText("Renamed");
        check(edit, R.id.bluetooth_check);
        edit.saveMode(null);

        ConfigurationModes power = DatabaseModeManager.getDatabaseInstance(ctx).getSingleMode("Power Play");
        assertTrue(power.Bluetooth);
        assertTrue(power.Screenrotation);
        assertTrue(power.Autoasync);
        assertEquals(100, power.Brightness);
        assertEquals(3, DatabaseModeManager.getDatabaseInstance(ctx).getallModes().size());
        // ModeManager's in-memory list sees the change too, at index 1.
        assertTrue(ModeManager.instance.modes_list.get(1).Bluetooth);

        list.get().findViewById(R.id.add_mode).performClick();
        EditModeActivity blank = openEditor(list.get());
        // Saving a new mode with an empty name shows an error toast, keeps the editor open and
        // stores nothing.
        blank.saveMode(null);
        assertEquals("Please enter valid mode name", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());
        assertEquals(3, DatabaseModeManager.getDatabaseInstance(ctx).getallModes().size());
    }

    @Test
    public void appWhoseModeIsGoneLoadsAndGetsNoModeApplied() {
        ModeManager mm = ModeManager.getInstance(ctx);
        mm.setAppMode("com.example.game", "Long Play");
        // The database is cleared after the assignment, and updateLists reloads it. The app's mode
        // name then matches no stored mode, so getAppMode returns null.
        DatabaseModeManager.getDatabaseInstance(ctx).clearDataBase();
        mm.updateLists();
        assertNull(mm.getAppMode("com.example.game"));

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Brightness 42 must survive applyMode, which shows that no mode was applied.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 42);
        mm.applyMode("com.example.game");
        assertEquals(42, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void appModeIsReplacedThenRemovedAndSeedingDoesNotDuplicate() {
        ModeManager mm = ModeManager.getInstance(ctx);
        mm.setAppMode("com.example.game", "Long Play");
        // A second assignment replaces the first instead of adding to it, so one entry remains.
        mm.setAppMode("com.example.game", "Offline Play");
        assertEquals("Offline Play", mm.getAppMode("com.example.game").ModeName);
        assertEquals("Offline Play", mm.appModes.get("com.example.game").ModeName);
        assertEquals(1, mm.appModes.size());

        mm.removeAppMode("com.example.game");
        assertNull(mm.getAppMode("com.example.game"));
        assertTrue(mm.appModes.isEmpty());

        // A new instance over a database that already holds the seeded modes still lists three of
        // them, not six.
        ModeManager.instance = null;
        assertEquals(3, ModeManager.getInstance(ctx).modes_list.size());
    }
}
