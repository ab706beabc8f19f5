package com.google.ads.b;

/**
 * Implementors report two Class objects, one through a and one through b.
 */
public interface f {
    Class a();

    Class b();
}
