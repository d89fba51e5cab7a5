/*
 * A form that asks for a new ringtone or for an update to one, with name, singer and email fields
 * and two toggle choices. afterOnCreate inflates the layout and calls init, which wires the
 * listeners, applies the initial toggle style and pre-fills the saved email. clickSubmit checks
 * the network, validates the fields, stores the email, then posts a RequestRing as JSON in the
 * background. When the reply arrives it shows a toast and closes the screen. The field
 * isRequestUpdate is shared by onClick, changeStyleButtonSelected and isNewRing, so the
 * highlighted option and the type that is sent always agree.
 */
package com.sollelio.tiktok.collections;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.model.RequestRing;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.gson.Gson;
import com.tpmonitoring.metrics.MetricsCallback;

import metrics.sender.HttpSender;

public class RequestRingtoneActivity extends BaseAdsActivity implements View.OnFocusChangeListener {

    private EditText mEdtName;
    private EditText mEdtSinger;
    private EditText mEdtMail;
    /**
     * Starts false, so "new" is the selected option until the user taps the update choice.
     */
    private boolean isRequestUpdate = false;

    /**
     * The selected option gets the request-button background and white semibold text. The other
     * option's image is cleared with resource 0 and its text is drawn grey in the regular face.
     */
    private void changeStyleButtonSelected() {
        if (isRequestUpdate) {
            ((ImageView) findViewById(R.id.ivSelect)).setImageResource(0);
            ((TextView) findViewById(R.id.tvNew)).setTextColor(getColorFromResourceId(R.color.color_text_not_selected));
            ((TextView) findViewById(R.id.tvNew)).setTypeface(RingtoneCache.getRegularTypeface(this));

            ((ImageView) findViewById(R.id.ivSelectUp)).setImageResource(R.drawable.bg_btn_send_request);
            ((TextView) findViewById(R.id.tvUpdate)).setTextColor(getColorFromResourceId(R.color.white));
            ((TextView) findViewById(R.id.tvUpdate)).setTypeface(RingtoneCache.getSemiboldTypeface(this));
        } else {
            ((ImageView) findViewById(R.id.ivSelect)).setImageResource(R.drawable.bg_btn_send_request);
            ((TextView) findViewById(R.id.tvNew)).setTextColor(getColorFromResourceId(R.color.white));
            ((TextView) findViewById(R.id.tvNew)).setTypeface(RingtoneCache.getSemiboldTypeface(this));

            ((ImageView) findViewById(R.id.ivSelectUp)).setImageResource(0);
            ((TextView) findViewById(R.id.tvUpdate)).setTextColor(getColorFromResourceId(R.color.color_text_not_selected));
            ((TextView) findViewById(R.id.tvUpdate)).setTypeface(RingtoneCache.getRegularTypeface(this));
        }
    }

