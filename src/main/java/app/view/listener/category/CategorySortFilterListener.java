package app.view.listener.category;

import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;
import com.valvorio.reader.tsdq.view.category.CategoryFlowLayout;

import java.util.List;

/**
 * Sets sort from the sort tag; unknown keys keep the current sort while still reloading from
 * page 0.
 */
public class CategorySortFilterListener  implements CategoryFlowLayout.OnTagSelectedListener {

    public final CategoryDetailActivity activity;

    public CategorySortFilterListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagSelected(String key, List<String> selectedValues) {
        if ("按热度".equals(key)) {
            activity.sort = "readerFollow";
        } else if ("按评分".equals(key)) {
            activity.sort = "score";
        }
        activity.page=0;
        activity.loadBooks();
    }
}
