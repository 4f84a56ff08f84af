/*
 * Keeps one shared manager whose fixed pool of eight threads runs the network tasks. HttpTasks
 * reaches that pool through getInstance().getFixedThreadPool(). The singleton is created lazily on
 * the first getInstance call.
 */
package com.priberio.decode.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {

	private final int poolSize = 8;

	private static ExecutorManager instance = null;

	ExecutorService fixedThreadPool = null;
	
	ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	
	public ExecutorManager() {
		fixedThreadPool = Executors.newFixedThreadPool(poolSize);
	}

	public static ExecutorManager getInstance() {
		if (instance == null) {
			instance = new ExecutorManager();
		}
		return instance;
	}

	public ExecutorService getFixedThreadPool() {
		// If the pool field is null, a new eight-thread pool is created before it is returned.
		if(fixedThreadPool == null){
			fixedThreadPool = Executors.newFixedThreadPool(poolSize);
		}
		return fixedThreadPool;
	}
}
