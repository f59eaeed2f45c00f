/*
 * Shows a list of Book entries as rows, each with a cover image, a name and a section header area
 * whose text and visibility depend only on the row's position. The RecyclerView calls
 * onCreateViewHolder, which inflates more_book_list_item into a ViewHolder; that holder binds its
 * views and registers itself as the row's click listener. onBindViewHolder then fills the row from
 * books at that position. Clicks reach itemClickListener with the holder's adapter position. The
 * books list is kept by reference, so whoever changes it must also notify this adapter.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class BookRecycleAdapter extends RecyclerView.Adapter {

  public Context context;
  public List<Book> books;

  public BookRecycleAdapter(Context context, List<Book> books) {
    this.context = context;
    this.books = books;
  }

  @Override
  public int getItemCount() {
    // books must be non-null here; the constructor does not check it.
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
        LayoutInflater.from(context).inflate(R.layout.more_book_list_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever builds this adapter's own ViewHolder.
    onBindViewHolder((ViewHolder) holder, position);
  }

  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final Book book = books.get(position);
    final String coverUrl = book.getCover();
    final String name = book.getName();
    // The same drawable covers the loading and failed states, and DATA caches the downloaded
    // source data on disk rather than the cropped result.
    Glide.with(context)
        .load(coverUrl)
        .centerCrop()
        .placeholder(R.drawable.img_none)
        .error(R.drawable.img_none)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(holder.imgBookCover);
    holder.tvBookName.setText(name);
    // Section titles sit at fixed positions; the header area is hidden from position 6 on,
    // except at positions 9, 10 and 11
    int visibility = View.VISIBLE;
    // Every branch sets the title text and both visibilities because holders are recycled: without
    // this, a holder last bound at position 0 would keep its title at position 7. For example,
    // position 7 falls to default and gets an empty title with both views GONE, while position 10
    // gets an empty title with both views VISIBLE.
    switch (position) {
      case 0:
        holder.tvTitle.setText("本期精品");
        visibility = View.VISIBLE;
        holder.tvTitle.setVisibility(visibility);
        holder.viewBg.setVisibility(visibility);
        break;
      case 1:
      case 2:
      case 4:
      case 5:
      case 10:
      case 11:
        holder.tvTitle.setText("");
        visibility = View.VISIBLE;
        holder.tvTitle.setVisibility(visibility);
        holder.viewBg.setVisibility(visibility);
        break;
      case 3:
        holder.tvTitle.setText("人气佳作");
        visibility = View.VISIBLE;
        holder.tvTitle.setVisibility(visibility);
        holder.viewBg.setVisibility(visibility);
        break;
      case 9:
        holder.tvTitle.setText("潜力好书");
        visibility = View.VISIBLE;
        holder.tvTitle.setVisibility(visibility);
        holder.viewBg.setVisibility(visibility);
        break;
      default:
        holder.tvTitle.setText("");
        visibility = View.GONE;
        holder.tvTitle.setVisibility(visibility);
        holder.viewBg.setVisibility(visibility);
        break;
    }
  }

  /**
   * The class is non-static, so onClick reads the adapter's listener at click time rather than at
   * creation.
   */
  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View viewBg;
    public TextView tvTitle;
    public ImageView imgBookCover;
    public TextView tvBookName;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (BookRecycleAdapter.this.itemClickListener != null) {
        // The adapter position is passed on unchecked and can be RecyclerView.NO_POSITION (-1)
        // while an update is pending.
        BookRecycleAdapter.this.itemClickListener.onItemClick(view, getAdapterPosition());
      }
    }
  }

  /**
   * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
   */
  public BookItemClickListener itemClickListener;

  public void setOnItemClickListener(BookItemClickListener listener) {
    itemClickListener = listener;
  }

  public interface BookItemClickListener {
    void onItemClick(View view, int position);
  }
}
