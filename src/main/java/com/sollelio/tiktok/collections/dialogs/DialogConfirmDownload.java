/*
 * Download confirmation that broadcasts "confirm_download" with isApproved, shows a
 * storage-permission note as the second message and relabels the buttons Download and Cancel.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.sollelio.tiktok.collections.R;

public class DialogConfirmDownload extends DialogConfirm {
    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        Intent intent = new Intent("confirm_download");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.msg_check_write_permission_storage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate clears the bundle again, so this early clear has the same effect.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which binds both buttons.
        setTextButtonYes(R.string.txt_download);
        setTextButtonNO(R.string.txt_cancel);
    }
}
