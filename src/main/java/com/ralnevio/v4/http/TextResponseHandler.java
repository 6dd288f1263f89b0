package com.ralnevio.v4.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler that converts the response body to a {@link String}
 * using the configured charset.
 */
public class TextResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Creates a new TextResponseHandler that decodes responses with the given charset
	 */
    public TextResponseHandler(String charSet) {
        super();
        setCharset(charSet);
    }

	/**
	 * Called when a request fails
	 *
	 * @param responseBody
	 *            the response body, if any
	 * @param error
	 *            the underlying cause of the failure
	 */
    public void onFailure(String responseBody, Throwable error) {
	}

	public void onFailure(int statusCode, Header[] headers,
                           String responseBody, Throwable error) {
		onFailure(responseBody, error);
	}

    @Override
	public void onSuccess(int statusCode, Header[] headers,
                          String responseBody) {
		// Forwards to the two-argument overload, dropping the headers.
		onSuccess(statusCode, responseBody);
	}

    @Override
	public void onSuccess(int statusCode, Header[] headers,
						  byte[] responseBytes) {
		String responseString = null;
		try {
			// Null bytes pass through as a null string without decoding; otherwise the charset set
			// in the constructor is used.
			responseString = responseBytes == null ? null : new String(
					responseBytes, getCharset());
			onSuccess(statusCode, headers, responseString);
		} catch (UnsupportedEncodingException e) {
            Log.v("TextHttpResponseHandler",
					"String encoding failed, calling onFailure(int, Header[], String, Throwable)");
			// Status 0 is passed because the body could not be decoded; the real status code is
			// dropped.
			onFailure(0, headers, (String) null, e);
		}
	}

    @Override
	public void onFailure(int statusCode, Header[] headers,
						   byte[] responseBytes, Throwable error) {
		String responseString = null;
		try {
			responseString = responseBytes == null ? null : new String(
					responseBytes, getCharset());
			onFailure(statusCode, headers, responseString, error);
		} catch (UnsupportedEncodingException e) {
            Log.v("TextHttpResponseHandler",
					"String encoding failed, calling onFailure(int, Header[], String, Throwable)");
			// A decoding failure replaces both the status and the original error, with 0 and the
			// encoding exception.
			onFailure(0, headers, (String) null, e);
		}
	}
}
