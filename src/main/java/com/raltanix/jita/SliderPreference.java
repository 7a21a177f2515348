/*
 * Seek bar preference in which progress holds the bar position. It is filled at start-up from
 * storage or the XML default, drawn into the bar on each bind, and persisted by setProgress when
 * the user moves the bar. A positive scale stores progress / scale as a float; otherwise the int
 * itself is stored.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A slider from 0 to sliderMax. Stores an int, or with sliderScale a float (progress / sliderScale).
 */
public final class SliderPreference extends Preference {
    private final int max;
    private final float scale;
    private int progress;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference);
        // Without these attributes the range is 0 to 100, and scale 0 means int storage.
        max = a.getInt(R.styleable.SliderPreference_sliderMax, 100);
        scale = a.getFloat(R.styleable.SliderPreference_sliderScale, 0f);
        a.recycle();
        setLayoutResource(R.layout.pref_slider);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if(restorePersistedValue) {
            // Float mode turns the stored value back into bar steps: scale 10 and a stored 4.5
            // give progress 45.
            progress = scale > 0 ? Math.round(getPersistedFloat(0f) * scale) : getPersistedInt(0);
        } else {
            setProgress((Integer) defaultValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar bar = (SeekBar) view.findViewById(R.id.slider);
        // The listener goes first: rows are recycled, and it ignores changes not made by the user.
        bar.setOnSeekBarChangeListener(new SliderChangeListener(this));
        // Max is set first because the bar clamps progress to its current max, and a recycled row
        // may have a smaller one.
        bar.setMax(max);
        bar.setProgress(progress);
    }

    final void setProgress(int progress) {
        this.progress = progress;
        if(scale > 0) {
            persistFloat(progress / scale);
        } else {
            persistInt(progress);
        }
    }
}
