/*
 * Runs book listening as an Android service, driven by intents whose action strings select a
 * branch in onStartCommand; the static helpers at the bottom build those intents for callers. A
 * SET_BOOK intent creates the SpeechPlayer that most later actions need, and START_PLAY then
 * starts speech and background music, subscribes to EventBus and promotes the service to the
 * foreground. While subscribed, each PlaybackState event rewrites the shared RemoteViews and
 * reposts the one notification. Notification buttons and headset keys come back as further intents
 * to this service, so every control path ends in onStartCommand.
 */
package com.valvorio.reader.tsdq.service.play;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BackMusic;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.view.PlayActivity;

import app.media.player.MusicPlayer;
import app.tts.model.TtsPlayer;
import app.tts.model.SpeechPipeline;
import app.tts.model.SpeechPlayer;
import app.tts.model.AudioChunk;
import app.tts.model.TimeBudget;
import app.reader.lib.core.ui.listen.stats.track.PlayTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.NotificationTarget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于语音播报和通知显示
 */
public class PlayService extends Service {

    public NotificationManager notificationManager;
    public Notification notification;
    /**
     * Built once in onCreate and then changed in place; changes show only when the notification is
     * posted again, through startForeground or the Glide target.
     */
    public RemoteViews notificationViews;
    /**
     * Glide draws the loaded cover into img_cover and reposts the notification under
     * NOTIFICATION_ID, the same id startForeground uses, so it refreshes the existing
     * notification.
     */
    public NotificationTarget notificationUpdater;
    /**
     * Null until the first SET_BOOK intent and again after EXIT_PLAY; every branch that uses it
     * checks for null first.
     */
    public SpeechPlayer playController;
    /**
     * Lives as long as the service; only its MediaPlayer is released and cleared on exit.
     */
    public final MusicPlayer backMusicPlayer = new MusicPlayer();

    /**
     * Stays null below API 21, because only the LOLLIPOP branch in onCreate creates it.
     */
    public MediaSession mediaSession;

