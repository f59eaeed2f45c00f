package app.view.listener.category;

import androidx.annotation.NonNull;

import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;

import app.reader.listener.ItemChangeListener;
import app.reader.model.ChapterInfo;

/**
 * Loads the next page when paging continues, and always ends the load-more state, even when there
 * is no more data.
 */
public class CategoryLoadMoreListener
        implements ItemChangeListener  {

    public final CategoryDetailActivity activity;

    public CategoryLoadMoreListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChanged(@NonNull ChapterInfo newItem) {
        if (activity.noMoreData) {
            newItem.finishLoadMore();
            return;
        }
        // The page is advanced before loadBooks so the request uses the new page.
        activity.page += 1;
        activity.loadBooks();
        newItem.finishLoadMore();
    }
}
