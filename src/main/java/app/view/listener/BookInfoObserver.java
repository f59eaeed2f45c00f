/*
 * Shows the book carried by each change on the play screen: its name in the title view, and its
 * cover loaded through Glide. The fallback image is used both while the cover loads and if loading
 * fails. The observed value must be a non-null Book.
 */
package app.view.listener;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.PlayActivity;

import com.bumptech.glide.Glide;

/**
 * 当前播放书本改变
 */
public class BookInfoObserver implements Observer {
    public final PlayActivity activity;

    public BookInfoObserver(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        Book book = (Book) o;
        activity.vBookName.setText(book.getName());
        Glide.with(activity).load(book.getCover()).error(R.drawable.img_none).placeholder(R.drawable.img_none).into(activity.vBookCover);
    }

}
