package app.reader.pages;

import android.view.View;

import com.valvorio.reader.tsdq.view.read.ReadConfigFragment;

/**
 * Opens the download dialog for the loader's book, passing the live chapter list.
 */
public class ReadConfigClickListener implements View.OnClickListener {
    public final PageLoader loader;
    public final String bookName;
    public final ReadConfigFragment fragment;

    public ReadConfigClickListener(ReadConfigFragment fragment, String bookName, PageLoader loader) {
        this.fragment = fragment;
        this.bookName = bookName;
        this.loader = loader;
    }

    @Override
    public void onClick(View v) {
        ReadConfigFragment.DownloadDialogListener listener = fragment.new DownloadDialogListener(bookName, loader.book, loader.chapters, null);
        ReadConfigFragment.openDownloadDialog(fragment, listener);
    }

}
