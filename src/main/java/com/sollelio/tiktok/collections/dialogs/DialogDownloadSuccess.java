/*
 * Download-complete dialog built directly on AppCompatActivity, with its own layout and a "don't
 * show again" checkbox. Taps on the checkbox or the red dot only update dontShowAgain. Yes, no and
 * back each send one "UnlockItem" broadcast carrying the runtime class name, the choice and the
 * current flag, then finish. The yes background follows the RingtonePlayer page source, falling
 * back to the home selector.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.player.RingtonePlayer;

public class DialogDownloadSuccess extends AppCompatActivity {

    /**
     * Mirrors the checkbox, but is refreshed only when the checkbox or red dot is clicked, so it
     * stays false until one of them is tapped.
     */
    protected boolean dontShowAgain = false;
    private CheckBox dontShowAgainCheck;

    protected int getFirstMessage() {
        return R.string.des_dialog_download_ring;
    }

    protected int getSecondMessage() {
        return R.string.msg_setting_applied;
    }

    @Override
    public void onBackPressed() {
        processClickedBtn(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog_download_ring);
        setFinishOnTouchOutside(true);
        // The dialog is 70% of the screen width, for example 1080 px becomes 756 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);

        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.btn_no).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.btn_yes).setOnClickListener(new ButtonClickListener());

        dontShowAgainCheck = findViewById(R.id.dont_show_again);
        dontShowAgainCheck.setOnClickListener(new ButtonClickListener());
        // A red-dot tap re-reads the checkbox without toggling it.
        findViewById(R.id.red_dot).setOnClickListener(new ButtonClickListener());

        TextView firstMessage = findViewById(R.id.description);
        firstMessage.setText(getFirstMessage());

        TextView secondMessage = findViewById(R.id.tv_second_des);
        secondMessage.setText(getSecondMessage());
        if (RingtonePlayer.getInstance().getPageSource() != null) {
            if (RingtonePlayer.getInstance().getPageSource().equals("collection_ringtone")) {
                findViewById(R.id.btn_yes).setBackgroundResource(R.drawable.button_play_full_ring_normal_selector);
            } else if (RingtonePlayer.getInstance().getPageSource().equals("profile_collection")) {
                findViewById(R.id.btn_yes).setBackgroundResource(R.drawable.button_play_full_ring_profile_normal_selector);
            } else {
                findViewById(R.id.btn_yes).setBackgroundResource(R.drawable.button_play_full_ring_home_normal_selector);
            }
        }
        else {
            // Unlike DialogConfirm, a null page source also gets the home selector.
            findViewById(R.id.btn_yes).setBackgroundResource(R.drawable.button_play_full_ring_home_normal_selector);
        }
    }

    protected void processClickedBtn(Boolean isApproved) {
        // SendFrom uses the runtime class, so DialogDownloadRingSuccess reports its own name.
        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("dontShowAgain", dontShowAgain);
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The checkbox and red dot only update the flag and leave the dialog open; any other
            // id closes it, with btn_yes approving.
            if (view.getId() == R.id.dont_show_again || view.getId() == R.id.red_dot) {
                dontShowAgain = dontShowAgainCheck.isChecked();
            } else {
                processClickedBtn(view.getId() == R.id.btn_yes);
            }
        }
    }
}
