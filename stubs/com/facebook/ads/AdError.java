// Stand-in for audience-network-sdk 5.x (com.facebook.ads.AdError); the library is not served here.
package com.facebook.ads;

/** Why an ad failed to load. */
public final class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
