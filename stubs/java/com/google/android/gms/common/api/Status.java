package com.google.android.gms.common.api;

/** Stand-in for the Play services status: a status code, success when it is 0 or less. */
public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
