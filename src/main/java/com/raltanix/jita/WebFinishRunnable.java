/*
 * Blocks its thread for one second, then finishes the activity only if finishRequested is set by
 * then.
 */
package com.raltanix.jita;

final class WebFinishRunnable implements Runnable {

	private WebActivity activity;

	WebFinishRunnable(final WebActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		try {
			Thread.sleep(1000);
			if (this.activity.finishRequested) {
				this.activity.finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
