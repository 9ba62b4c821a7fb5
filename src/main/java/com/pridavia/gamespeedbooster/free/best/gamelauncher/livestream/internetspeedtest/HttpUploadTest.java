package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Upload stage of SpeedTestFragment: POSTs blocks of random bytes (so nothing on the way can
 * compress them), smallest first, to the speed-test server's upload URL (its upload.php), and
 * measures the rate in Mbps (megabits, 10^6 bits, per second) of the bytes sent since the start.
 * Each block is streamed with a fixed length, so bytes are counted as they go out rather than after
 * buffering the whole body; the final rate is taken once the server has answered. It stops after
 * the largest block or once TIME_LIMIT_MS has passed; a failed request ends the stage with the
 * rate measured so far.
 */
public class HttpUploadTest extends Thread {

    private static final int[] BLOCK_KB = {256, 512, 1024, 2048, 4096, 8192};
    static final long TIME_LIMIT_MS = 10000;
    private static final int TIMEOUT_MS = 10000;

    private final String fileUrl;
    private volatile double instantUploadRate = 0;
    private volatile double finalUploadRate = 0;
    private volatile boolean finished = false;

    public HttpUploadTest(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /** Rate in Mbps of what was sent so far, updated while the blocks go out. */
    public double getInstantUploadRate() {
        return instantUploadRate;
    }

    /** Rate in Mbps of the whole stage; 0.0 until finished. */
    public double getFinalUploadRate() {
        return finalUploadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        long sent = 0;
        byte[] chunk = new byte[16 * 1024];
        // One random 16 KB chunk is written repeatedly. Every block size is a multiple of it, e.g.
        // 256 KB is 16 writes.
        new Random().nextBytes(chunk);
        try {
            for (int kb : BLOCK_KB) {
                if (System.nanoTime() - start >= TIME_LIMIT_MS * 1000000L) {
                    break;
                }
                // Each block gets a new connection, since a fixed-length request carries exactly
                // one body.
                HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The largest block is 8192 * 1024 = 8,388,608 bytes, well within int. The body
                // must be exactly this long.
                connection.setFixedLengthStreamingMode(kb * 1024);
                try {
                    boolean cut = false;
                    try (OutputStream out = connection.getOutputStream()) {
                        for (int left = kb * 1024; left > 0; left -= chunk.length) {
                            int n = Math.min(left, chunk.length);
                            out.write(chunk, 0, n);
                            sent += n;
                            long elapsed = System.nanoTime() - start;
                            // This counts bytes handed to the stream, some of which may still sit
                            // in socket buffers.
                            instantUploadRate = HttpDownloadTest.mbps(sent, elapsed);
                            if (elapsed >= TIME_LIMIT_MS * 1000000L) {
                                cut = true;
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // A failure on a block that was not cut is a real error and ends the stage
                        // through the outer catch.
                        if (!cut) {
                            throw e;
                        }
                        // A block cut short by the time limit cannot be closed as a whole request.
                    }
                    // After a cut no answer is awaited, and the stage ends.
                    if (cut) {
                        break;
                    }
                    // Waits for the server's answer, i.e. until it has read the whole block.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] answer = new byte[256];
                        while (in.read(answer) != -1) {
                            // the answer (e.g. "size=...") is not used
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            Log.e("HttpUploadTest", "upload to " + fileUrl + " failed: " + e);
        } finally {
            // This includes the time spent waiting for each answer. It is set also after a
            // failure, before finished.
            finalUploadRate = HttpDownloadTest.mbps(sent, System.nanoTime() - start);
            finished = true;
        }
    }
}
