/*
 * RecyclerView adapter that shows shelf books as rows. Each row loads the cover with Glide and
 * shows the title, a chapter or author line, and a selection icon. The icon's visibility comes
 * from the ShelfBookBean's isShow flag and its image from isSelect. The adapter holds the caller's
 * list by reference, so changes to it appear only after the adapter is notified. Clicks on the row
 * or on the select icon go to one OnItemClickListener along with the adapter position.
 */
package com.valvorio.reader.tsdq.view.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.shelf.ShelfBookBean;

import java.util.List;

public class ShelfListRecycleAdapter extends RecyclerView.Adapter<ShelfListRecycleAdapter.ViewHolder> {
    public List<ShelfBookBean> books;
    public OnItemClickListener itemClickListener;
    public Context context;

    public ShelfListRecycleAdapter(Context context, List<ShelfBookBean> books) {
        this.context = context;
        // kept by reference; getItemCount and onBindViewHolder read it directly, so it must not be
        // null
        this.books = books;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflating against the parent without attaching gives the row the RecyclerView's layout
        // params without adding it twice
        View view = LayoutInflater.from(context).inflate(R.layout.shelf_book_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShelfListRecycleAdapter.ViewHolder holder, int position) {
        ShelfBookBean book = books.get(position);
        String cover = book.bookCover;
        String name = book.bookTitle;
        String chapter = book.bookChapter;
        String author = book.author;
        boolean isShow = book.isShow;
        boolean isSelected = book.isSelect;
        // the same placeholder drawable is shown while loading and on failure;
        // DiskCacheStrategy.DATA caches the downloaded source rather than the cropped result
        Glide.with(context).load(cover).centerCrop().placeholder(R.drawable.img_none).error(R.drawable.img_none).diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.imgBookCover);
        holder.tvBookTitle.setText(name);
        // with no chapter recorded the line shows the author; otherwise the chapter follows a
        // fixed label
        if (TextUtils.isEmpty(chapter)) {
            holder.tvBookChapter.setText(author);
        } else {
            holder.tvBookChapter.setText("读到：" + chapter);
        }
        // GONE removes the icon from layout entirely when isShow is false, and isSelect picks the
        // selected or unselected drawable
        holder.imgSelect.setVisibility(isShow ? View.VISIBLE : View.GONE);
        holder.imgSelect.setImageResource(isSelected ? R.drawable.icon_shelf_selected : R.drawable.icon_shelf_select);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgBookCover;
        public TextView tvBookTitle;
        public TextView tvBookChapter;
        public ImageView imgSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // the row and the icon share one handler, so the listener can tell them apart only by
            // the view passed in
            itemView.setOnClickListener(this);
            imgSelect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // with no listener set, clicks are ignored; getAdapterPosition can be NO_POSITION (-1)
            // while the item is being removed
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());

            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //对外公布设置item点击接口set方法
    public void setItemClickListener(ShelfListRecycleAdapter.OnItemClickListener itemClickListener) {
        // replaces any earlier listener; passing null turns clicks off
        this.itemClickListener = itemClickListener;

    }
}
