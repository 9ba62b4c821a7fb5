/*
 * Reads each stored setting into its widget when the screen is created, then keeps the store in
 * step with the widgets. bindChoice links a spinner's labels to a parallel array of stored values,
 * and bindSwitch links a switch to a boolean. The listeners of both write every change at once
 * with apply(). The folder text field is the only value that waits for onPause. Values go to two
 * stores, the app_name file and the default preferences, as their readers expect.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;

import java.util.Arrays;

/**
 * Video settings. Each choice is stored as soon as it is made, in the form its reader parses:
 * - prefs file app_name (RecordingService, StreamingService, RecordingActivity): resolution as
 *   "640x480" (StreamingConst.getVideoResolution), enable_microphone, enable_camera, saveToGallery;
 * - default prefs (FloatingPanelActivity.initRecorder): path (a folder), prefOutput ("MPEG_4"...),
 *   prefBitrate (kbps, digits), prefFrameRate (digits), prefAudio ("AAC"...).
 * The folder is stored when the screen is left.
 */
public class VideoSetting extends AppCompatActivity {

    private SharedPreferences recorderPrefs;
    private EditText path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);

        // Opened under the app name so that the recording and streaming components read the same
        // file.
        SharedPreferences appPrefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        recorderPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        bindChoice(appPrefs, getString(R.string.resolution), "640x480", R.id.videoResolution,
                R.array.video_resolution_labels, R.array.video_resolution_values);
        bindSwitch(appPrefs, getString(R.string.enable_microphone), true, R.id.videoMicrophone);
        bindSwitch(appPrefs, getString(R.string.enable_camera), false, R.id.videoCamera);
        bindSwitch(appPrefs, getString(R.string.saveToGallery), false, R.id.videoSaveToGallery);

        path = findViewById(R.id.videoPath);
        // With no folder stored yet, the field starts at the root of external storage.
        path.setText(recorderPrefs.getString("path", Environment.getExternalStorageDirectory().getPath()));
        bindChoice(recorderPrefs, "prefOutput", "MPEG_4", R.id.videoOutput,
                R.array.video_output_labels, R.array.video_output_values);
        bindChoice(recorderPrefs, "prefBitrate", "800", R.id.videoBitrate,
                R.array.video_bitrate_labels, R.array.video_bitrate_values);
        bindChoice(recorderPrefs, "prefFrameRate", "16", R.id.videoFrameRate,
                R.array.video_frame_rate_labels, R.array.video_frame_rate_values);
        bindChoice(recorderPrefs, "prefAudio", "AAC", R.id.videoAudio,
                R.array.video_audio_labels, R.array.video_audio_values);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Trimmed before the check, so text that is empty or only spaces keeps the folder stored
        // before.
        String folder = path.getText().toString().trim();
        if (!folder.isEmpty()) {
            recorderPrefs.edit().putString("path", folder).apply();
        }
    }

    /** A spinner showing labels, storing the value at the same index under key. */
    private void bindChoice(final SharedPreferences prefs, final String key, String defaultValue, int spinnerId,
                            int labelsId, int valuesId) {
        // The values array must have the same length and order as the labels array, because a
        // spinner position indexes both.
        final String[] values = getResources().getStringArray(valuesId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, labelsId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(spinnerId);
        spinner.setAdapter(adapter);
        // Example: with "800" stored and found at index 2 of the values, the spinner selects item
        // 2. A stored value missing from the array falls back to the index of defaultValue.
        int current = Arrays.asList(values).indexOf(prefs.getString(key, defaultValue));
        spinner.setSelection(current >= 0 ? current : Arrays.asList(values).indexOf(defaultValue));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored value is the entry of the values array at that position, not the
                // label the user sees.
                prefs.edit().putString(key, values[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void bindSwitch(final SharedPreferences prefs, final String key, boolean defaultValue, int switchId) {
        Switch option = findViewById(switchId);
        // The stored value is set before the listener is attached, so showing it writes nothing
        // back. With the key unset, the switch shows defaultValue.
        option.setChecked(prefs.getBoolean(key, defaultValue));
        option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() changes the in-memory preferences at once and writes to disk in the
                // background, so readers in this process see the new value right away.
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
