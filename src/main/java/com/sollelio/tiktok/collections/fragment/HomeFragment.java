/*
 * Home screen that lists the ringtones of a default collection and then the collections. loadData
 * starts LoadHomeTask, which fetches the default collection only when full data is enabled and
 * otherwise, or on an empty result, uses ringtone info from RingtoneCache. showRingtones creates
 * or refreshes the adapter, then calls loadCollectionRingtones one second later. showCollections
 * passes collections to the existing adapter and then calls loadMoreApps. An "UpdateListView"
 * broadcast, registered in processCreateView and unregistered in onDestroyView, reruns loadData.
 */
package com.sollelio.tiktok.collections.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollelio.tiktok.collections.MainActivity;
import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFragment extends BaseFragment<MainActivity> {
    /**
     * Set to null once unregistered, so onDestroyView never unregisters the same receiver twice.
     */
    private UpdateReceiver updateHomeList;

    /**
     * Collection id fetched for the home list when full data is enabled.
     */
    public final static String DEFAULT_COLLECTION = "tiktok";

    private static class LoadHomeTask extends AsyncTask<String, String, List<Ringtone>> {

        private final WeakReference<HomeFragment> fragmentRef;

        public LoadHomeTask(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null)
                return null;

            try {
                List<Ringtone> ringtones = null;

                // Fallback order: remote default collection first, then local cached info when the
                // fetch is skipped, null or empty.
                if (AppSettings.getInstance().getFullData()) {
                    ringtones = RingtoneRepository.getRingtonesFrom(DEFAULT_COLLECTION);
                }

                if (ringtones == null || ringtones.size() == 0) {
                    ringtones = fragment.getDefaultRingtones();
                }

                // Downloaded-file info is applied on the background thread, before the list is
                // returned.
                RingtoneCache.applyDownloadedFiles(ringtones);
                return ringtones;
            } catch (Exception e) {
                RingtoneCache.logError(e);
            }
            // Both an exception and a detached fragment yield null.
            return null;
        }

        @Override
        protected void onPostExecute(List<Ringtone> list) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null)
                return;

            // The waiting bar is hidden only for a non-null result; an empty list hides it but
            // shows nothing.
            if (list != null) {
                fragment.hideWaitingBar();
                if (list.size() > 0) {
                    fragment.showRingtones(list);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The checks run before showWaitingBar, since the fragment may already be gone when
            // the task starts.
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null)
                return;
            fragment.showWaitingBar();
            super.onPreExecute();
        }
    }

    private List<Ringtone> getDefaultRingtones() {
        List<Ringtone> ringtones = RingtoneCache.loadInfoRingtones(getMainActivity());
        return ringtones;
    }

    /**
     * Each call starts a new task, so broadcasts that arrive during a load can run several loads
     * at once.
     */
    private void loadData() {
        (new LoadHomeTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showRingtones(List<Ringtone> list) {
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        // The first result creates the adapter; later reloads reuse it, swap the ringtone list and
        // replay the layout animation.
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getMainActivity(), R.anim.layout_animation_down_to_up);
            recyclerView.setLayoutAnimation(controller);
            adapter = new RecycleViewRingtoneAdapter(getMainActivity(), recyclerView, collectionType, list);
            adapter.setRingtoneListener(recycleViewLoadListener);
            adapter.setCollectionListener(collectionLoadListener);
            adapter.addUpdateEventListener(updateListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setRingtoneList(list);
            recyclerView.scheduleLayoutAnimation();
        }
        //load thêm collection
        new CountDownTimer(1000, 1000) {
            // With both the duration and the interval at 1000 ms, onTick has nothing to do; only
            // onFinish matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Runs on the main thread about 1 s after the list is shown; each showRingtones
                // call schedules its own timer.
                loadCollectionRingtones();
            }
        }.start();
    }

    @Override
    public void doSearchCollection(String collectionId) {
        // Home only navigates to the collection page; an empty id is ignored.
        if (!TextUtils.isEmpty(collectionId))
            getMainActivity().goToCollectionPage(collectionId);
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_pager, parent, false);
    }

    @Override
    public void onDestroyView() {
        // When there is no context, the receiver is left registered and the field is kept.
        if (updateHomeList != null && getContext() != null) {
            getContext().unregisterReceiver(updateHomeList);
            updateHomeList = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, and also in processCreateView, so the home source is restored after
        // returning from another screen.
        MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.HOME);
    }

    @Override
    protected void processCreateView(View view) {
        try {
            this.collectionType = "home_ringtone";
            this.recyclerView = view.findViewById(R.id.recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(mLayoutManager);
            waitProgressBar = view.findViewById(R.id.progress_bar);
            loadData();
            //Reload the list on an UpdateListView broadcast
            updateHomeList = new UpdateReceiver();
            if (getContext() != null)
                (getContext()).registerReceiver(updateHomeList, new IntentFilter("UpdateListView"));
            // store process log
            MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.HOME);
            RingtoneCache.trackOpenScreen();
            Analytics.getInstance().logScreen(getMainActivity(), "HomeScreen");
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
        // Before the first ringtone result creates an adapter, these collections are dropped, but
        // loadMoreApps still runs.
        if (adapter != null) {
            adapter.setCollectionList(list);
        }
        loadMoreApps();
    }

    /**
     * Inner class, so it holds this fragment. onReceive runs on the main thread and reloads the
     * list.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }
}
