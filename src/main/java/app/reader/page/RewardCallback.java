/*
 * Handles a reward video result: on success it stores a deadline 30 minutes ahead under
 * read_without_ad and posts a reload.
 */
package app.reader.page;

import app.ad.show.RewardVideoAdHelper;
import app.reader.event.ReadEvent;
import app.store.db.ReaderStore;

public class RewardCallback implements RewardVideoAdHelper.RewardCallback {

    public RewardCallback(PageView view) {

    }

    @Override
    public void onError(int errCode, String errMsg) {
        onRewardResult(true);
    }

    @Override
    public void onRewardResult(boolean result) {

        if (result) {
            // 1000 * 60 * 30 ms = 1,800,000 ms, which is 30 minutes from now.
            long end = System.currentTimeMillis() + 1000 * 60 * 30;
            ReaderStore.putLong("read_without_ad", end);
            String message = "on reward video over " + end;
            ReadEvent.postReload(true);
        }
    }
}
