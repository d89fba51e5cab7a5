/*
 * Profile screen with two tabs: downloaded ringtones and favourite ringtones. onResume and each
 * tab button call reloadData, which styles the buttons, records the screen source and fetches the
 * chosen list. loadData then wraps that list in a RingtonePage and shows only its first page.
 * Scrolling near the end asks the adapter for the next page through loadNextOffline. Download or
 * favourite changes reported by the adapter are copied onto the shown item in onRingtoneUpdate.
 */
package com.sollelio.tiktok.collections.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.MainActivity;
import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtonePage;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.listener.EndlessRecyclerViewScrollListener;
import com.sollelio.tiktok.collections.listener.KeyValue;
import com.sollelio.tiktok.collections.listener.OnItemSelectedListener;
import com.sollelio.tiktok.collections.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment<MainActivity> implements View.OnClickListener {
    /**
     * True selects the downloads tab and false the favourites tab; processCreateView resets it to
     * true.
     */
    private boolean showDownloadView = true;
    private TextView txtDownload, txtFavorite;

    private void loadData(List<Ringtone> list) {
        //dung ringtone neu dang chay
        RingtonePlayer.getInstance().cancelPlayback();
        if (list == null)
            list = new ArrayList<>();
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getMainActivity(), R.anim.layout_animation_down_to_up);
            recyclerView.setLayoutAnimation(controller);
            // The page holds the full list; loadNextPage returns the first slice, and the adapter
            // keeps the page to fetch later slices.
            RingtonePage page = new RingtonePage<Ringtone>(list);
            adapter = new RecycleViewRingtoneAdapter(getMainActivity(), recyclerView, collectionType, page.loadNextPage());
            adapter.setListLoadPage(page);
            adapter.setRingtoneListener(recycleViewLoadListener);
            adapter.addUpdateEventListener(updateListener);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Added only when the adapter is first created, so a single scroll listener serves
            // every later reload.
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    RecycleViewRingtoneAdapter adapterEx = (RecycleViewRingtoneAdapter) UserFragment.this.recyclerView.getAdapter();
                    if (adapterEx != null)
                        adapterEx.loadNextOffline();
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            // A fresh page restarts paging from the first slice of the new list.
            RingtonePage page = new RingtonePage<Ringtone>(list);
            adapter.setListLoadPage(page);
            adapter.setRingtoneList(page.loadNextPage());
            recyclerView.scheduleLayoutAnimation();
        }
    }

    //Update list co changed ve file download hoac favorite
    protected OnItemSelectedListener<Ringtone> updateListener = (keyValue, position) -> {
        onRingtoneUpdate(keyValue, position);
    };

    private void onRingtoneUpdate(KeyValue keyValue, int position) {
        try {
            // A missing list or adapter, or a negative position, ends the update early.
            if (recyclerView == null || recyclerView.getAdapter() == null || position < 0)
                return;
            // Only download and favourite updates are applied; other keys are ignored.
            if (keyValue.getKey().equals("UpdateDownload") ||
                    keyValue.getKey().equals("UpdateFavorite")) {
                RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
                if (adapter == null) return;
                Ringtone item = (Ringtone) keyValue.getValue();
                Ringtone ringtone = adapter.getRingtone(position);
                if (ringtone != null)
                    ringtone.online(item.isOnline()).favorite(item.favorite()).file(item.getFile());
                // The position is checked against the item count before notifying, since the list
                // may have changed meanwhile.
                if (recyclerView.getAdapter().getItemCount() > position)
                    recyclerView.getAdapter().notifyItemChanged(position);

            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    private void reloadData() {
        setStyleForButton();
        //pick downloaded or favorite ringtones to show
        List<Ringtone> ringtones = showDownloadView ? RingtoneCache.getDownloadedRingtones() : RingtoneCache.getFavoriteRingtones(getContext());
        loadData(ringtones);
    }

    private void setStyleForButton() {
        // The selected tab gets border_button_ex and the other gets border_button_ex2, and the
        // screen source follows the tab.
        if (showDownloadView) {
            txtDownload.setBackgroundResource(R.drawable.border_button_ex);
            txtFavorite.setBackgroundResource(R.drawable.border_button_ex2);
            MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.DOWNLOAD);
        } else {
            txtDownload.setBackgroundResource(R.drawable.border_button_ex2);
            txtFavorite.setBackgroundResource(R.drawable.border_button_ex);
            MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.FAVORITE);
        }
        RingtoneCache.trackOpenScreen();

    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_profile, parent, false);
    }

    @Override
    public void onClick(View v) {
        RingtonePlayer.getInstance().cancelPlayback();
        RingtonePlayer.getInstance().clearRingtone();
        int tagID = (Integer) v.getId();
        // Any view other than btn_download, such as btn_favorite, selects the favourites tab.
        showDownloadView = tagID == R.id.btn_download;
        reloadData();
    }

    @Override
    public void onResume() {
        // This also runs on the first resume after creation, which is why processCreateView loads
        // no data itself.
        reloadData();
        super.onResume();
    }

    @Override
    protected void processCreateView(View view) {
        try {
            this.collectionType = "profile_collection";
            this.recyclerView = view.findViewById(R.id.recycler_profile);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(mLayoutManager);
            waitProgressBar = view.findViewById(R.id.progress_bar);
            txtDownload = view.findViewById(R.id.btn_download);
            txtDownload.setOnClickListener(this);
            txtFavorite = view.findViewById(R.id.btn_favorite);
            txtFavorite.setOnClickListener(this);
            // Each new view starts on the downloads tab.
            showDownloadView = true;
            this.hasNext = false;
            // store process log
            Analytics.getInstance().logScreen(getMainActivity(), "ProfileScreen");
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error: ");
        }
    }
}
