/*
 * Walks the user tab of the home screen against the test book server. It covers the
 * reading-history list with its manage, select and delete sheets, the about screen and its two
 * agreement pages, the message, review and login screens, and the update screen's download checks.
 * Each screen is opened by clicking a row, then follow() builds the started activity from the
 * recorded intent. For the update test, the shadow package manager is given signatures for the
 * installed app and the downloaded file. Fields of the fetched update info are then changed to
 * drive each refusal before the install that succeeds.
 */
package com.valvorio.reader.tsdq.view.mine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.view.LoginActivity;
import com.valvorio.reader.tsdq.view.WebviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.core.util.BookRepository;
import app.store.BookShelfStore;
import app.store.db.ReaderStore;
import stubserver.BookServer;

/** Issue 17, J16: the user page's rows and the screens they open, and the update download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserPagesTest {

    /** ButterKnife's debounced clicks are enabled again by a main-looper post: let it run before the next test. */
    @After
    public void runPendingPosts() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Consumes the next recorded start, checks its class, and builds that activity from the same
     * intent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HomeActivity userPage() throws Exception {
        HomeActivity home = AppHarness.startHome();
        ((LinearLayout) home.findViewById(R.id.home_part_nav)).getChildAt(3).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private static void layout(View view) {
        // Rows and children exist only after a layout, so views are laid out at a fixed 1080x1920
        // before being read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Read as PageLoader records a read: the book's record with its last read time (seconds). */
    private static void read(String bookId, long secondsAgo) throws Exception {
        // A one-element array lets the lambda store the book, and the poll allows the detail to
        // arrive asynchronously.
        Book[] got = new Book[1];
        BookRepository.getInstance().getBookDetail(bookId).subscribe(b -> got[0] = b);
        assertTrue(AppHarness.waitUntil(() -> got[0] != null, 5000));
        Book book = got[0];
        BookRecord record = BookShelfStore.getBookRecord(book);
        // The last read time is in epoch seconds. For example, 3 * 86400 = 259,200 seconds puts
        // the read three days back.
        record.setLastReadTime(System.currentTimeMillis() / 1000 - secondsAgo);
        BookShelfStore.saveBookRecord(book, record);
    }

    @Test
    public void readHistoryListsSelectsAndDeletes() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            HomeActivity home = userPage();
            // Book 2, read 60 seconds ago, is newest, then book 3, then book 1. The top row is
            // book 2, which is why deleting row 0 removes book 2 below.
            read("1", 3 * 86400);
            read("2", 60);
            read("3", 86400);
            home.findViewById(R.id.ll_read_record).performClick();
            ReadRecordActivity records = follow(home, ReadRecordActivity.class);
            layout(records.recyclerView);
            assertEquals(3, records.recyclerView.getChildCount());
            View top = records.recyclerView.getChildAt(0);
            assertEquals("星河尽头的灯塔", ((TextView) top.findViewById(R.id.tv_book_title)).getText().toString());
            assertFalse(((TextView) top.findViewById(R.id.tv_time)).getText().toString().isEmpty());

            // manage: pick one row, delete, confirm in the sheet
            records.findViewById(R.id.app_bar_right_text).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("完成", ((TextView) records.findViewById(R.id.app_bar_right_text)).getText().toString());
            // Rows are rebound for select mode, so the list is laid out again before the tap.
            layout(records.recyclerView);
            records.recyclerView.getChildAt(0).performClick();
            shadowOf(getMainLooper()).idle();
            // The select sheet's delete opens a confirm sheet, and only that sheet's delete
            // removes the rows.
            records.selectFragment.getView().findViewById(R.id.tv_delete).performClick();
            shadowOf(getMainLooper()).idle();
            records.deleteFragment.getView().findViewById(R.id.tv_delete).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(2, records.recordItems.size());
            // Deleting the record also removes book 2's row from the database.
            assertNull(ReaderStore.daoSession.getBookDao().queryBuilder()
                    .where(com.valvorio.reader.tsdq.db.entity.BookDao.Properties.BookId.eq("2")).unique());
            assertEquals("管理", ((TextView) records.findViewById(R.id.app_bar_right_text)).getText().toString());

            // select all, delete all: the no-data view
            records.findViewById(R.id.app_bar_right_text).performClick();
            shadowOf(getMainLooper()).idle();
            // Select all marks every remaining row, so the delete that follows empties the list
            // and shows the no-data view.
            records.selectFragment.getView().findViewById(R.id.tv_select).performClick();
            shadowOf(getMainLooper()).idle();
            records.selectFragment.getView().findViewById(R.id.tv_delete).performClick();
            shadowOf(getMainLooper()).idle();
            records.deleteFragment.getView().findViewById(R.id.tv_delete).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(0, records.recordItems.size());
            assertEquals(View.VISIBLE, records.relativeNoData.getVisibility());
        }
    }

    @Test
    public void aboutMessagesReviewsAndLogin() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            HomeActivity home = userPage();
            home.findViewById(R.id.ll_about).performClick();
            AboutActivity about = follow(home, AboutActivity.class);
            // The update info is fetched asynchronously. Its arrival makes the update label
            // visible next to the installed version.
            assertTrue(AppHarness.waitUntil(() -> about.updateInfo != null, 5000));
            assertEquals("1.0.0", about.tvVersionName.getText().toString());
            assertEquals(View.VISIBLE, about.tvUpdate.getVisibility());
            about.findViewById(R.id.tv_user_agreement).performClick();
            WebviewActivity page = follow(about, WebviewActivity.class);
            assertEquals("用户协议", page.viewName);
            assertEquals("file:///android_asset/user_agreement.html", shadowOf(page.webview).getLastLoadedUrl());
            about.findViewById(R.id.tv_privacy).performClick();
            page = follow(about, WebviewActivity.class);
            assertEquals("隐私政策", page.viewName);
            assertEquals("file:///android_asset/user_privacy.html", shadowOf(page.webview).getLastLoadedUrl());

            home.findViewById(R.id.ll_my_msg).performClick();
            assertNotNull(follow(home, MyMsgActivity.class).findViewById(R.id.shelf_app_bar));
            home.findViewById(R.id.ll_my_book_review).performClick();
            assertNotNull(follow(home, MyBookReviewActivity.class).findViewById(R.id.shelf_app_bar));
            home.findViewById(R.id.user_fragment_login).performClick();
            follow(home, LoginActivity.class).findViewById(R.id.login_btn_user).performClick();
            // The login button only shows a notice toast and does not sign in.
            assertEquals("当前为免登陆版本，登陆福利版即将来临，尽情期待！", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Opens the update screen from the about screen's version row once the update info has
     * arrived.
     */
    private static UpdateActivity updateFromAbout(HomeActivity home) throws Exception {
        home.findViewById(R.id.ll_about).performClick();
        AboutActivity about = follow(home, AboutActivity.class);
        assertTrue(AppHarness.waitUntil(() -> about.updateInfo != null, 5000));
        about.findViewById(R.id.relative_app_version).performClick();
        return follow(about, UpdateActivity.class);
    }

    @Test
    public void updateDownloadsChecksAndInstalls() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            HomeActivity home = userPage();
            UpdateActivity update = updateFromAbout(home);
            assertEquals("版本号：2.7.0", update.tvVersionName.getText().toString());
            assertTrue(update.tvUpdateInfo.getText().toString().startsWith("1. 新增书城频道"));
            PackageManager pm = update.getPackageManager();
            Signature own = new Signature("3082aa01");
            // The installed app's signature is set in the shadow package manager, and the
            // download's signature is compared with it.
            shadowOf(pm).getInternalMutablePackageInfo(update.getPackageName()).signatures = new Signature[]{own};
            // the package parser's answer for the downloaded file (the stand-in's package is no real APK)
            PackageInfo archive = new PackageInfo();
            archive.packageName = update.getPackageName();
            archive.signatures = new Signature[]{new Signature("3082bb02")};
            // Registered for apkPath, so this is the answer for the file the download writes.
            shadowOf(pm).setPackageArchiveInfo(update.apkPath, archive);

            // signed by someone else: refused, the button comes back
            update.btnDownload.performClick();
            assertTrue(AppHarness.waitUntil(() -> "下载错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
            assertEquals(View.VISIBLE, update.btnDownload.getVisibility());
            // A refused download starts no install activity.
            assertNull(shadowOf(update).getNextStartedActivity());

            // same signature but another MD5: refused too
            archive.signatures = new Signature[]{own};
            String md5 = update.updateInfo.getMd5();
            // The original digest is kept so it can be restored for the install that succeeds.
            update.updateInfo.setMd5("00000000000000000000000000000000");
            // Resetting the toast makes the poll wait for a new error instead of seeing the
            // previous one.
            ShadowToast.reset();
            update.btnDownload.performClick();
            assertTrue(AppHarness.waitUntil(() -> "下载错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
            assertNull(shadowOf(update).getNextStartedActivity());
            // no MD5 from the server: refused as well
            update.updateInfo.setMd5(null);
            ShadowToast.reset();
            update.btnDownload.performClick();
            assertTrue(AppHarness.waitUntil(() -> "下载错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
            assertNull(shadowOf(update).getNextStartedActivity());

            // no answer from the server: the failure notice, the button comes back
            String url = update.updateInfo.getUrl();
            // The original URL is kept for the final run. No toast reset is needed here because
            // the expected text differs from the last toast.
            update.updateInfo.setUrl("http://127.0.0.1:1/app.apk");
            update.btnDownload.performClick();
            assertTrue(AppHarness.waitUntil(() -> "下载失败，请稍后再试！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
            assertEquals(View.VISIBLE, update.btnDownload.getVisibility());

            // same signature and MD5: installed through the FileProvider
            update.updateInfo.setMd5(md5);
            update.updateInfo.setUrl(url);
            update.btnDownload.performClick();
            // Polls for the install start, since the download runs off the main thread.
            assertTrue(AppHarness.waitUntil(() -> shadowOf(update).peekNextStartedActivity() != null, 5000));
            assertEquals(100, update.progressBar.getProgress());
            Intent install = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.valvorio.reader.mfxszsdq.fileProvider/cache/tsdq.apk", install.getData().toString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The file at apkPath holds exactly the body the server sent.
            assertEquals("stand-in update package 2.7.0\n",
                    new String(Files.readAllBytes(new File(update.apkPath).toPath()), StandardCharsets.UTF_8));

            // a forced update (flag 3) keeps the screen on Back
            update.updateInfo.setFlag(3);
            update.onBackPressed();
            assertFalse(update.isFinishing());
            update.updateInfo.setFlag(1);
            update.onBackPressed();
            assertTrue(update.isFinishing());

            // started without update info: no link to download
            UpdateActivity.start(home, null);
            follow(home, UpdateActivity.class).btnDownload.performClick();
            assertEquals("无效的下载链接", ShadowToast.getTextOfLatestToast());
        }
    }
}
