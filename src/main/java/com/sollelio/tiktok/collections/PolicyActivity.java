/*
 * Shows either the privacy text or the FAQ on one screen, chosen by the string extra KEY_POLICY
 * that afterOnCreate reads. That one key selects both the title string and an asset file, whose
 * text is rendered as HTML. POLICY and KEY_POLICY hold the same string, so "key_policy" is both
 * the extra's name and the value that selects the privacy text.
 */
package com.sollelio.tiktok.collections;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollelio.tiktok.collections.core.RingtoneCache;

import java.io.IOException;

public class PolicyActivity extends BaseAdsActivity {

    public static final String POLICY = "key_policy";
    public static final String FAQ = "key_faq";

    private final String DIR_FILE_POLICY = "policy";
    private final String DIR_FILE_FAQ = "faq";

    public static final String KEY_POLICY = "key_policy";

    /**
     * An unrecognised key returns "" at once, without opening any asset.
     */
    private String getInfo(String keyPolicy) {
        String filePath;
        if (POLICY.equals(keyPolicy)) {
            filePath = DIR_FILE_POLICY;
        } else if (keyPolicy.equals(FAQ)) {
            filePath = DIR_FILE_FAQ;
        } else {
            return "";
        }
        return readData(filePath);
    }

    /**
     * An IOException is only printed and "" is returned, so a missing asset shows an empty body
     * instead of crashing the screen.
     */
    private String readData(String path) {
        String result = "";
        try {
            result = RingtoneCache.readStreamToString(getApplicationContext().getAssets().open(path));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Any other key gives an empty title.
     */
    private String setTitlePolicy(String keyPolicy) {
        if (keyPolicy.equals(POLICY)) {
            return getString(R.string.txt_data_privacy);
        } else if (keyPolicy.equals(FAQ)) {
            return getString(R.string.txt_faqs);
        }
        return "";
    }

    @Override
    public String getAdaptiveBannerAdId() {
        return getString(R.string.adaptive_banner_default);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_policy);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide(); //hiding default title bar
        }
        Intent intent = getIntent();
        String keyPolicy = intent.getStringExtra(KEY_POLICY);
        // Without the extra, the title and body keep whatever the layout gives them.
        if (keyPolicy != null) {
            ((TextView) findViewById(R.id.titleActivity)).setText(setTitlePolicy(keyPolicy));
            ((TextView) findViewById(R.id.policyText)).setText(Html.fromHtml(getInfo(keyPolicy)));
        }

    }

    public void clickBack(View view) {
        super.onBackPressed();
    }

}
