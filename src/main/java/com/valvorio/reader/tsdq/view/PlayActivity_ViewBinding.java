/*
 * Connects the play screen's layout to a PlayActivity. The constructor looks up each required view
 * in source by id, stores the typed reference in an activity field, and attaches debouncing click
 * listeners that forward the clicked view to onConfigClick, onPlayControlClick, or both in a fixed
 * order. Every listener forwards to one of those two handlers, so they are the only entry points
 * for clicks. All lookups run once in the constructor, so the layout must already be inflated into
 * source before it is built.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.play.PlaySeekBar;

public class PlayActivity_ViewBinding implements Unbinder {
    @UiThread
    public PlayActivity_ViewBinding(final PlayActivity target, View source) {
        // findRequiredViewAsType does the lookup and the cast in one call; the quoted description
        // is put into the exception raised when the id is absent from source or the view has
        // another type.
        target.vBookName = Utils.findRequiredViewAsType(source, R.id.play_book_title, "field 'vBookName'", TextView.class);
        target.vBookCover = Utils.findRequiredViewAsType(source, R.id.play_book_cover, "field 'vBookCover'", ImageView.class);
        target.vChapterName = Utils.findRequiredViewAsType(source, R.id.play_book_chapter_title, "field 'vChapterName'", TextView.class);
        // A view that needs both a field and a listener is looked up untyped first, so the same
        // View object can be cast for the field and then given the listener.
        View view = Utils.findRequiredView(source, R.id.play_operation_bar_time, "field 'vClockSet' and method 'onConfigClick'");
        target.vClockSet = Utils.castView(view, R.id.play_operation_bar_time, "field 'vClockSet'", RelativeLayout.class);
        // The debouncing listener drops a click that arrives too soon after another, so rapid taps
        // reach onConfigClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
            }
        });
        // The time tip is stored only as a field; taps reach a handler through the enclosing time
        // bar view instead.
        target.vClockTip = Utils.findRequiredViewAsType(source, R.id.play_operation_bar_time_tip, "field 'vClockTip'", TextView.class);
        // The speaker icon and speaker tip also route to onConfigClick; that handler must tell
        // sources apart by the view passed in.
        View view2 = Utils.findRequiredView(source, R.id.play_speaker_icon, "field 'vSpeakerIcon' and method 'onConfigClick'");
        // Cast to ImageView; if the layout declares another widget type under this id,
        // construction fails here.
        target.vSpeakerIcon = Utils.castView(view2, R.id.play_speaker_icon, "field 'vSpeakerIcon'", ImageView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.play_speaker_tip, "field 'vSpeakerTip' and method 'onConfigClick'");
        target.vSpeakerTip = Utils.castView(view3, R.id.play_speaker_tip, "field 'vSpeakerTip'", TextView.class);
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
            }
        });
        // The speed tip text is a plain field; clicks go through the separate speed bar view bound
        // further down.
        target.vSpeakSpeed = Utils.findRequiredViewAsType(source, R.id.play_operation_bar_speed_tip, "field 'vSpeakSpeed'", TextView.class);
        target.vPlayBtn = Utils.findRequiredViewAsType(source, R.id.play_operation_bar_play_icon, "field 'vPlayBtn'", ImageView.class);
        // PlaySeekBar is the app's own view class, so the layout must declare that exact type
        // under this id for the cast to pass.
        target.vPlaySeekBar = Utils.findRequiredViewAsType(source, R.id.play_operation_progress, "field 'vPlaySeekBar'", PlaySeekBar.class);
        // Views bound only for a method are never stored on the activity; the listener goes
        // straight onto the view returned by the lookup.
        Utils.findRequiredView(source, R.id.play_operation_bar_speed, "method 'onConfigClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
            }
        });
        // The music and speaker-switch entries work the same way: looked up only to receive a
        // listener, and each click goes to onConfigClick alone.
        Utils.findRequiredView(source, R.id.play_operation_bar_music, "method 'onConfigClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.play_speaker_switch, "method 'onConfigClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
            }
        });
        // Menu, previous, next and read each call onConfigClick and then onPlayControlClick with
        // the same view, in that order, so both handlers must tolerate ids meant for the other.
        Utils.findRequiredView(source, R.id.play_operation_bar_menu, "method 'onConfigClick' and method 'onPlayControlClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
                target.onPlayControlClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.play_operation_bar_pre, "method 'onConfigClick' and method 'onPlayControlClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
                target.onPlayControlClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.play_operation_bar_next, "method 'onConfigClick' and method 'onPlayControlClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
                target.onPlayControlClick(v);
            }
        });
        Utils.findRequiredView(source, R.id.play_operation_bar_read, "method 'onConfigClick' and method 'onPlayControlClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfigClick(v);
                target.onPlayControlClick(v);
            }
        });
        // The play button reaches only onPlayControlClick, not onConfigClick.
        Utils.findRequiredView(source, R.id.play_operation_bar_play, "method 'onPlayControlClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayControlClick(v);
            }
        });
    }

    /**
     * Leaves the activity fields and listeners as the constructor set them.
     */
    @Override
    public void unbind() {
    }
}
