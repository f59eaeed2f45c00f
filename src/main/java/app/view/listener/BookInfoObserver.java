package app.view.listener;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.PlayActivity;

import e.b.a.b;

/**
 * 当前播放书本改变
 */
public class BookInfoObserver implements Observer {
    public final PlayActivity activity;

    public BookInfoObserver(PlayActivity activity) {
        this.activity = activity;
    }

    /**
     * Assumes a non-null Book; a null value throws here. Both loading and error placeholders use
     * img_none.
     */
    @Override
    public void onChanged(Object o) {
        Book book = (Book) o;
        activity.vBookName.setText(book.getName());
        b.a(activity).a(book.getCover()).a(R.drawable.img_none).b(R.drawable.img_none).a(activity.vBookCover);
    }

}
