package com.raltanix.jita;

/** Finishes StrumActivity when back is still held a second after it was pressed while adjusting the overlay. */
final class DelayedFinisher implements Runnable {

	private StrumActivity activity;

	DelayedFinisher(final StrumActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		try {
			// Blocks for a second, so it belongs on a worker thread.
			Thread.sleep(1000);
			// goingBack is read after the wait, so letting go of back within the second keeps the
			// activity.
			if (this.activity.goingBack) {
				this.activity.finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
