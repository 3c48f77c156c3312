package unnamed;

public final class ThreadUtil {

	/**
	 * Sleeps the calling thread; an interrupt only ends the sleep early.
	 */
	public static final void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The same as sleep, called only on the resource cache worker thread.
	 */
	public static final void sleepWorker(long ms) {
		sleep(ms);
	}
}
