/*
 * Shows hard-to-use reasons as check boxes in a RecyclerView and, on submit, sends the ticked ones
 * to a RateDialogCallback as formatted feedback text. The inner adapter owns the ticked state as a
 * set of positions that its check box listeners update, and getFeedbackForm reads that set through
 * getCheckedReasons when the submit button fires. Both buttons pass code 5 and do nothing while no
 * callback is set.
 */
package com.sollelio.tiktok.collections.ui.rate;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.session.AppMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackHardToUseLayout extends LinearLayout {

    private RateDialogCallback callback;
    private HardToUseAdapter reasonAdapter;

    public FeedbackHardToUseLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void onSubmitClicked(View v) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putString("FeedbackHardToUseContentKey", getFeedbackForm());
            callback.onClickPositiveButton(5, bundle);
        }
    }

    private void onCancelClicked(View v) {
        if (callback != null) {
            callback.onClickNegativeButton(5);
        }
    }

    /**
     * Joins the ticked reason texts one per line and formats them into email_content_body; with no
     * adapter or nothing ticked the argument is an empty string.
     */
    private String getFeedbackForm() {
        String feedbackContent = "";

        if (reasonAdapter != null) {
            List<String> reasons = reasonAdapter.getCheckedReasons();
            StringBuilder reasonBuilder = new StringBuilder();
            for (String reason : reasons) {
                reasonBuilder.append(reason + "\n");
            }
            feedbackContent = reasonBuilder.toString();
        }

        return getContext().getString(R.string.email_content_body, feedbackContent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView recyclerView = findViewById(R.id.hard_to_use_reason_container);
        findViewById(R.id.tv_submit).setOnClickListener(v -> onSubmitClicked(v));
        findViewById(R.id.dismiss_button).setOnClickListener(v -> onCancelClicked(v));
        reasonAdapter = new HardToUseAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(reasonAdapter);
    }

    public void setCallback(RateDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * reasonTexts and reasonKeys are parallel resource arrays matched by index: the text at a
     * position is shown on the row, and the key at the same position names that row's analytics
     * events.
     */
    private class HardToUseAdapter extends RecyclerView.Adapter<HardToUseAdapter.ReasonViewHolder> {

        private List<String> reasonTexts, reasonKeys;
        /**
         * Holds only ticked positions; unticking deletes the entry instead of storing false, so
         * every key present means a ticked row.
         */
        private SparseBooleanArray checkedPositions = new SparseBooleanArray();

        HardToUseAdapter() {
            String[] arrays = getResources().getStringArray(R.array.feedback_reasons);
            String[]keys = getResources().getStringArray(R.array.feedback_events_hard_to_use);
            reasonTexts = Arrays.asList(arrays);
            reasonKeys = Arrays.asList(keys);
        }

        /**
         * Walks the ticked positions in ascending order, because SparseBooleanArray keeps its keys
         * sorted, so reasons come out in list order regardless of tick order. Each call also logs
         * one analytics and one metrics event per ticked reason, so calling it twice logs twice.
         */
        List<String> getCheckedReasons() {
            List<String> checkedList = new ArrayList<>();

            for (int i = 0; i < checkedPositions.size(); i++) {
                int position = checkedPositions.keyAt(i);
                // Positions at or beyond the end of the text list are skipped.
                if (position < reasonTexts.size()) {
                    String key = reasonKeys.get(position);
                    Analytics.getInstance().logEvent("e2_feedback_hard_" + key);
                    AppMetrics.getInstance().logFeedbackHard(key);
                    checkedList.add(reasonTexts.get(position));
                }
            }
            return checkedList;
        }

        @Override
        public void onBindViewHolder(@NonNull ReasonViewHolder holder, int position) {
            holder.checkBox.setText(reasonTexts.get(position));
            // The old listener is removed before setChecked so that restoring the state on a
            // recycled holder does not fire the previous row's listener and change that row's
            // entry.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedPositions.get(position));
            // The listener captures this bind's position, which matches the row because the reason
            // list is set only in the constructor.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedPositions.put(position, true);
                    } else {
                        checkedPositions.delete(position);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hard_to_use_reason_item, parent, false);
            return new ReasonViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return reasonTexts.size();
        }

        private class ReasonViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;

            ReasonViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.check_box_reason);
            }
        }
    }
}
