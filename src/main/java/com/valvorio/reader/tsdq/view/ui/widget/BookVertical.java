/*
 * Shows a small book tile with cover, name, author and reader count, using the same design grid
 * and rounded-cover options as BookBanner. Callers set a book and then call bind. bind fills the
 * texts and reloads the cover only when its URL differs from the one stored in the ImageView tag.
 * A null book resets everything to the placeholder, and a tap opens DetailActivity for the current
 * book.
 */
package com.valvorio.reader.tsdq.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.DetailActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.core.common.base.ui.scale.ScreenScale;

/**
 * 显示封面、书名、作者和热度。
 */
public class BookVertical extends FrameLayout {
    public static final ScreenScale designSize = new ScreenScale(621, 1104);
    public static final RequestOptions coverOptions = RequestOptions.centerCropTransform()
            .apply(RequestOptions.bitmapTransform(new RoundedCorners(designSize.scale(2))));

    public ImageView cover;
    public TextView name;
    public TextView author;
    public TextView hot;

    public Book book;

    public BookVertical(Context context) {
        super(context);
    }

    public BookVertical(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Clickable and focusable, so the whole tile takes taps and focus.
        setBackgroundResource(R.drawable.bg_book_banner);
        setClickable(true);
        setFocusable(true);
        setPadding(0, 0, 0, 0);

        // Inflating with this as root attaches the layout's children straight to the tile, ready
        // for the lookups below.
        LayoutInflater.from(context).inflate(R.layout.widget_book_vertical, this);
        cover = findViewById(R.id.book_vertical_cover);
        name = findViewById(R.id.book_vertical_name);
        author = findViewById(R.id.book_vertical_author);
        hot = findViewById(R.id.book_vertical_hot);

        // The cover is 115 by 159 design units, the same size as the banner cover.
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.width = designSize.scale(115);
        lp.height = designSize.scale(159);

        // Text sizes are given in pixels computed by designSize, so they do not follow the system
        // font scale.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(18));
        ((LinearLayout.LayoutParams) name.getLayoutParams()).topMargin = designSize.scale(10);
        author.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(18));
        ((LinearLayout.LayoutParams) author.getLayoutParams()).topMargin = designSize.scale(4);
        hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, designSize.scale(15));
        ((LinearLayout.LayoutParams) hot.getLayoutParams()).topMargin = designSize.scale(4);

        setOnClickListener(clickListener);
    }

    public BookVertical setBook(Book book) {
        this.book = book;
        return this;
    }

    public void bind() {
        // A null book shows the placeholder, blanks all three texts and clears the tag, so the
        // next real book always loads.
        if (book == null) {
            Glide.with(this).load(Integer.valueOf(R.drawable.img_none)).apply(coverOptions).into(cover);
            name.setText("");
            author.setText("");
            hot.setText("");
            cover.setTag(null);
            return;
        }

        // The tag is cast to String. bind only ever sets it to a cover URL or null.
        String tag = (String) cover.getTag();
        // A load starts only when nothing is recorded or the URL changed. Rebinding the same book
        // keeps the current image instead of showing the placeholder again.
        if (tag == null || !tag.equals(book.getCover())) {
            Glide.with(this).load(book.getCover()).placeholder(R.drawable.img_none).error(R.drawable.img_none).apply(coverOptions).into(cover);
            cover.setTag(book.getCover());
        }

        name.setText(book.getName());
        author.setText(book.getAuthor());
        // A null reader count shows nothing; for example, 1200 shows as 1200 followed by the heat
        // suffix.
        Integer hotValue = book.getReaderCount();
        hot.setText((hotValue == null) ? "" : hotValue + "热度");
    }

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
