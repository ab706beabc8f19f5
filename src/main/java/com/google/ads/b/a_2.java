package com.google.ads.b;

/**
 * Marker interface that only inherits f's two Class-returning methods.
 */
public interface a_2 extends f {}
