/*
 * Fills the shelf screen's recommendation area whenever the observed book changes: it stores the
 * book on the fragment, loads its cover into the cover image and sets the title and introduction
 * text.
 */
package app.home.row;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Objects;

public class RecommendObserver implements Observer<Book> {
    public final ShelfFragment shelfFragment;

    public RecommendObserver(ShelfFragment shelfFragment) {
        this.shelfFragment = shelfFragment;
    }

    @Override
    public void onChanged(Book book) {
        // A null book leaves the previous recommendation and its views as they were.
        if (book!=null){
            shelfFragment.recommendBook = book;
            String cover = book.getCover();
            String title = book.getName();
            String intro = book.getIntro();
            // requireNonNull throws if the fragment has no activity at this moment; the
            // placeholder and error images are the same drawable, and DATA caching keeps the
            // downloaded source bytes on disk.
            Glide.with(Objects.requireNonNull(shelfFragment.getActivity())).load(cover).centerCrop()
                    .placeholder(R.drawable.img_none).error(R.drawable.img_none).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(shelfFragment.imgRecomCover);

            shelfFragment.tvRecomTitle.setText(title);
            shelfFragment.tvRecomIntroduce.setText(intro);
        }
    }
}
