package com.sollelio.tiktok.collections.model;

/**
 * One app of the more-apps list: its id, name, store package or page (url) and icon (urlImg).
 */
public class App {
    private String id;
    private String name;
    private String url;
    private String urlImg;

    public String getId() {
        return id;
    }

    /**
     * Returns this so calls can be chained. The other fields have no setter here.
     */
    public App setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlImg() {
        return urlImg;
    }
}
