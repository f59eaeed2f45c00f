/*
 * A custom View that wraps the chapter parts of a web book into fixed-height lines and shows them
 * as one continuous vertical scroll, with a footer status line and a scrollbar thumb. setup
 * configures the paints from a PageLayout and appends the first part. When a drag nears the
 * bottom, the next part is fetched on an IO thread through the last part's picker; back on the
 * main thread the view reports it to the PartReadyListener and appends its lines. scrollOffset is
 * the shared position: drags and flings move it and onDraw reads it. setup must run before any
 * append or draw, since both read settings.
 */
package com.valvorio.reader.tsdq.view.importweb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;

import app.reader.layout.PageLayout;
import app.reader.pages.ReadLine;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.internal.StringUtil;

/** 目前主要用于网络书籍 */
public class WebPartTextView extends View {

  public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  public final TextPaint boldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  public final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public final Paint scrollbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final RectF scrollbarRect = new RectF();

  public float scrollOffset = 0f;
  public float contentHeight = 0f;
  /**
   * In dp until the constructor scales it by density; this is the band below the last line where
   * statusText is drawn.
   */
  public float footerHeight = 40f;
  /**
   * Offset from a line's vertical middle to its text baseline, set in setup.
   */
  public float textBaseline;
  public float scrollbarWidth = 5f;

  public PartReadyListener partReadyListener;

  /**
   * Parts in display order; the last one is the base whose next URL gets fetched.
   */
  public final LinkedList<NetBookPart> loadedParts = new LinkedList<>();
  /**
   * All wrapped lines of all parts, flattened; entry i is drawn at content y = i * lineHeight.
   */
  public final List<PartLine> lines = new ArrayList<>();
  public PageLayout settings;

  /**
   * Footer text, replaced on load start, on load error and when no next chapter exists.
   */
  public String statusText = "正在加载下一章";

  /**
   * Must run on the UI thread, because onDraw reads lines and contentHeight there.
   */
  @MainThread
  public final void appendPart(NetBookPart part) {
    String title = part.getPartTitle();
    String content = part.getPartText();
    // Wraps to the page width minus both margins, for example 1080 - 2 × 48 = 984 pixels.
    List<ReadLine> lineList =
        ReadLine.layoutText(
            title, content, textPaint, settings.pageWidth - (settings.horizontalMargin * 2));

    List<PartLine> tempLines = new ArrayList<>();
    for (int i = 0; i < lineList.size(); i++) {
      ReadLine line = lineList.get(i);
      PartLine webLine = new PartLine(part, line);
      tempLines.add(webLine);
    }
    lines.addAll(tempLines);
    // lineHeight serves as the pixel height of one line here, e.g. 120 lines × 40 gives
    // contentHeight 4800.
    contentHeight = lines.size() * settings.lineHeight;
    loadedParts.add(part);
    postInvalidate();
  }

  /**
   * pageLayout must be non-null and part must be non-null, because appendPart reads both at once.
   */
  public void setup(PageLayout pageLayout, NetBookPart part, PartReadyListener listener) {
    this.partReadyListener = listener;
    this.settings = pageLayout;
    textPaint.setTextSize(settings.fontSize);
    textPaint.setColor(settings.pageColorTheme.textColor);
    boldPaint.setTextSize(settings.fontSize);
    boldPaint.setColor(settings.pageColorTheme.textColor);
    // The footer text is drawn at 60% of the body font size, for example 48 becomes 28.8.
    hintPaint.setTextSize(settings.fontSize * 0.6f);
    hintPaint.setColor(settings.pageColorTheme.infoColor);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    float height = fontMetrics.descent - fontMetrics.ascent;
    // Centers the glyph box on the line's middle. For example, ascent -30 and descent 8 give
    // height 38 and textBaseline 19 - 8 = 11, so the glyphs span middle - 19 to middle + 19.
    textBaseline = height / 2 - fontMetrics.descent;
    appendPart(part);
  }

  public WebPartTextView(Context context) {
    this(context, null);
  }

