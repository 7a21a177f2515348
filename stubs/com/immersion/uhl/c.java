package com.immersion.uhl;

import android.content.Context;

/**
 * Stand-in for the haptics device library's player. It does not vibrate: it records the last
 * effect played and the delay set, so a caller can see them.
 */
public final class c {

    /** The index of the last effect played, -1 before any */
    public int lastEffect = -1;
    public int delay;

    public static c a(Context context) {
        return new c();
    }

    public static c a(Context context, int device) {
        return new c();
    }

    /** The device type */
    public int b() {
        return 0;
    }

    /** The number of effects playing */
    public int c() {
        return 0;
    }

    /** Releases the player */
    public void a() {
    }

    public void a(int delay) {
        this.delay = delay;
    }

    /** Plays an effect */
    public void a(g effects, int index) {
        lastEffect = index;
    }

    /** Plays an effect, stopping the one playing */
    public void b(g effects, int index) {
        lastEffect = index;
    }
}
