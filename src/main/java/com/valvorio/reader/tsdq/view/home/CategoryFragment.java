/*
 * Lists book categories grouped by gender. onCreate reads all categories from the local database,
 * drops empty or unscored ones, and groups the rest per Gender. onCreateView shows the genders as
 * tabs and the selected gender's categories in a second list. The content adapter holds the
 * bookCategories list itself, so switching tabs works by clearing and refilling that shared list
 * and notifying the adapter. Tapping a category opens its detail screen.
 */
package com.valvorio.reader.tsdq.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.BookCategory;
import com.valvorio.reader.tsdq.db.entity.BookCategoryDao;
import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;
import com.valvorio.reader.tsdq.view.home.adapter.CategoryContentAdapter;
import com.valvorio.reader.tsdq.view.home.adapter.CategoryTabAdapter;
import com.umeng.analytics.MobclickAgent;

import app.model.Gender;
import app.store.db.ReaderStore;
import app.core.common.base.ui.scale.ScreenScale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分类
 */
public class CategoryFragment extends Fragment {
    public FrameLayout statusBarPadding;
    public RecyclerView tabRecycler;
    public RecyclerView contentRecycler;

    //分类数据
    public List<Gender> genders = new ArrayList<>();
    /**
     * Shared with contentAdapter. It holds only the selected gender's categories and is refilled
     * in place, never replaced.
     */
    public List<BookCategory> bookCategories = new ArrayList<>();
    public HashMap<Gender, List<BookCategory>> categoryMap = new HashMap<>();

    public CategoryTabAdapter tabAdapter;
    public CategoryContentAdapter contentAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This local list shadows the field of the same name, so the field stays empty until
        // onCreateView fills it. The descending Score order carries into each gender's group.
        List<BookCategory> bookCategories = ReaderStore.daoSession.getBookCategoryDao().queryBuilder()
                .orderDesc(BookCategoryDao.Properties.Score).build().list();

        categoryMap.clear();
        genders.clear();
        // Example: A (gender G1, score 9), B (G2, score 8), C (G1, score 5) and D (G2, zero books)
        // give genders [G1, G2], with G1 mapped to [A, C] and G2 to [B]. Genders keep first-seen
        // order, so the first tab is the gender of the highest-scored kept category.
        for (BookCategory bookCategory : bookCategories) {
            //筛选部分分类
            if (bookCategory.getBookNumber() == 0 || bookCategory.getScore() == 0) {
                continue;
            }
            //遍历性别
            for (Gender gender : Gender.values()) {
                // A category whose gender string matches no Gender constant name is dropped
                // without notice.
                if (gender.name().equals(bookCategory.getGender())) {
                    List<BookCategory> list = categoryMap.get(gender);
                    if (list == null) {
                        list = new ArrayList<>();
                        categoryMap.put(gender, list);
                        genders.add(gender);
                    }
                    list.add(bookCategory);
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.category_layout, null);
        tabRecycler = view.findViewById(R.id.rv_category_tab);
        contentRecycler = view.findViewById(R.id.rv_category_detail);
        statusBarPadding = view.findViewById(R.id.system_bar_padding);
        statusBarPadding.getLayoutParams().height = ScreenScale.statusBarHeight;

        tabRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        tabAdapter = new CategoryTabAdapter(getActivity(), genders);
        // contentAdapter is assigned below, which works because this lambda runs only on a later
        // tap.
        tabAdapter.setTabClickListener((position) -> {
            tabAdapter.setSelectedPosition(position);
            tabAdapter.notifyDataSetChanged();
            bookCategories.clear();
            Gender gender = genders.get(position);
            bookCategories.addAll(categoryMap.get(gender));
            contentAdapter.notifyDataSetChanged();
        });
        tabRecycler.setAdapter(tabAdapter);

        contentAdapter = new CategoryContentAdapter(getActivity(), bookCategories);
        contentRecycler.setAdapter(contentAdapter);
        contentAdapter.setItemClickListener((position) -> {
            CategoryDetailActivity.start(getActivity(), bookCategories.get(position));
        });

        // With no genders both lists stay empty; otherwise the first gender's categories are shown
        // at start.
        if (genders.size() > 0) {
            bookCategories.clear();
            bookCategories.addAll(categoryMap.get(genders.get(0)));
            contentAdapter.notifyDataSetChanged();
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeCategory"); //统计页面
    }

    @Override
    public void onPause() {
        // Page end is reported before super.onPause, pairing with onPageStart in onResume.
        MobclickAgent.onPageEnd("HomeCategory");
        super.onPause();
    }
}
