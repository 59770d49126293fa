package com.google.android.gms.common.api;

/** Stand-in for a Play services API key, added to a client with options of type O. */
public final class Api<O> {
}
