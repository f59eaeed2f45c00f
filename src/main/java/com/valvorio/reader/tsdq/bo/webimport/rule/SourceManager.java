/*
 * Keeps per-host URL matchers and per-host parsing rules, and turns a URL into a NetBookPart.
 * Matchers are loaded from the local cache on construction and then refreshed from the server in
 * the background. A usable newer list replaces the whole matcher map and is written back to the
 * cache. Parsing rules are fetched per host on first use and kept in memory, and both maps are
 * plain HashMaps.
 */
package com.valvorio.reader.tsdq.bo.webimport.rule;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorio.reader.tsdq.bo.VersionRes;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;

import app.store.db.ReaderStore;
import app.core.util.BookRepository;
import app.core.util.SwallowErrorConsumer;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SourceManager {
    public static final String tag = "SourceManager";

    /**
     * Time of the matcher list in use, 0 until one is loaded; it is passed to getVersion on
     * refresh.
     */
    public long timeVersion = 0;
    public final HashMap<String, WebBookMatcher> hostMatchMap;
    public final HashMap<String, WebBookPicker> hostSourceRuleMap;

    public SourceManager(Context context) {
        hostMatchMap = new HashMap<>();
        hostSourceRuleMap = new HashMap<>();

        // Gson returns null for a null string, so a missing cache entry leaves the maps empty.
        String localData = ReaderStore.getString("net_source_host_rule", null);
        VersionRes<List<WebBookMatcher>> res = new Gson().fromJson(localData, new TypeToken<VersionRes<List<WebBookMatcher>>>() {}.getType());
        if (res != null) addHostRules(res);

        // Runs after the cache is applied, so the request carries the cached timeVersion.
        updateHostSourceRuleMap();
    }

    private void updateHostSourceRuleMap() {
        BookRepository.getInstance().api.getVersion(timeVersion)
                .doOnError(SwallowErrorConsumer.INSTANCE)
                .onErrorReturnItem(new VersionRes<List<WebBookMatcher>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Results with a negative time or no data change neither the map nor the
                    // cache.
                    if (res.getTime() < 0) return;
                    if (res.getData() == null) return;

                    addHostRules(res);

                    Gson gson = new Gson();
                    // Saved only after the map is updated, so the next construction loads this
                    // list from the cache.
                    ReaderStore.putString("net_source_host_rule", gson.toJson(res));
                });
    }

    private void addHostRules(VersionRes<List<WebBookMatcher>> res) {
        if (res.getTime() < 0) return;
        if (res.getData() == null) return;

        timeVersion = res.getTime();
        // The map is cleared rather than merged, so hosts missing from the new list stop matching.
        // If a host appears twice, the last entry wins.
        hostMatchMap.clear();

        for (WebBookMatcher matcher : res.getData()) {
            hostMatchMap.put(matcher.getHost(), matcher);
        }
    }

    public boolean containHost(String host) {
        return host != null && hostMatchMap.containsKey(host);
    }

    public boolean isMatch(String url) {
        Uri uri = Uri.parse(url);
        WebBookMatcher matcher = hostMatchMap.get(uri.getHost());
        return matcher != null && matcher.match(url);
    }

    public Single<NetBookPart> parseUrl(String url) {
        Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        final WebBookMatcher matcher = hostMatchMap.get(uri.getHost());

        Single<WebBookPicker> rule;
        // Only a URL that its host's matcher also accepts uses a site rule. That rule is fetched
        // once and then reused from hostSourceRuleMap.
        if (matcher != null && matcher.match(url)) { // 匹配成功
            if (hostSourceRuleMap.get(host) != null) {
                rule = Single.just(hostSourceRuleMap.get(host));
            } else {
                rule = BookRepository.getInstance().api.fetchRules(host)
                        .doOnSuccess(picker -> {
                            hostSourceRuleMap.put(host, picker);
                        });
            }
        } else { // 不匹配，使用默认配置去抓取页面
            // The fallback picker is built anew on each call and is never cached.
            WebBookPicker picker = new WebBookPicker();
            picker.setSourceName(WebBookPicker.SOURCE_NAME_NORMAL);
            picker.setSourceHost(host);
            rule = Single.just(picker);
        }

        return rule.flatMap(picker -> {
            // matcher may be null here, or one that rejected the URL. A cached picker is shared,
            // so this also changes the matcher seen by later calls.
            picker.setUrlMatcher(matcher); // 内容匹配独立获取
            return picker.parse(url);
        });
    }

    /**
     * Unlike parseUrl, no matcher check is made. The host's rule is always used, fetched when it
     * is not cached, and stored again after each call.
     */
    public Single<NetBookPart> getNetBook(String url) {
        Uri uri = Uri.parse(url);
        final String host = uri.getHost();

        WebBookPicker picker = hostSourceRuleMap.get(host);
        Single<WebBookPicker> rule = picker == null ?
                BookRepository.getInstance().api.fetchRules(host) : // 重新获取
                Single.just(picker);

        return rule.flatMap(new Function<WebBookPicker, SingleSource<NetBookPart>>() {
            @Override
            public SingleSource<NetBookPart> apply(WebBookPicker picker) throws IOException {
                picker.setUrlMatcher(hostMatchMap.get(host)); // 内容匹配独立获取
                hostSourceRuleMap.put(host, picker);
                return picker.parse(url);
            }
        });
    }
}
