package org.pelvoria.apprater.data;

/**
 * The last more-apps list the app fetched, as its server sent it.
 */
public class MoreAppsCache {
    /**
     * volatile, so a list saved on one thread is seen by reads on other threads.
     */
    private static volatile String text;

    public static void save(String moreAppsText) {
        text = moreAppsText;
    }
}
