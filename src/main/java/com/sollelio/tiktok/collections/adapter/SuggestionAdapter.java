/*
 * Backs an autocomplete list of search suggestions. The Filter sends each typed query to
 * RingtoneRepository.searchSuggestions on the filter's worker thread, capped at MAX_SUGGESTIONS.
 * publishResults then swaps the results into the adapter's own list on the UI thread. getCount and
 * getItem read that private list, so ArrayAdapter's own item storage, which the code never fills,
 * plays no part. Each row's tag view carries its Suggestion and forwards clicks to the listener
 * set through setOnTagClickListener.
 */
package com.sollelio.tiktok.collections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.listener.OnViewClickListener;
import com.sollelio.tiktok.collections.model.Suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * The search box's suggestions, fetched from the server as the user types. The arrow of a row puts
 * the suggestion in the box without searching.
 */
public class SuggestionAdapter extends ArrayAdapter<Suggestion> {
    private static final int MAX_SUGGESTIONS = 10;
    /**
     * Holds the rows currently shown; only publishResults replaces its content, so getCount and
     * getItem reflect the last finished filter pass.
     */
    private final List<Suggestion> suggestions = new ArrayList<>();
    /**
     * May stay null; the row click handler reads it at click time, so a listener set after rows
     * are bound still receives their clicks.
     */
    private OnViewClickListener tagClickListener;

    public SuggestionAdapter(Context context) {
        super(context, R.layout.item_suggestion);
    }

    public void setOnTagClickListener(OnViewClickListener listener) {
        this.tagClickListener = listener;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Suggestion getItem(int position) {
        return suggestions.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when the list offers one; only fresh rows are inflated.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_suggestion, parent, false);
        Suggestion suggestion = getItem(position);
        ((TextView) row.findViewById(R.id.txt_suggestion)).setText(suggestion.getName());
        View tag = row.findViewById(R.id.txt_collection_name);
        // Stores the Suggestion with the view id as key, so a click listener can tell from the
        // clicked view alone which suggestion the arrow belongs to.
        tag.setTag(R.id.txt_collection_name, suggestion);
        tag.setOnClickListener(v -> {
            if (tagClickListener != null) tagClickListener.onViewClicked(v);
        });
        return row;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or blank query such as "   " yields an empty list without a server call;
                // otherwise the query text goes to the repository untrimmed.
                List<Suggestion> found = constraint == null || constraint.toString().trim().isEmpty()
                        ? new ArrayList<>() : RingtoneRepository.searchSuggestions(constraint.toString(), MAX_SUGGESTIONS);
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clears before adding so rows of an earlier query never mix with the new ones; a
                // null results.values leaves the list empty.
                suggestions.clear();
                if (results.values != null) suggestions.addAll((List<Suggestion>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text put into the search box when a suggestion is picked: its name
                // rather than the object's toString.
                return ((Suggestion) resultValue).getName();
            }
        };
    }
}
