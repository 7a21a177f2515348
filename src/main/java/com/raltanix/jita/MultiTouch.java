package com.raltanix.jita;

/**
 * Tells whether the screen takes more than one finger at a time.
 */
final class MultiTouch {

    /** Set by the strum area, the view the fingers play on, from its context's package manager */
    static boolean available;

    /**
     * False until the strum area sets it.
     */
    static boolean hasMultiTouch() {
        return available;
    }
}
