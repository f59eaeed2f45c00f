/*
 * RxJava consumer that takes an UpdateInfo and, when its flag is 2 or more, opens UpdateActivity
 * from the activity held by the HomeUpdateBinder.
 */
package app.reader.home;

import com.valvorio.reader.tsdq.HomeUpdateBinder;
import com.valvorio.reader.tsdq.bo.UpdateInfo;
import com.valvorio.reader.tsdq.view.mine.UpdateActivity;

/**
 * 更新检查--Consumer
 */
public class UpdateCheckConsumer implements io.reactivex.functions.Consumer {
    public final HomeUpdateBinder updateBinder;

    public UpdateCheckConsumer(HomeUpdateBinder updateBinder) {
        this.updateBinder=updateBinder;
    }

    @Override
    public void accept(Object it) {
        // A flag below 2 opens nothing.
        if(((UpdateInfo) it).getFlag() >= 2){
            UpdateActivity.start(updateBinder.activity, (UpdateInfo) it);
        }
    }
}
