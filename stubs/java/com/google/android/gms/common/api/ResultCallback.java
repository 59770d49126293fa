package com.google.android.gms.common.api;

/** Stand-in for the Play services callback that receives a pending result. */
public interface ResultCallback<R> {
    void onResult(R result);
}
