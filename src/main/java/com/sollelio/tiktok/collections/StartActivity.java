package com.sollelio.tiktok.collections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The launcher: waits until the application has loaded its config, then opens MainActivity.
 * The app-open ad ends it through callFinish() when it is dismissed.
 */
public class StartActivity extends BaseActivity {
    /**
     * The config flag is checked on the main thread every 200 ms until the application reports it
     * done.
     */
    private static final long POLL_MILLIS = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both the poll and the app-open ad can call callFinish; this flag lets only the first call
     * open MainActivity.
     */
    private boolean finished;

    private final Runnable waitForConfig = new Runnable() {
        @Override
        public void run() {
            if (MainApplication.getInstance().isLoadConfigDone()) {
                callFinish();
            } else {
                handler.postDelayed(this, POLL_MILLIS);
            }
        }
    };

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        MainApplication.getInstance().setActiveActivity(true);
        handler.post(waitForConfig);
    }

    public void callFinish() {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(waitForConfig);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
            // Local notifications name their action under this key; MainActivity reads onSearchKey.
            String localAction = getIntent().getStringExtra("local_notify_action");
            if (localAction != null) {
                intent.putExtra("onSearchKey", localAction);
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending poll so it cannot run after the activity is destroyed.
        handler.removeCallbacks(waitForConfig);
        super.onDestroy();
    }
}
