package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import speedtest.LocalSpeedTestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: `mvn -q test-compile exec:java`.
 * With no argument it starts the manifest's launcher activity; `-Dexec.args="CLASS [key=value ...]"` starts another
 * entry instead: an activity, a service or a fragment (hosted in a plain activity), with the given extras
 * (true/false become booleans, whole numbers ints). `-Dstart.seconds=N` (default 12) is how long the main looper
 * runs the app's own timers. `-Dstart.clicks=id,id,...` names views (by id) to tap, in turn, as each shows in the top
 * activity or dialog (a name that is no id taps the view showing that text; a view that takes no taps is only waited
 * for). The main looper's clock runs no faster than real time. The device (TestDevice) resolves
 * started activities against the manifest and has the Settings screens the app opens. Each activity that is started
 * is followed, each service of the app is run, a PNG of every screen and dialog goes to target/screens/, and what was
 * started or shown is printed. A screen outside the app (a settings screen) is
 * left at once, as a user going back would, with RESULT_CANCELED for whoever asked for its result.
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        // Robolectric loads the session's classes anew, so the entry goes to it as a property
        System.setProperty("start.entry", String.join("\n", args));
        // The speed test's servers cannot be reached here: the app's setting points it at the local stand-in.
        LocalSpeedTestServer speedTest = LocalSpeedTestServer.start();
        System.setProperty("speedtest.base_url", speedTest.getBaseUrl());
        Result result = JUnitCore.runClasses(Session.class);
        // Stopped only after the whole session, so every screen the app opens can reach it.
        speedTest.stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code tells whether the session passed; System.exit also ends any threads the
        // app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        final File screens = new File("target/screens");
        /**
         * An unset property gives one empty name, and doubled commas give more; click() drops
         * them.
         */
        final List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("start.clicks", "").split(",")));
        int shot;
        Dialog shown;

        @Test
        public void run() throws Exception {
            screens.mkdirs();
            // Old shots are removed so the numbered names start again from 01.
            for (File old : screens.listFiles()) old.delete();
            TestDevice.start();
            // frames follow the clock that the loop below moves, so endless animations cannot hold it
            ShadowChoreographer.setPaused(true);
            Application app = RuntimeEnvironment.getApplication();
            String[] entry = System.getProperty("start.entry", "").split("\n");
            Intent intent;
            // With no arguments the joined entry is empty, and splitting it yields one empty
            // string.
            if (entry[0].isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            } else {
                intent = new Intent().setClassName(app, entry[0]);
                for (int i = 1; i < entry.length; i++) {
                    // Each extra must read key=value; the split stops at the first '=', so a value
                    // may hold further '='.
                    String[] kv = entry[i].split("=", 2);
                    if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    else if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    else intent.putExtra(kv[0], kv[1]);
                }
            }
            start(app, intent);
            long seconds = Long.getLong("start.seconds", 12);
            // 12 seconds run as 120 steps of 100 ms; a periodic shot is taken at 1000, 3000, ...
            // 11000 ms, which gives six.
            for (long ms = 0; ms < seconds * 1000; ms += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100); // the clock runs no faster than the app's own threads (network, tests) do
                // New activities are followed before dialogs and taps are looked for, so those act
                // on the screen that is now on top.
                follow(app);
                dialog();
                click(app);
                if (ms % 2000 == 1000) screen();
            }
            screen();
        }

        void follow(Application app) throws Exception {
            ShadowApplication shadow = shadowOf(app);
            // All pending activity starts are handled before the pending service starts.
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) start(app, next);
            for (Intent next; (next = shadow.getNextStartedService()) != null; ) start(app, next);
        }

        @SuppressWarnings("unchecked")
        void start(Application app, Intent intent) throws Exception {
            ComponentName component = intent.getComponent();
            Class<?> type = null;
            // Only a component in the app's own package, with a class loadable here, is run;
            // anything else counts as outside the app.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    type = Class.forName(component.getClassName());
                } catch (ClassNotFoundException e) {
                    type = null;
                }
            }
            if (type == null) {
                System.out.println("outside the app: " + intent);
                if (!activities.isEmpty()) {
                    Activity current = activities.get(activities.size() - 1).get();
                    try {
                        // Robolectric throws here when the intent was not started for a result.
                        shadowOf(current).receiveResult(intent, Activity.RESULT_CANCELED, null);
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                }
                return;
            }
            if (Activity.class.isAssignableFrom(type)) {
                app.getPackageManager().getActivityInfo(component, 0); // an undeclared one fails, as on a device
                System.out.println("activity: " + type.getName() + " " + extras(intent));
                if (!activities.isEmpty()) {
                    ActivityController<? extends Activity> current = activities.get(activities.size() - 1);
                    // The activity below is paused and stopped as a new one comes on top, unless
                    // it is already finishing.
                    if (!current.get().isFinishing()) current.pause().stop();
                }
                // setup() takes the activity through create, start, resume and visible.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
                activities.add(controller);
                screen();
            } else if (Service.class.isAssignableFrom(type)) {
                System.out.println("service: " + type.getName() + " " + extras(intent));
                // Started with flags 0 and start id 1.
                Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
            } else if (Fragment.class.isAssignableFrom(type)) {
                System.out.println("fragment: " + type.getName() + " in a plain activity");
                // A fragment needs a FragmentActivity host with a container that has an id.
                ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
                FrameLayout root = new FrameLayout(host.get());
                root.setId(View.generateViewId());
                host.get().setContentView(root);
                // The fragment class must have a no-argument constructor.
                Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
                fragment.setArguments(intent.getExtras());
                host.get().getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
                activities.add(host);
                screen();
            }
        }

        /** Prints a dialog as it shows (the texts it shows) and saves a PNG of it. */
        void dialog() throws Exception {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the last dialog, so each one is printed and shot
            // only once, and only while it shows.
            if (dialog == null || dialog == shown || !dialog.isShowing()) return;
            shown = dialog;
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + String.join(" | ", texts));
            screen(dialog.getWindow().getDecorView(), "dialog");
        }

        void texts(View view, List<String> texts) {
            // Only visible, non-empty texts are listed.
            if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }

        void click(Application app) {
            // One empty name is dropped per call.
            clicks.remove("");
            if (clicks.isEmpty() || activities.isEmpty()) return;
            // getIdentifier gives 0 when there is no such id; find() then matches by text.
            int id = app.getResources().getIdentifier(clicks.get(0), "id", app.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View top = activities.get(activities.size() - 1).get().getWindow().getDecorView();
            // A showing dialog is searched first, since it lies over the top activity.
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id) : null;
            if (view == null) view = find(top, id);
            // A name stays at the head of the list across steps until its view shows.
            if (view != null && view.isShown()) {
                // a view that takes no taps (a label) is waited for: the next tap comes once it shows
                System.out.println((view.isClickable() ? "tap: " : "shown: ") + clicks.remove(0));
                view.performClick();
            }
        }

        /** The view with the id, or else (a name that is no id) the text view showing that text. */
        View find(View view, int id) {
            // With id 0 the match is on the text of the head name in clicks.
            if (id != 0 ? view.getId() == id
                    : view instanceof TextView && clicks.get(0).contentEquals(((TextView) view).getText())) return view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), id);
                    if (found != null) return found;
                }
            }
            return null;
        }

        String extras(Intent intent) {
            Bundle extras = intent.getExtras();
            return extras == null ? "" : extras.toString();
        }

        void screen() throws Exception {
            if (activities.isEmpty()) return;
            Activity activity = activities.get(activities.size() - 1).get();
            screen(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        }

        void screen(View decor, String name) throws Exception {
            // A decor that has not been laid out has width 0, and a zero-size bitmap cannot be
            // made.
            if (decor.getWidth() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The counter is shared by screens and dialogs, so the files sort in the order they
            // were shot, e.g. 03-MainActivity.png.
            File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
