/*
 * Routes each touch on this layer by screen position. A pointer outside minY to maxY is refused.
 * When a finger lands on a shown region view (left list first, then right), that view gets a new
 * single ACTION_DOWN. Every other event, including later moves and ups of that finger, is shifted
 * into strumArea's coordinates and passed to it. strumArea and the row bounds must be set before
 * touches arrive.
 */
package com.raltanix.jita;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A transparent layer over the strum screen that takes every finger: a finger landing on a region
 * view (a chord button, the now playing bar) goes to that view, the others to the strum area.
 */
public final class MultiTouchController extends FrameLayout implements View.OnTouchListener {

    /**
     * Every event not handed to a region ends here, so this must be set before the first touch.
     */
    StrumArea strumArea;
    /** Fingers outside these screen rows are ignored */
    int minY, maxY;

    private final ArrayList leftRegions = new ArrayList();
    private final ArrayList rightRegions = new ArrayList();

    public MultiTouchController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void addRegionView(boolean left, View view) {
        ArrayList regions = left ? leftRegions : rightRegions;
        if(!regions.contains(view)) {
            regions.add(view);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int p = event.getActionIndex();
        // getRawX minus getX is this view's screen offset, and adding pointer p's local x gives
        // that pointer's screen x; raw 300, local 100 and pointer 250 give 450.
        float x = event.getRawX() - event.getX() + event.getX(p);
        float y = event.getRawY() - event.getY() + event.getY(p);
        if(y < minY || y > maxY) {
            return false;
        }
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            View region = regionAt(leftRegions, x, y);
            if(region == null) {
                region = regionAt(rightRegions, x, y);
            }
            if(region != null) {
                int[] at = new int[2];
                region.getLocationOnScreen(at);
                // The region gets a fresh one-pointer down at its own local coordinates with no
                // meta state, so it sees an ordinary touch start.
                MotionEvent down = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0);
                region.dispatchTouchEvent(down);
                down.recycle();
                // Consumed here, so the strum area never sees this finger's down.
                return true;
            }
        }
        int[] at = new int[2];
        strumArea.getLocationOnScreen(at);
        MotionEvent moved = MotionEvent.obtain(event);
        // All pointers shift by this view's screen offset minus strumArea's screen position,
        // turning coordinates on this layer into strumArea's.
        moved.offsetLocation(event.getRawX() - event.getX() - at[0], event.getRawY() - event.getY() - at[1]);
        strumArea.onTouchEvent(moved);
        moved.recycle();
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * The first hit in list order is returned, and hidden views are skipped; the right and bottom
     * edges are excluded.
     */
    private static View regionAt(ArrayList regions, float x, float y) {
        int[] at = new int[2];
        for(int i = 0; i < regions.size(); i++) {
            View view = (View) regions.get(i);
            view.getLocationOnScreen(at);
            if(view.isShown() && x >= at[0] && x < at[0] + view.getWidth() && y >= at[1] && y < at[1] + view.getHeight()) {
                return view;
            }
        }
        return null;
    }
}
