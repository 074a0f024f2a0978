/*
 * Thread-safe progress count toward a fixed total.
 */
package brasanex.snmpm.api;

/**
 * 进度计数
 */
public class Counter {

	private long total;

	private long count;

	public Counter(long total) {
		this.total = total;
	}

	public synchronized void add(long n) {
		count += n;
	}

	public synchronized int getPercent() {
		// Capped at 100: a count of 4 out of 6 gives 66, and 7 out of 6 gives 100.
		return (int)Math.min(100, count * 100 / total);
	}
}
