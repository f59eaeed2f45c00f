/*
 * Builds the rows of a channel page from a JSON array and shows them in a RecyclerView.
 * bindChannel offers each element to the row factories in a fixed order (book lists, rotating
 * banner, category tabs, single banner). It keeps the rows that parse, wires each row's listener
 * to refresh its own adapter position, and posts the header height over EventBus before swapping
 * in the new row list. RowAdapter maps each row's getType value to a layout in onCreateViewHolder
 * and calls render in onBindViewHolder. render sizes the view, fills it and tags it with the row
 * so the attach and detach callbacks can reach that row. Book objects are shared through the
 * static BOOKS_BY_ID cache, which is filled asynchronously when a list row is bound.
 */
package app.home.row;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.RepoChannelList;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookCategory;
import com.valvorio.reader.tsdq.view.MoreBookActivity;
import com.valvorio.reader.tsdq.view.WebviewActivity;
import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;
import com.valvorio.reader.tsdq.view.repo.RankingActivity;
import com.valvorio.reader.tsdq.view.ui.widget.BookBanner;
import com.valvorio.reader.tsdq.view.ui.widget.BookVertical;
import com.valvorio.reader.tsdq.view.ui.widget.RepoBackColor;
import com.valvorio.reader.utils.ui.viewpage.CirclePageIndicator;

import app.core.util.BookRepository;
import app.shelf.AddBookEvent;
import app.home.widget.FixedSpeedScroller;
import app.core.common.base.ui.scale.ScreenScale;
import app.reader.event.ProgressEvent;
import app.log.Logger;
import org.greenrobot.eventbus.EventBus;
import app.store.BookShelfStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns the current row list, the adapter that displays it, and the channel id, which is passed to
 * every rotating banner as its color target and used as the channel for posted events.
 */
public class ChannelRowBuilder {

    //书籍数据变化回调
    public interface DataChangeListener {
        /**
         * Runs once a row's missing books have arrived; bindChannel assigns an implementation that
         * posts notifyItemChanged for that row's index on the main thread.
         */
        void onDataChanged();
    }

    /**
     * Base of every row: getType must return a value that RowAdapter.onCreateViewHolder maps to a
     * layout, and render always runs layoutView before bindView.
     */
    public abstract static class RowItem {
        //全局维护一个书籍映射
        public static final SparseArray<Book> BOOKS_BY_ID = new SparseArray<>();

        //书籍数据加载完成后，通过listener通知刷新该行
        public DataChangeListener listener;

        //行内全部书目的id
        public final List<Integer> bookIds = new ArrayList<>();

        //取行型，确定父行的子类
        public abstract int getType();

        //子类对view操作（布局大小）
        public abstract void layoutView(View view);

        //子类对view操作（内容、图片设置、click事件）
        public abstract void bindView(View view);

        /**
         * Empty hooks for rows that must start or stop work while their view is on screen;
         * RowAdapter reaches them through the row stored in the view's tag.
         */
        public void onAttached(View view) {

        }

        public void onDetached(View view) {

        }

        /**
         * Layout runs first so sizes and margins are in place before content is set; the tag is
         * written last, so a recycled view always points to the row that was bound to it most
         * recently.
         */
        public final void render(View view) {
            layoutView(view);
            bindView(view);
            view.setTag(this);
        }

        //解析部分属性
        public final void parseBookIds(JsonObject jsonObject) {
            // Clearing first makes a repeated parse replace the earlier ids instead of appending
            // to them.
            bookIds.clear();
            // A missing or non-array books field leaves the row with no ids, which gives list rows
            // a visibleCount of 0 and hasMore false.
            if (!jsonObject.has("books") || !jsonObject.get("books").isJsonArray()) {
                return;
            }
            JsonArray books = jsonObject.get("books").getAsJsonArray();
            for (int i = 0; i < books.size(); i++) {
                // Each entry is converted on its own, and one that is not numeric throws and is
                // skipped, so [12, "x", 7] yields the ids 12 and 7.
                try {
                    JsonElement element = books.get(i);
                    int bookId = element.getAsInt();
                    bookIds.add(bookId);
                } catch (Exception e) {
                }
            }
        }
    }

    //父行：列表(type=list_normal)
    public static class RowListNormal extends RowList {

        /**
         * Shows at most 3 books; a list with 5 ids gives visibleCount 3 and hasMore true.
         */
        public RowListNormal(String title, String subtitle, JsonObject jsonObject) {
            super(title, subtitle, 3, jsonObject);
        }

        /**
         * Compared against the JSON type field in RowList.createRow.
         */
        private static final String TYPE = "list_normal";

        //返回类型
        @Override
        public int getType() {
            // 3 selects the channel_row_list_normal layout in RowAdapter.onCreateViewHolder.
            return 3;
        }

        /**
         * Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
         */
        public static View inflateView(ViewGroup viewGroup) {
            //invoke only onCreateViewHolder
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_row_list_normal, null);
        }

