/*
 * Reset-ringtone confirmation on the base layout that broadcasts "confirmResetRingtone" with
 * isApproved and shows the default-ringtone message second.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;

import com.sollelio.tiktok.collections.R;

public class DialogConfirmResetRingtone extends DialogConfirm {
    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        Intent intent = new Intent("confirmResetRingtone");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.msg_default_ringtone;
    }
}
