package com.immersion.uhl;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the haptics device library's effect set. The stand-in's effect file is plain text,
 * one effect name per line; an effect's index is its line number from 0.
 */
public final class g {

    private final List names;

    public g(byte[] data) {
        names = Arrays.asList(new String(data).trim().split("\\s*\n\\s*"));
    }

    /** The index of the named effect, -1 if the file has none of that name */
    public int a(String name) {
        return names.indexOf(name);
    }
}
