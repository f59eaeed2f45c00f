/*
 * Holds two lazily created LiveData holders, one for a single Book and one for a list of
 * ShelfBookBean, so that fragments sharing the view model through their activity observe and set
 * the same instances.
 */
package com.valvorio.reader.tsdq.view.shelf;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valvorio.reader.tsdq.db.entity.Book;

import app.shelf.ShelfBookBean;

import java.util.List;

public class ShelfViewModel extends ViewModel {

    public MutableLiveData<Book> bookData;
    public MutableLiveData<List<ShelfBookBean>> booksData;

    public MutableLiveData<Book> getBookData() {
        // created on the first call and reused afterwards, so every caller gets the same object;
        // the list getter below works the same way
        if (bookData == null) {
            bookData = new MutableLiveData<Book>();
        }
        return bookData;
    }

    public MutableLiveData<List<ShelfBookBean>> getBooksData() {
        if (booksData == null) {
            booksData = new MutableLiveData<List<ShelfBookBean>>();
        }
        return booksData;
    }
}
