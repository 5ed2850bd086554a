/*
 * Triggers incremental loading for a list or a Gallery when the user nears the end, and tracks
 * paging progress. Scroll and selection hooks call requestMore, which asks the listener for a page
 * only while canLoadMore holds. The owner reports each result through onResponse, which updates
 * the current PagingState and clears the loading flag. A state must be marked refreshed through
 * setRefreshing(true) before any load can fire. pushState and popState swap states, falling back
 * to the default state made at construction.
 */
package com.elmetia.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;

import com.elmetia.core.GalleryAdapter;
import com.elmetia.response.parse.Pagination;

public class PagingController {
    /**
     * onLoadMore asks the owner to fetch the next page; onStateChanged reports whether the latest
     * page was the last one.
     */
    public interface PagingListener {
        void onLoadMore();
        void onStateChanged(boolean loadComplete);
    }

    /**
     * Hooks are attached immediately, and only when listener is non-null.
     */
    public PagingController(AdapterView adapterView, PagingListener listener) {
        this.adapterView = adapterView;
        this.listener = listener;
        init();
    }

    private AdapterView adapterView;

    private PagingListener listener;

    /**
     * The last scrolling flag passed to the GalleryAdapter, kept so the adapter is told only when
     * it changes.
     */
    private boolean scrolling;

    private boolean enabled = true;

    /**
     * True from requestMore until onResponse, which keeps load requests from overlapping.
     */
    private boolean loading;

    /**
     * The state that canLoadMore reads and onResponse updates; it starts as defaultState.
     */
    private PagingState currentState;

    private PagingState defaultState;

    private void setScrolling(AbsListView listView, boolean scrolling) {
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;
            GalleryAdapter adapter = GalleryAdapter.from(listView);
            if (adapter != null) {
                adapter.setScrolling(this.scrolling);
            }
        }
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }


    private void init() {
        defaultState = new PagingState();
        currentState = defaultState;
        attachScrollListener();
    }

    private void attachScrollListener() {
        if (listener != null) {
            if (adapterView instanceof Gallery) {
                final Gallery gallery = (Gallery) adapterView;
                // The existing selection listener is wrapped and called first, so earlier
                // selection handling keeps working.
                final OnItemSelectedListener previous = gallery.getOnItemSelectedListener();
                gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (previous != null) {
                            previous.onItemSelected(parent, view, position, id);
                        }
                        // Loads more when the selection is within 3 items of the end. For example,
                        // with 20 items, position 17 gives 3 and triggers a load.
                        if (gallery.getCount() - position <= 3) {
                            requestMore();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        if (previous != null) {
                            previous.onNothingSelected(parent);
                        }
                    }
                });
            } else if (adapterView instanceof AbsListView) {
                final AbsListView listView = (AbsListView) adapterView;
                // This replaces any scroll listener already set on the list; unlike the Gallery
                // path, the previous one is not chained.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                setScrolling(view, true);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                setScrolling(view, true);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                setScrolling(view, false);
                                // The adapter is told the list is idle only after its scrolling
                                // flag has been cleared.
                                GalleryAdapter adapter = GalleryAdapter.from(view);
                                if (adapter != null) {
                                    adapter.onScrollIdle();
                                }
                                break;
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Requires more than 2 items and fewer than 2 below the visible window.
                        // For example, a total of 20 with first 15 and 4 visible leaves 1, so it
                        // loads. A list of 2 or fewer items never triggers.
                        if (totalItemCount > 2 && totalItemCount - (firstVisibleItem + visibleItemCount) < 2) {
                            requestMore();
                        }
                    }
                });
            }
        }
    }

    /**
     * loading is set before the listener is called, so the many onScroll callbacks during a fetch
     * are rejected by canLoadMore.
     */
    private void requestMore() {
        if (canLoadMore()) {
            setLoading(true);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    /**
     * Drops all references, so the controller must not be used afterwards, because most methods
     * read currentState.
     */
    public void release() {
        adapterView = null;
        defaultState = null;
        listener = null;
        currentState = null;
    }

    /**
     * Leaves loading and enabled untouched. The pushed state needs setRefreshing(true) before it
     * can load more.
     */
    public void pushState(PagingState state) {
        this.currentState = state;
    }

    /**
     * A null pagination marks the current state as failed, which blocks loading until loadMore or
     * setRefreshing clears the error. Otherwise the page is counted, its timestamp stored, and the
     * end checked.
     */
    public void onResponse(Pagination pagination, int pageSize){
        if (pagination == null) {
            currentState.markError();
        } else {
            currentState.incrementCount();
            currentState.setTimestamp(pagination.getTimestamp());
            currentState.error = false;
            int pageCount = pagination.getPageCount();
            int total = pagination.getTotal();
            // The end is reached when the page holds fewer items than pageSize or the total fits
            // in one page. With pageSize 20, pageCount 20 and total 45 loading continues;
            // pageCount 12 or total 20 ends it.
            if (pageCount == 0 || pageCount < pageSize || total == 0 || total <= pageSize) {
                currentState.markEndReached();
            }
            if (listener != null) {
                // onStateChanged is not called on the null-pagination path.
                listener.onStateChanged(pageCount == 0 || pageCount < pageSize || total == 0 || total <= pageSize);
            }

        }
        // Cleared on both paths, so a failed response still frees the controller for the next
        // request.
        setLoading(false);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

	/**
	 * Only true has an effect: it marks the state refreshed and clears its error. false leaves the
	 * state unchanged.
	 */
	public void setRefreshing(boolean refreshing) {
		if(refreshing){
			currentState.refreshed = true;
			currentState.error = false;
	        }
	}

    public boolean canLoadMore() {
        // Loading is allowed only when the controller is enabled and idle, and the state has not
        // reached its end, has no error and is refreshed.
        return !(!enabled || loading || currentState.endReached || currentState.error || !currentState.refreshed);
    }

    /**
     * Clears any earlier error first so that a manual retry can pass canLoadMore, though
     * endReached still blocks it.
     */
    public void loadMore() {
        currentState.error = false;
        requestMore();
    }

    /**
     * Returns to defaultState, while the popped state keeps its own progress.
     */
    public void popState() {
        this.currentState = defaultState;
    }

    public PagingState getState() {
        return currentState;
    }

    /**
     * The new state is not used until it is passed to pushState.
     */
    public PagingState newState() {
        return new PagingState();
    }

    /**
     * Progress of one paged list: the pages received, the last timestamp, and the end, error and
     * refreshed flags. The controller writes its private fields directly.
     */
    public class PagingState {
        private long timestamp;

        private int count = 0;

        private boolean endReached;

        private boolean error;

        private boolean refreshed;

        private void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        private void incrementCount() {
            this.count++;
        }

        private void markEndReached() {
            this.endReached = true;
        }

        private void markError() {
            this.error = true;
        }

        public int getCount() {
            return count;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Clears count, timestamp and the end flag but leaves error and refreshed as they are. A
         * refreshed state without an error can load again straight away.
         */
        public void reset() {
            count = 0;
            timestamp = 0;
            endReached = false;
        }
    }
}
