/*
 * Scroll listener that fires onLoadMore when the last visible row comes within threshold of the
 * end, and onLoadPrevious when the first visible row comes within threshold of the start. Each
 * direction is armed by its loading flag and disarmed right after it fires, so a subclass must set
 * the flag back to true once its load finishes to get another call. When both flags are armed,
 * only the bottom is checked in that callback.
 */
package app.news.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerView.LayoutManager layoutManager;

    public final int threshold;

    /**
     * By default the bottom is armed and the top is not; the four-argument constructor sets both.
     */
    public boolean loadingAtTop = false;
    public boolean loadingAtBottom = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, int threshold, boolean loadingAtTop, boolean loadingAtBottom) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
        this.loadingAtTop = loadingAtTop;
        this.loadingAtBottom = loadingAtBottom;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (loadingAtBottom || loadingAtTop) {
            int totalItemCount = layoutManager.getItemCount();

            if (loadingAtBottom) {
                int lastVisibleItem = 0;

                // Staggered grids report one last position per span, and the largest one is used.
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] lastVisibleItemPositions =
                            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);

                    for (int i = 0; i < lastVisibleItemPositions.length; ++i) {
                        if (i == 0) {
                            lastVisibleItem = lastVisibleItemPositions[i];
                        } else if (lastVisibleItemPositions[i] > lastVisibleItem) {
                            lastVisibleItem = lastVisibleItemPositions[i];
                        }
                    }
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }

                // Example: with threshold 3 and 20 rows, this fires once the last visible row
                // reaches 17, since 17 + 3 > 19; at row 16 it does not.
                if (lastVisibleItem + threshold > totalItemCount - 1) {
                    onLoadMore();
                    loadingAtBottom = false;
                }
            } else {
                int firstVisibleItem = 0;

                // GridLayoutManager is a LinearLayoutManager, so this branch also covers grids.
                if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] firstVisibleItemPositions =
                            ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);

                    // -1 marks that no span has been seen yet; the loop keeps the smallest first
                    // position across spans.
                    firstVisibleItem = -1;
                    for (int position : firstVisibleItemPositions) {
                        if (position < firstVisibleItem || firstVisibleItem == -1) {
                            firstVisibleItem = position;
                        }
                    }
                }

                // This fires when the first visible row is at or above the threshold, for example
                // row 3 with a threshold of 3.
                if (firstVisibleItem - threshold <= 0) {
                    onLoadPrevious();
                    loadingAtTop = false;
                }
            }
        }
    }

    /**
     * Both hooks do nothing by default; subclasses override the ones they need.
     */
    public void onLoadPrevious() {}

    public void onLoadMore() {}
}
