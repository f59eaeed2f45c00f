/*
 * Builds the top bar from an inflated layout holding a back icon, a left title, a centred title
 * and a right text. All are sized in design units and pushed below the status bar by top padding.
 * One foreground colour tints every child through applyColors. The background colour is recorded
 * so onDraw adds the bottom shadow only when that colour is fully opaque. Title setters turn null
 * into empty text, and click setters route listeners to the matching views.
 */
package com.valvorio.reader.tsdq.view.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.valvorio.reader.mfxszsdq.R;

import app.core.common.base.ui.scale.ScreenScale;

/**
 * 顶部栏：返回图标、标题、居中标题和右侧文本，背景完全不透明时绘制阴影。
 */
public class ValvorioAppBar extends FrameLayout {
    public static final ScreenScale designSize = new ScreenScale(621, 1104);
    /**
     * Bar height in pixels, used as the back icon's height. The status bar padding comes on top of
     * it.
     */
    public static final int barHeight = designSize.scale(58);

    public AppCompatImageView backIcon;
    public AppCompatTextView titleView;
    public AppCompatTextView centerTitleView;
    public AppCompatTextView rightTextView;
    public Drawable shadowDrawable;

    public int foregroundColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;

    public ValvorioAppBar(Context context) {
        this(context, null);
    }

    public ValvorioAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_app_bar, this);
        // Top padding equal to the status bar height moves every child below that strip.
        setPadding(0, ScreenScale.statusBarHeight, 0, 0);

        backIcon = findViewById(R.id.app_bar_back_icon);
        // The 5-unit top and bottom padding insets the back arrow inside its full-height touch
        // area.
        backIcon.setPadding(0, designSize.scale(5), 0, designSize.scale(5));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
        lp.width = designSize.scale(40);
        lp.height = barHeight;
        lp.setMarginStart(designSize.scale(10));

        titleView = findViewById(R.id.app_bar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(25));
        centerTitleView = findViewById(R.id.app_bar_centerTitle);
        centerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(25));
        rightTextView = findViewById(R.id.app_bar_right_text);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(25));

        // Loaded once and reused by every onDraw that draws the shadow.
        shadowDrawable = getResources().getDrawable(R.drawable.bg_shadow_bottom);

        // Applies the initial black foreground. The overridden setBackgroundColor then stores
        // white as the colour the shadow check reads.
        applyColors();
        setBackgroundColor(backgroundColor);
    }

    /**
     * 把前景色应用到图标和文字。
     */
    public final void applyColors() {
        // The back icon is tinted through its support tint list, while the three texts get the
        // colour directly.
        backIcon.setSupportImageTintList(ColorStateList.valueOf(foregroundColor));
        titleView.setTextColor(foregroundColor);
        centerTitleView.setTextColor(foregroundColor);
        rightTextView.setTextColor(foregroundColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any alpha below 255 skips the shadow, such as the partly faded bar driven by
        // DetailBgScrollView.
        int alpha = Color.alpha(backgroundColor);
        if (alpha != 255) {
            return;
        }
        // The shadow drawable is stretched over the whole bar, status bar padding included.
        shadowDrawable.setBounds(0, 0, getWidth(), getHeight());
        shadowDrawable.draw(canvas);
    }

    public void setBackTitle(String title) {
        if (title == null) {
            title = "";
        }
        titleView.setText(title);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour is stored before the super call so the next onDraw reads it. postInvalidate
        // requests that redraw, which adds or removes the shadow.
        backgroundColor = color;
        super.setBackgroundColor(color);
        postInvalidate();
    }

    public void setCenterTitle(String title) {
        if (title == null) {
            title = "";
        }
        centerTitleView.setText(title);
    }

    public void setForegroundColor(int color) {
        // An unchanged colour returns early, so repeated scroll updates with the same value do not
        // tint the views again.
        if (foregroundColor == color) {
            return;
        }

        foregroundColor = color;
        applyColors();
    }

    public void setOnBack(OnClickListener listener) {
        // Both the icon and the left title trigger the same back action.
        backIcon.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
    }

    public void setOnRight(OnClickListener listener) {
        // Only the right text view receives this listener.
        rightTextView.setOnClickListener(listener);
    }

    public void setRightTitle(String title) {
        if (title == null) {
            title = "";
        }
        rightTextView.setText(title);
    }
}
