/*
 * An ArrayList that hands out its contents one page at a time, with the page size read from
 * RingtoneCache.pageSize at construction. pageCount is the ceiling of size over page size, and
 * addAll keeps it current. currentPage advances with each loadNextPage call.
 */
package com.sollelio.tiktok.collections.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RingtonePage<E> extends ArrayList<E> {
    private int pageSize;
    private int pageCount;
    private int currentPage;


    public RingtonePage(List<E> data) {
        pageSize = RingtoneCache.pageSize;
        // -1 means not yet computed; getPageCount fills it in lazily.
        pageCount = -1;
        currentPage = 0;

        if (data != null) {
            addAll(data);
            // Ceiling division: 25 items with a page size of 10 give 2 full pages plus 1 for the
            // remainder, 3 in all.
            pageCount = size() / getPageSize();
            if (size() % getPageSize() > 0)
                pageCount++;
        }
        RingtoneCache.logDebug("maxPage: " + pageCount);
    }

    public int getPageCount() {
        if (pageCount == -1) {
            pageCount = size() / getPageSize();
            if (size() % getPageSize() > 0)
                pageCount++;
        }
        return pageCount;
    }

    @Override
    public boolean addAll( Collection<? extends E> c) {
        // Returns true even when c is empty, after recomputing pageCount from the new size.
        super.addAll(c);
        pageCount = size() / getPageSize();
        if (size() % getPageSize() > 0)
            pageCount++;
        return true;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean hasNextPage() {
        return currentPage < pageCount;
    }

    public boolean isPagingEnabled() {
        return pageSize > 0;
    }

    @Override
    public List<E> subList( int fromIndex, int toIndex) {
        return super.subList(fromIndex, toIndex);
    }

    public List<E> loadNextPage() {
        // With a page size of 0 or less, each call returns a copy of the whole list and
        // currentPage stays put.
        if (!isPagingEnabled()) return new ArrayList<>(this);

        List<E> pageData = new ArrayList<>();
        // The <= lets one call past the last page: with 25 items and a size of 10, calls return
        // items 0-9, 10-19 and 20-24, then an empty list.
        if (currentPage <= getPageCount()) {
            int from = pageSize * (currentPage);
            int to = pageSize * (currentPage + 1);
            if (to > size())
                to = size();

            RingtoneCache.logDebug("load Next from: "+from +" to: "+to);
            currentPage++;
            // inclusive end index
            to--;
            for (int k = from; k <= to; k++) {
                pageData.add(get(k));
            }
        }
        return pageData;
    }
}