        //binding view and data.
        @Override
        public void bindView(View view) {

            // RowList.bindView runs first and subscribes to any pending book load; the loaded
            // books appear on the rebind that the listener triggers.
            super.bindView(view);
            TextView titleView = view.findViewById(R.id.row_list_title);
            TextView subtitleView = view.findViewById(R.id.row_list_subtitle);
            ImageView moreArrow = view.findViewById(R.id.row_list_more_arrow_tip);
            // Subtitle text is only set when there is a title, in line with layoutHeader, which
            // hides the whole title bar when title is null.
            if (title != null) {
                titleView.setText(title);
                if (subtitle != null) subtitleView.setText(subtitle);
            }
            // Both the subtitle and the arrow open the full list; whether they are visible was
            // already decided in layoutHeader from hasMore.
            if (subtitleView != null && moreArrow != null) {
                subtitleView.setOnClickListener(moreClickListener);
                moreArrow.setOnClickListener(moreClickListener);
            }

            LinearLayout container = view.findViewById(R.id.row_list_container);
            // Existing children are reused: a child at an index of visibleCount or more is hidden,
            // and each other child gets the book at the same index.
            int childCount = container.getChildCount();
            //为可见childView配置book对象
            int i = 0;
            for (; i < childCount; i++) {
                View child = container.getChildAt(i);
                //不配置不可见的child
                if (i >= visibleCount) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                    Integer bookId = bookIds.get(i);
                    // The book can be null while its load is still pending; it is handed to
                    // BookBanner unchanged.
                    Book book = BOOKS_BY_ID.get(bookId);
                    if (child instanceof BookBanner) {
                        ((BookBanner) child).setBook(book).bind();
                    }
                }
            }
            //如果可见childView不够，就添加
            for (; i < visibleCount; i++) {
                // Only reached when the container holds fewer children than visibleCount; for
                // example 1 child and visibleCount 3 adds two BookBanner views, which stay in the
                // container for later binds.
                Integer bookId = bookIds.get(i);
                Book book = BOOKS_BY_ID.get(bookId);
                BookBanner child = new BookBanner(view.getContext());//注意，BookBanner需实现这个构造
                child.setBook(book).bind();
                container.addView(child);
            }
        }

        @Override
        public void layoutView(View view) {
            //header配置
            super.layoutHeader(view);
        }
    }

    //父行：两行四列(type=list_24)
    public static class RowList24 extends RowList {

        /**
         * Eight slots laid out as two rows of four.
         */
        public RowList24(String title, String subtitle, JsonObject jsonObject) {
            super(title, subtitle, 8, jsonObject);
        }

        private static final String TYPE = "list_24";

        //返回类型
        @Override
        public int getType() {
            // 5 selects the channel_row_list_24 layout.
            return 5;
        }

        public static View inflateView(ViewGroup viewGroup) {
            //invoke only onCreateViewHolder
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_row_list_24, null);
        }

        @Override
        public void bindView(View view) {

            super.bindView(view);
            TextView titleView = view.findViewById(R.id.row_list_title);
            TextView subtitleView = view.findViewById(R.id.row_list_subtitle);
            ImageView moreArrow = view.findViewById(R.id.row_list_more_arrow_tip);
            if (title != null) {
                titleView.setText(title);
                if (subtitle != null) subtitleView.setText(subtitle);
            }
            if (subtitleView != null && moreArrow != null) {
                subtitleView.setOnClickListener(moreClickListener);
                moreArrow.setOnClickListener(moreClickListener);
            }

            // The order of this list maps slot i to bookIds[i]: the first four ids fill the top
            // row from left to right, the next four fill the bottom row.
            List<View> views = new ArrayList<>(8);
            views.add(view.findViewById(R.id.row_list_24_11));
            views.add(view.findViewById(R.id.row_list_24_12));
            views.add(view.findViewById(R.id.row_list_24_13));
            views.add(view.findViewById(R.id.row_list_24_14));
            views.add(view.findViewById(R.id.row_list_24_21));
            views.add(view.findViewById(R.id.row_list_24_22));
            views.add(view.findViewById(R.id.row_list_24_23));
            views.add(view.findViewById(R.id.row_list_24_24));

            int i = 0;
            for (; i < views.size(); i++) {
                View child = views.get(i);
                // Unused slots are made INVISIBLE rather than GONE, so they keep their space and
                // the filled slots stay at their grid positions.
                if (i >= visibleCount) {
                    child.setVisibility(View.INVISIBLE);
                } else {
                    child.setVisibility(View.VISIBLE);
                    // Only BookVertical slots receive a book; a slot of any other type is shown
                    // without binding.
                    if (child instanceof BookVertical) {

                        Integer bookId = bookIds.get(i);
                        Book book = BOOKS_BY_ID.get(bookId);
                        ((BookVertical) child).setBook(book).bind();
                    }
                }
            }
        }

        @Override
        public void layoutView(View view) {
            //header配置
            super.layoutHeader(view);

            //两行四列部分配置
            View container = view.findViewById(R.id.row_list_container);
            // Vertical padding around the grid, scaled like every other size in this class.
            container.setPadding(0,SCALER.scale(22),0,SCALER.scale(22));
            //对齐参照列表行号
            List<View> boxes = new ArrayList<>(8);
            boxes.add(view.findViewById(R.id.row_list_24_11));
            boxes.add(view.findViewById(R.id.row_list_24_12));
            boxes.add(view.findViewById(R.id.row_list_24_13));
            boxes.add(view.findViewById(R.id.row_list_24_14));
            boxes.add(view.findViewById(R.id.row_list_24_21));
            boxes.add(view.findViewById(R.id.row_list_24_22));
            boxes.add(view.findViewById(R.id.row_list_24_23));
            boxes.add(view.findViewById(R.id.row_list_24_24));
            // Four books sit across with equal outer margins, and the width left over is split
            // into the three gaps between them.
            int bookWidth = SCALER.scale(111);
            int marginX = SCALER.scale(30);
            // For example, with screenWidth 1080, bookWidth 193 and marginX 52, gap = (1080 - 104
            // - 772) / 3 = 68; the integer division drops any remainder.
            int gap = (ScreenScale.screenWidth - marginX * 2 - bookWidth * 4) / 3;
            for (int i = 0; i < boxes.size(); i++) {
                View child = boxes.get(i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
                layoutParams.width = bookWidth;
                // Indices 0 and 4 start the two rows, so they take the fixed outer margin, and
                // index 4 also gets a top margin that sets the second row apart.
                if(i == 0 || i == 4){
                    layoutParams.setMarginStart(SCALER.scale(30));
                    if(i == 4){
                        layoutParams.topMargin = SCALER.scale(25);
                    }
                } else {
                    // Every other box takes the computed gap as its start margin.
                    layoutParams.setMarginStart(gap);
                }
            }
        }
    }

    //父行：四本小书(type=list_14)
    public static class RowList14 extends RowList {

        /**
         * Shows at most five books.
         */
        public RowList14(String title, String subtitle, JsonObject jsonObject) {
            super(title, subtitle, 5, jsonObject);
        }

        private static final String TYPE = "list_14";

        //返回类型
        @Override
        public int getType() {
            // 4 selects the channel_row_list_14 layout.
            return 4;
        }

        public static View inflateView(ViewGroup viewGroup) {
            //invoke only onCreateViewHolder
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_row_list_14, null);
        }

        @Override
        public void bindView(View view) {

            super.bindView(view);
            TextView titleView = view.findViewById(R.id.row_list_title);
            TextView subtitleView = view.findViewById(R.id.row_list_subtitle);
            ImageView moreArrow = view.findViewById(R.id.row_list_more_arrow_tip);
            if (title != null) {
                titleView.setText(title);
                if (subtitle != null) subtitleView.setText(subtitle);
            }
            if (subtitleView != null && moreArrow != null) {
                subtitleView.setOnClickListener(moreClickListener);
                moreArrow.setOnClickListener(moreClickListener);
            }

            // Children are taken in container order, and child i shows bookIds[i] whether it is a
            // BookBanner or a BookVertical.
            RelativeLayout container = view.findViewById(R.id.row_list_container);
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = container.getChildAt(i);
                if (i < visibleCount) {
                    Integer bookId = bookIds.get(i);
                    Book book = BOOKS_BY_ID.get(bookId);
                    if (child instanceof BookBanner) {
                        ((BookBanner) child).setBook(book).bind();
                    } else if (child instanceof BookVertical) {
                        ((BookVertical) child).setBook(book).bind();
                    }
                    // Visible children are shown even when their book is not cached yet.
                    child.setVisibility(View.VISIBLE);
                } else {
                    // Surplus children are GONE here, unlike the INVISIBLE used by RowList24, so
                    // they give up their space.
                    child.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void layoutView(View view) {
            //header配置
            super.layoutHeader(view);

            //四本小书部分配置
            RelativeLayout container = view.findViewById(R.id.row_list_container);
            // The four row_list_14_2x views are sized with the same width and gap formula as
            // RowList24, but with a base width of 115 before scaling.
            int bookWidth = SCALER.scale(115);
            int marginX = SCALER.scale(30);
            int gap = (ScreenScale.screenWidth - marginX * 2 - bookWidth * 4) / 3;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.row_list_14_21).getLayoutParams();
            layoutParams.width = bookWidth;
            // setMargins gives the first view its vertical spacing, and the start margin is set
            // too so the left inset still holds when margins are resolved by layout direction.
            layoutParams.setMargins(marginX, SCALER.scale(12), 0, SCALER.scale(12));
            layoutParams.setMarginStart(marginX);
            layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.row_list_14_22).getLayoutParams();
            layoutParams.width = bookWidth;
            layoutParams.setMarginStart(gap);
            layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.row_list_14_23).getLayoutParams();
            layoutParams.width = bookWidth;
            layoutParams.setMarginStart(gap);
            layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.row_list_14_24).getLayoutParams();
            layoutParams.width = bookWidth;
            layoutParams.setMarginStart(gap);
        }
    }

    //基类：书目列表行
    public abstract static class RowList extends RowItem {

        /**
         * The order matters: ids must be parsed before hasMore and visibleCount are derived, and
         * visibleCount must be set before loadMissingBooks, which scans only that range. For
         * example, displayMax 8 with 10 ids gives hasMore true and visibleCount 8, while 6 ids
         * give false and 6.
         */
        public RowList(String title, String subtitle, int displayMax, JsonObject jsonObject) {
            this.title = title;
            this.subtitle = subtitle;
            this.parseBookIds(jsonObject);
            this.hasMore = bookIds.size() > displayMax;
            this.visibleCount = Math.min(displayMax, bookIds.size());
            loadMissingBooks();
        }

        public final String title;
        public final String subtitle;
        public final boolean hasMore;
        public final int visibleCount;
        /**
         * Pending load of the visible books missing from the cache, or null when none are missing;
         * it is subscribed in bindView and cleared after a successful load.
         */
        public io.reactivex.Single<List<Book>> bookJob;

        /**
         * Returns null for any element that is not one of the three list types or that fails to
         * parse, which lets bindChannel move on to the next factory; a missing type field throws,
         * and that exception is logged and swallowed.
         */
        public static RowList createRow(JsonElement jsonElement) {
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String type = jsonObject.get("type").getAsString();
                String title = BookShelfStore.getString(jsonObject, "title");
                String subtitle = BookShelfStore.getString(jsonObject, "subTitle");
                if (RowListNormal.TYPE.equals(type)) {
                    return new RowListNormal(title, subtitle, jsonObject);
                } else if (RowList24.TYPE.equals(type)) {
                    return new RowList24(title, subtitle, jsonObject);
                } else if (RowList14.TYPE.equals((type))) {
                    return new RowList14(title, subtitle, jsonObject);
                }
            } catch (Exception ignore) {
                Logger.error("it's not RowListNormal");
            }
            return null;
        }

        //用于load本地没有的书籍对象
        public final void loadMissingBooks() {
            List<Integer> needLoadBookIds = new ArrayList<>();
            // Only the first visibleCount ids are checked, so books past what the row shows are
            // never requested.
            for (int i = 0; i < visibleCount && i < bookIds.size(); i++) {
                Integer id = bookIds.get(i);
                Book b = BOOKS_BY_ID.get(id);
                if (b == null) {
                    needLoadBookIds.add(id);
                }
            }
            // Null when every visible book is already cached, which turns the load step of
            // bindView into a no-op.
            bookJob = needLoadBookIds.size() > 0 ? BookRepository.getInstance().loadBooks(needLoadBookIds) : null;
        }

        /**
         * Header sizing shared by the list rows; each subclass calls it from layoutView before
         * sizing its own grid.
         */
        public void layoutHeader(View view) {

            view.setPadding(0, 0, 0, SCALER.scale(12));
            //头和行间的分割线
            view.findViewById(R.id.channel_row_divider)
                    .getLayoutParams().height = SCALER.scale(10);
            if (title == null) {//title为null时隐藏标题栏
                view.findViewById(R.id.row_list_title_bar).setVisibility(View.GONE);
            } else {
                TextView tv = view.findViewById(R.id.row_list_title);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCALER.scale(25));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                lp.setMarginStart(SCALER.scale(30));
                lp.topMargin = SCALER.scale(28);
                lp.bottomMargin = SCALER.scale(11);
                tv = view.findViewById(R.id.row_list_subtitle);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCALER.scale(20));
                ImageView im = view.findViewById(R.id.row_list_more_arrow_tip);
                lp = (RelativeLayout.LayoutParams) im.getLayoutParams();
                lp.setMargins(SCALER.scale(10), 0, SCALER.scale(20), 0);
                //当hasMore == false时，不显示更多标签
                if (!hasMore) {
                    // tv now refers to the subtitle, so the subtitle and arrow that open the full
                    // list are hidden when every id already fits in the row.
                    tv.setVisibility(View.GONE);
                    im.setVisibility(View.GONE);
                }
            }
        }

        //binding view and data.
        @Override
        public void bindView(View view) {
            // Nothing to load, because every visible book was cached when the job was built.
            if (bookJob == null) {
                return;
            }
            //加载完成后缓存书籍并通知刷新，失败时重新准备加载
            bookJob.subscribe(books -> {
                        // Each loaded book is cached under the integer parse of its string id,
                        // which matches the integer keys that parseBookIds produced.
                        for (int i = 0; i < books.size(); i++) {
                            Book book = books.get(i);
                            BOOKS_BY_ID.put(Integer.parseInt(book.getBookId()), books.get(i));
                        }
                        // The listener only posts the refresh, so bookJob is already null when the
                        // row rebinds and that bind does not subscribe again.
                        if (listener != null) {
                            listener.onDataChanged();
                        }
                        // Cleared only on success; on error the handler rebuilds bookJob through
                        // loadMissingBooks, and the new job is subscribed at the next bind of this
                        // row.
                        bookJob = null;
                    }, e -> loadMissingBooks());
        }

        //更多-列表点击事件
        public View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no ids there is no list to open.
                if (bookIds.size() == 0) {
                    return;
                }
                // Passes every id, not only the visible ones, joined by dashes; for example [3,
                // 15, 8] becomes "3-15-8".
                String id = TextUtils.join("-", bookIds);
                MoreBookActivity.start(v.getContext(), id, title);
            }
        };
    }

    //分类对象-最小工作单元
    public static class CategoryEntry {
        //设置：图标资源
        public static final HashMap<String, Integer> ICON_BY_TITLE = new HashMap<String, Integer>() {{
            // These four fixed titles mark built-in shortcut entries; RowCategory.createRow parses
            // an entry with any other title as a BookCategory.
            this.put("排行", R.drawable.icon_cate_top);
            this.put("完本", R.drawable.icon_cate_full);
            this.put("分类", R.drawable.icon_cate_catelist);
            this.put("热度", R.drawable.icon_filter_hot);
        }};

        /**
         * RowCategory.createRow sets exactly one of title and category: a built-in entry has a
         * title and an icon, while a parsed category has only category, and its iconRes is null.
         */
        public final String title;
        public final Integer iconRes;
        public final BookCategory category;

        public CategoryEntry(String title, BookCategory category) {
            this.title = title;
            iconRes = ICON_BY_TITLE.get(title);
            this.category = category;
        }
    }

    //父行：分类标签(type=category)
    public static class RowCategory extends RowItem {

        //布局标准：列数、横向内间距
        public static final int ITEM_WIDTH = SCALER.scale(100);//整体width
        /**
         * These sizes are computed once, when the class loads, from the outer SCALER.
         */
        public static final int ICON_SIZE = SCALER.scale(45);//icon边长
        public static final int ITEM_PADDING = SCALER.scale(15);//上下padding
        public static final int SIDE_MARGIN = SCALER.scale(48);
        public final List<CategoryEntry> categories;
        public final int visibleCount;
        public final int sidePadding;//padding左右起始位置
        public final int itemGap;//横向间距
        public String gender;


        /**
         * The categories list is kept as given, but only the first visibleCount entries are ever
         * shown.
         */
        public RowCategory(@NonNull List<CategoryEntry> categories, String gender) {
            this.categories = categories;
            this.gender = gender;
            //计算icon两侧留白
            int iconPadding = (ITEM_WIDTH - ICON_SIZE) / 2;
            // iconPadding is the space on each side of the icon centered in its cell, so
            // subtracting it places the first icon, rather than the cell edge, SIDE_MARGIN from
            // the screen edge.
            this.sidePadding = SIDE_MARGIN - iconPadding;//icon位置估算
            int maxWidth = ScreenScale.screenWidth - sidePadding * 2;
            // For example, with ITEM_WIDTH 174, ICON_SIZE 78, SIDE_MARGIN 83 and screenWidth 1080:
            // iconPadding 48, sidePadding 35, maxWidth 1010, 1010 / 174 = 5 items, and itemGap
            // (1010 - 870) / 4 = 35.
            this.visibleCount = Math.min(maxWidth / ITEM_WIDTH, this.categories.size());
            //只有一个标签时不需要间距
            this.itemGap = visibleCount > 1 ? (maxWidth - ITEM_WIDTH * visibleCount) / (visibleCount - 1) : 0;
        }

        //类型序号
        @Override
        public int getType() {
            // 2 selects a plain horizontal LinearLayout that is built in code rather than
            // inflated.
            return 2;
        }

        //单独的view是没有高宽约束的
        public static View inflateView(ViewGroup viewGroup) {
            //invoke only onCreateViewHolder
            LinearLayout c = new LinearLayout(viewGroup.getContext());
            c.setOrientation(LinearLayout.HORIZONTAL);
            return c;
        }

        @Override
        public void bindView(View view) {

            // A view of any other type is left untouched.
            if (!(view instanceof LinearLayout)) {

                return;
            }
            LinearLayout container = (LinearLayout) view;
            // Items are rebuilt from scratch on every bind, so no old item views or click
            // listeners survive a rebind.
            container.removeAllViews();
            for (int i = 0; i < visibleCount; i++) {
                View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.channel_row_category_item, null);
                itemView.setPadding(0, ITEM_PADDING, 0, ITEM_PADDING);
                TextView titleView = itemView.findViewById(R.id.category_name);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCALER.scale(19));
                ImageView coverView = itemView.findViewById(R.id.category_icon);
                ViewGroup.LayoutParams lp = coverView.getLayoutParams();
                lp.height = lp.width = ICON_SIZE;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).bottomMargin = SCALER.scale(12);
                }
                View.OnClickListener listener;
                // A non-null title marks a built-in entry whose icon is a drawable taken from
                // ICON_BY_TITLE.
                if (categories.get(i).title != null) {
                    String title = categories.get(i).title;
                    titleView.setText(title);
                    coverView.setImageResource(categories.get(i).iconRes);
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            // One fixed title posts an AddBookEvent on the default EventBus
                            // instead of opening a screen; the other built-in titles open the
                            // ranking screen with that title.
                            if ("分类".equals(title)) {
                                AddBookEvent addBookEvent = new AddBookEvent("toCategory");
                                EventBus.getDefault().post(addBookEvent);
                            } else {
                                // The ranking tab is 0 by default and 2 when the row's gender is
                                // FEMALE.
                                int rankingTab = 0;
                                if ("FEMALE".equals(gender)) {
                                    rankingTab = 2;
                                }
                                RankingActivity.start(v.getContext(), title, rankingTab);
                            }
                        }
                    };
                } else {
                    // A parsed category shows its own name, loads its cover with Glide and opens
                    // its detail screen when tapped.
                    BookCategory category = categories.get(i).category;
                    titleView.setText(category.getName());
                    Glide.with(view.getContext()).load(category.getCover()).into(coverView);
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            CategoryDetailActivity.start(v.getContext(), category);
                        }
                    };
                }
                itemView.setOnClickListener(listener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ITEM_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first item has no left margin because the container's side padding already
                // insets it.
                if (i > 0) {
                    params.leftMargin = itemGap;
                }
                container.addView(itemView, params);
            }
        }

        /**
         * Equal padding on both sides; together with itemGap, the items span maxWidth apart from
         * the pixels lost to integer division.
         */
        @Override
        public void layoutView(View view) {
            //padding左右相等
            view.setPadding(sidePadding, 0, sidePadding, 0);
        }

        /**
         * Entries whose title matches a built-in shortcut become icon entries, and the rest are
         * deserialized with Gson into BookCategory; any exception, from one bad entry or a missing
         * categories array, discards the whole row.
         */
        public static RowCategory createRow(JsonElement jsonElement, String gender) {

            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String type = jsonObject.get("type").getAsString();
                if (!"category".equals(type)) {
                    return null;
                }
                JsonArray categories = jsonObject.get("categories").getAsJsonArray();
                List<CategoryEntry> validList = new ArrayList<>();
                for (int i = 0; i < categories.size(); i++) {
                    JsonObject item = categories.get(i).getAsJsonObject();
                    String title = BookShelfStore.getString(item, "title");
                    if (CategoryEntry.ICON_BY_TITLE.containsKey(title)) {
                        validList.add(new CategoryEntry(title, null));
                    } else {

                        BookCategory category = new Gson().fromJson(item, BookCategory.class);
                        if (category != null) {
                            validList.add(new CategoryEntry(null, category));
                        }
                    }
                }
                // An empty result returns null, so no empty category row is added.
                if (validList.size() > 0) {
                    return new RowCategory(validList, gender);
                }
            } catch (Exception ignore) {
                Logger.error("it's not RowCategory");
            }
            return null;
        }
    }

    //父行：单品大图(type=banner)
    public static class RowBanner extends RowItem {

        /**
         * The banner spans the screen minus equal side margins, and its height follows the ratio;
         * for example, a width of 900 and a ratio of 2.5 give a height of 360.
         */
        public RowBanner(float ratio, String cover, JsonObject jsonObject) {
            this.cover = cover;
            this.title = BookShelfStore.getString(jsonObject, "title");
            BookShelfStore.getString(jsonObject, "subTitle");
            this.url = BookShelfStore.getString(jsonObject, "url");
            Integer clr = BookShelfStore.getInt(jsonObject, "color");
            // A missing color falls back to a fixed opaque default.
            this.color = clr == null ? 0xFF444499 : clr;
            this.parseBookIds(jsonObject);
            int maxWidth = ScreenScale.screenWidth;
            marginLeft = marginRight = SCALER.scale(48);
            bannerWidth = maxWidth - marginLeft - marginRight;
            bannerHeight = (int) (bannerWidth / ratio);
            marginTop = SCALER.scale(15);
            marginBottom = SCALER.scale(15);
        }

        private static final String TYPE = "banner";

        public final String cover;
        public final String title, url;
        public final int bannerWidth, bannerHeight;
        public final int marginLeft, marginRight, marginTop, marginBottom;
        public final int color;

        /**
         * Also used for each element of a banner_play data array; a missing ratio or cover throws,
         * and the exception is logged and turned into null.
         */
        public static RowBanner createRow(JsonElement jsonElement) {

            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String type = BookShelfStore.getString(jsonObject, "type");
                if (!TYPE.equals(type)) {
                    return null;
                }
                float ratio = jsonObject.get("ratio").getAsFloat();
                String cover = jsonObject.get("cover").getAsString();
                if (cover == null) {
                    return null;
                }
                return new RowBanner(ratio, cover, jsonObject);
            } catch (Exception ignore) {
                Logger.error("it's not RowBanner");
            }
            return null;
        }

        //类型序号
        @Override
        public int getType() {
            // 1 selects the channel_row_banner layout.
            return 1;
        }

        //单独的view是没有高宽约束的
        public static View inflateView(ViewGroup viewGroup) {
            //invoke only onCreateViewHolder
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_row_banner, null);
        }

        @Override
        public void bindView(View view) {

            ImageView imageView = view.findViewById(R.id.row_banner_img);
            // The corner radius is scaled like the rest of the layout.
            Glide.with(view).load(cover).apply(RequestOptions.bitmapTransform(new RoundedCorners(SCALER.scale(10))))
                    .into(imageView);
            // Tapping anywhere on the row opens the banner's url in the web view, titled with the
            // banner's title.
            view.setOnClickListener(v -> WebviewActivity.start(v.getContext(), title, url));
        }

        @Override
        public void layoutView(View view) {
            ImageView imageView = view.findViewById(R.id.row_banner_img);
            // The cast requires the image's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = bannerWidth;
            lp.height = bannerHeight;
            lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    //父行：流转大图(type=banner_play)
    public static class RowPlayBanner extends RowItem {

        /**
         * The height is the tallest banner including its margins, so pages with different ratios
         * fit; for example, banners of 15+360+15 and 15+300+15 give a maxHeight of 390.
         */
        public RowPlayBanner(float ratio, List<RowBanner> bannerList, int colorTarget) {
            this.banners = bannerList;
            this.colorTarget = colorTarget;
            int maxHeight = 0;
            int maxBottomMargin = 0;
            for (int i = 0; i < bannerList.size(); i++) {
                RowBanner b = bannerList.get(i);
                int h = b.bannerHeight + b.marginTop + b.marginBottom;
                maxHeight = Math.max(maxHeight, h);
                maxBottomMargin = Math.max(maxBottomMargin, b.marginBottom);
            }
            this.maxHeight = maxHeight;
            this.maxBottomMargin = maxBottomMargin;
        }

        private static final String TYPE = "banner_play";

        public final List<RowBanner> banners;
        public final int colorTarget;
        public final int maxHeight;
        public final int maxBottomMargin;

        /**
         * Requires a numeric ratio and a non-empty data array; each data element is parsed as a
         * banner, and elements that fail are dropped. colorTarget is the channel id, used both for
         * posting colors and to check which channel is currently shown.
         */
        public static RowPlayBanner createRow(JsonElement jsonElement, int colorTarget) {
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String type = BookShelfStore.getString(jsonObject, "type");
                if (!TYPE.equals(type)) {
                    return null;
                }
                // The ratio is read in its own try block, so a missing one yields null and a plain
                // return rather than the outer catch and its log.
                Float ratio = null;
                try {
                    ratio = jsonObject.get("ratio").getAsFloat();
                } catch (Exception ignore) {
                }
                JsonArray arr = jsonObject.get("data").getAsJsonArray();
                if (ratio == null || arr.size() <= 0) {
                    return null;
                }
                List<RowBanner> banners = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    JsonElement bannerElement = arr.get(i);
                    RowBanner rowBanner = RowBanner.createRow(bannerElement);
                    if (rowBanner != null) {
                        banners.add(rowBanner);
                    }
                }
                if (banners.size() > 0) {
                    return new RowPlayBanner(ratio, banners, colorTarget);
                }
            } catch (Exception ignore) {
                Logger.error("it's not RowPlayBanner");
            }
            return null;
        }

        //类型序号
        @Override
        public int getType() {
            // 0 selects the channel_row_play_banner layout.
            return 0;
        }

        //单独的view是没有高宽约束的
        public static View inflateView(ViewGroup viewGroup) {
            //invoke only onCreateViewHolder
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_row_play_banner, null);
        }

        /**
         * Pages are keyed by their RowBanner: instantiateItem tags the page view with it and
         * returns it, isViewFromObject compares that tag by identity, and destroyItem removes the
         * child carrying it.
         */
        public final PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {

                return banners.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {

                return view.getTag() == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int i) {
                RowBanner banner = banners.get(i);
                // Each page is laid out and bound like a standalone banner row.
                View banView = RowBanner.inflateView(container);
                banner.layoutView(banView);
                banner.bindView(banView);
                banView.setTag(banner);
                container.addView(banView);
                return banner;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The children are scanned because ViewPager hands back the RowBanner key, not the
                // view.
                for (int i = 0, size = container.getChildCount(); i < size; i++) {
                    if (container.getChildAt(i).getTag() == object) {
                        container.removeViewAt(i);
                        break;
                    }
                }
            }
        };

        @Override
        public void bindView(View view) {

            ViewPager pager = (ViewPager) view.findViewById(R.id.row_play_banner_pager);
            if (pager == null) {
                Logger.warn("updateView a invalid RowPlayBanner");
                return;
            }
            // The adapter is attached only once per pager, and the saved currentPage is restored
            // at that point, so rebinding the same view does not jump back to the first page.
            final PagerAdapter current = pager.getAdapter();
            if (current != adapter) {
                pager.setAdapter(adapter);
                pager.setCurrentItem(currentPage, false);
            }
            // Removing before adding leaves a single registration however often the row is bound.
            pager.removeOnPageChangeListener(pageListener);
            pager.addOnPageChangeListener(pageListener);
            CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.row_play_banner_pager_indicator);
            pageIndicator.setViewPager(pager);
            // Reflection replaces ViewPager's private scroller with a FixedSpeedScroller that
            // reuses ViewPager's own interpolator; if either field is missing or inaccessible, the
            // default scroller stays.
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
                sInterpolator.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(
                        pager.getContext(),
                        (Interpolator) sInterpolator.get(null),
                        3F
                );
                field.set(pager, scroller);
            } catch (NoSuchFieldException | IllegalAccessException ignore) {
            }
        }

        /**
         * The pager height is fixed to the tallest page, and the indicator sits above the largest
         * bottom margin plus a fixed gap.
         */
        @Override
        public void layoutView(View view) {
            ViewPager pager = (ViewPager) view.findViewById(R.id.row_play_banner_pager);
            if (pager == null) {
                Logger.warn("tuning a invalid RowPlayBanner");
                return;
            }
            ViewGroup.LayoutParams lp = pager.getLayoutParams();
            lp.height = maxHeight;
            CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.row_play_banner_pager_indicator);
            FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            indicatorParams.height = SCALER.scale(9);
            indicatorParams.setMargins(0, 0, 0, SCALER.scale(20) + maxBottomMargin);
        }

        //<RowPlayBanner onView handle>
        public int currentPage = 0;
        /**
         * Zero only while the pager rests on a page; the auto-advance runnable waits for that.
         */
        public float pageOffset = 0;
        /**
         * Main-thread handler that drives auto-advance.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set only while the row's view is attached; the runnable stops rescheduling itself once
         * it is null.
         */
        public ViewPager pager;

        public final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageOffset = positionOffset;
                RowBanner bPrev = banners.get(position);
                // A zero offset means the pager rests exactly on position, so no next banner is
                // read; otherwise the two colors are mixed by the scroll fraction, for example an
                // equal mix halfway through.
                RowBanner bNext = positionOffset > 0 ? banners.get(position + 1) : bPrev;
                int c = ColorUtils.blendARGB(bPrev.color, bNext.color, positionOffset);
                // Posted for this channel, so the header color follows the swipe.
                ProgressEvent.postColor(colorTarget, c);
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so auto-advance continues from here and a re-attached adapter
                // restores it.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        @Override
        public void onAttached(View view) {
            // Removing the callback first keeps a re-attach from starting a second loop; the first
            // advance comes after 2 s and then every 3 s.
            super.onAttached(view);
            pager = (ViewPager) view.findViewById(R.id.row_play_banner_pager);
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 2000);
        }

        @Override
        public void onDetached(View view) {
            super.onDetached(view);
            // Clearing pager and the pending callback stops auto-advance while the row is off
            // screen.
            pager = null;
            handler.removeCallbacks(runnable);
        }

        //自动播放
        public boolean forward = true;
        /**
         * Moves back and forth through the pages: forward until the last page, then backward until
         * the first. For example, with 3 banners starting at 0 it shows 1, then 2 (forward turns
         * false), 1, then 0 (forward turns true), then 1 again.
         */
        public final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (pager != null) {
                    // A tick is skipped while a swipe is in progress or while another channel is
                    // shown, but the runnable still reschedules itself.
                    if (pageOffset == 0 && colorTarget == RepoBackColor.getRepoHPosition()) {
                        int newPage = currentPage + (forward ? 1 : -1);
                        if (newPage == 0) {
                            forward = true;
                        } else if (newPage == banners.size() - 1) {
                            forward = false;
                        }
                        pager.setCurrentItem(newPage % banners.size(), true);
                    }
                    handler.postDelayed(this, 3000);
                }
            }
        };
        //---</RowPlayBanner onView handle>
    }

    //保存父行对象
    public final List<RowItem> rows = new ArrayList<>();
    //用于绑定书籍对象时，传递事件
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    //用于设置频道标签颜色
    public final int channelId;
    //首行高度
    public int headerHeight = 0;
    //维护OnBindViewHolder
    public final RowAdapter adapter;

    /**
     * Shared scaler for the sizes and text sizes of every row; RowCategory's static constants also
     * read it when that class loads.
     */
    public static final ScreenScale SCALER = new ScreenScale(621, 1104);

    /**
     * The adapter is created once here and stays valid across bindChannel calls.
     */
    public ChannelRowBuilder(int channelId) {
        this.channelId = channelId;
        this.adapter = new RowAdapter();
    }

    /**
     * Factory order decides the row type: an element goes to RowList first, then RowPlayBanner,
     * RowCategory and finally RowBanner, and the first non-null result wins; elements that no
     * factory accepts are skipped. channelInfo is dereferenced only for elements that reach the
     * category factory.
     */
    public void bindChannel(RepoChannelList.ChannelContent content, RepoChannelList.ChannelInfo channelInfo) {

        // Rows are built into a separate list and swapped in at the end, so the adapter never sees
        // a partly built list.
        List<RowItem> cache = new ArrayList<>();
        RowPlayBanner firstPlayer = null;
        RowBanner firstBanner = null;
        if (content != null && content.getData() != null) {
            JsonArray dataArr = content.getData();
            int rowSize = dataArr.size();
            for (int i = 0; i < rowSize; i++) {
                JsonElement jsonElement = dataArr.get(i);
                RowItem rowItem = RowList.createRow(jsonElement);
                if (rowItem != null) {
                    cache.add(rowItem);
                    continue;
                }
                rowItem = RowPlayBanner.createRow(jsonElement, channelId);
                if (rowItem != null) {
                    cache.add(rowItem);
                    if (firstPlayer == null) {
                        firstPlayer = (RowPlayBanner) rowItem;
                    }
                    continue;
                }
                rowItem = RowCategory.createRow(jsonElement, channelInfo.getGender());
                if (rowItem != null) {
                    cache.add(rowItem);
                    continue;
                }
                RowBanner banner = RowBanner.createRow(jsonElement);
                if (banner != null) {
                    cache.add(banner);
                    if (firstBanner == null) {
                        firstBanner = banner;
                    }
                }
            }
        }
        //设置每个item的监听对象
        for (int i = 0; i < cache.size(); i++) {
            // index is captured per row so that a finished load refreshes only that row's
            // position; the post moves notifyItemChanged onto the main thread.
            final int index = i;
            cache.get(i).listener = () -> mainHandler.post(
                    () -> adapter.notifyItemChanged(index)
            );
        }
        //更新列表
        if (firstPlayer != null) {
            //存在流转轮播图
            headerHeight = firstPlayer.maxHeight;
        } else if (firstBanner != null) {
            //存在大图,设置渠道标题颜色
            headerHeight = firstBanner.marginTop + firstBanner.bannerHeight + firstBanner.marginBottom;
            // Only a single-banner header posts its color here; a rotating banner posts colors as
            // it scrolls. Its header height is, for example, 15 + 360 + 15 = 390.
            ProgressEvent.postColor(channelId, firstBanner.color);
        } else {
            // Without a banner-type row there is no header height.
            headerHeight = 0;
        }
        // The header height is posted before the rows are swapped in.
        ProgressEvent evt = new ProgressEvent(4);
        evt.channelId = channelId;
        evt.headerHeight = headerHeight;
        EventBus.getDefault().post(evt);
        // Replaced in place, because the adapter reads rows directly.
        rows.clear();
        rows.addAll(cache);
        adapter.notifyDataSetChanged();
    }

    public class RowAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The value returned here is passed to onCreateViewHolder as viewType.
            return rows.get(position).getType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder below creates every holder as a
            // RowViewHolder.
            rows.get(i).render(((RowViewHolder) viewHolder).itemView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = null;
            // Cases must match the getType values: 0 rotating banner, 1 banner, 2 category, 3
            // normal list, 4 list_14 and 5 list_24.
            switch (viewType) {
                case 0:
                    itemView = RowPlayBanner.inflateView(parent);
                    break;
                case 1:
                    itemView = RowBanner.inflateView(parent);
                    break;
                case 2:
                    itemView = RowCategory.inflateView(parent);
                    break;
                case 5:
                    itemView = RowList24.inflateView(parent);
                    break;
                case 4:
                    itemView = RowList14.inflateView(parent);
                    break;
                case 3:
                    itemView = RowListNormal.inflateView(parent);
                    break;
                default: //未知行型
                    // Unknown types get an empty FrameLayout.
                    itemView = new FrameLayout(parent.getContext());
                    break;
            }
            return new RowViewHolder(itemView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            RowViewHolder rvh = (RowViewHolder) holder;
            super.onViewAttachedToWindow(rvh);
            // The tag written by render identifies the row currently bound to this view; an
            // untagged view skips the hook.
            Object o = rvh.itemView.getTag();
            if (o instanceof RowItem) {
                ((RowItem) o).onAttached(rvh.itemView);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            RowViewHolder rvh = (RowViewHolder) holder;
            super.onViewDetachedFromWindow(rvh);
            Object o = rvh.itemView.getTag();
            if (o instanceof RowItem) {
                ((RowItem) o).onDetached(rvh.itemView);
            }
        }
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {

        /**
         * Plain holder with no cached child views; rows look up their views by id on every bind.
         */
        public RowViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
