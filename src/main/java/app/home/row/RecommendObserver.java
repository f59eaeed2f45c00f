package app.home.row;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;

import e.b.a.b;
import e.b.a.o.n.k_2;

import java.util.Objects;

public class RecommendObserver implements Observer<Book> {
    public final ShelfFragment shelfFragment;

    public RecommendObserver(ShelfFragment shelfFragment) {
        this.shelfFragment = shelfFragment;
    }

    @Override
    public void onChanged(Book book) {
        if (book!=null){
            shelfFragment.recommendBook = book;
            String cover = book.getCover();
            String title = book.getName();
            String intro = book.getIntro();
            b.a(Objects.requireNonNull(shelfFragment.getActivity())).a(cover).b()
                    .b(R.drawable.img_none).a(R.drawable.img_none).a(k_2.c)
                    .a(shelfFragment.imgRecomCover);

            shelfFragment.tvRecomTitle.setText(title);
            shelfFragment.tvRecomIntroduce.setText(intro);
        }
    }
}
