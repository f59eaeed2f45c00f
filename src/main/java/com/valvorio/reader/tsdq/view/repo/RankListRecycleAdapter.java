/*
 * Shows ranked Book rows, each with a cover, title, category, rank number and a metric. The metric
 * is the reader-follow count when rankType is 0 and a score out of 10 otherwise. RankFragment
 * passes in its own books list and sets rankType from the selected tab, and the tab adapter
 * updates rankType on each tab click. A row click finds the book through the fragment held by the
 * registered RankListItemListener and opens DetailActivity for it.
 */
package com.valvorio.reader.tsdq.view.repo;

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
import com.valvorio.reader.tsdq.view.DetailActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.ranking.RankListItemListener;

import java.util.List;

public class RankListRecycleAdapter extends RecyclerView.Adapter {

  public Context context;
  public List<Book> books;
  /**
   * A value of 0 shows reader-follow counts, and any other value shows scores; the default is 0.
   */
  public int rankType;

  public RankListRecycleAdapter(Context context, List<Book> books) {
    this.context = context;
    this.books = books;
  }

  @Override
  public int getItemCount() {
    return books.size();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createViewHolder(parent);
  }

  @NonNull
  public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.rank_book_list_item, parent, false);
    return new ViewHolder(view);
  }

  public void setRankType(int rankType) {
    this.rankType = rankType;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    onBindViewHolder((ViewHolder) holder, position);
  }

  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final Book book = books.get(position);
    final String coverUrl = book.getCover();
    final String name = book.getName();
    int storedScore = book.getScore();
    final String type = book.getCategoryName();
    // The stored integer is divided by 100 and rounded to one decimal place. For example, 876
    // gives 8.76, Math.round(87.6) gives 88, and the result is 8.8. Likewise, 1234 gives 12.3,
    // which the check below caps at 10.
    float score = (float) storedScore / 100;
    float roundedScore = (float) Math.round(score * 10) / 10;
    if (roundedScore > 10) {
      roundedScore = 10;
    }
    int hot = book.getReaderFollow();
    Glide.with(context)
        .load(coverUrl)
        .centerCrop()
        .placeholder(R.drawable.img_none)
        .error(R.drawable.img_none)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(holder.imgBookCover);
    holder.tvBookTitle.setText(name);
    if (rankType == 0) {
      holder.tvHot.setText(hot + " 热度");
    } else {
      // String.valueOf on a float always prints a decimal, so a score of 1000 or a capped score
      // shows as "10.0 分".
      holder.tvHot.setText(String.valueOf(roundedScore) + " 分");
    }
    holder.tvType.setText(type);
    // The rank number is the list position plus one.
    holder.tvNum.setText(String.valueOf(position + 1));
    // Each of the first four places gets its own background and every later place shares one.
    // Because each branch sets a background, a recycled row never keeps a colour from an earlier
    // place.
    if (0 == position) {
      holder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_fe4845_2_shape));
    } else if (1 == position) {
      holder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_ff7c21_2_shape));
    } else if (2 == position) {
      holder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_fbb243_2_shape));
    } else if (3 == position) {
      holder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_fad543_2_shape));
    } else {
      holder.tvNum.setBackground(context.getResources().getDrawable(R.drawable.bg_afb1b3_2_shape));
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView imgBookCover;
    public TextView tvBookTitle;
    public TextView tvNum;
    public TextView tvType;
    public TextView tvHot;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (RankListRecycleAdapter.this.itemClickListener != null) {
        int position = getAdapterPosition();
        // The listener opens the detail page of the clicked book
        RankFragment fragment =
            ((RankListItemListener) RankListRecycleAdapter.this.itemClickListener).fragment;
        // fragment.books is the same list this adapter displays, so the position indexes the row
        // that was clicked.
        Book book = fragment.books.get(position);
        DetailActivity.start(fragment.getActivity(), book);
      }
    }
  }

  public RankItemClickListener itemClickListener;

  public void setOnItemClickListener(RankItemClickListener listener) {
    itemClickListener = listener;
  }

  /**
   * The interface declares no methods: the ViewHolder handles clicks itself and uses the listener
   * only to reach the fragment.
   */
  public interface RankItemClickListener {}
}
