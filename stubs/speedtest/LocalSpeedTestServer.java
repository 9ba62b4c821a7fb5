/*
 * A stand-in for the speed-test servers (the speedtest.net config and server list, and the test
 * servers' download files and upload.php), which cannot be reached here. It answers on the loopback
 * address, on a free port, with the JDK's com.sun.net.httpserver:
 *   GET  speedtest-config.php          <settings><client ip lat lon isp .../></settings>
 *   GET  speedtest-servers-static.php  <settings><servers><server url lat lon name country cc
 *                                      sponsor id host/>...</servers></settings>
 *   GET  speedtest/randomWxH.jpg       W*H random bytes
 *   POST speedtest/upload.php          reads and discards the body, answers "size=<bytes read>"
 * in the XML form internetspeedtest.Responses / Client / Server read. Every listed server points
 * back at this server (its url and host) and stands at other coordinates, so the fragment's
 * nearest-server choice has something to choose; the client location is settable.
 * The app reads the base URL from the system property "speedtest.base_url" (utilities.Global):
 *   System.setProperty("speedtest.base_url", LocalSpeedTestServer.start().getBaseUrl())
 */
package speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalSpeedTestServer {

    /** id, sponsor, name (location), country, cc, lat, lon. */
    private static final Object[][] SERVERS = {
            {101, "Tejo Fibre", "Lisbon", "Portugal", "PT", 38.7223, -9.1393},
            {102, "Meseta Telecom", "Madrid", "Spain", "ES", 40.4168, -3.7038},
            {103, "Seine Net", "Paris", "France", "FR", 48.8566, 2.3522},
            {104, "Spree Online", "Berlin", "Germany", "DE", 52.5200, 13.4050},
            {105, "Vistula Link", "Warsaw", "Poland", "PL", 52.2297, 21.0122},
    };
    private static final Pattern RANDOM_FILE = Pattern.compile("/speedtest/random(\\d+)x(\\d+)\\.jpg");

    private final HttpServer server;
    private final ExecutorService executor;
    private final byte[] randomBlock = new byte[64 * 1024];
    private final String host;
    /** Where the asking client is, as speedtest-config.php reports it (near Warsaw by default). */
    private volatile double clientLat = 51.7592, clientLon = 19.4560;

    private LocalSpeedTestServer() throws IOException {
        new Random().nextBytes(randomBlock);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        host = loopback.getHostAddress() + ":" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LocalSpeedTestServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static LocalSpeedTestServer start() throws IOException {
        LocalSpeedTestServer s = new LocalSpeedTestServer();
        s.server.start();
        return s;
    }

    /** The base the app's Retrofit client uses, ending in "/". */
    public String getBaseUrl() {
        return "http://" + host + "/";
    }

    /** Moves the client that speedtest-config.php describes. */
    public void setClientLocation(double lat, double lon) {
        clientLat = lat;
        clientLon = lon;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher random = RANDOM_FILE.matcher(path);
            if ("/speedtest-config.php".equals(path)) {
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                // Only the client element is sent. The real speedtest-config.php also carries
                // server-config, download and upload settings, so a parser reading those finds
                // them missing here.
                answer(exchange, 200, "application/xml", String.format(Locale.US,
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n"
                                + "<client ip=\"%s\" lat=\"%.4f\" lon=\"%.4f\" isp=\"Local network\""
                                + " isprating=\"3.7\" rating=\"0\" ispdlavg=\"0\" ispulavg=\"0\""
                                + " loggedin=\"0\" country=\"PL\" />\n</settings>\n",
                        ip, clientLat, clientLon));
            } else if ("/speedtest-servers-static.php".equals(path)) {
                StringBuilder xml = new StringBuilder(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n");
                for (Object[] s : SERVERS) {
                    xml.append(String.format(Locale.US,
                            "<server url=\"%sspeedtest/upload.php\" lat=\"%.4f\" lon=\"%.4f\" name=\"%s\""
                                    + " country=\"%s\" cc=\"%s\" sponsor=\"%s\" id=\"%d\" host=\"%s\" />\n",
                            getBaseUrl(), s[5], s[6], s[2], s[3], s[4], s[1], s[0], host));
                }
                answer(exchange, 200, "application/xml", xml.append("</servers>\n</settings>\n").toString());
            } else if (random.matches() && "GET".equals(exchange.getRequestMethod())) {
                // The body is W*H random bytes sent as image/jpeg, not a decodable picture as on
                // the real test servers.
                long size = Long.parseLong(random.group(1)) * Long.parseLong(random.group(2));
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, size);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (long left = size; left > 0; left -= randomBlock.length) {
                        out.write(randomBlock, 0, (int) Math.min(left, randomBlock.length));
                    }
                }
            } else if ("/speedtest/upload.php".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                long read = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = exchange.getRequestBody()) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        read += n;
                    }
                }
                answer(exchange, 200, "text/plain", "size=" + read);
            } else {
                answer(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
