package app.reader.core.common.view.ui.floating.window;

import android.widget.FrameLayout;

/**
 * The floating mini player over other screens: only the visibility the listening screen sets
 * (hidden while it shows). Nothing in the app creates its view, so container stays null.
 */
public class FloatWindow {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final FloatWindow instance = new FloatWindow();

    public int visibility;
    public FrameLayout container;

    public static FloatWindow getInstance() {
        return instance;
    }
}
