/*
 * Posts one string body to one URL through HttpDataHleper.postStringData when run.
 */
package com.priberio.decode.network;

final class UploadTask implements Runnable {

	final String url;
	final String data;

	UploadTask(String url, String data) {
		this.url = url;
		this.data = data;
	}

	@Override
	public void run() {
		HttpDataHleper.postStringData(url, data);
	}
}
