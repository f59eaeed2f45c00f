/*
 * Shows one channel's content in a FrameLayout that holds one of three children: a loading view, a
 * failure view with a reload button, or a RecyclerView fed by ChannelRowBuilder. onCreate reads
 * the channel's position, description and any cached content from the arguments. It keeps the
 * cached content only when its publish time matches the description, and otherwise fetches it over
 * the network. The fetch result updates channelContent and loadFailed, and updateContentView picks
 * the child from those two fields. Successful fetches are written both to ReaderStore and back
 * into the arguments, so a recreated fragment starts from them.
 */
package com.valvorio.reader.tsdq.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.RepoChannelList;
import com.valvorio.reader.tsdq.bo.RltWrapper;
import com.umeng.analytics.MobclickAgent;

import com.google.gson.JsonArray;
import app.log.Logger;
import app.core.util.BookRepository;
import app.store.db.ReaderStore;
import app.home.row.ChannelRowBuilder;
import app.home.row.ChannelScrollListener;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelFragment extends Fragment {

    public ViewGroup container; // 顶层视图

    public View loadingView;
    public View failView;
    public RecyclerView recyclerView;
    public ChannelRowBuilder rowBuilder;

    public RepoChannelList.ChannelInfo channelInfo;
    /**
     * Non-null means content is bound to rowBuilder and the list is shown; it takes precedence
     * over loadFailed.
     */
    public RepoChannelList.ChannelContent channelContent;
    public boolean loadFailed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        int index = bundle.getInt("k_channel_index", 0);
        rowBuilder = new ChannelRowBuilder(index);
        // Later code dereferences channelInfo without checks, so the arguments must carry
        // k_channel_info.
        channelInfo = new Gson().fromJson(bundle.getString("k_channel_info"), RepoChannelList.ChannelInfo.class);

        String content = bundle.getString("k_channel_content");
        if (content != null) {
            channelContent = new Gson().fromJson(content, RepoChannelList.ChannelContent.class);
            // Example: cached content published at 100 with channel info published at 100 is bound
            // at once. If the info says 120, the stale cache is dropped and loadContent runs.
            if (channelContent != null && channelContent.getPublishTime() == channelInfo.getPublishTime()) {
                // update data
                rowBuilder.bindChannel(channelContent, channelInfo);
            } else {
                // invalid channel content
                channelContent = null;
            }
        }

        // start load data
        if (channelContent == null) {
            loadContent();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with null parents keeps the three children detached until updateContentView
        // adds one.
        FrameLayout ret = new FrameLayout(inflater.getContext());

        // 加载中
        loadingView = inflater.inflate(R.layout.general_loading, null);

        // 加载失败
        failView = inflater.inflate(R.layout.genral_load_fail, null);
        failView.findViewById(R.id.repo_fail_reload).setOnClickListener(reloadListener);

        // 内容
        recyclerView = new RecyclerView(inflater.getContext());
        // 禁止回弹
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Set only now, so updateContentView calls made before this point, such as from an early
        // network reply, change state but not the screen; the call below catches up.
        this.container = ret;

        // 绑定 adapter
        recyclerView.setAdapter(rowBuilder.adapter);
        recyclerView.addOnScrollListener(new ChannelScrollListener(this));

        // 更新视图
        updateContentView();
        return ret;
    }

    public final void updateContentView() {
        ViewGroup container = this.container;
        if (container == null) {
            return;
        }

        // Removing first keeps exactly one child in the container at a time.
        container.removeAllViews();
        View view;
        if (channelContent != null) {
            view = recyclerView;
        } else if (loadFailed) {
            view = failView;
        } else {
            view = loadingView;
        }
        container.addView(view);
    }

    public final View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {
            if (v.getId() == R.id.repo_fail_reload) {
                // Clearing the flag before updating shows the loading view while the new request
                // runs.
                loadFailed = false;
                updateContentView();
                loadContent();
            }
        }
    };

    /**
     * Captures name and publish time before the request, so the stored content is stamped with the
     * values that were asked for.
     */
    public final void loadContent() {
        final String channelName = channelInfo.getName();
        final long publishTime = channelInfo.getPublishTime();
        BookRepository.getInstance().contentService.getChannelContent(channelName, publishTime)
                .enqueue(new Callback<RltWrapper<JsonArray>>() {
                    @Override
                    public void onResponse(Call<RltWrapper<JsonArray>> call, Response<RltWrapper<JsonArray>> response) {
                        RltWrapper<JsonArray> body = response.body();
                        // A null body, a nonzero code or missing data all count as failure, the
                        // same as a network error.
                        if (body == null || body.getCode() != 0 || body.getData() == null) {
                            Logger.warn("get channel content result fail (%s, %d)",
                                    channelInfo.getName(), channelInfo.getPublishTime());
                            loadFailed = true;
                        } else {
                            RepoChannelList.ChannelContent channelContent = new RepoChannelList.ChannelContent();
                            channelContent.setChannelName(channelName);
                            channelContent.setPublishTime(publishTime);
                            channelContent.setData(body.getData());

                            // The key is ChannelData_ plus the channel name, for example
                            // ChannelData_X, which RepoFragment reads when it builds this page.
                            ReaderStore.putString(String.format("%s%s",
                                    "ChannelData_", channelName),
                                    new Gson().toJson(channelContent));

                            // Because publishTime comes from channelInfo, this copy passes the
                            // publish-time check in onCreate if the fragment is recreated.
                            getArguments().putString("k_channel_content", new Gson().toJson(channelContent));

                            ChannelFragment.this.channelContent = channelContent;
                            rowBuilder.bindChannel(ChannelFragment.this.channelContent, ChannelFragment.this.channelInfo);
                            loadFailed = false;
                        }
                        // Runs on both branches, so the screen leaves the loading view either way.
                        updateContentView();
                    }

                    @Override
                    public void onFailure(@NonNull Call<RltWrapper<JsonArray>> call, @NonNull Throwable t) {
                        Logger.error(t, "get channel content fail (%s, %d)",
                                channelInfo.getName(), channelInfo.getPublishTime());
                        loadFailed = true;
                        updateContentView();
                    }
                });
    }

    @Override
    public void onPause() {
        // Analytics pages are named after the channel and skipped when onCreate had no arguments.
        if (channelInfo != null) {
            MobclickAgent.onPageEnd(channelInfo.getName());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (channelInfo != null) {
            MobclickAgent.onPageStart(channelInfo.getName());
        }
    }
}
