/*
 * Each constant describes one place a tone can go: a MediaStore column flag, a RingtoneManager
 * type code, a display label, a FolderStyle for its text resources, a folder name and a settings
 * key. DOWNLOAD and FAVORITE use the type value 10000 instead of a RingtoneManager constant.
 */
package com.sollelio.tiktok.collections.tone;

import android.media.RingtoneManager;
import android.provider.MediaStore;

import com.sollelio.tiktok.collections.R;

public enum MediaFolder {
    RINGTONE(MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE,
            "Ringtones",
            FolderStyle.RINGTONE, "ring",
            "keysavephone", R.string.select_tone),
    /**
     * Same column, type, style and save key as RINGTONE; only the folder name "contact" tells the
     * two apart.
     */
    CONTACT_RINGTONE(MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE,
            "Ringtones",
            FolderStyle.RINGTONE, "contact",
            "keysavephone", R.string.select_tone),
    // Especially for notification;
    NOTIFICATION(MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION,
            "notifications",
            FolderStyle.NOTIFICATION,
            "notify",
            "key_save_notifi", R.string.select_notifications),
    // Especially for alarm;
    ALARM(MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM,
            "alarms",
            FolderStyle.ALARM,
            "alarm",
            "key_save_alarm", R.string.select_alarm),

    DOWNLOAD(MediaStore.Audio.Media.IS_RINGTONE, 10000,
            "Download",
            FolderStyle.DOWNLOAD, "down",
            "download", R.string.download),
    FAVORITE(MediaStore.Audio.Media.IS_RINGTONE, 10000,
            "Favorite",
            FolderStyle.FAVORITE, "favorite",
            "favorite", R.string.favorite);

    private int typeFlag = 0;
    private String prefKey;
    private FolderStyle style;
    private String label;
    private String folderName;
    private String saveKey;

    /**
     * The name argument becomes label and keyPrefSettings becomes saveKey.
     */
    MediaFolder(String prefKey, int typeFlag, String name, FolderStyle style, String folderName, String keyPrefSettings, int title) {
        this.prefKey = prefKey;
        this.typeFlag = typeFlag;
        this.style = style;
        this.label = name;
        this.folderName = folderName;
        this.saveKey = keyPrefSettings;
    }

    public String getLabel() {
        return label;
    }

    public String getSaveKey() {
        return saveKey;
    }

    public int getTypeFlag() {
        return typeFlag;
    }

    /**
     * Both resource getters go through the style, so CONTACT_RINGTONE shows exactly the same texts
     * as RINGTONE.
     */
    public int getDescRes() {
        return style.getDescRes();
    }

    public int getLabelRes() {
        return style.getLabelRes();
    }

    public String getPrefKey() {
        return prefKey;
    }

    public String getFolderName() {
        return folderName;
    }
}
