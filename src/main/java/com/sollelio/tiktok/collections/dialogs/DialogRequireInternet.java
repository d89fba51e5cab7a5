/*
 * Asks the user to enable networking and broadcasts "internet_enable" with an isEnableInternet
 * extra instead of isApproved. On approval it opens the system Settings screen first, then the
 * base class sends the broadcast and finishes.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.provider.Settings;

import com.sollelio.tiktok.collections.R;

public class DialogRequireInternet extends DialogConfirm {
    @Override
    protected Intent getIntentBroadCast(boolean isEnableInternet) {
        Intent intent = new Intent("internet_enable");
        intent.putExtra("isEnableInternet", isEnableInternet);
        return intent;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.txt_require_connect_network;
    }

    @Override
    protected void processClickedBtn(boolean isApproved) {
        if (isApproved) {
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            // The base call that follows finishes this activity right after Settings is launched.
            startActivityForResult(settings, 1111);
        }
        super.processClickedBtn(isApproved);
    }
}
