/*
 * Shows book categories in a RecyclerView, one row each with the category name, its alias text and
 * a cover image loaded through Glide. The caller passes the context and list to the constructor
 * and sets an ItemClickListener, which gets the adapter position of each tapped row. The adapter
 * reads the list as given, so a null list simply shows no rows.
 */
package com.valvorio.reader.tsdq.view.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.BookCategory;

import java.util.List;

/**
 * 分类内容
 */
public class CategoryContentAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Held by reference and indexed by adapter position; null yields zero rows.
     */
    public List<BookCategory> categories;
    /**
     * Invoked from every bound row's click handler, so it should be set before rows can be tapped.
     */
    public ItemClickListener itemClickListener;

    public interface ItemClickListener{
        public void onItemClick(int position);
    }

    public CategoryContentAdapter(Context context, List<BookCategory> categories){
        this.context = context;
        this.categories = categories;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params from the XML, so the next two
        // lines set full width and content height by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_content,null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Always this adapter's own ViewHolder, because onCreateViewHolder creates no other kind.
        ViewHolder viewHolder = (ViewHolder) holder;
        if (categories != null){
            // A null entry skips binding, so a recycled row keeps the name, alias and cover from
            // its previous binding.
            if (categories.get(position) != null){
                viewHolder.nameView.setText(categories.get(position).getName());
                viewHolder.descView.setText(categories.get(position).getAlias());

                // 使用大图：在 "png" 前插入 "big."
                StringBuilder bigIcon = new StringBuilder(categories.get(position).getCover());
                // Inserts "big." before the first "png" in the cover URL, e.g. "x/a.png" becomes
                // "x/a.big.png". A cover with no "png" (a jpg or webp) is loaded as it is.
                int pngIndex = bigIcon.indexOf("png");
                if (pngIndex >= 0) bigIcon.insert(pngIndex,"big.");
                // img_none stays visible until the image loads, or if it fails to load.
                Glide.with(context).load(bigIcon.toString()).placeholder(R.drawable.img_none).into(viewHolder.coverView);
            }
        }
        //条目布局的点击
        viewHolder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(position));
    }

    /**
     * Looks up the row's three child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView nameView;
        public TextView descView;

        public ViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_category_bg);
            nameView = view.findViewById(R.id.tv_content_name);
            descView = view.findViewById(R.id.tv_content_desc);
        }
    }
}
