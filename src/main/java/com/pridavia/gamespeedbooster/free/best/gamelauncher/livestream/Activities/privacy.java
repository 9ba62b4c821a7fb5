package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

/**
 * Shows the privacy policy: what the app keeps on the device and what it sends.
 */
public class privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
