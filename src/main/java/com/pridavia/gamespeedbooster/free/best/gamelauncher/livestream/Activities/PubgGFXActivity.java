package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

/**
 * The GFX tool screen, opened from the Settings tab. Only as far as its callers need: the tool's settings rest on
 * the hidden tables of GFXtoolsClasses.GFXtoolsStrings, which stay as they are, so this screen shows its title only.
 */
public class PubgGFXActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set. This screen neither reads nor writes any of the tool's settings.
        setContentView(R.layout.activity_pubg_gfx);
    }
}
