package com.facebook;

/** Stand-in for the Facebook SDK callback of a dialog's result. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
