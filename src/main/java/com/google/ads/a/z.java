package com.google.ads.a;

/**
 * Checked exception whose flag a is set to true by both constructors, so b always joins prefix and
 * message: b("load") with message "io" gives "load: io".
 */
public final class z extends Exception {
    public final boolean a;

    public z(String msg) {
        super(msg);
        a = true;
    }

    public z(String msg, Throwable cause) {
        super(msg, cause);
        a = true;
    }

    public final void a(String msg) {
        com.google.ads.util.w.b(b(msg));
        com.google.ads.util.w.a(null, this);
    }

    public final String b(String msg) {
        return this.a ? msg + ": " + getMessage() : msg;
    }
}
