/*
 * A bottom dialog that lists the voices the reader can speak with, marks the chosen one and
 * switches voice on a tap. The list and the selection live in the activity-scoped PlayViewModel,
 * and observers on both refresh every row. A tap on a priced voice opens the play activity's
 * unlock dialog instead, unless the unlock deadline stored in ReaderStore is still valid. A free
 * or unlocked voice is selected by its voice code.
 */
package com.valvorio.reader.tsdq.view.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.view.PlayActivity;
import com.valvorio.reader.tsdq.view.shelf.ShelfBottomDialog;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.store.db.ReaderStore;

public class DialogSpeakerConfig extends ShelfBottomDialog {
    public PlayViewModel viewModel;
    public RecyclerView vConfigList;

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PlayConfigSpeaker");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlayConfigSpeaker");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the list is set up, because it fills in the list view.
        ButterKnife.bind(this, view);
        vConfigList.setLayoutManager(new LinearLayoutManager(getContext()));
        vConfigList.setAdapter(adapter);

        // Scoping to the activity shares the voice list and the selection with the play screen.
        viewModel = new ViewModelProvider(getActivity(),
                new ViewModelProvider.NewInstanceFactory()).get(PlayViewModel.class);

        viewModel.observeSpeakerList(this, speakers -> adapter.notifyDataSetChanged());
        viewModel.observeSpeakerSelected(this, s -> adapter.notifyDataSetChanged());
    }

    // Unlocked only while the stored deadline lies in the future and no more than two days away
    public final boolean isUnlockValid() {
        // When no deadline is stored, it defaults to 0, which is far more than two days from now,
        // so the method returns false.
        long deadline = ReaderStore.getLong("play_last_unlock_time_deadline", 0L);
        long time = System.currentTimeMillis();
        // The window is 172,800,000 ms. A deadline one hour ahead passes both checks, one three
        // days ahead fails this check, and one an hour in the past passes this check but fails the
        // next.
        if(Math.abs(time - deadline) > 1000 * 60 * 60 * 24 * 2){
            return false;
        }
        return deadline > System.currentTimeMillis();
    }

    public RecyclerView.Adapter<SpeakerViewHolder> adapter
            = new RecyclerView.Adapter() {

        @Override
        public int getItemCount() {
            // Precondition: the view model's speaker list is non-null whenever the list lays out,
            // because the count is read from it directly.
            return viewModel.getSpeakerList().size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.play_config_dialog_speaker_item, null);
            return new SpeakerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SpeakerViewHolder speakerHolder = (SpeakerViewHolder) holder;
            // A position outside the current list, or a null entry, leaves the row showing
            // whatever it was last bound to.
            if (position < 0 || position >= viewModel.getSpeakerList().size()) {
                return;
            }
            Speaker speaker = viewModel.getSpeakerList().get(position);
            if (speaker == null) {
                return;
            }
            Speaker selected = viewModel.getSelectedSpeaker();
            // Matching uses the voice code, so a selected speaker without a code marks no row.
            boolean checked = selected != null
                    && selected.getVoiceCode() != null
                    && selected.getVoiceCode().equals(speaker.getVoiceCode());
            // Stored on the holder so its click listener acts on the speaker this row shows.
            speakerHolder.speaker = speaker;
            Glide.with(speakerHolder.getOwner().getContext())
                    .load(speaker.getCover())
                    .apply(RequestOptions.circleCropTransform())
                    .into(speakerHolder.coverView);
            speakerHolder.nameText.setText(speaker.getVoiceName());
            speakerHolder.descText.setText(speaker.getDescription());
            speakerHolder.itemView.setSelected(checked);
        }
    };

    /**
     * An inner class, so its click can reach the dialog's activity, its unlock check and its view
     * model.
     */
    public class SpeakerViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView nameText;
        public TextView descText;

        public Speaker speaker;

        public SpeakerViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.speaker_item_icon);
            nameText = itemView.findViewById(R.id.speaker_item_name);
            descText = itemView.findViewById(R.id.speaker_item_desc);
            itemView.setOnClickListener(clickListener);
        }

        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speaker == null) {
                    return;
                }
                // A price above 0 marks a paid voice, which can be selected only while the unlock
                // is valid. Otherwise nothing is selected and a PlayActivity host is asked to show
                // its unlock dialog; any other host shows nothing.
                if (speaker.getPrice() > 0 && !isUnlockValid()) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof PlayActivity) {
                        ((PlayActivity) activity).showUnlockDialog(speaker);
                    }
                    return;
                }
                // Selects by voice code, and the selection observer then redraws the rows.
                getOwner().viewModel.selectSpeaker(speaker.getVoiceCode());
            }
        };

        final DialogSpeakerConfig getOwner() {
            return DialogSpeakerConfig.this;
        }
    }
}
