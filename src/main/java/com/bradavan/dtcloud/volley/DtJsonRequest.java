/*
 * Defines a Volley request that sends form-encoded parameters and parses the response body into a
 * JSONObject. Null params make it a GET; any map makes it a POST whose body Volley builds from
 * getParams, encoded as UTF-8.
 */
package com.bradavan.dtcloud.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DtJsonRequest extends Request<JSONObject> {
	private static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);
	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mParamsMap;

	public DtJsonRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// The method depends only on whether params is null, so an empty but non-null map still
		// sends a POST.
		super(params == null ? Request.Method.GET : Request.Method.POST, url, errorListener);
		mListener = listener;
		mParamsMap = params;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// A null listener drops successful responses silently; failures still go to the error
		// listener given to the superclass.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParamsMap;
	}

	@Override
	protected String getParamsEncoding() {
		return PROTOCOL_CHARSET;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the body with the charset named in the response headers, then attaches cache
			// entries parsed from the same response.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both an unknown charset and malformed JSON are reported to the error listener as a
			// ParseError.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
