/*
 * Ringtone-setting confirmation on the base layout that broadcasts "confirmSettingRingtone" with
 * isApproved and shows the settings message second.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;

import com.sollelio.tiktok.collections.R;

public class DialogConfirmSetting extends DialogConfirm {
    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        Intent intent = new Intent("confirmSettingRingtone");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.msg_confirm_settings;
    }
}
