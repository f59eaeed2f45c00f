package app.core.common.base.ui.scale;

/**
 * Screen metrics and design-size scaling. {@link #init} (ReaderApplication.onCreate) stores the
 * display size and status bar height once (the density is not needed: design units scale with the
 * screen width); an instance maps lengths given on a design layout (621 x 1104 everywhere in the
 * app) to pixels in proportion to the screen width, so 621 design units are the full screen width.
 */
public class ScreenScale {
    /** Display width and height in px. */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    /**
     * Layouts run behind the status bar (ValvorioAppBar pads its top by statusBarHeight), so the
     * space taken by the status bar is the offset before the reader's header (PageView) and the
     * extra height over the app bar on the detail screen (DetailActivity's scroll range ends at
     * ValvorioAppBar.barHeight + extraBottom).
     */
    public static int topOffset;
    public static int extraBottom;

    /**
     * Must run before any scale call. Until then screenWidth is 0 and every scaled length comes
     * out 0.
     */
    public static void init(int widthPx, int heightPx, int statusBarHeightPx, float screenDensity) {
        screenWidth = widthPx;
        screenHeight = heightPx;
        statusBarHeight = statusBarHeightPx;
        topOffset = statusBarHeightPx;
        extraBottom = statusBarHeightPx;
    }

    private final int designWidth;

    public ScreenScale(int designWidth, int designHeight) {
        this.designWidth = designWidth;
    }

    /** Design units to px, rounded; uses the screen width at call time. */
    public int scale(int value) {
        // The float keeps the fraction until rounding. On a 1080 px screen, scale(100) =
        // round(173.9) = 174, where int division would give 173.
        return Math.round(value * (float) screenWidth / designWidth);
    }
}
