/*
 * Takes each queued stream id, waits 10 ms and stops that stream, until the player is marked
 * released or the thread is interrupted.
 */
package com.raltanix.jita;

/** 负责停止和弦的播放 */
final class ChordQueueWorker implements Runnable {
	private NotePlayer player;

	ChordQueueWorker(NotePlayer player) {
		this.player = player;
	}

	public final void run() {
		try {
			while (!player.released) {
				Integer streamId = (Integer) player.streamQueue.take();
				Thread.sleep(10L);
				player.stop(streamId);
			}
		} catch (InterruptedException e) {
			return;
		}
	}
}
