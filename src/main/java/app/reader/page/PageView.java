/*
 * Renders one reader page as a layout whose content depends on the type of its page data. Text
 * pages are painted line by line on the canvas with a header and footer. Ad pages show a pooled ad
 * view with the same header and footer, and loading or failure pages show an inflated child view.
 * setPage and setPageSize both call refreshContent, which swaps child views to match the data, and
 * draw then paints over whatever refreshContent left. A PageAnimation, when set, translates the
 * canvas first so that background, text and children move together. setPageSize must run before a
 * text or ad page is drawn, because draw reads pageStyle for those pages.
 */
package app.reader.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.view.ui.read.BookWidget;

import app.ad.show.NativeExpressAdHelper;
import app.ad.show.RewardVideoAdHelper;
import app.core.common.base.ui.scale.ScreenScale;
import app.reader.event.BookConfigHolder;
import app.reader.event.ReadEvent;
import app.reader.layout.PageLayout;
import app.reader.page.anim.PageAnimation;
import app.reader.pages.ChapterSpan;
import app.reader.pages.AdSpan;
import app.reader.pages.LoadingSpan;
import app.reader.pages.LoadFailSpan;
import app.reader.pages.ReadLine;
import app.reader.pages.TextSpan;
import app.tts.model.SpeechPlayer;
import executor.ThreadPools;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class PageView extends RelativeLayout {

    /**
     * Layout metrics and theme colors, set by setPageSize and read on every draw of a text or ad
     * page.
     */
    public PageLayout pageStyle;
    public PageAnimation animation;
    public final NativeExpressAdHelper adPool;
    /**
     * Header and footer text size in pixels: 13 dp scaled by density, so density 3 gives 39 px.
     */
    public final int textSize;
    public final float density;
    public final int topBarHeight;
    /**
     * The slot this view fills (previous, current or next), passed to the animation so it can
     * offset the canvas.
     */
    public PagePosition framePosition;
    /**
     * adView wraps adFrame, which receives the pooled ad view; refreshContent adds loadingView and
     * failView as full-size children.
     */
    public final FrameLayout adFrame;
    public final View adView, loadingView, failView;
    public ChapterSpan pageData;

    /**
     * Shared by body, header and footer drawing, so each drawing step resets size, color and
     * typeface before it uses the paint.
     */
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PageView(Context context, BookWidget.DragState dragState, NativeExpressAdHelper pool) {
        super(context);
        this.adPool = pool;
        // Field initializers run before this constructor body, so centerParams already exists
        // here.
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        Resources res = getResources();
        density = res.getDisplayMetrics().density;
        topBarHeight = res.getDimensionPixelSize(R.dimen.read_page_top_bar_height);
        textSize = (int) (13 * density);

        loadingView = LayoutInflater.from(context).inflate(R.layout.general_loading, null);
        failView = LayoutInflater.from(context).inflate(R.layout.genral_load_fail, null);
        LayoutInflater.from(context).inflate(R.layout.read_page_text, null);
        // The view is inflated against this layout only to get layout params and is not attached;
        // refreshContent adds it when an ad is available.
        adView = LayoutInflater.from(context).inflate(R.layout.read_page_ad_item, this, false);
        adFrame = adView.findViewById(R.id.read_page_ad_frame);
        adView.findViewById(R.id.read_page_reward_ad_tip).setOnClickListener(rewardClickListener);

        // ViewGroups skip their own drawing by default; clearing the flag makes the framework call
        // the draw override below.
        setWillNotDraw(false);
    }

    /**
     * Posts a reward video request on the default EventBus, paired with a RewardCallback, for a
     * subscriber to show.
     */
    public OnClickListener rewardClickListener = v -> {
        String id = getResources().getString(R.string.ad_chshj_read_page_reward_video);
        RewardVideoAdHelper ad = new RewardVideoAdHelper(id, "min", 30, null, "阅读页免广告");
        EventBus.getDefault().post(new BookConfigHolder(ad, new RewardCallback(this)));
    };

    public void setPage(ChapterSpan data) {
        // Identity check: passing the same object again skips the child-view rebuild and the
        // redraw.
        if (pageData == data) return;
        pageData = data;
        refreshContent();
        postInvalidate();
    }

    public void setAnimationProvider(PageAnimation provider) {
        this.animation = provider;
    }

    public void setFramePosition(@NonNull PagePosition position) {
        framePosition = position;
    }

    public enum PagePosition {pre, current, next}

    public final RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    public final RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    /**
     * Painted beneath the text; setPageSize builds it from the theme and leaves it unchanged when
     * the background type is neither 0 nor 1.
     */
    public Drawable background;

    @Override
    public void draw(Canvas canvas) {
        // Matched by the final restore, so the animation's translation does not leak into the
        // caller's canvas.
        canvas.save();
        // Applied before the background, so the offset moves the whole page and not just its text.
        if (animation != null) animation.drawPage(canvas, framePosition);
        if (null != background) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }

        String title = "";
        String info = "";
        String progress = "";
        if (null != pageData) {
            title = pageData.pageIndex == 0 ? pageData.firstPageTitle : pageData.pageTitle;
            info = String.format(Locale.CHINA, "%d/%d", pageData.pageIndex + 1, pageData.pageCount);
            // Float arithmetic avoids integer truncation; for chapter 2 of 10 with pageIndex 4 of
            // 10 pages: 2/10 + (5/10)/10 = 0.25, shown as "25.0%".
            float bookProgress = pageData.chapter * 1F / pageData.chapterCount + ((pageData.pageIndex + 1) * 1F / pageData.pageCount) / pageData.chapterCount;
            progress = String.format(Locale.CHINA, "%.1f%%", 100 * bookProgress);
        }

        // Only TextSpan and AdSpan pages get a header and footer. Any other page type draws
        // just its child views.
        if (pageData instanceof TextSpan) {
            TextSpan pageData = (TextSpan) this.pageData;
            List<Integer> highlightedLines = new ArrayList<>();
            // TTS state comes from sticky events; with no player or no status, no line is
            // highlighted.
            SpeechPlayer player = EventBus.getDefault().getStickyEvent(SpeechPlayer.class);
            if (null != player) { // tts
                SpeechPlayer.PlaybackStatus status = EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackStatus.class);
                BookPoint currentPoint = null;
                if (null != status)
                    currentPoint = status.currentPosition();
                if (null != currentPoint && pageData.matchesPoint(currentPoint)) {
                    int textStart = currentPoint.getOffset();
                    List<ReadLine> lines = pageData.parts;
                    for (int i = 0; i < lines.size(); i++) {
                        ReadLine line = lines.get(i);
                        // Half-open range check; the matching line and its two neighbours are
                        // highlighted, and for the first line i - 1 = -1 matches no index.
                        if (textStart >= line.textStart && textStart < line.textEnd) {
                            highlightedLines.add(i);
                            highlightedLines.add(i + 1);
                            highlightedLines.add(i - 1);
                            break;
                        }
                    }
                }
            }
            canvas.save();
            canvas.translate(0, ScreenScale.topOffset);

            drawHeader(canvas, title);
            canvas.translate(0, topBarHeight);
            textPaint.setTextSize(pageStyle.fontSize);
            textPaint.setColor(pageStyle.pageColorTheme.textColor);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            int lineHeight = pageStyle.lineHeight;
            int paddingLeft = pageStyle.horizontalMargin;
            List<ReadLine> lines = pageData.parts;

            for (int i = 0; i < lines.size(); i++) {
                ReadLine line = lines.get(i);
                textPaint.setTypeface(line.type == ReadLine.LineType.title ?
                        Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                int color = highlightedLines.contains(i) ?
                        pageStyle.pageColorTheme.highlightColor : pageStyle.pageColorTheme.textColor;
                textPaint.setColor(color);
                // Centers the font box vertically in one line slot: with lineHeight 60, top -40
                // and bottom 10, the baseline is 30 + 25 - 10 = 45, so the glyphs span 5 to 55.
                float baseLine = lineHeight * 1F / 2 + (fm.bottom - fm.top) / 2 - fm.bottom;
                if (null != line.showData)
                    canvas.drawText(line.showData, paddingLeft, i * lineHeight + baseLine, textPaint);
            }
        } else if (pageData instanceof AdSpan) {
            canvas.save();
            canvas.translate(0, ScreenScale.topOffset);
            drawHeader(canvas, title);
        } else {
            // Loading, failure and empty pages draw only their child views, with no header or
            // footer.
            super.draw(canvas);
            canvas.restore();
            return;
        }

        canvas.restore();
        // The restore above dropped the top offsets, so the footer is placed from the page bottom;
        // the translation is then undone so child views draw at the origin.
        canvas.translate(0, getHeight() - pageStyle.bottomBarHeight);
        drawFooter(canvas, info, progress);
        canvas.translate(0, -(getHeight() - pageStyle.bottomBarHeight));

        super.draw(canvas);
        canvas.restore();
    }

    /**
     * Reused to measure the footer's right-aligned text without allocating on every frame.
     */
    public Rect textBounds = new Rect();

    public final void drawFooter(Canvas canvas, String info, String progress) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(pageStyle.pageColorTheme.infoColor);
        textPaint.setTypeface(Typeface.DEFAULT);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Same vertical centering as the body lines, but over bottomBarHeight.
        float baseLine = (pageStyle.bottomBarHeight * 1F) / 2 + (fm.bottom - fm.top) / 2 - fm.bottom;
        canvas.drawText(progress, pageStyle.horizontalMargin, baseLine, textPaint);

        // The measured width right-aligns info at the margin: with a width of 1080, a margin of 40
        // and text 60 wide, the text starts at x 980.
        textPaint.getTextBounds(info, 0, info.length(), textBounds);
        canvas.drawText(info, getWidth() - pageStyle.horizontalMargin - textBounds.width(), baseLine, textPaint);
    }

    public final void drawHeader(Canvas canvas, String text) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(pageStyle.pageColorTheme.infoColor);
        textPaint.setTypeface(Typeface.DEFAULT);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseLine = (topBarHeight * 1F) / 2 + (fm.bottom - fm.top) / 2 - fm.bottom;
        // The header starts at horizontalPadding, while the body and footer use horizontalMargin.
        canvas.drawText(text, pageStyle.horizontalPadding, baseLine, textPaint);
    }

    public void setPageSize(PageLayout pageSize) {
        this.pageStyle = pageSize;
        // Type 0 treats backgroundValue as a color and type 1 treats it as a drawable resource id.
        if (pageSize.pageColorTheme.backgroundType == 0)
            background = new ColorDrawable(pageSize.pageColorTheme.backgroundValue);
        else if (pageSize.pageColorTheme.backgroundType == 1)
            background = getResources().getDrawable(pageSize.pageColorTheme.backgroundValue);
        refreshContent();
    }

    public final void refreshContent() {
        // Text pages have no children; draw paints all of their content.
        if (pageData instanceof TextSpan) {
            removeAllViews();
            postInvalidate();
        } else if (pageData instanceof LoadingSpan) {
            removeAllViews();
            addView(loadingView, fullParams);
        } else if (pageData instanceof LoadFailSpan) {
            removeAllViews();
            addView(failView, fullParams);
            View btnReload = failView.findViewById(R.id.repo_fail_reload);
            // Reads pageData at click time, so it reloads whichever chapter this view shows at
            // that moment, after swapping in the loading view.
            btnReload.setOnClickListener(v -> {
                removeAllViews();
                addView(loadingView, fullParams);
                int idx = pageData.chapter;
                ReadEvent reload = new ReadEvent(ReadEvent.EventType.loadChapter);
                reload.index = idx;
                EventBus.getDefault().post(reload);
            });
        } else if (pageData instanceof AdSpan) {
            removeAllViews();
            adFrame.removeAllViews();
            View adFrameView;
            // Takes the oldest rendered ad; when none is ready, adFrameView stays null.
            if (adPool.renderedAds.size() > 0) {
                TTNativeExpressAd ad = adPool.renderedAds.remove(0);
                adFrameView = adPool.adViewMap.get(ad);
                // The same ad can appear in the list more than once, so its view mapping is kept
                // until the last copy is taken.
                if (!adPool.renderedAds.contains(ad))
                    adPool.adViewMap.remove(ad);
            } else adFrameView = null;
            // refill the ad pool when it runs low
            if (adPool.renderedAds.size() < 4)
                ThreadPools.fixedPool.execute(adPool.loadAdRunnable);
            if (null != adFrameView) {
                // A view can have only one parent, and addView would throw if it were still
                // attached to the page that showed it before.
                if (adFrameView.getParent() != null)
                    ((ViewGroup) adFrameView.getParent()).removeView(adFrameView);
                adFrame.addView(adFrameView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // With no ad available, adView is not added and the page shows only its header and
                // footer.
                addView(adView);
            }
        } else if (pageData == null) removeAllViews();
    }
}
