/*
 * Watches a list that grows page by page. Each scroll compares the adapter's item count with the
 * count recorded when the last page arrived. After a page has arrived it calls onLoadMore with the
 * next page number once the list is within five items of its end, then waits until the count grows
 * again.
 */
package calmerix.com.quotemaker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the list is scrolled near its end, then waits until more items arrive.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The number of items left below the visible rows at which the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    /**
     * Starts true, so nothing is requested until the first page has raised the item count above
     * zero.
     */
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleCount = recyclerView.getChildCount();
        int totalCount = layoutManager.getItemCount();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (totalCount < previousTotal) {
            // The list was reloaded from its start
            previousTotal = totalCount;
            currentPage = 1;
        }
        // A larger count means the requested page has arrived, so loading may be triggered again.
        if (loading && totalCount > previousTotal) {
            loading = false;
            previousTotal = totalCount;
        }
        // Example: 20 items with 6 visible and the first visible at 9 gives 20 - 6 = 14, which is
        // at most 9 + 5, so page 2 is requested.
        if (!loading && totalCount - visibleCount <= firstVisible + VISIBLE_THRESHOLD) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
