package com.ralnevio.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * The body bytes of a 200 answer; any other status is an error.
 */
class ByteArrayResponseHandler implements ResponseHandler<byte[]> {
	final HttpRequester requester;

	ByteArrayResponseHandler(HttpRequester requester) {
		this.requester = requester;
	}

	@Override
	public byte[] handleResponse(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		// Any status but 200, even another 2xx, is thrown with its code, so a caller never gets
		// the body of such an answer.
		if (status != HttpStatus.SC_OK) {
			throw new HttpResponseException(status, "http code : " + status);
		}
		return EntityUtils.toByteArray(response.getEntity());
	}
}
