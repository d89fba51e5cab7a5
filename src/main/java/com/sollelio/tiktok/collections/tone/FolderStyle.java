/*
 * Five tone destinations, each pairing a label string resource with a description string resource;
 * MediaFolder reads these through its own getters.
 */
package com.sollelio.tiktok.collections.tone;

import com.sollelio.tiktok.collections.R;

public enum FolderStyle {
    RINGTONE(R.string.set_ringtone, R.string.set_ringtone_desc),
    NOTIFICATION(R.string.set_notifications, R.string.set_notifications_desc),
    ALARM(R.string.set_alarm, R.string.set_alarm_desc),
    DOWNLOAD(R.string.download, R.string.download_desc),
    FAVORITE(R.string.favorite, R.string.def_favorite);

    private int labelRes;
    private int descRes;

    FolderStyle(int label, int desc) {
        this.labelRes = label;
        this.descRes = desc;
    }

    public int getDescRes() {
        return this.descRes;
    }

    public int getLabelRes() {
        return this.labelRes;
    }
}
