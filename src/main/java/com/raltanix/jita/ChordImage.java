package com.raltanix.jita;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the chord diagram of a signature (one character per string, 6th string first:
 * 'x' not played, hex digit the fret) and plays it on a tap.
 */
public class ChordImage extends View {

	/** The player that a tap on the diagram starts */
	ChordPlayer chordPlayer = ChordPlayer.instance;

	/** The signature shown */
	String signature;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChordImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		setOnTouchListener(new ChordImageTouchListener(this));
	}

	/** Shows the given signature; force redraws it even when it is already shown. */
	public final void setChord(String signature, boolean force) {
		// signature must not be null here, since equals is called on it.
		if(force || !signature.equals(this.signature)) {
			this.signature = signature;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(signature == null)
			return;
		// Six strings sit at x = gap to 6*gap, leaving a gap at each side for the base fret
		// number.
		float gap = getWidth() / 7f;				// between strings
		float top = getHeight() / 5f;				// room for the x / o markers

		// Five frets (or more for a wide chord) from the nut, or from the lowest fret when the chord sits higher up
		int low = 99, high = 0, fret;
		// low starts above any hex fret (at most 15); with every string open or muted, high stays
		// 0 and base is 1.
		for(int i=0; i<6; i++) {
			fret = ChordPlayer.parseFret(signature, i);
			if(fret > 0) {
				low = Math.min(low, fret);
				high = Math.max(high, fret);
			}
		}
		// For frets 7, 9, 9: high 9 > 5, so base 7 and frets = max(5, 3) = 5; for frets 2, 3: base
		// 1.
		int base = (high <= 5 ? 1 : low);
		int frets = Math.max(5, high - base + 1);
		float fretH = (getHeight() - top - gap / 2) / frets;

		paint.setTextSize(gap * 0.8f);
		paint.setStrokeWidth(base == 1 ? gap / 6 : 1);	// a thick nut
		canvas.drawLine(gap, top, 6 * gap, top, paint);
		paint.setStrokeWidth(1);
		for(int i=1; i<=frets; i++)
			canvas.drawLine(gap, top + i * fretH, 6 * gap, top + i * fretH, paint);
		if(base > 1)
			canvas.drawText(Integer.toString(base), gap / 2, top + fretH * 0.7f, paint);

		for(int i=0; i<6; i++) {
			float x = gap + i * gap;
			canvas.drawLine(x, top, x, top + frets * fretH, paint);
			fret = ChordPlayer.parseFret(signature, i);
			// Fret 0 is an open string (o), a negative fret a muted one (x).
			if(fret <= 0)
				canvas.drawText(fret < 0 ? "x" : "o", x, top - fretH * 0.25f, paint);
			else
				canvas.drawCircle(x, top + (fret - base + 0.5f) * fretH, gap * 0.35f, paint);
		}
	}
}
