/*
 * Queues network work on the shared eight-thread pool. Each submit method wraps its arguments in a
 * task object and returns at once. A task's result reaches its ResultCallback on a pool thread,
 * not on the thread that submitted it.
 */
package com.priberio.decode.network;

import com.priberio.decode.network.pojo.Product;

public class HttpTasks {

	static final String logTag = HttpTasks.class.getSimpleName();

	/**
	 * Both methods run on a pool thread. onError can receive null when there is no exception to
	 * report.
	 */
	public interface ResultCallback {

		void onSuccess(String result);

		void onError(Exception e);
	}
	
	/**
	 * sdk 安全验证
	 */
	public static void submitSdkCheck(String packageName,String priberioKey, ResultCallback callback) {
		ExecutorManager.getInstance().getFixedThreadPool().submit(new SdkCheckTask(packageName,priberioKey, callback));
	}
	

	public static void submitCodeInfo(Product product, ResultCallback callback) {
		ExecutorManager.getInstance().getFixedThreadPool()
				.submit(new SendCodeTask(product, callback));
	}

	/**
	 * 在线程池中提交上传任务
	 */
	public static void submitUpload(String strUrlPath, String data) {
		ExecutorManager.getInstance().getFixedThreadPool()
				.submit(new UploadTask(strUrlPath, data));
	}
}
