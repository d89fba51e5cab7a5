package com.sollelio.tiktok.collections.localnotify.model;

/**
 * The title and text of one local notification.
 */
public final class NotificationItem {
    /**
     * Neither field has a setter in this class, so both stay null unless something outside fills
     * them.
     */
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
