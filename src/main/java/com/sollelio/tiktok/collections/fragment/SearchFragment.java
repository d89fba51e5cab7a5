/*
 * Runs the search screen's list. search() resets to page 1 and starts a SearchTask on the thread
 * pool; the task fetches either the server keywords (when the keyword is empty) or one page of
 * matching ringtones, and show() applies the result on the main thread. The fields keyword and
 * page are shared by search, the scroll listener and show. The scroll listener raises page by one
 * for each further page, but only while a keyword is set. show() drops any result whose keyword no
 * longer equals the current one, so a slow earlier search cannot overwrite a newer list.
 */
package com.sollelio.tiktok.collections.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.SearchActivity;
import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.listener.EndlessRecyclerViewScrollListener;
import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.session.AppMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of SearchActivity: the server's keywords while the box is empty, else the ringtones
 * found, a page more as the list scrolls to its end.
 */
public class SearchFragment extends BaseFragment<SearchActivity> {
    /** Set when the user acts on a search result. */
    public static boolean isSearchUnexpectResult;
    private String keyword = "";
    private int page = 1;

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_pager, container, false);
    }

    @Override
    protected void processCreateView(View view) {
        collectionType = "search_ringtone";
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount, androidx.recyclerview.widget.RecyclerView view) {
                // With no keyword the list holds keywords rather than ringtone pages, so no
                // further page is fetched.
                if (!TextUtils.isEmpty(keyword)) {
                    // page is raised before the task runs and is never lowered. A page that fails
                    // comes back empty, show ignores it, and scrolling moves on to the next
                    // number.
                    page++;
                    new SearchTask(SearchFragment.this, keyword, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        waitProgressBar = view.findViewById(R.id.progress_bar);
        // Registered under this class's simple name, so text typed in the activity's box reaches
        // search.
        getMainActivity().setSearchListener(SearchFragment.class.getSimpleName(), this::search);
        // The first search uses whatever text the activity already holds, so an empty box opens on
        // the keyword list.
        search(getMainActivity().getKeySearch());
    }

    /** An empty keyword shows the keyword list again. */
    public void search(String text) {
        // Null becomes empty and whitespace is trimmed, so a box holding only spaces shows the
        // keyword list. A new keyword starts over from page 1.
        keyword = text == null ? "" : text.trim();
        page = 1;
        new SearchTask(this, keyword, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void doSearchCollection(String keyWord) {
        // The tapped keyword is written into the box before searching, so the box and the list
        // show the same text.
        getMainActivity().setTextSearch(keyWord);
        search(keyWord);
    }

    private void show(String text, int pageIndex, List<Ringtone> ringtones, List<Collection> keywords) {
        // Results of a search that a later keyword replaced are discarded, and so are results
        // arriving after the fragment has left its activity.
        if (!text.equals(keyword) || getActivity() == null) {
            return;
        }
        hideWaitingBar();
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        // The adapter is created on the first result and wired to the listeners held by
        // BaseFragment; later results reuse it.
        if (adapter == null) {
            adapter = new RecycleViewRingtoneAdapter(getMainActivity(), recyclerView, collectionType, new ArrayList<>());
            adapter.setRingtoneListener(recycleViewLoadListener);
            adapter.setCollectionListener(collectionLoadListener);
            adapter.addUpdateEventListener(updateListener);
            recyclerView.setAdapter(adapter);
        }
        // keywords is non-null only when the task ran with an empty keyword. The ringtone list is
        // emptied, keyword collections are shown, and the search is marked not done.
        if (keywords != null) {
            adapter.setRingtoneList(new ArrayList<>());
            adapter.setCollectionList(keywords);
            getMainActivity().setSearchListDone(false);
        } else if (pageIndex == 1) {
            adapter.setCollectionList(new ArrayList<>());
            adapter.setRingtoneList(ringtones);
            getMainActivity().setSearchListDone(true);
        } else if (!ringtones.isEmpty()) {
            adapter.setRingtoneDetailList(ringtones);
        }
    }

    /**
     * Holds the fragment through a weak reference, so a pending request does not keep a closed
     * fragment alive. keyword and page are fixed at creation, which lets show compare the keyword
     * the task ran with.
     */
    private static class SearchTask extends AsyncTask<Void, Void, List<Ringtone>> {
        private final WeakReference<SearchFragment> fragmentRef;
        private final String keyword;
        private final int page;
        /**
         * Set when the task object is built, which here happens just before it is executed, so the
         * load time covers the whole request.
         */
        private final long start = System.currentTimeMillis();
        /**
         * Stays null for keyword searches and is set only on the empty-keyword path; show uses
         * this to tell the two kinds of result apart.
         */
        private List<Collection> keywords;

        SearchTask(SearchFragment fragment, String keyword, int page) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.keyword = keyword;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            SearchFragment fragment = fragmentRef.get();
            // The waiting bar appears only for a first page, so paging does not cover the list.
            if (fragment != null && page == 1) fragment.showWaitingBar();
        }

        @Override
        protected List<Ringtone> doInBackground(Void... voids) {
            try {
                // Each server keyword becomes a Collection that uses the key as its id, hashtag
                // and name. The returned ringtone list is empty.
                if (keyword.isEmpty()) {
                    keywords = new ArrayList<>();
                    for (String key : RingtoneRepository.getKeywords()) {
                        keywords.add(new Collection().setId(key).setHashtag(key).setName(key));
                    }
                    return new ArrayList<>();
                }
                List<Ringtone> found = RingtoneRepository.searchRingtonesPaged(keyword, page);
                RingtoneCache.applyDownloadedFiles(found);
                return found;
            } catch (Exception e) {
                RingtoneCache.logError(e, "search " + keyword);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            // Metrics are recorded only for the first page of a keyword search. For example, 12
            // results after 400 ms record size 12 and load time 400.
            if (keywords == null && page == 1) {
                AppMetrics.getInstance().getSearchBuilder().setSize(ringtones.size())
                        .setLoadTime(System.currentTimeMillis() - start).record();
            }
            // Runs on the main thread; show itself checks whether the keyword changed meanwhile.
            fragment.show(keyword, page, ringtones, keywords);
        }
    }
}
