/*
 * The single callback has no arguments, so the listener fetches the next page on its own.
 */
package unnamed;

/**
 * Told by the pull-to-refresh layout when the list is scrolled to its end while load-more is
 * enabled.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
