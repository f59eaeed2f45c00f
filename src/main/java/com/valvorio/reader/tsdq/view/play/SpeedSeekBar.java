/*
 * Draws evenly spaced labelled stops and lets the user drag a thumb among them to choose a speech
 * speed. position is a float index into scaleLabels. Dragging sets it continuously, and a release
 * animates it to the nearest whole index. dispatchSeek then looks up the speed for that index and
 * writes it to the owner's PlayViewModel if it differs. Stop spacing is the drawable width divided
 * by the label count minus one.
 */
package com.valvorio.reader.tsdq.view.play;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.valvorio.reader.mfxszsdq.R;

import java.util.ArrayList;
import java.util.List;

public class SpeedSeekBar extends View {
    public final List<String> scaleLabels = new ArrayList<>();
    public SeekListener seekListener;
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float position = 1;
    public final RectF touchRect = new RectF();
    /**
     * Sizes are in dp and are multiplied by display density in the constructor.
     */
    public float dotSize = 6, thumbSize = 16, textSize = 13, labelSize = 15, labelGap = 8;
    /**
     * Reused for every snap. Its update listener moves the thumb, and its end listener dispatches
     * the result.
     */
    public ValueAnimator animator = new ValueAnimator();
    public final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Android also calls onAnimationEnd after cancel. A press that interrupts a snap
            // therefore dispatches the stop nearest the interrupted value.
            float f = (float) animator.getAnimatedValue();
            dispatchSeek(Math.round(f));
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    public final ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
        position = (float) animation.getAnimatedValue();
        postInvalidate();
    };

    public SpeedSeekBar(Context context) {
        this(context, null);
    }

    public SpeedSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize *= density;
        thumbSize *= density;
        textSize *= density;
        labelSize *= density;
        labelGap *= density;
        linePaint.setStrokeWidth(2 * density);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setTextSize(textSize);
        thumbPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xFF999999);
        thumbPaint.setColor(getResources().getColor(R.color.colorPrimary));
        thumbPaint.setTextSize(labelSize);
        thumbPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int getDrawWidth() {
        return (this.getWidth() - getPaddingStart() - getPaddingEnd());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int pt = getPaddingTop();
        final int ps = getPaddingStart();
        final int pe = getPaddingEnd();
        canvas.translate(ps, pt + thumbSize / 2);
        canvas.drawLine(
                0,
                0,
                this.getWidth() - ps - pe,
                0,
                linePaint);
        canvas.save();
        // With 300 px of drawable width and five labels, stops are 75 px apart, so stop i sits at
        // x = 75·i.
        final float itemWidth = 1f * getDrawWidth() / (scaleLabels.size() - 1);
        for (int i = 0; i < scaleLabels.size(); i++) {
            String label = scaleLabels.get(i);
            // The float position equals the index only when the thumb rests exactly on a stop.
            // Between stops, no label gets the highlight colour.
            if (i == position) {
                canvas.drawCircle(i * itemWidth, 0, thumbSize / 2, thumbPaint);
                canvas.drawText(label, i * itemWidth, thumbSize / 2 + labelGap + labelSize, thumbPaint);
            } else {
                canvas.drawCircle(i * itemWidth, 0, dotSize / 2, linePaint);
                canvas.drawText(label, i * itemWidth, thumbSize / 2 + labelGap + labelSize, linePaint);
            }
        }
        canvas.restore();
        // The thumb is drawn last, at the fractional position, so it follows the finger over the
        // stops.
        canvas.translate(itemWidth * position, 0);
        canvas.drawCircle(0, 0, thumbSize / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        final float itemWidth = 1f * getDrawWidth() / (scaleLabels.size() - 1);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the padded width starts a drag, and any running snap is
                // cancelled first.
                touchRect.set(getPaddingStart(), 0, getPaddingStart() + getDrawWidth(), getHeight());
                if (touchRect.contains(event.getX(), event.getY())) {
                    if (animator.isRunning()) {
                        animator.cancel();
                    }
                    float x = event.getX() - getPaddingStart();
                    // Converts x to a fractional stop index clamped to 0..count-1. For example, x
                    // = 110 with 75 px spacing gives about 1.47.
                    position = x / itemWidth;
                    position = Math.max(0, Math.min(position, scaleLabels.size() - 1));
                    postInvalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The snap takes 500 ms per stop of distance, so 1.3 snaps to 1 in 150 ms. A thumb
                // already on a stop dispatches immediately.
                float offset = position - Math.round(position);
                if (offset != 0) {
                    animator.setFloatValues(position, Math.round(position));
                    animator.setDuration((long) (Math.abs(offset) * 500));
                    animator.start();
                } else {
                    dispatchSeek((int) position);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX() - getPaddingStart();
                position = x / itemWidth;
                position = Math.max(0, Math.min(position, scaleLabels.size() - 1));
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the index to a speed through DialogSpeedConfig.getSpeeds and sets it only when it
     * differs from the current one. Choosing the current stop again writes nothing.
     */
    public final void dispatchSeek(int i) {
        if (seekListener != null) {
            DialogSpeedConfig.SpeedSeekListener listener = (DialogSpeedConfig.SpeedSeekListener) seekListener;
            PlayViewModel viewModel = listener.owner.viewModel;
            if (viewModel != null) {
                if (viewModel.getSpeakerSpeed() != DialogSpeedConfig.getSpeeds(listener.owner)[i]) {
                    listener.owner.viewModel.setSpeakerSpeed(DialogSpeedConfig.getSpeeds(listener.owner)[i]);
                }
            }
        }
    }

    /**
     * Replaces the labels without redrawing. The count drives both the spacing and the clamping.
     */
    public void setScaleList(List<String> scaleList) {
        this.scaleLabels.clear();
        this.scaleLabels.addAll(scaleList);
    }

    public void setSeekLsn(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Moves the thumb to a stop without dispatching a seek.
     */
    public void setSeekPosition(int i) {
        position = i;
        postInvalidate();
    }

    public interface SeekListener {
        void onSeek(int position);
    }
}
