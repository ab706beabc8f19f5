package com.google.ads.b;

/**
 * Marker interface that, like a_2, only inherits f's two methods.
 */
public interface e extends f {}
