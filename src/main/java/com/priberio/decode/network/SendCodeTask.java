/*
 * Runs the product upload on a pool thread and passes whatever HttpDataHleper returns (body,
 * status code or error text) to onSuccess. onError is never called.
 */
package com.priberio.decode.network;

import com.priberio.decode.network.pojo.Product;

final class SendCodeTask implements Runnable {

	final Product product;
	final HttpTasks.ResultCallback callback;

	SendCodeTask(Product product, HttpTasks.ResultCallback callback) {
		this.product = product;
		this.callback = callback;
	}

	@Override
	public void run() {
		String result = HttpDataHleper.sendCodeInformation(product);
		callback.onSuccess(result);
	}
}
