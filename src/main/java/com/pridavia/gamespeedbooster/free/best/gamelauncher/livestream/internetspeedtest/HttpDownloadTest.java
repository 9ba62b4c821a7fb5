package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download stage of SpeedTestFragment: fetches the speed-test server's randomNxN.jpg files from
 * fileUrl (the server's speedtest directory, ending in "/"), smallest first, one after another, and
 * measures the rate in Mbps (megabits, 10^6 bits, per second) of the bytes received since the
 * start. It stops after the largest file or, on a slow link, once TIME_LIMIT_MS has passed (also
 * in the middle of a file). A failed request ends the stage with the rate measured so far.
 */
public class HttpDownloadTest extends Thread {

    /** Sides of the files the speed-test servers keep (random350x350.jpg ... random4000x4000.jpg). */
    private static final int[] SIDES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    static final long TIME_LIMIT_MS = 10000;
    private static final int TIMEOUT_MS = 10000;

    private final String fileUrl;
    private volatile double instantDownloadRate = 0;
    private volatile double finalDownloadRate = 0;
    private volatile boolean finished = false;

    public HttpDownloadTest(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /** Rate in Mbps of what was received so far, updated while the files arrive. */
    public double getInstantDownloadRate() {
        return instantDownloadRate;
    }

    /** Rate in Mbps of the whole stage; 0.0 until finished. */
    public double getFinalDownloadRate() {
        return finalDownloadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    /** bytes in nanos as megabits per second. */
    static double mbps(long bytes, long nanos) {
        // bits / (nanos / 1e9) / 1e6 simplifies to bytes * 8 * 1000 / nanos: 1,250,000 bytes in
        // 1,000,000,000 ns is 10 Mbps. A zero or negative span gives 0.
        return nanos <= 0 ? 0 : bytes * 8 * 1000.0 / nanos;
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        long received = 0;
        byte[] buffer = new byte[16 * 1024];
        try {
            for (int side : SIDES) {
                // Checked before each request, so no new file is fetched after the limit (10,000
                // ms is 10^10 ns).
                if (System.nanoTime() - start >= TIME_LIMIT_MS * 1000000L) {
                    break;
                }
                URL url = new URL(fileUrl + "random" + side + "x" + side + ".jpg");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // A cached file would arrive without crossing the network and inflate the rate.
                connection.setUseCaches(false);
                try (InputStream in = connection.getInputStream()) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        received += n;
                        long elapsed = System.nanoTime() - start;
                        instantDownloadRate = mbps(received, elapsed);
                        // This leaves the rest of the file unread. The disconnect in the finally
                        // below drops the connection.
                        if (elapsed >= TIME_LIMIT_MS * 1000000L) {
                            break;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            Log.e("HttpDownloadTest", "download from " + fileUrl + " failed: " + e);
        } finally {
            // This also runs after a failure. The rate is written before finished, so a reader
            // that sees finished also sees the final rate.
            finalDownloadRate = mbps(received, System.nanoTime() - start);
            finished = true;
        }
    }
}
