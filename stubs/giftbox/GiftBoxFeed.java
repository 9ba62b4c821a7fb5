// Stand-in for the gift box's cross-promotion feed, an ad service that cannot be reached here. It answers with the
// JSON array that the app's SaveApps methods parse, read from the file it holds (feed.json beside this class).
package giftbox;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class GiftBoxFeed {

    private GiftBoxFeed() {
    }

    /** The apps of the feed. */
    public static JSONArray apps() {
        try (InputStream in = GiftBoxFeed.class.getResourceAsStream("feed.json")) {
            byte[] data = new byte[0];
            if (in != null) {
                data = readAll(in);
            }
            return new JSONArray(new String(data, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
