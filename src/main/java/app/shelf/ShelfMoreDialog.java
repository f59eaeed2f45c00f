package app.shelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Full-screen transparent popup for the shelf "more" menu. The caller adds the menu into
 * container with absolute RelativeLayout params; a tap outside the menu cancels the dialog.
 */
public class ShelfMoreDialog extends Dialog {
    public final RelativeLayout container;

    public ShelfMoreDialog(Context context) {
        // The translucent no-title theme keeps the shelf visible behind the menu.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        container = new RelativeLayout(context);
        // Menu views need click handling of their own, or taps on them reach the container and
        // cancel the dialog.
        container.setOnClickListener(v -> cancel());
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A full-screen window lets the container catch every tap outside the menu and measure
            // the caller's absolute params from the screen edges.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
