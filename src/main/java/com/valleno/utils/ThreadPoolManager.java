/*
 * Lazily creates one shared executor behind double-checked locking. Its single worker thread runs
 * queued tasks one at a time, in order.
 */
package com.valleno.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	private ExecutorService executorService;

	private static volatile ThreadPoolManager instance;

	private ThreadPoolManager() {
		// A single thread means a slow request delays every request queued after it.
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * 获取ThreadPoolManager实例化对象
	 */
	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			synchronized (ThreadPoolManager.class) {
				if (instance == null) {
					instance = new ThreadPoolManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 执行子线程的方法
	 * 
	 * @param task 线程的执行参数
	 */
	public void asyncExecuteTask(Runnable task) {
		executorService.execute(task);
	}

}
