package com.raltanix.jita;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Arrays;

/**
 * The picture of the six strings, spread evenly across the width (low E on the left, on the
 * right in lefty mode where the picture is mirrored). A finger crossing a string plays it.
 */
public final class StrumArea extends ImageView {

    private BpmSettings hapticEffects;

    /** The last x of each finger by pointer id, NaN while the finger is up */
    private final float[] lastX = new float[32];

    public StrumArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        Arrays.fill(lastX, Float.NaN);
        // Sets the shared MultiTouch.available flag each time a StrumArea is built.
        MultiTouch.available = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    final void setHapticEffects(BpmSettings hapticEffects) {
        this.hapticEffects = hapticEffects;
    }

    /** Darkens the picture by the given amount, 0 (none) to 1 (black) */
    final void setDimAmount(float amount) {
        // Amount 0.5 gives alpha 127; SRC_ATOP leaves the picture's transparent parts clear.
        setColorFilter(Color.argb((int) (amount * 255), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int downIndex = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ? event.getActionIndex() : -1;
        for(int p = 0; p < event.getPointerCount(); p++) {
            // Masked to 0..31 so it can index lastX; ids above 31 share a slot.
            int id = event.getPointerId(p) & 31;
            float x = event.getX(p);
            // A finger that just went down starts here and plays nothing until it moves.
            if(p != downIndex && !Float.isNaN(lastX[id])) {
                strum(lastX[id], x);
            }
            lastX[id] = x;
        }
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The last finger is up or the gesture was cancelled, so every finger is forgotten.
            Arrays.fill(lastX, Float.NaN);
        } else if(action == MotionEvent.ACTION_POINTER_UP) {
            lastX[event.getPointerId(event.getActionIndex()) & 31] = Float.NaN;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Plays each string whose line lies between from and to, in the finger's direction */
    private void strum(float from, float to) {
        ChordPlayer player = ChordPlayer.instance;
        // Touches made before the player is ready play nothing.
        if(!player.ready) {
            return;
        }
        // A width of 600 puts the string lines at 50, 150, ..., 550.
        float gap = getWidth() / 6f;
        boolean lefty = AppSettings.instance.leftyMode;
        for(int k = 0; k < 6; k++) {
            // Strings are visited in the direction of travel, so they sound in the order they are
            // crossed.
            int pos = to > from ? k : 5 - k;
            float line = (pos + 0.5f) * gap;
            // The range is half-open, so a finger stopping exactly on a line plays it once and not
            // again on its next move.
            if(Math.min(from, to) < line && line <= Math.max(from, to)) {
                int i = lefty ? 5 - pos : pos;
                player.playString(i);
                if(AppSettings.instance.hapticsEnabled) {
                    // i 0 gives "String6" and i 5 gives "String1".
                    hapticEffects.play("String" + (6 - i));
                }
            }
        }
    }
}
