/*
 * Stores the fetched update info on the about screen and shows the update label when its flag is
 * nonzero, hiding it otherwise.
 */
package app.view.mine.listeners;

import android.view.View;

import com.valvorio.reader.tsdq.bo.UpdateInfo;
import com.valvorio.reader.tsdq.view.mine.AboutActivity;

import io.reactivex.functions.Consumer;

public class UpdateInfoConsumer implements Consumer<UpdateInfo> {
    public final AboutActivity aboutActivity;

    public UpdateInfoConsumer(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;
    }

    @Override
    public void accept(UpdateInfo updateInfo) {
        // Replaces any update info the activity held before.
        aboutActivity.updateInfo = updateInfo;
        // Any nonzero flag, positive or negative, shows the label; only 0 hides it.
        if (aboutActivity.updateInfo.getFlag() != 0) {
            aboutActivity.tvUpdate.setVisibility(View.VISIBLE);
        } else {
            aboutActivity.tvUpdate.setVisibility(View.GONE);
        }
    }
}
