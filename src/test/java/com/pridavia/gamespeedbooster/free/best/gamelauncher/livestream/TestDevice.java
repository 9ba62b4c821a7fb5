package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.TempDirectory;

import java.nio.file.Path;
import java.util.Collections;

/**
 * What the device does around the app before the app's code runs, for the tests and the start:
 * Android creates the content providers of the manifest when the app's process starts (the Facebook SDK initialises
 * itself in one), where Robolectric creates them only when first queried; it resolves each started activity against
 * the manifests, so an undeclared one fails; and its Settings app has the screens that the app opens, as it has a
 * permission prompt, a screen-capture consent, a store, a browser, a share target and the share chooser, all system
 * apps. Its public folders (Download) lie inside its external storage, as on a device, in one folder for the whole run
 * (the app keeps paths under it in statics).
 */
public final class TestDevice {
    /**
     * Each screen gets two filters, the bare action and the action with a "package" URI, so the
     * app may open it either way and still resolve.
     */
    static final String[] SETTINGS_SCREENS = {Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Settings.ACTION_MANAGE_WRITE_SETTINGS, Settings.ACTION_USAGE_ACCESS_SETTINGS,
            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            Settings.ACTION_ACCESSIBILITY_SETTINGS};
    /**
     * Created once per JVM and never replaced: the app keeps paths under it in statics, so every
     * test must see the same folder.
     */
    static final Path STORAGE = new TempDirectory("device").create("storage");

    private TestDevice() {
    }

    /**
     * The cast of Class.forName to Class<ContentProvider> is what the suppression covers.
     */
    @SuppressWarnings("unchecked")
    public static void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // before the providers: the FileProvider reads its roots (external-path) when it is created
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // The public directory is the storage root itself, so Download and the other public
        // folders resolve inside STORAGE.
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // A manifest with no providers yields null, not an empty array.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            // Needs info.name fully qualified; create(info) hands the provider its authority as
            // the manifest declares it.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
        // From here, starting an activity that nothing resolves throws ActivityNotFoundException,
        // as a device does.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String action : SETTINGS_SCREENS) {
            addScreen(packages, "com.android.settings", action, filter(action), filter(action, "package"));
        }
        addScreen(packages, "com.android.vending", "Details", filter(Intent.ACTION_VIEW, "market"));
        addScreen(packages, "com.android.browser", "Browser", filter(Intent.ACTION_VIEW, "http", "https"));
        // the permission prompt, under the package name Robolectric gives the permission controller
        addScreen(packages, "org.robolectric.permissioncontroller", "GrantPermissions", filter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        // The consent component comes from the intent the platform builds, so it matches whatever
        // component the app will start.
        ComponentName consent = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent();
        // No filter: the consent intent is explicit, so the component alone resolves it.
        addScreen(packages, consent.getPackageName(), consent.getClassName());
        IntentFilter share = filter(Intent.ACTION_SEND);
        share.addDataType("*/*");
        addScreen(packages, "com.android.messaging", "Share", share);
        addScreen(packages, "com.android.intentresolver", "ChooserActivity", filter(Intent.ACTION_CHOOSER));
    }

    /** Gives a package a launcher activity, PACKAGE.Main, as an installed game has. */
    public static void addLauncher(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Lists the service as running, as the app reads it from ActivityManager; returns its component. */
    public static ComponentName running(Class<?> service) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return info.service;
    }

    /**
     * CATEGORY_DEFAULT is needed because implicit startActivity resolves only activities whose
     * filters carry it.
     */
    static IntentFilter filter(String action, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        return filter;
    }

    static void addScreen(ShadowPackageManager packages, String pkg, String name, IntentFilter... filters) {
        ComponentName screen = new ComponentName(pkg, name);
        packages.addActivityIfNotPresent(screen);
        // The package exists once addActivityIfNotPresent returns; FLAG_SYSTEM makes system-app
        // checks count these screens as system apps.
        packages.getInternalMutablePackageInfo(pkg).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        for (IntentFilter filter : filters) packages.addIntentFilterForActivity(screen, filter);
    }
}
