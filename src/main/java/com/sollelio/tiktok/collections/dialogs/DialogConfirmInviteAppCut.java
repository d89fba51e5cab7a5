/*
 * Full-screen invite prompt on its own layout. Both the install button and tv_close lead to
 * processClickedBtn. Before the "confirmInviteCut" broadcast is built, getIntentBroadCast logs an
 * analytics event and an app-metrics event tagged "afterdown".
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.session.AppMetrics;

public class DialogConfirmInviteAppCut extends DialogConfirm {

    private void onApproveClicked(View view) {
        processClickedBtn(true);
    }

    private void onRejectClicked(View view) {
        processClickedBtn(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_dialog_confirm_invite_cut;
    }

    /**
     * Logging sits in the intent factory, so it fires once per processClickedBtn call, and a back
     * press logs a skip.
     */
    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        if (isApproved) {
            Analytics.getInstance().logEvent("e2_invite_app_install");
            AppMetrics.getInstance().logInviteApp("install", "afterdown");
        } else {
            Analytics.getInstance().logEvent("e2_invite_app_skip");
            AppMetrics.getInstance().logInviteApp("skip", "afterdown");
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

        setTextButtonYes(R.string.install);

        // Replaces the base ButtonClickListener on btn_yes, so the 1000 ms repeat-tap guard no
        // longer applies; tv_close acts as the reject button.
        findViewById(R.id.btn_yes).setOnClickListener(view -> onApproveClicked(view));
        findViewById(R.id.tv_close).setOnClickListener(view -> onRejectClicked(view));
    }
}
