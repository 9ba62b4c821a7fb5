// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.AdRequest); the library is not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One ad request with its test devices. A test device id is the upper-case MD5 hex of the
 * device's ANDROID_ID.
 */
public final class AdRequest {
    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** True when this device's id is among the request's test devices. */
    public boolean isTestDevice(Context context) {
        return testDevices.contains(deviceId(context));
    }

    static String deviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((androidId == null ? "" : androidId).getBytes("UTF-8"));
            return String.format(Locale.US, "%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<>(testDevices));
        }
    }
}
