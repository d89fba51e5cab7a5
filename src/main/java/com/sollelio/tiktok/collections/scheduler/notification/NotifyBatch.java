/*
 * Holds one notification batch read through Gson. The exposed fields map to the short JSON keys
 * "a", "nc" and "id", and they hold a click action, a list of NotifyContent entries and an id.
 * Equality and hashing compare all three fields by value. Getters are provided only for the click
 * action and the contents.
 */
package com.sollelio.tiktok.collections.scheduler.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import java.util.Objects;

public final class NotifyBatch {
    @Expose
    @SerializedName("a")
    private String clickAction;

    @Expose
    @SerializedName("nc")
    private List<NotifyContent> notifyContent;

    @Expose
    @SerializedName("id")
    private String notifyId;

    public final String getClickAction() {
        return this.clickAction;
    }

    public final List<NotifyContent> getNotifyContent() {
        return this.notifyContent;
    }

    @Override
    public boolean equals(Object object) {
        // The same reference is equal at once. Otherwise the other object must be a NotifyBatch
        // that matches on all three fields through Objects.equals, so a null field matches only
        // null.
        if (this != object) {
            if (object instanceof NotifyBatch) {
                NotifyBatch notifyBatch = (NotifyBatch) object;
                if (Objects.equals(this.clickAction, notifyBatch.clickAction)
                        && Objects.equals(this.notifyContent, notifyBatch.notifyContent)
                        && Objects.equals(this.notifyId, notifyBatch.notifyId)) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Builds 31*(31*h(clickAction)+h(notifyContent))+h(notifyId), where a null field counts as
        // 0. For example, all three fields null gives 0.
        String string = this.clickAction;

        int n = 0;
        int n2 = (string != null ? string.hashCode() : 0) * 31;
        List<NotifyContent> list = notifyContent;
        int n3 = (n2 + (list != null ? list.hashCode() : 0)) * 31;

        String string2 = notifyId;
        if (string2 != null) {
            n = string2.hashCode();
        }

        return n3 + n;
    }

    @Override
    public String toString() {
        return "NotifyData(clickAction="
                + this.clickAction
                + ", notifyContent="
                + this.notifyContent
                + ", id="
                + this.notifyId
                + ")";
    }
}
