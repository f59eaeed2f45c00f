/*
 * A bottom dialog with a custom speed bar that has eight fixed steps, from 0.75x to 3x. It builds
 * one text label per step, moves the bar to the current speed from the activity-shared
 * PlayViewModel, and writes the chosen step's speed back when the bar reports a seek. Labels and
 * speeds share the indices of the speeds array, so a bar position is an index into it.
 */
package com.valvorio.reader.tsdq.view.play;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.valvorio.reader.tsdq.view.shelf.ShelfBottomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialogSpeedConfig extends ShelfBottomDialog {
    /**
     * The bar shows steps in this order, and index 1 (1.0) is the fallback position.
     */
    public final float[] speeds = new float[]{0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f};
    public PlayViewModel viewModel;
    public SpeedSeekBar vSpeedSeekBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PlayConfigSpeed");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlayConfigSpeed");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        viewModel = new ViewModelProvider(getActivity(),
                new ViewModelProvider.NewInstanceFactory()).get(PlayViewModel.class);

        List<String> scaleLabelsList = new ArrayList<>();
        for (float speed : speeds) {
            // Drop trailing zeros and a dangling decimal point, e.g. "1.50" -> "1.5", "2.00" -> "2"
            String s = String.format(Locale.CHINA, "%.2f", speed);
            // Locale.CHINA formats with a dot as the decimal separator, which the indexOf lookup
            // relies on.
            int indexDot = s.indexOf(".");
            int last = s.length() - 1;
            // Cuts zeros only to the right of the dot and stops at the first nonzero digit. For
            // example, "0.75" stays as it is, while "3.00" loses both zeros and leaves last on the
            // dot for the following check.
            while (last > indexDot) {
                if (s.charAt(last) == '0') {
                    s = s.substring(0, last);
                    last--;
                } else {
                    break;
                }
            }
            if (last == indexDot) {
                s = s.substring(0, last);
            }
            // For example, 1.25 becomes "1.25倍".
            scaleLabelsList.add(s + "倍");
        }

        vSpeedSeekBar.setScaleList(scaleLabelsList);
        vSpeedSeekBar.setSeekLsn(seekListener);

        float selected = viewModel.getSpeakerSpeed();
        int defPosition = 1;
        for (int i = 0; i < speeds.length; i++) {
            // Uses exact float equality. A stored speed that is not in the table puts the bar at
            // position 1 (1.0) without changing the stored speed.
            if (speeds[i] == selected) {
                defPosition = i;
                break;
            }
        }
        vSpeedSeekBar.setSeekPosition(defPosition);
    }

    public final SpeedSeekBar.SeekListener seekListener = new SpeedSeekListener() {
        @Override
        public void onSeek(int position) {
            // Precondition: the position lies in 0..7, one for each label given to the bar.
            viewModel.setSpeakerSpeed(speeds[position]);
        }
    };

    /**
     * The speed bar's listener; the bar reads the dialog's view model and speeds through owner.
     */
    public abstract class SpeedSeekListener implements SpeedSeekBar.SeekListener {
        public final DialogSpeedConfig owner = DialogSpeedConfig.this;
    }

    /**
     * Returns the dialog's own array, not a copy, so writing through it changes the dialog's
     * steps.
     */
    public static float[] getSpeeds(DialogSpeedConfig dialog) {
        return dialog.speeds;
    }
}
