/*
 * Applies a change of voice on the play screen. It looks up the voice code in the view model's
 * speaker list. The first match is sent to PlayService, its avatar is shown circle-cropped, and
 * its name is shown with the switch tip.
 */
package app.view.listener;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.service.play.PlayService;
import com.valvorio.reader.tsdq.view.PlayActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 当前音色改变
 */
public class SpeakerObserver implements Observer {
    public final PlayActivity activity;

    public SpeakerObserver(PlayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onChanged(Object o) {
        String voiceCode = (String) o;
        // A null code, a missing list or a code that no speaker has leaves the service and the
        // views unchanged.
        if (voiceCode != null) {
            Speaker currentSpeaker = null;
            List<Speaker> speakerList = activity.viewModel.getSpeakerList();
            if (speakerList != null) {
                // The first speaker with a matching code is used, and any later speaker with the
                // same code is ignored.
                for (Speaker speaker : speakerList) {
                    if (voiceCode.equals(speaker.getVoiceCode())) {
                        currentSpeaker = speaker;
                        break;
                    }
                }
            }
            if (currentSpeaker != null) {
                PlayService.setSpeaker(activity, currentSpeaker);
                Glide.with(activity).load(currentSpeaker.getCover()).apply(RequestOptions.circleCropTransform()).into(activity.vSpeakerIcon);
                String switchTipString = activity.getResources().getString(R.string.tip_play_speaker);
                // The voice name comes directly before the tip text, with no separator between
                // them.
                String nameTip = String.format("%s%s", currentSpeaker.getVoiceName(), switchTipString);
                activity.vSpeakerTip.setText(nameTip);
            }
        }
    }
}
