/*
 * Holds a RewardVideoAdHelper and its RewardCallback together in two final fields that the
 * constructor sets once.
 */
package app.reader.event;

import app.ad.show.RewardVideoAdHelper;

public class BookConfigHolder {
    public final RewardVideoAdHelper book;
    public final RewardVideoAdHelper.RewardCallback themeListener;

    public BookConfigHolder(RewardVideoAdHelper book, RewardVideoAdHelper.RewardCallback themeListener) {
        this.book = book;
        this.themeListener = themeListener;
    }
}
