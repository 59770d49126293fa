package com.google.android.gms.common;

/** Stand-in for the Play services exception telling that Play services needs repair. */
public class GooglePlayServicesRepairableException extends Exception {
}
