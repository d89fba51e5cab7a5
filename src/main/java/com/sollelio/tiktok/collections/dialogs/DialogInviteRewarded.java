/*
 * Rewarded-invite dialog on the purchase layout, 90% wide, with a slide animation. Yes and no
 * broadcast "confirmWatchAds" like the ad dialog, plus inviteRewarded=true so receivers can tell
 * them apart. The purchase button logs an event, asks BillingManager to open the purchase screen
 * and closes without any broadcast.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.tp.inappbilling.billing.BillingManager;

public class DialogInviteRewarded extends DialogConfirm {
    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        Intent intent = new Intent("confirmWatchAds");
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("inviteRewarded", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is 90% of the screen width, for example 1080 px becomes 972 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);

        getWindow().setWindowAnimations(R.style.slide_up_down);

        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView btnPurchase = findViewById(R.id.btn_purchase);
        if (btnPurchase != null) {
            btnPurchase.setOnClickListener(new PurchaseClickListener());
        }
    }

    /**
     * The invite timestamp is updated only when openIapScreen returns true.
     */
    protected void processClickedPurchase() {
        if (BillingManager.getInstance().openIapScreen(this, true, false, 3)) {
            MainApplication.getInstance().updateLastShowInviteFromDetail();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores layoutResID and always inflates the purchase layout.
        super.setContentView(R.layout.activity_dialog_invite_purchase);
    }

    private class PurchaseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Analytics.getInstance().logEvent("e0_iap_click_vip_from_dialog_explain");
            view.setClickable(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> view.setClickable(true), 1000);
            processClickedPurchase();
            // Finishes directly instead of going through processClickedBtn, so a purchase tap
            // sends no "confirmWatchAds" broadcast.
            finish();
        }
    }
}
