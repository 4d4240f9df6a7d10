/*
 * Eagerly created singleton around one cached thread pool, which reuses idle threads and creates
 * new ones when all are busy.
 */
package com.obmevex.zzframework.upload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
	private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();
	private ExecutorService threadPool;

	public static ThreadPoolFactory getInstance() {
		return ourInstance;
	}

	private ThreadPoolFactory() {
		threadPool = Executors.newCachedThreadPool();
	}

	public void execute(Runnable runnable) {
		// submit wraps the task in a Future that is discarded here, so exceptions thrown by the
		// task are not reported anywhere.
		threadPool.submit(runnable);
	}
}
