/*
 * Shows the ad-watch confirmation as a full-width sheet at the bottom of the screen, using the
 * dark layout with a slide animation. The first message is rendered as HTML. The user's choice
 * goes out as a "confirmWatchAds" broadcast with an isApproved extra, through the base class click
 * handling.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.ViewGroup;

import com.sollelio.tiktok.collections.R;

public class DiaglogConfirmWatchAds extends DialogConfirm {
    /**
     * Picks the HTML parser by API level: from API 24 the compact mode flag is passed, and older
     * releases fall back to the single-argument form.
     */
    private Spanned getSpannedText(String str) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);
        }
        return Html.fromHtml(str);
    }

    @Override
    protected int getFirstMessage() {
        return R.string.des_ads_first;
    }

    @Override
    protected Intent getIntentBroadCast(boolean isApproved) {
        Intent intent = new Intent("confirmWatchAds");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;

        getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        getWindow().setWindowAnimations(R.style.slide_up_down);

        // Replaces the 70%-width layout set by the base onCreate with the full screen width.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Runs after super.onCreate, which has already bound firstMessage and set it to plain
        // text, so this call overwrites that text with the HTML-rendered string.
        firstMessage.setText(getSpannedText(getBaseContext().getString(getFirstMessage())));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores layoutResID, so whatever getContentView() returns to the base onCreate, the dark
        // layout is always the one inflated.
        super.setContentView(R.layout.activity_dialog_confirm_dark);
    }
}
