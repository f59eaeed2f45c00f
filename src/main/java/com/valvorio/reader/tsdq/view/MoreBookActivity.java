/*
 * Shows a three-column grid of books whose ids arrive in the start intent joined by '-', and opens
 * a book's detail screen on tap. The books are loaded through BookRepository. The adapter wraps
 * the books list, so the load callback refills that same list in place and notifies the adapter
 * rather than replacing the list. The subscription is kept so that onDestroy can drop a load that
 * has not finished.
 */
package com.valvorio.reader.tsdq.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.repo.BookRecycleAdapter;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.core.util.BookRepository;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MoreBookActivity extends BaseActivity implements BookRecycleAdapter.BookItemClickListener {
  public ValvorioAppBar appBar;
  public RecyclerView recyclerView;
  public List<Book> books = new ArrayList<>();
  //适配器
  public BookRecycleAdapter adapter;
  public String bookIdJoins;
  public String title;
  public Single<List<Book>> pendingRequest;
  public Disposable disposable;

  //启动该页面，传入以"-"连接的书籍id和标题
  public static void start(Context context, String bookIdJoins, String title) {
    Intent intent = new Intent(context, MoreBookActivity.class);
    intent.putExtra("bookIdJoins", bookIdJoins);
    intent.putExtra("title", title);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_more_book);
    ButterKnife.bind(this);
    // 0x00FFFFFF has zero alpha, so the app bar background is fully transparent.
    appBar.setBackgroundColor(0x00FFFFFF);
    appBar.setOnBack(v -> MoreBookActivity.this.finish());
    Intent intent = getIntent();
    if (null != intent) {
      bookIdJoins = intent.getStringExtra("bookIdJoins");
      title = intent.getStringExtra("title");
    }
    appBar.setCenterTitle(title);

    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    adapter = new BookRecycleAdapter(this, books);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(this);

    // For example, "12-7-30" becomes [12, 7, 30]. A missing or empty string skips the load and
    // leaves the grid empty. Each part must parse as a decimal int.
    if (!TextUtils.isEmpty(bookIdJoins)) {
      String[] ids = bookIdJoins.split("-");
      List<Integer> idList = new ArrayList<>();
      for (String id : ids)
        idList.add(Integer.parseInt(id));
      //生成的异步的任务调度器，并订阅操作成功时的回调函数
      pendingRequest = BookRepository.getInstance().loadBooks(idList);
      if (null != pendingRequest) {
        // The lambda's books parameter shadows the field, so the field is reached through
        // MoreBookActivity.this. Clearing it and then calling addAll keeps the list instance the
        // adapter holds.
        disposable = pendingRequest.subscribe(books -> {
          MoreBookActivity.this.books.clear();
          MoreBookActivity.this.books.addAll(books);
          adapter.notifyDataSetChanged();
          pendingRequest = null;
        });
      }
    }
  }

  //监听书的点击事件获取被点击书对应的key传递给另一个界面
  @Override
  public void onItemClick(View itemView, int position) {
    // position indexes the same list the adapter draws from.
    Book book = books.get(position);
    if (null != book) {
      DetailActivity.start(this, book);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops a load still in flight, so its callback does not touch the finished activity.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }
}
