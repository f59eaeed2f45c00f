/*
 * A bottom dialog that lists background music tracks, marks the chosen one, lets the user pick a
 * track or turn music off, and sets the music volume. It reads and writes a PlayViewModel scoped
 * to the host activity, so the dialog and the play screen share one selection and one volume, and
 * the dialog keeps no list of its own. Observed selection and list changes refresh the whole
 * adapter, and each bind reads the list and the selected name again. onViewCreated must run first,
 * because the adapter, the volume listener and the view holders all use the view model field it
 * assigns.
 */
package com.valvorio.reader.tsdq.view.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BackMusic;
import com.valvorio.reader.tsdq.view.ui.RecycleViewDivider;
import com.valvorio.reader.tsdq.view.shelf.ShelfBottomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DialogBackMusicConfig extends ShelfBottomDialog {
    public PlayViewModel viewModel;
    public RecyclerView vConfigList;
    public SeekBar musicVolume;
    public View musicCloseBar;

    /**
     * Writes the volume only when the finger lifts, not on every progress step, so one drag gives
     * the view model one update. Progress is read as a percentage; for example, 65 becomes 0.65.
     */
    public final SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            float percent = seekBar.getProgress() / 100.0f;
            viewModel.setBgMusicVolume(percent);
        }
    };

    @Override
    public void onPause() {
        // Page end is reported before super.onPause, and page start after super.onResume, so the
        // analytics page covers only the time the dialog is resumed.
        MobclickAgent.onPageEnd("PlayConfigBackMusic");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlayConfigBackMusic");
    }

    /**
     * The generated binding calls this for the close bar. Selecting null means no background
     * music, and the selection observer then marks the close bar as selected.
     */
    public void onViewClick(View view){
        int id = view.getId();
        if(id == R.id.back_music_btn_close){
            viewModel.selectBgMusic(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the lines below, which use the list, the seek bar and the close
        // bar that it fills in.
        ButterKnife.bind(this, view);
        vConfigList.setLayoutManager(new LinearLayoutManager(getContext()));
        vConfigList.setAdapter(adapter);
        // Divider inset of 15 dp converted to pixels; at density 3.0 that is 45 px.
        int pad = (int) (getResources().getDisplayMetrics().density * 15);
        vConfigList.addItemDecoration(new RecycleViewDivider(0xFFF2F2F2, pad));

        // Scoped to the activity, so the dialog gets the same instance as every other screen that
        // asks the activity's provider for PlayViewModel.
        viewModel = new ViewModelProvider(getActivity(),
                new ViewModelProvider.NewInstanceFactory()).get(PlayViewModel.class);
        viewModel.observeBgMusicSelected(this, selected -> {
            adapter.notifyDataSetChanged();
            // The close bar shows as selected exactly when no track is chosen.
            musicCloseBar.setSelected(selected == null);
        });
        viewModel.observeBgMusicList(this, backMusicList -> adapter.notifyDataSetChanged());

        // Volume 0.0..1.0 is shown as 0..100 and truncated; for example, 0.657 shows as 65. The
        // listener is attached afterwards, so setting this start value writes nothing back.
        musicVolume.setProgress((int)(viewModel.getBgMusicVolume() * 100));
        musicVolume.setOnSeekBarChangeListener(volumeChangeListener);
    }

    /**
     * Every row comes from the view model's list at bind time, and a null list counts as zero
     * rows.
     */
    public final RecyclerView.Adapter<BackMusicViewHolder> adapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            List<BackMusic> list = viewModel.getBgMusicList();
            return list == null ? 0 : list.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.play_config_back_music_item, null);
            return new BackMusicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BackMusicViewHolder backMusicViewHolder = (BackMusicViewHolder) holder;
            List<BackMusic> musicList = viewModel.getBgMusicList();
            String musicSelected = viewModel.getBgMusicSelected();
            if (musicList != null) {
                BackMusic backMusic = musicList.get(position);
                // A row is selected when its name equals the selected name, so a track without a
                // name is never marked.
                boolean selected = backMusic.getName() != null && backMusic.getName().equals(musicSelected);
                backMusicViewHolder.bind(backMusic, selected);
            }
        }
    };

    /**
     * Keeps the bound track's name, so a click can select that track without looking up its
     * position.
     */
    public class BackMusicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descText;
        public TextView timeText;

        public String musicName;
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects by name, and the view model's selection observer then redraws all rows.
                getOwner().viewModel.selectBgMusic(musicName);
            }
        };

        public BackMusicViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.config_back_music_title);
            descText = itemView.findViewById(R.id.config_back_music_desc);
            timeText = itemView.findViewById(R.id.config_back_music_time);

            itemView.setOnClickListener(clickListener);
        }

        public final void bind(BackMusic music, boolean selected) {
            musicName = music.getName();

            titleText.setText(music.getName());
            descText.setText(music.getDescription());

            // Length is in milliseconds; shown as mm:ss
            int seconds = music.getTimeLength() / 1000;
            // For example, 125000 ms is 125 s and shows as 02:05. Minutes are not capped, so 6000
            // s shows as 100:00.
            int second = seconds % 60;
            int minute = seconds / 60;
            StringBuilder time = new StringBuilder();
            if (minute < 10) time.append("0");
            time.append(minute);
            time.append(":");
            if (second < 10) time.append("0");
            time.append(second);
            timeText.setText(time.toString());

            itemView.setSelected(selected);
        }

        /**
         * Gives the click listener the outer dialog, whose view model is set in onViewCreated.
         */
        final DialogBackMusicConfig getOwner() {
            return DialogBackMusicConfig.this;
        }
    }
}
