/*
 * Sends a Volley request with caller-supplied headers and form params, decodes the body as JSON
 * into an EntityJsonRpcResponse on Volley's network thread, and hands it to the listener when
 * Volley delivers it. Whatever T is declared, the listener receives that entity passed as T.
 */
package io.valralor.android.dev.workers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * A request to the backend: GET, or POST with params as form fields. The body is parsed into an
 * EntityJsonRpcResponse.
 */
public class ProtectedRequest<T> extends Request<T> {
    private static final String TAG = "ProtectedRequest";

    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public ProtectedRequest(String url, int method, Map<String, String> headers, Map<String, String> params,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley asks every request for its headers, so a null map is answered with an empty one.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes these as form fields in the body of a POST or PUT; a null or empty map
        // means no body is sent.
        return params;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in Content-Type, falling back to UTF-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            EntityJsonRpcResponse result = new Gson().fromJson(json, EntityJsonRpcResponse.class);
            // Gson returns null for an empty body, which is reported as a ParseError rather than
            // delivered as a success.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            // Gson reads "result": null as JsonNull; callers test result == null for an error
            if (result.result != null && result.result.isJsonNull()) {
                result.result = null;
            }
            return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            // Malformed JSON throws JsonSyntaxException, a RuntimeException, so it too reaches the
            // error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
