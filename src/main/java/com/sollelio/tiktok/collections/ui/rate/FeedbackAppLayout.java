/*
 * Collects the reasons a user ticks from six check boxes, with optional free text and contact
 * fields, into a feedback message and hands it to a RateDialogCallback on submit. onFinishInflate
 * looks up the views and wires the buttons, so setCallback and setRateStatus take effect only once
 * they are called before the user submits. The submit handler calls getFeedbackForm, which builds
 * the reason list, wraps it in the email body string and appends device and screen details. The
 * result travels in a Bundle with the star count from setRateStatus and two flags for the
 * hard-to-use and missing-content choices.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.settings.AppSettings;

public class FeedbackAppLayout extends LinearLayout {

    private CheckBox checkBoxFirstReason, checkBoxThirdReason,
            checkBoxDontFindContent, checkBoxOtherInput, checkBoxContactInput;

    private CheckBox checkBoxHardToUse;

    private EditText extraFeedbackInput;
    private EditText contactInput;
    private RateDialogCallback callback;
    /**
     * Star count read from the rating bundle in setRateStatus; stays 0 until then and is sent as
     * FeedbackStarKey.
     */
    private int starRating;

    /**
     * Both flags are set while the user works with the form and reset to false after each submit,
     * so a second submit from the same view starts from false.
     */
    private boolean hardToUseSelected = false, dontFindContentSelected = false;

    public FeedbackAppLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the text in the fixed check box order, one reason per line, whatever order the boxes
     * were ticked in; ticking the third and then the first reason yields the first reason's
     * string, a newline, then the third's. The free text and contact lines are added only while
     * their box is ticked, so text typed into a field whose box was later unticked is left out.
     */
    private String getFeedbackForm() {
        StringBuilder form = new StringBuilder();
        if (checkBoxFirstReason.isChecked()) {
            form.append(getContext().getString(R.string.feedback_reason_first) + "\n");
        }

        if (checkBoxHardToUse.isChecked()) {
            form.append(getContext().getString(R.string.feedback_reason_second) + "\n");
        }

        if (checkBoxThirdReason.isChecked()) {
            form.append(getContext().getString(R.string.feedback_reason_third) + "\n");
        }

        if (checkBoxDontFindContent.isChecked()) {
            // The submit handler reads this flag right after calling this method, so it depends on
            // this side effect; the flag is only cleared by the submit handler, never here.
            dontFindContentSelected = true;
            form.append(getContext().getString(R.string.feedback_reason_fourth) + "\n");
        }

        if (checkBoxOtherInput.isChecked()) {
            form.append(getContext().getString(R.string.feedback_reason_fifth) + ": " + extraFeedbackInput.getText() + "\n");
        }

        if (checkBoxContactInput.isChecked()) {
            form.append(getContext().getString(R.string.email_hint) + ": " + contactInput.getText() + "\n");
        }

        String feedbackTitle = form.toString();
        // The collected reasons become the format argument of email_content_body; with nothing
        // ticked that argument is an empty string.
        String content = this.getContext().getString(R.string.email_content_body, feedbackTitle);

        // Device details appended to the feedback text
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // density is the scale relative to 160 dpi, so multiplying gives dots per inch, e.g. a
        // density of 2.0 gives 320.0.
        float dpi = displayMetrics.density * 160f;
        content += "\n" + "VERSION.RELEASE : " + Build.VERSION.RELEASE + "\nVERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT +
                "\nCPU : " + Build.CPU_ABI +
                "\nManufacturer : " + Build.MANUFACTURER +
                "\nHardware : " + Build.HARDWARE +
                "\nModel : " + Build.MODEL +
                "\nScreen size : " + screenWidth + "x" + screenHeight
                + "\nScreen density : " + dpi;
        return content;
    }

    /**
     * Records whether the hard-to-use box is checked. The flag goes out with the next submit and
     * is cleared after it.
     */
    private void onHardToUseClicked(View v) {
        hardToUseSelected = checkBoxHardToUse.isChecked();


    }

    /**
     * Flips the free text field between GONE and VISIBLE on each click of its box, so the field
     * matches the box only if both start in matching states.
     */
    private void toggleOtherInput(View v) {
        extraFeedbackInput.setVisibility(extraFeedbackInput.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    private void toggleContactInput(View v) {
        contactInput.setVisibility(contactInput.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        extraFeedbackInput = findViewById(R.id.extra_feedback_input);
        contactInput = findViewById(R.id.contact_input);
        checkBoxFirstReason = findViewById(R.id.check_box_reason_first);
        checkBoxHardToUse = findViewById(R.id.check_box_reason_second);
        checkBoxThirdReason = findViewById(R.id.check_box_reason_third);
        checkBoxDontFindContent = findViewById(R.id.check_box_reason_fourth);
        checkBoxOtherInput = findViewById(R.id.check_box_reason_fifth);
        checkBoxContactInput = findViewById(R.id.check_box_reason_sixth);

        // Nothing is built, sent or logged while no callback is set.
        findViewById(R.id.tv_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    AppMetrics.getInstance().logEvent("e2_rate_popup_feedback_submit");
                    Analytics.getInstance().logEvent("e2_rate_popup_feedback_submit");
                    Bundle statusBundle = new Bundle();
                    // getFeedbackForm has to run before the missing-content flag is put below,
                    // because that call is what sets the flag.
                    statusBundle.putString("FeedbackContentKey", getFeedbackForm());
                    statusBundle.putInt("FeedbackStarKey", starRating);
                    statusBundle.putBoolean("ClickFeedbackHardToUseKey", hardToUseSelected);
                    statusBundle.putBoolean("ClickFeedbackDontFindContentKey", dontFindContentSelected);
                    // This layout passes the same code 4 to both the positive and the negative
                    // callback.
                    callback.onClickPositiveButton(4, statusBundle);
                    hardToUseSelected = false;
                    dontFindContentSelected = false;
                }
            }
        });

        findViewById(R.id.dismiss_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickNegativeButton(4);
                }
            }
        });

        // Only the hard-to-use, other-reason and contact boxes get click listeners; the remaining
        // boxes are read only when the form is built.
        if (checkBoxHardToUse != null) {
            checkBoxHardToUse.setOnClickListener(v -> onHardToUseClicked(v));
        }

        if (checkBoxOtherInput != null) {
            checkBoxOtherInput.setOnClickListener(v -> toggleOtherInput(v));
        }

        if (checkBoxContactInput != null) {
            checkBoxContactInput.setOnClickListener(v -> toggleContactInput(v));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The show events are logged once per inflation, not each time the view becomes visible.
        AppMetrics.getInstance().logEvent("e2_rate_popup_feedback_show");
        Analytics.getInstance().logEvent("e2_rate_popup_feedback_show");
    }

    public void setCallback(RateDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * getInt gives 0 when StarCountKey is absent. Any value other than 4 stores rate_app_key as
     * true: 2 or an absent key stores it, 4 leaves the setting unchanged.
     */
    public void setRateStatus(Bundle bundle) {
        starRating = bundle.getInt("StarCountKey");
        if (starRating != 4) {
            AppSettings.getInstance().saveSetting("rate_app_key", Boolean.TRUE);
        }
    }
}
