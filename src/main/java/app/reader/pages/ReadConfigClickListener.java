/*
 * On click, builds a download dialog listener from the stored tag and the loader's book and
 * chapter list, with null as the last argument. It then opens the download dialog through the
 * fragment.
 */
package app.reader.pages;

import android.view.View;

import com.valvorio.reader.tsdq.view.read.ReadConfigFragment;

public class ReadConfigClickListener implements View.OnClickListener {
    public final PageLoader loader;
    public final String downloadTag;
    public final ReadConfigFragment fragment;

    public ReadConfigClickListener(ReadConfigFragment fragment, String downloadTag, PageLoader loader) {
        this.fragment = fragment;
        this.downloadTag = downloadTag;
        this.loader = loader;
    }

    @Override
    public void onClick(View v) {
        ReadConfigFragment.DownloadDialogListener listener = fragment.new DownloadDialogListener(downloadTag, loader.book, loader.chapters, null);
        ReadConfigFragment.openDownloadDialog(fragment, listener);
    }

}
