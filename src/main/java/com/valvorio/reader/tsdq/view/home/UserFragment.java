/*
 * Shows the user page: onCreateView inflates the page layout, binds its views and pads the top by
 * the status bar height. onClick maps each of the five tappable rows to the activity it starts.
 * onPause and onResume bracket the "HomeUser" page view for analytics.
 */
package com.valvorio.reader.tsdq.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.LoginActivity;
import com.valvorio.reader.tsdq.view.mine.AboutActivity;
import com.valvorio.reader.tsdq.view.mine.MyBookReviewActivity;
import com.valvorio.reader.tsdq.view.mine.MyMsgActivity;
import com.valvorio.reader.tsdq.view.mine.ReadRecordActivity;
import com.umeng.analytics.MobclickAgent;

import app.core.common.base.ui.scale.ScreenScale;

public class UserFragment extends Fragment {

    public FrameLayout systemBarPadding;
    public ImageView ivAvatar;
    public TextView tvUsername;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the layout's root element to be a LinearLayout.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.activity_mine, null);
        ButterKnife.bind(this, root);
        systemBarPadding.getLayoutParams().height = ScreenScale.statusBarHeight;
        return root;
    }

    /**
     * me页面的控件
     */
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.ll_my_msg:
                MyMsgActivity.start(getActivity());
                break;
            case R.id.ll_my_book_review:
                MyBookReviewActivity.start(getActivity());
                break;
            case R.id.ll_read_record:
                ReadRecordActivity.start(getActivity());
                break;
            case R.id.ll_about:
                AboutActivity.start(getActivity());
                break;
            case R.id.user_fragment_login:
                LoginActivity.start(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Ends the analytics page view before the fragment pauses; onResume starts it again.
        MobclickAgent.onPageEnd("HomeUser");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeUser");
    }
}
