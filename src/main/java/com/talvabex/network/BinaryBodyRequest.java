/*
 * Sends a caller-supplied byte array as the body of a POST with a caller-supplied content type,
 * and hands the raw NetworkResponse back to the success listener without decoding it. Volley calls
 * parseNetworkResponse on its worker thread to attach cache metadata, then deliverResponse routes
 * the result through notifyListener, which subclasses can override; failures go straight to the
 * stored error listener.
 */
package com.talvabex.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class BinaryBodyRequest extends Request {

    private final Response.Listener<NetworkResponse> successListener;
    private final Response.ErrorListener errorListener;
    private final String contentType;
    private final byte[] body;
    private final Map<String, String> mapOfParams;

    public BinaryBodyRequest(String reqUrl, Map<String, String> mapOfParams, String contentType, byte[] body, Response.Listener<NetworkResponse> successListener, Response.ErrorListener errorListener) {
        // The method is always POST, and the error listener is also given to the base Request so
        // that it is registered there as well.
        super(Request.Method.POST, reqUrl, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.contentType = contentType;
        this.body = body;
        this.mapOfParams = mapOfParams;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Success wraps the unparsed response itself; parseCacheHeaders only derives the cache
            // entry from the response headers.
            return Response.success(response,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(final VolleyError error) {
        // Overriding deliverError sends every failure to the listener kept in this class.
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The class extends the raw Request type, so the response arrives as Object and must be
        // cast back to the NetworkResponse built by parseNetworkResponse.
        notifyListener((NetworkResponse) response);
    }

    protected void notifyListener(NetworkResponse response) {
        successListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The array is returned as stored, so changes the caller makes to it before the request is
        // sent are sent too.
        return body;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mapOfParams;
    }
}
