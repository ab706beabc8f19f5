package com.google.ads.b;

/**
 * Annotation with a string element a and a boolean element b, kept at the default class retention.
 */
public @interface d {
    String a();

    boolean b();
}
