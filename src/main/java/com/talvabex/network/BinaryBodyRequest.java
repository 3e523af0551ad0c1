package com.talvabex.network;

import d.a.a.m;
import d.a.a.n;
import d.a.a.p;
import d.a.a.u;

import java.util.Map;

public class BinaryBodyRequest extends n {

    private final p.b_2<d.a.a.k> successListener;
    private final p.a_2 errorListener;
    private final String contentType;
    private final byte[] body;

    public BinaryBodyRequest(String reqUrl, Map<String, String> mapOfParams, String contentType, byte[] body, p.b_2<d.a.a.k> successListener, p.a_2 errorListener) {
        super(1, reqUrl, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    protected p<d.a.a.k> a(d.a.a.k response) {
        try {
            return p.a(response,
                    d.a.a.w.g_2.a(response));
        } catch (Exception e) {
            return p.a(new m(e));
        }
    }

    @Override
    public void a(final u error) {
        errorListener.a(error);
    }

    @Override
    protected void a(Object response) {
        notifyListener((d.a.a.k) response);
    }

    protected void notifyListener(d.a.a.k response) {
        successListener.a(response);
    }

    @Override
    public byte[] b() throws d.a.a.a_2 {
        return body;
    }

    @Override
    public String c() {
        return contentType;
    }

    @Override
    protected Map<String, String> q() throws d.a.a.a_2 {
        return super.q();
    }
}
