package com.google.ads.b;

import android.content.Context;

import com.google.ads.as;

/**
 * Holds an as and two flags: c is stored as given, and b is true when no Context is passed,
 * otherwise as.b's answer for that context.
 */
public final class g {
    private as a;
    private boolean c;
    private boolean b;

    public g(as a, Context context, boolean c) {
        this.a = a;
        this.c = c;
        if (context == null) {
            this.b = true;
        } else {
            this.b = a.b(context);
        }
    }
}
