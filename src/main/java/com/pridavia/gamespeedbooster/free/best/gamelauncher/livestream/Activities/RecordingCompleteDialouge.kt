package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import java.io.File

/**
 * Shown (as a dialog) when a recording stops: the saved file's path (extra "videopath") and
 * buttons to open it in a player or share it. Open and share are off when the file is missing.
 */
class RecordingCompleteDialouge : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.recording_complete_dialouge)

        // A missing extra becomes an empty path, which is not a file, so both buttons start
        // disabled.
        val video = File(intent.getStringExtra("videopath") ?: "")
        val found = video.isFile
        findViewById<TextView>(R.id.videoPathText).text =
                if (found) video.path else getString(R.string.recording_complete_missing) + "\n" + video.path

        val open = findViewById<Button>(R.id.openVideo)
        val share = findViewById<Button>(R.id.shareVideo)
        open.isEnabled = found
        share.isEnabled = found
        open.setOnClickListener {
            val view = Intent(Intent.ACTION_VIEW)
            view.setDataAndType(videoUri(video), "video/*")
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // If no app can play video, the dialog stays open and a toast explains why.
            if (view.resolveActivity(packageManager) != null) {
                startActivity(view)
                finish()
            } else {
                Toast.makeText(this, getString(R.string.recording_complete_no_player), Toast.LENGTH_SHORT).show()
            }
        }
        share.setOnClickListener {
            val send = Intent(Intent.ACTION_SEND)
            send.type = "video/*"
            send.putExtra(Intent.EXTRA_STREAM, videoUri(video))
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, getString(R.string.recording_complete_share)))
            finish()
        }
        findViewById<Button>(R.id.closeVideo).setOnClickListener { finish() }
    }

    /** A content:// Uri for other apps (file:// Uris may not leave the app from Android 7). */
    private fun videoUri(video: File): Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", video)
}
