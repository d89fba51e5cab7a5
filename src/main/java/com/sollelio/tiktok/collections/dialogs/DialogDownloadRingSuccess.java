/*
 * Reports its own class name as "SendFrom" in the parent's "UnlockItem" broadcast, while returning
 * the same message resources as the parent.
 */
package com.sollelio.tiktok.collections.dialogs;

import com.sollelio.tiktok.collections.R;

public class DialogDownloadRingSuccess extends DialogDownloadSuccess {
    @Override
    public int getFirstMessage() {
        return R.string.des_dialog_download_ring;
    }

    @Override
    protected int getSecondMessage() {
        return R.string.msg_setting_applied;
    }
}
