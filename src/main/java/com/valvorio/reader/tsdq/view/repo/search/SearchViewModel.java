/*
 * Holds the search screen's shared state: the search history, saved as JSON under one store key,
 * and lazily created LiveData for results, hot books and the current keyword. The constructor
 * loads the stored history, and each change to the history writes the whole list back to the
 * store.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorio.reader.tsdq.db.entity.Book;

import app.store.db.ReaderStore;
import app.ranking.search.SearchHistoryBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends ViewModel {
    public final MutableLiveData<List<SearchHistoryBean>> historyLiveData = new MutableLiveData<>();

    /**
     * An existing entry moves to the front instead of being duplicated. With history [a, b, c],
     * adding b gives [b, a, c], and adding d gives [d, a, b, c]. The method works on a copy, so
     * the list that observers already hold is not changed in place.
     */
    public void addHistory(String history) {
        List<SearchHistoryBean> items = new ArrayList<>();
        if (null != historyLiveData.getValue())
            items.addAll(historyLiveData.getValue());
        for (SearchHistoryBean item : items) {
            if (history.equals(item.history)) {
                items.remove(item);
                // Stopping after the one removal avoids the exception the for-each iterator would
                // throw on its next step over a changed list.
                break;
            }
        }
        items.add(0, new SearchHistoryBean(history));
        // postValue applies the new list later on the main thread, so a getValue call right after
        // this one still returns the old list.
        historyLiveData.postValue(items);
        ReaderStore.putString("search_history", new Gson().toJson(items));
    }

    public MutableLiveData<List<Book>> resultLiveData; // 搜索结果
    public MutableLiveData<List<Book>> hotLiveData;    // 热门搜索
    public MutableLiveData<String> keywordLiveData;  // 关键字

    public SearchViewModel() {
        String history = ReaderStore.getString("search_history", null);
        Type type = new TypeToken<List<SearchHistoryBean>>(){}.getType();
        // With nothing stored, the key gives null and Gson returns null for it, so a fresh install
        // starts with an empty list.
        List<SearchHistoryBean> cache = new Gson().fromJson(history, type);
        // setValue, unlike postValue, makes the history readable as soon as construction ends; it
        // has to be called on the main thread.
        historyLiveData.setValue(cache == null ? new ArrayList<>() : cache);
    }

    public void clearHistory() {
        List<SearchHistoryBean> items = new ArrayList<>();
        historyLiveData.postValue(items);
        // An empty JSON array is stored, so the next constructor loads an empty list.
        ReaderStore.putString("search_history", new Gson().toJson(items));
    }

    /**
     * Read these LiveData through their getters, because each public field stays null until its
     * first getter call creates it.
     */
    public MutableLiveData<List<Book>> getResultLiveData() {
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }

    public MutableLiveData<List<Book>> getHotLiveData() {
        if (hotLiveData == null) {
            hotLiveData = new MutableLiveData<>();
        }
        return hotLiveData;
    }

    public MutableLiveData<String> getKeywordLiveData() {
        if (keywordLiveData == null) {
            keywordLiveData = new MutableLiveData<>();
        }
        return keywordLiveData;
    }
}
