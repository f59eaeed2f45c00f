/*
 * Hosts the home screen's channel pages: a ViewPager of ChannelFragment pages with a tab
 * indicator, a search button, and a status layer shown while the channel list is loading or has
 * failed. The list comes first from JSON cached in the arguments, then from a request made in
 * every onCreate. The copy in memory is replaced only when none was loaded yet, while each fresh
 * list is saved to ReaderStore and the arguments. updateViews derives the screen from channelList
 * and loadFailed. The selected page index is saved on every selection and restored when the view
 * is created.
 */
package com.valvorio.reader.tsdq.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.RepoChannelList;
import com.valvorio.reader.tsdq.view.SearchActivity;
import com.valvorio.reader.tsdq.view.ui.widget.RepoBackColor;
import com.valvorio.reader.utils.ui.viewpage.TabPageIndicator;

import com.google.gson.JsonSyntaxException;
import app.log.Logger;
import app.reader.event.ProgressEvent;
import app.core.util.BookRepository;
import app.core.util.SwallowErrorConsumer;
import app.store.db.ReaderStore;
import app.core.common.base.ui.scale.ScreenScale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class RepoFragment extends Fragment {
    // 资源引用
    public ViewGroup rootView;
    public FrameLayout statusLayer;
    public View loadingView;
    public View loadFailView;
    public Button reloadButton;
    public ViewPager viewPager;
    public TabPageIndicator tabIndicator;
    public AppCompatImageView searchButton;

    /**
     * The sizes of the nav bar, the search button, and the tab text and spacing all pass through
     * this scaler.
     */
    public final ScreenScale scaler = new ScreenScale(621, 1104);

    // 数据
    public RepoChannelList channelList;
    /**
     * Only matters while channelList is null; updateViews hides the status layer whenever a list
     * is loaded.
     */
    public boolean loadFailed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here and in the later callbacks that write back to it.
        String content = getArguments().getString("channel_list");
        RepoChannelList model = null;
        // Malformed JSON is logged and treated like no cache, so the fragment starts in the
        // loading state.
        try {
            model = new Gson().fromJson(content, RepoChannelList.class);
        } catch (JsonSyntaxException e) {
            Logger.error(e, "cached channel list invalid");
        }

        if (model != null) {
            channelList = model;
            loadFailed = false;
            // Has no effect yet because rootView is null before onCreateView; the state it reads
            // is applied there.
            updateViews();
        }

        // A cached list sends its publish time, otherwise 0 is sent; the request is made either
        // way.
        loadChannelList(model == null ? 0 : model.getPublishTime());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The layout's root must be a RepoBackColor or this cast fails.
        RepoBackColor root = (RepoBackColor) inflater.inflate(R.layout.fragment_repo, null);

        // 需要更新的视图
        statusLayer = root.findViewById(R.id.repo_layer_status);
        loadingView = root.findViewById(R.id.repo_loading);
        loadFailView = root.findViewById(R.id.repo_load_fail);
        reloadButton = root.findViewById(R.id.repo_fail_reload);
        viewPager = root.findViewById(R.id.repo_channel_pages);
        tabIndicator = root.findViewById(R.id.repo_channel_nav_indicator);
        searchButton = root.findViewById(R.id.repo_btn_search);

        root.setDarkListener(new RepoFragmentDarkListener(this));

        // 调整布局
        rootView = root;

        // status bar
        View statusBar = rootView.findViewById(R.id.system_bar_padding);
        ViewGroup.MarginLayoutParams statusBarParams = (ViewGroup.MarginLayoutParams) statusBar.getLayoutParams();
        statusBarParams.height = ScreenScale.statusBarHeight;

        View navBar = rootView.findViewById(R.id.repo_channel_nav_bar);
        ViewGroup.MarginLayoutParams navBarParams = (ViewGroup.MarginLayoutParams) navBar.getLayoutParams();
        navBarParams.height = scaler.scale(45);
        navBarParams.bottomMargin = scaler.scale(15);

        ViewGroup.MarginLayoutParams searchParams = (ViewGroup.MarginLayoutParams) searchButton.getLayoutParams();
        searchParams.width = searchParams.height = scaler.scale(25);
        searchParams.setMarginEnd(scaler.scale(20));

        tabIndicator.setTabTextSize(scaler.scale(25));
        tabIndicator.setTabSpace(scaler.scale(69));
        ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams();
        indicatorParams.setMarginStart(scaler.scale(20));
        indicatorParams.setMarginEnd(scaler.scale(20));

        // 绑定点击事件
        reloadButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);

        // 准备数据源
        viewPager.setAdapter(new ChannelPagerAdapter());
        tabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // 恢复状态
        int lastIndex = ReaderStore.getInt("channelIndex", 0);
        // Restores the index saved by onPageSelected, without animation so the pager opens on it
        // directly.
        viewPager.setCurrentItem(lastIndex, false);

        // 更新视图
        updateViews();
        return rootView;
    }

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example: dragging halfway from page 2 toward page 3 gives position 2 and offset 0.5,
            // so scrollPosition 2.5 is posted.
            ProgressEvent event = new ProgressEvent(1);
            event.scrollPosition = position + positionOffset;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onPageSelected(int position) {
            // Saved under the same key that onCreateView reads back.
            ReaderStore.prefs.edit().putInt("channelIndex", position).apply();
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    public final void loadChannelList(long publishTime) {
        final BookRepository repository = BookRepository.getInstance();

        // The request runs on the io scheduler and results are delivered on the main thread, so
        // the callbacks can touch views. doOnError only observes the error, which still reaches
        // the error callback below.
        repository.channelService.getChannelList(publishTime)
                .subscribeOn(Schedulers.io())    // 切换 RxJava 线程
                .doOnError(SwallowErrorConsumer.INSTANCE)
                .map(BookRepository::mapChannelList)
                .observeOn(AndroidSchedulers.mainThread())    // 切换 Android 线程
                .subscribe((freshList) -> {
                            if (freshList == null) {
                                return;
                            }

                            // A list already on screen is kept. The fresh one only goes to storage
                            // and the arguments, to be used when the fragment is next created.
                            if (this.channelList == null) {
                                // 尚未缓存到内存, 绑定到 view 上
                                this.channelList = freshList;
                                loadFailed = false;
                                updateViews();
                            } // else 已经缓存过，不做任何事

                            // 保存到 storage, 缓存到内存
                            String data = new Gson().toJson(freshList);
                            ReaderStore.putString("channel_list", data);
                            // Writing back into the arguments means a recreated fragment parses
                            // this list in onCreate instead of starting empty.
                            getArguments().putString("channel_list", data);
                        },
                        (e) -> {
                            // If a list is already in memory, updateViews still hides the status
                            // layer, so a failure is only seen when nothing was loaded.
                            loadFailed = true;
                            updateViews();
                        });
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {
            switch (v.getId()) {
                case R.id.repo_fail_reload:
                    // Clearing channelList makes the next successful reply replace it, and sending
                    // 0 ignores any cached publish time. The reply is delivered later on the main
                    // thread, so updateViews below shows the loading state before it arrives.
                    loadFailed = false;
                    channelList = null;
                    loadChannelList(0);
                    updateViews();
                    break;
                case R.id.repo_btn_search:
                    SearchActivity.start(getActivity());  // 搜索
                    break;
                default:
                    break;
            }
        }
    };

    public class ChannelPagerAdapter extends FragmentPagerAdapter {
        public ChannelPagerAdapter() {
            // With this behavior only the visible page's fragment is resumed, so ChannelFragment's
            // analytics start and end follow the selected channel.
            super(RepoFragment.this.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Nullable
        public final RepoChannelList.ChannelInfo getChannelInfo(int index) {
            // Returns null for a missing list or an index outside 0 to size - 1, which getItem and
            // getPageTitle both handle.
            if (channelList == null
                    || channelList.getChannelList() == null
                    || index < 0
                    || index >= channelList.getChannelList().size()) {
                // invalid param/data
                return null;
            }

            return channelList.getChannelList().get(index);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // 确定分页
            RepoChannelList.ChannelInfo channelInfo = getChannelInfo(i);
            // Pages without channel info get an EmptyFragment with an empty bundle.
            if (channelInfo == null) {
                Fragment fragment = new EmptyFragment();
                fragment.setArguments(new Bundle());
                return fragment;
            }

            ChannelFragment fragment = new ChannelFragment();

            // 匹配 cache data
            String content = ReaderStore.getString(String.format("%s%s", "ChannelData_", channelInfo.getName()), null);

            Bundle bundle = new Bundle();
            bundle.putString("k_channel_info", new Gson().toJson(channelInfo));// 频道信息
            bundle.putInt("k_channel_index", i);  // 频道位置
            // May be null when nothing was stored for this channel; ChannelFragment then fetches
            // it.
            bundle.putString("k_channel_content", content);   // 频道内容
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero pages until a list is in memory, which keeps the pager empty during loading.
            return channelList == null ? 0 : channelList.getChannelList().size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int i) {
            RepoChannelList.ChannelInfo channelInfo = getChannelInfo(i);
            if (channelInfo != null) {
                return channelInfo.getTitle();
            }
            return "";
        }
    }

    /**
     * Returns null before onCreateView has run.
     */
    public static AppCompatImageView getSearchButton(RepoFragment fragment) {
        return fragment.searchButton;
    }

    /**
     * Called from the data callbacks and from onCreateView. The adapter refresh updates the page
     * count and titles, and FragmentPagerAdapter's default getItemPosition leaves pages already
     * created in place.
     */
    public final void updateViews() {
        if (rootView == null) {
            return;
        } else if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            tabIndicator.refreshTabs();
        }

        // Priority is list loaded, then failure, then loading.
        if (channelList != null) {
            // 完成加载状态
            statusLayer.setVisibility(View.GONE);
        } else if (loadFailed) {
            // 加载失败
            statusLayer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            loadFailView.setVisibility(View.VISIBLE);
        } else {
            // 正在加载
            statusLayer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadFailView.setVisibility(View.GONE);
        }
    }
}
