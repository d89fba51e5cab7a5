/*
 * Ties an input stream to the OkHttp response it came from so that both are released together.
 */
package com.sollelio.tiktok.collections.model;

import com.sollelio.tiktok.collections.core.RingtoneCache;

import java.io.InputStream;

import okhttp3.Response;

public class WInputStream {
	private final Response response;
	private final InputStream inputStream;

	public WInputStream(InputStream inputStream, Response response) {
		this.inputStream = inputStream;
		this.response = response;
	}

	/**
	 * Closes the response first, when there is one, then the stream. Any failure is logged, not
	 * thrown.
	 */
	public void close() {
		try {
			if (response != null) {
				response.close();
			}
			inputStream.close();
		} catch (Exception e) {
			RingtoneCache.logError(e);
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
