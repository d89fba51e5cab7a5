/*
 * Exit dialog that asks the user to rate the app. "No" stores dontshowagain and swaps in a
 * feedback form in place. "Yes" stores the same setting, shows a thank-you toast and opens the app
 * page through AppRater. "Later" stores false. Send, Cancel, Yes and Later end with
 * finishAffinity. onDestroy then sets MainActivity's rater flag, and feedback text goes out on a
 * background AsyncTask.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelio.tiktok.collections.MainActivity;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.settings.AppSettings;
import org.pelvoria.apprater.AppRater;

public class DialogExitActivity extends AppCompatActivity {
    /**
     * Action labels compared with equals in RateButtonListener to route each click.
     */
    private final String RATE_LATER = "Later";
    private final String RATE_YES = "Yes";
    private final String RATE_NO = "No";
    private final String RATE_SEND = "Send";
    private final String RATE_CANCEL = "Cancel";
    private TextView btnLater, btnYes, btnNo, btnSend, btnCancel;

    private EditText feedback;

    /**
     * All five buttons and the feedback field must exist in activity_dialog_exit, since none of
     * the lookups is null-checked.
     */
    private void initView() {
        feedback = findViewById(R.id.edt_feedback);
        btnNo = findViewById(R.id.btn_rate_no);
        btnNo.setOnClickListener(new RateButtonListener(RATE_NO));
        btnYes = findViewById(R.id.btn_rate_yes);
        btnYes.setOnClickListener(new RateButtonListener(RATE_YES));
        btnLater = findViewById(R.id.btn_later_yes);
        btnLater.setOnClickListener(new RateButtonListener(RATE_LATER));
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new RateButtonListener(RATE_SEND));
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new RateButtonListener(RATE_CANCEL));
        // Yes and Send share a background chosen by page source; a null page source uses the home
        // selector.
        if (RingtonePlayer.getInstance().getPageSource() != null) {
            if (RingtonePlayer.getInstance().getPageSource().equals("collection_ringtone")) {
                btnYes.setBackgroundResource(R.drawable.button_play_full_ring_normal_selector);
                btnSend.setBackgroundResource(R.drawable.button_play_full_ring_normal_selector);
            } else if (RingtonePlayer.getInstance().getPageSource().equals("profile_collection")) {
                btnYes.setBackgroundResource(R.drawable.button_play_full_ring_profile_normal_selector);
                btnSend.setBackgroundResource(R.drawable.button_play_full_ring_profile_normal_selector);
            } else {
                btnYes.setBackgroundResource(R.drawable.button_play_full_ring_home_normal_selector);
                btnSend.setBackgroundResource(R.drawable.button_play_full_ring_home_normal_selector);
            }
        }
        else {
            btnYes.setBackgroundResource(R.drawable.button_play_full_ring_home_normal_selector);
            btnSend.setBackgroundResource(R.drawable.button_play_full_ring_home_normal_selector);
        }
    }

    /**
     * Switches to the feedback step without closing: Send, Cancel and the text field appear, the
     * rating buttons are hidden and the description text is replaced.
     */
    private void showFeedBack() {
        btnSend.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);

        btnLater.setVisibility(View.GONE);
        btnYes.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);

        feedback.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.description)).setText(getString(R.string.msg_feedback));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog_exit);
        // The dialog is 70% of the screen width.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);

        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the finishAffinity paths and the back key.
        MainActivity.setIsShowRater(true);
        super.onDestroy();
    }

    /**
     * A static nested class holds no implicit reference to the activity; the text is sent with the
     * stored user email and the fixed values "" and 0.
     */
    private static class FeedbackSendTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            // Only strings[0] is read, and the Send branch passes exactly one string.
            RingtoneRepository.sendFeedback(strings[0], AppSettings.getInstance().getUserEmail(), "", 0);
            return null;
        }
    }

    private class RateButtonListener implements View.OnClickListener {

        private String action = "";

        private RateButtonListener(String action) {
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            Activity activity = DialogExitActivity.this;

            // No is the only branch that returns without finishing, leaving the user on the
            // feedback step.
            if (action.equals(RATE_NO)) {
                showFeedBack();
                AppSettings.getInstance().putSetting("dontshowagain", true);
                return;
            }

            if (action.equals(RATE_YES)) {
                AppSettings.getInstance().putSetting("dontshowagain", true);
                Toast.makeText(activity, R.string.txt_thankyou, Toast.LENGTH_LONG).show();
                AppRater.openAppPage(activity, activity.getPackageName());
                Analytics.getInstance().logValueEvent("ClickRateApp", 1);
            } else if (action.equals(RATE_LATER)) {
                // Later stores false, while Yes and No store true.
                AppSettings.getInstance().putSetting("dontshowagain", false);
                Toast.makeText(activity, R.string.txt_thankyou, Toast.LENGTH_LONG).show();
            } else if (action.equals(RATE_SEND)) {
                String _feedback = feedback.getText().toString();
                // Whitespace-only text such as "   " trims to length 0 and is not sent, but the
                // thank-you toast still shows.
                if (!TextUtils.isEmpty(_feedback) && _feedback.trim().length() > 0) {
                    new FeedbackSendTask().execute(_feedback);
                }
                Toast.makeText(activity, R.string.txt_thankyou, Toast.LENGTH_LONG).show();
            } else if (action.equals(RATE_CANCEL)) {
                Toast.makeText(activity, R.string.txt_thankyou, Toast.LENGTH_LONG).show();
            } else {
                // An unknown label does nothing and keeps the dialog open.
                return;
            }
            // Closes this activity and the activities below it in the task that share its
            // affinity.
            finishAffinity();
        }
    }
}
