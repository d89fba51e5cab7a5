/*
 * Shared base for ringtone list fragments that routes row clicks from the RecyclerView adapter to
 * playback, favorites and the detail screen, and auto-advances to the next ringtone after a
 * three-second countdown. The singleton RingtonePlayer reports back through listeners registered
 * in onResume, which show or hide the row spinner and start waitingForPlayNext when a ringtone
 * finishes. Subclasses supply the layout and setup through getRootView and processCreateView.
 * Collections and promoted apps load on background AsyncTasks that hold the fragment only weakly.
 * currentPosition, lastPlayPosition and currentPlay are the shared state that the playback paths
 * read and update.
 */
package com.sollelio.tiktok.collections.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.BaseActivity;
import com.sollelio.tiktok.collections.DetailActivity;
import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.listener.KeyValue;
import com.sollelio.tiktok.collections.listener.OnItemSelectedListener;
import com.sollelio.tiktok.collections.listener.OnViewClickListener;
import com.sollelio.tiktok.collections.model.App;
import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.gson.Gson;
import com.tp.inappbilling.billing.BillingManager;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseFragment<T extends BaseActivity> extends Fragment {

    /**
     * Holds the most recently created instance, set in onCreate, so other code can reach the
     * current fragment through getInstance.
     */
    protected static BaseFragment instance;

    /**
     * Numeric id of the ringtone last started from this list, or -1 before any play; compared
     * against the next item so auto-advance does not restart the same ringtone.
     */
    protected int currentPlay = -1;
    /**
     * Adapter positions, -1 meaning none: currentPosition is the row now playing or opened, and
     * lastPlayPosition is the row whose playing background is reset when another row starts.
     */
    protected int lastPlayPosition = -1, currentPosition = -1;
    protected ProgressBar waitProgressBar;
    protected RecyclerView recyclerView;

    /**
     * Selects the row drawables: "collection_ringtone" and "profile_collection" have their own,
     * and any other value uses the generic item drawables.
     */
    protected String collectionType;
    protected View updateItem = null;

    private T activity;

    /**
     * Pending auto-play countdown, kept so cancelNext can stop it on pause, resume, a new click or
     * a new countdown.
     */
    protected CountDownTimer countDownPlay;

    /**
     * Number of list plays per session before playback is routed to the detail screen when
     * interstitials are enabled; replaced from the "max_listen" setting in onCreateView.
     */
    private int maxListen = 7;
    private boolean isSupportInter;
    /**
     * Kept across onCreateView calls so a previous root can be detached from its old parent before
     * a fresh one is inflated.
     */
    private View rootView = null;

    protected boolean hasNext = true;
    /**
     * Copies the online flag, favorite flag and file from the supplied ringtone into the adapter's
     * own item at that position, then redraws only that row. Keys other than the two update keys
     * are ignored, and failures are logged rather than thrown.
     */
    protected OnItemSelectedListener<Ringtone> updateListener = new OnItemSelectedListener<Ringtone>() {
        @Override
        public void onItemSelected(KeyValue<Ringtone> p, int position) {
            try {
                if (recyclerView == null || recyclerView.getAdapter() == null || position < 0) return;

                if (p.getKey().equals("UpdateDownload") || p.getKey().equals("UpdateFavorite")) {
                    RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
                    if (adapter == null) return;
                    Ringtone ringtone = p.getValue();

                    Ringtone item = adapter.getRingtone(position);
                    if (item != null) {
                        item
                                .online(ringtone.isOnline())
                                .favorite(ringtone.favorite())
                                .file(ringtone.getFile());
                    }

                    // Only positions still inside the adapter are refreshed.
                    if (recyclerView.getAdapter().getItemCount() > position)
                        recyclerView.getAdapter().notifyItemChanged(position);
                }
            } catch (Exception ex) {
                RingtoneCache.logError(ex);
            }
        }
    };

    /**
     * Mirrors player state onto the row at currentPosition. An online ringtone going idle keeps
     * the screen on and shows the row spinner while it loads; playing or error hides the spinner,
     * and stop also clears the keep-screen-on flag.
     */
    private final RingtonePlayer.PlayStateListener onPlayListener = new RingtonePlayer.PlayStateListener() {
        @Override
        public void onIdle(Ringtone ringtone) {
            if (ringtone != null && ringtone.isOnline()) {
                // to prevent screen lock Android
                getMainActivity().keepScreenOn();
                showWaitingBarRingtone();
            }
        }

        @Override
        public void onPlaying(Ringtone ringtone) {
            hideWaitingBarRingtone();
        }

        @Override
        public void onResume(Ringtone ringtone) {
        }

        @Override
        public void onError(Ringtone ringtone) {
            hideWaitingBarRingtone();
        }

        @Override
        public void onPause(Ringtone ringtone) {
        }

        @Override
        public void onStop(Ringtone ringtone) {
            getMainActivity().clearScreenOn();
            hideWaitingBarRingtone();
        }
    };

    /**
     * Called by the player when a ringtone ends, so completion always leads to the countdown for
     * the next row.
     */
    private final RingtonePlayer.FinishListener playCompletedListener = ringtone -> onPlayCompleted(ringtone);

    private void onPlayCompleted(Ringtone ringtone) {
        waitingForPlayNext();
    }

    /**
     * onCreateView always passes null as the container.
     */
    protected abstract View getRootView(LayoutInflater inflater, ViewGroup container);

    protected abstract void processCreateView(View view);

    /**
     * Pauses playback and resets currentPosition so the new list starts fresh, then searches by
     * the collection's hashtag and shows its name as the title; the clicked view's tag must be a
     * Collection.
     */
    private void onCollectionClicked(View view) {
        try {
            currentPosition = -1;
            RingtonePlayer.getInstance().pause();
            Collection entry = (Collection) view.getTag();
            doSearchCollection(entry.getHashtag());
            getMainActivity().setTitleTop(entry.getName());
        } catch (Exception e) {
            RingtoneCache.logDebug("exception " + e);
        }

    }

    /**
     * Reached through collectionLoadListener with a view whose tag is the adapter's
     * CollectionHolder; attaches the collection click handler to its layout.
     */
    private void bindCollectionHolder(View view) {
        RecycleViewRingtoneAdapter.CollectionHolder holder = (RecycleViewRingtoneAdapter.CollectionHolder) view.getTag();
        View.OnClickListener collectionClickListener = v -> onCollectionClicked(v);
        holder.layout.setOnClickListener(collectionClickListener);
    }

    /**
     * One handler for every part of a ringtone row: the clicked view carries the ringtone in tag
     * data_tag_1 and its adapter position in the default tag. Any click first cancels a pending
     * auto-play; the play button plays or resumes, the favorite button toggles, and anything else
     * opens the detail screen.
     */
    private void onRingtoneRowClick(RecycleViewRingtoneAdapter.RingtoneViewHolder holder, View view) {

        cancelNext();
        int viewId = view.getId();
        Ringtone ringtone = (Ringtone) view.getTag(R.id.data_tag_1);
        int posClicked = (int) view.getTag();
        SearchFragment.isSearchUnexpectResult = true;

        if (viewId == R.id.button_download_or_play) {
            ImageView statusView = viewId == R.id.button_download_or_play ? (ImageView) view : holder.imgStatus;
            playRingtone(holder.proBarTime, statusView, ringtone, posClicked);

        } else if (viewId == R.id.btn_favorite) {
            clickBtnFavorite(ringtone, holder.btnFavorite);

        } else {
            goToDetailActivity(ringtone, false, posClicked);
        }
    }

    public static BaseFragment getInstance() {
        return instance;
    }

    /**
     * Gives the layout, status icon, name and favorite button the same handler; onRingtoneRowClick
     * tells them apart by view id.
     */
    private void bindRingtoneHolder(View view) {
        RecycleViewRingtoneAdapter.RingtoneViewHolder holder = (RecycleViewRingtoneAdapter.RingtoneViewHolder) view.getTag();
        View.OnClickListener ringtoneClickListener = v -> onRingtoneRowClick(holder, v);

        holder.layout.setOnClickListener(ringtoneClickListener);
        holder.imgStatus.setOnClickListener(ringtoneClickListener);
        holder.nameRingtone.setOnClickListener(ringtoneClickListener);
        holder.btnFavorite.setOnClickListener(ringtoneClickListener);
    }

    protected OnViewClickListener collectionLoadListener = view -> bindCollectionHolder(view);

    protected OnViewClickListener recycleViewLoadListener = view -> bindRingtoneHolder(view);

    /**
     * Fed by the billing subscription LiveData; it updates the adapter and redraws rows only when
     * the flag differs from the adapter's, so repeated emissions of the same value do nothing.
     */
    private void applyRemoveAd(Boolean removeAd) {
        if (recyclerView == null)
            return;

        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        if (adapter != null && adapter.isRemoveAd() != removeAd) {
            adapter.setRemoveAd(removeAd);
            adapter.ringNotifyItemRangeChanged();
        }
    }

    /**
     * Works on the row at lastPlayPosition: hides its spinner and restores the idle background for
     * the current collectionType.
     */
    private void setOnClickRingtoneRow(int position) {
        View view = getViewByPosition(lastPlayPosition);
        if (view != null) {
            view.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);

            if (collectionType.equals("collection_ringtone")) {
                view.findViewById(R.id.layout_click).setBackgroundResource(R.drawable.bg_btn_ff_invite_friend);

            } else if (collectionType.equals("profile_collection")) {
                view.findViewById(R.id.layout_click).setBackgroundResource(R.drawable.bg_btn_ff_profile);

            } else {
                view.findViewById(R.id.layout_click).setBackgroundResource(R.drawable.bg_btn_ff_item);
            }
        }
    }

    // cancels the pending auto-play of the next ringtone
    protected void cancelNext() {
        if (countDownPlay != null)
            countDownPlay.cancel();
    }

    /**
     * Toggles membership in the cached favorites list. If removal succeeds, matched through
     * Ringtone equality, the icon turns off; otherwise the ringtone is marked favorite, inserted
     * at the front so the newest comes first, and logged to metrics. The whole list is saved in
     * both branches.
     */
    protected void clickBtnFavorite(Ringtone ringtone, ImageView btnFavorite) {
        try {
            List<Ringtone> favorites = RingtoneCache.getFavoriteRingtones(this.getContext());
            // remove favorite
            if (favorites.remove(ringtone)) {
                btnFavorite.setImageResource(R.drawable.ic_favorite_off);
            } else { // add new favorite
                favorites.add(0, ringtone.favorite(true));
                btnFavorite.setImageResource(R.drawable.icon_liked);

                // track ads analytics
                AppMetrics.getInstance().logFavorite(ringtone);
                Analytics.getInstance().logEvent("e2_favorite_ringtone");
            }

            // save the updated favorites
            RingtoneCache.saveFavorites(getContext(), favorites);
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Empty hook that subclasses override to search by keyword.
     */
    protected void doSearchCollection(String keyWord) {

    }

    /**
     * Strips every "#" and returns the first cached collection whose id, name or hashtag matches
     * case-insensitively; for example, "#Dance" matches a collection named "dance". Returns null
     * when none matches or the lookup throws.
     */
    protected Collection getCollection(final String cat) {
        try {
            String tmp = cat.replace("#", "");
            List<Collection> lstCollection = RingtoneRepository.getCachedCollections();

            for (Collection entity : lstCollection) {
                if (entity.getId().equalsIgnoreCase(tmp)
                        || entity.getName().equalsIgnoreCase(tmp)
                        || entity.getHashtag().equalsIgnoreCase(tmp)) {
                    return entity;
                }
            }

        } catch (Exception ex) {
            RingtoneCache.logError(ex);
        }
        return null;
    }

    /**
     * Falls back to the application context once the fragment is detached, so callers still get a
     * context after detach.
     */
    @Override
    public Context getContext() {
        Context context = super.getContext();
        return context != null ? context : MainApplication.getInstance().getApplicationContext();
    }

    protected T getMainActivity() {
        return activity;
    }

    /**
     * Skips ad rows whose id is "nativeAd" by advancing currentPosition and lastPlayPosition and
     * recursing. For example, currentPosition 2 with an ad at 3 moves currentPosition to 3 and
     * returns the item at 4, so a caller using currentPosition + 1 afterwards lands on that same
     * item.
     */
    protected Ringtone getNextRingtone() {
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        Ringtone result = adapter.getRingtone(currentPosition + 1);

        if ("nativeAd".equals(result.getId())) {
            lastPlayPosition = currentPosition;
            currentPosition++;
            result = getNextRingtone();
        }

        return result;
    }

    /**
     * Returns null for a negative position or for a row that is not currently laid out, so every
     * caller must handle rows scrolled off-screen.
     */
    protected View getViewByPosition(int pos) {
        if (recyclerView == null || pos < 0)
            return null;

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Stops and releases the shared player before launching, so the detail screen starts with it
     * idle. The ringtone travels as Gson JSON with its position and autoPlay flag, and
     * FLAG_ACTIVITY_NEW_TASK is needed because getContext may return the application context.
     */
    protected void goToDetailActivity(Ringtone entry, boolean autoPlay, int position) {

        setOnClickRingtoneRow(position);
        RingtonePlayer.getInstance().cancelPlayback();
        RingtonePlayer.getInstance().releaseResources();

        currentPosition = position;
        lastPlayPosition = currentPosition;

        Intent i = new Intent(getContext(), DetailActivity.class);
        Gson gson = new Gson();

        String json = gson.toJson(entry);
        i.putExtra("KeyRingtone", json);
        i.putExtra("KeyPositionRingtone", currentPosition);
        i.putExtra("isPlay", autoPlay);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (getContext() != null)
            getContext().startActivity(i);

        try {
            if (recyclerView != null) {
                RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    DetailActivity.listRingtoneDetail = adapter.getListRingtone();
                }
            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Page-level spinner used by the loading tasks, separate from the per-row spinner in
     * hideWaitingBarRingtone.
     */
    protected void hideWaitingBar() {
        if (waitProgressBar != null)
            waitProgressBar.setVisibility(View.GONE);
    }

    protected void hideWaitingBarRingtone() {
        View v = getViewByPosition(currentPosition);
        if (v != null) {
            View waitProgressBar = v.findViewById(R.id.progress_bar_waiting);
            waitProgressBar.setVisibility(View.GONE);
        }
    }

    protected void loadCollectionRingtones() {
        loadCollectionRingtones("tiktok");
    }

    /**
     * Runs on the thread pool executor so the load does not queue behind other AsyncTasks on the
     * default serial executor.
     */
    protected void loadCollectionRingtones(String query) {
        new CollectionsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    /**
     * Skips the request entirely when offline; MoreAppsTask itself does no network check.
     */
    protected void loadMoreApps() {
        if (!NetworkUtils.isNetworkAvailable(getContext()))
            return;

        new MoreAppsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records this fragment as the current instance and caches the host activity cast to T;
     * getMainActivity returns this cached value.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        activity = (T) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A root left from an earlier onCreateView may still sit in a parent; removing it first
        // keeps it out of that hierarchy.
        if (rootView != null) {
            try {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null)
                    parent.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inflate the layout for this fragment
        rootView = getRootView(inflater, null);

        try {
            processCreateView(rootView);

            // A fresh view starts with playback paused and no pending auto-play, then reloads the
            // play limit and interstitial flag from settings.
            RingtonePlayer.getInstance().pause();
            cancelNext();

            maxListen = AppSettings.getInstance().getInt("max_listen", maxListen);
            isSupportInter = AppSettings.getInstance().getInterstitialEnabled();

            // Observed with the view lifecycle owner so updates stop with this view; each emission
            // goes to applyRemoveAd.
            BillingManager.getInstance().getSubscriptionLoadedLiveDataPublic().observe(getViewLifecycleOwner(), this::applyRemoveAd);

        } catch (Exception e) {
            RingtoneCache.logError(e, "Error: ");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregisters the adapter's ads state receiver as the view goes away.
            if (recyclerView.getAdapter() != null)
                ((RecycleViewRingtoneAdapter) recyclerView.getAdapter()).unregisterAdsStateReceiver();

        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
        super.onDestroyView();
    }

    /**
     * Stops the countdown and pauses the shared player so nothing keeps playing while the fragment
     * is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelNext();
        RingtonePlayer.getInstance().pause();
    }

    /**
     * Registers this fragment's state and completion listeners on the singleton player, so its
     * callbacks update these rows and drive auto-advance.
     */
    @Override
    public void onResume() {
        try {
            cancelNext();
            hideWaitingBarRingtone();

            RingtonePlayer.getInstance().setPlayStateListener(onPlayListener);
            RingtonePlayer.getInstance().setFinishListener(playCompletedListener);

        } catch (Exception e) {
            RingtoneCache.logError(e, this.getClass().getSimpleName() + "update list view failed");
        }
        super.onResume();
    }

    /**
     * Plays the item after currentPosition if the adapter has one. A visible row passes its
     * progress bar and play button to the player; an off-screen row plays without views, and only
     * if its id differs from currentPlay. Ringtone ids must parse as integers, otherwise the
     * exception is logged.
     */
    protected void playNextRingtone() {
        try {

            RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
            if (adapter == null || adapter.getItemCount() <= currentPosition + 1)
                return;

            Ringtone entry2 = getNextRingtone();
            View itemView = getViewByPosition(currentPosition + 1);

            if (itemView != null)
                playRingtone(itemView.findViewById(R.id.progress_bar), itemView.findViewById(R.id.button_download_or_play), entry2, currentPosition + 1);

            else {
                int id = Integer.parseInt(entry2.getId());

                if (currentPlay != id) {
                    playRingtone(null, null, entry2, currentPosition + 1);
                }
            }

        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Resets the previous row's background, then resumes the player if it already holds this
     * ringtone id, or starts it otherwise. Once the session count passes maxListen with
     * interstitials enabled (for example, count 8 against the default 7), the ringtone opens in
     * the detail screen with autoplay instead. A new inline play updates currentPlay and both
     * positions and raises the session count.
     */
    protected void playRingtone(ProgressBar proBarTime, ImageView statusSong, Ringtone ringtone, int posClicked) {
        try {

            if (!RingtonePlayer.getInstance().isPlaying())
                Analytics.getInstance().logEvent("e2_play_click_icon");

            View viewLast = getViewByPosition(lastPlayPosition);
            if (viewLast != null) {
                if (collectionType.equals("collection_ringtone")) {
                    viewLast.findViewById(R.id.layout_click).setBackgroundResource(R.drawable.bg_btn_ff_invite_friend);
                } else {
                    if (collectionType.equals("profile_collection")) {
                        viewLast.findViewById(R.id.layout_click).setBackgroundResource(R.drawable.bg_btn_ff_profile);
                    } else {
                        viewLast.findViewById(R.id.layout_click).setBackgroundResource(R.drawable.bg_btn_ff_item);
                    }
                }
            }

            int id = Integer.parseInt(ringtone.getId());

            RingtonePlayer player = RingtonePlayer.getInstance();
            if (player.getRingtoneId() != id) {
                if (RingtoneCache.getSessionCount() > maxListen && isSupportInter) {
                    goToDetailActivity(ringtone, true, posClicked);

                } else {
                    // Hash of the status icon given to the player, or 0 when the ringtone plays
                    // without views.
                    RecycleViewRingtoneAdapter.currentViewId = statusSong != null ? statusSong.hashCode() : 0;
                    currentPlay = id;
                    currentPosition = posClicked;
                    lastPlayPosition = currentPosition;
                    player.play(ringtone, getMainActivity(), proBarTime, statusSong, collectionType, "list");
                    RingtoneCache.incrementSessionCount();
                }

            } else {
                player.resumePlayback();
            }

            View view = getViewByPosition(currentPosition);
            if (view != null) {

                View layoutItem = view.findViewById(R.id.layout_click);

                if (collectionType.equals("collection_ringtone")) {
                    layoutItem.setBackgroundResource(R.drawable.bg_playing_ff_invite_friend);
                } else {
                    if (collectionType.equals("profile_collection")) {
                        layoutItem.setBackgroundResource(R.drawable.bg_playing_ff_profile);
                    } else {
                        layoutItem.setBackgroundResource(R.drawable.bg_playing_ff_item);
                    }
                }
            }

        } catch (Exception ex) {
            RingtoneCache.logError(ex);
        }
    }

    protected void showCollections(List<Collection> items) {
    }

    /**
     * Passes the fetched apps through RingtoneCache.pickRandom and gives the result to the
     * adapter.
     */
    protected void showMoreApp(List<App> appList) {
        List<App> result = RingtoneCache.pickRandom(appList);
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        if (adapter != null)
            adapter.setMoreAppList(result, true);
    }

    protected void showWaitingBar() {
        if (waitProgressBar != null)
            waitProgressBar.setVisibility(View.VISIBLE);
    }

    protected void showWaitingBarRingtone() {
        View v = getViewByPosition(currentPosition);
        if (v != null) {
            View waitProgressBar = v.findViewById(R.id.progress_bar_waiting);
            waitProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Prepared for the next ring tone
     */
    public void waitingForPlayNext() {
        // Runs a three-second countdown on the current row's play icon before the next ringtone
        // plays, showing icon_wait, then icon_wait_2, then icon_wait_3 on later ticks, and
        // icon_play when it finishes. Nothing starts if the current row is off-screen or the next
        // item is already currentPlay; any earlier countdown is cancelled first, so only one is
        // ever pending.
        try {
            View view = getViewByPosition(currentPosition);

            Ringtone ringtone = getNextRingtone();
            int id = Integer.parseInt(ringtone.getId());

            if (view != null) {
                if (currentPlay != id) {
                    final ImageView imageView = view.findViewById(R.id.button_download_or_play);
                    imageView.setImageResource(R.drawable.icon_wait);

                    cancelNext();

                    countDownPlay = new CountDownTimer(3000, 1000) {
                        // Counts ticks down from 3 to choose the next icon frame.
                        int i = 3;

                        public void onTick(long millisUntilFinished) {
                            if (i == 3)
                                imageView.setImageResource(R.drawable.icon_wait);

                            else if (i == 2)
                                imageView.setImageResource(R.drawable.icon_wait_2);

                            else
                                imageView.setImageResource(R.drawable.icon_wait_3);

                            i--;
                        }

                        public void onFinish() {
                            imageView.setImageResource(R.drawable.icon_play);
                            playNextRingtone();
                        }
                    };

                    countDownPlay.start();
                }
            }

        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Loads all collections off the main thread and shows them minus the one matching the current
     * query. The fragment is held weakly so a pending task does not keep it alive, and results are
     * dropped if the fragment is gone or has lost its activity.
     */
    protected static class CollectionsTask extends AsyncTask<String, Void, List<Collection>> {

        private WeakReference<BaseFragment> fragmentRef;
        private String query;

        private CollectionsTask(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... args) {
            BaseFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                this.cancel(true);
                return null;
            }

            // Kept for onPostExecute, which runs later on the main thread and needs the query to
            // drop the active collection.
            query = args[0];
            return RingtoneRepository.getCollections();
        }

        @Override
        protected void onPostExecute(List<Collection> collections) {
            BaseFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                this.cancel(true);
                return;
            }

            fragment.hideWaitingBar();

            if (collections != null) {
                try {
                    // looking for and remove active collection from outer list
                    for (Collection item : collections) {
                        if (item.getId().equalsIgnoreCase(query)
                                || item.getName().equalsIgnoreCase(query)
                                || item.getHashtag().equalsIgnoreCase(query)) {
                            collections.remove(item);
                            break;
                        }
                    }

                    fragment.showCollections(collections);

                } catch (Exception e) {
                    RingtoneCache.logError(e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            BaseFragment fragment = fragmentRef.get();
            fragment.showWaitingBar();
        }
    }

    /**
     * Fetches promoted apps in the background and shows them only while the fragment still has an
     * activity and the list is non-empty; a null list ends the task without changing the UI.
     */
    private static class MoreAppsTask extends AsyncTask<String, Integer, List<App>> {

        private final WeakReference<BaseFragment> fragmentRef;

        private MoreAppsTask(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public List<App> doInBackground(String... args) {
            return RingtoneRepository.getMoreApps();
        }

        @Override
        public void onPostExecute(List<App> apps) {
            super.onPostExecute(apps);

            BaseFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || apps == null) {
                this.cancel(true);
                return;
            }

            fragment.hideWaitingBar();
            if (apps.size() > 0) {
                fragment.showMoreApp(apps);
            }
        }
    }
}
