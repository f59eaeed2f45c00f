/*
 * Renders search-history entries as one-line rows from a list it holds by reference, so changes to
 * that list show after a notify call. Each holder listens for taps on its whole row and reports
 * the adapter position to the registered listener.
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

import app.ranking.search.SearchHistoryBean;

import java.util.List;

public class SearchHistoryRecycleAdapter extends RecyclerView.Adapter<SearchHistoryRecycleAdapter.ViewHolder> {

    /**
     * The owner shares this list rather than copying it, and getItemCount and onBindViewHolder
     * read it on every pass.
     */
    public List<SearchHistoryBean> items;
    public Context context;
    public HistoryItemClickListener clickListener;

    public interface HistoryItemClickListener {
        void onItemClick(View view, int position);
    }

    public SearchHistoryRecycleAdapter(Context context, List<SearchHistoryBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setClickListener(HistoryItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup);
    }

    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_history_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        SearchHistoryBean item = items.get(i);
        // Only the entry's history text is shown.
        viewHolder.tvTitle.setText(item.history);
    }

    /**
     * It is an inner class rather than a static one, so onClick reads the adapter's current
     * clickListener, including one set after the holders were created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(ViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener is set. The position passed can be -1 while the
            // holder is being updated, so listeners check bounds.
            if (null != clickListener)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
