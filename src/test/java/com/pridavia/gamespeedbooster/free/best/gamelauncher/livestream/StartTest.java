/*
 * Drives the app's start-up chain under Robolectric one activity at a time. Each screen is built
 * and set up, the test triggers its way out, and next() takes the intent that screen started,
 * checks its target class and uses it to build the following activity. Nothing really launches, so
 * the chain rests only on these recorded intents and on looper time the test moves forward. The
 * second test pauses the choreographer so the splash timer advances only with the idled clock. It
 * then checks that leaving during the splash holds the next screen back. find searches the view
 * tree for controls known by type and text.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.IntroActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.MainActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.SplashActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.StartingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, the overlay-permission explainer, the intro slides, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsThroughPermissionAndIntroToTheMainScreen() throws Exception {
        // Called first in each test, before any activity is built.
        TestDevice.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Eight seconds of looper time is enough for the splash to start its next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent starting = next(splash, StartingActivity.class);

        Activity explainer = Robolectric.buildActivity(StartingActivity.class, starting).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The explainer shows a dialog, and its button is expected to open the system screen for
        // the overlay permission.
        dialog.findViewById(R.id.go_permission).performClick();
        Intent settings = shadowOf(explainer).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The user comes back without granting the permission, and the intro is expected to follow
        // anyway.
        shadowOf(explainer).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent intro = next(explainer, IntroActivity.class);

        Activity slides = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        ViewPager pager = find(slides.getWindow().getDecorView(), ViewPager.class, null);
        assertEquals(3, pager.getAdapter().getCount());
        // Two NEXT taps go from the first of the three slides to the last. Each tap looks the view
        // up again rather than reusing the earlier one.
        find(slides.getWindow().getDecorView(), TextView.class, "NEXT").performClick();
        find(slides.getWindow().getDecorView(), TextView.class, "NEXT").performClick();
        // One second of looper time lets the page change finish before DONE is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(slides.getWindow().getDecorView(), TextView.class, "DONE").performClick();
        Intent main = next(slides, MainActivity.class);

        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen is checked only by its two tab labels.
        TabLayout tabs = home.findViewById(R.id.tab_host);
        assertEquals("Games", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void theSplashWaitsWhileTheUserIsAwayAndGoesOnWhenBack() throws Exception {
        TestDevice.start();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, so the 7-second timer takes 7 s
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop(); // Home during the splash
        // Nine idled seconds while stopped is longer than the splash timer, so any start here
        // would come from the timer.
        for (int s = 0; s < 9; s++) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame each
        // Nothing has been started while the user is away.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().start().resume(); // back: the timer starts again
        // Another nine seconds after the return covers a full restarted timer.
        for (int s = 0; s < 9; s++) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(splash.get(), StartingActivity.class);
    }

    /**
     * Takes the oldest started intent not yet consumed, so the next call sees the one after it. It
     * fails with the source activity's name when nothing was started.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Depth-first and parent before children, returning the first view of the type whose text
     * equals text; null text matches any view of the type. Returns null when nothing matches, so a
     * caller's click then throws.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
