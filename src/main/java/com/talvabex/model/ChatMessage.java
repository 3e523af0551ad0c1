/*
 * Read-only chat message holding an id, payload text, an Api string and an attachment flag.
 */
package com.talvabex.model;

public class ChatMessage {
    String payLoad, Api;
    int id;
    boolean isAttachment = false;

    /**
     * Always replaces the false initializer on isAttachment.
     */
    public ChatMessage(int id, String payLoad, String api, boolean isAttachment) {
        this.id = id;
        this.payLoad = payLoad;
        Api = api;
        this.isAttachment = isAttachment;
    }

    public String getApi() {
        return Api;
    }

    public int getId() {
        return id;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public boolean isAttachment() {
        return isAttachment;
    }
}