    /**
     * Builds the notification and media session once per service instance; nothing is shown until
     * startForeground is called from START_PLAY or a state event.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //通知管理器
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //通知
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        // From API 26 a notification must name a channel, so the channel is created first;
        // creating one that already exists is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("book_play", "听书控制条", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId("book_play");
        }
        //通知显示的view
        RemoteViews remoteViews = new RemoteViews("com.valvorio.reader.mfxszsdq", R.layout.book_notify_window);

        remoteViews.setImageViewResource(R.id.img_cover, R.drawable.img_none);
        remoteViews.setTextViewText(R.id.tv_title, "");
        remoteViews.setTextViewText(R.id.tv_chapter, "");

        remoteViews.setImageViewResource(R.id.img_play, R.drawable.play_pausing);

        // All the PendingIntents share request code 0, but their actions differ, so the system
        // keeps each as a distinct PendingIntent rather than merging them.
        Intent intentPre = new Intent(this, PlayService.class);
        intentPre.setAction(ACTION_PLAY_NOTIFICATION_PRE);
        PendingIntent preIntent = PendingIntent.getService(this, 0, intentPre, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.img_previous, preIntent);

        Intent intentNext = new Intent(this, PlayService.class);
        intentNext.setAction(ACTION_PLAY_NOTIFICATION_NEXT);
        PendingIntent nextIntent = PendingIntent.getService(this, 0, intentNext, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.img_next, nextIntent);

        Intent intentStartOrStop = new Intent(this, PlayService.class);
        intentStartOrStop.setAction(ACTION_PLAY_NOTIFICATION_START_OR_STOP);
        PendingIntent startOrStopIntent = PendingIntent.getService(this, 0, intentStartOrStop, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.img_play, startOrStopIntent);

        Intent intentClose = new Intent(this, PlayService.class);
        intentClose.setAction(ACTION_EXIT_PLAY);
        PendingIntent closeIntent = PendingIntent.getService(this, 0, intentClose, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.notification_close, closeIntent);

        // From API 24 the custom layout is used as the expanded view only; older versions take it
        // as the whole content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setCustomBigContentView(remoteViews);
        } else {
            notificationBuilder.setContent(remoteViews);
        }
        notificationBuilder.setSmallIcon(R.drawable.icon_notification);
        // Ongoing means the user cannot swipe it away; the close button's EXIT_PLAY intent removes
        // it through stopForeground.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
        }
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name) +
                getResources().getString(R.string.tip_play_speaker));
        //打开阅读
        Intent intentOpen = new Intent(this, PlayService.class);
        intentOpen.setAction(ACTION_PLAY_NOTIFICATION_OPEN_ACTIVITY);
        // Tapping the notification reaches the service instead of an activity, so the
        // OPEN_ACTIVITY branch can pass the current book and position.
        PendingIntent openActivityIntent = PendingIntent.getService(this, 0, intentOpen, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(openActivityIntent);

        notification = notificationBuilder.build();
        notificationViews = remoteViews;
        notificationUpdater = new NotificationTarget(this, R.id.img_cover, notificationViews, notification, NOTIFICATION_ID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSession(this, "text player");
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    // Headset and media keys arrive here and are turned into the same intents the
                    // notification buttons send.
                    String action = mediaButtonIntent.getAction();
                    Bundle extras = mediaButtonIntent.getExtras();
                    if (Intent.ACTION_MEDIA_BUTTON.equals(action) && extras != null) {
                        if (extras.containsKey(Intent.EXTRA_KEY_EVENT)) {
                            KeyEvent event = extras.getParcelable(Intent.EXTRA_KEY_EVENT);
                            // An event that is missing or null is reported as not handled.
                            if (event == null) {
                                return false;
                            }
                            int eventAction = event.getAction();
                            switch (eventAction) {
                                // Key-down is consumed without acting, so each press fires only
                                // once, on key-up.
                                case KeyEvent.ACTION_DOWN:
                                    break;
                                case KeyEvent.ACTION_UP:
                                    final int keyCode = event.getKeyCode();
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_HEADSETHOOK:
                                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                            sendAction(PlayService.this, ACTION_PLAY_NOTIFICATION_START_OR_STOP);
                                            break;
                                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                                            sendAction(PlayService.this, ACTION_PLAY_NOTIFICATION_NEXT);
                                            break;
                                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                            sendAction(PlayService.this, ACTION_PLAY_NOTIFICATION_PRE);
                                            break;
                                        default:
                                            break;
                                    }
                                    // After acting on key-up the default handling still runs; any
                                    // key not listed only reaches this call.
                                    return super.onMediaButtonEvent(mediaButtonIntent);
                            }
                            // Reached after ACTION_DOWN and any other event action; the event is
                            // reported as consumed.
                            return true;
                        }
                    }
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }
            });
            // Only an active session is sent media button events.
            mediaSession.setActive(true);
        }
    }

    /**
     * 朗读的播放状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStateEvent(SpeechPlayer.PlaybackState state) {
        // Runs on the main thread for each PlaybackState only while the service is registered,
        // which starts in START_PLAY and ends in EXIT_PLAY. A null book or chapter leaves the old
        // text in place, and a null chapter title shows as an empty line.
        Book book = state.owner.book;
        if (book != null) {
            notificationViews.setTextViewText(R.id.tv_title, book.getName());
        }
        Chapter chapter = state.currentChapter();
        if (chapter != null) {
            String title = chapter.getTitle();
            if (title == null) {
                title = "";
            }
            notificationViews.setTextViewText(R.id.tv_chapter, title);
        }

        // Only the pause state shows the pausing icon; every other state shows the playing icon.
        if (state.playState == SpeechPlayer.PlayState.pause) {
            notificationViews.setImageViewResource(R.id.img_play, R.drawable.play_pausing);
        } else {
            notificationViews.setImageViewResource(R.id.img_play, R.drawable.play_playing);
        }
        // Posting again under the same id is how the edited RemoteViews reach the screen, and it
        // keeps the service in the foreground.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Each branch handles one action and ends by returning the superclass result. Some branches
     * reply by sending another intent to this service, which is handled in a later call rather
     * than inline.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // The system can restart the service and pass a null intent; there is nothing to act on
        // then.
        if (intent == null) {
            return result;
        }
        String action = intent.getAction();
        if (ACTION_SET_BOOK.equals(action)) {
            String bookStr = intent.getStringExtra("book");
            String bookPointStr = intent.getStringExtra("book_point");
            String speakerStr = intent.getStringExtra("speaker");
            String musicStr = intent.getStringExtra("back_music");
            float backVolume = intent.getFloatExtra("back_volume", 0.2f);
            Book book = new Gson().fromJson(bookStr, Book.class);
            BookPoint bookPoint = new Gson().fromJson(bookPointStr, BookPoint.class);
            Speaker speaker = new Gson().fromJson(speakerStr, Speaker.class);
            float speed = intent.getFloatExtra("speed", 1f);
            // When the same book is set again, the current player keeps its position, and the
            // point, speaker, speed, music and volume sent with this intent are all ignored.
            if (playController != null && playController.isSameBook(book)) {
                //判断是否是同一本书：同一本，不需要切换
            } else {
                // The old player is released before it is replaced.
                if (playController != null) {
                    playController.release();
                    playController = null;
                }
                playController = new SpeechPlayer(book, bookPoint, speaker, speed);
                // The volume is stored first, then applied to any MediaPlayer that already exists,
                // and only then is the new track set. A missing back_music extra parses to null,
                // so setMusic receives null.
                backMusicPlayer.volume = backVolume;
                MediaPlayer mediaPlayer = backMusicPlayer.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(backVolume, backVolume);
                }
                backMusicPlayer.setMusic(new Gson().fromJson(musicStr, BackMusic.class));
            }
        } else if (ACTION_EXIT_PLAY.equals(action)) {
            //退出，需要停止播放
            EventBus.getDefault().unregister(PlayService.this);
            // The EventBus subscription ends first, so no later state event calls startForeground
            // again after the notification is removed.
            if (playController != null) {
                playController.release();
                playController = null;
            }
            //删除通知
            this.stopForeground(true);
            PlayTracker.get().stop();
            // The prepared listener is cleared before release, and the field is nulled so later
            // branches see that no player exists.
            MediaPlayer mediaPlayer = backMusicPlayer.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(null);
                backMusicPlayer.mediaPlayer.release();
                backMusicPlayer.mediaPlayer = null;
            }
        } else if (ACTION_SET_SPEAKER.equals(action)) {
            String speakerStr = intent.getStringExtra("speaker");
            Speaker speaker = new Gson().fromJson(speakerStr, Speaker.class);
            // Without a player the new speaker is dropped, not stored for later.
            if (playController != null) {
                playController.pipeline.setSpeaker(speaker);
            }
        } else if (ACTION_START_PLAY.equals(action)) {
            //开始播报
            if (playController != null) {
                // Message 4100 is TtsPlayer's play: it starts the track and the fill loop.
                playController.ttsPlayer.handler.sendEmptyMessage(4100);

                // Music starts only when a track with a URL is set; any failure is printed and
                // speech goes on.
                BackMusic music = backMusicPlayer.music;
                if (music != null && music.getUrl() != null) {
                    try {
                        backMusicPlayer.getPlayer().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The cover loads asynchronously; a missing or failed image shows the img_none
                // drawable.
                RequestBuilder<Bitmap> builder = Glide.with(this)
                        .asBitmap();
                builder = builder.load(playController.book.getCover());
                builder.placeholder(R.drawable.img_none).error(R.drawable.img_none).into(notificationUpdater);
                // The check stops a second START_PLAY from registering this service twice.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(PlayService.this);
                }
                playController.postAll();
                // The notification is posted before any state event arrives, showing the defaults
                // set in onCreate plus whatever a state event has already written.
                startForeground(NOTIFICATION_ID, notification);
                PlayTracker.get().start();
            }
        } else if (ACTION_STOP_PLAY.equals(action)) {
            if (playController != null) {
                // Pausing keeps the notification and the EventBus subscription, so a later
                // START_PLAY resumes on the same player.
                playController.stop();
            }
            BackMusic music = backMusicPlayer.music;
            if (music != null && music.getUrl() != null) {
                try {
                    backMusicPlayer.getPlayer().pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (ACTION_SET_BOOK_POINT.equals(action)) {
            if (playController != null) {
                String bookPointStr = intent.getStringExtra("book_point");
                BookPoint bookPoint = new Gson().fromJson(bookPointStr, BookPoint.class);
                playController.seek(bookPoint);
            }
        } else if (ACTION_SET_BOOK_PERCENT.equals(action)) {
            if (playController != null) {
                // A missing extra reads as -1, and any negative value is ignored.
                float percent = intent.getFloatExtra("book_percent", -1);
                if (percent >= 0) {
                    SpeechPlayer player = playController;
                    // For example, 0.995 seeks to offset 0 of the next chapter; on the last
                    // chapter nextChapter gives null and nothing changes.
                    if (percent >= 0.99) {
                        // 接近结尾时直接跳到下一章开头
                        Chapter chapter = player.state.nextChapter();
                        if (chapter != null) {
                            player.seek(new BookPoint(chapter.getChapterOrder(), 0));
                        }
                    } else {
                        SpeechPipeline pipeline = player.pipeline;
                        // The target position comes from the first pending audio chunk: its
                        // chapter gives the chapter order and charAt(percent) gives a character
                        // offset inside that chapter. With no pending chunk no reload happens, but
                        // the progress below is still updated.
                        AudioChunk frame = pipeline.pendingFrames.peekFirst();
                        if (frame != null) {
                            int chapterOrder = frame.task.chapter.getChapterOrder();
                            int offset = frame.task.charAt(percent);
                            pipeline.loadFrom(new BookPoint(chapterOrder, offset));
                        }
                        SpeechPlayer.Progress progress = player.progress;
                        // The cast truncates: total 2000 at percent 0.25 gives current 500, and
                        // percent 0.3333 gives 666.
                        progress.current = (int) (progress.total * percent);
                        TtsPlayer ttsPlayer = player.ttsPlayer;
                        // The flag is set before the reset is queued, so the audio thread's reset
                        // always clears it.
                        ttsPlayer.progressBlocked = true;
                        ttsPlayer.handler.sendEmptyMessage(4099);
                    }
                }
            }
        } else if (ACTION_SET_SPEED.equals(action)) {
            if (playController != null) {
                float speed = intent.getFloatExtra("speed", 1.0f);
                playController.ttsPlayer.setSpeed(speed);
            }
        } else if (ACTION_SET_MUSIC.equals(action)) {
            String musicStr = intent.getStringExtra("back_music");
            backMusicPlayer.setMusic(new Gson().fromJson(musicStr, BackMusic.class));
        } else if (ACTION_SET_BACKVOLUME.equals(action)) {
            float volume = intent.getFloatExtra("back_volume", 2f);
            backMusicPlayer.volume = volume;
            MediaPlayer mediaPlayer = backMusicPlayer.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } else if (ACTION_SET_TIMER.equals(action)) {
            if (playController != null) {
                // A missing extra reads as -1 and still replaces the timer; the new budget is
                // started at once.
                int minutes = intent.getIntExtra("timerMinute", -1);
                playController.state.timer = new TimeBudget(minutes);
                playController.state.startTimer();
            }
        } else if (ACTION_PLAY_NOTIFICATION_NEXT.equals(action)) {
            // The latest PlaybackState is read from EventBus's sticky store rather than from
            // playController, so nothing happens until a state has been posted.
            SpeechPlayer.PlaybackState playbackState = EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackState.class);
            if (playbackState == null) {
                return result;
            }
            Chapter chapter = playbackState.nextChapter();
            if (chapter == null) {
                return result;
            }
            // The jump goes to offset 0 of the target chapter and is handled by the SET_BOOK_POINT
            // branch on a later onStartCommand call.
            BookPoint point = new BookPoint(chapter.getChapterOrder(), 0);
            setBookPoint(this, point);
        } else if (ACTION_PLAY_NOTIFICATION_PRE.equals(action)) {
            SpeechPlayer.PlaybackState playbackState = EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackState.class);
            if (playbackState == null) {
                return result;
            }
            Chapter chapter = playbackState.previousChapter();
            if (chapter == null) {
                return result;
            }
            BookPoint point = new BookPoint(chapter.getChapterOrder(), 0);
            setBookPoint(this, point);
        } else if (ACTION_PLAY_NOTIFICATION_START_OR_STOP.equals(action)) {
            SpeechPlayer.PlaybackState playbackState = EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackState.class);
            if (playbackState == null) {
                return result;
            }
            // Only the pause state leads to START_PLAY; any other state leads to STOP_PLAY.
            if (playbackState.playState == SpeechPlayer.PlayState.pause) {
                sendAction(this, ACTION_START_PLAY);
            } else {
                sendAction(this, ACTION_STOP_PLAY);
            }
        } else if (ACTION_PLAY_NOTIFICATION_OPEN_ACTIVITY.equals(action)) {
            // Without a player the tap does nothing and no activity opens.
            if (playController != null) {
                //打开阅读
                PlayActivity.start(this, playController.book, playController.state.position);
            }
        }
        return result;
    }

    /**
     * Binding is not supported; clients control the service only through startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Used by startForeground and by the Glide NotificationTarget, so both update the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    public static final String ACTION_SET_BACKVOLUME = "PlayService.set.back_volume";
    public static final String ACTION_SET_TIMER = "PlayService.set.timer";
    public static final String ACTION_SET_MUSIC = "PlayService.set.music";
    public static final String ACTION_SET_SPEED = "PlayService.set.speed";
    public static final String ACTION_EXIT_PLAY = "PlayService.exit.play";
    public static final String ACTION_SET_BOOK = "PlayService.set.book";
    public static final String ACTION_SET_SPEAKER = "PlayService.set.speaker";
    public static final String ACTION_START_PLAY = "PlayService.start.play";
    public static final String ACTION_STOP_PLAY = "PlayService.stop.play";
    public static final String ACTION_SET_BOOK_POINT = "PlayService.set.book_point";
    public static final String ACTION_SET_BOOK_PERCENT = "PlayService.set.book_percent";

    /**
     * These four actions are used only inside this class, by notification buttons and media keys.
     */
    private static final String ACTION_PLAY_NOTIFICATION_PRE = "PlayService.play.notification.pre";
    private static final String ACTION_PLAY_NOTIFICATION_NEXT = "PlayService.play.notification.next";
    private static final String ACTION_PLAY_NOTIFICATION_START_OR_STOP = "PlayService.play.notification.start_or_stop";
    private static final String ACTION_PLAY_NOTIFICATION_OPEN_ACTIVITY = "PlayService.play.notification.open_activity";