  public WebPartTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Field initializers run once super() returns, so gestureListener and scroller already exist
    // here.
    gestureDetector = new GestureDetector(context, gestureListener);
    textPaint.setTextAlign(Paint.Align.LEFT);
    boldPaint.setTextAlign(Paint.Align.LEFT);
    boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
    hintPaint.setTextAlign(Paint.Align.CENTER);
    scrollbarPaint.setColor(0xAA3333BB);
    // At density 3, the footer becomes 120 px and the scrollbar 15 px.
    float scale = getResources().getDisplayMetrics().density;
    footerHeight *= scale;
    scrollbarWidth *= scale;
  }

  /**
   * Runs inside the flatMap on the IO scheduler, so blocking work in parse stays off the UI
   * thread; an IOException becomes the Single's error and reaches onLoadError.
   */
  public static SingleSource<NetBookPart> fetchNextPart(NetBookPart base, Integer trigger) throws IOException {
    return base.picker.parse(base.getNextUrl());
  }

  /**
   * The largest allowed scrollOffset, for example 4800 + 120 - 1920 = 3000. It is negative when
   * the content is shorter than the view.
   */
  public static float getScrollMax(WebPartTextView self) {
    return (self.contentHeight + self.footerHeight) - self.getHeight();
  }

  /**
   * Holds one wrapped line for an entry in lines.
   */
  public class PartLine {
    public final ReadLine layout;

    public PartLine(NetBookPart part, ReadLine layout) {
      this.layout = layout;
    }
  }

  /**
   * Non-null while a next-part load is running; onPartLoaded, onLoadError and onDetachedFromWindow
   * clear it.
   */
  public Disposable loadSubscription;

  public final GestureDetector.SimpleOnGestureListener gestureListener =
      new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
          // A touch stops a running fling, so the content holds still under the finger.
          scroller.forceFinished(true);
          return super.onDown(e);
        }

        @Override
        public boolean onFling(
            MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // Mixes in 20% of the horizontal speed, so vx 1000 with vy 3000 gives 2600. It is
          // negated because a downward swipe (positive vy) must lower the offset toward 0.
          int vy = (int) (velocityX * 0.2f + velocityY * 0.8f);
          // Only the y range is open, from 0 to the scroll maximum; x is pinned to 0.
          scroller.fling(
              0,
              (int) scrollOffset,
              0,
              -vy,
              0,
              0,
              0,
              (int) getScrollMax(WebPartTextView.this));
          return true;
        }

        @Override
        public boolean onScroll(
            MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          // distanceY is positive when the finger moves up, which raises the offset. The result is
          // clamped to 0..max, and a negative max clamps to 0.
          scrollOffset =
              Math.max(
                  Math.min(
                      scrollOffset + distanceY, getScrollMax(WebPartTextView.this)),
                  0f);
          postInvalidate();

          // 滚动到底部附近时加载下一章
          // Fires when the offset is within one footer height of the bottom. The null check allows
          // only one load in flight.
          if (scrollOffset > getScrollMax(WebPartTextView.this) - footerHeight
              && loadSubscription == null) {
            // Returns null when no part has been appended.
            NetBookPart base = loadedParts.peekLast();
            if (base != null) {
              // With no next URL, no load starts and loadSubscription stays null, so the end text
              // is set again on every later scroll near the bottom.
              if (StringUtil.isBlank(base.getNextUrl())) {
                statusText = "已看完所有章节";
                postInvalidate();
              } else {
                // Fetches on IO, delivers on the main thread and runs onLoadStart as soon as it is
                // subscribed.
                loadSubscription =
                    Single.just(1)
                        .flatMap(trigger -> fetchNextPart(base, trigger))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> onLoadStart(disposable))
                        .subscribe(
                            nextPart -> onPartLoaded(base, nextPart),
                            throwable -> onLoadError(throwable));
              }
            }
          }
          return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          // Routes taps through performClick, so click listeners and accessibility see them.
          performClick();
          return true;
        }
      };

  public final GestureDetector gestureDetector;
  public final Scroller scroller =
      new Scroller(getContext(), new AccelerateDecelerateInterpolator());

  /**
   * Appends only while base is still the last part, so a result for an older base is not added a
   * second time. Clearing the marker afterwards lets the next scroll near the bottom start another
   * load.
   */
  public void onPartLoaded(NetBookPart base, NetBookPart part) {
    partReadyListener.onPartReady(part);

    NetBookPart lastPart = loadedParts.peekLast();
    if (lastPart == base) {
      appendPart(part);
    }
    loadSubscription = null;
  }

  public void onLoadStart(Disposable subscription) {
    statusText = "加载中，请稍等";
    postInvalidate();
  }

  public void onLoadError(Throwable throwable) {
    loadSubscription = null;
    // loadSubscription is now null, so the next scroll near the bottom retries the same base.
    statusText = "加载失败，下拉重新加载";
    postInvalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (settings != null && lines.size() != 0) {
      canvas.save();
      // Lets lines be drawn at content y = i * lineHeight; the translation moves them up by the
      // scroll amount.
      canvas.translate(0, -scrollOffset);

      int lineHeight = settings.lineHeight;
      int top = (int) Math.floor(scrollOffset);
      int startLine = Math.max(0, top / lineHeight);
      for (int i = startLine; i < lines.size(); i++) {
        PartLine l = lines.get(i);
        String text = l.layout.showData;
        if (text != null) {
          int lineTop = i * lineHeight;
          if (l.layout.type == ReadLine.LineType.title) {
            canvas.drawText(
                text, settings.horizontalMargin, lineTop + lineHeight / 2f + textBaseline,
                boldPaint);
          } else {
            canvas.drawText(
                text, settings.horizontalMargin, lineTop + lineHeight / 2f + textBaseline,
                textPaint);
          }
          // Stops after the first line drawn below the bottom edge. A line with null text is
          // neither drawn nor able to end the loop.
          if (lineTop > scrollOffset + getHeight()) {
            break;
          }
        }
      }

      // Drawn centered in the footer band below the last line.
      canvas.drawText(
          statusText,
          getWidth() / 2f,
          contentHeight + footerHeight / 2f,
          hintPaint);

      // 内容超过两屏时绘制滚动条
      float viewMax = getHeight();
      float elementMax = contentHeight + footerHeight;
      float ratio = viewMax / elementMax;
      // The thumb appears only when the view is under half the scrollable height. For example,
      // 1920 / 4920 gives a ratio of 0.39 and a thumb of about 749 px.
      if (ratio < 0.5f) {
        float thumbHeight = viewMax * ratio;
        // The added scrollOffset cancels the canvas translation, leaving scrollOffset × ratio on
        // screen: at offset 3000 the thumb runs from about 1170 to 1919.
        float position = scrollOffset + scrollOffset * ratio;
        scrollbarRect.set(
            getWidth() - scrollbarWidth, position, getWidth(), position + thumbHeight);
        // A radius of 100 fully rounds both ends of the narrow thumb.
        canvas.drawRoundRect(scrollbarRect, 100, 100, scrollbarPaint);
      }

      // Undoes the translation before onDraw returns.
      canvas.restore();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // A load still running when the view leaves the screen is dropped; a later scroll may start
    // it again.
    if (loadSubscription != null) {
      loadSubscription.dispose();
      loadSubscription = null;
    }
  }

  @Override
  public void computeScroll() {
    // While a fling runs, each frame takes the scroller's y and asks for another draw, and that
    // draw calls computeScroll again. Flings move the offset only here, so by themselves they
    // start no next-part load.
    if (scroller.computeScrollOffset()) {
      scrollOffset = scroller.getCurrY();
      postInvalidate();
    }
    super.computeScroll();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returns true so the view keeps getting the rest of each gesture after ACTION_DOWN.
    super.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    return true;
  }

  /**
   * Called on the main thread with each fetched part, before the view appends it.
   */
  public interface PartReadyListener {

    void onPartReady(NetBookPart part);
  }
}
