/*
 * Copies each non-null book list from LiveData into the delete dialog's book list.
 */
package app.shelf;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.shelf.BottomDeleteDialog;

import java.util.List;

public class BottomDeleteObserver implements Observer {
    public final BottomDeleteDialog dialog;
    public BottomDeleteObserver(BottomDeleteDialog dialog){
        this.dialog = dialog;
    }
    @Override
    public void onChanged(Object value) {
        List<ShelfBookBean> books = (List<ShelfBookBean>) value;
        if (books != null) {
            // Only the dialog's list changes here; no adapter or view is refreshed.
            BottomDeleteDialog.getBooks(dialog).clear();
            BottomDeleteDialog.getBooks(dialog).addAll(books);
        }
    }
}
