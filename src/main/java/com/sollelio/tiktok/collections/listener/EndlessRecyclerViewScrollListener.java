/*
 * Calls onLoadMore as a RecyclerView scrolls near the end of its items. onScrolled throttles
 * scroll events with a waiting flag and then runs runProcessScrolled. That happens after waitTime
 * milliseconds on a Handler, or at once if the wait is zero or less. runProcessScrolled reads the
 * item count and last visible position, decides whether a page has arrived or another is needed,
 * and clears the flag. resetState restarts the page count and marks the next growth in item count
 * as a finished load.
 */
package com.sollelio.tiktok.collections.listener;

import android.os.Handler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * A load fires once the last visible position plus this value exceeds the item count. With 20
     * items, that happens when position 18 is reached (18 + 3 = 21 > 20).
     */
    private int visibleThreshold = 3;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private int lastVisibleItemPosition = 0;
    /**
     * Starts true, so the first nonzero item count seen counts as the first page arriving.
     */
    private boolean loading = true;
    /**
     * While set, further onScrolled calls are dropped until runProcessScrolled clears it.
     */
    private boolean waiting = false;
    private long waitTime = 500;
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * Checks in order: list shrank (reset), list grew while loading (page arrived), near the end
     * while idle (request the next page).
     */
    private void runProcessScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        // A staggered grid reports one last position per span, so the largest one is used.
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // A smaller count means the data was replaced, so paging restarts from startingPageIndex.
        // An empty list also re-arms loading so the next growth counts as a completed load.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // A growth from 20 to 40 items while loading clears loading and records 40 as the new
        // baseline.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // Set after the callback so no second request fires until the item count grows again.
            loading = true;
        }

        waiting = false;
    }

    /**
     * Returns the largest position, or -1 for an empty array.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = -1;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (waiting) {
            return;
        }
        waiting = true;
        if (getWaitTime() > 0) {
            // The posted Runnable uses the view, dx and dy of the first event in the window; later
            // events in that window are dropped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runProcessScrolled(view, dx, dy);
                }
            }, waitTime);
        } else {
            runProcessScrolled(view, dx, dy);
        }
    }

    /**
     * Call when the data is cleared so paging begins again from startingPageIndex.
     */
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    /**
     * Returns this so it can be chained on construction; zero or less makes onScrolled process
     * events at once.
     */
    public EndlessRecyclerViewScrollListener setWaitTime(long waitTime) {
        this.waitTime = waitTime;
        return this;
    }
}
