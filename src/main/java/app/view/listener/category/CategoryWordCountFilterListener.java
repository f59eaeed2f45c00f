package app.view.listener.category;

import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;
import com.valvorio.reader.tsdq.view.category.CategoryFlowLayout;

import java.util.List;

/**
 * Stores a word count threshold in minWordCount: 0 for 全部, 500000 for 50万字+, 1000000 for 100万字+. Other
 * keys keep the previous value but still reload from page 0.
 */
public class CategoryWordCountFilterListener implements CategoryFlowLayout.OnTagSelectedListener {

    public final CategoryDetailActivity activity;

    public CategoryWordCountFilterListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagSelected(String key, List<String> selectedValues) {
        if ("全部".equals(key)) {
            activity.minWordCount = 0;
        } else if ("50万字+".equals(key)) {
            activity.minWordCount = 500000;
        } else if ("100万字+".equals(key)) {
            activity.minWordCount = 1000000;
        }
        activity.page = 0;
        activity.loadBooks();
    }
}
