/*
 * Draws a horizontal playback bar whose thumb is a rounded pill wide enough to hold an "mm:ss /
 * mm:ss" label, and lets the user drag that thumb. position and duration are in milliseconds.
 * setTimes feeds them from playback, but it is ignored while a drag is in progress. A press
 * reports onTouchStart through the listener. A release passes the dragged fraction to
 * PlayService.setBookPercent together with the listener's owner.
 */
package com.valvorio.reader.tsdq.view.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.service.play.PlayService;
import com.valvorio.reader.tsdq.view.PlayActivity;

import java.util.Locale;

public class PlaySeekBar extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final RectF thumbRect = new RectF();
    public final Rect textBounds = new Rect();
    public int duration = 10000;
    public final float density;
    /**
     * Pill width is the measured width of a worst-case label plus 10dp. Half of it is kept free at
     * each end of the track so the pill stays inside the view.
     */
    public final float labelWidth;
    public int position = 100;
    public final RectF touchRect = new RectF();
    public boolean touching = false;
    public TouchListener touchListener;

    public PlaySeekBar(Context context) {
        this(context, null);
    }

    public PlaySeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(0xFF838585);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(getResources().getColor(R.color.colorPrimary));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(10 * density);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setColor(Color.WHITE);
        // Measured once, so the pill width does not change as the label text changes.
        timePaint.getTextBounds("100:00 / 100:00", 0, 15, textBounds);
        labelWidth = textBounds.width() + 10 * density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int pb = getPaddingBottom();
        final int pt = getPaddingTop();
        final int ps = getPaddingStart();
        final int pe = getPaddingEnd();
        final int height = this.getHeight() - pb - pt;
        // Progress span is the usable width minus one label width. Progress 0 puts the pill's left
        // edge at the start padding, and progress 1 puts its right edge at the end padding.
        final float width = this.getWidth() - ps - pe - labelWidth;
        // The origin moves to the pill centre at progress 0 and to the vertical middle, so the
        // track is drawn extended by half a pill on each side.
        canvas.translate(ps + labelWidth / 2, pt + height / 2f);
        canvas.drawLine(-labelWidth / 2, 0, width + labelWidth / 2, 0, trackPaint);
        final float xp = width * getProgress();
        canvas.drawLine(-labelWidth / 2, 0, xp, 0, progressPaint);
        // draw thumb
        thumbRect.set(xp - labelWidth / 2, -height / 2f, xp + labelWidth / 2, height / 2f);
        canvas.drawRoundRect(thumbRect, 100, 100, progressPaint);
        // draw time.
        timePaint.setColor(Color.WHITE);
        String timeText;
        if (duration == 0) {
            timeText = "-- / --";
        } else {
            // Converts milliseconds to whole seconds and zero-pads minutes and seconds. For
            // example, 75000 ms gives "01:15". Minutes above 99 print more digits.
            int p = position / 1000;
            String positionText = String.format(Locale.CHINA, "%s%d:%s%d", p / 60 > 9 ? "" : "0",
                    p / 60, p % 60 > 9 ? "" : "0", p % 60);
            int d = duration / 1000;
            timeText = String.format("%s / %s",
                    positionText,
                    String.format(Locale.CHINA, "%s%d:%s%d", d / 60 > 9 ? "" : "0",
                            d / 60, d % 60 > 9 ? "" : "0", d % 60));
        }
        // The label is centred horizontally on the thumb. Its baseline comes from the measured
        // label height less the descent.
        canvas.drawText(timeText, xp, (textBounds.height() - timePaint.descent()) / 2, timePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the padded range starts a drag. Returning false lets the
                // press go elsewhere, and then no move or up events arrive here.
                touchRect.set(getPaddingStart(), 0, getWidth() - getPaddingEnd(), getHeight());
                if (touchRect.contains(event.getX(), event.getY())) {
                    postInvalidate();
                    if (touchListener != null) ((PlayActivity.SeekTouchListener) touchListener).onTouchStart();
                    touching = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Release or cancel commits the fraction, updating position locally and, if a
                // listener is set, handing the fraction to PlayService.
                float p = fractionAt(event);
                position = (int) (duration * p);
                postInvalidate();
                if (touchListener != null) PlayService.setBookPercent(((PlayActivity.SeekTouchListener) touchListener).owner, p);
                touching = false;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float p = fractionAt(event);
                position = (int) (duration * p);
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Maps touch x to a 0..1 fraction, clamped to the span ends. With no padding, labelWidth 60
     * and width 360, w is 300 and l is 30, so x = 180 gives 0.5.
     */
    public final float fractionAt(MotionEvent event) {
        float x = event.getX();
        float w = (this.getWidth() - getPaddingStart() - getPaddingEnd() - labelWidth);
        float l = getPaddingStart() + labelWidth / 2;
        x = Math.max(l, Math.min(x, l + w));
        return (x - l) / w;
    }

    public void setTimes(int position, int duration) {
        // Playback updates are dropped mid-drag so they cannot overwrite the finger position.
        if (touching) return;
        this.duration = duration;
        this.position = position;
        postInvalidate();
    }

    public float getProgress() {
        // Zero duration yields 0 instead of dividing. A position past the duration is capped at 1.
        if (duration == 0) return 0;
        return Math.min(1, 1f * position / duration);
    }

    public void setTouchLsn(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        void onTouchStart();
    }
}
