/*
 * Builds the reading screen's settings overlay: a top bar (back, play, download, more menu) and
 * four bottom buttons. Three of the bottom buttons swap one second-level panel (progress,
 * background color, text and animation) into lv2Container; the fourth posts an event to open the
 * chapter list. The PageReader presenter comes from the host activity in onAttach and is cleared
 * in onDestroy, and most actions do nothing while it is null. Setting changes are written to the
 * presenter's PageLayout, then ReadEvent.postReload is posted so the reader redraws. The download
 * button shows a finished download, attaches to a running TaskExecutor found by tag, or offers a
 * reward-video dialog whose outcome starts a ChapterDownloadTask on a thread pool.
 */
package com.valvorio.reader.tsdq.view.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.valvorio.reader.tsdq.db.entity.ChapterContentDao;
import com.valvorio.reader.tsdq.view.DetailActivity;
import com.valvorio.reader.tsdq.view.PlayActivity;

import app.reader.event.BookConfigHolder;
import app.reader.event.ReadEvent;
import app.reader.layout.PageLayout;
import app.core.util.TaskExecutor;
import app.core.download.ChapterDownloadTask;
import app.ad.show.RewardVideoAdHelper;
import app.reader.pages.PageLoader;
import app.reader.pages.PageReader;
import app.reader.pages.ReadConfigClickListener;
import app.reader.pages.ChapterSeekListener;
import app.store.db.ReaderStore;
import executor.ThreadPools;

