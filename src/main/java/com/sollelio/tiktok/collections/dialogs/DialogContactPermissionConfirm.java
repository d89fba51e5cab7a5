/*
 * Permission prompt that broadcasts "CloseDetailActivity" with its own class name in "SendFrom",
 * so receivers can tell it apart from other dialogs using that action. It fills both title and
 * description pairs, choosing the first pair by Android version, and relabels the buttons.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sollelio.tiktok.collections.R;

public class DialogContactPermissionConfirm extends DialogConfirm {

    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogContactPermissionConfirm.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    public int getSecondMessage() {
        return R.string.msg_require_connect_network;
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
        // Needs super.onCreate first so title1 and description1 are bound.
        setTitle1(title);
        setDescription1(description);

        setTitle2(R.string.txt_detail_msg_new_work_flow);
        setDescription2(R.string.txt_detail_description_new_work_flow);

        setTextButtonYes(R.string.set_ringtoneee);
        setTextButtonNO(R.string.txt_ignore);
    }
}
