package app.book.reader.core.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A transparent full-screen popup that shows a content view at an anchor; a tap beside the
 * content closes it.
 */
public class ReadMenuDialog extends Dialog {
    public final FrameLayout container;

    /**
     * The translucent theme shows what lies below. A tap outside the content lands on the
     * container, whose click listener cancels the dialog.
     */
    public ReadMenuDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        container = new FrameLayout(context);
        container.setOnClickListener(v -> cancel());
        setContentView(container);
    }

    /**
     * Places the content with its left, top, right or bottom edge at the given screen position;
     * -1 leaves that edge unset.
     */
    public void setContent(View content, int left, int top, int right, int bottom) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // content must have no parent yet, or addView throws. Each call adds one more view to the
        // container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.NO_GRAVITY;
        if (left != -1) {
            lp.gravity |= Gravity.START;
            lp.setMarginStart(left);
        } else if (right != -1) {
            lp.gravity |= Gravity.END;
            lp.setMarginEnd(metrics.widthPixels - right);
        }
        if (top != -1) {
            lp.gravity |= Gravity.TOP;
            lp.topMargin = top;
        } else if (bottom != -1) {
            lp.gravity |= Gravity.BOTTOM;
            lp.bottomMargin = metrics.heightPixels - bottom;
        }
        container.addView(content, lp);
    }
}
