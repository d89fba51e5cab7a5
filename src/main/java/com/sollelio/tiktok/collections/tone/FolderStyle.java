package com.sollelio.tiktok.collections.tone;

import com.sollelio.tiktok.collections.R;

/**
 * Label and description string resources for each folder style.
 */
public enum FolderStyle {
    RINGTONE(R.string.set_ringtone, 2131886180),
    NOTIFICATION(R.string.set_notifications, 2131886178),
    ALARM(R.string.set_alarm, 2131886171),
    /**
     * Arguments are label then description, as the constructor below takes them.
     */
    DOWNLOAD(2131886208, R.string.download_desc),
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
