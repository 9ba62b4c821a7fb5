// Stand-in for Google Play services base (com.google.android.gms.common.api.ApiException); the library is not
// served here. The failure a Google API Task ends with, carrying its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
