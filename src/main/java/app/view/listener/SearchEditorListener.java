/*
 * Starts a search when the keyboard's search action fires. Returning true marks that action as
 * handled; any other action returns false and gets default handling.
 */
package app.view.listener;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valvorio.reader.tsdq.view.SearchActivity;

public class SearchEditorListener implements TextView.OnEditorActionListener {

    public final SearchActivity activity;

    public SearchEditorListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            //确定搜索逻辑
            SearchActivity.search(activity);

            return true;
        }
        return false;
    }

}
