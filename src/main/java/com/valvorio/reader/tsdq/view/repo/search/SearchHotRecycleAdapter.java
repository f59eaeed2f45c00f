/*
 * Renders hot books as ranked cells, each with a 1-based rank badge and the book name, from a list
 * it shares by reference with its owner. Each of the first four ranks gets its own badge drawable,
 * and all later ranks share one drawable. Cell taps go to the registered listener along with the
 * adapter position.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;

import java.util.List;

public class SearchHotRecycleAdapter extends RecyclerView.Adapter<SearchHotRecycleAdapter.ViewHolder> {

    public List<Book> books;
    public Context context;
    public HotItemClickListener clickListener;

    public interface HotItemClickListener {
        void onHotItemClick(View view, int position);
    }

    public SearchHotRecycleAdapter(Context context, List<Book> items) {
        this.context = context;
        this.books = items;
    }

    public void setClickListener(HotItemClickListener listener) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.search_hot_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Book info = books.get(i);
        viewHolder.tvTitle.setText(info.getName());
        // The rank is the position plus one, so position 0 reads 1 and position 9 reads 10.
        viewHolder.tvNum.setText(String.valueOf(i+1));
        // Every branch sets a background because holders are recycled; otherwise a holder that
        // last showed rank 1 and is reused at position 7 would keep the first-rank drawable.
        // Position 3 shows rank 4 with the fourth drawable, and positions 4 and above share the
        // last one.
        if (i == 0) {
            viewHolder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_fe4845_2_shape));
        } else if (1 == i) {
            viewHolder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_ff7c21_2_shape));
        } else if (2 == i) {
            viewHolder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_fbb243_2_shape));
        } else if (3 == i) {
            viewHolder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_fad543_2_shape));
        } else {
            viewHolder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_afb1b3_2_shape));
        }
    }

    /**
     * It is an inner class, so taps read the adapter's current listener at the moment of the
     * click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvNum;
        public TextView tvTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(ViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps do nothing; listeners get the raw adapter position, which
            // can be -1.
            if (null != clickListener)
                clickListener.onHotItemClick(v, getAdapterPosition());
        }
    }
}
