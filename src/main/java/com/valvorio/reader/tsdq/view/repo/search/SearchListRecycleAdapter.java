/*
 * Renders search results as rows with a cover image, title, intro and author, reading a list it
 * shares by reference with the owning fragment. Glide loads each cover into its row's image view
 * asynchronously, and the divider under a row is hidden only on the last row. Row taps report the
 * adapter position to the registered listener.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;

import java.util.List;

public class SearchListRecycleAdapter extends RecyclerView.Adapter<SearchListRecycleAdapter.ViewHolder> {

    public List<Book> books;
    public Context context;
    public BookItemClickListener clickListener;

    public interface BookItemClickListener {
        void onBookItemClick(View view, int position);
    }

    public SearchListRecycleAdapter(Context context, List<Book> items) {
        this.context = context;
        this.books = items;
    }

    public void setClickListener(BookItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup);
    }

    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_book_list_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Book book = books.get(i);
        String drawableUrl = book.getCover();
        String title = book.getName();
        String info = book.getIntro();
        String author = book.getAuthor();
        // When a holder is rebound, Glide replaces the earlier request for that ImageView, so a
        // recycled row does not keep loading the previous book's cover. The same drawable shows
        // while loading and on failure, and DATA caches the downloaded source on disk rather than
        // the cropped result.
        Glide.with(context)
            .load(drawableUrl)
            .centerCrop()
            .placeholder(R.drawable.img_none)
            .error(R.drawable.img_none)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(viewHolder.imgBookCover);
        viewHolder.tvBookTitle.setText(title);
        viewHolder.tvInfo.setText(info);
        viewHolder.tvAuthor.setText(author);
        // For example, with 3 books lastIndex is 2, so row 2 hides its divider and rows 0 and 1
        // show theirs. Both branches set visibility because holders are recycled.
        int lastIndex = books.size()-1;
        if (lastIndex == i)
            viewHolder.viewLine.setVisibility(View.GONE);
        else
            viewHolder.viewLine.setVisibility(View.VISIBLE);
    }

    /**
     * It is an inner class, so a tap reads the adapter's current listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imgBookCover;
        public TextView tvBookTitle;
        public TextView tvInfo;
        public TextView tvAuthor;
        public View viewLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(ViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are dropped; the position can be -1, which the fragment's
            // bounds check rejects.
            if (null != clickListener)
                clickListener.onBookItemClick(v, getAdapterPosition());
        }
    }
}
