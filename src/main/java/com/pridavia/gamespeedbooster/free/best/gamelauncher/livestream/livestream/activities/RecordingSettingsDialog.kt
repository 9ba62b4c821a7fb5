/*
 * Each change is written to the preferences file named by app_name as soon as it is made, under
 * keys taken from string resources, not when Start is pressed. Cancel therefore keeps changes
 * already made. onCreate wires the views once, and onStart reloads them from the stored values
 * each time the dialog is shown. The two Start paths differ in who receives the consent result:
 * RecordingActivity or the panel.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.livestream.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities.FloatingPanelActivity
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App

/**
 * Recording options for the picked game (resolution, microphone, face-cam: the video settings the
 * recorder reads) and Start. From the main screen Start opens RecordingActivity, which asks for
 * capture consent, counts down, starts RecordingService and then the game ("launchedapp"). From
 * the in-game panel the game is already running: Start asks for capture consent under request
 * 1003, whose result the panel hands to its recording service.
 */
class RecordingSettingsDialog(private val activity: Activity, private val app: App) : Dialog(activity) {

    /**
     * StreamConsentActivity reads enable_camera from this same file, so the camera switch here
     * also decides the face-cam of Twitch and YouTube streams.
     */
    private val prefs = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE)
    /**
     * Parallel to video_resolution_labels: spinner position i shows label i and stores value i, so
     * both arrays need the same order and length.
     */
    private val resolutions = activity.resources.getStringArray(R.array.video_resolution_values)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.recording_settings_dialog)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        findViewById<ImageView>(R.id.recordAppIcon).setImageDrawable(app.icon)
        findViewById<TextView>(R.id.recordAppName).text = app.app_name

        val adapter = ArrayAdapter.createFromResource(activity, R.array.video_resolution_labels, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.recordResolution).adapter = adapter
        // Also fires after showSettings sets the selection, so a stored value that is not in the
        // array is overwritten with 640x480.
        findViewById<Spinner>(R.id.recordResolution).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                prefs.edit().putString(activity.getString(R.string.resolution), resolutions[position]).apply()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // The switch listeners also run when showSettings changes isChecked; they then write back
        // the value just read.
        findViewById<Switch>(R.id.recordMicrophone).setOnCheckedChangeListener { _, checked ->
            prefs.edit().putBoolean(activity.getString(R.string.enable_microphone), checked).apply()
        }
        findViewById<Switch>(R.id.recordCamera).setOnCheckedChangeListener { _, checked ->
            prefs.edit().putBoolean(activity.getString(R.string.enable_camera), checked).apply()
        }

        findViewById<Button>(R.id.recordCancel).setOnClickListener { cancel() }
        findViewById<Button>(R.id.recordStart).setOnClickListener {
            // In the panel the game is already in front, so no countdown or launch is needed. The
            // panel's onActivityResult receives the consent under 1003.
            if (activity is FloatingPanelActivity) {
                val projectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1003)
            } else {
                val recording = Intent(activity, RecordingActivity::class.java)
                recording.putExtra("launchedapp", app.packageName)
                activity.startActivity(recording)
            }
            // dismiss, not cancel, after the intent is sent; the kept dialog can be shown again.
            dismiss()
        }
    }

    /** The dialog is kept and shown again: each showing starts from the stored settings. */
    override fun onStart() {
        super.onStart()
        showSettings()
    }

    private fun showSettings() {
        // indexOf returns -1 when the stored string is not one of the values, and then the 640x480
        // entry is selected instead.
        val current = resolutions.indexOf(prefs.getString(activity.getString(R.string.resolution), "640x480"))
        findViewById<Spinner>(R.id.recordResolution).setSelection(if (current >= 0) current else resolutions.indexOf("640x480"))
        // With nothing stored, the microphone starts on and the camera off.
        findViewById<Switch>(R.id.recordMicrophone).isChecked = prefs.getBoolean(activity.getString(R.string.enable_microphone), true)
        findViewById<Switch>(R.id.recordCamera).isChecked = prefs.getBoolean(activity.getString(R.string.enable_camera), false)
    }
}
