/*
 * Handles a shelf refresh result: it picks the next recommended book in round-robin order using
 * the fragment's pendingPosition, pushes it into the view model's book data, and then stops the
 * swipe-refresh spinner.
 */
package app.home.row;

import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ShelfRefreshConsumer implements Consumer<List<Book>> {
    public final ShelfFragment shelfFragment;

    public ShelfRefreshConsumer(ShelfFragment shelfFragment) {
        this.shelfFragment = shelfFragment;
    }

    @Override
    public void accept(List<Book> recommendBooks) {
        //设置新的推荐图书数据
        if (recommendBooks != null && recommendBooks.size() != 0) {
            Book recommendBook;
            // Example with 3 books: positions 0, 1 and 2 are shown in turn; at pendingPosition 3
            // it wraps to index 0 and leaves pendingPosition at 1.
            if (shelfFragment.pendingPosition < recommendBooks.size()) {
                recommendBook = recommendBooks.get(shelfFragment.pendingPosition);
                ShelfFragment.getViewModel(shelfFragment).getBookData().setValue(recommendBook);
                shelfFragment.pendingPosition++;
            } else {
                shelfFragment.pendingPosition = 0;
                recommendBook = recommendBooks.get(shelfFragment.pendingPosition);
                ShelfFragment.getViewModel(shelfFragment).getBookData().setValue(recommendBook);
                shelfFragment.pendingPosition++;
            }
        }

        // The spinner is stopped even when the list was null or empty.
        if (shelfFragment.swipeRefresh != null) {
            shelfFragment.swipeRefresh.setRefreshing(false);
        }
    }
}
