/*
 * Base activity for the small yes/no dialogs. Subclasses supply the layout, two message strings
 * and the broadcast Intent, and this class binds the views, sizes the window and turns a choice
 * into an app-wide broadcast followed by finish(). Button clicks and the back key both lead to
 * processClickedBtn, which asks the subclass for getIntentBroadCast(isApproved). Subclasses must
 * call the setTitle, setDescription and button-text helpers only after super.onCreate, because the
 * view fields are bound there. The yes button's background follows the RingtonePlayer page source.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.player.RingtonePlayer;

public abstract class DialogConfirm extends AppCompatActivity {

    /**
     * Bound in onCreate and null when the layout has no such id; setTextButtonYes and
     * setTextButtonNO need layouts that contain these buttons.
     */
    private TextView btnYes, btnNo;
    /**
     * Protected so subclasses can replace its text after super.onCreate, as DiaglogConfirmWatchAds
     * does with HTML.
     */
    protected TextView firstMessage;
    /**
     * Optional views that the setters below reveal only when the current layout contains them.
     */
    protected TextView title1, description1, title2, description2;

    /**
     * Overridable layout id, passed by onCreate to setContentView, which subclasses may also
     * override to ignore it.
     */
    @LayoutRes
    protected int getContentView() {
        return R.layout.activity_dialog_confirm;
    }
    protected int getFirstMessage() {
        return R.string.msg_confirm_view_ads;
    }
    /**
     * A null result makes processClickedBtn skip the broadcast but still finish the activity.
     */
    protected abstract Intent getIntentBroadCast(boolean isApproved);
    protected int getSecondMessage() {
        return R.string.msg_require_connect_network;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a rejection: the isApproved=false broadcast is sent before the activity
        // closes.
        processClickedBtn(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Empties any saved state before the superclass sees it, so nothing from a previous
        // instance is restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(getContentView());
        setFinishOnTouchOutside(true);
        // Outside touches are delivered to this window as ACTION_OUTSIDE events.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // The dialog is 70% of the screen width, for example 1080 px becomes 756 px; several
        // subclasses resize it after super.onCreate.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);

        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each lookup below is null-checked because subclass layouts may leave out the view.
        firstMessage = findViewById(R.id.description);
        if (firstMessage != null) {
            firstMessage.setText(getFirstMessage());
        }

        TextView secondMessage = findViewById(R.id.tv_second_des);
        if (secondMessage != null) {
            secondMessage.setText(getSecondMessage());
        }

        title1 = findViewById(R.id.tv_title1);
        title2 = findViewById(R.id.tv_title2);

        description1 = findViewById(R.id.description1);
        description2 = findViewById(R.id.description2);

        btnNo = findViewById(R.id.btn_no);
        if (btnNo != null) {
            btnNo.setOnClickListener(new ButtonClickListener());
        }
        btnYes = findViewById(R.id.btn_yes);
        if (btnYes != null) {
            btnYes.setOnClickListener(new ButtonClickListener());
        }
        // With no page source, the background from the layout is kept.
        if (RingtonePlayer.getInstance().getPageSource() != null) {
            // "collection_ringtone" and "profile_collection" get their own selectors, and any
            // other non-null value gets the home selector.
            if (RingtonePlayer.getInstance().getPageSource().equals("collection_ringtone")) {
                btnYes.setBackgroundResource(R.drawable.button_play_full_ring_normal_selector);
            } else if (RingtonePlayer.getInstance().getPageSource().equals("profile_collection")) {
                btnYes.setBackgroundResource(R.drawable.button_play_full_ring_profile_normal_selector);
            } else {
                btnYes.setBackgroundResource(R.drawable.button_play_full_ring_home_normal_selector);
            }
        }
    }

    /**
     * Returning false without calling the superclass means Activity's own touch handling, where
     * setFinishOnTouchOutside takes effect, is not run.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return false;
    }

    /**
     * Shared exit path for the buttons and the back key: the subclass intent is sent through the
     * application context, then the activity finishes.
     */
    protected void processClickedBtn(boolean isApproved) {
        Intent intent = getIntentBroadCast(isApproved);
        if (intent != null) {
            getApplicationContext().sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Shows the view, which may start hidden in the layout, and does nothing when the layout has
     * no such view.
     */
    protected void setDescription1(@StringRes int string) {
        if (description1 != null) {
            description1.setVisibility(View.VISIBLE);
            description1.setText(getString(string));
        }
    }

    protected void setDescription2(@StringRes int string) {
        if (description2 != null) {
            description2.setVisibility(View.VISIBLE);
            description2.setText(getString(string));
        }
    }

    /**
     * Has no null check, unlike the title and description setters, so it needs a layout with
     * btn_no.
     */
    protected void setTextButtonNO(@StringRes int string) {  btnNo.setText(getString(string));   }

    protected void setTextButtonYes(@StringRes int string) {
        btnYes.setText(getString(string));
    }

    protected void setTitle1(@StringRes int string) {
        if (title1 != null) {
            title1.setVisibility(View.VISIBLE);
            title1.setText(getString(string));
        }
    }

    protected void setTitle2(@StringRes int string) {
        if (title2 != null) {
            title2.setVisibility(View.VISIBLE);
            title2.setText(getString(string));
        }
    }

    /**
     * Both buttons share this listener, and the clicked view's id decides the result.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Disables the tapped view for 1000 ms on the main looper so a rapid second tap is
            // ignored.
            view.setClickable(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> view.setClickable(true), 1000);
            // Any id other than btn_yes counts as a rejection.
            processClickedBtn(view.getId() == R.id.btn_yes);
        }
    }
}
