// Stand-in for pedroSG94 rtplibrary (com.pedro.rtplibrary.rtmp.RtmpDisplay); the library is not served here.
// A plain stand-in for the screen-capture streamer: it hands out the screen-capture consent Intent, keeps
// the consent result, checks the stream URL (rtmp:// or rtmps://, a host and an app path) and reports
// connection success or failure to its ConnectCheckerRtmp on the main looper, reports a disconnect when a
// stream is stopped, and keeps its streaming / recording / muted state. startRecord creates the output file,
// so a recording leaves its file behind. Nothing is captured or encoded; no bytes are sent.
package com.pedro.rtplibrary.rtmp;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import net.ossrs.rtmp.ConnectCheckerRtmp;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class RtmpDisplay {

    /** scheme://host[:port]/app[/stream...] */
    private static final Pattern RTMP_URL =
            Pattern.compile("^rtmps?://[^/:\\s]+(:\\d{1,5})?/[^/\\s]+(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    private final Context context;
    private final ConnectCheckerRtmp connectChecker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int captureResultCode;
    private Intent captureData;
    private boolean streaming;
    private boolean recording;
    private boolean audioMuted;
    private Runnable pendingConnect;

    /** useOpengl: kept for the call's shape; the stand-in renders nothing. */
    public RtmpDisplay(Context context, boolean useOpengl, ConnectCheckerRtmp connectChecker) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectChecker = connectChecker;
    }

    /** The Intent that asks the user for screen-capture consent (for startActivityForResult). */
    public Intent sendIntent() {
        MediaProjectionManager manager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return manager.createScreenCaptureIntent();
    }

    /** Keeps the result of the consent activity. */
    public void setIntentResult(int resultCode, Intent data) {
        this.captureResultCode = resultCode;
        this.captureData = data;
    }

    public boolean prepareAudio() {
        // Always true here; the library prepares the microphone and can return false.
        return true;
    }

    /** True when the settings can describe a video: positive size, frame rate and bitrate. */
    public boolean prepareVideo(int width, int height, int fps, int bitrate, int rotation, int dpi) {
        // Rotation is ignored here; the library configures its encoder with these values and can
        // still fail.
        return width > 0 && height > 0 && fps > 0 && bitrate > 0 && dpi > 0;
    }

    /**
     * Starts streaming to url. Success or failure of the URL check is reported to the ConnectCheckerRtmp
     * on the main looper; until then, and after success, isStreaming() is true.
     */
    public void startStream(final String url) {
        if (streaming) {
            return;
        }
        streaming = true;
        final boolean valid = url != null && RTMP_URL.matcher(url.trim()).matches();
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                pendingConnect = null;
                if (valid) {
                    if (connectChecker != null) {
                        connectChecker.onConnectionSuccessRtmp();
                    }
                } else {
                    streaming = false;
                    if (connectChecker != null) {
                        connectChecker.onConnectionFailedRtmp("Invalid RTMP URL (expected rtmp[s]://host[:port]/app/...): " + url);
                    }
                }
            }
        };
        mainHandler.post(pendingConnect);
    }

    /** Stops a stream; a stream that was running reports onDisconnectRtmp. */
    public void stopStream() {
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        if (!streaming) {
            return;
        }
        streaming = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectChecker != null) {
                    connectChecker.onDisconnectRtmp();
                }
            }
        });
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Starts a recording into path; the file (and its folder) is created now. */
    public void startRecord(String path) throws IOException {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create file " + file);
        }
        recording = true;
    }

    public void stopRecord() {
        // The file from startRecord stays empty; the library finishes writing the recording here.
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void enableAudio() {
        audioMuted = false;
    }

    public void disableAudio() {
        audioMuted = true;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }
}
