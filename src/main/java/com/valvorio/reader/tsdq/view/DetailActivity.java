package com.valvorio.reader.tsdq.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.DetailBgScrollView;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.store.db.ReaderStore;
import app.model.SourceType;
import app.util.FormatUtil;
import app.core.common.base.ui.scale.ScreenScale;

import app.store.BookShelfStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.log.Logger;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends BaseActivity {

    /**
     * Design canvas of 621 by 1104: every size on this page is written in units of that canvas and
     * passed through scale() before being used as a pixel value, including text sizes set with
     * COMPLEX_UNIT_PX.
     */
    public final static ScreenScale designScale = new ScreenScale(621, 1104);

    /**
     * Decoded from the intent in onCreate and read by the click handler, the bottom bar and
     * onActivityResult, so it is only usable after onCreate has run.
     */
    public Book book;
    /**
     * Shelf state for this book, fetched in onCreate and again in every onResume; the click
     * handler and onActivityResult change and save this same object.
     */
    public BookRecord bookRecord;

    public ValvorioAppBar appBar;

    /**
     * 顶部操作区域距离顶部的位置
     */
    public final int topPadding = designScale.scale(126);
    /**
     * 水平方向的左右边距
     */
    public final int horizontalPadding = designScale.scale(20);

    public String copyright = null;

    public String lawNotice = null;

    /**
     * Stays 0 when the book has no reader count, and that 0 also forces the shown score to 5.0.
     */
    public int scoreUserCount = 0;

    /**
     * Rating text from FormatUtil, or "5.0" as the fallback; it must parse as a float because the
     * star row is built from it.
     */
    public String score;

    /**
     * Five drawable ids, one per star from left to right, filled in onCreate and applied in order
     * to score_part_1 through score_part_5.
     */
    public List<Integer> starIcons = new ArrayList<>(5);

    /**
     * Serialises the book to JSON under the "book" extra that onCreate reads back; a null book is
     * only logged and no screen is opened.
     */
    public static void start(Context context, Book book) {
        if (book == null) {
            Logger.error("start activity, fail by no book data.");
            return;
        }
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("book", new Gson().toJson(book));
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a result with request code 4096, RESULT_OK and non-null data is handled; a missing
        // or negative "chapter" extra leaves the record unchanged.
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK && data != null) {
            int jumpChapter = data.getIntExtra("chapter", -1);
            if (jumpChapter >= 0) { // jump to chapter content, then open read.
                // The chapter is written into the record and stored before ReadActivity starts, so
                // the stored record already holds the chosen chapter when the reader launches.
                bookRecord.setRecordChapter(jumpChapter);
                ReaderStore.daoSession
                        .getBookRecordDao()
                        .insertOrReplace(bookRecord);
                ReadActivity.start(this, book);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Depends on the JSON extra written by start(); the shelf record is then looked up for the
        // decoded book.
        String bookJson = getIntent().getStringExtra("book");
        book = new Gson().fromJson(bookJson, Book.class);
        bookRecord = BookShelfStore.getBookRecord(book);

        if (SourceType.FILE.name().equals(book.getSourceType())) {
            copyright = "用户私有文件";
            lawNotice = "文件由用户导入，本应用仅提供文件浏览和播报功能。";
        } else {
            copyright = book.getCopyright();
            if (copyright != null) {
                copyright = copyright.replaceAll("[:：]", "").replaceAll("版权所有", "");
                lawNotice = String.format(Locale.CHINA, getResources().getString(R.string.copyright_law_mod),
                        copyright, getResources().getString(R.string.app_config_company), getResources().getString(R.string.app_config_qq));
            }
        }

        // 评分人数统计，每11111个阅读人评分统计数加一，范围10~100000，取到边界值时再加上0~10的随机数
        scoreUserCount = 0;
        if (book.getReaderCount() != null) {
            // Integer division example: 5,000,000 readers give 5,000,000 / 11111 = 450, which lies
            // inside the range and stays 450. 50,000 readers give a quotient of 4, which is raised
            // to 10; that is the boundary, so a random 0 to 10 is added.
            scoreUserCount = Math.max(10, book.getReaderCount() / 11111);
            scoreUserCount = Math.round(Math.min(scoreUserCount, 100000));
            if (scoreUserCount == 10 || scoreUserCount == 100000) {
                scoreUserCount += Math.round(Math.random() * 10);
            }
        }
        // 评分
        score = FormatUtil.formatRating(book.getScore());
        // With no reader count (scoreUserCount 0) or no formatted rating, the page shows 5.0 as
        // the score.
        if (scoreUserCount == 0 || score == null) {
            score = "5.0";
        }

        // Stars cover a 10-point scale, two points each: star i is full at 2(i+1) and half at
        // 2(i+1)-1. A score of 7.3 gives full, full, full, half (7.3 >= 7), empty; the 5.0
        // fallback gives full, full, half, empty, empty.
        float scoreFloat = Float.parseFloat(score);
        for (int i = 0; i < 5; ++i) {
            if (scoreFloat >= (i + 1) * 2) {
                starIcons.add(R.drawable.svg_icon_star_fill);
            } else if (scoreFloat >= (i + 1) * 2 - 1) {
                starIcons.add(R.drawable.svg_icon_star_half);
            } else {
                starIcons.add(R.drawable.svg_icon_star);
            }
        }

        // 底部操作区域
        updateBottomBar();

        // 背景图片
        ImageView vBgImg = findViewById(R.id.activity_detail_img_bg);
        // The blurred cover fills the page background, with plain grey shown until it loads; the
        // same cover loads again below, sharp and with rounded corners.
        Glide.with(this)
                .load(book.getCover())
                .placeholder(new ColorDrawable(Color.GRAY))
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(66, 6)))
                .into(vBgImg);

        // 顶部区域
        View vTopModule = findViewById(R.id.detail_top_module);
        // The top block is inset by the scaled side margin and pushed down by topPadding, leaving
        // room for the app bar over the blurred background.
        vTopModule.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);

        // 书封图
        ImageView vBookImg = findViewById(R.id.detail_book_img);
        // The cover size is set directly on the existing layout params; the height set here is
        // also read further down for the scroll threshold.
        ViewGroup.MarginLayoutParams bookImgLp = (ViewGroup.MarginLayoutParams) vBookImg.getLayoutParams();
        bookImgLp.width = designScale.scale(169);
        bookImgLp.height = designScale.scale(234);
        Glide.with(this)
                .load(book.getCover())
                .placeholder(R.drawable.img_none)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(designScale.scale(4))))
                .into(vBookImg);

        // 圆角的零界点
        int circularRoundHeightBase = topPadding + (int) (bookImgLp.height * 0.72f);
        // The threshold is scale(126) plus 72% of the scaled cover height, about three quarters of
        // the way down the cover. It and the app bar height plus ScreenScale.extraBottom are the
        // two bounds given to the scroll view, whose scroll events go to scrollListener.
        DetailBgScrollView vScrollLayout = findViewById(R.id.activity_detail_main);
        vScrollLayout.setScrollRange(circularRoundHeightBase, ValvorioAppBar.barHeight + ScreenScale.extraBottom);
        vScrollLayout.setOnScrollListener(scrollListener);

        TextView vBookName = findViewById(R.id.detail_book_name);
        vBookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(27));
        vBookName.setText(book.getName());
        ViewGroup.MarginLayoutParams vBookNameLp = (ViewGroup.MarginLayoutParams) vBookName.getLayoutParams();
        vBookNameLp.setMarginStart(designScale.scale(19));
        vBookNameLp.topMargin = designScale.scale(6);

        LinearLayout vBookTagList = findViewById(R.id.detail_book_tag_list);
        ViewGroup.MarginLayoutParams tagListLp = (ViewGroup.MarginLayoutParams) vBookTagList.getLayoutParams();
        tagListLp.topMargin = designScale.scale(16);
        tagListLp.height = designScale.scale(30);
        // tagList() must return a list, not null; an empty list hides the whole tag row.
        List<String> tags = book.tagList();
        if (tags.size() == 0) {
            vBookTagList.setVisibility(View.GONE);
        } else {
            int tagPadding = designScale.scale(12);
            for (int i = 0; i < tags.size(); ++i) {
                // Only indices 0 to 3 are added, so with six tags the fifth and sixth are dropped.
                if (i > 3) {
                    // max 4 tag
                    break;
                }
                TextView tagElement = new TextView(this);
                tagElement.setText(tags.get(i));
                tagElement.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(17));
                // Vertical padding here is 2 raw pixels and is not passed through designScale like
                // the other sizes.
                tagElement.setPadding(tagPadding, 2, tagPadding, 2);
                tagElement.setGravity(Gravity.CENTER_VERTICAL);
                tagElement.setTextColor(Color.WHITE);
                tagElement.setBackgroundResource(R.drawable.tag_border_fff);
                LinearLayout.LayoutParams tagElementLp
                        = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tagElementLp.setMarginEnd(designScale.scale(16));
                vBookTagList.addView(tagElement, tagElementLp);
            }
        }

        TextView vBookWordSize = findViewById(R.id.detail_book_word_size);
        vBookWordSize.setText(FormatUtil.formatCount(book.getWordSize()));
        vBookWordSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(17));
        ViewGroup.MarginLayoutParams vBookWordSizeLp = (ViewGroup.MarginLayoutParams) vBookWordSize.getLayoutParams();
        vBookWordSizeLp.topMargin = vBookWordSizeLp.bottomMargin = designScale.scale(16);

        TextView vBookAuthor = findViewById(R.id.detail_book_author);
        vBookAuthor.setText(book.getAuthor());
        vBookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(17));

        TextView vBookScore = findViewById(R.id.detail_book_score);
        vBookScore.setText(score);
        vBookScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(22));
        ViewGroup.MarginLayoutParams scoreLp = (ViewGroup.MarginLayoutParams) vBookScore.getLayoutParams();
        scoreLp.topMargin = designScale.scale(33);
        scoreLp.height = designScale.scale(36);

        LinearLayout vScoreBar = findViewById(R.id.detail_score_bar);
        ViewGroup.MarginLayoutParams scoreBarLp = (ViewGroup.MarginLayoutParams) vScoreBar.getLayoutParams();
        scoreBarLp.height = designScale.scale(25);
        scoreBarLp.setMarginStart(designScale.scale(8));

        // The five star views take starIcons by index; the loop above always produces exactly five
        // entries.
        List<AppCompatImageView> scorePartViews = new ArrayList<>();
        scorePartViews.add(findViewById(R.id.score_part_1));
        scorePartViews.add(findViewById(R.id.score_part_2));
        scorePartViews.add(findViewById(R.id.score_part_3));
        scorePartViews.add(findViewById(R.id.score_part_4));
        scorePartViews.add(findViewById(R.id.score_part_5));
        for (int i = 0; i < 5; ++i) {
            scorePartViews.get(i).setBackgroundResource(starIcons.get(i));
            scorePartViews.get(i).getLayoutParams().width = designScale.scale(25);
        }

        TextView vScoreUserCount = findViewById(R.id.score_user_count);
        vScoreUserCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(17));
        ViewGroup.MarginLayoutParams vScoreUserCountLp = (ViewGroup.MarginLayoutParams) vScoreUserCount.getLayoutParams();
        vScoreUserCountLp.topMargin = designScale.scale(12);
        // Every letter 'n' in the tip string is replaced by the count, so that letter must appear
        // in the resource only where the number goes.
        vScoreUserCount.setText(getResources().getString(R.string.tip_score_user_number).replace("n", "" + scoreUserCount));

        // 阅读人次
        String[] countFields = FormatUtil.splitCount(book.getReaderCount());
        // splitCount returns the number at index 0 and its unit at index 1; they go into separate
        // views with different text sizes.
        TextView vReaderCountValue = findViewById(R.id.detail_reader_count_value);
        vReaderCountValue.setText(countFields[0]);
        vReaderCountValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(22));
        ViewGroup.MarginLayoutParams vReaderCountValueLp = (ViewGroup.MarginLayoutParams) vReaderCountValue.getLayoutParams();
        vReaderCountValueLp.height = designScale.scale(36);
        TextView vReaderCountUnit = findViewById(R.id.detail_reader_count_unit);
        vReaderCountUnit.setText(countFields[1]);
        vReaderCountUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(14));
        ViewGroup.MarginLayoutParams vReaderCountUnitLp = (ViewGroup.MarginLayoutParams) vReaderCountUnit.getLayoutParams();
        vReaderCountUnitLp.setMarginStart(designScale.scale(2));

        TextView vReaderCountTip = findViewById(R.id.detail_reader_count_tip);
        vReaderCountTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(17));

        // 追读人次
        countFields = FormatUtil.splitCount(book.getReaderFollow());
        // The same split is done for the follow count, reusing the countFields array.
        TextView vReadingCountValue = findViewById(R.id.detail_reading_count_value);
        vReadingCountValue.setText(countFields[0]);
        vReadingCountValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(22));
        ViewGroup.MarginLayoutParams vReadingCountValueLp = (ViewGroup.MarginLayoutParams) vReadingCountValue.getLayoutParams();
        vReadingCountValueLp.height = designScale.scale(36);
        TextView vReadingCountUnit = findViewById(R.id.detail_reading_count_unit);
        vReadingCountUnit.setText(countFields[1]);
        vReadingCountUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(14));
        ViewGroup.MarginLayoutParams vReadingCountUnitLp = (ViewGroup.MarginLayoutParams) vReadingCountUnit.getLayoutParams();
        vReadingCountUnitLp.setMarginStart(designScale.scale(2));

        TextView vReadingCountTip = findViewById(R.id.detail_reading_count_tip);
        vReadingCountTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(17));

        View vDivider1 = findViewById(R.id.detail_divider_1);
        ViewGroup.MarginLayoutParams divider1Lp = (ViewGroup.MarginLayoutParams) vDivider1.getLayoutParams();
        divider1Lp.topMargin = divider1Lp.bottomMargin = designScale.scale(17);

        View vDivider2 = findViewById(R.id.detail_divider_2);
        ViewGroup.MarginLayoutParams divider2Lp = (ViewGroup.MarginLayoutParams) vDivider2.getLayoutParams();
        divider2Lp.topMargin = designScale.scale(17);

        TextView vBookIntro = findViewById(R.id.detail_book_intro);
        vBookIntro.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(20));
        String intro = book.getIntro();
        // A null intro becomes empty. The prefix and full-width spaces are removed before the
        // prefix is added back, so the label appears exactly once even when the intro already
        // starts with it.
        if (intro == null) {
            intro = "";
        }
        intro = intro.replace("简介：", "")
                .replace("　", "")
                .trim();
        vBookIntro.setText("简介：" + intro);

        View vBookChapterList = findViewById(R.id.detail_book_chapter_list);
        // The chapter row shares clickListener with the bottom buttons; the handler tells them
        // apart by view id.
        vBookChapterList.setOnClickListener(clickListener);
        vBookChapterList.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        ViewGroup.MarginLayoutParams vBookChapterListLp = (ViewGroup.MarginLayoutParams) vBookChapterList.getLayoutParams();
        vBookChapterListLp.height = designScale.scale(65);

        TextView vBookChapterListTip = findViewById(R.id.detail_book_chapter_list_tip);
        vBookChapterListTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(27));

        ImageView vBookChapterArrow = findViewById(R.id.detail_book_chapter_arrow);
        ViewGroup.MarginLayoutParams vBookChapterArrowLp = (ViewGroup.MarginLayoutParams) vBookChapterArrow.getLayoutParams();
        vBookChapterArrowLp.width = vBookChapterArrowLp.height = designScale.scale(30);

        TextView vBookChapterCount = findViewById(R.id.detail_book_chapter_count);
        vBookChapterCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(20));
        // Empty text when the chapter count is unknown.
        vBookChapterCount.setText(book.getChapterCount() != null ? String.format(Locale.CHINA, "全部%d章", book.getChapterCount()) : "");

        View vDivider3 = findViewById(R.id.detail_divider_3);
        vDivider3.getLayoutParams().height = designScale.scale(15);

        View vMoreInfo = findViewById(R.id.detail_more_info);
        vMoreInfo.setPadding(
                horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

        TextView vMoreInfoTip = findViewById(R.id.detail_tip_more_book_info);
        vMoreInfoTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(27));

        TextView vWordSizeInfo = findViewById(R.id.detail_info_word_size);
        vWordSizeInfo.setText(String.format(Locale.CHINA, "%s：%s",
                getResources().getString(R.string.tip_more_book_info_words),
                FormatUtil.formatCount(book.getWordSize())));
        vWordSizeInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(20));
        ViewGroup.MarginLayoutParams vWordSizeInfoLp = (ViewGroup.MarginLayoutParams) vWordSizeInfo.getLayoutParams();
        vWordSizeInfoLp.topMargin = designScale.scale(12);

        TextView vTimeInfo = findViewById(R.id.detail_info_time);
        vTimeInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(20));
        ViewGroup.MarginLayoutParams vTimeInfoLp = (ViewGroup.MarginLayoutParams) vTimeInfo.getLayoutParams();
        vTimeInfoLp.topMargin = designScale.scale(12);
        String timeText = FormatUtil.formatDate(book.getGmtCreateTime());
        // A null result from formatDate shows a fixed "unknown" label instead.
        if (timeText == null) {
            timeText = "未知";
        }
        vTimeInfo.setText(
                String.format(Locale.CHINA, "%s：%s",
                        getResources().getString(R.string.tip_more_book_info_time),
                        timeText));

        TextView vCopyRightInfo = findViewById(R.id.detail_info_copy_right);
        vCopyRightInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(20));
        ViewGroup.MarginLayoutParams vCopyRightInfoLp = (ViewGroup.MarginLayoutParams) vCopyRightInfo.getLayoutParams();
        vCopyRightInfoLp.topMargin = designScale.scale(12);
        if (copyright == null) {
            vCopyRightInfo.setVisibility(View.GONE);
        } else {
            vCopyRightInfo.setVisibility(View.VISIBLE);
            vCopyRightInfo.setText(
                    String.format("%s：%s", getResources().getString(R.string.tip_more_book_info_copy), copyright));
        }

        TextView vLawInfo = findViewById(R.id.detail_info_law);
        vLawInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(20));
        ViewGroup.MarginLayoutParams vLawInfoLp = (ViewGroup.MarginLayoutParams) vLawInfo.getLayoutParams();
        vLawInfoLp.topMargin = designScale.scale(12);
        if (lawNotice == null) {
            vLawInfo.setVisibility(View.GONE);
        } else {
            vLawInfo.setVisibility(View.VISIBLE);
            vLawInfo.setText(
                    String.format("%s：%s", getResources().getString(R.string.tip_more_book_info_law), lawNotice));
        }

        // 顶部app bar
        appBar = findViewById(R.id.shelf_app_bar);
        // The app bar starts fully transparent over the blurred cover; the scroll listener fades
        // it to white.
        appBar.setForegroundColor(0xffe6e6e6);
        appBar.setBackgroundColor(0x00ffffff);
        // The back action in the bar just closes this page.
        appBar.setOnBack(v -> finish());
    }

    /**
     * Fades the app bar from clear to white as the page scrolls (DetailBgScrollView drives it).
     */
    public final DetailBgScrollView.ScrollListener scrollListener = new DetailScrollListener(this);

    /**
     * Static accessor for the app bar; it returns null until onCreate has assigned the field.
     */
    public static ValvorioAppBar getAppBar(DetailActivity activity) {
        return activity.appBar;
    }

    public final View.OnClickListener clickListener = v -> {
        int id = v.getId();
        if (id == R.id.detail_book_chapter_list) {
            // Web books open their chapter menu page, and a toast appears when openMenuUrl returns
            // false. Other sources open ChapterListActivity at the chapter stored in the record.
            if (SourceType.NET.name().equals(book.getSourceType())) {
                if (!WebBookActivity.openMenuUrl(DetailActivity.this, book)) {
                    Toast.makeText(DetailActivity.this, "没有找到网页的章节列表", Toast.LENGTH_SHORT).show();
                }
            } else {
                ChapterListActivity.start(DetailActivity.this, book, bookRecord.getRecordChapter());
            }
        } else if (v.getId() == R.id.detail_nav_btn_1) {
            // Any non-zero flag counts as on the shelf. The flag is flipped to 0 or 1 and saved,
            // then the bar is redrawn so the label and tint switch.
            boolean isInShelf = bookRecord.getIsInShelf() != 0;
            bookRecord.setIsInShelf(isInShelf ? 0 : 1);
            BookShelfStore.saveBookRecord(book, bookRecord);
            updateBottomBar();
        } else if (v.getId() == R.id.detail_nav_btn_2) {
            // Playback starts from a BookPoint built from the current record.
            BookPoint bookPoint = new BookPoint(bookRecord);
            PlayActivity.start(DetailActivity.this, book, bookPoint);
        } else if (v.getId() == R.id.detail_nav_btn_3) {
            // Web books open their page; every other source opens the built-in reader.
            if (SourceType.NET.name().equals(book.getSourceType())) {
                WebBookActivity.openBookUrl(DetailActivity.this, book);
            } else {
                ReadActivity.start(DetailActivity.this, book);
            }
        }
    };

    /**
     * update bottom bar.
     */
    public final void updateBottomBar() {
        // Each call reapplies sizes, the listener and the styling to all three buttons, so it can
        // run from onCreate, after each shelf toggle and on each resume with the same result for
        // the same record.
        findViewById(R.id.activity_detail_bottom_bar).getLayoutParams().height = designScale.scale(83);

        List<View> vBtnList = new ArrayList<>();
        vBtnList.add(findViewById(R.id.detail_nav_btn_1));// 加入书架/移除
        vBtnList.add(findViewById(R.id.detail_nav_btn_2));// 免费听书
        vBtnList.add(findViewById(R.id.detail_nav_btn_3));// 免费阅读
        for (int i = 0; i < vBtnList.size(); ++i) {
            vBtnList.get(i).setClickable(true);
            vBtnList.get(i).setFocusable(true);
            vBtnList.get(i).setOnClickListener(clickListener);
            // Index 1, the audio button, is the red one with a white icon and text; the other two
            // are white with black.
            vBtnList.get(i).setBackgroundResource(i == 1 ? R.drawable.detail_btn_red : R.drawable.detail_btn_white);
            vBtnList.get(i).setPadding(0, 0, 0, designScale.scale(6));

            AppCompatImageView vIcon = vBtnList.get(i).findViewById(R.id.nav_btn_icon);
            vIcon.setSupportImageTintList(i == 1 ? ColorStateList.valueOf(Color.WHITE) : ColorStateList.valueOf(Color.BLACK));
            ViewGroup.MarginLayoutParams iconLp = (ViewGroup.MarginLayoutParams) vIcon.getLayoutParams();
            // The audio icon is drawn larger (40 design units) than the other two (35).
            iconLp.width = iconLp.height = designScale.scale(i == 1 ? 40 : 35);
            iconLp.bottomMargin = designScale.scale(8);

            TextView vText = vBtnList.get(i).findViewById(R.id.nav_btn_text);
            vText.setTextSize(TypedValue.COMPLEX_UNIT_PX, designScale.scale(17));
            vText.setTextColor(i == 1 ? Color.WHITE : Color.BLACK);

            if (i == 0) {
                // The default colours are set above on every call, before this check. So after a
                // book is removed from the shelf, the grey tint turns back to black on the next
                // redraw.
                boolean isInShelf = bookRecord.getIsInShelf() != 0;
                if (isInShelf) {
                    vIcon.setSupportImageTintList(ColorStateList.valueOf(0xff808080));
                    vText.setTextColor(0xff808080);
                }
                vText.setText(isInShelf ? R.string.detail_btn_shelf_remove : R.string.detail_btn_shelf_add);
                vIcon.setImageResource(R.drawable.svg_icon_shelf);
            } else if (i == 1) {
                vText.setText(R.string.detail_btn_free_audio);
                vIcon.setImageResource(R.drawable.svg_icon_headset);
            } else if (i == 2) {
                vText.setText(R.string.detail_btn_free_read);
                vIcon.setImageResource(R.drawable.svg_icon_read_book);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the record so that shelf changes made on other screens show in the bar.
        bookRecord = BookShelfStore.getBookRecord(book);
        updateBottomBar();
    }

}
