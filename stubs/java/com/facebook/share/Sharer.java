package com.facebook.share;

/** Stand-in for the Facebook SDK sharer: the type of a share's result. */
public interface Sharer {
    final class Result {
    }
}
