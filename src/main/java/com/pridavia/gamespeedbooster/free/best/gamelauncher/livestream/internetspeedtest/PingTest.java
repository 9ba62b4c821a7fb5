package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Ping stage of SpeedTestFragment: measures the round-trip time to a speed-test host, count times.
 * <p>
 * An ICMP ping needs the ping binary or a raw socket (root), which an app cannot count on, so each
 * try times a TCP connect to the host instead: connect() returns when the SYN / SYN-ACK exchange
 * is done, which is one network round trip, and needs no permission beyond INTERNET.
 * The host is "name" or "name:port"; without a port the HTTP port 80 is used. A try that fails
 * (refused, timed out) counts as a lost probe; if every try fails, avgRtt stays 0.0, which the
 * fragment treats as no result.
 */
public class PingTest extends Thread {

    private static final int DEFAULT_PORT = 80;
    private static final int TIMEOUT_MS = 3000;
    /** Pause between two tries, as ping spaces its probes, so instantRtt can be followed on screen. */
    private static final long PAUSE_MS = 100;

    private final String host;
    private final int count;
    private volatile double instantRtt = 0;
    private volatile double avgRtt = 0;
    private volatile boolean finished = false;

    public PingTest(String host, int count) {
        this.host = host;
        this.count = count;
    }

    /** Round-trip time of the latest try, in ms. */
    public double getInstantRtt() {
        return instantRtt;
    }

    /** Average round-trip time of the tries that got an answer, in ms; 0.0 until finished or if none did. */
    public double getAvgRtt() {
        return avgRtt;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            String name = host;
            int port = DEFAULT_PORT;
            int colon = host.lastIndexOf(':');
            // Only a single colon after a non-empty name marks a port: "host:8080" gives port
            // 8080, while an IPv6 literal with several colons is taken whole on port 80.
            if (colon > 0 && colon == host.indexOf(':')) {
                name = host.substring(0, colon);
                // A port that is not a number throws NumberFormatException, caught below as a
                // failed ping with avgRtt 0.0.
                port = Integer.parseInt(host.substring(colon + 1));
            }
            // Resolved once, so the name lookup is not part of the timed round trips.
            InetSocketAddress address = new InetSocketAddress(name, port);
            double total = 0;
            int replies = 0;
            for (int i = 0; i < count; i++) {
                // A socket can connect only once, so each try gets a new one.
                Socket socket = new Socket();
                try {
                    long start = System.nanoTime();
                    socket.connect(address, TIMEOUT_MS);
                    // Nanoseconds to milliseconds: 12,500,000 ns is 12.5 ms.
                    double rtt = (System.nanoTime() - start) / 1e6;
                    instantRtt = rtt;
                    total += rtt;
                    replies++;
                } catch (IOException e) {
                    Log.d("PingTest", "no answer from " + host + ": " + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                if (i < count - 1) {
                    Thread.sleep(PAUSE_MS);
                }
            }
            if (replies > 0) {
                // Lost probes are left out: answers of 10 and 20 ms with one loss average 15 ms.
                avgRtt = total / replies;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag. avgRtt stays 0.0 even if some tries answered.
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            Log.e("PingTest", "ping of " + host + " failed: " + e);
        } finally {
            finished = true;
        }
    }
}
