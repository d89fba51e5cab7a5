package org.pelvoria.apprater.model;

/**
 * One app of the more-apps list: its id, title, store package (or page URL) and icon path under
 * the icon base URL.
 */
public class AppInfo {
    private final String id;
    private final String title;
    private final String packageName;
    private final String iconPath;

    /**
     * parseApps builds these with optString, so a missing key arrives as an empty string, not
     * null.
     */
    public AppInfo(String id, String title, String packageName, String iconPath) {
        this.id = id;
        this.title = title;
        this.packageName = packageName;
        this.iconPath = iconPath;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconPath() {
        return iconPath;
    }
}
