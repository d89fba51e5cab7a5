/*
 * Shows a list of other apps. processCreateView sets up the list and calls loadMoreApps, which
 * delivers its result to the showMoreApp override here.
 */
package com.sollelio.tiktok.collections.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollelio.tiktok.collections.MainActivity;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.model.App;

import java.util.ArrayList;
import java.util.List;

public class MoreAppFragment extends BaseFragment<MainActivity> {

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup parent) {
        // The app_detail_layout provides recycler_more_app and the progress bar.
        return inflater.inflate(R.layout.app_detail_layout, parent, false);
    }

    @Override
    protected void processCreateView(View view) {
        try {
            this.recyclerView = view.findViewById(R.id.recycler_more_app);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(mLayoutManager);
            waitProgressBar = view.findViewById(R.id.progress_bar);
            // The list is assigned before this call, since showMoreApp reads its adapter.
            loadMoreApps();
            // store process log
            Analytics.getInstance().logScreen(getMainActivity(), "MoreAppScreen");
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error: ");
        }
    }

    /**
     * show a random pick of more apps in the recycleview
     */
    @Override
    protected void showMoreApp(List<App> list) {
        // A random pick is shown, both when the adapter is first made and on a later call.
        List<App> newList = RingtoneCache.pickRandom(list);
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) recyclerView.getAdapter();
        // On the first call, an adapter is built with an empty ringtone list to hold the apps.
        // collectionType is not set anywhere in this class, so the adapter gets whatever value it
        // already has.
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getMainActivity(), R.anim.layout_animation_down_to_up);
            recyclerView.setLayoutAnimation(controller);
            adapter = new RecycleViewRingtoneAdapter(getMainActivity(), recyclerView, collectionType, new ArrayList<>());
            adapter.setMoreAppList(newList, true);
            recyclerView.setAdapter(adapter);
        } else {
            // Later calls keep the adapter and only replace its app list with a new random pick.
            adapter.setMoreAppList(newList, true);
        }
    }
}
