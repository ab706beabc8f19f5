// Stand-in for the AdMob SDK's ad size (the real SDK can't be had).
package com.google.ads;

public class aw {
    /** The banner size that MainActivity asks for. */
    public static final aw b = new aw();
}
