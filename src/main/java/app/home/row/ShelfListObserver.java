/*
 * Replaces the shelf fragment's book list with each new non-null list and has the adapter redraw
 * all rows.
 */
package app.home.row;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.home.ShelfFragment;

import java.util.List;

public class ShelfListObserver implements Observer<List> {
    public final ShelfFragment shelfFragment;

    public ShelfListObserver(ShelfFragment shelfFragment) {
        this.shelfFragment = shelfFragment;
    }

    @Override
    public void onChanged(List shelfBeans) {
        // A null value keeps the current books, while an empty list clears them.
        if (shelfBeans != null) {
            shelfFragment.shelfBooks.clear();
            shelfFragment.shelfBooks.addAll(shelfBeans);
            shelfFragment.shelfListAdapter.notifyDataSetChanged();
        }
    }
}
