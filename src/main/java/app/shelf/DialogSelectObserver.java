/*
 * Keeps the select dialog in step with a new shelf book list. It refills the dialog's full book
 * list, recounts the books that are both shown and selected, and updates the delete label with
 * that count, the label's color, and the select-all toggle text.
 */
package app.shelf;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.shelf.DialogSelect;

import java.util.List;

public class DialogSelectObserver implements Observer {
    public final DialogSelect dialog;
    public DialogSelectObserver(DialogSelect dialog){
        this.dialog = dialog;
    }
    @Override
    public void onChanged(Object value) {
        List<ShelfBookBean> books = (List<ShelfBookBean>)value;
        if (books != null) {
            DialogSelect.getAllBooks(dialog).clear();
            DialogSelect.getAllBooks(dialog).addAll(books);
            // The count is reset and rebuilt from scratch on every emission.
            dialog.selectedCount = 0;
            for (ShelfBookBean book : books) {
                if (book.isShow && book.isSelect) {
                    dialog.selectedCount += 1;
                }
            }
            dialog.tvDelete.setText("删除（" + dialog.selectedCount + "）");

            // One color resource marks the delete label when nothing is selected and another when
            // at least one book is.
            if (dialog.selectedCount == 0) {
                dialog.tvDelete.setTextColor(dialog.getResources().getColor(R.color.color_FFB0A8));
            } else {
                dialog.tvDelete.setTextColor(dialog.getResources().getColor(R.color.color_FF6F61));
            }
            // Hidden books count toward size but never toward selectedCount, so 5 books with 1
            // hidden and 4 selected gives 4 versus 5 and shows select-all; an empty list gives 0
            // equal to 0 and shows the cancel text.
            if (dialog.selectedCount == books.size()) {
                dialog.tvSelect.setText("取消全选");
            } else {
                dialog.tvSelect.setText("全选");
            }
        }
    }
}
