/*
 * Same invite layout and "confirmInviteCut" broadcast as DialogConfirmInviteAppCut, but its events
 * are tagged "interfail". Only tv_close is rewired here, so btn_yes keeps the base listener, its
 * 1000 ms guard and its layout label.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.session.AppMetrics;

public class DialogInviteAppCutWhenShowInterFail extends DialogConfirm {

    private void onRejectClicked(View view) {
        processClickedBtn(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_dialog_confirm_invite_cut;
    }

    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        if (isApproved) {
            Analytics.getInstance().logEvent("e2_invite_app_install");
            AppMetrics.getInstance().logInviteApp("install", "interfail");
        } else {
            Analytics.getInstance().logEvent("e2_invite_app_skip");
            AppMetrics.getInstance().logInviteApp("skip", "interfail");
        }
        Intent intent = new Intent("confirmInviteCut");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Full width and MATCH_PARENT height replace the base 70%-wide, wrap-content size.
        getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        setFinishOnTouchOutside(true);
        findViewById(R.id.tv_close).setOnClickListener(view -> onRejectClicked(view));
    }
}
