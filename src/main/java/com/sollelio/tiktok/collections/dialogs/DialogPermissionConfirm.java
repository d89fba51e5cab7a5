/*
 * Permission prompt that broadcasts "CloseDetailActivity" with its class name in "SendFrom" and
 * logs "DeniedPermission" on any rejection, including back. The first title and description are
 * chosen by Android version. Unlike DialogContactPermissionConfirm, it leaves the second pair
 * hidden and keeps the base second message.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;

public class DialogPermissionConfirm extends DialogConfirm {
    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        // Logged only for rejections, with a value of 1.
        if (!isApproved)
            Analytics.getInstance().logEventWithParams("DeniedPermission", "", "", 1);
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogPermissionConfirm.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        int title, description;
        // Android 10 (Q) and later get the new-workflow texts, and earlier releases get the
        // old-workflow texts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            title = R.string.txt_title_new_workflow;
            description = R.string.txt_msg_new_workflow;
        } else {
            title = R.string.txt_title_old_workflow;
            description = R.string.txt_msg_old_workflow;
        }
        setTitle1(title);
        setDescription1(description);

        setTextButtonYes(R.string.set_ringtoneee);
        setTextButtonNO(R.string.txt_ignore);
    }
}
