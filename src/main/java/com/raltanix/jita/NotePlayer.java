package com.raltanix.jita;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

final class NotePlayer extends SoundPool {
	private ChordPlayer chordPlayer;
	
	final LinkedBlockingQueue streamQueue = new LinkedBlockingQueue();
	boolean released = false;
	
	private HashMap sampleCache;
	private Context context;

	public NotePlayer(final ChordPlayer chordPlayer, final Context context) {
		// At most 32 streams play at once. The last argument is the quality setting, which
		// SoundPool ignores.
		super(32, AudioManager.STREAM_MUSIC, 0);

		this.chordPlayer = chordPlayer;
		this.context = context;

		// initialize sample cache
		sampleCache = new HashMap();

		// start the stream worker thread
		if (AppSettings.instance.audioProcessing) {
			// Read once at construction. Toggling audioProcessing later does not start or stop the
			// worker, and without it nothing drains streamQueue.
			new Thread(new ChordQueueWorker(this)).start();
		}
	}

	/**
	 * Muted, then paused, then queued. The queue is unbounded, so add never blocks.
	 */
	public final void stopStream(final int stream) {
		// silence the stream before pausing it
		chordPlayer.player.setVolume(stream, 0f, 0f);

		// pause the stream
		chordPlayer.player.pause(stream);

		// hand the stream over to the queue
		streamQueue.add(stream);
	}

	public final void preloadSamples(final ArrayList<String> samples) {
		// precache specified sound samples
		Integer cached; String currentNote;
		for (int i = 0, n = samples.size(); i < n; i++)
		{
			// get signature of chord we are dealing with
			String sig = samples.get(i);
			
			// for each string, if it is played, generate key and try to retrieve from cache
			// if not found in cache, add to cache
			for (int k = 0; k < 6; k++)
			{
				int fret = ChordPlayer.parseFret(sig, k);
				if (fret != -1)
				{
					// Loop index k maps to string 6-k, e.g. k=0 gives string 6. A fret of -1 marks
					// an unplayed string and is skipped.
					currentNote = chordPlayer.makeKey(ChordPlayer.computeIndex(6-k, fret));
					if (sampleCache.get(currentNote) == null)
					{
						cached = getSample(currentNote);
						if (cached != null)
						{
							sampleCache.put(currentNote, cached);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when the key has no resource id. SoundPool loads asynchronously, so a new
	 * sample id may not be playable yet.
	 */
	public final Integer getSample(String key) {
		Integer sample = (Integer) sampleCache.get(key);
		if (sample == null) {
			Integer resourceId = (Integer) chordPlayer.resourceIds.get(key);
			if (resourceId != null) {
				sample = this.load(this.context, resourceId, 0);
				sampleCache.put(key, sample);
			}
		}
		return sample;
	}

    @Override
    protected final void finalize() {
		// mark the pool as released
		released = true;
		
		// release all sample resources
		this.release();
    }
}
