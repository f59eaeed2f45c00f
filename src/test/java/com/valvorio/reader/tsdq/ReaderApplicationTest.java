/*
 * Checks that the Application Robolectric creates is ReaderApplication and what its start has set
 * up. That covers ReaderStore.app, the share_store preferences, the DBBase database and its
 * tables, and ScreenScale values taken from the display metrics. It also checks that UMConfigure,
 * MobclickAgent and TTAdSdk were initialised with keys from the app's resources.
 */
package com.valvorio.reader.tsdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.valvorio.reader.mfxszsdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import app.core.common.base.ui.scale.ScreenScale;
import app.store.db.ReaderStore;

/** J1: the process starts with ReaderApplication, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {

    @Test
    public void appStartSetsUpPrefsDatabaseMetricsAndSdks() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ReaderApplication);
        // ReaderStore keeps the very Application instance, not a wrapper around it.
        assertSame(app, ReaderStore.app);

        // prefs file "share_store"
        ReaderStore.putString("isAgree", "agree");
        // A value written through ReaderStore is read straight back from share_store, which ties
        // the store to that preferences file.
        assertEquals("agree", app.getSharedPreferences("share_store", Context.MODE_PRIVATE).getString("isAgree", null));

        // greenDAO database "DBBase" with all its tables
        assertTrue(app.getDatabasePath("DBBase").exists());
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table in the greenDAO database.
        try (Cursor c = ReaderStore.daoSession.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // containsAll lets extra tables pass, and the message prints the found set when one is
        // missing.
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("BOOK", "BOOK_CATEGORY", "BOOK_RECORD", "CHAPTER", "CHAPTER_CONTENT")));

        // screen metrics
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ScreenScale.screenWidth);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, ScreenScale.screenHeight);
        // The values must already be positive here, so they are set when the process starts.
        assertTrue(ScreenScale.screenWidth > 0 && ScreenScale.statusBarHeight > 0);

        // analytics and ad SDK through the stand-ins
        assertTrue(UMConfigure.getInitStatus());
        assertEquals(app.getString(R.string.umeng_app_key), UMConfigure.appKey);
        assertEquals(MobclickAgent.PageMode.AUTO, MobclickAgent.pageMode);
        assertTrue(TTAdSdk.isInitSuccess());
        assertEquals(app.getString(R.string.ad_chshj_appid), TTAdSdk.getConfig().getAppId());
    }
}
