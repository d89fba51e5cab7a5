/*
 * An auto-complete box with hooks the screen sets later. An editor action or a key release sends
 * the current text and a KeyEvent to the listener. A text change toggles the delete view, and
 * filtering toggles the loading view. showSuggestion gates both filtering and the drop-down, so
 * turning it off keeps suggestions hidden until it is turned back on. A null listener or view is
 * simply skipped.
 */
package com.sollelio.tiktok.collections.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.sollelio.tiktok.collections.listener.KeyValue;
import com.sollelio.tiktok.collections.listener.OnItemSelectedListener;

/**
 * The search box: reports the keyboard's search action and key presses with the current text,
 * shows a loading indicator while suggestions are filtered and a delete icon while it holds text,
 * and can hold its suggestions back.
 */
public class RingAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private OnItemSelectedListener<KeyEvent> eventListener;
    private View loadingIndicator;
    private View delTextInput;
    private boolean showSuggestion = true;

    public RingAutoCompleteTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener((view, actionId, event) -> {
            // Editor actions often arrive with no KeyEvent, so one is built with the action id as
            // its action and an unknown key code. The key code tells these apart from real key
            // presses.
            KeyEvent key = event != null ? event : new KeyEvent(actionId, KeyEvent.KEYCODE_UNKNOWN);
            notifyEvent(key);
            // Returning false lets the default editor action run as well.
            return false;
        });
        setOnKeyListener((view, keyCode, event) -> {
            // Only key-up is reported, so each press reaches the listener once, not on both down
            // and up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                notifyEvent(event);
            }
            return false;
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (delTextInput != null) delTextInput.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void notifyEvent(KeyEvent event) {
        if (eventListener != null) {
            // The text is read at the moment of the event. The view id goes along, so one listener
            // can serve several boxes.
            eventListener.onItemSelected(new KeyValue<>(getText().toString(), event), getId());
        }
    }

    public void setEventListener(OnItemSelectedListener<KeyEvent> listener) {
        this.eventListener = listener;
    }

    public void setLoadingIndicator(View indicator) {
        this.loadingIndicator = indicator;
    }

    public void setShowDelTextInput(View delTextInput) {
        this.delTextInput = delTextInput;
    }

    public void setShowSuggestion(boolean showSuggestion) {
        this.showSuggestion = showSuggestion;
        // A drop-down that is already open is closed at once, not only later ones.
        if (!showSuggestion) dismissDropDown();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // When filtering is skipped the loading view is not shown either, since no
        // onFilterComplete would arrive to hide it.
        if (!showSuggestion) return;
        if (loadingIndicator != null) loadingIndicator.setVisibility(VISIBLE);
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        // The indicator is hidden before the base call, which may open the drop-down.
        if (loadingIndicator != null) loadingIndicator.setVisibility(GONE);
        super.onFilterComplete(count);
    }

    @Override
    public void showDropDown() {
        // Also covers drop-downs opened by paths other than filtering, such as a focus change.
        if (showSuggestion) super.showDropDown();
    }
}
