/*
 * Extends a staggered grid with load-more paging. A progress footer is added on construction, and
 * the view registers itself as its own scroll listener. When the last item comes into view during
 * a scroll, it shows the spinner, sets a loading flag and calls the OnLoadMode callback once. The
 * owner must call onLoadMoreComplete to clear the flag and hide the spinner before another load
 * can fire. An outside scroll listener is stored and gets each event before the paging check.
 */
package com.sm.xmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.sm.xmusic.R;

public class StaggeredLoadModeView extends StaggeredGridView implements
        AbsListView.OnScrollListener {

    private LayoutInflater mInflater;

    private boolean mIsLoadingMore = false;

    private RelativeLayout mFooterView;

    private ProgressBar mProgressBarLoadMore;

    private int mCurrentScrollState;

    private OnLoadMode onLoadMode;

    private boolean mHasRequestedMore;

    private OnScrollListener mOnScrollListener;

    public void setOnLoadMode(OnLoadMode onLoadMode) {
        this.onLoadMode = onLoadMode;
    }

    public StaggeredLoadModeView(Context context) {
        super(context);
        init(context);
    }

    public StaggeredLoadModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StaggeredLoadModeView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = (RelativeLayout) mInflater.inflate(
                R.layout.load_more_footer, this, false);
        mProgressBarLoadMore = (ProgressBar) mFooterView
                .findViewById( R.id.google_now);
        addFooterView(mFooterView);
        // Registers on super because the override below only stores the listener. Calling it here
        // would never install this view as the grid's listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores rather than installs the listener, so this view stays the grid's real listener
        // and forwards each event.
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept so onScroll starts a load only while the grid is actually scrolling, never while it
        // is idle.
        mCurrentScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if(onLoadMode!=null) {
            // When every item fits on screen, the spinner is hidden and no load starts. With zero
            // items both counts are 0, so this branch is taken.
            if (visibleItemCount == totalItemCount) {
                mProgressBarLoadMore.setVisibility(View.GONE);
                return;
            }

            // True once the last item is visible. For example, first 8 plus 4 visible reaches 12
            // total.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

            // mIsLoadingMore blocks repeated calls while the user keeps scrolling at the end. Only
            // onLoadMoreComplete resets it.
            if (!mIsLoadingMore && loadMore
                    && mCurrentScrollState != SCROLL_STATE_IDLE) {
                mProgressBarLoadMore.setVisibility(View.VISIBLE);
                mIsLoadingMore = true;
                onLoadMore();
            }
        }
    }

    public void onLoadMore() {
        Log.d("LOAD", "onLoadMore");
        if (onLoadMode != null) {
            onLoadMode.onLoadMode();
        }
    }

    /**
     * Must be called after every load, including a failed one, or no further load is triggered.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mProgressBarLoadMore.setVisibility(View.GONE);
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }

    public interface OnLoadMode {
        public void onLoadMode();
    }
}
