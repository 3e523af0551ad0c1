/*
 * Sends a JSON request whose body is the body object's toString(), and decodes the reply bytes to
 * a String using the charset named in the response headers, falling back to utf-8. The String is
 * handed to the listener through an unchecked cast to R.
 */
package com.talvabex.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

public class CharsetRequest<T, R> extends JsonRequest<R> {

    protected CharsetRequest(int method, String url, T t, Response.Listener<R> listener,
                             Response.ErrorListener errorListener) {
        // A null body object gives a request with no body; otherwise its toString() text is sent.
        super(method, url, (t == null) ? null : t.toString(), listener, errorListener);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cast is unchecked, so the object delivered to the listener is always the decoded
            // String, whatever R is.
            return Response.success((R) jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Thrown when the response headers name a charset the platform does not support.
            return Response.error(new ParseError(e));
        }

    }

}
