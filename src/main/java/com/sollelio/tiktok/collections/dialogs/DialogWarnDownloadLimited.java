/*
 * Shows a download-limit warning as a centred window 95% of the screen wide; its cancel action
 * just finishes the activity.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelio.tiktok.collections.R;

public class DialogWarnDownloadLimited extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.warning_download_limited);
        // For example, a 1080-pixel-wide display gives 1026, truncated toward zero by the int
        // cast.
        int width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.95);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.cancel_action).setOnClickListener(ignore -> closeDialog(ignore));
    }

    private void closeDialog(View view) {
        finish();
    }
}
