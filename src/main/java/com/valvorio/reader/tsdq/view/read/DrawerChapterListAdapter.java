/*
 * Feeds the reader's chapter drawer: it shows one row per entry of the loader's chapter list and
 * fills each row with the chapter title. The row whose position equals the bookPoint's current
 * chapter gets a highlight color, and every other row is black. Each row tap is passed to an
 * AdapterView.OnItemClickListener along with the adapter position. Because bookPoint is public and
 * mutable, a caller can replace it and rebind the rows to move the highlight.
 */
package com.valvorio.reader.tsdq.view.read;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.db.entity.Chapter;

import app.reader.pages.PageLoader;

public class DrawerChapterListAdapter extends RecyclerView.Adapter<DrawerChapterListAdapter.ViewHolder> {

    /**
     * Read on every bind and count, so a change to this list only shows once the adapter is
     * notified.
     */
    public final PageLoader bookData;
    /**
     * Compared with each bound position through getChapter(); only the matching row is
     * highlighted.
     */
    public BookPoint bookPoint;
    /**
     * Called with a null parent, the tapped row view, the adapter position and an id of 0.
     */
    public final AdapterView.OnItemClickListener itemClickListener;

    public DrawerChapterListAdapter(PageLoader bookData, BookPoint bookPoint, AdapterView.OnItemClickListener listener) {
        this.bookData = bookData;
        this.bookPoint = bookPoint;
        this.itemClickListener = listener;
    }

    @NonNull
    public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_activity_chapter_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A position outside the chapter list gets a blank title instead of throwing.
        if (position >= 0 && position < bookData.chapters.size()) {
            Chapter chapter = bookData.chapters.get(position);
            holder.titleView.setText(chapter.getTitle());
        } else {
            holder.titleView.setText("");
        }
        int textColor = Color.BLACK;
        // For example, with bookPoint at chapter 3, only row 3 gets the opaque color 0xFFFF6F61.
        if (position == bookPoint.getChapter()) {
            textColor = 0xFFFF6F61;
        }
        // Both colors are set on every bind because recycled holders would otherwise keep an old
        // highlight.
        holder.titleView.setTextColor(textColor);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return bookData.chapters.size();
    }


    /**
     * Non-static so the click listener can reach the adapter's itemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        // 点击监听
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects where the holder is now, not
                // where it was bound.
                itemClickListener.onItemClick(null, itemView, getAdapterPosition(), 0);
            }
        };

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.read_activity_drawer_item_tv);
            // Set once when the holder is created and reused across rebinds.
            itemView.setOnClickListener(clickListener);
        }
    }
}
