/*
 * Shows the playback state on the play screen. The play button's icon and spinning animation
 * follow the play state. The sleep-timer label shows the time left as mm:ss, or a default tip when
 * the timer has zero minutes. A state that is neither playing, pause nor loading leaves the button
 * as it is.
 */
package app.view.listener;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.PlayActivity;

import app.tts.model.SpeechPlayer;
import app.tts.model.TimeBudget;

public class PlayStateObserver implements Observer {
    public final PlayActivity activity;

    public PlayStateObserver(PlayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onChanged(Object o) {

        SpeechPlayer.PlaybackState playbackState = (SpeechPlayer.PlaybackState) o;
        // Playing shows the pause icon and pause shows the play icon; clearAnimation stops any
        // spin left over from loading.
        if (playbackState.playState == SpeechPlayer.PlayState.playing) {
            activity.vPlayBtn.setImageResource(R.drawable.svg_icon_pause);
            activity.vPlayBtn.clearAnimation();
        } else if (playbackState.playState ==  SpeechPlayer.PlayState.pause) {
            activity.vPlayBtn.setImageResource(R.drawable.svg_icon_play);
            activity.vPlayBtn.clearAnimation();
        } else if (playbackState.playState == SpeechPlayer.PlayState.loading) {
            activity.vPlayBtn.setImageResource(R.drawable.play_loading);
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            activity.vPlayBtn.startAnimation(rotateAnimation);
        }

        // A null timer leaves the clock label unchanged.
        TimeBudget timeBudget = playbackState.timer;
        if (timeBudget != null) {
            // Zero minutes is treated as no timer, so the default tip text is shown.
            if (timeBudget.minutes != 0) {
                // Negative seconds are clamped to 0. For example, 125 seconds gives minute 2 and
                // second 5, shown as "02:05"; minutes above 99 just grow wider, so 6000 seconds
                // gives "100:00".
                int secondRemaining = Math.max(timeBudget.seconds, 0);
                StringBuffer stringBuffer = new StringBuffer();
                int minute = secondRemaining / 60;
                int second = secondRemaining % 60;
                stringBuffer.append(minute > 9 ? "" : "0").append(minute)
                        .append(":").append(second > 9 ? "" : "0").append(second);
                activity.vClockTip.setText(stringBuffer.toString());
            } else {
                activity.vClockTip.setText(activity.getResources().getText(R.string.tip_timer));
            }
        }


    }
}
