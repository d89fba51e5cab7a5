/*
 * A search screen with an autocomplete input, above a SearchFragment placed in search_container. A
 * search starts either from editListener, on an IME action, Enter, or deleting the last character,
 * or from a picked suggestion. Either way the text is sent to every StringCallback registered
 * through setSearchListener. A keyword passed in the "keySearch" extra fills the input; onResume
 * fills it again until getKeySearch consumes it. Back first clears the current search and only
 * leaves the screen once the input is empty and no result list is marked done.
 */
package com.sollelio.tiktok.collections;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.sollelio.tiktok.collections.adapter.SuggestionAdapter;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.fragment.SearchFragment;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.listener.KeyValue;
import com.sollelio.tiktok.collections.listener.OnItemSelectedListener;
import com.sollelio.tiktok.collections.listener.StringCallback;
import com.sollelio.tiktok.collections.model.Suggestion;
import com.sollelio.tiktok.collections.ui.RingAutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseAdsActivity {

    /**
     * Keyed by id, so registering the same id again replaces the earlier callback. The HashMap
     * does not fix the order in which callbacks run.
     */
    private final Map<String, StringCallback> searchListeners = new HashMap<>();
    private RingAutoCompleteTextView inputSearch;
    private String searchKeyword = "";
    private View iconDelTextInput;
    /**
     * When true, back clears the search even if the input is already empty.
     */
    private boolean isSearchListDone = false;
    /**
     * Set when a suggestion is picked. Cleared by a typed search, by back and by the delete icon.
     */
    private Suggestion suggestCollection; // using for drop down

    /**
     * The drop-down may open after a single typed character.
     */
    private static final int THRESHOLD = 1; // show drop down

    /**
     * The key of data is the current input text and its value is the KeyEvent. Only an IME action
     * code, Enter, or Delete with at most one character left gets past the first check.
     */
    private final OnItemSelectedListener<KeyEvent> editListener = new OnItemSelectedListener<KeyEvent>() {
        // Reset to true on every path by the end of each call. It is false only inside a call for
        // Delete on an empty field, so that case broadcasts nothing.
        private boolean ignoreNextEvent = true;

        @Override
        public void onItemSelected(KeyValue<KeyEvent> data, int itemId) {
            final int action = data.getValue().getAction();
            String strSearch = data.getKey();
            int keyCode = data.getValue().getKeyCode();

            if (action == EditorInfo.IME_ACTION_SEARCH
                    || action == EditorInfo.IME_ACTION_DONE
                    || action == EditorInfo.IME_ACTION_GO
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || (keyCode == KeyEvent.KEYCODE_DEL && strSearch.length() <= 1)) {
                // Example: the text is "a" and Delete is pressed. The icon hides, the flag stays
                // true, the text becomes "" and "" is broadcast. Delete again on "" sets the flag
                // false, so nothing is sent.
                if (keyCode == KeyEvent.KEYCODE_DEL && strSearch.length() <= 1) {
                    iconDelTextInput.setVisibility(View.GONE);
                    ignoreNextEvent = strSearch.length() > 0;
                }

                if ((strSearch.length() > 0 || keyCode == KeyEvent.KEYCODE_DEL) && ignoreNextEvent) {
                    // Delete always sends "", since the field is being emptied.
                    strSearch = keyCode == KeyEvent.KEYCODE_DEL ? "" : strSearch;
                    if (!TextUtils.isEmpty(strSearch)) {
                        ignoreNextEvent = true;


                        // The keyword and its "keyword" source go into the shared search event
                        // before the listeners run.
                        final AppMetrics.SearchEvent eventBuilder =
                                AppMetrics.getInstance().getSearchBuilder();
                        eventBuilder.setKeyword(strSearch);
                        eventBuilder.setSearchBy("keyword");
                    }

                    // A typed search drops any suggestion picked earlier.
                    setSuggestCollection(null);
                    doSearchListener(strSearch);
                    inputSearch.dismissDropDown();
                } else {
                    ignoreNextEvent = true;
                }
            }
        }
    };

    /**
     * The input shows the suggestion's name, but the listeners receive its search key, which can
     * differ from the name.
     */
    private void onSuggestionItemClick(final AdapterView<?> adapterView, final View view,
                                       final int index, final long l) {
        final Suggestion suggestion = (Suggestion) adapterView.getItemAtPosition(index);
        setTextSearch(suggestion.getName());
        setSuggestCollection(suggestion);

        final AppMetrics.SearchEvent eventBuilder = AppMetrics.getInstance().getSearchBuilder();
        eventBuilder.setKeyword(suggestion.getName());
        eventBuilder.setSearchBy("suggestion");
        doSearchListener(suggestion.getSearchkey());
    }

    /**
     * Only fills the input with the tag's name and puts the cursor at the end. No search is sent.
     */
    private void onSuggestionTagClick(final View view) {
        final Suggestion tag = (Suggestion) view.getTag(R.id.txt_collection_name);
        inputSearch.setText(tag.getName());
        inputSearch.setSelection(tag.getName().length());
    }

    /**
     * Returning false leaves the touch to the view, so focus and cursor still behave normally
     * after suggestions are re-enabled.
     */
    private boolean onInputTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setShowSuggestionInput(true);
            if (inputSearch.getText().length() <= 0) {
                inputSearch.setText("");
            }
        }
        return false;
    }

    @Override
    public String getAdaptiveBannerAdId() {
        return getString(R.string.adaptive_banner_search);
    }

    /**
     * Stops any playback before moving to the request form.
     */
    private void openRequestRingtone(View view) {
        RingtonePlayer.getInstance().cancelPlayback();
        startActivity(new Intent(getApplicationContext(), RequestRingtoneActivity.class));
    }

    /**
     * null is ignored. "" is still sent to the listeners but keeps the keyboard open. A listener
     * that throws is logged and does not stop the others.
     */
    private void doSearchListener(String text) {
        if (text != null) {
            if (text.length() > 0) {
                showOrHideSoftInput(false);
            }


            for (StringCallback listener : searchListeners.values()) {
                try {
                    listener.onValueReady(text);
                } catch (Exception ex) {
                    RingtoneCache.logError(ex, "doSearchListener");
                }
            }
        }
    }

    /**
     * Used to make the suggestion drop-down as wide as the screen in pixels.
     */
    private int getWidthScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }


    @Override
    public void afterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);

        // Locks the screen to portrait, which keeps that width valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        initAds();

        inputSearch = findViewById(R.id.inputTextSearch);
        iconDelTextInput = findViewById(R.id.iconDelTextInput);
        iconDelTextInput.setOnClickListener(this);


        if (inputSearch != null) {
            inputSearch.setTypeface(RingtoneCache.getSemiboldTypeface(this));
            inputSearch.setEventListener(editListener);
            inputSearch.setThreshold(THRESHOLD);
            inputSearch.setAdapter(new SuggestionAdapter(this));
            inputSearch.setLoadingIndicator(findViewById(R.id.pb_loading));

            inputSearch.setShowDelTextInput(iconDelTextInput);
            inputSearch.setDropDownWidth(getWidthScreen());

            inputSearch.setOnItemClickListener((AdapterView.OnItemClickListener)
                    (adapterView, view, index, longNull) ->
                            onSuggestionItemClick(adapterView, view, index, longNull));

            ((SuggestionAdapter) inputSearch.getAdapter()).setOnTagClickListener(view -> onSuggestionTagClick(view));

            // Starts with the drop-down closed, before the touch listener can re-enable
            // suggestions.
            inputSearch.dismissDropDown();
            inputSearch.setOnTouchListener((view, motionEvent) -> onInputTouch(view, motionEvent));

        }

        findViewById(R.id.iconClose).setOnClickListener(this);

        Intent intent = getIntent();
        // May be null when the extra is absent; the checks here and in onResume treat null like
        // "".
        searchKeyword = intent.getStringExtra("keySearch");
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            setTextSearch(searchKeyword);
            inputSearch.dismissDropDown();
        }

        MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.SEARCH);

        findViewById(R.id.call_request)
                .setOnClickListener(view -> openRequestRingtone(view));

        // A new fragment replaces whatever sits in the container on each create.
        SearchFragment searchFragment = new SearchFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.search_container, searchFragment)
                .commit();
    }

    /**
     * A one-shot read: the keyword is returned once and then reset to "", which stops onResume
     * from filling the input again.
     */
    public String getKeySearch() {
        final String key = searchKeyword;
        searchKeyword = "";
        return key;
    }

    public Suggestion getSuggestCollection() {
        return suggestCollection;
    }

    @Override
    protected boolean isSupportGoogleLogin() {
        return true;
    }

    @Override
    public void onBackPressed() {
        setSuggestCollection(null);
        setShowSuggestionInput(false);
        showOrHideSoftInput(false);
        if ((inputSearch.getText() != null && !inputSearch.getText().toString().isEmpty()) || isSearchListDone) {
            setTextSearch("");
            doSearchListener("");
            RingtonePlayer.getInstance().cancelPlayback();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only while the launch keyword has not yet been consumed through getKeySearch. The
        // text is trimmed and the keyboard is shown.
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            setTextSearch(searchKeyword.trim());
            showOrHideSoftInput(true);
        }

    }

    public void setSearchListDone(boolean searchListDone) {
        isSearchListDone = searchListDone;
    }

    public void setSearchListener(final String id, final StringCallback listener) {
        searchListeners.put(id, listener);
    }

    public void setShowSuggestionInput(boolean value) {
        inputSearch.setShowSuggestion(value);
    }

    public void setSuggestCollection(Suggestion suggestCollection) {
        this.suggestCollection = suggestCollection;
    }

    public void setTextSearch(String text) {
        // Suggestions are switched off before the text is set. The delete icon shows only for
        // non-empty text, and the cursor goes to the end.
        setShowSuggestionInput(false);
        iconDelTextInput.setVisibility((text.length() > 0) ? View.VISIBLE : View.GONE);
        inputSearch.setText(text);
        inputSearch.setSelection(text.length());
    }

    public void showOrHideSoftInput(boolean isShow) {
        // Does nothing when there is no input-method service. Otherwise it focuses the input
        // before either showing or hiding the keyboard.
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (input == null) {
            return;
        }
        inputSearch.requestFocus();
        if (isShow) {
            input.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
        } else {
            input.hideSoftInputFromWindow(inputSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The close icon behaves like back, so with text in the input it only clears the
            // search.
            case R.id.iconClose:
                onBackPressed();
                break;
            case R.id.iconDelTextInput:
                // The delete icon empties the input and drops the picked suggestion, but unlike
                // back it sends no empty search to the listeners.
                setShowSuggestionInput(true);
                showOrHideSoftInput(true);
                inputSearch.setText("");
                iconDelTextInput.setVisibility(View.GONE);
                setSuggestCollection(null);
                break;
        }
    }
}
