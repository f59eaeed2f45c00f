/*
 * A full-screen fragment that offers to unlock a paid voice through a rewarded video. If the host
 * activity implements UnlockListener, it becomes the listener on attach and is dropped on detach,
 * and both ad callbacks report to it. Confirming stops playback through PlayService and shows the
 * video. Cancelling, the back key or a quick tap on the backdrop removes the fragment. Page
 * analytics start in onCreate and end in onDestroy, so they cover the fragment's whole life rather
 * than only its resumed time.
 */
package com.valvorio.reader.tsdq.view.play;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.service.play.PlayService;
import com.umeng.analytics.MobclickAgent;

import app.ad.show.RewardVideoAdHelper;
import app.view.base.BackPressListener;

public class DialogUnlockAd extends Fragment implements BackPressListener {
    public String adCode;
    public UnlockListener unlockListener;

    public View vUnlockBtnSure;
    public View vUnlockBtnCancel;

    @Override
    public boolean onBackPressed() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commit();
        }
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the listener stays null and unlock results
        // are dropped.
        if (context instanceof UnlockListener) {
            unlockListener = (UnlockListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adCode = getResources().getString(R.string.ad_chshj_code_unlock_speaker);
        MobclickAgent.onPageStart("PlayUnlockSpeaker");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_unlock_ad, container, false);
        // The root's touch listener consumes every touch, so touches never reach views beneath the
        // fragment.
        view.setOnTouchListener(touchListener);

        // Binding must come before the buttons get their listeners.
        ButterKnife.bind(this, view);
        vUnlockBtnSure.setOnClickListener(clickListener);
        vUnlockBtnCancel.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("PlayUnlockSpeaker");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unlockListener = null;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.unlock_ad_btn_sure) {
                PlayService.sendAction(getContext(), "PlayService.stop.play");
                RewardVideoAdHelper helper = new RewardVideoAdHelper(adCode, "H", 3, null, "com.example.app-43");
                helper.showRewardVideo(getActivity(), adCallback);
            } else if (id == R.id.unlock_ad_btn_cancel) {
                onBackPressed();
            }
        }
    };

    public final RewardVideoAdHelper.RewardCallback adCallback = new RewardVideoAdHelper.RewardCallback() {
        @Override
        public void onError(int code, String message) {
            // The speaker is unlocked even when the ad fails
            if (unlockListener != null) {
                unlockListener.onUnlockChanged(true);
            }
        }

        @Override
        public void onRewardResult(boolean rewarded) {
            if (unlockListener != null) {
                // Passes the reward flag on unchanged. Neither callback removes the fragment, so
                // closing it is left to the listener or the user.
                unlockListener.onUnlockChanged(rewarded);
            }
        }
    };

    // A short tap anywhere outside the buttons dismisses the dialog
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public final PointF downPoint = new PointF();

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downPoint.set(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_MOVE) {

            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                // Time from down to up or cancel; distance moved is not checked. For example, a
                // 120 ms tap performs a click on the root and removes the fragment, while a 400 ms
                // press does neither.
                long time = event.getEventTime() - event.getDownTime();
                if (time < 300) {
                    view.performClick();
                }
                if (time < 300) {
                    onBackPressed();
                }
            }
            // Returning true on down is what makes the up and cancel events arrive here, so the
            // duration check depends on it.
            return true;
        }
    };

    /**
     * Implemented by the host activity; true means the voice may now be used.
     */
    public interface UnlockListener {
        void onUnlockChanged(boolean isUnlocked);
    }
}
