/*
 * Service that, when started, reads the floating control size from the default shared preferences,
 * converts it from dp to pixels, and builds overlay window parameters anchored at the top-left
 * corner, 100 pixels down. The window type depends on the platform level: TYPE_PHONE before
 * Android O and TYPE_APPLICATION_OVERLAY from O on. Binding hands clients a ServiceBinder that
 * exposes this instance, and unbinding stops the service.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ScreenRecorder.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

public class FloatingControlService extends Service {
    private WindowManager windowManager;
    private IBinder binder = new ServiceBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String floatingControllerSizeKey = getString(R.string.preference_floating_control_size_key);
        // Falls back to 100 dp when the preference has never been stored.
        int floatingControllerSize = preferences.getInt(floatingControllerSizeKey, 100);
        final int actualSize = dpTopx(floatingControllerSize);

        int windowType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        else
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // The size value becomes the window height, while the width wraps its content; the window
        // is not focusable, so key input keeps going to the app underneath.
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                actualSize,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        windowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 100;


        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    /**
     * convert Density pixels to actual pixels
     */
    private int dpTopx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Divides the horizontal dpi by the 160-dpi baseline, so a screen with an xdpi of 320
        // gives a factor of 2, and 100 dp rounds to 200 px.
        float logicalDensity = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        final int px = Math.round(dp * logicalDensity);
        return px;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MyMessage", "Binding Successful!");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once all clients have unbound, so the service stops itself at that point.
        Log.d("MyMessage", "UnBinding and Stopping service");
        this.stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Local binder that gives same-process clients direct access to the running service object.
     */
    public class ServiceBinder extends Binder {
        FloatingControlService getService() {
            return FloatingControlService.this;
        }
    }
}
