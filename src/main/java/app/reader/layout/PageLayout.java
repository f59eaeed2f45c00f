/*
 * Computes reader page geometry from the view size and resources, and keeps font size, line
 * spacing, colour theme and page animation loaded from ReaderStore. The constructor reads stored
 * settings with defaults, then derives line height and horizontal margin; setFontSize and
 * setPageAnimation store a new setting and refresh what depends on it. Content width and height
 * are recomputed on each call from the current fields.
 */
package app.reader.layout;

import android.content.res.Resources;

import com.valvorio.reader.mfxszsdq.R;

import app.store.db.ReaderStore;
import app.reader.config.PageAnimationType;
import app.reader.config.PageColorTheme;

public class PageLayout {
    public final float density;
    public final int pageWidth;
    public final int pageHeight;
    public final int statusBarHeight;
    public final int bottomBarHeight;
    public final int topBarHeight;
    public final int horizontalPadding;
    public int horizontalMargin;
    /**
     * 行间距系数
     */
    public float lineHeightScale;
    public int fontSize;
    /** 行高（字号乘以行间距系数）*/
    public int lineHeight;
    public PageColorTheme pageColorTheme;
    public PageAnimationType pageAnimation;

    public PageLayout(int pageWidth, int pageHeight, Resources resources) {
        try {
            // A missing or unknown stored name makes valueOf throw, so the catch falls back to
            // color1.
            this.pageColorTheme = PageColorTheme.valueOf(ReaderStore.getString("page_color_theme", ""));
        } catch (Exception e) {
            this.pageColorTheme = PageColorTheme.color1;
        }
        //动画
        try {
            // Same fallback, here to cover.
            this.pageAnimation = PageAnimationType.valueOf(ReaderStore.getString("page_animation_type", ""));
        } catch (Exception e) {
            this.pageAnimation = PageAnimationType.cover;
        }


        this.pageWidth = pageWidth;//宽度
        this.pageHeight = pageHeight;//高度

        this.density = resources.getDisplayMetrics().density;

        this.statusBarHeight = ReaderStore.getStatusBarHeight(resources);
        this.bottomBarHeight = resources.getDimensionPixelSize(R.dimen.read_page_bottom_bar_height);
        this.topBarHeight = resources.getDimensionPixelSize(R.dimen.read_page_top_bar_height);

        this.horizontalPadding = resources.getDimensionPixelSize(R.dimen.read_page_h_padding);
        this.fontSize = ReaderStore.getInt("page_font_size", resources.getDimensionPixelSize(R.dimen.read_page_text_size_default));
        this.lineHeightScale = ReaderStore.getFloat("height_scale_font", 1.8f);
        // Runs only after fontSize and lineHeightScale are read, since lineHeight derives from
        // both: 40 px at 1.8 gives 72.
        updateLineHeight();

        // 计算边距
        this.horizontalMargin = (pageWidth - horizontalPadding * 2) % fontSize / 2 + horizontalPadding;
    }

    public void setFontSize(int sp) {
        // Takes sp and stores pixels: at density 3, 16 sp becomes 48 px.
        this.fontSize = Math.round(density * sp);
        ReaderStore.prefs.edit().putInt("page_font_size", this.fontSize).apply();

        // 计算边距
        this.horizontalMargin = (this.pageWidth - this.horizontalPadding * 2) % this.fontSize / 2 + this.horizontalPadding;
        // The margin above centres whole glyph columns: width 1080, padding 40 and font 48 leave
        // 1000 % 48 = 40, so the margin is 20 + 40 = 60.
        updateLineHeight();
    }

    /**
     * 根据字号和行间距系数重新计算行高
     */
    public final void updateLineHeight() {
        this.lineHeight = (int) (fontSize * lineHeightScale);
    }

    public int getContentHeight() {
        // Height left for text after the status, top and bottom bars.
        return this.pageHeight - this.topBarHeight - this.bottomBarHeight-this.statusBarHeight;
    }

    public int getContentWidth() {
        // With the example above, 1080 - 120 = 960, exactly 20 glyphs of 48 px.
        return this.pageWidth - this.horizontalMargin * 2;
    }

    /** 设置阅读动画*/
    public void setPageAnimation(PageAnimationType animation) {
        this.pageAnimation = animation;
        ReaderStore.putString("page_animation_type", animation.name());
    }
}
