/*
 * Drives local TXT import from start to finish under Robolectric. It writes two novel files and a
 * short note into external storage, opens the import hub from the shelf's more menu, and imports
 * one file from the manual tab and one from the auto-scan tab. Each import goes through
 * importWith, which picks an encoding row on the config screen, confirms, and decodes the Book
 * that the started ReadActivity was given. The database is then queried for the chapters each
 * import produced, and the home screen is restarted to check that both titles are on the shelf.
 * Last, a VIEW intent built from the file's URI checks the route in from another app.
 */
package com.valvorio.reader.tsdq.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContentDao;
import com.valvorio.reader.tsdq.db.entity.ChapterDao;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;
import com.valvorio.reader.tsdq.view.txtimport.ImportAutoFragment;
import com.valvorio.reader.tsdq.view.txtimport.ImportConfigFragment;
import com.valvorio.reader.tsdq.view.txtimport.ImportManualFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import app.shelf.ShelfBookBean;
import app.store.db.ReaderStore;
import app.store.BookShelfStore;
import stubserver.BookServer;

/** Issue 16, J14: local TXT import from the shelf's "more" menu, two files in two encodings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TxtImportTest {

    /**
     * The one paragraph both files are built from. Its 37 characters set the file sizes, and the
     * GBK preview must contain it.
     */
    private static final String PARA = "山路弯弯，溪水潺潺，少年背着书箱走过石桥，看见桥下的鱼儿追着落叶游向远方。";

    /** UTF-8 with 30 "第N章" headings (over 500 KB, so the auto scan lists it). */
    private static File utf8Book(File dir) throws Exception {
        // Each line is 37 CJK characters plus two ideographic spaces, at three UTF-8 bytes each,
        // plus a newline: 118 bytes. 160 lines per heading gives 18,880 bytes, and 30 headings
        // give about 566,400 bytes.
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= 30; c++) {
            sb.append("第").append(c).append("章 山行\n");
            for (int p = 0; p < 160; p++) sb.append("\u3000\u3000").append(PARA).append("\n");
        }
        // The book name is this file name without its extension, as asserted after the import.
        File file = new File(dir, "山行记.txt");
        Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
        return file;
    }

    /** GBK without headings: split into fixed-size chunks; dated ten days back. */
    private static File gbkBook(File dir) throws Exception {
        // Each line is 37 characters at two GBK bytes each plus a newline: 75 bytes. 8000 lines
        // give 600,000 bytes, which is also above the auto scan's size.
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < 8000; p++) sb.append(PARA).append("\n");
        // The upper-case extension is still matched, because the auto scan lists this file.
        File file = new File(dir, "溪边.TXT");
        Files.write(file.toPath(), sb.toString().getBytes(Charset.forName("GBK")));
        // Ten days back, with the arithmetic done in long milliseconds. This age puts the file in
        // the within-a-month group of the auto tab, while the fresh UTF-8 file lands in the
        // within-a-day group.
        file.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        return file;
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so each call sees the next start.
     * Robolectric never launches the target itself, so this builds it from the same intent and
     * runs it to the resumed state.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Finds a tab's fragment by the tag format FragmentPagerAdapter gives its pages, pager id plus
     * position, without going through the adapter.
     */
    private static Fragment page(FileImportActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.txt_import_pager + ":" + position);
    }

    /** Runs the main loop until the list has taken a change, then taps its first row before it lays out again. */
    private static void tapWhileRelayout(RecyclerView list) {
        // The cap of 100 single tasks stops the loop from hanging if the list never asks for
        // layout. The click then lands on the row as laid out before the change.
        for (int i = 0; i < 100 && !list.isLayoutRequested(); i++) shadowOf(getMainLooper()).runOneTask();
        list.getChildAt(0).performClick();
    }

    private static void click(RecyclerView list, String text) {
        // Rows exist as children only after a layout, so the list is laid out at a fixed 1080x1920
        // before the search. Only rows inside that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.item_file_name);
            if (name != null && text.equals(name.getText().toString())) {
                row.performClick();
                // Idling after the click lets any navigation or activity start posted by the click
                // run before the caller checks it.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached when no laid-out row shows the text, including a row below the 1920-pixel
        // height.
        throw new AssertionError("no row " + text);
    }

    /**
     * Selects an encoding row on the config screen after checking its preview text, then confirms.
     * It waits for the reader to start, builds that reader, and returns the Book it received. The
     * returned bookId is what the chapter and content queries key on.
     */
    private static Book importWith(FileImportConfigActivity config, int encoding, String expectedPreview) throws Exception {
        ImportConfigFragment fragment = (ImportConfigFragment) config.getSupportFragmentManager()
                .findFragmentById(R.id.import_config_frame);
        RecyclerView list = fragment.vEncodeList;
        // 6000 pixels is tall enough to lay out all six encoding rows at once, so the count check
        // and the index lookup never meet a recycled row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        assertEquals(6, list.getChildCount());
        // Child index equals encoding position because every row is laid out. The callers pass 1
        // for the UTF-8 file and 0 for the GBK one.
        View row = list.getChildAt(encoding);
        assertTrue(((TextView) row.findViewById(R.id.encode_result_txt)).getText().toString().contains(expectedPreview));
        row.performClick();
        row.performClick(); // a second tap before the list lays out again keeps the choice
        assertEquals(encoding, fragment.selectedEncoding);
        fragment.vSureButton.performClick();
        // The import runs off the main thread, so the test polls for up to ten seconds instead of
        // idling once. peek leaves the intent in place for the get below.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(config).peekNextStartedActivity() != null, 10000));
        Intent read = shadowOf(config).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        // A fresh import opens at chapter index 0.
        assertEquals(0, reader.currentPoint.getChapter());
        // The reader intent carries the book as JSON under the "book" extra, and Gson turns it
        // back into the entity.
        return new Gson().fromJson(read.getStringExtra("book"), Book.class);
    }

    @Test
    public void importUtf8AndGbkFilesFromShelfMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the read grant the listing could not see the files written below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "novels");
        dir.mkdirs();
        File utf8 = utf8Book(dir);
        File gbk = gbkBook(dir);
        // The note sits at the storage root next to the novels folder. It is far too small for the
        // auto scan, so it shows up only in the manual listing.
        Files.write(new File(root, "note.txt").toPath(), "短笔记".getBytes("UTF-8"));

        // The server is held only so try-with-resources closes it when the test ends.
        try (BookServer ignored = AppHarness.startServer()) {
            ActivityController<HomeActivity> homeController = AppHarness.create();
            HomeActivity home = AppHarness.finishStart(homeController);
            ((LinearLayout) home.findViewById(R.id.home_part_nav)).getChildAt(0).performClick();
            shadowOf(getMainLooper()).idle();
            home.findViewById(R.id.shelf_icon_more).performClick();
            // The more icon opens a dialog, and its local-import row starts the hub.
            ShadowDialog.getLatestDialog().findViewById(R.id.linear_local_import).performClick();
            shadowOf(getMainLooper()).idle();
            FileImportActivity hub = follow(home, FileImportActivity.class);
            AppHarness.settle(200);

            // manual tab: root lists the folder before the short note, a tap enters it, Back goes up
            ImportManualFragment manual = (ImportManualFragment) page(hub, 0);
            RecyclerView files = hub.findViewById(R.id.import_file_list);
            // The root shows exactly the novels folder and note.txt.
            assertEquals(2, files.getAdapter().getItemCount());
            click(files, "novels");
            // pathStack holds one entry per level, so root plus novels is 2. The folder also holds
            // two files.
            assertEquals(2, manual.viewModel.pathStack.getValue().size());
            assertEquals(2, files.getAdapter().getItemCount());
            // Back pops one folder level here instead of finishing the hub, as the checks below
            // confirm.
            hub.onBackPressed();
            // taps on a breadcrumb and a row while they relay out after the folder change do nothing
            tapWhileRelayout(hub.findViewById(R.id.import_path_stack_container));
            tapWhileRelayout(files);
            // The pop shows in pathStack only after the looper is idled. The two stale taps must
            // neither push a level nor finish the hub.
            shadowOf(getMainLooper()).idle();
            assertEquals(1, manual.viewModel.pathStack.getValue().size());
            assertFalse(hub.isFinishing());
            click(files, "novels");
            click(files, utf8.getName());
            FileImportConfigActivity config = follow(hub, FileImportConfigActivity.class);

            // UTF-8 file: chapters by headings
            Book first = importWith(config, 1, "第1章 山行");
            assertEquals("山行记", first.getName());
            // Ordering by ChapterOrder puts the first heading at index 0. The content table must
            // hold one row per chapter, 30 in all.
            List<Chapter> chapters = ReaderStore.daoSession.getChapterDao().queryBuilder()
                    .where(ChapterDao.Properties.BookId.eq(first.getBookId())).orderAsc(ChapterDao.Properties.ChapterOrder).list();
            assertEquals(30, chapters.size());
            assertEquals("第1章 山行", chapters.get(0).getTitle());
            assertEquals(30, ReaderStore.daoSession.getChapterContentDao().queryBuilder()
                    .where(ChapterContentDao.Properties.BookId.eq(first.getBookId())).count());

            // auto tab: both big files found, grouped by age; the GBK one is "一周以内"..."一月以内"
            hub.findViewById(R.id.txt_import_indicator_auto).performClick();
            ImportAutoFragment auto = (ImportAutoFragment) page(hub, 1);
            // The scan runs in the background, so the test polls the item count.
            assertTrue(AppHarness.waitUntil(() -> auto.viewModel.getItemCount() == 6, 10000));
            // Removal of the loading cover from its parent marks the end of the scan as shown to
            // the user.
            assertTrue(AppHarness.waitUntil(() -> auto.loadingView.getParent() == null, 10000));
            // the page's view made again (tab detached and attached) shows the list with no loading cover
            hub.getSupportFragmentManager().beginTransaction().detach(auto).commitNow();
            hub.getSupportFragmentManager().beginTransaction().attach(auto).commitNow();
            assertEquals(1, ((android.view.ViewGroup) auto.getView()).getChildCount());
            // Group headers and files are interleaved in one list: index 0 is the within-a-day
            // header, 1 the UTF-8 file, 3 the within-a-month header and 4 the GBK file.
            assertEquals("一天以内", auto.viewModel.getItem(0).text);
            assertEquals(utf8, auto.viewModel.getItem(1).file);
            assertEquals("一月以内", auto.viewModel.getItem(3).text);
            assertEquals(gbk, auto.viewModel.getItem(4).file);
            // The rebuilt page's only child is its file list.
            RecyclerView autoList = (RecyclerView) ((android.view.ViewGroup) auto.getView()).getChildAt(0);
            click(autoList, gbk.getName());
            config = follow(hub, FileImportConfigActivity.class);

            // GBK default, no headings: ~5000-char chunks
            Book second = importWith(config, 0, PARA);
            List<Chapter> chunks = ReaderStore.daoSession.getChapterDao().queryBuilder()
                    .where(ChapterDao.Properties.BookId.eq(second.getBookId())).list();
            // 8000 lines of 38 characters with newlines make 304,000 characters. Chunks of about
            // 5000 give roughly 60, which clears 50.
            assertTrue(chunks.size() > 50);
            // Both imports store the same local-file author value, so exactly two books match it.
            assertEquals(2, ReaderStore.daoSession.getBookDao().queryBuilder()
                    .where(BookDao.Properties.Author.eq("本地文件")).count());
            assertTrue(BookShelfStore.isInShelf(second.getBookId()));
            // back on the shelf both books show
            homeController.pause().stop().restart().resume(); // restart runs onStart too
            // The shelf is page 0 of the home pager and is found by the same tag format that
            // page() uses.
            ShelfFragment shelf = (ShelfFragment) home.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.home_part_main_pager + ":0");
            List<String> titles = new java.util.ArrayList<>();
            for (ShelfBookBean bean : shelf.displayBooks) titles.add(bean.bookTitle);
            assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("山行记", "溪边")));

            // a .txt opened from another app reaches the config screen
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(utf8));
            view.setPackage(app.getPackageName());
            ActivityController<FileImportConfigActivity> external = Robolectric.buildActivity(FileImportConfigActivity.class, view).setup();
            ImportConfigFragment fragment = (ImportConfigFragment) external.get().getSupportFragmentManager()
                    .findFragmentById(R.id.import_config_frame);
            // The name comes from the URI's file name without the extension, and the file's bytes
            // are loaded when the screen is created.
            assertEquals("山行记", fragment.fileName);
            assertNotNull(fragment.fileBytes);
            // made again (e.g. turned) it keeps one config page, titled with the file's name
            external.recreate();
            shadowOf(getMainLooper()).idle();
            // After recreation, only the restored config fragment is present and no second copy is
            // added.
            assertEquals(1, external.get().getSupportFragmentManager().getFragments().size());
            assertEquals("山行记", external.get().appbar.centerTitleView.getText().toString());
        }
    }
}
