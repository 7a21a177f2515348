package com.immersion.uhl;

/**
 * Stand-in for the haptics device library's device list: one plain device.
 */
public final class i {

    private static final i instance = new i();

    public static i a() {
        return instance;
    }

    /** The number of haptics devices */
    public int b() {
        return 1;
    }
}
