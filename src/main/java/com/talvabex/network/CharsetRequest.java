package com.talvabex.network;

import d.a.a.m;
import d.a.a.p;
import d.a.a.w.n;

import java.io.UnsupportedEncodingException;

public class CharsetRequest<T, R> extends n<R> {

    protected CharsetRequest(int method, String url, T t, p.b_2<R> listener,
                             p.a_2 errorListener) {
        super(method, url, (t == null) ? null : t.toString(), listener, errorListener);
    }

    @Override
    protected p<R> a(d.a.a.k response) {
        try {
            String jsonString = new String(response.a,
                    d.a.a.w.g_2.a(response.b, "utf-8"));
            return p.a(jsonString, d.a.a.w.g_2.a(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new m(e));
        }

    }

}
