package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelio.tiktok.collections.R;

/**
 * Asks the user whether to unlock an item and reports the answer as an "UnlockItem" broadcast
 * tagged with this class's simple name and an "isApproved" flag.
 */
public class DialogUnlockItem extends AppCompatActivity {

    protected TextView textMessage;
    private boolean clickYesButton = false;
    private boolean isResultSent = false;

    protected int getTextMessageId() {
        return R.string.message_to_unlock_item;
    }
    @Override
    public void onBackPressed() {
        processClickedBtn(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is emptied before restore, so a recreated dialog always starts fresh instead
        // of restoring old view state.
        if (savedInstanceState != null)
            savedInstanceState.clear();

        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock_item);
        setFinishOnTouchOutside(true);
        findViewById(R.id.button_no).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.button_ok).setOnClickListener(new ButtonClickListener());
        textMessage = findViewById(R.id.body);
        textMessage.setText(getTextMessageId());
    }

    @Override
    protected void onDestroy() {
        // A dismissal that sent no result yet (touch outside, system finish) is reported as a
        // refusal, so every open dialog ends with exactly one broadcast.
        if (!isResultSent)
            processClickedBtn(false);

        super.onDestroy();
    }

    protected void processClickedBtn(Boolean isApproved) {
        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", DialogUnlockItem.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        getApplicationContext().sendBroadcast(intent);
        isResultSent = true;
        finish();
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Whichever button was tapped, its result is the one broadcast; onDestroy, which runs
            // after finish, sends no second one.
            clickYesButton = (v.getId() == R.id.button_ok);
            processClickedBtn(clickYesButton);
        }
    }
}
