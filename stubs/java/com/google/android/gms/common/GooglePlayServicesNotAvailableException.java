package com.google.android.gms.common;

/** Stand-in for the Play services exception telling that Play services is missing. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