    /**
     * Each helper sends one explicit intent to this service; the extras keys must match the ones
     * read in onStartCommand.
     */
    public static void setTimer(Context context, int timeMinutes) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_TIMER);
        intent.putExtra("timerMinute", timeMinutes);
        context.startService(intent);
    }

    public static void setMusic(Context context, BackMusic music) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_MUSIC);
        intent.putExtra("back_music", new Gson().toJson(music));
        context.startService(intent);
    }

    public static void setBackVolume(Context context, float volume) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_BACKVOLUME);
        intent.putExtra("back_volume", volume);
        context.startService(intent);
    }

    public static void setSpeed(Context context, float speed) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_SPEED);
        intent.putExtra("speed", speed);
        context.startService(intent);
    }

    /**
     * Expected range is 0 to 1; values of 0.99 and above jump to the next chapter, and negative
     * values are ignored.
     */
    public static void setBookPercent(Context context, float percent) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_BOOK_PERCENT);
        intent.putExtra("book_percent", percent);
        context.startService(intent);
    }

    /**
     * The point is sent as JSON and parsed back with Gson in the SET_BOOK_POINT branch.
     */
    public static void setBookPoint(Context context, BookPoint bookPoint) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_BOOK_POINT);
        intent.putExtra("book_point", new Gson().toJson(bookPoint));
        context.startService(intent);
    }

    public static void setSpeaker(Context context, Speaker speaker) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_SPEAKER);
        intent.putExtra("speaker", new Gson().toJson(speaker));
        context.startService(intent);
    }

    /**
     * Objects travel as JSON strings and are rebuilt with Gson in the SET_BOOK branch; speed and
     * volume travel as floats.
     */
    public static void setBook(Context context, Book book, BookPoint bookPoint,
                               Speaker speaker, float speed, BackMusic music, float backVolume) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(ACTION_SET_BOOK);
        intent.putExtra("book", new Gson().toJson(book));
        intent.putExtra("book_point", new Gson().toJson(bookPoint));
        intent.putExtra("speaker", new Gson().toJson(speaker));
        intent.putExtra("speed", speed);
        intent.putExtra("back_volume", backVolume);
        // With no music the extra is left out, and the receiving side then sets a null track.
        if (music != null) {
            intent.putExtra("back_music", new Gson().toJson(music));
        }
        context.startService(intent);
    }

    /**
     * Sends a bare action with no extras; the notification and media-key paths use it to re-enter
     * onStartCommand.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
