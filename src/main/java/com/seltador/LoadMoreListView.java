package com.seltador;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Список, который догружает следующую страницу, когда его прокрутили до конца, и обновляется,
 * когда его потянули вниз, находясь вверху
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Число строк на сервере по последнему ответу любого списка; каждый список запоминает его,
     * когда его страница загружена (onLoadMoreComplete)
     */
    public static int serverlistCount = 0;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface RefreshListView {
        void gRefreshListView();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private RefreshListView refreshListView;
    private boolean isLoadingMore = false;
    private int listCount = 0;
    private View progressBar;
    /**
     * -1 means no pull has started.
     */
    private float pullStartY = -1;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        progressBar = footer.findViewById(R.id.load_more_progressBar);
        // The footer is not selectable. It still counts in totalItemCount, which onScroll
        // subtracts.
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setRefreshListViewListener(RefreshListView refreshListView) {
        this.refreshListView = refreshListView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Data rows only. For example, 21 items with one footer and no header give 20 rows.
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // The footer is the last item: once it shows, the end of the list is reached.
        if (onLoadMoreListener != null && !isLoadingMore && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && rows > 0 && rows < listCount) {
            // The flag blocks further requests from later scroll events until onLoadMoreComplete
            // clears it. Nothing loads while listCount is 0, and nothing loads once rows reach the
            // server count.
            isLoadingMore = true;
            progressBar.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Страница догружена, можно просить следующую
     */
    public void onLoadMoreComplete() {
        // Every list's reply sets the shared count, so this list keeps the one that came with its own page.
        listCount = serverlistCount;
        isLoadingMore = false;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull counts only when it starts with the first row fully shown.
                boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                // A touch that starts away from the top never triggers a refresh.
                pullStartY = atTop ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Refresh fires only when the finger moves down more than TabMainForm.THRESHOLD
                // from where the pull started.
                if (pullStartY >= 0 && event.getY() - pullStartY > TabMainForm.THRESHOLD && refreshListView != null) {
                    refreshListView.gRefreshListView();
                }
                pullStartY = -1;
                break;
        }
        // The event always reaches the list, so normal scrolling still works during a pull.
        return super.onTouchEvent(event);
    }
}
