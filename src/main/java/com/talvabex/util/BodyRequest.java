package com.talvabex.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

public class BodyRequest<T> extends JsonRequest<Object> {

    /**
     * Body Request : key value pair set in body which can be parsed into json in server
     * @param method : int (Request.Method.GET / POST / ....)
     * @param url : String
     * @param requestBody : String / Object of User Object
     * @param listener : Response Listener
     * @param errorListener ; Error Listener
     */
    public BodyRequest(int method, String url, T requestBody,
                       Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody == null ? null : requestBody.toString(), listener, errorListener);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return  Response.error(new ParseError(e));
        }
    }
}
