/*
 * Hosts the book reading screen. onCreate decodes the Book from a JSON intent extra, sizes a
 * PageLayout from the full display, builds the PageLoader with pageCallback, restores the last
 * read point from BookShelfStore, and starts fetching the chapter list behind a loading view.
 * currentPoint is the shared reading position: pageCallback, the drawer, the chapter click path,
 * the EventBus handlers and the PageReader getters all read or replace it. Subscriptions exist
 * only between onResume and onPause. While paused, non-sticky playback updates are missed, so
 * onResume checks the sticky playback status itself, and sticky ReadEvents are delivered as soon
 * as the activity registers.
 */
package com.valvorio.reader.tsdq.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.BookShelfStore;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.view.read.DrawerChapterListAdapter;
import com.valvorio.reader.tsdq.view.read.ReadConfigFragment;
import com.valvorio.reader.tsdq.view.read.ReadExitInShelfDialog;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.RecycleViewDivider;
import com.valvorio.reader.tsdq.view.ui.read.BookWidget;

import app.reader.event.BookConfigHolder;
import app.reader.event.ReadEvent;
import app.reader.layout.PageLayout;
import app.reader.pages.ChapterSpan;
import app.reader.pages.PageLoader;
import app.reader.pages.PageReader;
import app.tts.model.SpeechPlayer;
import app.view.listener.ReadPageListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadActivity extends BaseActivity implements PageReader {
    /**
     * Created in onCreate but not added here; hideConfigFragment removes whichever
     * ReadConfigFragment currently sits in the root container.
     */
    public ReadConfigFragment configFragment;
    public DrawerChapterListAdapter chapterAdapter;
    public DrawerLayout drawerLayout;
    public FragmentManager fragmentManager;
    public FrameLayout rootLayout;
    /**
     * Chapter and offset the reader shows; several event handlers replace the whole object rather
     * than mutating it.
     */
    public BookPoint currentPoint;
    public BookWidget bookWidget;
    public RecyclerView chapterListView;
    public PageLoader pageManager;
    public PageLayout pageConfig;
    public View loadingView;
    public View failView;

    /**
     * Time of the last page turn, stamped by ReadPageListener; onPlayEvent does not move the pages
     * within 500 ms of it.
     */
    public long lastPageTurnTime = 0;

    /**
     * Receives loader results and moves the screen between its loading, failed and reading states
     * by adding or removing the shared loadingView and failView.
     */
    public PageLoader.PageLoaderListener pageCallback = new PageLoader.PageLoaderListener() {
        @Override
        public void onChaptersLoaded() {
            // 加载当前阅读章节内容
            pageManager.loadChapter(currentPoint.getChapter(), true, true);
            // 关闭等待界面
            rootLayout.removeView(loadingView);
            if (chapterAdapter != null) {
                chapterAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onChaptersFailed() {
            rootLayout.removeView(loadingView);
            rootLayout.addView(failView);
            // A new listener is set on every failure, replacing the old one. A retry swaps the
            // fail view back to the loading view and fetches the chapter list again, so success or
            // failure arrives once more through this callback.
            failView.findViewById(R.id.repo_fail_reload).setOnClickListener(v -> {
                rootLayout.removeView(failView);
                pageManager.fetchChapters();
                rootLayout.addView(loadingView);
            });
        }

        @Override
        public void onChapterLoaded(int chapterIndex, boolean success) {
            // Only chapters next to the current one affect the visible pages. With the current
            // chapter at 5, loads of 4, 5 and 6 pass (differences 1, 0, 1), while 3 and 7 give 2
            // and are ignored.
            if (Math.abs(chapterIndex - currentPoint.getChapter()) < 2) {
                if (bookWidget.allPagesNormal()) {
                    // Assumes findPagesAround returns at least three entries; they are passed in
                    // order as the PageRecord's three pages.
                    List<ChapterSpan> list = pageManager.findPagesAround(currentPoint);
                    bookWidget.updatePages(new BookWidget.PageRecord(list.get(0), list.get(1), list.get(2)));
                }
            }
        }
    };

    public final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            // 刷新目录的已缓存的数据
            chapterAdapter.bookPoint = currentPoint;
            chapterAdapter.notifyDataSetChanged();

            int index = currentPoint.getChapter();
            // Guards against a saved chapter index outside the loaded list, for example when the
            // list is still empty.
            if (index < pageManager.chapters.size() && index >= 0) {
                // 自动定位并显示当前章节
                LinearLayoutManager manager = (LinearLayoutManager)
                        chapterListView.getLayoutManager();
                if (manager != null) {
                    // Places the current chapter row a third of a page below the top; with
                    // pageHeight 1800 it lands 600 px down.
                    int offset = pageConfig.pageHeight / 3;
                    manager.scrollToPositionWithOffset(index, offset);
                }
            }
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * The list position is used directly as the chapter index. The click is posted as a
     * jumpChapter event so it takes the same path in onReadEvent as any other jump.
     */
    public final AdapterView.OnItemClickListener chapterClickListener =
            (parent, view, position, id) -> {
                ReadEvent event = new ReadEvent(ReadEvent.EventType.jumpChapter);
                event.index = position;
                EventBus.getDefault().post(event);
                drawerLayout.closeDrawer(Gravity.START);
            };

    /**
     * A null book is ignored. Otherwise the book travels as Gson JSON under the "book" extra,
     * which onCreate parses back with the same key.
     */
    public static void start(Context context, Book book) {
        if (book == null) {
            return;
        }

        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("book", new Gson().toJson(book));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();

        ReadConfigFragment readFragment = new ReadConfigFragment();
        readFragment.setArguments(new Bundle());
        configFragment = readFragment;

        // 读取书籍对象
        String bookValue = getIntent().getStringExtra("book");
        // The result is used without a null check, so a missing or empty extra fails later when
        // the loader or record lookup touches the book.
        Book targetBook = new Gson().fromJson(bookValue, Book.class);

        // 初始化屏幕
        DisplayMetrics screenMetrics = new DisplayMetrics();
        // getRealMetrics reports the whole display, system bar areas included, so pages are sized
        // to the full screen rather than the app window.
        getWindowManager().getDefaultDisplay().getRealMetrics(screenMetrics);
        pageConfig = new PageLayout(screenMetrics.widthPixels, screenMetrics.heightPixels, getResources());

        // 初始化页面加载器
        pageManager = new PageLoader(targetBook, pageCallback);
        pageManager.settings = pageConfig;
        // The loader's paint is set up before any chapter loads, because page splitting measures
        // text with it at pageConfig.fontSize.
        pageManager.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pageManager.textPaint.setTextAlign(Paint.Align.LEFT);
        pageManager.textPaint.setTextSize(pageConfig.fontSize);
        pageManager.textPaint.setSubpixelText(true);

        // 最后一次阅读的章节
        BookRecord bookRecord = BookShelfStore.getBookRecord(targetBook);
        // The saved chapter and offset become the starting point that onChaptersLoaded opens once
        // the chapter list arrives.
        currentPoint = new BookPoint(bookRecord.getRecordChapter(), bookRecord.getRecordOffset());

        // 初始化容器
        setContentView(R.layout.activity_read);
        drawerLayout = findViewById(R.id.read_activity_drawer);
        drawerLayout.addDrawerListener(drawerListener);

        TextView bookName = findViewById(R.id.read_drawer_book_name);
        bookName.setText(pageManager.getBookName());

        TextView bookAuthor = findViewById(R.id.read_drawer_book_author);
        bookAuthor.setText(pageManager.book.getAuthor());

        // 初始化章节目录
        chapterListView = findViewById(R.id.read_drawer_book_chapter_list);
        chapterListView.setLayoutManager(new LinearLayoutManager(this));

        // 创建并设置适配器
        chapterAdapter = new DrawerChapterListAdapter(pageManager, currentPoint, chapterClickListener);
        chapterListView.setAdapter(chapterAdapter);

        // 章节列表分割线
        RecycleViewDivider readViewDivider = new RecycleViewDivider(0xFFF5F8FA, 0);
        chapterListView.addItemDecoration(readViewDivider);

        // 创建正在加载界面
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent so the callbacks can add and remove the same two instances
        // from rootLayout as often as needed.
        loadingView = inflater.inflate(R.layout.general_loading, null);
        failView = inflater.inflate(R.layout.genral_load_fail, null);

        // 初始化阅读界面
        rootLayout = findViewById(R.id.activity_read_root);
        bookWidget = findViewById(R.id.activity_read_pager);
        // 设置页面尺寸和触摸监听
        bookWidget.setPageSize(pageConfig);
        // The listener gets the activity as a PageReader, giving it access to the loader, settings
        // and currentPoint through the overridden getters.
        bookWidget.setTouchListener(new ReadPageListener(this));

        // 开始加载章节目录
        pageManager.fetchChapters();
        // 显示正在加载
        rootLayout.addView(loadingView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here delivers any pending sticky ReadEvent to onReadEvent straight away.
        EventBus.getDefault().register(this);

        // 正在播放本书时，跳到播放位置
        SpeechPlayer.PlaybackStatus status = EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackStatus.class);
        if (status != null) {
            if (status.matchesBook(pageManager.book)) {
                BookPoint pos = status.currentPosition();
                currentPoint = pos;
                pageManager.saveReadRecord(pos);
                pageManager.loadChapter(pos.getChapter(), true, true);
            }
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAd(BookConfigHolder st) {
        st.book.showRewardVideo(this, st.themeListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(SpeechPlayer.PlaybackStatus status) {
        if (!status.matchesBook(pageManager.book)) {
            return;
        }
        BookPoint playPoint = status.currentPosition();
        if (currentPoint.getChapter() != playPoint.getChapter()
                || Math.abs(currentPoint.getOffset() - playPoint.getOffset()) > 20) {
            currentPoint = playPoint;
        }

        // 距上次不足500毫秒时不刷新
        if (System.currentTimeMillis() - lastPageTurnTime < 500) {
            return;
        }

        // If the visible page already holds the spoken position, a redraw is enough; otherwise the
        // three pages are rebuilt around playPoint, not around currentPoint.
        if (bookWidget.getCurrentPage().matchesPoint(playPoint)) {
            bookWidget.invalidatePage();
        } else {
            List<ChapterSpan> list = pageManager.findPagesAround(playPoint);
            bookWidget.updatePages(new BookWidget.PageRecord(list.get(0), list.get(1), list.get(2)));
        }
        // postInvalidate queues the redraw for the next frame instead of drawing immediately.
        bookWidget.postInvalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReadEvent(ReadEvent event) {
        ReadEvent.EventType type = event.type;

        // type and event.type hold the same value; the branches compare either one.
        if (event.type == ReadEvent.EventType.loadChapter) {
            pageManager.loadChapter(event.index, true, true);
        } else if (type == ReadEvent.EventType.openChapterList) {
            drawerLayout.openDrawer(Gravity.START);
            hideConfigFragment();
        } else if (type == ReadEvent.EventType.jumpChapter) {
            // A jump always starts the chapter at offset 0 and rebuilds the pages at once, without
            // waiting for onChapterLoaded.
            currentPoint = new BookPoint(event.index, 0);
            pageManager.loadChapter(event.index, true, true);
            List<ChapterSpan> list = pageManager.findPagesAround(currentPoint);
            bookWidget.updatePages(new BookWidget.PageRecord(list.get(0), list.get(1), list.get(2)));
        } else if (type == ReadEvent.EventType.pageConfigChanged) {
            // Only this event type is cleared from the sticky cache. Any other sticky ReadEvent
            // stays cached and is delivered again on the next onResume.
            EventBus.getDefault().removeStickyEvent(event);
            boolean refresh = event.refresh;
            // The same refresh flag goes to the widget and the loader before the current chapter
            // is reloaded with the new settings.
            bookWidget.refreshPages(refresh);
            pageManager.applySettings(refresh);
            pageManager.loadChapter(currentPoint.getChapter(), true, true);
        }
    }

    @Override
    public PageLayout getSettings() {
        return pageConfig;
    }

    public final void hideConfigFragment() {
        // Looks for whatever fragment sits in the root container, removes it only if it is the
        // config fragment, and then shows the bars again.
        Fragment fragment = fragmentManager.findFragmentById(R.id.activity_read_root);
        if (fragment instanceof ReadConfigFragment) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            BookShelfStore.setBarVisible(this, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave while the book is off the shelf; the dialog is shown instead and the
        // activity stays open.
        if (!pageManager.isInShelf()) {
            ReadExitInShelfDialog dialog = new ReadExitInShelfDialog();
            dialog.show(fragmentManager, "tip");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public PageLoader getPageLoader() {
        return pageManager;
    }

    @Override
    public void setInShelf(boolean inShelf) {
        // 加入或移出书架
        BookRecord rec = BookShelfStore.getBookRecord(pageManager.book);
        rec.setIsInShelf(inShelf ? 1 : 0);
        BookShelfStore.saveBookRecord(pageManager.book, rec);

        Toast.makeText(this, inShelf
                ? R.string.detail_btn_shelf_add_opt_tip
                : R.string.detail_btn_shelf_remove_opt_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public BookPoint getBookPoint() {
        return currentPoint;
    }
}