import app.reader.config.PageAnimationType;
import app.reader.config.PageColorTheme;
import app.core.common.base.ui.scale.ScreenScale;
import app.book.reader.core.ui.common.dialog.ReadMenuDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class ReadConfigFragment extends Fragment {

    /**
     * Set only if the attached context implements PageReader; null before attach and after
     * onDestroy.
     */
    public PageReader presenter;
    /**
     * Holds at most one panel at a time, because each switch removes all views before adding one.
     */
    public FrameLayout lv2Container;
    public ImageView moreButton;

    /**
     * Inflated once in onCreateView with no parent and reused each time it is shown.
     */
    public View bgPanel;
    public View settingPanel;
    public View progressPanel;

    public TextView backTitleView;
    public TextView textSizeView;
    public TextView downloadButton;

    /**
     * Given to the running TaskExecutor, so calls can arrive after this fragment is gone;
     * isAdded() stops them touching detached views.
     */
    public final TaskExecutor.Callback downloadCallback = new TaskExecutor.Callback() {
        @Override
        public void onFinish(boolean result, String msg) {
            if (!isAdded()) return;
            if (result) {
                // Success disables the button for good; failure shows the message and makes the
                // button clickable again.
                downloadButton.setText("已下载");
                downloadButton.setClickable(false);
                downloadButton.setEnabled(false);
            } else {
                downloadButton.setText(msg);
                downloadButton.setClickable(true);
            }
        }

        @Override
        public void onStart() {
            if (!isAdded()) return;
            downloadButton.setClickable(false);
            downloadButton.setText("准备中");
        }

        @Override
        public void onProgress(int progress) {
            if (!isAdded()) return;
            // %% is a literal percent sign, so a progress of 42 shows "42%".
            downloadButton.setText(String.format(Locale.CHINA, "%s%%", progress));
        }
    };


    public final View.OnClickListener backClickListener = view -> {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    };

    public final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the field once so one null check covers the whole click.
            PageReader presenter = ReadConfigFragment.this.presenter;
            if (presenter != null) {
                Book book = presenter.getPageLoader().book;
                BookPoint pos = presenter.getBookPoint();
                if (book != null) {
                    // Nothing happens when the loader has no book.
                    PlayActivity.start(ReadConfigFragment.this.getContext(), book, pos);
                }
            }
        }
    };

    /**
     * 弹出式菜单点击监听
     */
    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter == null) return;
            int id = v.getId();
            // Flips the shelf state by setting the opposite of the current value.
            if (id == R.id.read_config_menu_add_shelf) {
                boolean isInShelf = presenter.getPageLoader().isInShelf();

                presenter.setInShelf(!isInShelf);

            } else if (id == R.id.read_config_menu_go_detail) {
                DetailActivity.start(getContext(), presenter.getPageLoader().book);
            }
        }
    };


    /**
     * The four bottom buttons, filled in onCreateView, all sharing mainClickListener.
     */
    public final List<View> menuButtons = new ArrayList<>();

    /**
     * The panel buttons act only when their panel is not already shown, so tapping the same button
     * twice does nothing but log.
     */
    public final View.OnClickListener mainClickListener = view -> {
        int id = view.getId();
        if (id == R.id.read_config_btn_menu) {
            EventBus.getDefault().post(new ReadEvent(ReadEvent.EventType.openChapterList));
        } else if (id == R.id.read_config_btn_progress && !progressPanel.isShown()) {
            lv2Container.removeAllViews();
            lv2Container.addView(progressPanel);
            TextView chapterTitleView = progressPanel.findViewById(R.id.lv2_progress_title);
            SeekBar seekBar = progressPanel.findViewById(R.id.lv2_progress_seed);

            PageReader presenter = this.presenter;
            if (presenter != null) {
                PageLoader pageLoader = presenter.getPageLoader();
                BookPoint bookPoint = presenter.getBookPoint();
                List<Chapter> chapters = pageLoader.chapters;
                int chapterIndex = bookPoint.getChapter();
                if (chapterIndex >= 0 && chapterIndex < chapters.size()) {
                    Chapter chapter = chapters.get(chapterIndex);
                    chapterTitleView.setText(chapter.getTitle());
                    // Maps the chapter index onto 0–100. For example, with 11 chapters, index 5
                    // gives 5*100/10 = 50. With one chapter, 0/0.0f is NaN and the int cast gives
                    // 0.
                    int total = chapters.size() - 1;
                    seekBar.setProgress((int) ((chapterIndex * 100.0f) / total));
                }

                // Re-set every time the panel opens, with the current chapter list and the panel's
                // title view.
                seekBar.setOnSeekBarChangeListener(new ChapterSeekListener(this, chapters, chapterTitleView));
            }
        } else if (id == R.id.read_config_btn_bg && !bgPanel.isShown()) {
            lv2Container.removeAllViews();
            lv2Container.addView(bgPanel);
            // Re-run on every open so the highlight matches the current theme.
            refreshBgColorSelection();
        } else if (id == R.id.read_config_btn_text && !settingPanel.isShown()) {
            lv2Container.removeAllViews();
            lv2Container.addView(settingPanel);
            // setOnClickListener replaces any earlier listener, so attaching on every open adds no
            // duplicates.
            settingPanel.findViewById(R.id.lv2_read_setting_text_big).setOnClickListener(this.settingClickListener);
            settingPanel.findViewById(R.id.lv2_read_setting_text_small).setOnClickListener(this.settingClickListener);
            settingPanel.findViewById(R.id.lv2_read_setting_text_font).setOnClickListener(this.settingClickListener);
            settingPanel.findViewById(R.id.lv2_read_setting_animation_none).setOnClickListener(this.settingClickListener);
            settingPanel.findViewById(R.id.lv2_read_setting_animation_cover).setOnClickListener(this.settingClickListener);
            settingPanel.findViewById(R.id.lv2_read_setting_animation_slide).setOnClickListener(this.settingClickListener);
        }
        Log.d("ReadConfigFragment", String.format(Locale.CHINA, "click view : %d", id));
    };

    public final View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PageReader presenter = ReadConfigFragment.this.presenter;
            if (presenter == null) return;
            PageLayout settings = presenter.getSettings();
            int id = view.getId();

            // fontSize divided by density gives the value shown to the user. For example, 54 / 3 =
            // 18, and "bigger" then sets 19. The guards below keep it between 12 and 30.
            int currTextSize = Math.round(settings.fontSize / settings.density);
            if (id == R.id.lv2_read_setting_text_big) {
                if (currTextSize >= 30) {
                    return;
                }
                int textSize = currTextSize + 1;
                settings.setFontSize(textSize);
                textSizeView.setText(String.valueOf(textSize));
                // Font changes post a reload with true; animation and theme changes post with
                // false.
                ReadEvent.postReload(true);

            } else if (id == R.id.lv2_read_setting_text_small) {
                if (currTextSize <= 12) {
                    return;
                }
                int textSize = currTextSize - 1;
                settings.setFontSize(textSize);
                textSizeView.setText(String.valueOf(textSize));
                ReadEvent.postReload(true);

            } else if (id == R.id.lv2_read_setting_animation_none) {
                // Each animation branch saves the type, updates the highlight and posts a reload;
                // the order differs but all three happen before returning.
                settings.setPageAnimation(PageAnimationType.none);

                updateAnimationSelection(PageAnimationType.none);
                ReadEvent.postReload(false);
            } else if (id == R.id.lv2_read_setting_animation_cover) {
                settings.setPageAnimation(PageAnimationType.cover);

                ReadEvent.postReload(false);
                updateAnimationSelection(PageAnimationType.cover);
            } else if (id == R.id.lv2_read_setting_animation_slide) {
                settings.setPageAnimation(PageAnimationType.slide);

                updateAnimationSelection(PageAnimationType.slide);
                ReadEvent.postReload(false);
            }
        }

    };

    /**
     * View i stands for PageColorTheme ordinal i and is selected when it matches the current
     * theme, so the enum needs at least four constants in the same order. A click stores the theme
     * in settings, saves its name under "page_color_theme", posts a reload, and re-runs this
     * method to move the selection.
     */
    public final void refreshBgColorSelection() {
        List<View> colorViews = new ArrayList<>();
        colorViews.add(bgPanel.findViewById(R.id.lv2_bg_color_1));
        colorViews.add(bgPanel.findViewById(R.id.lv2_bg_color_2));
        colorViews.add(bgPanel.findViewById(R.id.lv2_bg_color_3));
        colorViews.add(bgPanel.findViewById(R.id.lv2_bg_color_4));

        PageReader presenter = this.presenter;
        if (presenter != null) {
            PageLayout settings = presenter.getSettings();
            PageColorTheme currTheme = settings.pageColorTheme;
            for (int i = 0; i < colorViews.size(); ++i) {
                colorViews.get(i).setSelected(currTheme.ordinal() == i);
                // Copied into an effectively final local so the lambda captures this iteration's
                // value.
                int index = i;
                colorViews.get(i).setOnClickListener(view -> {
                    settings.pageColorTheme = PageColorTheme.values()[index];
                    ReaderStore.putString("page_color_theme", settings.pageColorTheme.name());
                    ReadEvent.postReload(false);
                    refreshBgColorSelection();
                });
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("test", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_read_config, null);

        backTitleView = view.findViewById(R.id.read_config_back_title);
        backTitleView.setOnClickListener(backClickListener);
        view.findViewById(R.id.read_config_back_icon).setOnClickListener(backClickListener);
        view.findViewById(R.id.go_play_book).setOnClickListener(playClickListener);
        downloadButton = view.findViewById(R.id.read_config_book_download);
        moreButton = view.findViewById(R.id.read_config_btn_more);

        // The padding view is sized to the status bar height so the overlay content sits below it.
        view.findViewById(R.id.system_bar_padding).getLayoutParams().height = ScreenScale.statusBarHeight;

        menuButtons.add(view.findViewById(R.id.read_config_btn_menu));
        menuButtons.add(view.findViewById(R.id.read_config_btn_progress));
        menuButtons.add(view.findViewById(R.id.read_config_btn_bg));
        menuButtons.add(view.findViewById(R.id.read_config_btn_text));

        for (View menuButton : menuButtons) {
            menuButton.setOnClickListener(mainClickListener);
        }

        lv2Container = view.findViewById(R.id.read_config_lv2_container);

        // Kept detached until mainClickListener adds one to lv2Container.
        bgPanel = inflater.inflate(R.layout.read_config_lv2_bg_color, null);
        progressPanel = inflater.inflate(R.layout.read_config_lv2_progress, null);
        settingPanel = inflater.inflate(R.layout.read_config_lv2_setting, null);

        textSizeView = settingPanel.findViewById(R.id.lv2_read_setting_text_size);

        // When there is no presenter, the title, text size, more menu and download state are all
        // left unset.
        PageReader presenter = this.presenter;
        if (presenter != null) {
            backTitleView.setText(presenter.getPageLoader().getBookName());

            PageLayout settings = presenter.getSettings();
            textSizeView.setText(String.valueOf(Math.round(settings.fontSize / settings.density)));

            moreButton.setOnClickListener(this::showMenu);

            PageAnimationType pageAnimation = presenter.getSettings().pageAnimation;
            updateAnimationSelection(pageAnimation);

            if (presenter != null) {
                PageLoader pageLoader = presenter.getPageLoader();

                // Counts the stored chapter content rows for this book. For example, 120 rows for
                // 120 chapters means everything is downloaded.
                QueryBuilder<ChapterContent> builder = pageLoader.chapterContentDao.queryBuilder();
                builder.where(ChapterContentDao.Properties.BookId.eq(pageLoader.book.getBookId()));
                long count = builder.buildCount().count();
                List<Chapter> chapters = pageLoader.chapters;
                String downloadTag = ChapterDownloadTask.makeTag(pageLoader.book.getBookId());
                TaskExecutor task = TaskExecutor.tasks.get(downloadTag);
                // There are three states: all downloaded, no task under the tag (offer a
                // download), or a task running (show its progress).
                if (count >= chapters.size()) {
                    downloadButton.setText("已下载");
                    downloadButton.setEnabled(false);
                } else if (task == null) {
                    downloadButton.setText(R.string.tip_txt_download_all);
                    downloadButton.setOnClickListener(new ReadConfigClickListener(this, downloadTag, pageLoader));
                    // Returning early skips the setClickable(false) below, so the offer stays
                    // tappable.
                    return view;
                } else {
                    downloadButton.setText(String.format(Locale.CHINA, "%s%%", task.progress));
                    // Replaces the task's callback so progress reaches this view rather than an
                    // earlier fragment instance's.
                    task.callback = downloadCallback;
                }
                // Reached in both the done and running cases; the user can't tap to start another
                // download.
                downloadButton.setClickable(false);
            }

        }

        return view;
    }

    /**
     * A static entry point that forwards to the instance method.
     */
    public static void openDownloadDialog(ReadConfigFragment fragment, DownloadDialogListener listener) {
        fragment.showDownloadDialog(listener);
    }

    /**
     * Attaches an empty arguments bundle.
     */
    public static ReadConfigFragment newInstance() {
        ReadConfigFragment fragment = new ReadConfigFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The positive and negative buttons share one listener, which tells them apart by button id.
     */
    public final void showDownloadDialog(DownloadDialogListener listener) {
        TextView titleView = new TextView(getContext());
        titleView.setText(R.string.tip_txt_download_all);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        // Converts 15dp to pixels, e.g. 45px at density 3. Padding is applied to the left and top
        // only.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, 0, 0);


        new AlertDialog.Builder(getContext())
                .setCustomTitle(titleView)
                .setMessage("看完30秒小视频，即可下载全部章节")
                .setPositiveButton("立即观看", listener)
                .setNegativeButton("放弃", listener)
                .create()
                .show();
    }

    /**
     * An inner class, so it can reach getResources() and downloadCallback.
     */
    public class DownloadDialogListener implements DialogInterface.OnClickListener {

        public final String downloadTag;
        public final List<Chapter> chapters;
        public final Book book;

        /**
         * The download tag becomes the TaskExecutor key used to look the task up in onCreateView.
         */
        public DownloadDialogListener(String downloadTag, Book book, List chapters, ReadConfigClickListener listener) {
            this.downloadTag = downloadTag;
            this.chapters = chapters;
            this.book = book;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts; the negative one just lets the dialog close.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // 确定
                String string = getResources().getString(R.string.ad_chshj_read_page_txt_download);

                RewardVideoAdHelper videoAdHelper = new RewardVideoAdHelper(string, "次", 1, null,
                        "下载" + this.book.getName());

                // No ad is shown here. The holder is posted on the EventBus for a subscriber to
                // act on and report back through the callback.
                BookConfigHolder holder = new BookConfigHolder(videoAdHelper,
                        new RewardVideoAdHelper.RewardCallback() {
                            @Override
                            public void onRewardResult(boolean success) {
                                if (success) {
                                    // The executor goes into the static tasks map under the tag
                                    // before the task runs. A later onCreateView can then find it
                                    // and show its progress.
                                    TaskExecutor.Task task = new ChapterDownloadTask(book, chapters);
                                    TaskExecutor taskExecutor = new TaskExecutor(downloadTag);
                                    taskExecutor.callback = downloadCallback;
                                    TaskExecutor.tasks.put(taskExecutor.key, taskExecutor);
                                    task.executor = taskExecutor;
                                    ThreadPools.cachedPool.execute(task);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                // An ad error is handled like a success, so the download still
                                // starts.
                                onRewardResult(true);
                            }
                        });

                EventBus.getDefault().post(holder);
            }
        }
    }

    /**
     * Indexes follow the enum ordinals the code expects: cover at 0, slide at 1, none at 3. Slot 2
     * has no button and is skipped. For example, none selects only the fourth entry.
     */
    public final void updateAnimationSelection(PageAnimationType pageAnimation) {
        if (pageAnimation == null) {
            return;
        }
        List<View> views = new ArrayList<>();
        views.add(settingPanel.findViewById(R.id.lv2_read_setting_animation_cover));
        views.add(settingPanel.findViewById(R.id.lv2_read_setting_animation_slide));
        views.add(null);
        views.add(settingPanel.findViewById(R.id.lv2_read_setting_animation_none));

        for (int i = 0; i < views.size(); ++i) {
            if (views.get(i) != null) {
                views.get(i).setSelected(i == pageAnimation.ordinal());
            }
        }
    }

    /**
     * Both menu items go through menuClickListener and then cancel the popup. The shelf label
     * shows the state at the moment the popup opens.
     */
    public final void showMenu(View view) {
        ReadMenuDialog dialog = new ReadMenuDialog(view.getContext());
        View content = LayoutInflater.from(view.getContext()).inflate(R.layout.menu_read_config, null);

        View.OnClickListener onClickListener = v -> {
            menuClickListener.onClick(v);
            dialog.cancel();
        };

        content.findViewById(R.id.read_config_menu_add_shelf).setOnClickListener(onClickListener);
        content.findViewById(R.id.read_config_menu_go_detail).setOnClickListener(onClickListener);

        TextView switchView = content.findViewById(R.id.read_config_add_shelf_switch);
        if (presenter != null) {
            switchView.setText(presenter.getPageLoader().isInShelf() ? R.string.detail_btn_shelf_remove : R.string.detail_btn_shelf_add);
        }
        dialog.setContent(content, -1, view.getBottom() + 5, view.getRight(), -1);
        dialog.show();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d("test", "onAttach");
        // A host that does not implement PageReader leaves presenter null, which disables most
        // actions.
        if (context instanceof PageReader) {
            this.presenter = (PageReader) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // After this, every listener that checks presenter returns early.
        presenter = null;
        super.onDestroy();
    }
}
