/*
 * Each start intent either stops the service or refreshes it. A refresh adds the overlay once,
 * reapplies the saved level and registers the service as the panel's slider listener. Slider moves
 * then reach setLevel through onseekbarvaluechange. Stop and onDestroy both remove the overlay,
 * and onDestroy also drops the registration.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.FloatingPanelActivity;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.OnSeekBarValueChange;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.dimmer.helper.SuperPrefs;

/**
 * Lays a black, untouchable overlay over the whole screen. Its opacity is the level "key_dim_value"
 * (0 = clear, 255 = black) and follows the in-game panel's slider while the panel is open. An
 * intent with action "Stop" removes the overlay and stops the service.
 */
public class ScreenDimmer extends Service implements OnSeekBarValueChange {
    public static final String ACTION_STOP = "Stop";

    private WindowManager windowManager;
    private View dimView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system delivers when it restarts a sticky service, counts as a
        // plain start, so the overlay is rebuilt from the saved level.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            removeOverlay();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Keeps a repeated start from stacking a second overlay window.
        if (dimView == null) {
            addOverlay();
        }
        // The level is used as the alpha of black, so 128, the default when nothing is saved,
        // gives about half darkness, and 64 gives about a quarter.
        setLevel(SuperPrefs.newInstance(this).getInt("key_dim_value", 128));
        // The panel saves every slider move and hands it to its registered listener.
        if (FloatingPanelActivity.instance != null) {
            FloatingPanelActivity.instance.setOnseekbarvaluechange(this);
        }
        return START_STICKY;
    }

    @Override
    public void onseekbarvaluechange(int progress) {
        setLevel(progress);
    }

    private void addOverlay() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE cannot be used for app overlays from Android O on, so the window type is
        // chosen by API level.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not touchable and not focusable, so touches and keys go through to the game underneath.
        // The layout flags let the view reach the screen edges.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        dimView = new View(this);
        windowManager.addView(dimView, params);
    }

    private void setLevel(int level) {
        // Does nothing while no overlay exists, so a slider move after Stop changes nothing.
        if (dimView != null) {
            dimView.setBackgroundColor(Color.argb(level, 0, 0, 0));
        }
    }

    private void removeOverlay() {
        if (dimView != null) {
            windowManager.removeView(dimView);
            dimView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        // Clears the listener only if the panel still holds this service, so a listener set by
        // another component is kept.
        if (FloatingPanelActivity.instance != null && FloatingPanelActivity.instance.onseekbarvaluechange == this) {
            FloatingPanelActivity.instance.setOnseekbarvaluechange(null);
        }
        super.onDestroy();
    }
}
