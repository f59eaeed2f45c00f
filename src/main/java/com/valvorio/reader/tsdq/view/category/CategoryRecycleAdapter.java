/*
 * Shows a list of Book entries in a RecyclerView, one row per book with cover, title, intro,
 * author, category and a score out of ten. onCreateViewHolder inflates the row layout, each
 * ViewHolder binds its views through Butter Knife and forwards row clicks to an optional
 * OnItemClickListener, and onBindViewHolder fills the row from the book at that position.
 */
package com.valvorio.reader.tsdq.view.category;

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
import com.valvorio.reader.tsdq.db.entity.Book;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CategoryRecycleAdapter extends RecyclerView.Adapter<CategoryRecycleAdapter.ViewHolder>{


    public CategoryRecycleAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    public Context context;
    /**
     * Held by reference, so changes made to this list elsewhere show up only when the RecyclerView
     * rebinds.
     */
    public List<Book> books;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //加载布局文件
        View v = LayoutInflater.from(context).inflate(R.layout.category_book_list_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Book book = books.get(position);
        //绑定数据
        String cover = book.getCover();
        String name = book.getName();
        String intro = book.getIntro();
        String author = book.getAuthor();
        float score = book.getScore();
        String typeName = book.getCategoryName();
        //retain 1 decimal
        score = Math.round(score / 100f * 10) / 10f;
        if(score > 10) {
            score = 10;
        }
        // The same image is used as placeholder and on load failure; DiskCacheStrategy.DATA caches
        // the downloaded source data rather than the resized result.
        Glide.with(context).load(cover).centerCrop().placeholder(R.drawable.img_none).error(R.drawable.img_none).diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.imgBookCover);

        holder.tvBookTitle.setText(name);
        holder.tvInfo.setText(intro);
        holder.tvAuthor.setText(author);
        holder.tvType.setText(typeName);
        holder.tvScore.setText(score+"分");
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgBookCover;
        public TextView tvBookTitle;
        public TextView tvScore;
        public TextView tvInfo;
        public TextView tvAuthor;
        public TextView tvType;

        public ViewHolder(View view) {
            super(view);
            // Butter Knife finds the generated binding class for this holder, which fills the six
            // view fields before they are used in onBindViewHolder.
            ButterKnife.bind(this,view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored; getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) during changes, and that value is passed on unchanged.
            if(itemClickListener!=null){
                itemClickListener.onItemClick(v,getAdapterPosition());
            }
        }
    }

    //写个接口,用来实现条目点击事件
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

}
