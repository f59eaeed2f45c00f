/*
 * Builds a horizontal book card from an inflated layout and fills it from a Book. The constructor
 * sizes the cover, texts and margins through designSize. Callers call setBook and then bind,
 * because bind reads only the book field. bind turns the book into name, score, intro, status and
 * at most one tag chip. It loads the cover with Glide unless the ImageView tag shows that URL is
 * already loaded. A tap opens DetailActivity for the current book, and does nothing while the book
 * is null.
 */
package com.valvorio.reader.tsdq.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.DetailActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.model.BookStatus;
import app.util.FormatUtil;
import app.core.common.base.ui.scale.ScreenScale;

import java.util.List;
import java.util.Locale;

/**
 * 左边是圆角封面，右边显示书名、分数、简介、连载状态和字数，以及第一个标签。
 */
public class BookBanner extends FrameLayout {
    public static final ScreenScale designSize = new ScreenScale(621, 1104);
    /**
     * Centre-crops the cover and then rounds its corners by scale(2). It is built once and shared
     * by every cover request in this class.
     */
    public static final RequestOptions coverOptions = RequestOptions.centerCropTransform()
            .apply(RequestOptions.bitmapTransform(new RoundedCorners(designSize.scale(2))));

    /**
     * Holds the child views looked up once after inflation, so bind can reach them without calling
     * findViewById again.
     */
    public static class BannerViews {
        public TextView name;
        public TextView score;
        public TextView desc;
        public TextView status;
        public ImageView cover;
        public LinearLayout tagContainer;

        public BannerViews(View root) {
            this.cover = root.findViewById(R.id.book_banner_img);
            this.name = root.findViewById(R.id.book_banner_name);
            this.score = root.findViewById(R.id.book_banner_score);
            this.desc = root.findViewById(R.id.book_banner_desc);
            this.status = root.findViewById(R.id.book_banner_status);
            this.tagContainer = root.findViewById(R.id.book_banner_tag_container);
        }
    }

    public BannerViews views;
    public Book book;

    public BookBanner(@NonNull Context context) {
        this(context, null);
    }

    public BookBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Padding is set in design units: 30 at the start side, 20 at the end and 12 top and
        // bottom.
        setPadding(designSize.scale(30), designSize.scale(12), designSize.scale(20), designSize.scale(12));
        setBackgroundResource(R.drawable.bg_book_banner);
        setClickable(true);
        setFocusable(true);

        // Inflating with this as root attaches the layout's children straight to the card, which
        // must happen before BannerViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.widget_book_banner, this);
        views = new BannerViews(this);

        // set size
        ViewGroup.LayoutParams lp = views.cover.getLayoutParams();
        // The cover's layout params are edited in place, before the first measure, so no
        // setLayoutParams call is needed.
        lp.width = designSize.scale(115);
        lp.height = designSize.scale(159);
        views.score.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(26));
        ((RelativeLayout.LayoutParams) views.score.getLayoutParams()).topMargin = designSize.scale(8);
        views.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(26));
        // This cast requires the name view to sit inside a RelativeLayout in widget_book_banner.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) views.name.getLayoutParams();
        rlp.setMargins(designSize.scale(30), designSize.scale(8), designSize.scale(2), designSize.scale(18));
        // Repeating 30 as the start margin keeps the same gap in right-to-left layouts.
        rlp.setMarginStart(designSize.scale(30));
        views.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(19));
        views.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(18));

        setOnClickListener(clickListener);
    }

    /**
     * Only stores the book and shows nothing yet. It returns this so calls chain as
     * setBook(book).bind().
     */
    public BookBanner setBook(Book book) {
        this.book = book;

        return this;
    }

    public void bind() {
        // These defaults are what a null book shows: empty texts and no tag, so the cover check
        // below falls through to the placeholder.
        String scoreText = "";
        String descText = "";
        String statusText = "";
        String nameText = "";
        String tag = null;

        // The do-while(false) lets the null case break straight to the shared setText calls below.
        do {
            if (book == null) {
                views.tagContainer.removeAllViews();
                break;
            }

            nameText = book.getName();
            if (book.getScore() != null) {
                // The score is divided by 100 and shown with one decimal: 856 becomes 8.6 and 850
                // becomes 8.5. A null score leaves the text empty.
                scoreText = String.format(Locale.CHINA, "%.1f分", book.getScore() / 100f);
            }
            // A null intro shows a fixed placeholder text instead.
            descText = (book.getIntro() == null) ? " 暂无简介" : book.getIntro();
            // Any exception from the status lookup falls back to the WRITE_OVER label, so the
            // status line always starts with a label.
            try {
                statusText = BookStatus.valueOf(book.getSerialStatus()).label;
            } catch (Exception e) {
                statusText = BookStatus.WRITE_OVER.label;
            }
            // The formatted word count follows the label after a single space.
            statusText = statusText + " " + FormatUtil.formatCount(book.getWordSize());
            // tag holds the cover URL, which is the same value later stored on the ImageView to
            // skip reloads.
            tag = book.getCover();
            // fill tags
            List<String> tags = book.tagList();
            int gap = designSize.scale(10);
            views.tagContainer.removeAllViews();
            // The i <= 0 bound stops after the first tag, so at most one chip is added, and an
            // empty list adds none.
            for (int i = 0; i < tags.size() && i <= 0; i++) {
                TextView tv = new TextView(getContext());
                tv.setText(tags.get(i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(18));
                // Vertical padding is 2 raw pixels, while horizontal padding uses the design-unit
                // gap.
                tv.setPadding(gap, 2, gap, 2);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(0xff999999);
                tv.setBackgroundResource(R.drawable.tag_border_gray);

                LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                tvlp.setMarginStart(designSize.scale(16));
                views.tagContainer.addView(tv, tvlp);
            }
        } while (false);

        views.name.setText(nameText);
        views.score.setText(scoreText);
        views.desc.setText(descText);
        views.status.setText(statusText);

        // If the ImageView already carries this cover URL, no new Glide request starts; the texts
        // above are still refreshed.
        if (tag != null && tag.equals(views.cover.getTag())) {
            return;
        }

        if (book == null) {
            Glide.with(this).load(Integer.valueOf(R.drawable.img_none)).apply(coverOptions).into(views.cover);
            // Clearing the tag makes the next bind with a book start a fresh load.
            views.cover.setTag(null);
        } else {
            Glide.with(this).load(tag).placeholder(R.drawable.img_none).error(R.drawable.img_none).apply(coverOptions).into(views.cover);
            views.cover.setTag(book.getCover());
        }
    }

    /**
     * The listener reads book at tap time, so a later setBook changes the target without
     * registering the listener again.
     */
    public final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (book == null) {
                return;
            }

            DetailActivity.start(getContext(), book);
        }
    };
}
