/*
 * Singleton that turns a six-character chord code into one sample per string and plays them. The
 * constructor keys every raw sample by instrument letter and index. initialize or loadChords
 * creates the NotePlayer that supplies sample ids, so one of them must run before setChord.
 * setChord then fills the six SoundTrack slots that playString, isMuted and the threaded playChord
 * use. The static fretOffset shifts every index, so all strings move together.
 */
package com.raltanix.jita;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChordPlayer {
	/**
	 * Letter prefixed to each sample key; the constructor registers 'c', 't', 'f' and 'v'.
	 */
	public char instrument = 't';
	private Context context;
	public static final ChordPlayer instance = new ChordPlayer();
	NotePlayer player;
	final SoundTrack[] strings = new SoundTrack[6];
	private String chordCode;
	public boolean muted = false;
	public boolean ready;
	/**
	 * Added to every index in computeIndex; setChord rejects a chord when this offset plus the
	 * chord's highest raw index passes 36.
	 */
	public static int fretOffset = 0;
	
	/**
	 * Keys are the instrument letter followed by 0 to 36, as makeKey builds them, and the values
	 * are raw resource ids.
	 */
	HashMap resourceIds = new HashMap();
	private ChordPlayer() {// init sound resources

		resourceIds.put("c0", R.raw.c0);
		resourceIds.put("c7", R.raw.c7);
		resourceIds.put("c14", R.raw.c14);
		resourceIds.put("c21", R.raw.c21);
		resourceIds.put("c28", R.raw.c28);
		resourceIds.put("c35", R.raw.c35);

		resourceIds.put("c1", R.raw.c1);
		resourceIds.put("c8", R.raw.c8);
		resourceIds.put("c15", R.raw.c15);
		resourceIds.put("c22", R.raw.c22);
		resourceIds.put("c29", R.raw.c29);
		resourceIds.put("c36", R.raw.c36);

		resourceIds.put("c2", R.raw.c2);
		resourceIds.put("c9", R.raw.c9);
		resourceIds.put("c16", R.raw.c16);
		resourceIds.put("c23", R.raw.c23);
		resourceIds.put("c30", R.raw.c30);

		resourceIds.put("c3", R.raw.c3);
		resourceIds.put("c10", R.raw.c10);
		resourceIds.put("c17", R.raw.c17);
		resourceIds.put("c24", R.raw.c24);
		resourceIds.put("c31", R.raw.c31);

		resourceIds.put("c4", R.raw.c4);
		resourceIds.put("c11", R.raw.c11);
		resourceIds.put("c18", R.raw.c18);
		resourceIds.put("c25", R.raw.c25);
		resourceIds.put("c32", R.raw.c32);

		resourceIds.put("c5", R.raw.c5);
		resourceIds.put("c12", R.raw.c12);
		resourceIds.put("c19", R.raw.c19);
		resourceIds.put("c26", R.raw.c26);
		resourceIds.put("c33", R.raw.c33);

		resourceIds.put("c6", R.raw.c6);
		resourceIds.put("c13", R.raw.c13);
		resourceIds.put("c20", R.raw.c20);
		resourceIds.put("c27", R.raw.c27);
		resourceIds.put("c34", R.raw.c34);

		resourceIds.put("t0", R.raw.t0);
		resourceIds.put("t7", R.raw.t7);
		resourceIds.put("t14", R.raw.t14);
		resourceIds.put("t21", R.raw.t21);
		resourceIds.put("t28", R.raw.t28);
		resourceIds.put("t35", R.raw.t35);

		resourceIds.put("t1", R.raw.t1);
		resourceIds.put("t8", R.raw.t8);
		resourceIds.put("t15", R.raw.t15);
		resourceIds.put("t22", R.raw.t22);
		resourceIds.put("t29", R.raw.t29);
		resourceIds.put("t36", R.raw.t36);

		resourceIds.put("t2", R.raw.t2);
		resourceIds.put("t9", R.raw.t9);
		resourceIds.put("t16", R.raw.t16);
		resourceIds.put("t23", R.raw.t23);
		resourceIds.put("t30", R.raw.t30);

		resourceIds.put("t3", R.raw.t3);
		resourceIds.put("t10", R.raw.t10);
		resourceIds.put("t17", R.raw.t17);
		resourceIds.put("t24", R.raw.t24);
		resourceIds.put("t31", R.raw.t31);

		resourceIds.put("t4", R.raw.t4);
		resourceIds.put("t11", R.raw.t11);
		resourceIds.put("t18", R.raw.t18);
		resourceIds.put("t25", R.raw.t25);
		resourceIds.put("t32", R.raw.t32);

		resourceIds.put("t5", R.raw.t5);
		resourceIds.put("t12", R.raw.t12);
		resourceIds.put("t19", R.raw.t19);
		resourceIds.put("t26", R.raw.t26);
		resourceIds.put("t33", R.raw.t33);

		resourceIds.put("t6", R.raw.t6);
		resourceIds.put("t13", R.raw.t13);
		resourceIds.put("t20", R.raw.t20);
		resourceIds.put("t27", R.raw.t27);
		resourceIds.put("t34", R.raw.t34);

		resourceIds.put("f0", R.raw.f0);
		resourceIds.put("f7", R.raw.f7);
		resourceIds.put("f14", R.raw.f14);
		resourceIds.put("f21", R.raw.f21);
		resourceIds.put("f28", R.raw.f28);
		resourceIds.put("f35", R.raw.f35);

		resourceIds.put("f1", R.raw.f1);
		resourceIds.put("f8", R.raw.f8);
		resourceIds.put("f15", R.raw.f15);
		resourceIds.put("f22", R.raw.f22);
		resourceIds.put("f29", R.raw.f29);
		resourceIds.put("f36", R.raw.f36);

		resourceIds.put("f2", R.raw.f2);
		resourceIds.put("f9", R.raw.f9);
		resourceIds.put("f16", R.raw.f16);
		resourceIds.put("f23", R.raw.f23);
		resourceIds.put("f30", R.raw.f30);

		resourceIds.put("f3", R.raw.f3);
		resourceIds.put("f10", R.raw.f10);
		resourceIds.put("f17", R.raw.f17);
		resourceIds.put("f24", R.raw.f24);
		resourceIds.put("f31", R.raw.f31);

		resourceIds.put("f4", R.raw.f4);
		resourceIds.put("f11", R.raw.f11);
		resourceIds.put("f18", R.raw.f18);
		resourceIds.put("f25", R.raw.f25);
		resourceIds.put("f32", R.raw.f32);

		resourceIds.put("f5", R.raw.f5);
		resourceIds.put("f12", R.raw.f12);
		resourceIds.put("f19", R.raw.f19);
		resourceIds.put("f26", R.raw.f26);
		resourceIds.put("f33", R.raw.f33);

		resourceIds.put("f6", R.raw.f6);
		resourceIds.put("f13", R.raw.f13);
		resourceIds.put("f20", R.raw.f20);
		resourceIds.put("f27", R.raw.f27);
		resourceIds.put("f34", R.raw.f34);

		resourceIds.put("v0", R.raw.v0);
		resourceIds.put("v7", R.raw.v7);
		resourceIds.put("v14", R.raw.v14);
		resourceIds.put("v21", R.raw.v21);
		resourceIds.put("v28", R.raw.v28);
		resourceIds.put("v35", R.raw.v35);

		resourceIds.put("v1", R.raw.v1);
		resourceIds.put("v8", R.raw.v8);
		resourceIds.put("v15", R.raw.v15);
		resourceIds.put("v22", R.raw.v22);
		resourceIds.put("v29", R.raw.v29);
		resourceIds.put("v36", R.raw.v36);

		resourceIds.put("v2", R.raw.v2);
		resourceIds.put("v9", R.raw.v9);
		resourceIds.put("v16", R.raw.v16);
		resourceIds.put("v23", R.raw.v23);
		resourceIds.put("v30", R.raw.v30);

		resourceIds.put("v3", R.raw.v3);
		resourceIds.put("v10", R.raw.v10);
		resourceIds.put("v17", R.raw.v17);
		resourceIds.put("v24", R.raw.v24);
		resourceIds.put("v31", R.raw.v31);

		resourceIds.put("v4", R.raw.v4);
		resourceIds.put("v11", R.raw.v11);
		resourceIds.put("v18", R.raw.v18);
		resourceIds.put("v25", R.raw.v25);
		resourceIds.put("v32", R.raw.v32);

		resourceIds.put("v5", R.raw.v5);
		resourceIds.put("v12", R.raw.v12);
		resourceIds.put("v19", R.raw.v19);
		resourceIds.put("v26", R.raw.v26);
		resourceIds.put("v33", R.raw.v33);

		resourceIds.put("v6", R.raw.v6);
		resourceIds.put("v13", R.raw.v13);
		resourceIds.put("v20", R.raw.v20);
		resourceIds.put("v27", R.raw.v27);
		resourceIds.put("v34", R.raw.v34);
		
	}
	final String makeKey(int idx){
		// For instrument 't' and index 12 this returns "t12"; the leading empty string forces
		// string concatenation instead of adding the char and int as numbers.
		return ""+ this.instrument+idx;
	}

	public final void initialize(Context context) {
		// The application context is stored in place of the caller's, and it later serves the
		// NotePlayer and the toasts.
		this.context = context.getApplicationContext();
		player = new NotePlayer(this, this.context);
		
	}

	public final void loadChords(ArrayList chords) {
		// Any previous player is released before the new one preloads the listed chords, and
		// setChord("000000") then rebuilds all six tracks against the new player's samples.
		if(player != null){
			player.release();
			player = null;
		}
		player = new NotePlayer(this, context);
		player.preloadSamples(chords);
		this.setChord("000000");

	}
	/*
	 * 设置和弦：逐弦解析品位，弦号与 SoundTrack 数组索引相反 (6 - i)
	 */
	public final void setChord(String code) {
		// Each track asks the player for a sample, so initialize or loadChords must have run
		// first.
		this.chordCode = code;

		//temp set offset to 0
		int oldOffset = fretOffset;
		// The offset is cleared so that the first pass measures raw indices. For "320003", string
		// 1 at fret 3 gives 24+3=27, so the largest offset allowed is 36-27=9.
		fretOffset = 0;
		int maxFret = 0;
		for (int i = 0; i < 6; i++) {
			int tmp = computeIndex(6-i,parseFret(code, i));
			maxFret = Math.max(maxFret, tmp);
		}
		
		int max = 36 - maxFret ;
		//reset to old value
		fretOffset = oldOffset;
		
		boolean failed = false;
		// Over the limit, a toast reports that limit and the chord becomes "xxxxxx" with every
		// track silenced.
		if(fretOffset > max){
			Toast.makeText(context, "和弦加载错误, 此和弦的最大弦枕数为 "+ max, Toast.LENGTH_SHORT).show();
			code = "xxxxxx";
			this.chordCode = code;
			failed = true;
		}

		for (int i = 0; i < 6; i++) {
			SoundTrack track = strings[i];
			// Tracks are created the first time each slot is used and are reused after that.
			if (track == null) {
				track = new SoundTrack(this);
				strings[i] = track;
			}
			int fret = parseFret(code, i);
			// A lifted string ('x') still gets its open-string sample.
			boolean lift = (fret == -1);
			if (lift) {
				fret = 0;
			}
			
			int idx = computeIndex(6-i, fret);
			track.setTrackId(player.getSample(makeKey(idx)));
			track.lifted = lift;
			// && binds before ||, so a failed chord always silences the track, while a lifted
			// string is silenced only when the muteStrings setting is on.
			track.silenced = failed || lift && AppSettings.instance.muteStrings;
			track.sampleId = idx;

		}
	}
	
	/**
	 * Each string from 6 down adds 5, strings 1 and 2 take one less, and the offset is added last.
	 * With offset 0, string 6 open is 0, string 3 open is 15, string 2 open is 19 and string 1 at
	 * fret 12 is 36.
	 */
	static int computeIndex(int str,int fret){
		return ((6 - str) * 5) + fret - (str < 3 ? 1 : 0)
				+ fretOffset;
	}

	/**
	 * Each character is one hexadecimal fret, so 'a' is 10 and 'f' is 15. 'x', 'X', any other
	 * non-hex character or an index past the end of the code all yield -1.
	 */
	public static int parseFret(String code, int string) {
		int fret;
		try {
			char c = code.charAt(string);
			switch (c) {
			case 'x':
			case 'X':
				fret = -1;
				break;
			default:
				fret = Integer.parseInt(String.valueOf(c), 16);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			fret = -1;
		}
		return fret;
	}

	public final void playString(int i) {
		try {
			// Out-of-range, unset or silenced strings are skipped without a sound, and an array
			// error from a negative index is caught and printed.
			if (i < 6 && strings[i] != null && !strings[i].silenced
			)
				strings[i].play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isMuted(int i) {
		SoundTrack track = strings[i];
		// A slot that was never filled counts as muted, and an index outside 0 to 5 throws.
		return (track != null ? track.silenced : true);
	}

	public final void playChord(String code, boolean withCapo) {
		// Each call starts a new thread that loads and plays the code.
		new Thread(new TrackLoader(this, withCapo, code)).start();
	}

	public final void replayChord() {
		// Replays the last code set, which is "xxxxxx" after a rejected chord.
		playChord(this.chordCode, true);
	}

}
