/*
 * A vertical tab list of ranking titles in which one entry, selectedIndex, is drawn highlighted.
 * onBindViewHolder compares each position with selectedIndex. A click moves the selection, sets
 * the detail adapter's rankType, maps the clicked title to the fragment's sort and bookStatus,
 * resets page to 0 and reloads. All of this state lives on the RankFragment reached through the
 * registered RankTabItemListener, so the fragment's adapters must be set up before clicks arrive.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;

import app.model.BookStatus;
import app.ranking.RankTabItemListener;

import java.util.List;

public class RankTabRecycleAdapter extends RecyclerView.Adapter {

  public Context context;
  /**
   * The default of 0 selects the first tab until setSelectedIndex is called.
   */
  public int selectedIndex;
  public List<String> tabTitles;

  public RankTabRecycleAdapter(Context context, List<String> tabTitles) {
    this.context = context;
    this.tabTitles = tabTitles;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  @Override
  public int getItemCount() {
    return tabTitles.size();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createViewHolder(parent);
  }

  @NonNull
  public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.item_category_tab, parent, false);
    return new ViewHolder(view);
  }

  /**
   * This setter does not notify the adapter, so callers follow it with notifyDataSetChanged.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    onBindViewHolder((ViewHolder) holder, position);
  }

  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final String tabTitle = tabTitles.get(position);
    holder.tvTabTitle.setText(tabTitle);
    // Both branches set the background, marker, text colour and typeface, so a recycled row that
    // was selected is fully reset.
    if (position == getSelectedIndex()) {
      holder.itemView.setBackgroundColor(Color.WHITE);
      holder.viewTabRed.setVisibility(View.VISIBLE);
      holder.tvTabTitle.setTextColor(Color.BLACK);
      holder.tvTabTitle.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_F5F6F8));
      holder.viewTabRed.setVisibility(View.INVISIBLE);
      holder.tvTabTitle.setTextColor(context.getResources().getColor(R.color.color_808080));
      holder.tvTabTitle.setTypeface(Typeface.DEFAULT);
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView tvTabTitle;
    public View viewTabRed;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (RankTabRecycleAdapter.this.itemClickListener != null) {
        int position = getAdapterPosition();
        // The cast requires the listener to be a RankTabItemListener; any other type throws
        // ClassCastException.
        RankFragment fragment =
            ((RankTabItemListener) RankTabRecycleAdapter.this.itemClickListener).fragment;
        fragment.tabAdapter.setSelectedIndex(position);
        fragment.tabAdapter.notifyDataSetChanged();
        RankListRecycleAdapter detailAdapter = fragment.detailAdapter;
        if (detailAdapter != null) {
          // The tab position doubles as the rank type: tab 0 shows reader-follow counts and the
          // others show scores. This relies on the order of RankFragment.tabTitles.
          detailAdapter.setRankType(position);
          fragment.detailAdapter.notifyDataSetChanged();
        }
        String tabTitle = fragment.tabTitles.get(position);
        // A title that matches none of these branches leaves the previous sort and bookStatus in
        // place.
        if ("大热榜".equals(tabTitle)) {
          fragment.sort = "readerFollow";
          fragment.bookStatus = null;
        } else if ("高分榜".equals(tabTitle)) {
          fragment.sort = "score";
          fragment.bookStatus = null;
        } else if ("完本榜".equals(tabTitle)) {
          fragment.bookStatus = BookStatus.WRITE_OVER;
          fragment.sort = null;
        }
        // A new tab reloads from the first page
        fragment.page = 0;
        // Because page is 0, loadData clears the shared books list before adding the new results.
        fragment.loadData();
      }
    }
  }

  public RankTabClickListener itemClickListener;

  public void setOnItemClickListener(RankTabClickListener listener) {
    itemClickListener = listener;
  }

  public interface RankTabClickListener {}
}
