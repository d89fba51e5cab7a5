package com.sollelio.tiktok.collections.model;

/**
 * A search suggestion: the text shown and the key searched for it.
 */
public class Suggestion {
    private String name;
    private String searchkey;

    public String getName() {
        return name;
    }

    public String getSearchkey() {
        return searchkey;
    }

    /**
     * Lists that render items through toString show the name, which is null when never set.
     */
    @Override
    public String toString() {
        return name;
    }
}
