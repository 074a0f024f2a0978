/*
 * Fixed-size thread pool; submit discards the Future, so any exception from a task stays there
 * unreported.
 */
package brasanex.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定线程数的任务池, 1 个线程时按提交顺序执行
 */
public class LevelPool {

	private ExecutorService pool;

	public LevelPool(int level) {
		pool = Executors.newFixedThreadPool(level);
	}

	public void submit(Runnable task) {
		pool.submit(task);
	}
}
