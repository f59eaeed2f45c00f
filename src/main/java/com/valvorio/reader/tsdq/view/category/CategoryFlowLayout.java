/*
 * A single-select row-wrapping tag view with optional delete mode and vertical drag scrolling.
 * setTags inflates one tag per string through addTagView, styles it from the fields read in the
 * two-argument constructor, and wires a click handler that either removes the tag and rebuilds, or
 * moves the one selection and reports it to an OnTagSelectedListener. onMeasure places children
 * left to right, wrapping when a row is full, and stores each child's box in childRects, which
 * onLayout applies by index. The touch handlers scroll the content with scrollTo when its height
 * exceeds the view's height.
 */
package com.valvorio.reader.tsdq.view.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvorio.reader.mfxszsdq.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryFlowLayout extends ViewGroup {

    public CategoryFlowLayout(Context context) {
        this(context, null);
    }

    public CategoryFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Indices are the R.styleable.KingoitFlowLayout_* positions. Dimensions arrive in pixels, so
        // textSize, cornerRadius and strokeWidth are all px, with defaults of 16, 40 and 4 px.
        // Attributes are read only on this path, not in the three-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KingoitFlowLayout);
        textSize = typedArray.getDimension(R.styleable.KingoitFlowLayout_kfl_textSize, 16f);
        textColor = typedArray.getColor(R.styleable.KingoitFlowLayout_kfl_textColor, Color.parseColor("#000000"));
        textColorResId = typedArray.getResourceId(R.styleable.KingoitFlowLayout_kfl_textColorStateList, 0);
        cornerRadius = typedArray.getDimension(R.styleable.KingoitFlowLayout_kfl_cornerRadius, 40);
        strokeColor = typedArray.getColor(R.styleable.KingoitFlowLayout_kfl_strokeColor, Color.parseColor("#ADAFB3"));
        backgroundColor = typedArray.getColor(R.styleable.KingoitFlowLayout_kfl_backgroundColor, Color.parseColor("#ffffff"));
        backgroundColorResId = typedArray.getResourceId(R.styleable.KingoitFlowLayout_kfl_backgroundColorStateList, 0);
        strokeWidth = typedArray.getDimension(R.styleable.KingoitFlowLayout_kfl_strokeWidth, 4);//4px
        deleteIconTint = typedArray.getColor(R.styleable.KingoitFlowLayout_kfl_deleteIconTint, 0xff888888);
    }

    /**
     * These public style fields are read only when a tag is built in addTagView, so changing them
     * after setTags affects only tags added later.
     */
    public float textSize;
    public int textColor;
    public int textColorResId;
    public float cornerRadius;
    public int strokeColor;
    public int backgroundColor;
    public int backgroundColorResId;
    public float strokeWidth;
    public int deleteIconTint;
    /**
     * Read twice: when a tag is built, to show or hide its delete icon, and when a tag is clicked,
     * to choose between removing and selecting.
     */
    public boolean deleteMode;


    /**
     * Reads no attributes, so when called directly the style fields keep Java defaults (0 for
     * sizes and colors), giving zero-size text and a transparent stroke and fill.
     */
    public CategoryFlowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void addTagView(LayoutInflater layoutInflater, String value) {
        // Because this is passed as parent with attachToRoot false, the inflater asks
        // generateLayoutParams for the params, so each tag gets MarginLayoutParams, which
        // onMeasure casts to.
        View tagView = layoutInflater.inflate(R.layout.category_flow_layout, this, false);
        ImageView delete = tagView.findViewById(R.id.delete);
        delete.setVisibility(deleteMode ? VISIBLE : GONE);
        if(Build.VERSION.SDK_INT >= 21) {
            delete.setImageTintList(ColorStateList.valueOf(deleteIconTint));
        }
        TextView textView = tagView.findViewById(R.id.value);
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        // setTextSize takes sp, so the pixel value is divided by scaledDensity to get the same
        // pixel size back; e.g. textSize 48 px with scaledDensity 3 becomes 16 sp, which renders
        // at 48 px.
        textView.setTextSize(textSize / scaledDensity);// 文字大小
        if (textColorResId != 0) {
            textView.setTextColor(this.getResources().getColorStateList(textColorResId));
        } else {
            textView.setTextColor(textColor); //文字颜色
        }
        // Padding values are raw pixels and do not scale with density.
        textView.setPadding(40, 12, 40, 12); //TextView的内边距
        textView.setText(value);

        GradientDrawable drawable = new GradientDrawable();  //shape
        drawable.setCornerRadius(this.cornerRadius);  //corners半径
        drawable.setStroke((int) this.strokeWidth, this.strokeColor);

        if (backgroundColorResId != 0) {
            ColorStateList backgroundColorStateList = this.getResources().getColorStateList(backgroundColorResId);
            // The colour state list is applied only on API 21 and above; on older versions this
            // branch sets no fill on the shape.
            if(Build.VERSION.SDK_INT >= 21) {
                drawable.setColor(backgroundColorStateList);  //为shape着色
            }
        } else {
            drawable.setColor(backgroundColor);
        }

        // The shape goes on the TextView, while selection is set on the inflated root; a ViewGroup
        // passes setSelected down to its children, so state-list colours on the text and
        // background follow the root's state.
        textView.setBackgroundDrawable(drawable);
        addView(tagView);
    }

    /**
     * 构造所有的tag界面
     *
     * @param tags 标签
     */
    public void setTags(final List<String> tags, final OnTagSelectedListener listener) {

        removeAllViews();// 先批量删除，以防万一，避免检查是否有冗余view
        // Clearing here keeps selectedTags in step with the rebuilt children; with an empty list
        // nothing is selected and no clicks can occur.
        selectedTags.clear();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            addTagView(layoutInflater, tag);
            // The first tag starts selected, so selectedTags holds exactly one entry whenever tags
            // is non-empty.
            if (i == 0) {
                getChildAt(i).setSelected(true);
                selectedTags.add(tags.get(0));
            }
            // Child index and list index match because every setTags call rebuilds all children in
            // list order.
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first element equal to the clicked text from the caller's own
                    // list, then rebuilds everything, which also resets the selection to the new
                    // first tag; the listener is not called here.
                    if(isDeleteMode()) {
                        tags.remove(tag);
                        setTags(tags, listener);
                        return;
                    }
                    View tagView = getChildAt(position);
                    // Clicking the selected tag deselects it, but selectedTags keeps that tag, so
                    // the loop below selects it again; clicking another tag makes it the single
                    // entry. At least one tag therefore stays selected.
                    tagView.setSelected(!tagView.isSelected());//只单选
                    if (tagView.isSelected()) {
                        selectedTags.clear();
                        selectedTags.add(tags.get(position));
                    }
                    listener.onTagSelected(tag, selectedTags);
                    // Matching is by string equality, so duplicate tag strings are all shown
                    // selected together.
                    for (int i = 0; i < tags.size(); i++) {//设置tag复原和选中的样式
                        if (selectedTags.get(0).equals(tags.get(i))) {
                            getChildAt(i).setSelected(true);
                        } else {
                            getChildAt(i).setSelected(false);
                        }
                    }
                }
            });

        }
    }

    //选中的tags集合
    public List<String> selectedTags = new ArrayList<>();

    //接口，回调传出去点击的对象和选中的tags集合
    public interface OnTagSelectedListener {
        void onTagSelected(String tag, List<String> mSelectedTags);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }


    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Filled by onMeasure in child order and read by onLayout by the same index, so the two must
     * see the same child count.
     */
    public List<ChildBounds> childRects = new ArrayList<>();  //存放每个子view的位置

    /**
     * Bounds exclude the child's margins and are in this view's coordinates, padding included.
     */
    public class ChildBounds {  //子view的位置
        public int left;
        public int top;
        public int right;
        public int bottom;

        public ChildBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Lets XML-inflated children carry margins, which onMeasure relies on when it casts every
     * child's params.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row may use the spec width minus horizontal padding; rows grow as tall as their
        // tallest child, and the final height is the sum of row heights.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);  //ViewGroup解析到的宽
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);


        int childCount = getChildCount();

        childRects.clear();

        int widthSize = 0;  //当前行的宽度
        int heightSize = 0;  //当前行的高度

        int maxWidth = 0;  //最大行宽
        int maxHeight = 0;  //已排行的累计高度


        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams marginLayoutParams =
                    (MarginLayoutParams) childView.getLayoutParams();  //widget的布局参数
            int childWidth = childView.getMeasuredWidth() + marginLayoutParams.leftMargin
                    + marginLayoutParams.rightMargin;
            int childHeight = childView.getMeasuredHeight() + marginLayoutParams.topMargin
                    + marginLayoutParams.bottomMargin;

            // E.g. with 500 px available and children 200, 200 and 150 px wide: the first two fit
            // (200, then 400), the third would reach 550 and so starts a new row. A first child
            // wider than the row also takes this branch, but heightSize is still 0 so it stays at
            // the top.
            if (widthSize + childWidth > measuredWidth - getPaddingLeft() - getPaddingRight()) {  // 换行
                maxWidth = Math.max(maxWidth, widthSize);  //横向最大宽度
                maxHeight += heightSize;   //累加上一行的高度

                // The new row starts at the left padding, with its top below all finished rows.
                childRects.add(new ChildBounds(getPaddingLeft() + marginLayoutParams.leftMargin,
                        maxHeight + marginLayoutParams.topMargin + getPaddingTop(),
                        getPaddingLeft() + childWidth - marginLayoutParams.rightMargin,
                        maxHeight + childHeight - marginLayoutParams.bottomMargin + getPaddingTop()));  //放入新一行的第一个元素

                heightSize = childHeight;
                widthSize = childWidth;
            } else {   //无需换行
                childRects.add(new ChildBounds(getPaddingLeft() + widthSize + marginLayoutParams.leftMargin,
                        maxHeight + marginLayoutParams.topMargin + getPaddingTop(),
                        getPaddingLeft() + widthSize + childWidth - marginLayoutParams.rightMargin,
                        maxHeight + childHeight - marginLayoutParams.bottomMargin + getPaddingTop()));

                // Row height is the tallest child so far; widthSize becomes the next child's x
                // offset.
                heightSize = Math.max(heightSize, childHeight);
                widthSize += childWidth;
            }

            // The last row is never closed by a wrap, so its width and height are added here; with
            // no children both totals stay 0.
            if (i == childCount - 1) {  //时刻保存高度和宽度
                maxWidth = Math.max(widthSize, maxWidth);
                maxHeight += heightSize;
            }
        }

        // For EXACTLY or UNSPECIFIED the spec size is kept unchanged.
        if (widthMode == MeasureSpec.AT_MOST) {  //如果是wrap_content，设置为我们计算的值
            measuredWidth = maxWidth + getPaddingLeft() + getPaddingRight();
        }

        int finalHeight;
        if (heightMode == MeasureSpec.AT_MOST) {  //如果是wrap_content，设置为我们计算的值
            finalHeight = maxHeight + getPaddingTop() + getPaddingBottom();
        } else {
            finalHeight = measuredHeight;
        }

        // viewHeight is the spec size, not finalHeight; under EXACTLY contentHeight is raised to
        // at least viewHeight, so only content taller than the parent's size turns scrolling on.
        contentHeight = maxHeight + getPaddingTop() + getPaddingBottom();
        viewHeight = measuredHeight;


        if (heightMode == MeasureSpec.EXACTLY) {
            contentHeight = Math.max(viewHeight, contentHeight);
        }


        scrollable = contentHeight > viewHeight;
        setMeasuredDimension(measuredWidth, finalHeight);

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            ChildBounds position = childRects.get(i);
            childView.layout(position.left, position.top, position.right, position.bottom);
        }
    }

    public int viewHeight;   //viewGroup高度
    public int contentHeight;  //所有item高度
    public boolean scrollable;
    public int touchStartY;
    public int dragOffset;
    public int scrollOffset = 0;
    public boolean dragging;
    public int lastTouchY = 0;
    /**
     * In pixels, not density-scaled.
     */
    public int touchSlop = 10;
    public boolean intercepted;
    public boolean downPending;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Decides whether a vertical drag should be taken from the children; once this returns
        // true, the framework sends the rest of the gesture to onTouchEvent.
        int y = (int) ev.getY();

        boolean result = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPending = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta;

                // The first MOVE after DOWN only records a reference y; later MOVEs measure from
                // that fixed point, so interception happens once total travel exceeds touchSlop,
                // e.g. 11 px.
                if (downPending) {
                    delta = 0;
                    lastTouchY = y;
                } else {
                    delta = y - lastTouchY;
                }

                downPending = false;

                int distance = Math.abs(delta);
                if (distance > touchSlop) {
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Saved for onTouchEvent, which scrolls only for a gesture taken here.
        intercepted = result;

        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Without overflow or interception the event is handled as a plain view click.
        if (!scrollable || !intercepted) {
            return super.onTouchEvent(event);
        }

        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                // The first intercepted MOVE sets the drag origin; later MOVEs scroll to the
                // committed offset plus the distance dragged upward.
                if (!dragging) {
                    touchStartY = y;
                    dragging = true;
                } else {
                    dragOffset = touchStartY - y;
                    scrollTo(0, scrollOffset + dragOffset);  //需要在onTouchEvent设置，而不能在onInterceptTouchEvent
                }

                break;
            case MotionEvent.ACTION_UP:

                // The drag is committed and clamped to 0..contentHeight-viewHeight; e.g.
                // viewHeight 400, contentHeight 600, offset 150 plus a 100 px drag gives 250,
                // which is pulled back to 200.
                scrollOffset += dragOffset;
                if (scrollOffset < 0) {  //回弹效果
                    scrollTo(0, 0);
                    scrollOffset = 0;
                } else if (scrollOffset + viewHeight > contentHeight) {
                    scrollTo(0, contentHeight - viewHeight);
                    scrollOffset = contentHeight - viewHeight;
                }

                dragging = false;

                break;
        }

        return super.onTouchEvent(event);
    }
}
