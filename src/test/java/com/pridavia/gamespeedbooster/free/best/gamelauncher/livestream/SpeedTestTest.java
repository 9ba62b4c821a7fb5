/*
 * Exercises the speed-test screen and its HTTP rate classes under Robolectric. The first three
 * tests host SpeedTestFragment in a bare activity against one LocalSpeedTestServer shared by the
 * class, and each sets the client's location first. Each then waits for the nearest-server search
 * to finish before it taps the start or opens the server list. The last test skips the fragment:
 * it runs HttpDownloadTest and HttpUploadTest against a deliberately slow JDK HttpServer and
 * compares their reported Mbps with a rate the test times itself from the bytes the handler
 * counts. waitUntil is the shared polling loop that lets main-looper callbacks run between checks.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest.HttpDownloadTest;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest.HttpUploadTest;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest.SpeedTestFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import speedtest.LocalSpeedTestServer;

/** The internet speed test against the local stand-in for the speed-test servers. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    /** One server for the class: the app's Retrofit client keeps the base URL it was first built with. */
    static LocalSpeedTestServer server;

    /**
     * Runs before every test but starts the server only once, because the static field stays set.
     * The base URL goes into the system property before the first fragment exists, since the app's
     * client keeps the first base URL it sees.
     */
    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = LocalSpeedTestServer.start();
            System.setProperty("speedtest.base_url", server.getBaseUrl());
        }
    }

    /**
     * Runs once after all tests. Clearing the field means a later startServer in the same JVM
     * starts a new server instead of reusing a stopped one.
     */
    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Hosts the fragment in a plain activity, as the start does. */
    static View host() {
        // setup() takes the activity through create, start and resume so the fragment can be
        // added. commitNow runs the transaction at once, so requireView returns the inflated
        // layout instead of throwing.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpeedTestFragment fragment = new SpeedTestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    /**
     * Each round idles the main looper before checking, so callbacks that background work has
     * posted run before done is read. The deadline is tested only after a failed check, so a
     * condition that turns true on the last idle still passes. fail throws, which ends the loop;
     * with 10000 ms and a 10 ms sleep that is roughly a thousand rounds at most.
     */
    static void waitUntil(String what, long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * The cast assumes the id names a TextView; a missing id throws a NullPointerException here
     * rather than returning empty text.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the nearest-server search and returns the chosen sponsor. */
    static String chosenServer(View screen) throws InterruptedException {
        TextView name = screen.findViewById(R.id.serverName);
        // The test takes the underline on the server name as the sign that the search has finished
        // and the name is final, and it allows up to 10 s for that.
        waitUntil("the nearest server", 10000, () -> (name.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        return name.getText().toString();
    }

    @Test
    public void nearestServerThenATapMeasuresPingDownloadAndUpload() throws Exception {
        server.setClientLocation(51.7592, 19.4560); // Lodz: Warsaw is the nearest server
        View screen = host();
        // chosenServer blocks until the search is done, so the location set just above is the one
        // the search used.
        assertEquals("Vistula Link", chosenServer(screen));
        assertEquals("Warsaw", text(screen, R.id.serverLocationText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.serverInfoText).getVisibility());

        View start = screen.findViewById(R.id.tapToStartTextView);
        start.performClick();
        // The start control hides synchronously on the tap, before any measurement has run.
        assertEquals(View.GONE, start.getVisibility());
        // The latest dialog may be some other dialog while the test is still running. Only one
        // that contains the ping result view counts as the results, and the wait allows up to 60 s
        // for ping, download and upload together.
        waitUntil("the results", 60000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.resultpingValue) != null);

        Dialog results = ShadowDialog.getLatestDialog();
        assertTrue(results.isShowing());
        // The figures are parsed as plain numbers, so a unit suffix or empty text would throw and
        // fail the test.
        double ping = Double.parseDouble(((TextView) results.findViewById(R.id.resultpingValue)).getText().toString());
        double down = Double.parseDouble(((TextView) results.findViewById(R.id.resultDownloadValue)).getText().toString());
        double up = Double.parseDouble(((TextView) results.findViewById(R.id.resultUploadValue)).getText().toString());
        // Ping must fall strictly between 0 and 3000. The two rates need only be positive, because
        // a loopback server's speed varies between machines.
        assertTrue("ping " + ping, ping > 0 && ping < 3000);
        assertTrue("download " + down, down > 0);
        assertTrue("upload " + up, up > 0);
        // The screen keeps the same figures, and the test can be run again.
        assertEquals(((TextView) results.findViewById(R.id.resultDownloadValue)).getText().toString(),
                text(screen, R.id.downloadValueTextView));
        assertEquals(((TextView) results.findViewById(R.id.resultUploadValue)).getText().toString(),
                text(screen, R.id.uploadValueTextView));
        // Once the results are in, the start control is visible and enabled again, so a second run
        // is possible from the same screen.
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(start.isEnabled());
    }

    @Test
    public void nearestServerIsChosenWhereverItStandsInTheList() throws Exception {
        // Lisbon is first in the server list, Paris in the middle, Warsaw last.
        server.setClientLocation(38.70, -9.10);
        // Every host() call builds a fresh activity and fragment, so each search runs again with
        // the location set just before it. That covers a match at the head, the middle and the
        // tail of the list.
        assertEquals("Tejo Fibre", chosenServer(host()));
        server.setClientLocation(48.80, 2.30);
        assertEquals("Seine Net", chosenServer(host()));
        server.setClientLocation(52.20, 21.00);
        assertEquals("Vistula Link", chosenServer(host()));
    }

    @Test
    public void changeServerListsFiltersByProviderAndReplacesTheServer() throws Exception {
        server.setClientLocation(51.7592, 19.4560);
        View screen = host();
        assertEquals("Vistula Link", chosenServer(screen));

        screen.findViewById(R.id.linearLayout_change_server).performClick();
        // The click shows a dialog through posted work, so the looper is idled before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.serverRecyclerView);
        // All five servers are listed before any filter text is typed.
        assertEquals(5, list.getAdapter().getItemCount());

        // Typed as a keyboard capitalises it.
        ((EditText) dialog.findViewById(R.id.userInput)).setText("Seine");
        // The count is read straight after setText, so the filter has to apply synchronously to
        // the typed text.
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView binds no rows until it is measured and laid out. Doing both by hand at
        // 480 by 800 pixels makes getChildAt(0) return the single matching row instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Seine Net", text(row, R.id.sponserName));
        // The selection marker stays hidden on a row that is not the current server.
        assertEquals(View.GONE, row.findViewById(R.id.selection).getVisibility());
        row.performClick();

        // One tap on the row both closes the dialog and writes that server's name and city into
        // the main screen.
        assertFalse(dialog.isShowing());
        assertEquals("Seine Net", text(screen, R.id.serverName));
        assertEquals("Paris", text(screen, R.id.serverLocationText));
    }

    /**
     * Fills buffer until it is full or the stream ends, and returns the count read. It returns 0
     * only when the stream is already at its end. For a 100 KiB body and a 64 KiB buffer, the
     * calls return 65536, then 36864, then 0.
     */
    static int readFully(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        for (int n; filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) != -1; ) {
            filled += n;
        }
        return filled;
    }

    /** Mbps of bytes moved in nanos: megabits (10^6 bits) per second. */
    static double mbps(long bytes, long nanos) {
        // Example: 1,638,400 bytes in 1e9 ns gives 13,107,200 bits, or 13.1072 Mbps. bytes * 8 is
        // long arithmetic and is done before any division.
        return bytes * 8 / 1e6 / (nanos / 1e9);
    }

    @Test
    public void ratesAreMegabitsPerSecondOfTheBytesMoved() throws Exception {
        // A slow server: every piece it sends or reads costs it 2 ms. A stage times itself inside the timing around it,
        // so its rate is at least the rate around it; a load that stretches the time around it fourfold is not seen,
        // while bits for bytes (8), 2^20 for 10^6 and a wrong time unit fall outside the bounds.
        AtomicLong moved = new AtomicLong();
        // Port 0 lets the system pick a free port, which is read back when building base. A
        // backlog of 0 means the system default.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool serves concurrent connections side by side, so one connection's 2 ms
        // sleeps do not queue the others.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            try {
                // POST requests are uploads and are read and counted. Every other method is
                // treated as a download of a fixed body.
                if ("POST".equals(exchange.getRequestMethod())) {
                    byte[] buffer = new byte[64 * 1024];
                    InputStream in = exchange.getRequestBody();
                    // Each chunk of up to 64 KiB adds to moved and then costs 2 ms. The loop ends
                    // when readFully returns 0 at the end of the body.
                    for (int n; (n = readFully(in, buffer)) > 0; ) {
                        moved.addAndGet(n);
                        Thread.sleep(2);
                    }
                    // A length of -1 sends the headers with no response body.
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    byte[] piece = new byte[8 * 1024];
                    // The length is declared up front: 20 pieces of 8 KiB each make 163,840 bytes,
                    // so the client reads to a known end.
                    exchange.sendResponseHeaders(200, 20L * piece.length);
                    OutputStream out = exchange.getResponseBody();
                    for (int i = 0; i < 20; i++) {
                        out.write(piece);
                        // Flushing every piece makes the bytes arrive spread across the sleeps
                        // instead of all at once when the exchange closes.
                        out.flush();
                        moved.addAndGet(piece.length);
                        Thread.sleep(2);
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the finally still closes the exchange, so
                // the client is not left waiting.
                Thread.currentThread().interrupt();
            } finally {
                exchange.close();
            }
        });
        slow.start();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + slow.getAddress().getPort() + "/";
        try {
            HttpDownloadTest download = new HttpDownloadTest(base + "speedtest/");
            // The outer clock starts before start() and is read after join(). It therefore
            // encloses every interval the download class times itself.
            long start = System.nanoTime();
            download.start();
            double seen = 0;
            // Polling every 5 ms keeps the highest instant rate seen; it only has to be above zero
            // at some moment.
            while (!download.isFinished()) {
                seen = Math.max(seen, download.getInstantDownloadRate());
                Thread.sleep(5);
            }
            download.join();
            double around = mbps(moved.get(), System.nanoTime() - start);
            // 10 files of 20 pieces of 8 KiB each is 1,638,400 bytes. Every GET serves one such
            // file, so this checks that exactly ten were fetched.
            assertEquals("all ten files fetched", 10 * 20 * 8 * 1024, moved.get());
            assertTrue("instant download rate moved", seen > 0);
            // The lower bound of 0.99 leaves room for the two clocks not being read at the same
            // instant.
            double ratio = download.getFinalDownloadRate() / around;
            assertTrue("download " + download.getFinalDownloadRate() + " Mbps, " + around + " around it",
                    ratio >= 0.99 && ratio < 4);

            // The count is reset so the upload's outer rate uses only bytes the POST branch reads.
            moved.set(0);
            HttpUploadTest upload = new HttpUploadTest(base + "speedtest/upload.php");
            start = System.nanoTime();
            upload.start();
            seen = 0;
            while (!upload.isFinished()) {
                seen = Math.max(seen, upload.getInstantUploadRate());
                Thread.sleep(5);
            }
            upload.join();
            around = mbps(moved.get(), System.nanoTime() - start);
            // The test does not fix the upload size, so it checks only that some bytes arrived.
            assertTrue("something uploaded", moved.get() > 0);
            assertTrue("instant upload rate moved", seen > 0);
            ratio = upload.getFinalUploadRate() / around;
            assertTrue("upload " + upload.getFinalUploadRate() + " Mbps, " + around + " around it",
                    ratio >= 0.99 && ratio < 4);
        } finally {
            // stop(0) closes the server without waiting for open exchanges. Because it sits in
            // finally, a failed assertion still frees the port.
            slow.stop(0);
        }
    }
}
