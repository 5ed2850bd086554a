/*
 * Base for pages that show a list loaded one page at a time through a PagingController. initLoader
 * binds the controller to an AdapterView; the controller calls back onLoadMore, which runs
 * beforeLoadMore and then the subclass's loadData, and onStateChanged, which hides the load-more
 * footer while loading and shows it otherwise. loadData reads the position from getPageOffset and
 * getPageTimestamp and reports back through onDataResult, which sets the footer text and hands the
 * result to the controller. The footer is inflated lazily, and clicking it starts another load.
 * Without a loader, offset and timestamp read as 0.
 */
package com.elmetia.page;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmetia.res.R;
import com.elmetia.response.parse.Pagination;
import com.elmetia.ui.ListHolder;
import com.elmetia.ui.PagingController;

public abstract class ListPage extends Page {
    /**
     * Set by initLoader and cleared by releaseResources; every method except newPagingState checks
     * it for null.
     */
    protected PagingController loader;
    protected ListHolder listHolder;
    private View footerView;
    /**
     * Changes only when the subclass's attachFooter or detachFooter returns true, so a failed
     * attach is tried again on the next not-loading state change.
     */
    protected boolean footerAttached;

    public ListPage(boolean withPageBar) {
        super(withPageBar);
    }

    /**
     * newPagingState dereferences the loader without a check, so this must run before it is used.
     */
    protected void initLoader(AdapterView listView) {
        loader = new PagingController(listView, new PagingController.PagingListener() {
            @Override
            public void onLoadMore() {
                ListPage.this.onLoadMore();
            }

            @Override
            public void onStateChanged(boolean loading) {
                // Not loading attaches the footer; loading detaches it. Each step is skipped when
                // the flag already matches.
                if (!loading) {
                    if (!footerAttached) {
                        if (attachFooter()) {
                            footerAttached = true;
                        }
                    }
                } else {
                    if (footerAttached) {
                        if (detachFooter()) {
                            footerAttached = false;
                        }
                    }
                }
            }

        });
    }

    /**
     * A failed result gives the failed footer state. Otherwise the refresh flag is set, and
     * on the first page (offset 0 or less) the loading footer is shown. The loader is re-enabled
     * first because onPause disables it.
     */
    protected void onDataResult(Pagination result, boolean failed, int length) {
        if (loader != null) {
            loader.setEnabled(true);
        }
        if (failed) {
            showFooterFailed();
        } else {
            if (isEmpty(getPageOffset()))
                showFooterLoading();
            if (loader != null) {
                loader.setRefreshing(!failed);
            }
        }

        if (loader != null) {
            // The controller gets the parsed page, null on failure, and the caller's length;
            // TopicDetailsPage passes its request size of 10.
            loader.onResponse(result, length);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    /**
     * Zero or any negative count counts as empty, so offset 0 marks the first page.
     */
    protected boolean isEmpty(int count) {
        return count <= 0;
    }

    protected abstract boolean attachFooter();

    protected abstract void loadData();

    protected abstract boolean detachFooter();

    /**
     * The state is reset before loadData so that the request reads the reset offset and timestamp
     * rather than the current position.
     */
    protected void reload() {
        if (loader != null) {
            loader.getState().reset();
        }

        loadData();
    }

    /**
     * No reset here, so loadData continues from the offset the controller state has already
     * reached.
     */
    protected void onLoadMore() {
        beforeLoadMore();
        loadData();
    }

    protected void beforeLoadMore() {
        // to override
    }

    /**
     * The offset is the controller state's item count.
     */
    protected int getPageOffset() {
        return loader != null ? loader.getState().getCount() : 0;
    }

    protected long getPageTimestamp() {
        return loader != null ? loader.getState().getTimestamp() : 0;
    }

    protected void resetPaging() {
        if (loader != null) {
            loader.getState().reset();
        }
    }

    protected PagingController.PagingState newPagingState() {
        // Throws if called before initLoader or after releaseResources.
        return loader.newState();
    }

    protected PagingController getLoader() {
        return loader;
    }

    @Override
    protected void onClosing() {
        super.onClosing();

    }

    @Override
    protected void releaseResources() {
        super.releaseResources();

        if (loader != null) {
            // Released, then nulled, so later calls take their no-loader branches.
            loader.release();
            loader = null;
        }

        if (footerView != null) {
            // Clearing the listener drops the anonymous class's reference to this page.
            footerView.setOnClickListener(null);
            footerView = null;
        }

        listHolder = null;
    }

    /**
     * Creates the footer on first use. The field is assigned before showFooterLoading, which calls
     * back into this method; without that order the call would recurse.
     */
    protected View getFooterView() {
        if (footerView == null) {
            footerView = createFooterView();
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After release the click does nothing; otherwise it switches the footer to
                    // loading and asks the controller for the next page.
                    if (null != loader) {
                        showFooterLoading();
                        loader.loadMore();
                    }
                }

            });

            ListPage.this.showFooterLoading();
        }

        return footerView;
    }

    protected View createFooterView() {
        // Inflated with no parent; the subclass adds it to its list in attachFooter.
        return Page.getCurrentActivity().getLayoutInflater().inflate(R.ResLayout.load_more_footer, null);
    }

    protected void showFooterLoading() {
        Activity act = Page.getCurrentActivity();
        // getFooterView creates the footer on first use. Views missing from the footer layout are
        // skipped.
        View footerView = getFooterView();

        View progressBar = footerView.findViewById(R.ResId.load_more_progress);
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }

        TextView statusText = (TextView) footerView.findViewById(R.ResId.load_more_text);
        String statusStr = act.getString(R.ResString.load_more_loading);
        if (null != statusText) {
            statusText.setText(statusStr);
        }
    }

    protected void showFooterFailed() {
        Activity act = Page.getCurrentActivity();
        View footerView = getFooterView();

        // Differs from showFooterLoading only in hiding the progress bar and using the failed
        // text.
        View progressBar = footerView.findViewById(R.ResId.load_more_progress);
        if (null != progressBar) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        TextView statusText = (TextView) footerView.findViewById(R.ResId.load_more_text);
        String statusStr = act.getString(R.ResString.load_more_failed);
        if (null != statusText) {
            statusText.setText(statusStr);
        }
    }

    @Override
    public void onPause() {
        // Does not call the superclass. The loader stays disabled until onDataResult enables it
        // again.
        if (null != loader) {
            loader.setEnabled(false);
        }
    }
}
