package app.net.tasks;

/**
 * Wall-clock stopwatch; while running, elapsed time is measured up to the current instant.
 */
public class Stopwatch {
	public long startTime = 0;
	public long endTime = 0;
	public boolean running = false;

	// returns the elapsed seconds of the task
	public long getElapsedSeconds() {
		// Before start is ever called, startTime is 0, so a running check would not apply and the
		// result is 0.
		long elapsedtime = 0;

		if (running) {
			elapsedtime = System.currentTimeMillis() - startTime;
		} else {
			elapsedtime = endTime - startTime;
		}

		// Returning time in seconds.
		return elapsedtime / 1000;
	}

	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop() {
		endTime = System.currentTimeMillis();
		running = false;
	}

}
