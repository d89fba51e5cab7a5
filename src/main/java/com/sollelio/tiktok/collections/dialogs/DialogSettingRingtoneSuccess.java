/*
 * Success dialog shown after a tone is set. The "confirm_setting_success" intent extra picks
 * alarm, notification or ringtone text for both messages, with ringtone as the default, including
 * when the extra is missing. Either choice logs an event and broadcasts "CloseDetailActivity" with
 * its class name in "SendFrom".
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.view.View;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;

public class DialogSettingRingtoneSuccess extends DialogConfirm {
    @Override
    protected int getFirstMessage() {
        // Called by the base onCreate after setContentView, so the lookup succeeds here; as a side
        // effect it makes the description visible.
        findViewById(R.id.description).setVisibility(View.VISIBLE);
        String from = getIntent().getStringExtra("confirm_setting_success");

        // Null-safe string checks: "key_save_alarm" picks the alarm text, "key_save_notifi" the
        // notification text, and anything else the ringtone text.
        if (from != null && from.equals("key_save_alarm"))
            return R.string.description_alarm_set_dialog;
        else if (from != null && from.equals("key_save_notifi"))
            return R.string.description_notify_set_dialog;
        else
            return R.string.description_ringtone_set_dialog;
    }

    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        // Logs "TryNewRingtone" on yes and "RejectTryNewRingtone" on no or back.
        Analytics.getInstance().logEventWithParams(isApproved ? "TryNewRingtone" : "RejectTryNewRingtone", "", "", 1);
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogSettingRingtoneSuccess.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        // Uses the same extra and order of checks as getFirstMessage, so both messages always
        // describe the same kind of tone.
        String from = getIntent().getStringExtra("confirm_setting_success");

        if (from != null && from.equals("key_save_alarm"))
            return R.string.msg_alarm_set_dialog;
        else if (from != null && from.equals("key_save_notifi"))
            return R.string.msg_notify_set_dialog;
        else
            return R.string.msg_ringtone_set_dialog;
    }
}
