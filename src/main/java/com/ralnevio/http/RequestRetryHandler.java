package com.ralnevio.http;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Retries at most 4 times, since the 5th execution stops. Lost responses are retried, but failed
 * SSL handshakes are not. Other IO errors are retried only for requests that carry no entity, such
 * as GET.
 */
class RequestRetryHandler implements HttpRequestRetryHandler {
	final HttpRequester requester;
	
	RequestRetryHandler(HttpRequester requester) {
		 this.requester = requester;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		if (executionCount >= 5) {
			// Do not retry if over max retry count
			return false;
		}

		if (exception instanceof NoHttpResponseException) {
			// Retry if the server dropped connection on us
			return true;
		}

		if (exception instanceof SSLHandshakeException) {
			// Do not retry on SSL handshake exception
			return false;
		}

		// The request attribute may be missing; instanceof on null is false, so that case counts
		// as idempotent and is retried.
		HttpRequest request = (HttpRequest) context
				.getAttribute(ExecutionContext.HTTP_REQUEST);

		boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);

		if (idempotent) {
			// Retry if the request is considered idempotent
			return true;
		}

		return false;
	}
	
	
	
}
