/*
 * Shows the ringtones of one collection and, below them, the other collections, or falls back to
 * loadCollectionRingtones("") when no collection id is set. processCreateView reads the id from
 * the arguments and calls doSearchCollection, which starts LoadRingtonesTask. Its result goes to
 * showRingtones, which builds a new adapter and then starts LoadCollectionsTask. That task drops
 * the open collection from the full list and hands the rest to showCollections, which then calls
 * loadMoreApps. Tapping a collection row runs doSearchCollection again with that collection's
 * hashtag. Both tasks hold the fragment weakly and drop their results once it is gone or detached.
 */
package com.sollelio.tiktok.collections.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollelio.tiktok.collections.MainActivity;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.listener.OnViewClickListener;
import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseFragment<MainActivity> {

    /**
     * Argument key for the collection id or hashtag to open; processCreateView reads it with "" as
     * the default, so a missing argument selects the fallback path.
     */
    public static final String COLLECTION_ID_KEY = "collection_id_key";

    /**
     * Only the most recently started collections task is kept, and onDestroyView cancels it; each
     * showOtherCollections call replaces it.
     */
    private LoadCollectionsTask loadOtherCollectionTask;
    /**
     * Defaults to "" rather than null, so the equals calls in LoadCollectionsTask and the isEmpty
     * guard in showOtherCollections work before any collection is opened.
     */
    private String currentCollectionId = "";

    /**
     * Loads one collection's ringtones off the main thread and shows them in onPostExecute.
     */
    private static class LoadRingtonesTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {

        private final WeakReference<CollectionFragment> fragmentRef;
        /**
         * The id comes from the constructor; doInBackground ignores its params argument.
         */
        private String collectionId = "";

        private LoadRingtonesTask(CollectionFragment fragment, String id) {
            this.fragmentRef = new WeakReference<>(fragment);
            collectionId = id;
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            CollectionFragment fragment = fragmentRef.get();
            // Returning null here still reaches onPostExecute, which repeats the check and then
            // returns without touching any view.
            if (fragment == null || fragment.getContext() == null)
                return null;

            // With full data enabled, the ringtones are fetched by id; otherwise the collection is
            // looked up and its name is searched, taking only page 1.
            if (AppSettings.getInstance().getFullData()) {
                return RingtoneRepository.getRingtonesFrom(collectionId);
            } else {
                Collection collection = fragment.getCollection(collectionId);
                if (collection != null)
                    return RingtoneRepository.searchRingtonesPaged(collection.getName(), 1);
            }
            // A null result still hides the waiting bar but leaves the list unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(List<Ringtone> list) {
            super.onPostExecute(list);
            CollectionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return;
            }
            fragment.hideWaitingBar();
            // Downloaded-file info is applied on the main thread just before display; a null or
            // empty result shows nothing new.
            if (list != null && list.size() > 0) {
                RingtoneCache.applyDownloadedFiles(list);
                fragment.showRingtones(list);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showWaitingBar();
        }
    }

    /**
     * Loads every collection in the background; filtering out the open one happens afterwards on
     * the main thread.
     */
    protected static class LoadCollectionsTask extends AsyncTask<String, Void, List<Collection>> {

        private final WeakReference<CollectionFragment> fragmentRef;

        private LoadCollectionsTask(CollectionFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... params) {
            return RingtoneRepository.getCollections();
        }

        @Override
        protected void onPostExecute(List<Collection> list) {
            CollectionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return;
            }
            fragment.hideWaitingBar();
            // With a null or empty list, showCollections is not called, so loadMoreApps does not
            // run either.
            if (list != null) {
                try {
                    if (list.size() > 0) {
                        for (Collection item : list) {
                            // Only the first collection whose id or hashtag (the key a tap opens
                            // a collection by) matches is removed; breaking
                            // right after the removal keeps the for-each loop from reading the
                            // changed list.
                            if (fragment.currentCollectionId.equals(item.getId()) || fragment.currentCollectionId.equals(item.getHashtag())) {
                                list.remove(item);
                                break;
                            }
                        }
                        fragment.showCollections(list);
                    }
                } catch (Exception e) {
                    // Any exception raised while filtering or showing is logged and not rethrown.
                    RingtoneCache.logError(e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showWaitingBar();
        }
    }

    /**
     * Static, so it is shared by all instances: true while a single collection is shown, false
     * after doSearchCollection receives an empty id.
     */
    public static boolean isShowDetailCollection;

    /**
     * The clicked view's tag must be a Collection. Any other tag throws here and is only logged at
     * debug level. The hashtag becomes the new currentCollectionId, which is why
     * LoadCollectionsTask also matches on hashtag.
     */
    private void onCollectionClick(View v) {
        try {
            currentPosition = -1;
            RingtonePlayer.getInstance().pause();
            Object holder = v.getTag();
            Collection collection = (Collection) holder;
            doSearchCollection(collection.getHashtag());
            getMainActivity().setTitleTop(collection.getName());
        } catch (Exception e) {
            RingtoneCache.logDebug("exception " + e);
        }
    }

    /**
     * Runs as the adapter's collection listener for each collection view. That view's tag holds
     * the CollectionHolder, and the click handler goes on the holder's layout.
     */
    private void bindCollectionClick(View v) {
        View.OnClickListener listener = this::onCollectionClick;
        RecycleViewRingtoneAdapter.CollectionHolder holder = (RecycleViewRingtoneAdapter.CollectionHolder) v.getTag();
        holder.layout.setOnClickListener(listener);
    }

    //other collection Load listener
    private final OnViewClickListener collectionLoadListener = this::bindCollectionClick;

    private void showOtherCollections() {
        try {
            // Other collections load only once a specific collection is open.
            if (!TextUtils.isEmpty(currentCollectionId)) {
                loadOtherCollectionTask = new LoadCollectionsTask(this);
                loadOtherCollectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Always replaces the adapter with a new one, unlike showCollections, so ringtones are shown
     * first and the other collections arrive afterwards.
     */
    private void showRingtones(List<Ringtone> list) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getMainActivity(), R.anim.layout_animation_down_to_up);
        recyclerView.setLayoutAnimation(controller);
        RecycleViewRingtoneAdapter adapter = new RecycleViewRingtoneAdapter(getMainActivity(), recyclerView, collectionType, list);
        adapter.setRingtoneListener(recycleViewLoadListener);
        adapter.setCollectionListener(collectionLoadListener);
        adapter.addUpdateEventListener(updateListener);
        recyclerView.setAdapter(adapter);
        //show other collection
        showOtherCollections();
    }

    @Override
    public void doSearchCollection(String collectionId) {
        // An empty id shows the menu icon and uses the loadCollectionRingtones("") path instead of
        // a single-collection load.
        if (TextUtils.isEmpty(collectionId)) {
            CollectionFragment.isShowDetailCollection = false;
            getMainActivity().showOrHideIconMenu(true);
            loadCollectionRingtones("");
        } else {
            // The id is stored before the task starts, so LoadCollectionsTask, which runs later,
            // excludes this collection.
            currentCollectionId = collectionId;
            CollectionFragment.isShowDetailCollection = true;
            getMainActivity().showOrHideIconMenu(false);
            LoadRingtonesTask loadTask = new LoadRingtonesTask(this, collectionId);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_pager, parent, false);
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps a late collections result from reaching a destroyed view.
        if (loadOtherCollectionTask != null)
            loadOtherCollectionTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    protected void processCreateView(View view) {
        try {
            Bundle bundle = getArguments();
            // Without arguments, currentCollectionId stays "", and doSearchCollection below takes
            // the empty-id branch.
            if (bundle != null)
                currentCollectionId = bundle.getString(COLLECTION_ID_KEY, "");
            collectionType = "collection_ringtone";
            // recyclerView and the progress bar are assigned before doSearchCollection, because
            // the task callbacks it starts use them.
            recyclerView = view.findViewById(R.id.recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            waitProgressBar = view.findViewById(R.id.progress_bar);
            //load listing
            doSearchCollection(currentCollectionId);

            // store process log
            Analytics.getInstance().logScreen(getMainActivity(), "ListCollections");
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error: ");
        }
    }

    /**
     * Show the given collections in the list
     */
    @Override
    public void showCollections(List<Collection> list) {
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        // When no ringtones were ever shown, a new adapter is created with an empty ringtone list
        // and only the collections; otherwise the existing adapter's collection list is replaced.
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getMainActivity(), R.anim.layout_animation_down_to_up);
            recyclerView.setLayoutAnimation(controller);
            adapter = new RecycleViewRingtoneAdapter(getMainActivity(), recyclerView, collectionType, new ArrayList<>());
            adapter.setRingtoneListener(recycleViewLoadListener);
            adapter.setCollectionListener(collectionLoadListener);
            adapter.addUpdateEventListener(updateListener);
            adapter.setCollectionList(list);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setCollectionList(list);
        }
        // Runs on both paths, so more apps load after every collections update.
        loadMoreApps();
    }
}
