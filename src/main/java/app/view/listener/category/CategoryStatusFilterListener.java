package app.view.listener.category;

import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;
import com.valvorio.reader.tsdq.view.category.CategoryFlowLayout;

import java.util.List;

import app.model.BookStatus;

/**
 * Maps the status tag to bookStatus; 全部 clears it. Any other key leaves bookStatus unchanged but
 * still resets to page 0 and reloads.
 */
public class CategoryStatusFilterListener implements CategoryFlowLayout.OnTagSelectedListener{

    public final CategoryDetailActivity activity;

    public CategoryStatusFilterListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagSelected(String key, List<String> selectedValues) {
        if ("全部".equals(key)) {
            activity.bookStatus = null;
        } else if ("完结".equals(key)) {
            activity.bookStatus = BookStatus.WRITE_OVER;
        } else if ("连载".equals(key)) {
            activity.bookStatus = BookStatus.UPDATING;
        }
        activity.page = 0;
        activity.loadBooks();
    }
}
