/*
 * On a pull-to-load-more, fetches the activity's next page of books, or just ends the gesture when
 * the activity has flagged no more data.
 */
package app.view.listener.category;

import androidx.annotation.NonNull;

import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class CategoryLoadMoreListener
        implements OnLoadMoreListener  {

    public final CategoryDetailActivity activity;

    public CategoryLoadMoreListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // The layout's loading state still has to be finished here, or the load-more indicator
        // stays open.
        if (activity.noMoreData) {
            layout.finishLoadMore();
            return;
        }
        // The page is advanced before loadBooks reads it; for example, page 2 becomes 3.
        // finishLoadMore then runs as soon as loadBooks returns.
        activity.page += 1;
        activity.loadBooks();
        layout.finishLoadMore();
    }
}
