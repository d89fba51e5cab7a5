/*
 * Reports whether a network is active. On request, it also tells the user when there is none,
 * first through up to five DialogRequireInternet screens and then through short toasts. toastCount
 * is static state shared by all callers.
 */
package com.sollelio.tiktok.collections.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.Toast;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.dialogs.DialogRequireInternet;

public class NetworkUtils {
    /**
     * Counts dialog launch attempts for the whole process; once it reaches 5, only toasts are
     * shown.
     */
    public static int toastCount;

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, false);
    }

    public static boolean isNetworkAvailable(Context context, boolean isNoti) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A network that is still connecting counts as available; no active network, or any
            // exception here, gives false.
            boolean isConnected = (cm.getActiveNetworkInfo() != null &&
                    cm.getActiveNetworkInfo().isConnectedOrConnecting());

            if (!isConnected && isNoti) {
                showNoInternetToast(context);
            }
            return isConnected;
        } catch (Exception e) {
            RingtoneCache.logError(e);
            return false;
        }
    }

    private static void showNoInternetToast(Context context) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().post(() -> {
            if (toastCount < 5) {
                toastCount++;
                RingtoneCache.logDebug("mIsShowToast = " + toastCount);
                try {
                    Intent intent = new Intent(context, DialogRequireInternet.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                    return;
                } catch (Exception e) {
                    RingtoneCache.logError(e);
                }
            }
            // dialog limit reached or dialog failed to open
            Toast.makeText(context, context.getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
        });
    }
}
