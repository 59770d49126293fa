package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for the Play services sign-in button: a plain button reading "Sign in". */
public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    /** The wide button is at least 220dp wide. */
    public void setSize(int size) {
        setMinWidth(size == SIZE_WIDE ? Math.round(220 * getResources().getDisplayMetrics().density) : 0);
    }
}
