/*
 * Runs the playback screen for one book. It decodes the book and its start point from JSON extras,
 * then hands them to PlayService together with the view model's speaker, speed, background music
 * and volume. LiveData observers registered in onCreate mirror the player's state. Playback
 * updates arrive as sticky EventBus events between onResume and onPause, and are passed on only
 * when they match this book. Buttons open config dialogs over the root layout, move between
 * chapters, or leave for a reader. Paid speakers are gated by an unlock deadline stored in
 * ReaderStore, which is extended when the unlock ad dialog reports success.
 */
package com.valvorio.reader.tsdq.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.service.play.PlayService;
import com.valvorio.reader.tsdq.view.play.DialogBackMusicConfig;
import com.valvorio.reader.tsdq.view.play.DialogSpeakerConfig;
import com.valvorio.reader.tsdq.view.play.DialogSpeedConfig;
import com.valvorio.reader.tsdq.view.play.DialogTimerConfig;
import com.valvorio.reader.tsdq.view.play.DialogUnlockAd;
import com.valvorio.reader.tsdq.view.play.PlaySeekBar;
import com.valvorio.reader.tsdq.view.play.PlayViewModel;
import com.valvorio.reader.tsdq.view.read.ReadConfigFragment;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;

import app.core.util.BookRepository;
import app.model.SourceType;
import app.tts.model.SpeechPlayer;
import app.tts.model.TtsController.PlayState;
import app.tts.model.SpeechPlayer.PlaybackState;
import app.tts.model.SpeechPlayer.PlaybackStatus;
import app.store.db.ReaderStore;
import app.view.listener.BookInfoObserver;
import app.view.listener.ChapterObserver;
import app.view.listener.PlayStateObserver;
import app.view.listener.SpeakerObserver;
import app.core.common.base.ui.scale.ScreenScale;
import app.reader.core.common.view.ui.floating.window.FloatWindow;
import app.view.base.BackPressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PlayActivity extends BaseActivity implements DialogUnlockAd.UnlockListener {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public ImageView vBookCover;
    public TextView vBookName;
    public TextView vChapterName;
    public TextView vSpeakSpeed;
    public ImageView vPlayBtn;
    public ImageView vSpeakerIcon;
    public TextView vSpeakerTip;
    public RelativeLayout vClockSet;
    public TextView vClockTip;
    public PlaySeekBar vPlaySeekBar;

    public Book book;

    public FragmentManager fragmentManager;

    public PlayViewModel viewModel;

    public Speaker speaker;

    /**
     * This listener does nothing when a touch starts; it is given to vPlaySeekBar in onCreate.
     */
    public PlaySeekBar.TouchListener seekBarListener = new SeekTouchListener() {
        @Override
        public void onTouchStart() {

        }
    };

    /**
     * The seek bar's listener: its owner is the context the bar sends the released percent with.
     */
    public abstract class SeekTouchListener implements PlaySeekBar.TouchListener {
        public final Context owner = PlayActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NewInstanceFactory builds PlayViewModel through its no-argument constructor, and the
        // model is scoped to this activity.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(PlayViewModel.class);
        setContentView(R.layout.activity_play);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        ReadConfigFragment.newInstance();
        // The padding view takes the status bar's height, so the content below it clears the
        // status bar.
        findViewById(R.id.system_bar_padding).getLayoutParams().height = ScreenScale.statusBarHeight;
        viewModel.bookLive.observe(this, new BookInfoObserver(this));
        viewModel.observeSpeakerSelected(this, new SpeakerObserver(this));
        // A null speed falls back to 1.0 and is shown as "1.0X". Each delivered speed is also
        // pushed to PlayService, so the label and the service stay in step.
        viewModel.observeSpeakerSpeed(this, speed -> {
            if (null == speed) {
                speed = 1.0f;
            }
            vSpeakSpeed.setText(String.format(Locale.CHINA, "%.1fX", speed));
            PlayService.setSpeed(PlayActivity.this, speed);
        });
        viewModel.observeBgMusicVolume(this, volume -> PlayService.setBackVolume(PlayActivity.this, volume));
        // The music value passed to the observer is not used; the service gets
        // findSelectedBgMusic() instead.
        viewModel.observeBgMusicSelected(this, music -> PlayService.setMusic(PlayActivity.this, viewModel.findSelectedBgMusic()));
        viewModel.playStatusLive.observe(this, new PlayStateObserver(this));
        viewModel.playProgressLive.observe(this, new ChapterObserver(this));
        vPlaySeekBar.setTouchLsn(seekBarListener);
        //接收其他界面传递的activity信息
        Intent intent = getIntent();
        String json = intent.getStringExtra("book");
        String point = intent.getStringExtra("book_point");
        // Gson returns null for a null string, so book and bookPoint are null when the extras are
        // absent. start() never sends a null book, but it can send a null point.
        book = new Gson().fromJson(json, Book.class);
        BookPoint bookPoint = new Gson().fromJson(point, BookPoint.class);

        // This publishes the decoded book to bookLive, where the BookInfoObserver registered above
        // receives it.
        viewModel.bookLive.setValue(book);

        // The service gets all current settings in this one call, and later changes reach it
        // through the observers above.
        PlayService.setBook(this, book, bookPoint,
                viewModel.getSelectedSpeaker(),
                viewModel.getSpeakerSpeed(),
                viewModel.findSelectedBgMusic(),
                viewModel.getBgMusicVolume());
    }

    public static void start(Context context, Book book, BookPoint point) {
        if (null == book) return;
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("book", new Gson().toJson(book));
        // A null point is written as "null", which decodes back to null in onCreate.
        intent.putExtra("book_point", new Gson().toJson(point));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public void onConfigClick(View view) {
        Log.d("test","on view clicked");
        Fragment fragment;
        String tag;
        FragmentTransaction transaction;

        // Each branch chooses a dialog fragment and passes the layout it should inflate as
        // content_view_id. Any other view id leaves the method without a transaction.
        int id = view.getId();
        if (id == R.id.play_operation_bar_time) {
            transaction = fragmentManager.beginTransaction();
            fragment = new DialogTimerConfig();
            Bundle args = new Bundle();
            args.putInt("content_view_id", R.layout.play_config_dialog_timer);
            fragment.setArguments(args);
            tag = "timer";
        } else if (id == R.id.play_operation_bar_speed) {
            transaction = fragmentManager.beginTransaction();
            fragment = new DialogSpeedConfig();
            Bundle args = new Bundle();
            args.putInt("content_view_id", R.layout.play_config_dialog_speed);
            fragment.setArguments(args);
            tag = "speed";
        } else if (id == R.id.play_operation_bar_music) {
            transaction = fragmentManager.beginTransaction();
            fragment = new DialogBackMusicConfig();
            Bundle args = new Bundle();
            args.putInt("content_view_id", R.layout.play_config_dialog_back_music);
            fragment.setArguments(args);
            tag = "backMusic";
        } else if (id == R.id.play_speaker_icon
                || id == R.id.play_speaker_tip
                || id == R.id.play_speaker_switch) {
            transaction = fragmentManager.beginTransaction();
            fragment = new DialogSpeakerConfig();
            Bundle args = new Bundle();
            args.putInt("content_view_id", R.layout.play_config_dialog_speaker);
            fragment.setArguments(args);
            tag = "speaker";
        } else {
            return;
        }
        // add puts the dialog over the screen in play_activity_root under its tag, which
        // onBackPressed and onResume rely on to find it.
        transaction.add(R.id.play_activity_root, fragment, tag).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When EventBus holds no sticky SpeechPlayer, the service is sent ACTION_EXIT_PLAY.
        // Otherwise it is left running after the screen closes.
        SpeechPlayer player = EventBus.getDefault().getStickyEvent(SpeechPlayer.class);
        if (null == player) {
            PlayService.sendAction(this, PlayService.ACTION_EXIT_PLAY);
        }
    }

    public void onPlayControlClick(View view) {
        int id = view.getId();
        if (id == R.id.play_operation_bar_play) {
            //接入情景广告
            if (!isFreeOrUnlocked()) {
                // Passing null means a successful unlock only extends the deadline and changes no
                // speaker.
                showUnlockDialog(null);
                return;
            }
            PlaybackState state = viewModel.playStatusLive.getValue();
            // Without a state yet, the tap does nothing. pause resumes playback, loading or
            // playing stops it, and any other state is ignored.
            if (null == state) return;
            PlayState playState = state.playState;
            if (playState == PlayState.pause) {
                PlayService.sendAction(this, PlayService.ACTION_START_PLAY);
            } else if (playState == PlayState.loading || playState == PlayState.playing) {
                PlayService.sendAction(this, PlayService.ACTION_STOP_PLAY);
            }
        } else if (id == R.id.play_operation_bar_pre) {
            PlaybackStatus status = viewModel.playProgressLive.getValue();
            if (null == status) return;
            // Previous and next jump to offset 0 of the neighbouring chapter. At the first or last
            // chapter the null chapter ends the click.
            Chapter chapter = status.player.state.previousChapter();
            if (null == chapter) return;
            PlayService.setBookPoint(this, new BookPoint(chapter.getChapterOrder(), 0));
        } else if (id == R.id.play_operation_bar_next) {
            PlaybackStatus status = viewModel.playProgressLive.getValue();
            if (null == status) return;
            Chapter chapter = status.player.state.nextChapter();
            if (null == chapter) return;
            PlayService.setBookPoint(this, new BookPoint(chapter.getChapterOrder(), 0));
        } else if (id == R.id.play_operation_bar_menu) {
            PlaybackStatus status = viewModel.playProgressLive.getValue();
            // Without a status or a current chapter, the chapter list opens at index 0.
            int index = 0;
            if (null != status) {
                Chapter chapter = status.currentChapter();
                if (null != chapter) {
                    index = chapter.getChapterOrder();
                }
            }
            ChapterListActivity.start(this, book, index);
        } else if (id == R.id.play_operation_bar_read) {
            // A net book opens in the web reader at the current chapter's subtitle, then at the
            // net book part's url, then at a fixed default URL. Any other book opens in
            // ReadActivity.
            if (SourceType.NET.name().equals(book.getSourceType())) {
                //网络版
                PlaybackState state = viewModel.playStatusLive.getValue();
                String url = null;
                if (null != state) {
                    url = state.currentChapter().getSubTitle();
                }
                if (null == url) {
                    NetBookPart part = BookRepository.getInstance().getNetBookPart(book);
                    if (null != part) {
                        url = part.url;
                    }
                }
                if (null == url) {
                    url = "https://www.baidu.com";
                }
                WebBookActivity.start(this, url);

            } else {
                ReadActivity.start(this, book);
            }
            // The playback screen closes after either reader is started.
            this.finish();
        }
    }

    //播放界面可见时隐藏悬浮窗
    @Override
    public void onStart() {
        super.onStart();
        FloatWindow floatWindow = FloatWindow.getInstance();
        // The stored visibility is set even when no container exists yet.
        floatWindow.visibility = View.GONE;
        FrameLayout container = floatWindow.container;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    //离开播放界面时恢复悬浮窗
    @Override
    public void onStop() {
        super.onStop();
        FloatWindow floatWindow = FloatWindow.getInstance();
        floatWindow.visibility = View.VISIBLE;
        FrameLayout container = floatWindow.container;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void showUnlockDialog(Speaker speaker) {
        // The speaker is kept until onUnlockChanged, which selects it only if the unlock
        // succeeded.
        this.speaker = speaker;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new DialogUnlockAd();
        transaction.add(R.id.play_activity_root, fragment, "unlock_ad").commit();
    }


    @Override
    public void onUnlockChanged(boolean unlocked) {
        String message = "unlock ad result: " + unlocked;
        if (unlocked) {
            // With the default of 3 hours, duration is 1000 * 3600 * 3 = 10,800,000 ms, so the
            // deadline becomes now plus three hours.
            long duration = 1000L * 3600L * ReaderStore.getInt("play_unlock_reward_hour", 3);
            ReaderStore.putLong("play_last_unlock_time_deadline", System.currentTimeMillis() + duration);
        }
        if (null != speaker && unlocked) {
            viewModel.selectSpeaker(speaker.getVoiceCode());
        }
    }

    public final boolean isFreeOrUnlocked() {
        Speaker speaker = viewModel.getSelectedSpeaker();
        // No selected speaker, or a speaker with price 0, needs no unlock.
        if (null == speaker || speaker.getPrice() == 0) return true;
        long deadline = ReaderStore.getLong("play_last_unlock_time_deadline", 0L);
        // A deadline more than 48 hours (172,800,000 ms) away in either direction counts as
        // locked, and so does the unset default of 0. For example, a deadline 2 hours ahead
        // passes, while one 50 hours ahead fails.
        long err = Math.abs(System.currentTimeMillis() - deadline);
        if (err > 1000L * 3600 * 48L) return false;
        return deadline > System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 4096 with RESULT_OK is handled. A missing or negative chapter index is
        // ignored; otherwise playback moves to the start of that chapter.
        if (4096 == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != data) {
                int index = data.getIntExtra("chapter", -1);
                if (index >= 0) {
                    BookPoint point = new BookPoint(index, 0);
                    PlayService.setBookPoint(this, point);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;
        // findFragmentById returns the fragment added last to play_activity_root, so only the
        // topmost dialog can consume back.
        Fragment fragment = fragmentManager.findFragmentById(R.id.play_activity_root);
        if (fragment instanceof BackPressListener) {
            consumed = ((BackPressListener) fragment).onBackPressed();
        }
        if (consumed) return;
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.toUri(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so playback events are handled only while the
        // screen is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayProgressChanged(PlaybackStatus status) {
        // Sticky events are replayed on register, so the last status arrives again on each resume.
        // Statuses for another book are dropped.
        if (null != status && status.matchesBook(book)) {
            viewModel.playProgressLive.setValue(status);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayStatusChanged(PlaybackState state) {
        if (null != state && state.matchesBook(book)) {
            viewModel.playStatusLive.setValue(state);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayTargetChanged(SpeechPlayer player) {
        Log.d("PlayActivity", "onPlayTargetChanged--->" +  player);
        // Unlike the two handlers above, this one matches the book through isSameBook on the
        // player itself.
        if (null != player && player.isSameBook(book)) {
            viewModel.playInfoLive.setValue(player);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering immediately delivers the latest sticky PlaybackStatus, PlaybackState and
        // SpeechPlayer on the main thread.
        EventBus.getDefault().register(this);
        // Coming back after a successful unlock removes an unlock dialog left in place, found by
        // its tag.
        if (this.isFreeOrUnlocked()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("unlock_ad");
            if (null != fragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }
}
