/*
 * Applies a selected category tag as the activity's keyword filter and reloads the book list from
 * the first page.
 */
package app.view.listener.category;

import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;
import com.valvorio.reader.tsdq.view.category.CategoryFlowLayout;

import java.util.List;

public class CategoryTagSelectListener implements CategoryFlowLayout.OnTagSelectedListener {

    public final CategoryDetailActivity activity;

    public CategoryTagSelectListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagSelected(String key, List<String> selectedValues) {
        // 全部 removes the keyword filter, and any other tag text becomes the keyword itself.
        if ("全部".equals(key)) {
            activity.keyword = null;
        } else {
            activity.keyword = key;
        }
        // The page goes back to 0 so that results for the new keyword start from the first page,
        // not the page reached earlier.
        activity.page = 0;
        activity.loadBooks();
    }
}
