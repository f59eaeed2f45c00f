/*
 * RecyclerView adapter for the reading-history list. Rows are inflated from read_record_list_item
 * and filled from ReadRecordBean entries: the cover through Glide, then title, author and
 * formatted last-read time. A shelf button is styled by isInShelf, and while isShow is set a
 * selection icon replaces that button. Taps on a row, its icon or its button all reach one
 * OnItemClickListener with the tapped view and the adapter position.
 */
package com.valvorio.reader.tsdq.view.mine.readrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;

import app.readrecord.ReadRecordBean;
import app.util.FormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ReadRecordRecycleAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The list is held by reference, so changes to the caller's list appear after a RecyclerView
     * notify call; a null list makes getItemCount throw.
     */
    public List<ReadRecordBean> books;

    public ReadRecordRecycleAdapter(Context context, List<ReadRecordBean> books) {
        this.context = context;
        this.books = books;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createViewHolder(viewGroup);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    public ViewHolder createViewHolder(@NonNull ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve.
        View view = LayoutInflater.from(this.context).inflate(R.layout.read_record_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReadRecordBean bean = books.get(position);
        String bookCover = bean.bookCover;
        String bookTitle = bean.bookTitle;
        String author = bean.author;
        boolean isShow = bean.isShow;
        boolean isSelect = bean.isSelect;
        Long lastReadTime = bean.lastReadTime;
        int isInShelf = bean.isInShelf;
        // img_none shows while loading and if loading fails; DATA caches the fetched source data
        // rather than the cropped result.
        Glide.with(this.context).load(bookCover).centerCrop().placeholder(R.drawable.img_none).error(R.drawable.img_none).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.imgBookCover);
        holder.tvBookTitle.setText(bookTitle);
        holder.tvAuthor.setText(author);
        holder.tvTime.setText(FormatUtil.formatDate(lastReadTime));
        // Zero means the book is not on the shelf and gets the first label and the first style;
        // any other value, such as 1, gets the second label and the other style.
        holder.btnAddBook.setText(isInShelf == 0 ? "加入书架":"移出书架");
        if (isInShelf == 0) {
            holder.btnAddBook.setBackgroundResource(R.drawable.background_ff6f61_stroke);
            holder.btnAddBook.setTextColor(this.context.getResources().getColor(R.color.color_FF6F61));
        } else {
            holder.btnAddBook.setBackgroundResource(R.drawable.background_808080_stroke);
            holder.btnAddBook.setTextColor(this.context.getResources().getColor(R.color.color_808080));
        }
        // Both branches set both views because holders are recycled; otherwise a reused row would
        // keep another book's visibility.
        if (isShow) {
            holder.imgSelect.setVisibility(View.VISIBLE);
            holder.btnAddBook.setVisibility(View.GONE);
        } else {
            holder.imgSelect.setVisibility(View.GONE);
            holder.btnAddBook.setVisibility(View.VISIBLE);
        }
        holder.imgSelect.setImageResource(isSelect ? R.drawable.icon_shelf_selected : R.drawable.icon_shelf_select);
    }

    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Non-static so that clicks can reach the adapter's listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ImageView imgBookCover;
        public TextView tvBookTitle;
        public TextView tvAuthor;
        public TextView tvTime;

        public TextView btnAddBook;

        public ImageView imgSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // All three views share one handler, so the listener tells them apart by the view it
            // receives, for example by its id.
            itemView.setOnClickListener(this);
            imgSelect.setOnClickListener(this);
            btnAddBook.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed
                // or a layout is pending, so listeners can receive -1.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
