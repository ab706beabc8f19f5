package com.google.ads.b;

/**
 * Checked exception that carries only a message string and no cause.
 */
public final class b extends Exception {
    public b(String str) {
        super(str);
    }
}
