/*
 * Sends JSON-RPC 2.0 requests by HTTP POST and maps each result to a Java type with Gson. call
 * wraps the method and params in a JsonRpcHeader, serialises it, and callServer posts it to the
 * URI given at construction. The result text is then parsed again into retClass. Failures are not
 * thrown: call returns null and getLastCallError holds either the server's message or
 * ERRServerConnect. Gson and the HttpClient are static and shared by every instance.
 */
package cz.quatano.android.vzp.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class JsonRpcClient {

	private static Gson gson;
	private static HttpClient httpClient;
	private static BasicHeader contentType = new BasicHeader("Content-Type", "application/json");
	
	private HttpPost httpRequest = null;
	private String lastCallError = null;

	static {
		GsonBuilder builder = new GsonBuilder();
		
		gson = builder.create();
		
		httpClient = new DefaultHttpClient();
	}

	/**
	 * Gson serialises this header from its fields, so the field names become the request keys; id
	 * is fixed at 1.
	 */
	final class JsonRpcHeader {
		String jsonrpc = "2.0";
		int id = 1;
		String method = "";
		Object params = "";
		public JsonRpcHeader(String method, Object params) {
			this.method = method;
			this.params = params;
		}
		
		@Override
		public final String toString() { return gson.toJson(this); }
	}

	public JsonRpcClient(String strUri) {
		// create common HTTP parameters
		HttpParams params = new BasicHttpParams();
		// Connect and read timeouts are both 10000 ms, and HTTP/1.0 is set on this request's own
		// params.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
		// create HTTP request to support 1.0 version
		httpRequest = new HttpPost(strUri);
		// set request parameters
		httpRequest.setParams(params);
	}

	public final String getLastCallError() { return this.lastCallError; }
	
	/**
	 * Returns null whenever getLastCallError is non-null, so callers must check it after each
	 * call. callServer clears the error at the start of each call.
	 */
	public final <T> T call(String method, Object parms, Class<T> retClass) {
		T rc = null;
		JsonRpcHeader jsonRpcHeader = new JsonRpcHeader(method, parms);
		String jsonResult = callServer(jsonRpcHeader.toString());
		if (this.lastCallError == null) {
			try {
				rc = gson.fromJson(jsonResult, retClass);
			} catch (Exception e) {
				this.lastCallError = "ERRServerConnect";
			}
		}
		return rc;
	}

	
	private String callServer(String dataRequest) {
		String rc = null;
		this.lastCallError = null;
		try {
			StringEntity stringEntity = new StringEntity(dataRequest, "UTF-8");
			stringEntity.setContentType(JsonRpcClient.contentType);
			// The same HttpPost instance gets a new body on each call, so one client sends one
			// request at a time.
			httpRequest.setEntity(stringEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			String jsonResult = EntityUtils.toString(httpResponse.getEntity());
			JSONObject curObj = new JSONObject(jsonResult);
			if (curObj.has("error")) {
				JSONObject jsonError = curObj.getJSONObject("error");
				// Only code -32500 passes the server's message on to the caller; any other error
				// code becomes ERRServerConnect, just like a transport or parse failure.
				if (jsonError.getInt("code") == -32500) {
					this.lastCallError = jsonError.getString("message");
				} else {
					this.lastCallError = "ERRServerConnect";
				}
			} else {
				// getString yields the result as text, which call parses again with Gson. A
				// missing result key throws and becomes ERRServerConnect.
				rc = curObj.getString("result").trim();
			}
		} catch (Exception e) {
			this.lastCallError = "ERRServerConnect";
			rc = null;
		}
		return rc;
	}

}
