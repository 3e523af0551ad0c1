package com.talvabex.model;

public class Content {
    private String title;
    private String imageUrl;
    private String content;
    private int id;

    public Content(String title, String imageUrl, String content, int id) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.content = content;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }
}
