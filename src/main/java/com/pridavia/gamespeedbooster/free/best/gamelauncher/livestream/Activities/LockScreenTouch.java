package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

/**
 * Touch lock of the in-game panel: a see-through window over the game that takes every touch, so
 * the game underneath gets none, until the user holds the unlock control; then it closes.
 */
public class LockScreenTouch extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_touch);

        // Taps anywhere else are consumed and do nothing.
        findViewById(R.id.lockscreen_root).setOnClickListener(v -> { });

        // Only a long press unlocks, so a stray tap during play cannot. Returning true keeps the
        // press from also firing a click.
        findViewById(R.id.unlock_touch).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finish();
                return true;
            }
        });
    }
}
