// Stand-in for play-services-ads 19.x (com.google.android.gms.ads.LoadAdError); the library is not served here.
package com.google.android.gms.ads;

/** Why an ad request failed: a code and a message. */
public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
