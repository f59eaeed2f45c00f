/*
 * Lists the books of one category, filtered by tag rows for sub-category, status, word count and
 * sort order, with further pages fetched on scroll. start serializes a BookCategory to JSON in the
 * intent, and onCreate parses it back to take the alias, id, gender and title. onCreate then fills
 * the four tag rows, each with a listener that is given this activity. It also attaches the
 * adapter to the books list and calls loadBooks, which fetches page number page with the current
 * filter fields and either replaces or extends the list. The filter fields and page are public.
 */
package com.valvorio.reader.tsdq.view.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookCategory;
import com.valvorio.reader.tsdq.view.DetailActivity;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.model.Gender;
import app.model.BookStatus;
import app.core.util.BookRepository;
import app.view.listener.category.CategoryTagSelectListener;
import app.view.listener.category.CategoryStatusFilterListener;
import app.view.listener.category.CategoryWordCountFilterListener;
import app.view.listener.category.CategorySortFilterListener;
import app.view.listener.category.CategoryLoadMoreListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryDetailActivity extends BaseActivity implements CategoryRecycleAdapter.OnItemClickListener {

    public ValvorioAppBar appBar;
    public CategoryFlowLayout categoryFlowLayout;
    public CategoryFlowLayout statusFlowLayout;
    public CategoryFlowLayout textNumFlowLayout;
    public CategoryFlowLayout scoreFlowLayout;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public TextView tvNodata;

    public List<String> categoryTags = new ArrayList<>();
    public List<String> statusTags = new ArrayList<>();
    public List<String> textNumTags = new ArrayList<>();
    public List<String> scoreTags = new ArrayList<>();

    public CategoryRecycleAdapter adapter;

    public BookCategory bookCategory;
    public String keyword;
    public int categoryId;
    public int minWordCount;
    /**
     * Zero means the first page: loadBooks replaces the list when page is 0 and appends on any
     * other value.
     */
    public int page = 0;
    public int pageSize = 10;
    public String sort = "readerFollow";
    public String alias;
    /**
     * Null until set. loadBooks passes gender, keyword and bookStatus to the repository as they
     * stand, null included.
     */
    public Gender gender;
    public BookStatus bookStatus;
    /**
     * This same list instance is handed to the adapter, and onItemClick indexes into it by row
     * position.
     */
    public List<Book> books = new ArrayList<>();
    public Disposable disposable;

    public boolean noMoreData = false;

    /**
     * A null category opens nothing. The category travels as a Gson JSON string under the
     * bookCategory key, which onCreate parses back using the same key.
     */
    public static void start(Context context, BookCategory bookCategory) {
        if (bookCategory == null) {
            return;
        }
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("bookCategory", new Gson().toJson(bookCategory));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        ButterKnife.bind(this);
        // 16777215 is 0xffffff: white with alpha 0, so the bar background is fully transparent.
        appBar.setBackgroundColor(16777215);
        appBar.setOnBack(v -> finish());
        Intent intent = getIntent();
        if (intent != null) {
            String categoryJson = intent.getStringExtra("bookCategory");
            bookCategory = new Gson().fromJson(categoryJson, BookCategory.class);
        }

        if (bookCategory != null) {
            alias = bookCategory.getAlias();
            // getId must not be null here, since calling intValue on a null id throws.
            categoryId = bookCategory.getId().intValue();
            gender = Gender.valueOf(bookCategory.getGender());
            appBar.setCenterTitle(bookCategory.getName());
            // An empty or null alias leaves the sub-category row without tags, while the other
            // three rows are still filled.
            if (!TextUtils.isEmpty(alias)) {
                String[] strings;
                if (alias.contains("|")) {
                    // The pipe is escaped because split takes a regular expression. For alias
                    // "a|b" the row becomes 全部, a, b; trailing empty pieces, as in "a|b|", are
                    // dropped.
                    strings = alias.split("\\|");
                } else {
                    strings = new String[]{alias};
                }
                categoryTags.add("全部");
                categoryTags.addAll(Arrays.asList(strings));
                categoryFlowLayout.setTags(categoryTags, new CategoryTagSelectListener(this));
            }

            statusTags.add("全部");
            statusTags.add("完结");
            statusTags.add("连载");
            statusFlowLayout.setTags(statusTags, new CategoryStatusFilterListener(this));

            textNumTags.add("全部");
            textNumTags.add("50万字+");
            textNumTags.add("100万字+");
            textNumFlowLayout.setTags(textNumTags, new CategoryWordCountFilterListener(this));

            scoreTags.add("按热度");
            scoreTags.add("按评分");
            scoreFlowLayout.setTags(scoreTags, new CategorySortFilterListener(this));

        }

        // Runs even when no category was parsed, so a load is still made with categoryId 0 and a
        // null gender.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryRecycleAdapter(this, books);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Pull-to-refresh is disabled; reaching the end of the list hands control to
        // CategoryLoadMoreListener, which is given this activity.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new CategoryLoadMoreListener(this));
        loadBooks();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes books directly, so the adapter's rows must follow the order of books.
        DetailActivity.start(this, books.get(position));
    }

    public final void loadBooks() {
        // Each call replaces disposable, so onDestroy cancels only the most recent request.
        disposable = BookRepository.getInstance().getCategoryBooks(page, pageSize, gender, categoryId,
                keyword, bookStatus, minWordCount, sort)
                .subscribe(new io.reactivex.functions.Consumer<List<Book>>() {
                    @Override
                    public void accept(List<Book> books) {
                        // Page 0 is a fresh query, so earlier results are cleared before the new
                        // ones are added; later pages append.
                        if (page == 0) {
                            CategoryDetailActivity.this.books.clear();
                        }
                        CategoryDetailActivity.this.books.addAll(books);
                        adapter.notifyDataSetChanged();
                        // A page shorter than 10 marks the end: a page of 10 books keeps paging
                        // open, while 7 or 0 closes it.
                        noMoreData = books.size() == 0
                                || books.size() < 10;
                        // Shown only at the end of a non-empty list. After a first page of 10, a
                        // second page of 4 gives 14 books and shows it; a first page of 0 leaves
                        // the list empty and hides it.
                        tvNodata.setVisibility(
                                noMoreData && CategoryDetailActivity.this.books.size() > 0 ?
                                        View.VISIBLE
                                        : View.GONE);

                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding load so its callback no longer updates the adapter and views
        // after the screen is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