    /**
     * Context.getColor only exists from API 23 (M), so older devices use the deprecated
     * Resources.getColor.
     */
    private int getColorFromResourceId(int colorId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getResources().getColor(colorId);
        }
        return getColor(colorId);
    }

    private void init() {
        mEdtName = findViewById(R.id.name);
        mEdtSinger = findViewById(R.id.singer);
        mEdtMail = findViewById(R.id.mail);

        mEdtName.setOnFocusChangeListener(this);
        mEdtSinger.setOnFocusChangeListener(this);
        mEdtMail.setOnFocusChangeListener(this);

        // The image and the label of each option both route to onClick, so tapping either one
        // switches the choice.
        findViewById(R.id.ivSelect).setOnClickListener(this);
        findViewById(R.id.tvNew).setOnClickListener(this);
        findViewById(R.id.ivSelectUp).setOnClickListener(this);
        findViewById(R.id.tvUpdate).setOnClickListener(this);

        // Styles the buttons once before any tap so the screen matches the initial "new" state.
        changeStyleButtonSelected();

        // Pre-fills the email stored by an earlier submit, which clickSubmit saves.
        String savedEmail = AppSettings.getInstance().getUserEmail();
        if (!TextUtils.isEmpty(savedEmail)) {
            mEdtMail.setText(savedEmail);
        }

        // Records this screen as the app-wide current source; clickSubmit later reads it back for
        // the screen-open metric.
        MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.REQUEST_NEW_RINGTONE);
        RingtoneCache.trackOpenScreen();
    }

    /**
     * The type string sent in the request, "update" or "new", follows the toggle.
     */
    private String isNewRing() {
        if (isRequestUpdate) {
            return "update";
        }
        return "new";
    }

    /**
     * Resets the font to regular as well, since focus handling may have left this field semibold.
     */
    private void reSetEditText(EditText editText) {
        editText.setText("");
        editText.setTypeface(RingtoneCache.getRegularTypeface(getApplicationContext()));
    }

    /**
     * Clears name and singer but keeps the email, so the same address is ready for the next
     * request, and moves focus back to the name field.
     */
    private void reset() {
        mEdtName.setText("");
        mEdtName.requestFocus();
        reSetEditText(mEdtSinger);
    }

    @Override
    public String getAdaptiveBannerAdId() {
        return getString(R.string.adaptive_banner_default);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_ringtone);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide(); //hiding default title bar
        }
        init();
        initAds();
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }

    public void clickSubmit(View view) {

        // Without a network the form is left as it is and only a toast is shown.
        if (!org.pelvoria.apprater.AppUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
            return;
        }
        // Hides the error markers left by an earlier attempt before checking again.
        findViewById(R.id.errName).setVisibility(View.GONE);
        findViewById(R.id.txtErrName).setVisibility(View.GONE);
        findViewById(R.id.errMail).setVisibility(View.GONE);
        findViewById(R.id.txtErrMail).setVisibility(View.GONE);

        boolean isAllow = true;

        // Both checks run before returning, so the email and name errors can show together. The
        // name check comes second, so when both fail the focus ends on the name field.
        if (!RingtoneCache.isValidEmail(mEdtMail.getText().toString())) {
            isAllow = false;
            findViewById(R.id.errMail).setVisibility(View.VISIBLE);
            findViewById(R.id.txtErrMail).setVisibility(View.VISIBLE);
            mEdtMail.requestFocus();
        }
        if (org.pelvoria.apprater.AppUtils.isBlank(mEdtName.getText().toString())) {
            isAllow = false;
            findViewById(R.id.errName).setVisibility(View.VISIBLE);
            findViewById(R.id.txtErrName).setVisibility(View.VISIBLE);
            mEdtName.requestFocus();
        }
        if (!isAllow) {
            return;
        }

        // The email is saved before the post is queued, so it is pre-filled next time even if the
        // send never completes.
        AppSettings.getInstance().setUserEmail(mEdtMail.getText().toString());

        String FCMToken = AppSettings.getInstance().getStringOrEmpty("FcmToken");

        // Null text is turned into "" so the JSON never carries null for these fields.
        String name = mEdtName.getText() == null ? "" : mEdtName.getText().toString();
        String singer = mEdtSinger.getText() == null ? "" : mEdtSinger.getText().toString();
        String email = mEdtMail.getText() == null ? "" : mEdtMail.getText().toString();

        RequestRing requestRing = new RequestRing();
        requestRing.setAppId(RingtoneCache.appId)
                .setLang(ServerConfig.getInstance().getLangCountry())
                .setMobileId(MainApplication.ANDROID_ID)
                .setFCMToken(FCMToken)
                .setTitle(name)
                .setSinger(singer)
                .setEmail(email)
                .setType(isNewRing());

        // The callback switches to runOnUiThread because the toast and finish() must run on the
        // main thread.
        HttpSender.postJsonAsync(ServerConfig.getInstance().newConfigUrl().build(), new Gson().toJson(requestRing), new MetricsCallback() {
            @Override
            public void onResult(String result) {
                RingtoneCache.logDebug("TP Monitoring", "Result post status:\n" + result);
                runOnUiThread(() -> showResultAndFinish());
            }

            private void showResultAndFinish() {
                Toast.makeText(RequestRingtoneActivity.this, getString(R.string.msg_send_ok), Toast.LENGTH_LONG).show();
                finish();
            }
        });

        // The form is cleared right after the post is queued, without waiting for the result.
        reset();

        isUserRequested = true;

        // The current source was set to the request screen in init, unless another screen has
        // changed it since.
        String currentScreen = RingtoneCache.getScreenName(MainApplication.getInstance().getCurrFrom());

        Analytics.getInstance().logEvent("e2_request_new_ringtone");

        AppMetrics.getInstance().logScreenOpen(currentScreen);
    }

    @Override
    public void onClick(View view) {
        // A view id not listed leaves the flag as it is, but the style is still reapplied.
        switch (view.getId()) {
            case R.id.ivSelect:
            case R.id.tvNew:
                isRequestUpdate = false;
                break;
            case R.id.ivSelectUp:
            case R.id.tvUpdate:
                isRequestUpdate = true;
                break;
        }
        changeStyleButtonSelected();
    }

    @Override
    public void onPause() {
        super.onPause();
        RingtonePlayer.getInstance().pause();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        int id = R.id.mail;
        switch (view.getId()) {
            case R.id.name:
                id = R.id.name;
                break;
            case R.id.singer:
                id = R.id.singer;
                break;
            case R.id.mail:
                id = R.id.mail;
                break;
            default:
                return;
        }
        setEditTextClick(findViewById(id));
    }

    /**
     * Sets all three fields to regular first, so only the given field ends up semibold.
     */
    private void setEditTextClick(EditText editText) {
        mEdtName.setTypeface(RingtoneCache.getRegularTypeface(getApplicationContext()));
        mEdtSinger.setTypeface(RingtoneCache.getRegularTypeface(getApplicationContext()));
        mEdtMail.setTypeface(RingtoneCache.getRegularTypeface(getApplicationContext()));

        editText.setTypeface(RingtoneCache.getSemiboldTypeface(getApplicationContext()));
    }
}
