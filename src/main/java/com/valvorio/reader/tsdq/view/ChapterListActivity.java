/*
 * Shows a book's chapter list and returns the chapter the user taps. start passes the book as JSON
 * along with the current chapter index. onCreate loads the chapters through BookRepository and
 * replaces a loading view with either the list or a fail view. The current chapter is highlighted
 * and scrolled into view. Tapping a row sets its position as the result and finishes. The load
 * subscription is disposed in onDestroy.
 */
package com.valvorio.reader.tsdq.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.RecycleViewDivider;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.core.util.BookRepository;
import app.core.common.base.ui.scale.ScreenScale;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ChapterListActivity extends BaseActivity {
    /**
     * Scaler built from 621 and 1104; every padding, divider and text size here passes through its
     * scale.
     */
    public static final ScreenScale screenScaler = new ScreenScale(621, 1104);

    public static FrameLayout getContentLayout(ChapterListActivity activity){
        return activity.contentLayout;
    }

    /**
     * A null book opens nothing. The caller gets the picked chapter back under request code 4096,
     * in the chapter extra.
     */
    public static void start(Activity activity, Book book, int chapterIndex){
        if(book == null) return;

        Intent intent = new Intent(activity, ChapterListActivity.class);
        intent.putExtra("book", new Gson().toJson(book));
        intent.putExtra("chapter", chapterIndex);
        activity.startActivityForResult(intent, 4096);
    }

    /**
     * Built at field initialization with the activity as context, before onCreate runs.
     */
    public LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    public RecyclerView recyclerView;
    public FrameLayout contentLayout;
    public View loadingView;
    public View loadFailView;

    public Book book;
    public List<Chapter> chapters;
    public int chapterIndex;
    public int selectedColor;

    public Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_list);

        // Colour for the current chapter's title; every other title is black.
        selectedColor = getResources().getColor(R.color.colorPrimary);

        // Each view is inflated once, then added to or removed from contentLayout.
        loadingView = LayoutInflater.from(this).inflate(R.layout.general_loading, null);
        loadFailView = LayoutInflater.from(this).inflate(R.layout.genral_load_fail, null);

        ValvorioAppBar appBar = findViewById(R.id.valvorio_app_bar);
        appBar.setOnBack(view -> {
            finish();
        });

        recyclerView = findViewById(R.id.chapter_list_data);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        RecycleViewDivider divider = new RecycleViewDivider(
                0xFFE6E6E6,
                screenScaler.scale(20));
        recyclerView.addItemDecoration(divider);

        contentLayout = findViewById(R.id.chapter_list_content);
        contentLayout.addView(loadingView);

        Intent intent = getIntent();
        String bookJson = intent.getStringExtra("book");
        book = new Gson().fromJson(bookJson, Book.class);

        // Defaults to 0, the first chapter, when the extra is missing.
        chapterIndex = intent.getIntExtra("chapter", 0);

        // On error the loading view is swapped for the fail view, as for a null list.
        subscription = BookRepository.getInstance().getChapterList(book)
                .subscribe(chapterConsumer,
                        e -> chapterConsumer.accept(null));

        ValvorioAppBar valvorioAppBar = findViewById(R.id.valvorio_app_bar);
        valvorioAppBar.setBackTitle(null);
        // Relies on a non-null book, which start ensures by not launching for a null one.
        valvorioAppBar.setCenterTitle(book.getName());
    }

    /**
     * Runs with the loaded list, or with null on error. Because loadingView is removed first, both
     * outcomes clear the loading view.
     */
    public final Consumer<List<Chapter>> chapterConsumer = chapters -> {
        getContentLayout(this).removeView(loadingView);

        if (chapters != null) {
            this.chapters = chapters;
            this.adapter.notifyDataSetChanged();
            // Example: chapterIndex 12 with a screenHeight of 1920 places chapter 12 at an offset
            // of 960 from the list's top.
            layoutManager.scrollToPositionWithOffset(chapterIndex, ScreenScale.screenHeight / 2);
        } else {
            getContentLayout(this).addView(loadFailView);
        }
    };

    /**
     * Reads the activity's chapters field, so the list only appears after notifyDataSetChanged is
     * called once that field is set.
     */
    public final RecyclerView.Adapter<ChapterViewHolder> adapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ChapterViewHolder(inflater.inflate(R.layout.chapter_list_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChapterViewHolder.bindItem((ChapterViewHolder) holder);
        }

        @Override
        public int getItemCount() {
            // Zero rows until chapters arrive, so no bind ever reads a null list.
            return chapters == null ? 0 : chapters.size();
        }
    };

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView priceView;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(clickListener);
            int hPadding = screenScaler.scale(20);
            int vPadding = screenScaler.scale(26);
            itemView.setPadding(hPadding, vPadding, hPadding, vPadding);

            titleView = itemView.findViewById(R.id.chapter_title);
            priceView = itemView.findViewById(R.id.chapter_price);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scale(23));
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scale(20));
        }

        /**
         * Takes its position from the holder instead of the adapter argument, and marks the row
         * selected when that position equals chapterIndex.
         */
        public static void bindItem(ChapterViewHolder holder) {
            int position = holder.getAdapterPosition();
            holder.itemView.setSelected(position == holder.getActivity().chapterIndex);

            Chapter chapter = holder.getActivity().chapters.get(position);
            if (chapter == null) return;

            holder.titleView.setText(chapter.getTitle());
            holder.titleView.setTextColor(position == holder.getActivity().chapterIndex ? holder.getActivity().selectedColor : Color.BLACK);

            boolean isVipChapter = chapter.getVip() != 0;
            // A null price counts as 0.
            int price = chapter.getPrice() == null ? 0 : chapter.getPrice();

            // A VIP chapter priced 0 shows the limited-time-free label, and one priced 30 shows 30
            // followed by the coin label. A non-VIP chapter always shows free.
            String priceText = isVipChapter ? price == 0 ? "限时免费" : price + "金币" : "免费";
            holder.priceView.setText(priceText);
        }

        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns the tapped position under the same chapter key that start uses.
                intent.putExtra("chapter", getAdapterPosition());
                getActivity().setResult(RESULT_OK, intent);
                getActivity().finish();
            }
        };

        private ChapterListActivity getActivity() {
            return ChapterListActivity.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
