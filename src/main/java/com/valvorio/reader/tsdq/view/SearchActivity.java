/*
 * Runs the search screen. onCreate binds views with ButterKnife, shows SearchDefFragment in
 * frame_content and prepares a SearchListFragment for later. doSearch handles both the search
 * button and history events: it trims the input, records it as history, publishes it through the
 * view model's keyword LiveData, and then opens a web page for URL-like input or shows the result
 * list. EventBus delivers history selections only between onStart and onStop.
 */
package com.valvorio.reader.tsdq.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.repo.search.SearchDefFragment;
import com.valvorio.reader.tsdq.view.repo.search.SearchListFragment;
import com.valvorio.reader.tsdq.view.repo.search.SearchViewModel;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;

import app.core.util.AppStartup;
import app.view.listener.SearchEditorListener;
import app.ranking.search.SearchHistoryBean;
import app.core.common.base.ui.scale.ScreenScale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity {
    public SearchListFragment listFragment;
    public SearchDefFragment defFragment;
    public SearchViewModel viewModel;
    public FragmentManager fragmentManager;
    public ImageView back;
    public EditText etSearchValue;
    public FrameLayout frameContent;
    public FrameLayout systemBarPadding;
    public TextView tvSearch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // The padding frame takes the status bar's height, so the content starts below the bar.
        systemBarPadding.getLayoutParams().height = ScreenScale.statusBarHeight;
        // NewInstanceFactory builds SearchViewModel through its no-argument constructor; the
        // provider returns the same instance to this activity across configuration changes.
        this.viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
        this.fragmentManager = getSupportFragmentManager();
        this.defFragment = new SearchDefFragment();
        this.defFragment.setArguments(new Bundle());
        // The default page is added without a back stack entry, so it stays underneath the result
        // list.
        this.fragmentManager.beginTransaction().add(R.id.frame_content, this.defFragment, "default_page").commit();
        // The list fragment is created now but added only on the first non-URL search.
        this.listFragment = new SearchListFragment();
        this.listFragment.setArguments(new Bundle());
        etSearchValue.setOnEditorActionListener(new SearchEditorListener(this));
    }

    public void onClick(View view) {
        // Ids other than these two are ignored.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_search:
                doSearch();
                break;
        }
    }

    public final void doSearch() {
        // Trimming makes whitespace-only input count as empty, which shows a toast and stops.
        String keyword = etSearchValue.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        // History and the LiveData keyword are updated before the branch, so URL input is recorded
        // too. setValue must run on the main thread.
        this.viewModel.addHistory(keyword);
        this.viewModel.getKeywordLiveData().setValue(keyword);
        if (keyword.startsWith("http://") || keyword.startsWith("https://")) {
            WebBookActivity.start(this, keyword);
        } else if (AppStartup.isUrl(keyword)) {
            // 没有协议头的网址按 http 打开
            WebBookActivity.start(this, String.format("http://%s", keyword));
        } else {
            // Added once onto the back stack so Back returns to the default page; a visible list
            // is not added again. The add runs at once, so a search right after this one sees it.
            if (this.listFragment != null && !this.listFragment.isVisible()) {
                this.fragmentManager.beginTransaction().add(R.id.frame_content, this.listFragment, "list_page").addToBackStack("listPage").commit();
                this.fragmentManager.executePendingTransactions();
            }
            // 收起软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // peekDecorView returns null when the window has no decor yet; in that case there is
            // no token to close the keyboard with, so it is skipped.
            View peekDecorView = getWindow().peekDecorView();
            if (peekDecorView != null) {
                inputMethodManager.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Static entry point that lets code outside the activity trigger doSearch on a given instance.
     */
    public static void search(SearchActivity searchActivity) {
        searchActivity.doSearch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void historyEventbus(SearchHistoryBean bean) {
        if (bean == null) {
            return;
        }
        String history = bean.history;
        // The chosen history text fills the box, the cursor moves to its end, and the search runs
        // as if the user had typed it.
        etSearchValue.setText(history);
        etSearchValue.setSelection(history.length());
        doSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so history events are handled only while the
        // screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
