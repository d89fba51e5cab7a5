/*
 * Shows a small dialog-styled screen asking the user to add two random numbers, then reports the
 * outcome by broadcasting an "UnlockItem" intent. onCreate builds the question and wires both
 * buttons to one listener. Every exit path funnels into sendResultAndFinish: a button tap, a back
 * press, or a destroy with no result sent yet. It grades the typed answer against expectedAnswer
 * and sends approval and correctness as separate extras. The isResultSent flag keeps onDestroy
 * from sending a second broadcast after a button or back press already sent one.
 */
package com.sollelio.tiktok.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;

import java.util.Random;

public class DialogRingtoneQuestion extends AppCompatActivity {
    /**
     * Set only by a button tap.
     */
    private boolean isApproved = false;
    /**
     * Set once a result is broadcast; onDestroy reads it to decide whether a cancel broadcast is
     * still owed.
     */
    private boolean isResultSent = false;

    protected TextView questionView;
    /**
     * Sum produced by generateQuestion; it is compared with the typed answer when the result is
     * sent.
     */
    private int expectedAnswer = 0;

    /**
     * Each operand comes from nextInt(50), so it is 0 to 49 and the sum is 0 to 98; for 12 and 30
     * the text is "12 + 30 = " and expectedAnswer becomes 42.
     */
    private String generateQuestion() {
        StringBuilder questionBuilder = new StringBuilder();
        Random random = new Random();

        int number1 = random.nextInt(50);
        int number2 = random.nextInt(50);
        this.expectedAnswer = number1 + number2;

        RingtoneCache.logDebug("questionResult = "+expectedAnswer);
        questionBuilder.append(String.valueOf(number1))
                        .append(" + ")
                        .append(String.valueOf(number2))
                        .append(" = ");
        return questionBuilder.toString();
    }

    protected void sendResultAndFinish(Boolean result) {
        boolean isCorrectlyAnswered = false;
        // An empty or non-numeric field makes parseInt throw; the error is logged and the answer
        // counts as incorrect, but the broadcast still goes out.
        try {
            EditText answerEdit = findViewById(R.id.answer);
            int answer = Integer.parseInt(answerEdit.getText().toString());

            if (expectedAnswer == answer) {
                isCorrectlyAnswered = true;
            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }

        String messageName = "UnlockItem";
        Intent intent = new Intent(messageName);
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        intent.putExtra("isApproved", result);
        intent.putExtra("isCorrect", isCorrectlyAnswered);
        this.getApplicationContext().sendBroadcast(intent);

        // Once finishing, onDestroy runs; it broadcasts only when no result was sent yet.
        isResultSent = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sends a not-approved result before the default back handling closes the screen.
        sendResultAndFinish(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the saved state before super.onCreate means nothing is restored after
        // recreation, and a fresh question is generated each time.
        if(savedInstanceState != null){
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the platform rejects
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_question);
        // A tap outside closes the screen without any button press; onDestroy then sends the
        // not-approved result.
        setFinishOnTouchOutside(true);

        View btnCancel = findViewById(R.id.btn_no);
        btnCancel.setOnClickListener(new ButtonClickListener());

        View btnOk = findViewById(R.id.answer_btn);
        btnOk.setOnClickListener(new ButtonClickListener());

        questionView = findViewById(R.id.question_txt);
        questionView.setText(generateQuestion());

        // The yes-button background follows the page source; null or any unmatched value falls
        // back to the home style.
        if(RingtonePlayer.getInstance().getPageSource() != null){
            if(RingtonePlayer.getInstance().getPageSource().equals("collection_ringtone")){
                findViewById(R.id.answer_btn).setBackgroundResource(R.drawable.bg_collection_btn_yes);
            }
            else if(RingtonePlayer.getInstance().getPageSource().equals("profile_collection")){
                findViewById(R.id.answer_btn).setBackgroundResource(R.drawable.bg_profile_btn_yes);
            }
            else {
                findViewById(R.id.answer_btn).setBackgroundResource(R.drawable.bg_home_btn_yes);
            }
        }
        else {
            findViewById(R.id.answer_btn).setBackgroundResource(R.drawable.bg_home_btn_yes);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers exits that skip sendResultAndFinish, such as a tap outside the dialog.
        if (!isResultSent) {
            sendResultAndFinish(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View answerView = findViewById(R.id.answer);
        if (answerView != null) {
            answerView.requestFocus();
        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the answer button counts as approval; btn_no yields false.
            isApproved = (v.getId() == R.id.answer_btn);
            sendResultAndFinish(isApproved);
        }
    }
}
