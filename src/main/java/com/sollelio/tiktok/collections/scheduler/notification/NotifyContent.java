/*
 * Holds the text of one notification entry, with Gson reading the title from JSON key "t" and the
 * body from key "c". NotifyBatch keeps a list of these, and two entries with the same text compare
 * equal.
 */
package com.sollelio.tiktok.collections.scheduler.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class NotifyContent {
    @Expose
    @SerializedName("c")
    private String content;

    @Expose
    @SerializedName("t")
    private String title;

    public final String getContent() {
        return this.content;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object object) {
        // Two entries are equal when both content and title match through Objects.equals, so null
        // equals only null.
        if (this != object) {
            if (object instanceof NotifyContent) {
                NotifyContent notifyContent = (NotifyContent) object;
                if (Objects.equals(this.content, notifyContent.content) && Objects.equals(this.title, notifyContent.title)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Yields 31*h(content)+h(title), where a null field counts as 0. For example, content and
        // title both null give 0.
        String string = this.content;
        int n = 0;
        int n2 = (string != null ? string.hashCode() : 0) * 31;
        String string2 = this.title;
        if (string2 != null) {
            n = string2.hashCode();
        }

        return n2 + n;
    }

    @Override
    public String toString() {
        return "NotifyContent(content=" + this.content + ", title=" + this.title + ")";
    }
}
