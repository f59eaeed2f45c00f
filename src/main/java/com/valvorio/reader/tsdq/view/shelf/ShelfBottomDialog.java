/*
 * Base fragment for bottom sheets that slide up from the screen bottom. onCreateView inflates a
 * shell layout and places an optional content layout, named by the content_view_id argument, at
 * the bottom of snowContainer. One ValueAnimator drives slideOffset (0 hidden, 1 fully shown) for
 * both the enter and exit fragment animations. A touch listener on the root lets the user drag the
 * sheet or tap to close it. The offset becomes a downward shift of (1 - slideOffset) times
 * containerHeight, so onCreate must run before any drag or animation.
 */
package com.valvorio.reader.tsdq.view.shelf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valvorio.reader.mfxszsdq.R;

import app.view.base.BackPressListener;

public class ShelfBottomDialog extends Fragment implements BackPressListener {

    public FrameLayout snowContainer;
    public View rootView;
    /**
     * 0 means the container is pushed fully down by containerHeight, 1 means it sits in place;
     * kept across drags and animations so each continues from the current position
     */
    public float slideOffset = 0f;
    public int containerHeight;
    /**
     * created with 300 ms, but onCreateAnimator resets the duration before every run
     */
    public final ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);

    @Override
    public boolean onBackPressed() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commit();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerHeight = getResources().getDimensionPixelSize(R.dimen.snow_bottom_sheet_container_height);
        // added once per onCreate; the listener writes to snowContainer, so the animator must not
        // run before onCreateView has set it
        slideAnimator.addUpdateListener(animatorUpdateListener);
    }

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public final PointF downPoint = new PointF();

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // the down point anchors later moves; only its y is used
                    downPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaY = event.getY() - downPoint.y;
                    // containerHeight 600 and a 150 px downward drag give 1 - 0.25 = 0.75,
                    // shifting the container 150 px; an upward drag gives a negative delta and
                    // clamps to 1
                    slideOffset = Math.max(0f, Math.min(1f, 1f - deltaY / containerHeight));
                    snowContainer.setTranslationY((1f - slideOffset) * containerHeight);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // a short tap or a partial drag closes the dialog
                    long dt = event.getEventTime() - event.getDownTime();
                    if (dt < 300) view.performClick();
                    // cancel is handled like release; a release within 300 ms of the down counts
                    // as a tap, fires performClick and closes, and a longer gesture closes unless
                    // the sheet ended fully shown
                    if ((dt < 300) || (slideOffset < 1)) onBackPressed();
                    break;
            }
            // returning false lets the view's own touch handling run as well
            return false;
        }
    };

    public final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> {
        slideOffset = (float) animation.getAnimatedValue();
        snowContainer.setTranslationY((1f - slideOffset) * containerHeight);
        // the root background is reset to transparent on every animation frame
        if (rootView != null) rootView.setBackgroundColor(Color.TRANSPARENT);
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shelf_bottom_dialog_fragment, container, false);
        root.setOnTouchListener(touchListener);
        snowContainer = root.findViewById(R.id.snow_dialog_container);
        Bundle args = getArguments();
        if (args != null) {
            // -1 is the default when the argument is absent, and any non-positive id leaves only
            // the shell layout
            int layoutId = args.getInt("content_view_id", -1);
            if (layoutId > 0) {
                // inflated without a parent, so the explicit params set its size: full width,
                // wrapped height, aligned to the bottom
                View contentView = inflater.inflate(layoutId, null, false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                snowContainer.addView(contentView, layoutParams);
            }
        }
        rootView = root;
        return root;
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        long duration;
        if (enter) {
            // enter runs from the current offset to 1 with time scaled by the remaining distance:
            // from 0 it takes 300 ms, from 0.4 it takes 180 ms
            slideAnimator.setFloatValues(slideOffset, 1f);
            duration = (long) ((1f - slideOffset) * 300f);
        } else {
            // exit runs back to 0 with time proportional to the current offset, e.g. 0.75 gives
            // 225 ms and 0 gives 0 ms
            slideAnimator.setFloatValues(slideOffset, 0f);
            duration = (long) ((slideOffset - 0f) * 300f);
        }
        slideAnimator.setDuration(duration);
        // the same animator instance serves enter and exit; transit and nextAnim are not used
        return slideAnimator;
    }
}
