package com.sollelio.tiktok.collections.model;

/**
 * A ringtone category of the server's lists.
 */
public class Category {
    /**
     * Neither field has a getter or setter in this class.
     */
    private String id;
    private String name;
}
