package com.facebook.share.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK share dialog. Showing a link hands it to the Facebook app
 * (ACTION_SEND of text/plain to com.facebook.katana) when that is installed, else opens the site's
 * share page in the browser. The callback hears only of a link that nothing could take.
 */
public class ShareDialog {
    private static final String FACEBOOK_APP = "com.facebook.katana";
    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String link = String.valueOf(content.getContentUrl());
        Intent intent;
        try {
            fragment.getContext().getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_APP)
                    .putExtra(Intent.EXTRA_TEXT, link);
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)));
        }
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Nothing can share the link: " + e.getMessage()));
            }
        }
    }
}
