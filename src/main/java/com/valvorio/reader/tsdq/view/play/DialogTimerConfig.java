/*
 * A bottom dialog listing sleep timer choices: off, then 8, 15, 30, 60 and 90 minutes.
 * TIMER_MINUTES fixes the rows. Which row is marked depends on the timer inside the playback state
 * from the activity-shared PlayViewModel, and every state change refreshes all rows. A tap asks
 * PlayService to set the timer rather than writing to the view model, so the mark follows the next
 * published playback state, not the tap itself.
 */
package com.valvorio.reader.tsdq.view.play;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.service.play.PlayService;
import com.valvorio.reader.tsdq.view.shelf.ShelfBottomDialog;
import com.umeng.analytics.MobclickAgent;

import app.tts.model.SpeechPlayer;

import java.util.Locale;

public class DialogTimerConfig extends ShelfBottomDialog {
    /**
     * Sets the row order and values. 0 is the close-timer row and is also the selected value when
     * there is no timer.
     */
    public static final int[] TIMER_MINUTES = new int[]{
            0, 8, 15, 30, 60, 90
    };
    public String closeTimerText;
    public String closeTimerUnit;
    public PlayViewModel viewModel;
    public RecyclerView vConfigList;

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PlayConfigTimer");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlayConfigTimer");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Resources res = getResources();
        // Read before anything binds, because onBindViewHolder uses both strings.
        closeTimerText = res.getString(R.string.tip_close_timer);
        closeTimerUnit = res.getString(R.string.tip_close_timer_unit);

        ButterKnife.bind(this, view);
        vConfigList.setLayoutManager(new LinearLayoutManager(getContext()));
        vConfigList.setAdapter(adapter);

        viewModel = new ViewModelProvider(getActivity(),
                new ViewModelProvider.NewInstanceFactory()).get(PlayViewModel.class);
        // Observed on the view's lifecycle, so updates stop once the dialog's view is destroyed.
        viewModel.playStatusLive.observe(getViewLifecycleOwner(), new Observer<SpeechPlayer.PlaybackState>() {
            @Override
            public void onChanged(SpeechPlayer.PlaybackState state) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter<TimerViewHolder> adapter
            = new RecyclerView.Adapter<TimerViewHolder>() {
        @Override
        public int getItemCount() {
            return TIMER_MINUTES.length;
        }

        @NonNull
        @Override
        public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.play_config_timer_item, null);
            return new TimerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TimerViewHolder holder, int position) {
            String text = closeTimerText;
            // For example, 30 formats as "30" followed by the unit string, while the 0 row shows
            // only the close-timer text.
            if (TIMER_MINUTES[position] != 0) {
                text = String.format(Locale.CHINA, "%d%s", TIMER_MINUTES[position], closeTimerUnit);
            }
            holder.timerText.setText(text);

            // No state or no timer counts as 0, so the off row is marked. A running timer marks
            // the row with matching minutes, and a minutes value not in the table marks no row.
            int selected = 0;
            SpeechPlayer.PlaybackState state = viewModel.playStatusLive.getValue();
            if(state != null && state.timer != null){
                selected = state.timer.minutes;
            }
            holder.itemView.setSelected(TIMER_MINUTES[position] == selected);
        }
    };

    public class TimerViewHolder extends RecyclerView.ViewHolder {
        public TextView timerText;

        public TimerViewHolder(@NonNull View itemView) {
            super(itemView);
            timerText = itemView.findViewById(R.id.play_config_item_timer_text);
            itemView.setOnClickListener(clickListener);
        }

        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row as laid out: the rows never change, and a state change's
                // notifyDataSetChanged leaves no adapter position until the next layout.
                int position = getLayoutPosition();
                // The off row sends 0 minutes to the service.
                int minutes = TIMER_MINUTES[position];
                PlayService.setTimer(getContext(), minutes);
            }
        };
    }
}
