/*
 * Sends GET and POST requests through one shared Apache HttpClient and returns the body as a
 * String or byte array. getInstance keeps the first HttpRequester built, with its context and
 * client. request builds the request with createRequest and adds an Accept-Encoding gzip header.
 * For GET it also adds a DEVICE-KEY header made from the url's time parameter, then hands off to
 * executeForBytes or executeForString. Both close expired pooled connections first and turn
 * failures into a PBException with NETWORK_ERROR. executeForString also rebuilds the client and
 * retries once after a SocketException.
 */
package com.ralnevio.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.exception.PBException;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.ResponseReader;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public  class HttpRequester {

	private static HttpRequester   instance ;
	HttpRequestRetryHandler retryHandler;
	private HttpClient client;
	private Context context;

	/**
	 * Lazily creates the single instance; the context passed on the first call is kept and later
	 * contexts are ignored.
	 */
	public static HttpRequester getInstance(Context context) {
		if(instance==null)
		{
			 instance =new HttpRequester(context);
		}
		return instance;
	}
	private HttpRequester(Context context) {
		 retryHandler=new RequestRetryHandler(this);
		this.context = context;
		initClient();
	}

	public  <T> T request(Class<T> resourceType, String url,
			String method, HttpEntity entity) throws PBException {
		return request(resourceType, url, method, entity, null);
	}

	public  <T> T request(Class<T> resourceType, String url,
			String method, HttpEntity entity, Map<String, String> headers) throws PBException {
		PBLog.i("PunchBoxHttp","[[request url]]:"+url);
		HttpRequestBase request = createRequest(url, method, entity);
		// A caller's map is changed in place: Accept-Encoding and, for GET, DEVICE-KEY are put
		// into it, replacing entries of the same name.
		if(headers == null)
			headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		if(method .equalsIgnoreCase("GET")){
			if(context == null){
				PBLog.i("PunchBoxHttp mContext ==null");
			}else {
				PBLog.i("PunchBoxHttp mContext ="+ context.toString());
			}
			// If the url has no time= parameter, extractDkeyTime returns null and that null is
			// passed on to SecureHelper.generateKeyHex.
			String dkey = SecureHelper.generateKeyHex(context, extractDkeyTime(url));
             PBLog.i("PunchBoxHttp dkey ="+ dkey);
			headers.put("DEVICE-KEY", dkey);
		}
		// A null request means createRequest already logged a failure, and the call returns null
		// instead of throwing.
		if (null == request)
			return null;

		applyHeaders(request, headers);

		// Only byte[] and String are handled; any other type throws RuntimeException.
		if (resourceType == byte[].class) {
			PBLog.i("PunchBoxHttp", "[byte[].class]");
			return (T) executeForBytes(request);
		} else if (resourceType == String.class) {
			PBLog.i("PunchBoxHttp", "[String.class]");
			return (T) executeForString(request);
		} else {
			throw new RuntimeException("Unknown resourceType :" + resourceType);
		}

	}
	private String extractDkeyTime(String url){
		if(url == null)
			return null;
		String[] params = url.split("&");
		String param = null;
		for(int i=0;i< params.length;i++){
			param = params[i];
			if(param.startsWith("time=")){
				String dkeytime = param.substring(("time").length()+1);
				PBLog.i("dkeytime = "+dkeytime);
				return dkeytime;
			}
		}
		return null;
	}
	private   void applyHeaders(HttpRequestBase request,
			Map<String, String> headers) {
		if(headers == null)return;
		Iterator<Entry<String, String>> iterators = headers.entrySet()
				.iterator();
		while (iterators.hasNext()) {
			Entry<String, String> entry = iterators.next();
			// setHeader replaces any header of the same name already on the request.
			request.setHeader(entry.getKey(), entry.getValue());
		}
	}

	private void initClient() {
		this.client = createClient();
	}
	

	private DefaultHttpClient createClient() {
		// Plain http is registered on port 80 and https on 443. The thread-safe connection manager
		// lets the shared client run calls from several threads.
		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		final HttpParams params = createParams();
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, registry);
		DefaultHttpClient client = new DefaultHttpClient(manager, params);
		// Retries a failed request up to 2 times, including requests that were already sent.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(2,
				true));

		return client;
	}

	private HttpParams createParams() {
		final HttpParams params = new BasicHttpParams();
		// Stale checking is off, so pooled connections are not tested before reuse; each execute
		// method first calls closeExpiredConnections.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Times are in milliseconds: 15 s to connect, 30 s between reads, and 30 s to wait for a
		// pooled connection.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpConnectionParams.setSocketBufferSize(params, 10240);
		HttpConnectionParams.setTcpNoDelay(params, true);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(params, false);

		// 禁止重定向
		HttpClientParams.setRedirecting(params, false);

		// Allows up to 50 pooled connections overall and 20 to one route.
		ConnManagerParams.setMaxTotalConnections(params, 50);
		ConnManagerParams.setTimeout(params, 30000);

		// Set the maximum number of connections per host
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(20));

		return params;
	}

	/**
	 * The proxy is stored on the request's own params, so requests in flight keep their route. Any
	 * exception, including a validation failure, is logged and turns into a null return.
	 */
	private HttpRequestBase createRequest(String url, String method,
			HttpEntity entity)  {
		try {
			validateRequest(url, method);
			HttpRequestBase request = null;
			// Anything but GET builds a POST, since validateRequest has rejected other methods; a
			// null entity leaves the POST without a body.
			if (method.equalsIgnoreCase("GET")) {
				request = new HttpGet(url);
			} else {
				request = new HttpPost(url);

				if (entity != null)
					((HttpPost) request).setEntity(entity);
			}

			// A host comes back only on a non-Wi-Fi network with a system default proxy. Otherwise
			// the parameter is removed and the request goes direct.
			HttpHost proxy = ProxyHelper.getProxyHost(this.context);

			if (proxy != null) {
				request.getParams().setParameter("http.route.default-proxy",
						proxy);
			} else {
				request.getParams().removeParameter("http.route.default-proxy");
			}

			return request;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PunchBoxHttp", e.getMessage(), e);
		}
		return null;

	}

	private   void validateRequest(String url, String method)
			throws IllegalArgumentException {
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("Request url MUST NOT be null");
		}

		if (!(method.equalsIgnoreCase("GET") || method
				.equalsIgnoreCase("POST"))) {
			throw new IllegalArgumentException("Only support GET and POST");
		}
	}

	private void closeExpiredConnections() {
		this.client.getConnectionManager().closeExpiredConnections();
	}
	private   void abortRequest(HttpRequestBase request) {
		request.abort();
	}
		private    byte[] executeForBytes(
			HttpRequestBase request) throws PBException {
		try {
			closeExpiredConnections();
			return this.client.execute(request, new ByteArrayResponseHandler(this));
		} catch (Exception e) {
			abortRequest(request);
			// Any failure aborts the request and becomes a NETWORK_ERROR carrying the message, or
			// an empty string when there is none.
			throw new PBException(PBException.NETWORK_ERROR, e.getMessage() != null ? e.getMessage() : "");
		}
	}

	private  String executeForString(
			HttpRequestBase request) throws PBException {

		try {
			closeExpiredConnections();
			HttpResponse response = this.client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 aborts and throws. Because redirects are off, 3xx
			// responses also end here.
			if (statusCode != HttpStatus.SC_OK) {
				PBLog.d("PunchBoxHttp","http response code = "+statusCode);
				request.abort();
				throw new PBException(PBException.NETWORK_ERROR, "http code : "+statusCode);				
			}
			PBLog.d("PunchBoxHttp","[PunchBoxHttp]:: getReturn");
			String result = null;
			// The body is read as gzip when Content-Encoding is exactly gzip, and otherwise
			// decoded as UTF-8.
			if (isResponseGzip(response)) {
				result =ResponseReader.readGzip(response);
				 
			}else {
				
				result = EntityUtils.toString(response.getEntity(),  "UTF-8");
				
			}
			
			return result;
		} catch (SocketException e) {

				//重新生成httpClient，
				this.client = this.createClient();
				HttpResponse response  = null;
				try {
					response = this.client.execute(request);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != HttpStatus.SC_OK) {
						PBLog.d("PunchBoxHttp","http response code = "+statusCode);
						throw new PBException(PBException.NETWORK_ERROR, "http code : "+statusCode);				
					}
					PBLog.d("PunchBoxHttp","[PunchBoxHttp]:: getReturn");
					String result = null;
					if (isResponseGzip(response)) {
						result =ResponseReader.readGzip(response);
						 
					}else {
						
						result = EntityUtils.toString(response.getEntity(),  "UTF-8");
						
					}
					
					return result;
				} catch (Exception ee) {
					PBLog.e("PunchBoxHttp",ee.getMessage());
					abortRequest(request);
					throw new PBException(PBException.NETWORK_ERROR, ee.getMessage() != null ? ee.getMessage() : "");
				}
		} catch (Exception e) {
			e.printStackTrace();	
			PBLog.e("PunchBoxHttp",  e.getMessage());
			abortRequest(request);
			throw new PBException(PBException.NETWORK_ERROR, e.getMessage() != null ? e.getMessage() : "");
		} 
	}
    /**
     * The header name is matched ignoring case, as HTTP names are; the value exactly, so "GZIP" or
     * a value listing several encodings is read as plain text.
     */
    private boolean isResponseGzip(HttpResponse r) {
		Header[] headers = r.getAllHeaders();
		String key = null;
		String value = null;
		for (Header h : headers) {
			key = h.getName();
			value = h.getValue();

			if ("Content-Encoding".equalsIgnoreCase(key)) {
				if ("gzip".equals(value)) {
					PBLog.d("PunchBoxHttp","isResponseGzip = true");
					return true;
				}
			}
		}
		PBLog.d("PunchBoxHttp","isResponseGzip = false");
		return false;
	}
}
