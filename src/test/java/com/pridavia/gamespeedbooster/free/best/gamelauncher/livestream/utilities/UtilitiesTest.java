/*
 * Robolectric tests for the device info screen and for the shared helpers. The first test sets
 * memory, storage and battery values through shadows, loads SystemInformation, builds
 * DeviceInfoActivity and checks the text it shows. It then sends a battery broadcast and checks
 * the updated battery rows. The other tests check Global.isSystemPackage, cursor closing in
 * Database, size formatting, ShellExecuter output and FileUtils.copyFile on temporary files.
 * tearDown clears the receiver and listener that SystemInformation keeps in statics, so they do
 * not reach the next test.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.DeviceInfoActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.GFXtoolsClasses.FileUtils;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The device info screen, then the rules of the shared helpers (with the public file and shell helpers). */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Holds the cpuinfo and copy files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private static final long MB = 1024L * 1024L;

    @After
    public void tearDown() {
        SystemInformation.unregisterReciever();
        SystemInformation.setDeviceChangeListener(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- device info ----

    @Test
    public void deviceInfoShowsDeviceFactsAndFollowsTheBattery() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Total 4000 MB and available 1500 MB give the usage shown at 405: 4000 - 1500 = 2500 MB.
        memory.totalMem = 4000 * MB;
        memory.availMem = 1500 * MB;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 4096-byte blocks: 1024 MB in all, 256 MB available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536);
        SystemInformation.loadSystemInformation(ctx, null); // as MainActivity.onCreate does

        Activity a = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals(Build.MODEL, text(a, R.id.device_model));
        assertEquals(Build.VERSION.RELEASE, text(a, R.id.android_version));
        // Compared with the helper's own value, because the core count depends on the host.
        assertEquals(String.valueOf(SystemInformation.getNumberOfCores()), text(a, R.id.cpu_core));
        assertTrue(text(a, R.id.opengl_version).startsWith("V"));
        assertEquals("1500 MB", text(a, R.id.free_ram));
        assertEquals("2500 MB", text(a, R.id.ram_usage));
        assertEquals("4000 MB", text(a, R.id.total_ram));
        // Free 65536 blocks of 4096 bytes is 256 MB and total 262144 blocks is 1024 MB, so usage
        // is 1024 - 256 = 768 MB.
        assertEquals("Free : 256 MB", text(a, R.id.free_storage));
        assertEquals("Usage : 768 MB", text(a, R.id.usage_storage));
        assertEquals("Total : 1024 MB", text(a, R.id.total_storage));

        // Level 21 on scale 50 gives 21 * 100 / 50 = 42%. Temperature 415 is in tenths of a
        // degree, so it shows as 41.5 °C.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 415)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly"));
        // Delivers the broadcast on the main looper before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", text(a, R.id.battery_level));
        assertEquals("Overheat", text(a, R.id.battery_health));
        assertEquals("41.5 °C", text(a, R.id.battery_temperature));
        assertEquals("Li-poly", text(a, R.id.battery_technology));
    }

    // ---- rules of the helpers ----

    @Test
    public void systemPackagesAreTheOnesFlaggedSystem() {
        PackageInfo p = new PackageInfo();
        p.applicationInfo = new ApplicationInfo();
        // FLAG_SYSTEM alone decides the result: with it the package counts as system, and without
        // it (at 432) it does not.
        p.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        assertTrue(Global.isSystemPackage(p));
        p.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | ApplicationInfo.FLAG_HAS_CODE;
        assertFalse(Global.isSystemPackage(p));
    }

    /** Every insert and update asks isAppExist first. */
    @Test
    public void databaseExistenceCheckClosesItsCursor() {
        Database db = new Database(ctx);
        // Clears errors from earlier work, so that only the resources left open by isAppExist are
        // counted.
        ShadowCloseGuard.reset();
        db.isAppExist("com.example.game");
        // Each error records a resource left unclosed; String.valueOf keeps a null message from
        // throwing.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), String.valueOf(open.getMessage()).contains("Cursor"));
        }
    }

    @Test
    public void sizesAndCpuInfoParsing() throws Exception {
        assertEquals("1023 B", SystemInformation.formatSize(1023));
        // 1536 bytes gives "1 KB", so the value is truncated, not rounded. 2500 MB still shows in
        // MB at 452.
        assertEquals("1 KB", SystemInformation.formatSize(1536));
        assertEquals("1023 KB", SystemInformation.formatSize(MB - 1));
        assertEquals("2500 MB", SystemInformation.formatSize(2500 * MB));
        // A null text gives false rather than an exception.
        assertFalse(SystemInformation.stringContains(null, "Hardware"));
        assertTrue(SystemInformation.stringContains("Hardware\t: Foo", "Hardware"));

        // ShellExecuter (the CPU row's source) stops at the Hardware line, or returns all the
        // output when there is none.
        File withHardware = tmp.newFile("cpuinfo1");
        Files.write(withHardware.toPath(), "processor\t: 0\nHardware\t: Foo SoC\nRevision\t: 1\n".getBytes("UTF-8"));
        assertEquals("Hardware\t: Foo SoC", new ShellExecuter().Executer("cat " + withHardware.getPath()));
        File without = tmp.newFile("cpuinfo2");
        Files.write(without.toPath(), "processor\t: 0\nBogoMIPS\t: 50\n".getBytes("UTF-8"));
        // With no Hardware line, every line is returned, each ended by \r\n, the last one
        // included.
        assertEquals("processor\t: 0\r\nBogoMIPS\t: 50\r\n", new ShellExecuter().Executer("cat " + without.getPath()));

        // FileUtils.copyFile copies every byte, also a last partial chunk.
        byte[] data = new byte[2500];
        // 2500 bytes, for example two chunks of 1024 and a last one of 452, with byte values
        // cycling through 0 to 255.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File src = tmp.newFile("src");
        Files.write(src.toPath(), data);
        // The destination does not exist beforehand, so copyFile has to create it.
        File dst = new File(tmp.getRoot(), "dst");
        FileUtils.copyFile(src.getPath(), dst.getPath());
        assertTrue(Arrays.equals(data, Files.readAllBytes(dst.toPath())));
    }
}
