/*
 * Drives three starts of HomeActivity against the book server, checking a different part of the
 * start each time. On the first start AgreementDialog is showing and no splash dialog exists. Each
 * of its two clickable spans opens WebviewActivity on a bundled asset page, and consenting
 * dismisses the dialog and stores "agree" under isAgree. That preference lives in ReaderStore and
 * carries over to the later starts, which show the splash ad instead. On the second start the
 * splash closes by itself after 3.5 s of looper time, and on the third it closes when the ad
 * listener reports a skip.
 */
package com.valvorio.reader.tsdq;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.WebviewActivity;
import com.valvorio.reader.tsdq.view.home.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.home.row.SplashDialog;
import app.store.db.ReaderStore;
import stubserver.BookServer;

/** Issue 10, J3: agreement dialog on the first start, its links, consent, then the splash ad on later starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AgreementAndSplashTest {

    @Test
    public void agreementOnFirstStartThenSplashAd() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            HomeActivity first = AppHarness.startHome();
            assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
            AgreementDialog agreement = (AgreementDialog) ShadowDialog.getLatestDialog();
            assertTrue(agreement.isShowing());
            // While consent is still pending, the splash ad manager has not created its dialog.
            assertEquals(null, first.splashAdManager.splashDialog);

            // the two links
            Spanned text = (Spanned) agreement.tvMessage.getText();
            // The expected table is indexed by span position, so the first span found must be the
            // user-agreement link and the second the privacy link.
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            String[][] expected = {{"《用户协议》", "用户协议", "user_agreement.html"}, {"《隐私政策》", "隐私政策", "user_privacy.html"}};
            for (int i = 0; i < 2; i++) {
                ClickableSpan link = links[i];
                // The span must cover exactly the bracketed title, brackets included.
                assertEquals(expected[i][0], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
                link.onClick(agreement.tvMessage);
                // getNextStartedActivity removes the intent it returns, so each pass sees only the
                // intent started by its own click.
                Intent intent = shadowOf(first).getNextStartedActivity();
                assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(expected[i][1], intent.getStringExtra("viewName"));
                assertEquals("file:///android_asset/" + expected[i][2], intent.getStringExtra("viewPath"));
                try (InputStream page = first.getAssets().open(expected[i][2])) { // shipped in the app's assets
                    // The shipped page's h1 heading has to equal the viewName passed to
                    // WebviewActivity.
                    assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + expected[i][1] + "</h1>"));
                }
            }

            // consent
            agreement.tvSure.performClick();
            // Running the looper lets the posted dismissal and preference write finish before the
            // checks.
            shadowOf(getMainLooper()).idle();
            assertFalse(agreement.isShowing());
            assertEquals("agree", ReaderStore.getString("isAgree", ""));
            first.finish();

            // next start: no agreement, the splash ad shows and goes on time over
            HomeActivity second = AppHarness.startHome();
            // Every dialog shown so far is checked; the first start's agreement is already
            // dismissed, so the check fails only if an AgreementDialog is showing now.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof AgreementDialog && d.isShowing());
            SplashDialog splash = second.splashAdManager.splashDialog;
            assertNotNull(splash);
            assertTrue(splash.isShowing());
            assertEquals("AD", ((TextView) splash.adView).getText().toString());
            // Advances the looper clock by 3.5 s without waiting in real time, which is long
            // enough for the splash to close on its own.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
            assertFalse(splash.isShowing());
            second.finish();

            // and on skip
            HomeActivity third = AppHarness.startHome();
            SplashDialog splash3 = third.splashAdManager.splashDialog;
            assertTrue(splash3.isShowing());
            // Calls the listener the way the ad SDK would on a skip; the check that follows runs
            // without idling the looper, so the dismissal has to happen inside the callback.
            third.splashAdManager.interactionListener.onAdSkip();
            assertFalse(splash3.isShowing());
        }
    }
}
