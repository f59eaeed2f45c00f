/*
 * Shows gender tabs as a vertical list of titles and styles the tab at selectedPosition as
 * selected: white background, visible red dot, bold black text. The other tabs get a grey
 * background, a hidden dot and grey regular text. A tap reports the tab's position to the
 * TabClickListener and then rebinds every row. The highlight moves only if the listener calls
 * setSelectedPosition, because the rebind reads that field.
 */
package com.valvorio.reader.tsdq.view.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorio.reader.mfxszsdq.R;

import app.model.Gender;

import java.util.List;

/**
 * 分类标签
 */
public class CategoryTabAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Gender> tabs;
    public TabClickListener tabClickListener;
    /**
     * Starts at 0, so the first tab is highlighted until the caller sets another position.
     */
    public int selectedPosition;

    public interface TabClickListener{
        public void onTabClick(int position);
    }

    public CategoryTabAdapter(Context context, List<Gender> tabs){
        this.context = context;
        this.tabs = tabs;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setTabClickListener(TabClickListener tabClickListener){
        this.tabClickListener = tabClickListener;
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is null here, so the root's XML layout params are lost and are replaced with
        // full width and content height.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_tab,null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (tabs != null){
            if (tabs.get(position) != null){
                // A null entry leaves the title a recycled row already shows.
                viewHolder.titleView.setText(tabs.get(position).title);
            }
        }
        //条目布局的点击
        viewHolder.itemView.setOnClickListener(v -> {
            // Runs before the rebind, so a selection the listener makes here shows up in the same
            // redraw.
            tabClickListener.onTabClick(position);
            // Rebinds every row, not only the old and new selection, so both tabs are restyled.
            notifyDataSetChanged();
        });
        // Both branches set all four properties, because a recycled row otherwise keeps whatever
        // styling it had last.
        if (position == getSelectedPosition()) {
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
            viewHolder.redDotView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(Color.BLACK);
            viewHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_F5F6F8));
            viewHolder.redDotView.setVisibility(View.INVISIBLE);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_808080));
            viewHolder.titleView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Caches the title and red-dot views once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View redDotView;
        public TextView titleView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_tab_title);
            redDotView = view.findViewById(R.id.view_tab_red);
        }
    }
}
