package com.raltanix.jita;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A chord button: shows the chord's title and holds its signature.
 */
public final class ChordBoxBtn extends ToggleButton {

    /** The signature of the chord this button plays */
    public String signature;

    public ChordBoxBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the same text whether the button is checked or not */
    public final void setLabel(CharSequence text) {
        // A ToggleButton swaps in textOn or textOff when toggled, so both hold the label.
        setTextOn(text);
        setTextOff(text);
        setText(text);
    }
}
